/*
 * Extends the virtual-sports view with racing-specific navigation, tab locking and tab refresh,
 * and nests a listener type that receives float offset values.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals;

import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IVirtualView extends IVirtualSportView
{
    void closeAnimalRacing();

    /**
     * eventId may be null, so a caller can target a category without naming an event.
     */
    void switchToEvent(String categoryId, @Nullable String eventId);

    void showGreyhounds(VirtualSportsOverview.Section sport, @Nullable String categoryId, @Nullable String marketFilterId);

    void showHorseRacing(VirtualSportsOverview.Section sport, @Nullable String categoryId, @Nullable String marketFilterId);

    void lockTabClicking(boolean locked);

    void updateTabs(@Nonnull List<VirtualSportsOverview.Section> sections);

    interface OffsetListener
    {
        void onOffsetChanged(float offset);
    }
}
