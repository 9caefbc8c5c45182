/*
 * Lobby tab identifiers, all of the LOBBY header type. Each carries an optional slider games
 * visibility stopper name that LobbyPresenter adds while the tab is selected; every constant here
 * passes null.
 */
package velnedex.corp.sportsbook.core.lobby;

import velnedex.corp.sportsbook.core.HeaderTab;

import javax.annotation.Nullable;

public enum LobbyTabs implements HeaderTab{

    SPORTS(null),
    CASINO(null),
    LIVE_CASINO(null),
    PROMOTIONS(null);

    private final String mSliderGamesVisibilityStopper;

    LobbyTabs(String visibilityStopper){
        mSliderGamesVisibilityStopper = visibilityStopper;
    }

    @Override
    public HeaderTab.Type getType() {
        return Type.LOBBY;
    }

    @Nullable
    public String getVisibilityStopper(){
        return mSliderGamesVisibilityStopper;
    }
}
