/*
 * Parses a sportsbook market from a Jackson token stream and keeps its selections in sync with
 * later updates. parse reads the market's fields and selections, then derives the market group ids
 * from the group ranks, falling back to "0" when there are none. Every method that reads or
 * changes the selection list holds the market's own lock, and readers get copies of the list.
 * Updates arrive either one selection at a time through addSelection, which checks versions, or as
 * a full list through updateSelections, which reconciles the two. checkMostEvenOddsSelections
 * marks the selections of the handicap line whose two odds are closest.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Market implements FavouriteIdIdentifier
{
    private String mType;
    private String mName;
    private List<GroupRank> mGroupRanks = new ArrayList<>();
    private List<String> mMarketGroupIds = new ArrayList<>();
    /**
     * MarketsComparator orders by this value, so a market whose rank was never set sorts after any
     * market with a lower rank.
     */
    private int mRank = 10000;
    private List<Selection> mSelections = new ArrayList<>();
    private String mEventId;
    private String mId;
    /**
     * Stays -1 until a "layoutId" field is parsed or setLayoutId is called.
     */
    private long mLayoutId = -1;
    private boolean mTop;
    private boolean mSuspended;
    private boolean isRemoved;
    private long mVersion;
    private boolean mMarketGroupsCountChanged;
    private boolean mSelectionNumberChanged;
    private boolean mLockStatusChanged;
    private boolean mKeepSortingOrderOnPushUpdate;
    /**
     * isWinningMarket compares these to mType without regard to case.
     */
    private String[] mWinningMarketTemplates = {
            "1_0",
            "1_39",
    };
    private EachWay mEachWay;

    /**
     * Stays null when the JSON has no "selectionNameTemplate" field.
     */
    @Nullable
    private String mSelectionNameTemplate;

    /**
     * parse is the only place in this class that creates a market, and it fills the fields
     * directly.
     */
    @SuppressWarnings("unused")
    private Market()
    {
    }

    public String getEventId()
    {
        return mEventId;
    }

    public String getId()
    {
        return mId;
    }

    public String getType()
    {
        return mType;
    }

    public String getName()
    {
        return mName;
    }

    public List<String> getMarketGroupIds()
    {
        // This is a read-only view over the current list object;
        // updateMarketFieldsWithoutSelections swaps in a new list, so a view taken earlier keeps
        // showing the old ids.
        return Collections.unmodifiableList(mMarketGroupIds);
    }

    /**
     * Leaves id, type, event id, layout, top flag, version, selection template and selections
     * unchanged; the lists are shared with the other market by reference rather than copied.
     */
    public void updateMarketFieldsWithoutSelections(Market market)
    {
        mName = market.mName;
        mGroupRanks = market.mGroupRanks;
        mMarketGroupIds = market.mMarketGroupIds;
        mRank = market.mRank;
        mSuspended = market.mSuspended;
        mEachWay = market.mEachWay;

    }

    @Nonnull
    public synchronized Selection[] getSelections()
    {
        // Returns a snapshot taken under the lock, so callers can loop over it while other threads
        // change the market.
        return mSelections.toArray(new Selection[0]);
    }

    @Nonnull
    public synchronized List<Selection> getSelectionsList()
    {
        return new ArrayList<>(mSelections);
    }

    public synchronized void sortSelections(Comparator<Selection> comparator)
    {
        Collections.sort(mSelections, comparator);
    }

    /**
     * The predicate runs while this market's lock is held, so it should not block or call into
     * another market's lock.
     */
    public synchronized <C extends Collection<Selection>> C filterSelections(@Nonnull C target, CollectionUtils.Predicate<Selection> predicate)
    {
        return CollectionUtils.filterItems(mSelections, target, predicate);
    }

    public synchronized boolean containsSelection(CollectionUtils.Predicate<Selection> predicate)
    {
        return CollectionUtils.findItem(mSelections, predicate) != null;
    }

    public synchronized List<Selection> getSelections(MarketFilter filter)
    {
        // Only returns selections already flagged by checkMostEvenOddsSelections; if that never
        // ran, the result is empty.
        if (filter.mostEvenOdds())
        {
            List<Selection> list = new ArrayList<>();

            for (Selection selection : mSelections)
            {
                if (selection.isMostEvenOdds())
                    list.add(selection);
            }
            return list;
        }

        return new ArrayList<>(mSelections);
    }


    public synchronized void removeSelection(Selection selectionToRemove)
    {
        // Matches on selection id rather than equals, and removes only the first match; a null
        // argument does nothing.
        if (selectionToRemove != null)
        {

            for (Iterator<Selection> iterator = mSelections.iterator(); iterator.hasNext(); )
            {
                Selection selection = iterator.next();
                if (selection.getId().equals(selectionToRemove.getId()))
                {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public synchronized void addSelection(Selection newSelection, Event.Provider provider)
    {
        if (newSelection != null)
        {
            // When an equal selection is already present, it is replaced only if updateSelection
            // accepts its version; a rejected update is dropped and the return value is ignored.
            if (mSelections.contains(newSelection))
            {
                updateSelection(newSelection, provider);
            }
            else
            {
                mSelections.add(newSelection);
            }
        }
    }

    /**
     * Replaces the first selection with the same id when the provider ignores versions or the new
     * version is strictly higher. For example, with a current version of 5, an incoming 5 is
     * rejected and an incoming 6 replaces it.
     */
    private synchronized boolean updateSelection(Selection newSelection, Event.Provider provider)
    {
        boolean updated = false;
        if (newSelection != null)
        {
            for (int i = 0; i < mSelections.size(); i++)
            {
                Selection currentSelection = mSelections.get(i);
                if (currentSelection.getId().equals(newSelection.getId()))
                {
                    //check version
                    if (provider.shouldIgnoreVersion() || newSelection.getVersion() > currentSelection.getVersion())
                    {
                        // The old odds are copied to the incoming object before the swap, so the
                        // new selection can show how its odds moved; the current selection's odds
                        // must be non-null.
                        newSelection.setPreviousOddsValue(currentSelection.getOdds().value);
                        mSelections.set(i, newSelection);
                        updated = true;
                        break;
                    }
                }
            }
        }
        return updated;
    }

    /**
     * Update market with the list of remote selections
     */
    public synchronized void updateSelections(List<Selection> remoteSelections)
    {
        List<Selection> newSelections = new ArrayList<>();

        //remove not existed in remote list
        for (int i = mSelections.size() - 1; i >= 0; i--)
        {
            Selection selection = mSelections.get(i);
            if (Selection.findSelection(remoteSelections, selection.getId()) == null)
            {
                mSelections.remove(i);
            }
        }

        for (Selection remoteSelection : remoteSelections)
        {
            // Existing selections are updated in place, so any references held elsewhere see the
            // new data. New ones are appended after the loop, so kept selections keep their order
            // and new ones follow in remote order.
            Selection existentSelection = findSelection(remoteSelection.getId());
            if (existentSelection == null)
            {
                newSelections.add(remoteSelection);
            }
            else
            {
                existentSelection.update(remoteSelection);
            }
        }

        //add new one
        mSelections.addAll(newSelections);
    }

    @Nullable
    public synchronized Selection findSelection(String selectionId)
    {
        // Returns null when no selection has this id.
        return Selection.findSelection(mSelections, selectionId);
    }

    public List<GroupRank> getGroupRanks()
    {
        return mGroupRanks;
    }

    public long getLayoutId()
    {
        return mLayoutId;
    }

    public void setLayoutId(long layoutId)
    {
        this.mLayoutId = layoutId;
    }

    public boolean isTop()
    {
        return mTop;
    }

    public boolean isSuspended()
    {
        return mSuspended;
    }

    public boolean isRemoved()
    {
        return isRemoved;
    }

    public void setRemoved(boolean removed)
    {
        this.isRemoved = removed;
    }

    /**
     * Returns true for a market with no selections.
     */
    public synchronized boolean isAllSelectionsSuspended()
    {
        if (mSelections == null)
            return false;

        for (Selection selection : mSelections)
        {
            if (!selection.isSuspended())
            {
                return false;
            }
        }
        return true;
    }

    public boolean isWinningMarket()
    {
        // A null mType never matches, so the result is false.
        for (String mWinningMarketTemplate : mWinningMarketTemplates)
        {
            if (mWinningMarketTemplate.equalsIgnoreCase(mType))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isLockStatusChanged()
    {
        return mLockStatusChanged;
    }

    public void setLockStatusChanged(boolean lockStatusChanged)
    {
        this.mLockStatusChanged = lockStatusChanged;
    }

    public boolean isSelectionNumberChanged()
    {
        return mSelectionNumberChanged;
    }

    public void setSelectionNumberChanged(boolean selectionNumberChanged)
    {
        mSelectionNumberChanged = selectionNumberChanged;
    }

    public boolean isMarketGroupsCountChanged()
    {
        return mMarketGroupsCountChanged;
    }

    public void setMarketGroupsChanged(boolean changed)
    {
        mMarketGroupsCountChanged = changed;
    }

    public int getRank()
    {
        return mRank;
    }

    public void setRank(int rank)
    {
        mRank = rank;
    }

    public static class MarketsComparator implements Comparator<Market>
    {
        @Override
        public int compare(Market market1, Market market2)
        {
            // Sorts by rank, lowest first: ranks 3 and 10 give -7, so the rank-3 market comes
            // first.
            return market1.getRank() - market2.getRank();
        }
    }

    public long getVersion()
    {
        return mVersion;
    }

    public void resetVersion()
    {
        mVersion = 0;
    }

    /**
     * The favourite id is the market type, so every market of the same type shares one favourite
     * id.
     */
    @Override
    public String getFavouriteId()
    {
        return getType();
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hashCode use only the id, so an updated copy of a market equals the stored
        // one.
        return o instanceof Market && mId.equals(((Market) o).mId);
    }

    @Override
    public int hashCode()
    {
        return mId.hashCode();
    }

    public EachWay getEachWay()
    {
        return mEachWay;
    }

    @Nullable
    public String getSelectionNameTemplate()
    {
        return mSelectionNameTemplate;
    }

    public static class EachWay
    {
        public final String odds;
        public final String place;

        EachWay(String odds, String place)
        {
            this.odds = odds;
            this.place = place;
        }

        /**
         * Expects the parser on the object's START_OBJECT. Each pass reads a field name, moves to
         * its value, stores it, then moves to the next name. A missing "odds" or "place" stays an
         * empty string.
         */
        static EachWay parse(JsonParser parser) throws IOException
        {
            JsonToken token = parser.nextToken();
            String odds = "";
            String place = "";

            while (token != JsonToken.END_OBJECT && token != null)
            {
                String fieldName = parser.getCurrentName();
                token = parser.nextToken();
                switch (fieldName)
                {
                    case "odds":
                        odds = parser.getValueAsString();
                        break;
                    case "place":
                        place = parser.getValueAsString();
                        break;
                }

                token = parser.nextToken();
            }

            return new EachWay(odds, place);
        }
    }

    /**
     * Groups selections by handicap string and looks only at lines with exactly two selections,
     * using the absolute difference of their odds. For example, line "-1.5" at 1.80 and 2.00 gives
     * 0.20, and line "-0.5" at 1.95 and 1.90 gives 0.05, so "-0.5" is chosen. Ties keep whichever
     * line the HashMap gives first, and that order is not fixed.
     */
    public static void checkMostEvenOddsSelections(Market market, boolean addAsDefaultOnNoHcp)
    {
        Map<String, List<Selection>> hcps = new HashMap<>();
        // getSelections returns a copy, so the market lock is not held while this loop runs.
        for (Selection selection : market.getSelections())
        {
            if (selection.getHcpString() != null)
            {
                //noinspection ConstantConditions
                CollectionUtils.computeIfAbsent(hcps, selection.getHcpString(), s -> new ArrayList<>()).add(selection);
            }
        }

        Tuple.AB<String, BigDecimal> closestOdds = new Tuple.AB<>(null, null);
        BigDecimal diff1 = null;
        String key1 = null;

        for (Map.Entry<String, List<Selection>> entry : hcps.entrySet())
        {
            List<Selection> selections = entry.getValue();
            if (selections.size() == 2)
            {
                BigDecimal diff = selections.get(0).getOdds().value.subtract(selections.get(1).getOdds().value).abs();
                // This candidate needs only one active selection and serves as the fallback.
                if (!selections.get(0).isSuspended() || !selections.get(1).isSuspended())
                {
                    if (closestOdds.b == null || diff.compareTo(closestOdds.b) < 0)
                    {
                        closestOdds = new Tuple.AB<>(entry.getKey(), diff);
                    }
                }

                // The preferred candidate needs both selections active.
                if (!selections.get(0).isSuspended() && !selections.get(1).isSuspended())
                {
                    if (diff1 == null || diff.compareTo(diff1) < 0)
                    {
                        diff1 = diff;
                        key1 = entry.getKey();
                    }
                }
            }
        }

        //prefer pairs with both selections active, else fall back to the closest pair with any active selection
        if (key1 == null && addAsDefaultOnNoHcp)
            key1 = closestOdds.a;

        // When no line qualifies, the flags set earlier are left unchanged rather than cleared.
        if (key1 != null)
        {
            for (Selection selection : market.getSelections())
            {
                // Every selection is set, so selections without a handicap and those on other
                // lines are cleared.
                selection.setMostEvenOdds(selection.getHcpString() != null && selection.getHcpString().equals(key1));
            }
        }
    }

    public static Market parse(JsonParser parser) throws IOException
    {
        return parse(parser, false);
    }

    /**
     * Expects the parser on the market's START_OBJECT and leaves it on the matching END_OBJECT.
     * With skipVersion set, skipChildren does nothing on a scalar value, so mVersion stays 0.
     */
    public static Market parse(JsonParser parser, boolean skipVersion) throws IOException
    {
        Market market = new Market();

        JsonToken token = parser.nextToken();
        while (token != JsonToken.END_OBJECT && token != null)
        {
            String fieldName = parser.getCurrentName();

            token = parser.nextToken();
            switch (fieldName)
            {
                case "id":
                    market.mId = parser.getValueAsString();
                    break;

                case "eventId":
                    market.mEventId = parser.getValueAsString();
                    break;

                case "name":
                    market.mName = parser.getValueAsString();
                    break;

                case "selections":
                    // Each array element is parsed starting at its START_OBJECT until the closing
                    // END_ARRAY.
                    while (parser.nextToken() != JsonToken.END_ARRAY)
                    {
                        market.mSelections.add(Selection.parse(parser));
                    }
                    break;

                case "type":
                    // A null type is stored as "", which matches how MarketFilter stores its
                    // types.
                    market.mType = parser.getValueAsString() != null ? parser.getValueAsString() : "";
                    break;

                case "groupRanks":
                    while (parser.nextToken() != JsonToken.END_ARRAY)
                    {
                        market.mGroupRanks.add(GroupRank.parse(parser, "marketGroupId"));
                    }
                    break;
                case "top":
                    market.mTop = parser.getValueAsBoolean();
                    break;

                case "layoutId":
                    market.mLayoutId = parser.getValueAsLong();
                    break;

                case "suspended":
                    market.mSuspended = parser.getValueAsBoolean();
                    break;

                case "version":
                    if (skipVersion)
                        parser.skipChildren();
                    else
                        market.mVersion = parser.getValueAsLong();
                    break;
                case "eachWay":
                    market.mEachWay = EachWay.parse(parser);
                    break;
                case "selectionNameTemplate":
                    market.mSelectionNameTemplate = parser.getValueAsString();
                    break;
                default:
                    // Unknown fields are skipped whole, including any nested objects or arrays.
                    parser.skipChildren();
                    break;
            }
            token = parser.nextToken();
        }

        // Group ids are derived after the loop because "groupRanks" can appear anywhere in the
        // object.
        for (GroupRank groupRank : market.mGroupRanks)
        {
            market.mMarketGroupIds.add(groupRank.groupId);
        }

        if (market.mMarketGroupIds.isEmpty())
        {
            // "0" is the default group that MarketGroup.isMarketsCollapsedByDefault treats as
            // collapsed.
            market.mMarketGroupIds.add("0");
        }

        return market;
    }

    public static String log(Market m)
    {
        String selectionsLog = "[";
        for (Selection selection : m.getSelections())
        {
            // Each odds value is followed by a space, so two selections at 1.5 and 2.5 give "[1.5
            // 2.5 ]".
            selectionsLog += selection.getOdds().value + " ";
        }
        selectionsLog += "]";
        return "marketId = " + m.getId() + " marketName = " + m.getName() + " " + selectionsLog;
    }
}
