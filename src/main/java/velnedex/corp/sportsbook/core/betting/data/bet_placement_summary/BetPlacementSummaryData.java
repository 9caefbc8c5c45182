/*
 * Holds the display data for the result of one bet placement. The top-level object bundles a
 * stakes summary with bet id, acca and system info, a list of sections, the sets of succeeded and
 * failed picks, the placement mode, error strings and an aggregated ErrorMessage. Most nested
 * types have package-private constructors, so builders in this package, such as
 * SingleSummaryBuilder, create them: they fill SectionItemData with PickData rows and
 * SummaryStakes with title/value rows. The success and failure queries and the event-id sets read
 * only picksData, and they treat a null picksData as having no picks.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.betting.BasePickData;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BetPlacementSummaryData {

    /**
     * Holds the count of all bets, the count of failed bets and the response types of the errors,
     * and from these chooses the header string id.
     */
    public static class ErrorMessage {
        public final List<Error.ResponseType> errorTypes;
        public int betsCount;
        public int failBetsCount;

        public ErrorMessage(int betsCount, int failBetsCount, List<Error.ResponseType> errorTypes) {
            this.betsCount = betsCount;
            this.failBetsCount = failBetsCount;
            // The list is wrapped as a read-only view, so later changes to the list passed in
            // still show through errorTypes.
            this.errorTypes = Collections.unmodifiableList(errorTypes);
        }

        /**
         * Any UNKNOWN_REASON error selects the general-error header. Otherwise two or more failed
         * bets select the plural message, and zero or one failed bet selects the single-error
         * message.
         */
        public StringIds getHeaderMessage() {
            if (hasGeneralError()) {
                return StringIds.SUMMARY_SECTION_HEADER_GENERAL_ERROR;
            } else {
                return failBetsCount > 1 ? StringIds.SUMMARY_HEADER_GENERAL_MESSAGE_FOR_SEVERAL_ERRORS : StringIds.SUMMARY_HEADER_GENERAL_MESSAGE_FOR_ONE_ERROR;
            }
        }

        public boolean hasGeneralError() {
            // The counter is kept in a one-element array so the lambda can increment it for
            // matched elements. The result is true once at least one UNKNOWN_REASON has been
            // counted.
            final int[] i = {0};
            CollectionUtils.doIfFound(errorTypes,
                    e -> e == Error.ResponseType.UNKNOWN_REASON,
                    e -> i[0]++);
            return i[0] > 0;
        }

        /**
         * Both counters drop together, so the number of successful bets stays the same. For
         * example, 3 bets with 1 failed become 2 bets with 0 failed, and later calls then do
         * nothing.
         */
        public void decrementFailBets() {
            if (failBetsCount > 0) {
                failBetsCount--;
                betsCount--;
            }
        }
    }

    /**
     * Keeps the succeeded and failed picks as sets. Because Pick equality uses type and id, the
     * same selection appears only once per set.
     */
    public static class PicksData {

        /**
         * Picks of successfully placed bets
         */
        @Nonnull
        public final Set<Pick> successPicks;

        /**
         * Picks of failed bets
         */
        @Nonnull
        public final Set<Pick> failedPicks;

        PicksData(@Nonnull Set<Pick> successPicks,
                  @Nonnull Set<Pick> failedPicks) {
            this.successPicks = successPicks;
            this.failedPicks = failedPicks;
        }

        /**
         * Returns the ids of successful picks whose id is not among the failed picks. For example,
         * success {A,B} and failed {B,C} give {A}. With no failures, every success id is returned,
         * and with both sets empty that is an empty set. With failures but no successes it returns
         * null, so callers must check for null. Ids are compared without regard to type.
         */
        public Set<String> findRetainSelections() {
            if (failedPicks.isEmpty()) {
                Set<String> selIds = new HashSet<>();
                for (Pick pick : successPicks) {
                    selIds.add(pick.id);
                }
                return selIds;
            } else if (!successPicks.isEmpty()) {
                Set<String> selections = new HashSet<>();

                for (Pick pick : successPicks) {
                    boolean found = false;
                    // Scans the failed picks linearly for each success pick, so the cost is the
                    // product of the two set sizes.
                    for (Pick fPick : failedPicks) {
                        if (fPick.id.equals(pick.id)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        selections.add(pick.id);
                    }
                }

                return selections;
            } else {
                return null;
            }
        }

        /**
         * equals and hashCode use only type and id, so two picks that differ only in eventId or
         * isOutrightOrSpecial collapse into one set entry. That hidden eventId is then missing
         * from the event sets.
         */
        public static class Pick {

            Pick(String type, String id, boolean isOutrightOrSpecial, String eventId) {
                this.type = type;
                this.id = id;
                this.isOutrightOrSpecial = isOutrightOrSpecial;
                this.eventId = eventId;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Pick pick = (Pick) o;
                return type.equals(pick.type) && id.equals(pick.id);
            }

            @Override
            public int hashCode() {
                // Combines the two hashes with the usual 31 multiplier, which matches equals. A
                // null type or id throws here and in equals.
                int result = type.hashCode();
                result = 31 * result + id.hashCode();
                return result;
            }

            public final String type;
            public final String id;
            public final boolean isOutrightOrSpecial;
            public final String eventId;
        }

    }

    public static class SummaryStakes {

        /**
         * Collects only the non-null rows into a LinkedHashSet, keeping the order of the
         * arguments, so builders can pass optional rows as null.
         */
        SummaryStakes(String stakeValue, SummaryTitleValueRow... rows) {
            this.stakeValue = stakeValue;
            this.stakes = CollectionUtils.filterItems(Arrays.asList(rows), new LinkedHashSet<>(),
                    r -> ObjectUtils.notNull(r));
        }

        public final String stakeValue;
        public final Collection<SummaryTitleValueRow> stakes;

    }

    public static class SummaryTitleValueRow {

        SummaryTitleValueRow(StringIds title, String value) {
            this.title = title;
            this.value = value;
        }

        public final StringIds title;
        public final String value;
    }

    public static class AccaSummaryInfo {

        /**
         * Leaves boostPercent at 0. The public three-argument constructor sets it.
         */
        AccaSummaryInfo(boolean accaSummaryEW, String accaSummaryValue) {
            this.accaSummaryEW = accaSummaryEW;
            this.accaSummaryValue = accaSummaryValue;
        }

        public AccaSummaryInfo(boolean accaSummaryEW, String accaSummaryValue, int boostPercent) {
            this(accaSummaryEW, accaSummaryValue);
            this.boostPercent = boostPercent;
        }

        /**
         * This is the only mutable field and defaults to 0.
         */
        public int boostPercent;
        public final boolean accaSummaryEW;
        public final String accaSummaryValue;
    }

    public static class SummaryInfo {

        SummaryInfo(SummaryStakes stakes,
                    String betId,
                    AccaSummaryInfo accaSummaryInfo,
                    List<SummarySystemInfo> systemSummaryInfoList,
                    int picksCount
        ) {
            this.stakes = stakes;
            this.betId = betId;
            this.accaSummaryInfo = accaSummaryInfo;
            this.systemSummaryInfoList = systemSummaryInfoList;
            this.picksCount = picksCount;
        }

        public final SummaryStakes stakes;
        public final String betId;
        public final AccaSummaryInfo accaSummaryInfo;
        public final List<SummarySystemInfo> systemSummaryInfoList;
        public final int picksCount;

        /**
         * Leaves picksCount out of the text.
         */
        @Override
        public String toString() {
            return "SummaryInfo{" +
                    "stakes=" + stakes +
                    ", betId='" + betId + '\'' +
                    ", accaSummaryInfo='" + accaSummaryInfo + '\'' +
                    ", systemSummaryInfoList=" + systemSummaryInfoList +
                    '}';
        }
    }

    public static class SummarySystemInfo {

        SummarySystemInfo(BetType systemTypeId,
                          StringIds stakeTitleId,
                          StringIds possibleWinningsTitleId,
                          String stake,
                          String unitStake,
                          String possibleWinnings,
                          int numberOfBets,
                          int picksCount,
                          boolean eachWay,
                          List<String> betIds) {
            // Delegates with a null accaTypeValue.
            this(systemTypeId, null, stakeTitleId, possibleWinningsTitleId, stake, unitStake, possibleWinnings, numberOfBets, picksCount, eachWay, betIds);
        }

        SummarySystemInfo(BetType systemTypeId,
                          String accaTypeValue,
                          StringIds stakeTitleId,
                          StringIds possibleWinningsTitleId,
                          String stake,
                          String unitStake,
                          String possibleWinnings,
                          int numberOfBets,
                          int picksCount,
                          boolean eachWay,
                          List<String> betIds) {
            this.systemTypeId = systemTypeId;
            this.accaTypeValue = accaTypeValue;
            this.stake = stake;
            this.unitStake = unitStake;
            this.possibleWinnings = possibleWinnings;
            this.betIds = betIds;
            this.stakeTitleId = stakeTitleId;
            this.possibleWinningsTitleId = possibleWinningsTitleId;
            this.numberOfBets = numberOfBets;
            this.picksCount = picksCount;
            this.eachWay = eachWay;
        }

        public final BetType systemTypeId;
        public final String accaTypeValue;
        public final String stake;
        public final String unitStake;
        public final String possibleWinnings;
        public final List<String> betIds;
        public final StringIds stakeTitleId;
        public final StringIds possibleWinningsTitleId;
        public final int numberOfBets;
        public final int picksCount;
        public final boolean eachWay;
    }

    public static class Header {

        public Header(StringIds headerMessage, String pickCounts) {
            this.headerMessage = headerMessage;
            this.pickCounts = pickCounts;
        }

        public final StringIds headerMessage;
        public final String pickCounts;

    }

    public static class SectionItemData {

        SectionItemData(boolean success, Header header, List<PickData> picks) {
            this.success = success;
            this.header = header;
            this.picks = picks;
            // Defaults systemTypes to an empty insertion-ordered map, so a section built without
            // system types never has a null map.
            this.systemTypes = new LinkedHashMap<>();
        }

        SectionItemData(boolean success,
                        Header header,
                        List<PickData> picks,
                        Map<BetType, Integer> systemTypes) {
            this.success = success;
            this.header = header;
            this.picks = picks;
            this.systemTypes = systemTypes;
        }

        public final boolean success;
        public final Header header;
        public final List<PickData> picks;
        public final Map<BetType, Integer> systemTypes;
    }

    public static class PickData extends BasePickData {

        /**
         * Builds a row with no bet. Only the red-card data for the event is loaded, and the other
         * fields keep their defaults.
         */
        public PickData(@Nonnull IClientContext context, @Nonnull String eventId) {
            footballData = FootballScoreboard.getRedCardsData(context, eventId);
        }

        public PickData(@Nonnull Bet bet, @Nonnull IClientContext context) {
            super(bet, context.getResourcesProvider());
            // Race-cast bets get no red-card data and footballData is set to null, so readers must
            // check it, as its @Nullable marks.
            if (!bet.isRaceCast()) {
                footballData = FootballScoreboard.getRedCardsData(context, bet.eventID);
            } else {
                footballData = null;
            }
        }

        @Nullable
        public FootballScoreboard.Data footballData;

        public String stake;
        public String possibleWinnings;
        public String betId;

        public boolean freeBet;

        public String errorMessage;
        public boolean live;
        public String scoreboard;
        public String eventId;
        public String eventName;
        public boolean isRaceCast;
        public boolean isOutrightOrSpecial;
        public boolean favoriteActive;
        public boolean eachWay;
        public String odds;
        public String ewOdds;
        public String ewPlace;
    }

    public final SummaryInfo summaryInfo;
    public final List<SectionItemData> sectionDataList;
    public final PicksData picksData;
    public final BetPlacementMode mode;
    public final Set<String> errors;
    public final ErrorMessage errorMessage;

    BetPlacementSummaryData(SummaryInfo summaryInfo,
                            List<SectionItemData> sectionDataList,
                            Set<String> errors,
                            PicksData picksData,
                            BetPlacementMode mode,
                            ErrorMessage errorMessage) {
        this.summaryInfo = summaryInfo;
        this.sectionDataList = sectionDataList;
        this.picksData = picksData;
        this.mode = mode;
        this.errors = errors;
        this.errorMessage = errorMessage;
    }

    /**
     * A null picksData counts as having no successful bet, and hasFailedBet below does the same.
     */
    public boolean hasSuccessfulBet() {
        return picksData != null && !picksData.successPicks.isEmpty();
    }

    public boolean hasFailedBet() {
        return picksData != null && !picksData.failedPicks.isEmpty();
    }

    /**
     * Returns the union of success and failed event ids, so an event that has both kinds of pick
     * appears once.
     */
    public Set<String> getEvents() {
        Set<String> events = new HashSet<>();
        events.addAll(getSuccessEvents());
        events.addAll(getFailedEvents());
        return events;
    }

    public Set<String> getSuccessEvents() {
        Set<String> events = new HashSet<>();
        if (picksData != null) {
            for (PicksData.Pick pick : picksData.successPicks) {
                events.add(pick.eventId);
            }
        }
        return events;
    }

    public Set<String> getFailedEvents() {
        Set<String> events = new HashSet<>();
        if (picksData != null) {
            for (PicksData.Pick pick : picksData.failedPicks) {
                events.add(pick.eventId);
            }
        }
        return events;
    }

    /**
     * Includes the two computed flags but leaves errorMessage out.
     */
    @Override
    public String toString() {
        return "BetPlacementSummaryData{" +
                "summaryInfo=" + summaryInfo +
                ", sectionDataList=" + sectionDataList +
                ", errors=" + errors +
                ", picksData=" + picksData +
                ", mode=" + mode +
                ", hasSuccessfulBet=" + hasSuccessfulBet() +
                ", hasFailedBet=" + hasFailedBet() +
                '}';
    }

}
