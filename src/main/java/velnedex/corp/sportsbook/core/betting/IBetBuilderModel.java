/*
 * Bet builder variant of the betslip model that tracks one event through a nullable event id. Page
 * lifecycle callbacks tell it when the single event page and the change-selection page open or
 * close, and when the market group changes. Your-bet data can be force-updated for an event, and
 * the results go to listeners registered through the add and remove methods. It also exposes
 * display odds, odds data and the removal of suspended picks.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.YourBet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

public interface IBetBuilderModel extends IBaseBetslipModel {

    void onSingleEventPageOpened(String eventId, boolean start);
    void onSingleEventPageClosed();

    void forceUpdateYourBet(String eventId);
    void onChangeSelectionPageOpened();

    void onMarketGroupChanged(String groupName, boolean byUser);

    @Nullable
    String getEventId();

    /**
     * Returns a boolean for whether the model holds the given event id; callers must not pass
     * null.
     */
    boolean hasEvent(@NotNull String eventId);

    void addRequestYourBetListener(IRequestYourBetListener listener);
    void removeRequestYourBetListener(IRequestYourBetListener listener);

    YourBet getYourBet();

    String displayOdds();

    String yourBetDisplayOdds();

    OddsData getOddsData();

    boolean removeSuspendedPicks();

    /**
     * Event and market must not be null, while the two selection ids carry no null constraint.
     */
    void changeSelection(@Nonnull Event event, @Nonnull Market market,
                         String pickSelectionId, String editedSelectionId);
}
