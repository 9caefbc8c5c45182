/*
 * Greyhound racing version of the animal-racing overview. It builds its presenter from a page
 * description argument and supplies the next-racing row and the per-race meeting time items. It
 * forwards row clicks to the presenter with Sports.Greyhounds. The fragment passes itself as both
 * listeners of the next-racing item, so that item's callbacks arrive back in this class.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAnimalRacingMeetingsTimeItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.greyhounds.GreyhoundsOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.greyhounds.GreyhoundsPresenter;
import velnedex.corp.sportsbook.core.bet_browser.greyhounds.IGreyhoundsView;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GreyhoundsOverviewFragment extends AnimalRacingOverviewFragment<IGreyhoundsView, GreyhoundsPresenter, GreyhoundsOverviewPresenter, RecyclerItemGreyhoundsHomeNextRacing>
        implements IGreyhoundsView, RecyclerItemGreyhoundsHomeNextRacing.GreyhoundsNextItemListener, RecyclerItemHorseRacingSummary.SummaryListener {

    @Nonnull
    @Override
    protected GreyhoundsOverviewPresenter createPresenter(@Nonnull IClientContext context) {
        // The page description is read from the "page_description_key" argument; if that key is
        // absent, getSerializable gives null and the presenter receives null.
        BetBrowserModel.PageDescription pageDescription = (BetBrowserModel.PageDescription) getArguments().getSerializable("page_description_key");
        return new GreyhoundsOverviewPresenter(context, pageDescription);
    }

    @Nonnull
    @Override
    RecyclerItemGreyhoundsHomeNextRacing createNextRacingItem(@Nonnull Context context, @Nonnull RecyclerView.OnItemTouchListener touchListener) {
        // The item type's enum name serves as the item id, and this fragment fills both listener
        // parameters.
        return new RecyclerItemGreyhoundsHomeNextRacing(RecyclerItemType.GREYHOUND_HOME_NEXT_RACING_ITEM.name(), context, touchListener, this, this);
    }


    @Nullable
    @Override
    RecyclerItem createMeetingsItem(AnimalRacingTabs group, Event raceEvent) {
        // The item is keyed by the tab group's name and the race id. It is labelled with the race
        // hour from HorseRacingDataFormatter and carries the finished flag. This override never
        // returns null.
        String name = HorseRacingDataFormatter.formatRaceHourName(raceEvent);
        return new RecyclerAnimalRacingMeetingsTimeItem(group.name(), raceEvent.getId(), Sports.Greyhounds, name, raceEvent.isFinished());
    }


    @Override
    public void onAllRaceItemClicked(Event event) {
        // The sport is passed explicitly because the presenter's race-click handler takes it as a
        // parameter.
        mPresenter.onRaceItemClicked(Sports.Greyhounds, event);
    }

    @Override
    public void onSummaryVideoIconClicked(Event raceEvent) {
        // Video icon taps from the summary row go straight to the presenter.
        mPresenter.onVideoIconClicked(raceEvent);
    }


    @Override
    protected IGreyhoundsView getIView() {
        return this;
    }

}
