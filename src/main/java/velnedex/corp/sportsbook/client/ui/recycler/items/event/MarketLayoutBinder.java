/*
 * Fills a row of selection views for one event, choosing between a locked state, a "bet now"
 * fallback and individual selection odds. bindMarkets resolves the target market, either passed in
 * or looked up on the event through the filter. It then checks availability, suspension and
 * selection count, tries bindMarketLayout, and otherwise falls back to bindSelections, which picks
 * a one-, two- or three-way arrangement from the number of selections. Subclasses supply the
 * locked, bet-now and info rendering and the click listener that each bound selection view gets.
 * Each bound view is tagged with a SelectionWrapper pairing its selection with the parent market.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.view.SelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.multi_event.MEVMarketLayoutBuilder;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.List;

import javax.annotation.Nullable;

public abstract class MarketLayoutBinder<V extends SelectionView> {

    protected abstract void bindLockedMarket();
    protected abstract void bindBetNow(Event event);
    protected abstract View.OnClickListener getSelectionClickListener();
    /**
     * Default does nothing; it is reached only through bindMarketsInfo, so subclasses that show
     * extra info override it.
     */
    protected void bindInfoView(String infoName, String infoValue) {};

    /**
     * Passes no explicit market, so the market must be found on the event through the filter.
     */
    public void bindMarkets(Event event, MarketFilter marketFilter, V[] selectionViews) {
        bindMarkets(event, marketFilter, null, selectionViews);
    }

    public void bindMarkets(Event event, MarketFilter marketFilter, @Nullable Market market, V[] selectionViews) {
        // The lock check comes first so a locked event never shows odds, whatever the filter or
        // market.
        if (event.isLocked()) {
            bindLockedMarket();
            return;
        } else if (marketFilter == null && market == null) {
            // With neither a filter nor a market there is nothing to look up, so the row falls
            // back to bet now.
            bindBetNow(event);
            return;
        }
        // An explicit market wins over the filter lookup.
        Market targetMarket = market != null ? market : event.findMarket(marketFilter);
        // A removed market is treated the same as a missing one.
        boolean isMarketUnavailable = targetMarket == null || targetMarket.isRemoved();
        MarketLayout marketLayout = !isMarketUnavailable ? event.findMarketLayout(targetMarket.getLayoutId()) : null;
        // Reaching here with market null means marketFilter is non-null, since the earlier branch
        // returned when both were null. The check runs only for markets found through the filter,
        // and it also runs for a removed market, since only null is excluded.
        if (targetMarket != null && market == null && marketFilter.mostEvenOdds()) {
            Market.checkMostEvenOddsSelections(targetMarket, marketLayout != null);
        }
        // An explicit market contributes its whole selection list, while a filtered market
        // contributes only the selections the filter picks.
        List<Selection> selections = isMarketUnavailable ? null
                : (market != null ? market.getSelectionsList() : targetMarket.getSelections(marketFilter));
        // Selections are bound only if a layout was found, or the market was passed in, or the
        // filtered count matches the filter's selection names (3 names and 3 selections found
        // passes; 3 and 2 does not). The market must also not be suspended, nor all of its
        // selections. Any failure drops to bet now.
        if (selections != null
                && (marketLayout != null || market != null || selections.size() == marketFilter.getSelectionNames().size())
                && !targetMarket.isSuspended() && !targetMarket.isAllSelectionsSuspended()) {
            // A true result means the layout step already rendered the row, either as bet now or
            // as sorted selections.
            if (bindMarketLayout(event, targetMarket, marketLayout, selections, selectionViews, marketFilter)) {
                return;
            }
            bindSelections(selectionViews, event, marketFilter, targetMarket, selections);
            return;
        }
        bindBetNow(event);
    }

    /**
     * No filter is passed, so no handicap labels are shown.
     */
    public boolean bindMarketLayout(Event event, Market market, MarketLayout marketLayout, List<Selection> selected, V[] selectionViews) {
        return bindMarketLayout(event, market, marketLayout, selected, selectionViews, null);
    }

    public boolean bindMarketLayout(Event event, Market market, MarketLayout marketLayout, List<Selection> selected, V[] selectionViews,
                                    @Nullable MarketFilter marketFilter) {
        // Only layouts whose columns are valid for this event are considered; otherwise the method
        // returns false.
        if (marketLayout != null && marketLayout.isColumnsValid(event)) {
            boolean isColumnLayout = marketLayout.getColumnGroup() != null;
            // Example: a non-column layout with 3 columns and 2 selections shows bet now and
            // returns true, so the caller binds nothing else.
            if (!isColumnLayout && marketLayout.getColumnCount() != selected.size()) {
                // If layout does not have proper columns for all selections - do not bind it
                bindBetNow(event);
                return true;
            }
            // A column layout without outcomes falls through and returns false, leaving the caller
            // to bind selections in their given order.
            if (isColumnLayout && !CollectionUtils.nullOrEmpty(marketLayout.getColumnOutcomes())) {
                List<Selection> layoutSelections = MEVMarketLayoutBuilder.sortSelectionsByColumnOutcomes(selected, marketLayout);
                bindSelections(selectionViews, event, marketFilter, market, layoutSelections);
                return true;
            }
        }
        // False tells the caller that nothing was rendered here.
        return false;
    }

    public void bindMarketsInfo(String name, String value) {
        bindInfoView(name, value);
    }

    /**
     * Fewer than two selections binds one-way, exactly two binds two-way, and three or more binds
     * three-way.
     */
    private void bindSelections(V[] selectionViews, Event event, @Nullable MarketFilter marketFilter, Market market, List<Selection> selected) {
        if (selected.size() < 2) {
            bindOneWayMarket(selectionViews, event, marketFilter, market, selected);
        } else if (selected.size() < 3) {
            bindTwoWayMarket(selectionViews, event, marketFilter, market, selected);
        } else {
            bindThreeWayMarket(selectionViews, event, marketFilter, market, selected);
        }
    }

    /**
     * The single selection goes into the third view, index 2, and the first two are hidden, so the
     * views array needs at least three entries.
     */
    private void bindOneWayMarket(V[] selectionViews, Event event, @Nullable MarketFilter marketFilter, Market market, List<Selection> selected) {
        selectionViews[0].setVisibility(View.GONE);
        selectionViews[1].setVisibility(View.GONE);
        bindSelection(selectionViews[2], event, market, selected.get(0), getHcpLabel(marketFilter, selected.get(0)));
    }

    /**
     * The two selections fill the last two slots, so they line up with the right-hand columns of a
     * three-way row.
     */
    private void bindTwoWayMarket(V[] selectionViews, Event event, @Nullable MarketFilter marketFilter, Market market, List<Selection> selected) {
        selectionViews[0].setVisibility(View.GONE);
        selectionViews[1].setVisibility(View.VISIBLE);
        bindSelection(selectionViews[1], event, market, selected.get(0), getHcpLabel(marketFilter, selected.get(0)));
        bindSelection(selectionViews[2], event, market, selected.get(1), getHcpLabel(marketFilter, selected.get(1)));
    }

    /**
     * Selection i goes into view i for every view in the array.
     */
    private void bindThreeWayMarket(V[] selectionViews, Event event, @Nullable MarketFilter marketFilter, Market market, List<Selection> selected) {
        selectionViews[0].setVisibility(View.VISIBLE);
        selectionViews[1].setVisibility(View.VISIBLE);
        for(int i = 0; i < selectionViews.length; i++) {
            bindSelection(selectionViews[i], event, market, selected.get(i), getHcpLabel(marketFilter, selected.get(i)));
        }
    }

    /**
     * The handicap string is used as the view name only when the filter asks for handicap values;
     * otherwise the name is null.
     */
    @Nullable
    private String getHcpLabel(@Nullable MarketFilter marketFilter, @Nullable Selection selection) {
        return marketFilter != null && marketFilter.useHcpValue() && selection != null ? selection.getHcpString() : null;
    }

    /**
     * A view is activated only when the selection exists and none of the market, the selection or
     * the event is suspended. The view is made visible here because the one- and two-way paths
     * hide slots on recycled views.
     */
    protected void bindSelection(V selectionView, Event event, Market market, @Nullable Selection selection, String name) {
        IClientContext clientContext = ClientContext.getInstance();
        boolean isActivatedSelection = selection != null && !market.isSuspended() && !selection.isSuspended() && !event.isSuspended();
        // The tag is set even for a null selection, so click handling can read both the selection
        // and its parent market from the view.
        selectionView.setTag(new SelectionWrapper(selection, market));
        selectionView.setName(name);
        selectionView.setActivated(isActivatedSelection);
        selectionView.setVisibility(View.VISIBLE);
        if (selection != null) {
            // Odds are formatted in the user's chosen odds format from settings.
            selectionView.setValue(selection.getFormattedOdds(clientContext.getUserDataManager().getSettings().getOddsFormat()));
            // The selected state reflects whether the betslip already holds this selection's id.
            selectionView.setSelected(selection.getId(), clientContext.getBetslip().containsID(selection.getId()));
            selectionView.setOnClickListener(getSelectionClickListener());
            // The callback given with the change indicator stores the current odds value as the
            // selection's previous odds.
            selectionView.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
        } else {
            // Clearing the selected state and listener stops a recycled view from keeping a
            // previous selection's state.
            selectionView.setSelected(null, false);
            selectionView.setOnClickListener(null);
        }
    }

    /**
     * Stored as each selection view's tag, so a click handler gets the selection together with its
     * market; the selection may be null.
     */
    public static class SelectionWrapper {
        public final Selection selection;
        public final Market parentMarket;
        public SelectionWrapper(Selection selection, Market parentMarket){
            this.selection = selection;
            this.parentMarket = parentMarket;
        }
    }

}
