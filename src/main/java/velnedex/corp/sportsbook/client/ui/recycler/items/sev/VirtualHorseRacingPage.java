/*
 * Specialises the animal-racing single-event page for virtual horse races. It supplies
 * virtual-race recycler items for selections, participants and forecast rows. It also rewrites the
 * shared empty view depending on whether markets are missing, the race is running, or it has
 * finished. The isRaceNotAvailable flag is set by showFinishedView and read later by
 * showRemovedView, so after a finish is reported a removal shows the "not available" title instead
 * of "playing now". Several base hooks are overridden with empty bodies, so this page adds nothing
 * for them.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemVirtualHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.client.ui.recycler.items.HorseRacingForecastRowItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemVirtualHorseRacingParticipant;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterHorseRacingVirtual;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public class VirtualHorseRacingPage extends AbstractAnimalRacingSingleEventPage<SingleEventPagePresenterHorseRacingVirtual> {

    /**
     * Set only in showFinishedView and never cleared here; it picks the title that showRemovedView
     * shows.
     */
    private boolean isRaceNotAvailable;

    public VirtualHorseRacingPage(IView iViewListener, View addToBetslipContainer) {
        super(iViewListener, addToBetslipContainer);
        // The offset is negative, so the betslip container starts shifted upward by the height
        // that getDefaultAddToBetslipTransitionY computes from the context of the passed view.
        getAddToBetslipContainer().setTranslationY(getDefaultAddToBetslipTransitionY(addToBetslipContainer.getContext()));
    }

    @Override
    protected RecyclerItem getSelectionRecyclerItem(Event event, Market market, Selection selection, Participant participant, boolean checkBetslip) {
        // This page is passed as both the selection listener and the details listener.
        return new RecyclerItemVirtualHorseRacingSelectionWithDescription(event, market, selection, participant, checkBetslip, this, this);
    }

    @Override
    protected RecyclerItemHorseRacingSelection getParticipantRecyclerItem(Sports sports, Event event, Participant participant, boolean singleEventItem, RecyclerItemHorseRacingSelection.Listener listener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        return new RecyclerItemVirtualHorseRacingParticipant(event, participant, singleEventItem, listener, detailsListener);
    }

    @Override
    protected RecyclerItemHorseRacingSelectionWithDescription getSelectionWithDescriptionItem(
            Event event,
            Collection<String> included,
            Market market,
            Selection selection,
            Participant participant,
            RecyclerItemHorseRacingSelection.Listener listener,
            RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        // The included collection is ignored, and checkBetslip is always false for these items.
        return new RecyclerItemVirtualHorseRacingSelectionWithDescription(event, market, selection, participant, false, listener, detailsListener);
    }

    @Override
    protected RecyclerItem createForecastRowItem(HorseRacingForecastSelectionListener listener, ForecastSelectionData forecast) {
        return new HorseRacingForecastRowItem(forecast, listener);
    }


    @Override
    public void showEmptyView() {
        updateEmptyView(R.string.no_markets_available_title, R.string.no_markets_available_subtitle);
    }

    @Override
    public void showRemovedView() {
        // Both messages are title-only; subtitle id 0 makes updateEmptyView blank the subtitle.
        if (isRaceNotAvailable) {
            updateEmptyView(R.string.horse_racing_race_not_available, 0);
        } else {
            updateEmptyView(R.string.animal_race_playing_now, 0);
        }
    }

    @Override
    public void showFinishedView() {
        updateEmptyView(R.string.horse_racing_race_not_available, 0);
        // The view is updated first and the flag is set afterwards, so only later showRemovedView
        // calls see it.
        isRaceNotAvailable = true;
    }

    /**
     * Empties the market list by handing the recycler a new empty list, then rewrites the empty
     * view's texts if that view exists. A subtitleId of 0 is mapped to an empty string rather than
     * passed to getString, because 0 is not a resource id.
     */
    private void updateEmptyView(int titleId, int subtitleId) {
        mMarketResultsRecycler.updateItems(new ArrayList<>());
        if (mEmptyView != null) {
            ((TextView) mEmptyView.findViewById(R.id.empty_view_title)).setText(titleId);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_subtitle)).setText(subtitleId == 0 ? "" : mEmptyView.getContext().getString(subtitleId));
        }
    }

    @Override
    protected View initEmptyView(View rootView) {
        // Restores the default "no markets" texts and pins the inner layout to the top with a 60dp
        // margin.
        View emptyView = rootView.findViewById(R.id.single_event_recycler_empty);
        TextView title = emptyView.findViewById(R.id.empty_view_title);
        title.setText(R.string.no_markets_available_title);

        TextView subtitle = emptyView.findViewById(R.id.empty_view_subtitle);
        subtitle.setText(R.string.no_markets_available_subtitle);

        View emptyViewLayout = emptyView.findViewById(R.id.empty_no_events);
        // The cast requires empty_no_events to sit inside a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyViewLayout.getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.topMargin = UiTools.getPixelForDp(rootView.getContext(), 60f);
        emptyViewLayout.setLayoutParams(lp);

        return emptyView;
    }

    /**
     * This and the following empty overrides mean the page adds no badge, summary, info items,
     * each-way condition, sorting item, racing post update or decorator.
     */
    @Override
    public void showBadge(boolean isVisible, boolean isAnimated) {

    }

    @Override
    public void updateSummaryItem(Event event, boolean isDisplayDetails) {

    }

    @Override
    protected void addSevSummary(@Nonnull Event event, boolean isVisible, List<RecyclerItem> data) {

    }

    @Override
    protected void addInfoItems(@Nonnull Event event, @Nonnull RacingPostItemData details, List<RecyclerItem> recyclerItems) {

    }

    @Override
    public void onPageUnselected() {
        super.onPageUnselected();
        // Detaches the recycler's empty-view callback when the page leaves view, so it is no
        // longer notified.
        mMarketResultsRecycler.setEmptyViewDisplayedListener(null);
    }

    @Override
    protected void addHorseEwCondition(List<RecyclerItem> recyclerItems) {

    }

    @Override
    public void showMarketSortingItem(boolean show) {

    }

    @Override
    public void updateRacingPost(@Nonnull RacingPostItemData details) {

    }

    @Override
    protected void createDecorator(SlidingUpPanelLayout slidingPaneLayout, RecyclerView marketsRecycler, View recyclerRootView) {

    }

    /**
     * Adds the virtual tabs height, 40dp, and the height of a 16:9 area as wide as the screen,
     * then negates the sum. For example, with a 1080px screen, 144px tabs and 40dp = 120px, this
     * gives -(144 + 120 + 607) = -871, where 1080 / 1.777 truncates to 607.
     */
    public float getDefaultAddToBetslipTransitionY(Context context) {
        return -(context.getResources().getDimensionPixelSize(R.dimen.virtual_tabs_height)
                + UiTools.getPixelForDp(context, 40f)
                + (int) (UiTools.getScreenSize(context).x / 1.777f));
    }
}
