/*
 * Declares an in-memory cache for lobby, in-play, bet browser, animal racing and individual my-bet
 * data. Each kind has a put and a nullable get. It also extends Authorization.Listener, so the
 * cache receives login and logout callbacks, and clearWithKeys drops entries selectively.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.in_play.InPlayResponse;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IRamCache extends Authorization.Listener {

    void putLobbyContent(@Nonnull HomeSportsData content);

    @Nullable
    HomeSportsData getLobbyContent();

    void putInPlayContent(@Nonnull InPlayResponse content);

    @Nullable
    InPlayResponse getInPlayContent();

    <O extends BetBrowserOverview> void putSportsBrowserContent(@Nonnull O data);

    /**
     * O is chosen by the caller and is not checked against the stored data. Asking for the wrong
     * overview type fails with ClassCastException where the value is used. A null description is
     * accepted.
     */
    @Nullable
    <O extends BetBrowserOverview> O getSportsBrowserContent(@Nullable BetBrowserModel.DataDescription dataDescription);

    void putAnimalRacingContent(AnimalRacingOverview content);

    /**
     * Lookup is per sport, while the put takes only the overview.
     */
    @Nullable
    AnimalRacingOverview getAnimalRacingContent(Sports sport);

    void putMyBet(MyBetData betData);

    /**
     * Single bets are fetched by id and may be absent, giving null.
     */
    @Nullable
    MyBetData getMyBet(String betId);

    /**
     * Takes any number of keys of any type. Which keys match cached entries is decided by the
     * implementation.
     */
    void clearWithKeys(@Nonnull Object...keys);
}
