/*
 * Keeps one market group with the markets of an event that belong to it, plus the group's selected
 * flag and sort order, which starts as BY_PRICE. filterMarkets has to run before iteration or
 * hasContentToDisplay give anything useful, since both read the list it fills. Groups order by
 * rank, and two instances are equal when their market groups are equal.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

/**
 * {@link MarketGroup} with the corresponding markets made for internal usage in Sportsbook event page.
 */
class MarketGroupData implements IMarketGroupData {

    private final MarketGroup mMarketGroup;
    private boolean mSelected;
    private MarketSortOrder mSortingOrder;
    /**
     * Package-visible so RaceCastMarketGroupData can fill the same list with its own filter rule.
     */
    final List<Market> mFilteredMarkets;

    MarketGroupData(MarketGroup marketGroup) {
        mMarketGroup = marketGroup;
        // A copy-on-write list lets callers keep iterating while filterMarkets clears and refills
        // it; each iterator sees the snapshot taken when it was created.
        mFilteredMarkets = new CopyOnWriteArrayList<>();
        mSortingOrder = MarketSortOrder.BY_PRICE;
    }

    @Override
    public MarketGroup.Type getType() {
        return mMarketGroup.getType();
    }

    @Override
    public String getTitle() {
        return mMarketGroup.getName();
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void filterMarkets(final Event event) {
        // Cleared first so the list reflects only the given event and does not build up across
        // calls.
        mFilteredMarkets.clear();
        // Keeps only markets that have at least one selection and list this group's id. For
        // example, a market with zero selections is dropped even if it belongs to the group.
        CollectionUtils.doIfFound(event.getMarkets(),
                market -> market.getSelections().length > 0
                        && market.getMarketGroupIds().contains(mMarketGroup.getId()),
                mFilteredMarkets::add);
    }

    @Override
    public void clearMarkets() {
        mFilteredMarkets.clear();
    }

    @Override
    public void setSortingOrder(MarketSortOrder order) {
        mSortingOrder = order;
    }

    @Override
    public MarketSortOrder getSortingOrder() {
        return mSortingOrder;
    }

    @Override
    public MarketGroup getMarketGroup() {
        return mMarketGroup;
    }

    @Override
    public boolean hasContentToDisplay() {
        // A group with no filtered markets never shows, whatever its type.
        if (mFilteredMarkets.isEmpty()) {
            return false;
        }

        // For the two place-only types, the group shows only if some market has a selection with
        // the matching outcome type. The empty action turns doIfFoundOnce into a plain existence
        // test; every other type shows as soon as the list is non-empty.
        switch (getType()) {
            case PLACE_ONLY_2:
                return CollectionUtils.doIfFoundOnce(mFilteredMarkets,
                        market -> market.containsSelection(entity -> OutcomeType.from(entity.getOutcomeType()) == OutcomeType.PLACE_ONLY_2),
                        market -> {});
            case PLACE_ONLY_3:
                return CollectionUtils.doIfFoundOnce(mFilteredMarkets,
                        market -> market.containsSelection(entity -> OutcomeType.from(entity.getOutcomeType()) == OutcomeType.PLACE_ONLY_3),
                        market -> {});
            default:
                return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a MarketGroupData and a RaceCastMarketGroupData for the same group
        // are not equal.
        if (o == null || getClass() != o.getClass()) return false;
        MarketGroupData that = (MarketGroupData) o;
        return Objects.equals(mMarketGroup, that.mMarketGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMarketGroup);
    }

    @Override
    public int compareTo(@Nonnull IMarketGroupData marketGroupData) {
        // Orders by ascending rank; for example, ranks 2 and 5 give -3, so the rank-2 group sorts
        // first.
        return mMarketGroup.getRank() - marketGroupData.getMarketGroup().getRank();
    }

    @Nonnull
    @Override
    public Iterator<Market> iterator() {
        // Iterates over the filtered markets only, not every market of the group.
        return mFilteredMarkets.iterator();
    }
}
