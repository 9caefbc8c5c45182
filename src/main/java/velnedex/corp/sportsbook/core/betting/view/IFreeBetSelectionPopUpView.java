/*
 * Popup page contract for choosing a free bet from the available bonuses.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.Collection;

import javax.annotation.Nullable;

public interface IFreeBetSelectionPopUpView extends ISportsbookNavigationPage {

    /**
     * selectedFreeBetId is null when no free bet is chosen yet; the flag shows or hides the
     * apply-to-bet button.
     */
    void showFreeBets(Collection<Bonus> freeBets, @Nullable String selectedFreeBetId, boolean applyToBetButtonVisible);

    void setSelectedItem(Bonus freeBet);

    void showPlaceBetButton(boolean visible);

    void showRemoveButton(boolean visible);
}
