/*
 * Base presenter for animal racing single event pages. It keeps the latest event and market group
 * data and refreshes the view's badges when the betslip changes. The betslip listener is
 * registered on bind and removed on unbind. It only pushes updates once onDataUpdated(view, event)
 * has stored an event, and only while that event is not removed and market data is set. It also
 * tracks which detail items are expanded, as a toggle set of item ids, and subclasses can turn
 * this off through isSupportsItemExpanding.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class AbstractAnimalRacingSelectionPresenter extends BasePresenter<IAnimalRacingSingleEventPageView> {
    private final IBetslipObservable.Listener mBetslipListener;

    private IMarketGroupData mData;

    final List<String> mExpandedItemIds;

    final boolean supportUnnamedFavourites;

    private Event mEvent;

    AbstractAnimalRacingSelectionPresenter(IClientContext clientContext, boolean supportUnnamedFavourites) {
        super(clientContext);

        this.supportUnnamedFavourites = supportUnnamedFavourites;
        // isSupportsItemExpanding runs during construction, before subclass fields are
        // initialised, so an override must not rely on subclass instance state; returning false
        // leaves this list null.
        this.mExpandedItemIds = isSupportsItemExpanding() ? new ArrayList<>() : null;
        this.mBetslipListener = new IBetslipObservable.SimpleListener() {
            @Override
            public void onNumberChanged(IBetslipPicks betslipPicks, int oldValue, int newValue) {
                onDataUpdated();
            }

            @Override
            public void onOddsUpdatedOnDemand() {
                super.onOddsUpdatedOnDemand();

                // Unlike onNumberChanged, this callback moves onto the UI thread before
                // refreshing.
                runOnUIThread(view -> onDataUpdated());
            }
        };
    }

    private void onDataUpdated() {
        // Betslip changes that arrive before the first onDataUpdated(view, event) call, or after
        // the event is removed, are ignored.
        if (getEvent() != null && !getEvent().isRemoved() && getMarketGroupData() != null) {
            runViewUIAction(view -> onDataUpdated(view, getEvent()));
        }
    }

    void setMarketGroupData(@Nullable IMarketGroupData data) {
        this.mData = data;
    }

    @Nullable
    IMarketGroupData getMarketGroupData() {
        return mData;
    }

    void onDataUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        this.mEvent = event;

        // The race counts as off either from the event itself or when the current market group is
        // RACING_MAIN. For example, an event not flagged off but shown with RACING_MAIN data, no
        // result, and extra places gives showBadge(isBOGAllowed, true).
        boolean isRaceOff = event.isRaceOff() || (mData != null && mData.getType() == MarketGroup.Type.RACING_MAIN);
        boolean isRaceResult = event.isRaceResult();

        // Both badges are hidden once a result exists, even when the event still reports extra
        // places or isBOGAllowed.
        boolean isExtraPlaces = isRaceOff && !isRaceResult && event.hasExtraPlaces();
        boolean isBetOnGreyhoundAllowed = isRaceOff && !isRaceResult && event.isBOGAllowed();

        view.showBadge(isBetOnGreyhoundAllowed, isExtraPlaces);
    }

    Event getEvent() {
        return mEvent;
    }

    abstract void onOddsFormatUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event);

    abstract void onMarketSortOrderChanged(@Nonnull IAnimalRacingSingleEventPageView view);

    void onAddForecastToBetslipClicked(@Nonnull IAnimalRacingSingleEventPageView view) {
    }

    /**
     * Toggles the item's membership in mExpandedItemIds and tells the view the new state. Toggling
     * "a" twice adds it and then removes it, giving expanded=true and then false. The contains
     * check keeps ids unique in the list.
     */
    void onDetailsItemToggled(@Nonnull IAnimalRacingSingleEventPageView view, String itemId) {
        if (!isSupportsItemExpanding()) {
            return;
        }

        boolean isExpanded;

        if (mExpandedItemIds.contains(itemId)) {
            mExpandedItemIds.remove(itemId);
            isExpanded = false;
        } else {
            mExpandedItemIds.add(itemId);
            isExpanded = true;
        }

        view.updateExpandedSelection(itemId, isExpanded);
    }

    @Override
    public void onViewBound(@Nonnull IAnimalRacingSingleEventPageView view) {
        mClientContext.getBetslip().addListener(mBetslipListener);
    }

    @Override
    public void onViewUnbound(IAnimalRacingSingleEventPageView view) {
        mClientContext.getBetslip().removeListener(mBetslipListener);
    }

    /**
     * Clears expansion state; it depends on mExpandedItemIds being non-null.
     */
    protected void resetState() {
        mExpandedItemIds.clear();
    }

    /**
     * Read once in the constructor to decide whether mExpandedItemIds is created, and again on
     * each toggle.
     */
    boolean isSupportsItemExpanding() {
        return true;
    }
}
