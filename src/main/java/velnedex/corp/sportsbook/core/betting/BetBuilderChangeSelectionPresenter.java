/*
 * Backs the screen where the Bet Builder selection on one market is swapped for another. When
 * bound it reads the event, market, selection and optional eligible selection ids from the view
 * arguments, looks the event up in the events storage, finds the market in it, and renders the
 * market's selections. Taps toggle the current choice through onSelectedSelectionChanged, and
 * applySelectedSelection commits the outcome to the bet builder model, at most once per presenter.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;
import velnedex.corp.sportsbook.core.single_event.data.list.SingleEventDataBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Presenter for Bet Builder change selection screen
 */

public class BetBuilderChangeSelectionPresenter extends BasePresenter<IBetBuilderChangeSelectionView> {
    /**
     * Argument key under which the view supplies the array of selection ids the user may pick.
     */
    public static String ELIGIBLE_SELECTIONS_KEY = "eligible_selections";

    private Event mEvent;
    private Market mMarket;
    // selection id of the selection, which was originally selected for this market
    private String mInitialSelectedSelection;
    // currently selected (by user) selection for the market
    private String mCurrentSelectedSelection;
    // set of selection ids which are eligible to be selected
    private Set<String> mEligibleSelections;
    /**
     * Set after applySelectedSelection runs, so that later calls return at once.
     */
    private boolean mSelectedSelectionApplied;

    public BetBuilderChangeSelectionPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    /**
     * Arguments are read whenever no current selection is held, which covers the first bind and
     * also a rebind after the user deselected; in that case the initial selection is read again
     * from the arguments. Selections are shown only when both the event and the market were found.
     */
    @Override
    protected void onViewBound(@Nonnull IBetBuilderChangeSelectionView view) {
        super.onViewBound(view);

        if (mCurrentSelectedSelection == null) {
            final String eventId = view.getArgument("eventId");
            final String marketId = view.getArgument("marketId");
            mInitialSelectedSelection = view.getArgument("selectionId");
            mCurrentSelectedSelection = mInitialSelectedSelection;

            final String[] eligibleSelections = view.getArgumentsArray(ELIGIBLE_SELECTIONS_KEY);
            if (eligibleSelections != null) {
                mEligibleSelections = new HashSet<>(Arrays.asList(eligibleSelections));
            }

            mEvent = mClientContext.getEventsStorage().getEvent(eventId);
            mMarket = mEvent == null ? null : mEvent.findMarket(marketId);
        }

        if (mEvent != null && mMarket != null) {
            displaySelections(view);
        }
    }

    /**
     * A deselected market removes the initial selection; a different choice replaces it through
     * changeSelection and becomes the new initial one; otherwise, when the choice is unchanged or
     * the event or market is missing, the builder's current event bet is refreshed.
     */
    public void applySelectedSelection() {
        if (mSelectedSelectionApplied) {
            return;
        }

        final IBetBuilderModel betBuilder = mClientContext.getBetBuilder();
        if (mCurrentSelectedSelection == null) {
            betBuilder.remove(mInitialSelectedSelection);
        } else if (mEvent != null && mMarket != null && !mInitialSelectedSelection.equals(mCurrentSelectedSelection)) {
            betBuilder.changeSelection(mEvent, mMarket, mInitialSelectedSelection, mCurrentSelectedSelection);
            mInitialSelectedSelection = mCurrentSelectedSelection;
        } else {
            betBuilder.forceUpdateYourBet(betBuilder.getEventId());
        }
        mSelectedSelectionApplied = true;
    }

    private void displaySelections(IBetBuilderChangeSelectionView view) {
        view.setEventName(mEvent.getName());
        view.setMarketName(mMarket.getName());

        final MarketLayout layout = mEvent.findMarketLayout(mMarket.getLayoutId());
        final SingleEventDataBuilder.SelectionGridCellBuilder cellBuilder = (cell, sscLimit, selected) ->
                SingleEventDataBuilder.buildBetBuilderSelectionCell(mEvent, mMarket, layout, mClientContext, cell, sscLimit, selected);
        // A one-element array passed to buildSelectionsData as a holder it can write a flag into.
        final boolean[] marketStatus = { false };
        view.updateSelections(
                SingleEventDataBuilder.buildSelectionsData(mEvent, mMarket, layout, mClientContext, cellBuilder, marketStatus));
    }

    /**
     * Example: with the current choice "a", tapping "a" clears it to null, while tapping "b" makes
     * "b" current.
     */
    public void onSelectedSelectionChanged(String selectionId) {
        // if selection and current selected selection are the same then drop current selected selection
        mCurrentSelectedSelection = selectionId.equals(mCurrentSelectedSelection) ? null : selectionId;
    }

    public boolean isSelectionSelected(String selectionId) {
        return selectionId.equals(mCurrentSelectedSelection);
    }

    /**
     * A null set means the view supplied no eligible list, so every selection counts as eligible.
     */
    public boolean isSelectionEligible(String selectionId) {
        return mEligibleSelections == null || mEligibleSelections.contains(selectionId);
    }
}
