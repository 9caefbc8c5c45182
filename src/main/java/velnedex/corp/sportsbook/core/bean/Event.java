/*
 * Models one sportsbook event built from a Jackson streaming JSON object, with its participants,
 * markets, market groups, layouts, categories, media, scoreboard, statistics and, for racing, a
 * HorseData block. The static parse reads one object field by field. It holds the scoreboard and
 * statistics subtrees as trees and decodes them after the loop, because scoreboard parsing needs
 * the pair-game flag, which depends on type and participants. Live changes arrive as further
 * parsed Events merged through updateDelta, addMarket and setScoreboard, each version-checked
 * unless the Provider ignores versions. Accepted event and scoreboard changes notify listeners on
 * a new thread. The display queries (video availability, race ordering, start time versus
 * scoreboard text) all read this merged state.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bean.stats.FootballStatistics;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.statistic.sport_radar.StatisticWidgetData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Event {

    /**
     * Sub-sport ids: isAnimalRacing compares mSubSportId with the horse and greyhound values, but
     * only when the sport id is a virtual one.
     */
    public static final String VIRTUAL_FOOTBALL = "VIRTUAL_FOOTBALL";
    public static final String VIRTUAL_BASKETBALL = "VIRTUAL_BASKETBALL";
    public static final String VIRTUAL_HORSES = "VIRTUAL_HORSES";
    public static final String VIRTUAL_GREYHOUNDS = "VIRTUAL_GREYHOUNDS";
    /**
     * Country codes that isUKIreland matches exactly against the code of the COUNTRY category.
     */
    private final static String UK_CODE = "GBR";
    private final static String IRL_CODE = "IRL";

    /**
     * Used only to log scoreboard and statistics subtrees that fail to decode at the end of parse.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(Event.class.getSimpleName());

    /**
     * Feed source, chosen in parse by a case-insensitive match of the "provider" field against
     * nodeName. It decides whether version checks are skipped in updateMarket, updateDelta,
     * setScoreboard and setStatistics. LIVE_SCORE also changes how showStartTime and
     * getSummaryScoreboard pick their text.
     */
    public enum Provider {
        /**
         * Ignores versions, so every incoming update replaces stored data. Subscription is wanted
         * only while the extended state is NOTSTARTED or INPLAY; for example, FINISHED or null
         * gives false.
         */
        LIVE_SCORE("LS") {
            @Override
            public boolean shouldPerformSubscription(EventExtendedState extendedState) {
                return (extendedState == EventExtendedState.NOTSTARTED || extendedState == EventExtendedState.INPLAY);
            }

            @Override
            public boolean shouldIgnoreVersion() {
                return true;
            }
        },


        /**
         * Versions are enforced and subscription is wanted for every state; UNKNOWN below behaves
         * the same way.
         */
        SPORTS_BET("SB") {
            @Override
            public boolean shouldIgnoreVersion() {
                return false;
            }

            @Override
            public boolean shouldPerformSubscription(EventExtendedState state) {
                return true;
            }
        },

        UNKNOWN("") {
            @Override
            public boolean shouldIgnoreVersion() {
                return false;
            }

            @Override
            public boolean shouldPerformSubscription(EventExtendedState state) {
                return true;
            }
        };

        /**
         * Value matched against the "provider" field. UNKNOWN's empty name matches only an empty
         * string, and a null provider value matches nothing, so the UNKNOWN default stays.
         */
        final String nodeName;

        Provider(String nodeName) {
            this.nodeName = nodeName;
        }

        /**
         * Decided per constant from the event's extended state; only LIVE_SCORE returns false for
         * some states.
         */
        public abstract boolean shouldPerformSubscription(EventExtendedState state);

        public abstract boolean shouldIgnoreVersion();
    }

    /**
     * Racing-only fields filled by parse through horseData(). That call creates the object on the
     * first racing field it meets, so mHorseData stays null for events whose JSON has no racing
     * field.
     */
    public static class HorseData {

        private boolean racingBestOddsGuaranteed;
        private boolean extraPlaces;
        private String racePeriodId;
        private String racetrackName;
        private String raceHour;
        private String trackCondition;
        private String racetrackShortName;
        private String racetrackShortDescr;
        private String raceCondition;
        private ReasonToBet reasonToBet;
        private String raceForecastResult;
        private String raceTricastResult;
        /**
         * Dividends start at zero so the availability checks always have a value to compare. parse
         * keeps zero when the JSON text is not a number.
         */
        private BigDecimal raceForecastDividend = BigDecimal.ZERO;
        private BigDecimal raceTricastDividend = BigDecimal.ZERO;
        private boolean hasStreamURL;

        boolean isRacingBestOddsGuaranteed() {
            return racingBestOddsGuaranteed;
        }

        boolean hasExtraPlaces() {
            return extraPlaces;
        }

        public String getRacePeriodId() {
            return racePeriodId;
        }

        public String getRacetrackName() {
            return racetrackName;
        }

        public String getRacetrackShortName() {
            return racetrackShortName;
        }

        public String getTrackCondition() {
            return trackCondition;
        }

        public String getRacetrackShortDescr() {
            return racetrackShortDescr;
        }

        public String getRaceCondition() {
            return raceCondition;
        }

        public ReasonToBet getReasonToBet() {
            return reasonToBet;
        }

        /**
         * True when a reason object exists and at least one of its two descriptions is non-empty;
         * isRacingPostAllowed relies on this.
         */
        public boolean hasReasonsToBet() {
            return reasonToBet != null && (!Strings.isNullOrEmpty(reasonToBet.description) || !Strings.isNullOrEmpty(reasonToBet.shortDescription));
        }

        public String getRaceHour() {
            return raceHour;
        }

        public String getRaceForecastResult() {
            return raceForecastResult;
        }

        public String getRaceTricastResult() {
            return raceTricastResult;
        }

        public BigDecimal getRaceForecastDividend() {
            return raceForecastDividend;
        }

        public BigDecimal getRaceTricastDividend() {
            return raceTricastDividend;
        }

        /**
         * A result counts as available if there is a text result or the dividend is non-zero.
         * compareTo is used rather than equals so that a scaled zero such as 0.00 still counts as
         * zero; equals would treat 0.00 and 0 as different.
         */
        public boolean isForecastResultAvailable() {
            return !Strings.isNullOrEmpty(getRaceForecastResult()) || getRaceForecastDividend().compareTo(BigDecimal.ZERO) != 0;
        }

        public boolean isTricastResultAvailable() {
            return !Strings.isNullOrEmpty(getRaceTricastResult()) || getRaceTricastDividend().compareTo(BigDecimal.ZERO) != 0;
        }

        /**
         * A race is finished only when its period id is exactly "GAME_OVER"; Event.isFinished
         * checks this before looking at the scoreboard.
         */
        public boolean isFinished() {
            return "GAME_OVER".equals(racePeriodId);
        }

        public boolean hasStreamURL() {
            return hasStreamURL;
        }

        /**
         * Joins hour and track as, for example, "14:30, <track>"; a missing part shows as "null"
         * through string concatenation.
         */
        public String getPickDataName() {
            return raceHour + ", " + racetrackName;
        }
    }

    // participants ordered as they came from service
    private Map<String, Participant> mParticipants = new LinkedHashMap<>();
    /**
     * Sorted by rank once in parse. updateDelta replaces the whole list when updateMarketGroups is
     * true.
     */
    private List<MarketGroup> mMarketGroups = new ArrayList<>();
    private List<GroupRank> mGroupRanks = new ArrayList<>();
    private List<MarketLayout> mMarketLayouts = new ArrayList<>();
    /**
     * Updated in place by updateMarket and removeMarket; removed markets stay in the list with a
     * flag set. getMarkets hands out copies of this list.
     */
    private List<Market> mMarkets = new ArrayList<>();
    private List<Category> mCategories = new ArrayList<>();
    private List<EventMedia> mMedia = new ArrayList<>();

    private String mCategoryId;
    private String mId;
    private String mName;
    private String mShortName;
    private long mStartTime;
    private String mStartTimeString;
    private long mStartTimeUK;
    private String mStartTimeStringUK;
    /**
     * State, extended state and type stay null until their fields are read. Unknown strings map to
     * OTHER, while a JSON null leaves them null.
     */
    private EventState mState = null;
    private EventExtendedState mExtendedState = null;
    private Type mType = null;
    /**
     * Event version, compared in updateDelta. mResponseVersion comes from the gateway response
     * through Parser.onParsingFinished and is only ever raised.
     */
    private long mVersion;
    private long mResponseVersion;
    private boolean mSuspended;
    /**
     * Non-null defaults, so getSport and getProvider return a constant even when the JSON has no
     * such fields.
     */
    private Sports mSport = Sports.Unknown;
    private Provider mProvider = Provider.UNKNOWN;

    // optional
    private boolean mInPlay;
    private boolean mIsGoingLive;
    private boolean mOutright;
    private boolean mSpecials;
    private boolean mOpenMarketsExist;
    /**
     * Transient, so it is left out of Java serialization. setRemoved also passes the value on to
     * any existing timer data.
     */
    private transient boolean mRemoved;
    @Nullable
    private EventNotes mNotes;

    //optional. available only for horse sport
    @Nullable
    private HorseData mHorseData;

    /**
     * The set is backed by a ConcurrentHashMap, so listeners can be added or removed while a
     * notification thread is iterating without a ConcurrentModificationException.
     */
    private final Set<EventDataChangedListener> mEventDataChangedListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Nullable
    private Scoreboard mScoreboard;
    @Nullable
    private IStatistics mStats;
    /**
     * Built lazily from the scoreboard in getMatchTimer. It is reset to null whenever the
     * scoreboard or a delta changes, so the next call rebuilds it from current data.
     */
    @Nullable
    private MatchTimerData mMatchTimerData;

    /**
     * Latched to true by updateDelta when a regular event turns in play. It goes back to false
     * only through showInPlayAnimation(false).
     */
    private boolean mShowInPlayAnimation;
    private String mSportId;
    private String mOriginalId;
    private String mOriginalSportId;
    private String mSubSportId;

    /**
     * Raw feed flag; isStatisticsPresent also requires football and in-play.
     */
    private boolean mStatisticsPresent;

    /**
     * When false, updateDelta keeps the current layouts and updateMarket copies the stored
     * market's layout id onto the incoming market.
     */
    private boolean updateMarketLayout = true;

    public void setUpdateMarketLayout(boolean b) {
        updateMarketLayout = b;
    }

    public boolean shouldUpdateMarketLayout() {
        return updateMarketLayout;
    }

    /**
     * If both participants have HorseData, compareInternal decides; otherwise they are ordered by
     * name. The base compareInternal puts numeric finishing positions first in ascending order and
     * non-numeric ones after. Two non-numeric positions compare equal, so the stable
     * Collections.sort keeps their service order.
     */
    private static class ParticipantsComparator implements Comparator<Participant> {
        @Override
        public int compare(Participant p1, Participant p2) {
            final Participant.HorseData horseData1 = p1.getHorseData();
            final Participant.HorseData horseData2 = p2.getHorseData();
            if (horseData1 != null && horseData2 != null) {
                return compareInternal(p1, p2);
            }
            return p1.getName().compareTo(p2.getName());
        }

        int compareInternal(Participant p1, Participant p2) {
            final String position1 = p1.getHorseData().getResultingPosition();
            final String position2 = p2.getHorseData().getResultingPosition();
            // Worked cases: "2" vs "10" gives a negative value by numeric compare; "3" vs "F"
            // gives -1; "F" vs "3" gives 1; "F" vs "PU" gives 0.
            if (Strings.isIntValue(position1) || Strings.isIntValue(position2)) {
                if (Strings.isIntValue(position1)) {
                    if (Strings.isIntValue(position2)) {
                        return Integer.compare(
                                Integer.parseInt(position1),
                                Integer.parseInt(position2));
                    }
                    return -1;
                } else {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Orders runners by decimal starting price, lowest first, once both have HorseData.
     */
    private static class ParticipantsStartingPriceComparator extends ParticipantsComparator {

        @Override
        int compareInternal(Participant p1, Participant p2) {
            return p1.getHorseData().getStartingPriceDecimal().compareTo(p2.getHorseData().getStartingPriceDecimal());
        }
    }

    /**
     * Orders by jersey number ascending, with number 0 placed after every numbered runner. Two
     * zeros, or equal numbers, are ordered by name. For example, numbers 3, 0, 1 sort to 1, 3, 0.
     */
    private static class ParticipantsJerseyNumberComparator extends ParticipantsComparator {

        @Override
        int compareInternal(Participant p1, Participant p2) {
            if (p1.getHorseData().getJerseyNumber() == 0) {
                return p2.getHorseData().getJerseyNumber() == 0 ? p1.getName().compareTo(p2.getName()) : 1;
            }
            if (p2.getHorseData().getJerseyNumber() == 0) return -1;
            int result = Integer.compare(
                    p1.getHorseData().getJerseyNumber(),
                    p2.getHorseData().getJerseyNumber()
            );
            return result == 0 ? p1.getName().compareTo(p2.getName()) : result;
        }
    }

    /**
     * Ascending rank by subtraction, so the lowest rank comes first after the sort in parse.
     */
    private static class MarketGroupComparator implements Comparator<MarketGroup> {
        @Override
        public int compare(MarketGroup lhs, MarketGroup rhs) {
            return lhs.getRank() - rhs.getRank();
        }
    }

    /**
     * Selects which widget set getStatisticWidgetsData builds.
     */
    public enum StatisticType {
        SMALL,
        NORMAL,
        FULL
    }

    public Event() {
    }

    public Event(String id) {
        mId = id;
    }

    /**
     * Only an event with a non-empty id is valid; Parser.parseData returns null for an invalid
     * one.
     */
    public boolean isValid() {
        return !Strings.isNullOrEmpty(mId);
    }

    @Nonnull
    public static Event parse(IClientContext context, JsonParser parser) throws IOException {
        return parse(context, parser, false);
    }

    @Nonnull
    public static Event parse(IClientContext context, JsonParser parser, boolean loadAdditionalInfo) throws IOException {
        Event event = new Event();
        JsonNode scoreboard = null;
        JsonNode statistics = null;
        JsonToken token = parser.nextToken();
        String startTime = null;
        while (token != JsonToken.END_OBJECT && token != null) {
            String currentName = parser.getCurrentName();
            parser.nextToken();
            switch (currentName) {
                case "id":
                    event.mId = parser.getValueAsString();
                    break;
                case "originalId":
                    event.mOriginalId = parser.getValueAsString();
                    break;
                case "categoryId":
                    event.mCategoryId = parser.getValueAsString();
                    break;
                case "version":
                    event.mVersion = parser.getValueAsLong();
                    break;
                case "name":
                    event.mName = parser.getValueAsString();
                    break;
                case "shortName":
                    event.mShortName = parser.getValueAsString();
                    break;
                case "startTime":
                    startTime = parser.getValueAsString();
                    // Stored as UTC epoch milliseconds with a UI string. The raw text is kept so
                    // the UK time can be derived after the loop, once the sport is known.
                    event.mStartTime = Formatter.parseDateUTC(startTime).getTime();
                    event.mStartTimeString = Formatter.formatDateUi(context, event.mStartTime);
                    break;
                case "type":
                    // Compared exactly with each Type's wire name: "HeadToHead" gives
                    // HEAD_TO_HEAD, and anything else, including null, gives OTHER.
                    String typeStr = parser.getValueAsString();
                    Type type = Type.OTHER;
                    for (Type pairGameType : Type.values()) {
                        if (pairGameType.name.equals(typeStr)) {
                            type = pairGameType;
                            break;
                        }
                    }
                    event.mType = type;
                    break;
                case "suspended":
                    event.mSuspended = parser.getValueAsBoolean();
                    break;
                // Participants are keyed by id, so a repeated id replaces the earlier entry but
                // keeps its first position. Colours are set after the whole array is read.
                // isPairGame sees only the type and sport read so far in this object.
                case "participants": {
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            Participant participant = Participant.parse(parser);
                            event.mParticipants.put(participant.getId(), participant);
                        }
                        EventUtils.updateParticipantColor(context.getResourcesProvider(), event.mParticipants, event.isPairGame());
                    }
                    break;
                }
                case "marketGroups":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            event.mMarketGroups.add(new MarketGroup(parser));
                        }
                        // Sorted once after the whole array is read, not on each insert.
                        Collections.sort(event.mMarketGroups, new MarketGroupComparator());
                    }
                    break;
                case "groupRanks":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            // Each rank is read with "groupId" as its key field name.
                            event.mGroupRanks.add(GroupRank.parse(parser, "groupId"));
                        }
                    }
                    break;
                case "marketLayouts":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            event.mMarketLayouts.add(MarketLayout.parse(parser));
                        }
                    }
                    break;
                case "eventNotes": {
                    TreeNode tree = parser.readValueAsTree();
                    event.setNotes(tree == null ? null : new EventNotes(tree));
                    break;
                }
                case "markets":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            // loadAdditionalInfo is used only here, passed on to each market.
                            event.mMarkets.add(Market.parse(parser, loadAdditionalInfo));
                        }
                    }
                    break;
                case "categories":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            event.mCategories.add(Category.parse(context, parser));
                        }
                    }
                    // The sport comes from the SPORT-type category; if there are several, the last
                    // one wins. With no SPORT category, mSport is reset to Unknown even if a
                    // "sportId" field came earlier. A later "sportId" field overrides this in
                    // turn.
                    Sports sport = Sports.Unknown;
                    if (event.mCategories != null) {
                        for (Category category : event.mCategories) {
                            switch (category.getType()) {
                                case SPORT:
                                    event.mSportId = category.getSportId();
                                    event.mOriginalSportId = category.getOriginalId();
                                    sport = Sports.getSport(category.getSportId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    event.mSport = sport;
                    break;
                case "media":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            event.mMedia.add(EventMedia.parse(parser));
                        }
                    }
                    break;
                case "inplay":
                    event.mInPlay = parser.getValueAsBoolean();
                    break;
                case "isGoingLive":
                    event.mIsGoingLive = parser.getValueAsBoolean();
                    break;
                case "outright":
                    event.mOutright = parser.getValueAsBoolean();
                    break;
                case "state":
                    // Matched case-insensitively against the constant names: an unknown string
                    // gives OTHER, and a JSON null leaves mState null. extendedState below follows
                    // the same rule.
                    String stateStr = parser.getValueAsString();
                    if (stateStr != null) {
                        EventState state = EventState.OTHER;
                        for (EventState itState : EventState.values()) {
                            if (stateStr.equalsIgnoreCase(itState.name())) {
                                state = itState;
                                break;
                            }
                        }
                        event.mState = state;
                    }
                    break;
                case "extendedState":
                    String extendedStateStr = parser.getValueAsString();
                    if (extendedStateStr != null) {
                        EventExtendedState extendedState = EventExtendedState.OTHER;
                        for (EventExtendedState itState : EventExtendedState.values()) {
                            if (extendedStateStr.equalsIgnoreCase(itState.name())) {
                                extendedState = itState;
                                break;
                            }
                        }
                        event.mExtendedState = extendedState;
                    }
                    break;
                case "isStatisticsPresent":
                    // Unlike the other flags, this uses getBooleanValue, which in Jackson throws
                    // for any token that is not a JSON boolean, so parse fails instead of falling
                    // back to false.
                    event.mStatisticsPresent = parser.getBooleanValue();
                    break;
                case "specials":
                    event.mSpecials = parser.getValueAsBoolean();
                    break;
                case "scoreboard":
                    // Both subtrees are held as trees and decoded after the loop, when type,
                    // participants and sport are all known whatever their field order.
                    scoreboard = parser.readValueAsTree();
                    break;
                case "statistics":
                    statistics = parser.readValueAsTree();
                    break;
                case "openMarketsExist":
                    event.mOpenMarketsExist = parser.getValueAsBoolean();
                    break;
                case "racePeriodId":
                    // The first racing field read creates HorseData, so any one of these fields
                    // makes getHorseData non-null.
                    event.horseData().racePeriodId = parser.getValueAsString();
                    break;
                case "raceHour":
                    event.horseData().raceHour = parser.getValueAsString();
                    break;
                case "racetrackName":
                    event.horseData().racetrackName = parser.getValueAsString();
                    break;
                case "racetrackShortName":
                    event.horseData().racetrackShortName = parser.getValueAsString();
                    break;
                case "trackCondition":
                    event.horseData().trackCondition = parser.getValueAsString();
                    break;
                case "racetrackDescription":
                    event.horseData().racetrackShortDescr = parser.getValueAsString();
                    break;
                case "racingBestOddsGuaranteed":
                    event.horseData().racingBestOddsGuaranteed = parser.getValueAsBoolean();
                    break;
                case "extraPlaces":
                    event.horseData().extraPlaces = parser.getValueAsBoolean();
                    break;
                case "raceCondition":
                    event.horseData().raceCondition = parser.getValueAsString();
                    break;
                case "sportId":
                    event.mSportId = parser.getValueAsString();
                    event.mSport = Sports.getSport(event.mSportId);
                    break;
                case "subSportId":
                    event.mSubSportId = parser.getValueAsString();
                    break;
                case "reasonToBet":
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        ReasonToBet reasonToBet = new ReasonToBet();
                        // Reads only the description and shortDescription members of the nested
                        // object into a new ReasonToBet.
                        JacksonParser.parseObject(parser,
                                new JacksonParser.ValueReader("description") {
                                    @Override
                                    public void parseValue(JsonParser p) throws IOException {
                                        reasonToBet.description = p.getValueAsString();
                                    }
                                },
                                new JacksonParser.ValueReader("shortDescription") {
                                    @Override
                                    public void parseValue(JsonParser p) throws IOException {
                                        reasonToBet.shortDescription = p.getValueAsString();
                                    }
                                }
                        );
                        event.horseData().reasonToBet = reasonToBet;
                    }
                    break;
                case "raceForecastResult":
                    event.horseData().raceForecastResult = parser.getValueAsString();
                    break;
                case "raceTricastResult":
                    event.horseData().raceTricastResult = parser.getValueAsString();
                    break;
                case "raceForecastDividend":
                    try {
                        // getValueAsString("0") gives "0" for null or non-scalar values; text that
                        // is not a number keeps the ZERO default. For example, "12.50" gives
                        // 12.50.
                        event.horseData().raceForecastDividend = new BigDecimal(parser.getValueAsString("0"));
                    } catch (NumberFormatException e) {
                        // keep the default dividend
                    }
                    break;
                case "raceTricastDividend":
                    try {
                        event.horseData().raceTricastDividend = new BigDecimal(parser.getValueAsString("0"));
                    } catch (NumberFormatException e) {
                        // keep the default dividend
                    }
                    break;
                case "provider":
                    // The loop has no break, but the three node names differ even ignoring case,
                    // so at most one matches. With no match, the UNKNOWN default stays.
                    final String providerName = parser.getValueAsString();
                    for (Provider provider : Provider.values()) {
                        if (provider.nodeName.equalsIgnoreCase(providerName)) {
                            event.mProvider = provider;
                        }
                    }
                    if (event.mProvider == null) {
                        event.mProvider = Provider.UNKNOWN;
                    }
                    break;
                default:
                    parser.skipChildren();
                    break;

            }
            token = parser.nextToken();
        }

        // The pair-game flag comes from this event's type when it was parsed. Otherwise it comes
        // from the stored event with the same id in the global events storage, since partial
        // payloads may omit the type. With neither, it is false and the type is set to OTHER.
        if (scoreboard != null) {
            boolean pairGame;
            if (event.getType() != null) {
                pairGame = event.isPairGame();
            } else {
                final Event storedEvent = ClientContext.getInstance().getEventsStorage().getEvent(event.mId);
                if (storedEvent != null) {
                    pairGame = storedEvent.isPairGame();
                } else {
                    pairGame = false;
                    event.mType = Type.OTHER;// default value, only for scoreboard parsing
                }
            }
            // A scoreboard that fails to decode is logged and dropped; mScoreboard stays null and
            // parse still returns the event.
            try {
                event.mScoreboard = Scoreboard.parse(scoreboard, pairGame);
            } catch (Exception ex) {
                sLogger.error("failed to parse scoreboard", ex);
            }
        }
        if (statistics != null) {
            try {
                // findValue searches the whole subtree depth-first for sportId and version; a
                // missing version gives 0. Only Football builds a statistics object, so any other
                // sport leaves mStats null.
                JsonNode value = statistics.findValue("sportId");
                final Sports sport = Sports.getSport(value != null ? value.asText() : null);
                JsonNode versionNode = statistics.findValue("version");
                final long version = versionNode == null ? 0 : versionNode.asLong();
                switch (sport) {
                    case Football:
                        event.mStats = new FootballStatistics(sport, version, statistics);
                        break;
                    default:
                        //unsupported
                }

            } catch (Exception ex) {
                sLogger.error("failed to parse statistics", ex);
            }
        }
        // The UK start time is derived only for sports flagged isAnimalRacing on mSport. Virtual
        // racing, which isAnimalRacing() also accepts, gets no UK time here.
        if (startTime != null && event.mSport.isAnimalRacing) {
            event.mStartTimeUK = HorseRacingDataFormatter.parseDate(startTime).getTime();
            event.mStartTimeStringUK = Formatter.formatDateUi(context, event.mStartTimeUK);
        }
        return event;
    }

    @Nullable
    public EventMedia findVisualizationMedia() {
        // Match-tracker visualisation comes only from BET_RADAR media.
        return findMedia("BET_RADAR", "MATCH_TRACKER");
    }

    @Nullable
    public EventMedia findVideoMedia() {
        // Prefers BET_RADAR live streaming and falls back to IMG; QUAN and BETGENIUS media are not
        // considered here.
        EventMedia betradarBetRadarMedia = findVideoBetRadarMedia();
        if (betradarBetRadarMedia != null) return betradarBetRadarMedia;
        return findVideoIMGMedia();
    }

    @Nullable
    public EventMedia findVideoBetRadarMedia() {
        return findMedia("BET_RADAR", "LIVE_STREAMING");
    }

    @Nullable
    public EventMedia findVideoQUANMedia() {
        return findMedia("QUAN", "LIVE_STREAMING");
    }

    @Nullable
    public EventMedia findVideoBetGeniusMedia() {
        return findMedia("BETGENIUS", "LIVE_STREAMING");
    }

    @Nullable
    public EventMedia findVideoIMGMedia() {
        return findMedia("IMG", "LIVE_STREAMING");
    }

    @Nullable
    public EventMedia findStatsMedia(IClientContext context) {
        // Returns media only when the statistics feature is enabled, the app config is loaded, and
        // this event's sport id is in the configured statistics sports list.
        if (!CoreConfig.getInstance().getConfig().getFeatureConfig().isStatisticEnabled())
            return null;
        AppConfig config = context.getAppConfigManager().getAppConfig();
        if (config != null && config.features.statisticsSection.sportsList.contains(mSportId)) {
            return findMedia("BET_RADAR_STATS", "STATS");
        }
        return null;
    }

    @Nullable
    private EventMedia findMedia(String provider, String mediaType) {
        for (EventMedia media : mMedia) {
            if (media.isValid()
                    && media.getProvider().equals(provider)
                    && media.getType().equals(mediaType)) {
                return media;
            }
        }
        return null;
    }

    public boolean isVisAvailable() {
        if (findVisualizationMedia() != null) {
            return true;
        }
        return false;
    }

    /**
     * BETGENIUS video counts for every sport. Otherwise, horse racing accepts ATR, RUK or QUAN;
     * greyhounds accept only ATR; any other sport needs BET_RADAR or IMG. For example, a greyhound
     * event with only IMG media gives false.
     */
    public boolean isVideoAvailable() {
        if (isBetGeniusVideoAvailable()) return true;

        switch (mSport) {
            case HorseRacing:
                return isATRVideoAvailable() || isRUKVideoAvailable() || isQUANVideoAvailable();
            case Greyhounds:
                return isATRVideoAvailable();
            default:
                return isBetRadarVideoAvailable() || isIMGVideoAvailable();
        }
    }

    public boolean isATRVideoAvailable() {
        if (mSport.isAnimalRacing) {
            // Availability comes from the video config manager's id lookup by event id, not from
            // this event's media, and applies to any sport flagged isAnimalRacing.
            String id = ClientContext.getInstance().getVideoConfigManager().getATRVideoId(mId);
            return !Strings.isNullOrEmpty(id);
        }
        return false;
    }

    public boolean isRUKVideoAvailable() {
        if (mSport == Sports.HorseRacing) {
            String id = ClientContext.getInstance().getVideoConfigManager().getPerformVideoId(mId);
            return !Strings.isNullOrEmpty(id);
        }
        return false;
    }

    public boolean isIMGVideoAvailable() {
        return findVideoIMGMedia() != null;
    }

    public boolean isBetRadarVideoAvailable() {
        return findVideoBetRadarMedia() != null;
    }

    public boolean isQUANVideoAvailable() {
        return findVideoQUANMedia() != null;
    }

    public boolean isBetGeniusVideoAvailable() {
        return findVideoBetGeniusMedia() != null;
    }

    public AbsEventWidgetsPresenter.Type getVideoContentType() {
        AppConfig appConfig = ClientContext.getInstance().getAppConfigManager().getAppConfig();
        // WEB_CONTENT only when the config is loaded, the RUK iframe option is on and an RUK id
        // exists; every other case, including a missing config, gives VIDEO.
        return (appConfig != null && appConfig.features.video.enableRUKiFrame && isRUKVideoAvailable())
                ? AbsEventWidgetsPresenter.Type.WEB_CONTENT
                : AbsEventWidgetsPresenter.Type.VIDEO;
    }

    public boolean isUKIreland() {
        final Category country = getCategory(Category.Type.COUNTRY);
        return country != null
                && country.getCountryCode() != null
                && (country.getCountryCode().equals(UK_CODE) || country.getCountryCode().equals(IRL_CODE));
    }

    /**
     * Also counts virtual horse and greyhound events, which getStartTimeAsString and parse do not
     * treat as animal racing.
     */
    public boolean isAnimalRacing() {
        boolean isVirtual = Sports.isVirtualSport(getSportId())
                && (VIRTUAL_HORSES.equals(mSubSportId) || VIRTUAL_GREYHOUNDS.equals(mSubSportId));
        return getSport().isAnimalRacing || isVirtual;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    @Nullable
    public String findCategoryOriginalId() {
        final List<Category> categories = getCategories();
        // Takes the original id of the first category in the list, whatever its type;
        // getCategories never returns null, so only an empty list gives null.
        return (categories == null || categories.isEmpty()) ? null : categories.get(0).getOriginalId();
    }

    public String getId() {
        return mId;
    }

    public String getOriginalId() {
        return mOriginalId;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Stays zero unless an animal-racing start time was parsed or merged in.
     */
    public long getStartTimeLondon() {
        return mStartTimeUK;
    }

    /**
     * Animal racing shows the UK string, which is null if no start time was parsed.
     */
    public String getStartTimeAsString() {
        return mSport.isAnimalRacing ? mStartTimeStringUK : mStartTimeString;
    }

    public EventExtendedState getExtendedState() {
        return mExtendedState;
    }

    public Type getType() {
        return mType;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    public long getVersion() {
        return mVersion;
    }

    public long getResponseVersion() {
        return mResponseVersion;
    }

    public void setResponseVersion(long responseVersion) {
        mResponseVersion = responseVersion;
    }

    @Nonnull
    public Iterator<Participant> getParticipants() {
        return mParticipants.values().iterator();
    }

    @Nullable
    public Participant getHomeParticipant() {
        // Home is the first participant in service order and away is the second, relying on the
        // LinkedHashMap insertion order.
        return mParticipants.size() > 0 ? getParticipants().next() : null;
    }

    @Nullable
    public EventNotes getNotes() {
        return mNotes;
    }

    public void setNotes(@Nullable EventNotes notes) {
        mNotes = notes;
    }

    @Nullable
    public Participant getAwayParticipant() {
        if (mParticipants.size() < 2) return null;
        final Iterator<Participant> iterator = getParticipants();
        iterator.next();
        return iterator.next();
    }

    @Nullable
    public Participant getParticipant(String participantID) {
        return (mParticipants != null && !mParticipants.isEmpty()) ? mParticipants.get(participantID) : null;
    }

    public int getParticipantsCount() {
        return mParticipants.size();
    }

    /**
     * Non-runners are returned in service order in a new list.
     */
    public List<Participant> getNonRunners() {
        List<Participant> nonRunners = new ArrayList<>();
        for (Participant participant : mParticipants.values()) {
            if (participant.nonRunner()) {
                nonRunners.add(participant);
            }
        }
        return nonRunners;
    }

    /**
     * Picks a filter and a comparator from the race period. QUICK_RESULT keeps runners with
     * HorseData, ordered by position. In GAME_OVER still awaiting results, and in RACE_OFF,
     * runners are ordered by jersey for greyhounds or by price otherwise. In GAME_OVER with
     * results, runners are ordered by position. Any other period, including "" when there is no
     * scoreboard, orders runners by jersey number.
     */
    public List<Participant> getActiveSortedParticipants() {
        List<Participant> activeSortedParticipants = new ArrayList<>();
        ParticipantsComparator comparator;
        // getRacePeriodId gives RACE_OFF first whenever isRaceOff holds, so a race marked off by
        // HorseData takes that branch whatever the scoreboard period says.
        switch (getRacePeriodId()) {
            case "QUICK_RESULT":
                CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                        participant -> (!participant.nonRunner() && participant.getHorseData() != null));
                comparator = new ParticipantsComparator();
                break;
            case "GAME_OVER":
                if (isAwaitingResultsPeriod()) {
                    CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                            participant -> !participant.nonRunner());
                    comparator = mSport == Sports.Greyhounds
                            ? new ParticipantsJerseyNumberComparator()
                            : new ParticipantsStartingPriceComparator();
                } else {
                    if (mSport == Sports.Greyhounds) {
                        // Greyhound results keep only runners with a non-empty position other than
                        // Strings.DIGITS[0], and a starting price that is non-empty and not "0/0".
                        CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                                participant -> !participant.nonRunner()
                                        && participant.getHorseData() != null
                                        && Strings.checkString(
                                        participant.getHorseData().getResultingPosition(),
                                        position -> !Strings.isNullOrEmpty(position)
                                                && !Strings.DIGITS[0].equals(position))
                                        && Strings.checkString(
                                        participant.getHorseData().getStartingPrice(),
                                        startingPrice -> !Strings.isNullOrEmpty(startingPrice)
                                                && !"0/0".equals(startingPrice)));
                    } else {
                        CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                                participant -> (!participant.nonRunner() && participant.getHorseData() != null));
                    }
                    comparator = new ParticipantsComparator();
                }
                break;
            case "RACE_OFF":
                CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                        participant -> !participant.nonRunner());
                comparator = mSport == Sports.Greyhounds
                        ? new ParticipantsJerseyNumberComparator()
                        : new ParticipantsStartingPriceComparator();
                break;
            default:
                CollectionUtils.filterItems(mParticipants.values(), activeSortedParticipants,
                        participant -> !participant.nonRunner());
                comparator = new ParticipantsJerseyNumberComparator();
                break;
        }
        Collections.sort(activeSortedParticipants, comparator);
        return activeSortedParticipants;
    }

    /**
     * True only in GAME_OVER while no participant has a non-empty resulting position; a single
     * position makes it false. GAME_OVER with no participants gives true.
     */
    public boolean isAwaitingResultsPeriod() {
        if ("GAME_OVER".equals(getRacePeriodId())) {
            final Iterator<Participant> iterator = getParticipants();
            Participant participant;
            while (iterator.hasNext()) {
                participant = iterator.next();
                if (participant.getHorseData() != null && !Strings.isNullOrEmpty(participant.getHorseData().getResultingPosition())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Nonnull
    public List<MarketGroup> getMarketGroups() {
        return mMarketGroups;
    }

    public List<GroupRank> getGroupRanks() {
        return mGroupRanks;
    }

    /**
     * A specials event without group ranks is never grouped. Any other event is grouped when it
     * has a SPORT category with event groups and also a LEAGUE category.
     */
    public boolean isFromGroupedSport() {
        if (!(isSpecials() && getGroupRanks().isEmpty())) {
            Category category = getCategory(Category.Type.SPORT);
            return category != null
                    && category.hasEventGroups()
                    && getCategory(Category.Type.LEAGUE) != null;
        } else return false;
    }

    /**
     * Returns a copy so callers can iterate without holding the lock; the Market objects in it are
     * the same ones stored here.
     */
    public List<Market> getMarkets() {
        return new ArrayList<>(mMarkets);
    }

    public List<Market> getCurrentMarkets() {
        return CollectionUtils.filterItems(getMarkets(), new ArrayList<>(), m -> !m.isRemoved());
    }

    public int getMarketsCount() {
        int count = 0;
        for (Market m : getMarkets()) {
            if (!m.isRemoved()) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    public Market getTopMarket() {
        // Copies the list twice and returns the first market even when it is removed;
        // isTopMarketLocked then treats a removed one as locked.
        return CollectionUtils.nullOrEmpty(getMarkets()) ? null : getMarkets().get(0);
    }

    @Nullable
    public Market getFirstMarket() {
        return mMarkets.isEmpty() ? null : mMarkets.get(0);
    }

    @Nullable
    public Market getDisplayOutrightMarket() {
        // No outright market is shown once the event is removed or finished.
        return isRemoved() || isFinished() ? null : getFirstMarket();
    }

    public boolean isTopMarketLocked() {
        Market topMarket = getTopMarket();
        return topMarket == null || topMarket.isRemoved() || topMarket.isSuspended() || topMarket.getSelections().length == 0;
    }

    @Nullable
    public List<EventMedia> getMedia() {
        return mMedia;
    }

    /**
     * Ignores markets of other events. For a stored market with the same id, it accepts the update
     * when this event's provider ignores versions or the incoming version is strictly higher; an
     * equal version is rejected. Outright and specials events merge into the stored object and
     * clear its removed flag; other events replace the list entry.
     */
    private synchronized boolean updateMarket(Market market) {
        if (market == null || !mId.equals(market.getEventId())) return false;
        boolean updated = false;
        for (int i = 0, size = mMarkets.size(); i < size; i++) {
            final Market marketStored = mMarkets.get(i);
            if (marketStored.getId().equals(market.getId())) {
                if (mProvider.shouldIgnoreVersion() || market.getVersion() > marketStored.getVersion()) {
                    // Receives both the stored and the incoming market before the stored one is
                    // overwritten.
                    BetBrowserModel.checkMarketChanges(marketStored, market);
                    if (isOutright() || isSpecials()) {
                        marketStored.updateMarketFieldsWithoutSelections(market);
                        marketStored.updateSelections(market.getSelectionsList());
                        marketStored.setRemoved(false);
                    } else {
                        mMarkets.set(i, market);
                    }
                    updated = true;
                    if (!shouldUpdateMarketLayout()) {
                        // The layout id is copied onto the incoming object, which stays in the
                        // list only in the replace branch.
                        market.setLayoutId(marketStored.getLayoutId());
                    }
                    break;
                }
            }
        }
        return updated;
    }

    /**
     * Only flags the first market with the same id, so it keeps its slot; a later update to an
     * outright or specials event can clear the flag again.
     */
    public synchronized void removeMarket(Market market) {
        if (market != null) {
            for (Market storedMarket : mMarkets) {
                if (storedMarket.getId().equals(market.getId())) {
                    storedMarket.setRemoved(true);
                    break;
                }
            }
        }
    }

    public synchronized void addMarket(Market market) {
        if (market != null) {
            // Relies on Market.equals to find an existing entry; a match goes through the
            // version-checked update, and anything else is appended.
            if (mMarkets.contains(market)) {
                updateMarket(market);
            } else {
                mMarkets.add(market);
            }
        }
    }

    /**
     * Stores the caller's list itself, so later changes through either reference are shared.
     */
    public synchronized void setMarkets(List<Market> markets) {
        mMarkets = markets;
    }

    public synchronized void updateDelta(IClientContext context, Event event) {
        updateDelta(context, event, true);
    }

    /**
     * Accepts a delta when its provider ignores versions or its version is at least the current
     * one; equal versions are accepted, unlike for markets. Ids, names, type, provider and
     * categories are copied only when non-null. States, flags, sport, group ranks, horse data and
     * notes are always overwritten, even with null. Participants are merged by id and never
     * removed.
     */
    public synchronized void updateDelta(IClientContext context, Event event, boolean updateMarketGroups) {
        if (event != null && (event.mProvider.shouldIgnoreVersion() || event.mVersion >= mVersion)) {
            if (event.getCategoryId() != null) {
                mCategoryId = event.getCategoryId();
            }
            if (event.getId() != null) {
                mId = event.getId();
            }
            if (event.getOriginalId() != null) {
                mOriginalId = event.getOriginalId();
            }
            if (event.getName() != null) {
                mName = event.getName();
            }
            if (event.getShortName() != null) {
                mShortName = event.getShortName();
            }
            if (event.getType() != null) {
                mType = event.getType();
            }
            if (event.mProvider != null) {
                mProvider = event.mProvider;
            }
            if (event.mParticipants != null) {
                for (Participant participant : event.mParticipants.values()) {
                    mParticipants.put(participant.getId(), participant);
                }
                // Colours are recomputed over the merged map, but the pair-game flag comes from
                // the incoming event.
                EventUtils.updateParticipantColor(context.getResourcesProvider(), mParticipants, event.isPairGame());
            }
            if (updateMarketGroups) {
                mMarketGroups = event.getMarketGroups();
            }
            mExtendedState = event.getExtendedState();
            mGroupRanks = event.mGroupRanks;
            if (shouldUpdateMarketLayout()) {
                mMarketLayouts = event.mMarketLayouts;
            }
            if (event.getCategories() != null) {
                mCategories = new ArrayList<>(event.getCategories());
            }
            if (event.getMedia() != null) {
                // A parsed event always has a media list, so in practice the incoming list
                // replaces the stored one.
                mMedia = event.getMedia();
            }
            if (event.getStartTime() != 0L) {
                mStartTime = event.mStartTime;
                mStartTimeUK = event.mStartTimeUK;
                // Both strings are reformatted with this context; the UK time is copied and
                // formatted even when the delta has none and it is zero.
                mStartTimeString = Formatter.formatDateUi(context, mStartTime);
                mStartTimeStringUK = Formatter.formatDateUi(context, mStartTimeUK);
            }
            if(event.getResponseVersion() > mResponseVersion) {
                mResponseVersion = event.getResponseVersion();
            }
            // The version never goes down: a LIVE_SCORE delta with an older version is merged, but
            // mVersion keeps the higher value.
            mVersion = Math.max(mVersion, event.mVersion);
            // Must run before mInPlay is overwritten, since it compares the old and new in-play
            // values. It latches true only on a not-in-play to in-play change of a regular event.
            if(!mShowInPlayAnimation) {
                showInPlayAnimation(event.inPlay() != inPlay() && event.inPlay());
            }
            mInPlay = event.mInPlay;
            mIsGoingLive = event.mIsGoingLive;
            mState = event.mState;
            mOutright = event.isOutright();
            mSpecials = event.isSpecials();
            mSuspended = event.isSuspended();
            mOpenMarketsExist = event.isOpenMarketsExist();
            mMatchTimerData = null;
            mStatisticsPresent = event.mStatisticsPresent;
            mSport = event.mSport;
            mSportId = event.mSportId;
            mOriginalSportId = event.mOriginalSportId;
            mSubSportId = event.mSubSportId;
            mHorseData = event.getHorseData();
            mNotes = event.getNotes();
            notifyEventDataChanged();
        }
    }

    private void notifyEventDataChanged() {
        // Each notification runs on a new thread, so listeners may run after updateDelta returns
        // and while later changes are being applied.
        new Thread(() -> {
            synchronized (mEventDataChangedListeners) {
                for (EventDataChangedListener listener : mEventDataChangedListeners) {
                    listener.onEventDataChanged(Event.this);
                }
            }
        }).start();
    }

    public void addEventDataChangedListener(EventDataChangedListener listener) {
        mEventDataChangedListeners.add(listener);
    }

    public void removeEventDataChangedListener(EventDataChangedListener listener) {
        mEventDataChangedListeners.remove(listener);
    }

    public List<Category> getCategories() {
        // Read-only view that still reflects the live list, including insertions made through
        // addParentCategory.
        return Collections.unmodifiableList(mCategories);
    }

    /**
     * A negative index appends; otherwise the category is inserted and later entries shift. An
     * index beyond the size throws IndexOutOfBoundsException.
     */
    public void addParentCategory(Category category, int atIndex) {
        if (atIndex < 0) {
            mCategories.add(category);
        } else {
            mCategories.add(atIndex, category);
        }
    }

    @Nullable
    public Category getCategory(Category.Type type) {
        Category category;
        for (int i = 0; i < mCategories.size(); i++) {
            category = mCategories.get(i);
            if (category.getType() == type) {
                return category;
            }
        }
        return null;
    }

    @Nullable
    public Category getCategory(int i) {
        // An index past the end gives null, but a negative index still throws from List.get.
        return i >= mCategories.size() ? null : mCategories.get(i);
    }

    /**
     * If event in regular type and in play.
     */
    public boolean inPlay() {
        return mInPlay && isRegular();
    }

    public boolean inPlayReal() {
        return mInPlay;
    }

    public boolean isGoingLive() {
        return mIsGoingLive;
    }

    public EventState getState() {
        return mState;
    }

    public boolean isOutright() {
        return mOutright;
    }

    public boolean isSpecials() {
        return mSpecials;
    }

    public boolean isRegular() {
        return !isOutright() && !isSpecials();
    }

    /**
     * Once the scoreboard period is GAME_OVER (compared ignoring case), the animation is
     * suppressed even if the flag is still set.
     */
    public boolean showInPlayAnimation() {
        if (mScoreboard != null) {
            return mShowInPlayAnimation && !mScoreboard.getPeriodId().equalsIgnoreCase("GAME_OVER");
        } else {
            return mShowInPlayAnimation;
        }
    }

    public void showInPlayAnimation(boolean animateNext) {
        mShowInPlayAnimation = animateNext;
    }

    /**
     * Requires football, the feed flag, and a regular event that is in play.
     */
    public boolean isStatisticsPresent() {
        return mSport == Sports.Football && mStatisticsPresent && inPlay();
    }

    public List<MarketLayout> getMarketLayouts() {
        return mMarketLayouts;
    }

    @Nullable
    public Scoreboard getScoreboard() {
        return mScoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        // The first scoreboard is always taken. After that, a null cannot clear it; a new one is
        // taken when the provider ignores versions or its version is at least the stored one. An
        // accepted change drops the timer data and notifies listeners.
        if (mScoreboard == null || (scoreboard != null && (mProvider.shouldIgnoreVersion() || scoreboard.getVersion() >= mScoreboard.getVersion()))) {
            mScoreboard = scoreboard;
            mMatchTimerData = null;
            notifyEventDataChanged();
        }
    }

    public void setStatistics(@Nullable IStatistics statistics) {
        // Null always clears, and the first statistics object is always taken; otherwise a
        // strictly higher version is needed unless the provider ignores versions.
        if (mStats == null || statistics == null || mProvider.shouldIgnoreVersion() || statistics.getVersion() > mStats.getVersion()) {
            mStats = statistics;
        }
    }

    @Nonnull
    public MatchTimerData getMatchTimer() {
        // Built from the current scoreboard, which may be null, and given the current removed
        // flag; cached until a scoreboard or delta change resets it.
        if (mMatchTimerData == null) {
            mMatchTimerData = new MatchTimerData(getScoreboard());
            mMatchTimerData.setEventRemoved(isRemoved());
        }
        return mMatchTimerData;
    }

    public Sports getSport() {
        return mSport;
    }

    public String getSportId() {
        return mSportId;
    }

    public String getSubSportId() {
        return mSubSportId;
    }

    public String getOriginalSportId() {
        return mOriginalSportId;
    }

    public String getMEVScoreboard(IClientContext clientContext) {
        // showStartTime is true whenever the scoreboard is null, so this branch reaches
        // mScoreboard only when it is present. getSEVPeriodString below relies on the same rule.
        return showStartTime() ? getStartTimeAsString() : mScoreboard.getMevPeriodString(clientContext, this);
    }

    public String getSEVPeriodString(IClientContext clientContext) {
        return showStartTime() ? getStartTimeAsString() : mScoreboard.getSevPeriodString(clientContext, this);
    }

    public String getSummaryScoreboard(IClientContext clientContext, Scoreboard.ViewType viewType) {
        // A LIVE_SCORE event whose extended state allows it shows the scoreboard summary as soon
        // as a scoreboard exists. Otherwise, removed or finished events show a localized STARTED
        // for virtual sports and FINISHED for all others.
        boolean showScoreboardByENState = mProvider == Provider.LIVE_SCORE && mExtendedState != null && mExtendedState.showScoreboard;
        if (showScoreboardByENState && mScoreboard != null) {
            return mScoreboard.getSummaryScoreboard(clientContext, this, mParticipants, viewType);
        }
        if (isRemoved() || isFinished()) {
            return clientContext.getResourcesProvider().stringFromEnum(Sports.isVirtualSport(mSportId)
                    ? Scoreboard.Type.STARTED
                    : Scoreboard.Type.FINISHED);
        } else {
            return showStartTime() ? getStartTimeAsString() : mScoreboard.getSummaryScoreboard(clientContext, this, mParticipants, viewType);
        }
    }

    public boolean isPairGame() {
        // Pair game means HEAD_TO_HEAD with exactly two participants, or tennis with exactly two
        // whatever its type. For example, tennis OTHER with two gives true; HEAD_TO_HEAD with
        // three gives false.
        boolean pairGame = getType() == Type.HEAD_TO_HEAD && mParticipants.size() == 2;
        if (getSport() == Sports.Tennis && mParticipants.size() == 2) {
            pairGame = true;
        }
        return pairGame;
    }

    public boolean isFinished() {
        // A horse period of GAME_OVER wins; otherwise the scoreboard decides, and no scoreboard
        // means not finished.
        if (isHorseFinished())
            return true;

        return getScoreboard() != null && getScoreboard().isFinished();
    }

    public boolean isFinishedByExtendedState() {
        return getProvider() == Provider.LIVE_SCORE && getExtendedState() != null && getExtendedState() == EventExtendedState.FINISHED;
    }

    public boolean isLocked() {
        // Locked when removed, suspended, or when the feed says no open markets exist.
        return isRemoved() || isSuspended() || !isOpenMarketsExist();
    }

    private boolean isHorseFinished() {
        return getHorseData() != null && getHorseData().isFinished();
    }

    public boolean isRaceOff() {
        // Either the HorseData period or the scoreboard can mark the race as off.
        if (getHorseData() != null && "RACE_OFF".equals(getHorseData().getRacePeriodId())) {
            return true;
        }
        return getScoreboard() != null && getScoreboard().isRaceOff();
    }

    public boolean isRaceOffOrResult() {
        return "RACE_OFF".equals(getRacePeriodId()) || isRaceResult();
    }

    public boolean isRaceResult() {
        final String periodId = getRacePeriodId();
        return "WINNER_RESULT".equals(periodId)
                || "QUICK_RESULT".equals(periodId)
                || "GAME_OVER".equals(periodId);
    }

    public String getRacePeriodId() {
        // RACE_OFF takes precedence; otherwise the scoreboard period, else "". A HorseData period
        // other than RACE_OFF is not used here.
        return isRaceOff() ? "RACE_OFF" : getScoreboard() != null ? getScoreboard().getPeriodId() : "";
    }

    public boolean isOpenMarketsExist() {
        return mOpenMarketsExist;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
        if (mMatchTimerData != null) {
            mMatchTimerData.setEventRemoved(removed);
        }
    }

    public boolean isRacingPostAllowed() {
        if (getSport() != Sports.HorseRacing) return false;

        // Needs horse racing, a period outside the result periods, and a non-empty reason to bet.
        return !isRaceResult() && getHorseData() != null && getHorseData().hasReasonsToBet();
    }

    public boolean isBOGAllowed() {
        if (getSport() != Sports.HorseRacing) return false;

        return getHorseData() != null && getHorseData().isRacingBestOddsGuaranteed();
    }

    public boolean hasExtraPlaces() {
        if (getSport() != Sports.HorseRacing) return false;

        return getHorseData() != null && getHorseData().hasExtraPlaces();
    }

    @Nullable
    public HorseData getHorseData() {
        return mHorseData;
    }

    private HorseData horseData() {
        // Creates HorseData on first use; parse calls this for every racing field.
        return mHorseData == null ? mHorseData = new HorseData() : mHorseData;
    }

    @Nullable
    public IStatistics getStatistics() {
        return mStats;
    }

    @Nullable
    public synchronized Market findMarket(@Nullable MarketFilter marketFilter) {
        if (marketFilter == null) return null;

        Market market;
        for (String marketId : marketFilter.getMarketTypes()) {
            market = findMarket(m -> marketId.equals(m.getType()));
            if (market != null) {
                return market;
            }
        }
        return null;
    }

    @Nullable
    public synchronized Market findMarket(@Nullable String id) {
        if (id == null) return null;

        return findMarket(m -> m.getId().equals(id));
    }

    @Nullable
    public synchronized Market findMarket(CollectionUtils.Predicate<Market> selector) {
        // Returns the first market matching the selector, including markets flagged removed.
        return CollectionUtils.findItem(mMarkets, selector);
    }

    @Nullable
    public MarketLayout findMarketLayout(long id) {
        return CollectionUtils.findItem(mMarketLayouts, layout -> layout.getId() == id);
    }

    @Nullable
    public MarketGroup findMarketGroup(String id) {
        return findMarketGroup(marketGroup -> marketGroup.getId().equals(id));
    }

    @Nullable
    public MarketGroup findMarketGroup(CollectionUtils.Predicate<MarketGroup> selector) {
        return CollectionUtils.findItem(mMarketGroups, selector);
    }

    private boolean showStartTime() {
        // A scoreboard flagged removed counts as absent.
        boolean scoreboardPresent = mScoreboard != null && !mScoreboard.isRemoved();
        // A LIVE_SCORE event with a known extended state (neither null nor OTHER) shows the start
        // time when NOTSTARTED or when no scoreboard is present. Other events show it when not in
        // play or without a scoreboard; tennis, volleyball and baseball stop there. Other sports
        // also show it while the period is PRE_GAME; for example, in-play football at PRE_GAME
        // gives true.
        if(getProvider() == Provider.LIVE_SCORE && getExtendedState() != null && getExtendedState() != EventExtendedState.OTHER) {
            return getExtendedState() == EventExtendedState.NOTSTARTED || !scoreboardPresent;
        } else {
            boolean scoreboardEmtpy = !mInPlay || !scoreboardPresent;

            switch (mSport) {
                case Tennis:
                case Volleyball:
                case Baseball:
                    return scoreboardEmtpy;
                default:
                    // The || stops before mScoreboard is read whenever no scoreboard is present.
                    return scoreboardEmtpy || "PRE_GAME".equals(mScoreboard.getPeriodId());
            }
        }
    }

    public void clearMarketsData() {
        // Assigns a new list rather than clearing, so a list earlier passed to setMarkets or
        // copied out is left as it is.
        mMarkets = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only the id, so two versions of one event are equal in maps
        // and in sets.
        return obj instanceof Event && ((Event) obj).getId().equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public String getParticipantString() {
        if (mParticipants == null)
            return "";
        // Two or more participants give "first|second", and any further ones are ignored; one
        // gives its name alone.
        if (mParticipants.size() > 1) {
            final Iterator<Participant> participants = mParticipants.values().iterator();
            return participants.next().getName() + "|" + participants.next().getName();
        } else if (mParticipants.size() == 1) {
            return mParticipants.values().iterator().next().getName();
        }
        return "";
    }

    @Nonnull
    public String buildSimulationID() {
        // Builds "/velnedex/livesim/<TRACK>/<yyyy-MM-dd>/<HH-mm>": the track name is upper-cased
        // and race hour "14:30" becomes "14-30". Any missing part, or a race hour not in HH:mm
        // form, gives "".
        final long startTimeUK = getStartTimeLondon();
        if (startTimeUK != 0) {
            final Event.HorseData horseData = getHorseData();
            if (horseData != null) {
                final String racecourseName = horseData.getRacetrackName();
                final String raceTime = horseData.getRaceHour();
                if (racecourseName != null && raceTime != null) {
                    final String simulationEnv = "livesim";
                    final String clientName = "velnedex";
                    // The date is formatted from the UK epoch time in the JVM's default time zone,
                    // since no zone is set on the formatter.
                    final String simulationDate = new SimpleDateFormat("yyyy-MM-dd", Formatter.DEFAULT_LOCALE).format(startTimeUK);
                    final String simulationTime;
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Formatter.DEFAULT_LOCALE);
                        // DateFormat.parse reads from the start of the string, so text after a
                        // valid HH:mm is ignored rather than rejected.
                        simulationTime = new SimpleDateFormat("HH-mm", Formatter.DEFAULT_LOCALE).format(format.parse(raceTime));
                    } catch (ParseException e) {
                        return "";
                    }
                    return "/"
                            .concat(clientName)
                            .concat("/")
                            .concat(simulationEnv)
                            .concat("/")
                            .concat(racecourseName.toUpperCase())
                            .concat("/")
                            .concat(simulationDate)
                            .concat("/")
                            .concat(simulationTime);
                }
            }
        }
        return "";
    }

    public Provider getProvider() {
        return mProvider;
    }

    /**
     * Builds nothing unless statistics media exists. FULL adds commentary, stats and lineup when
     * in play, then H2H and the league table. NORMAL adds commentary, stats when in play, win
     * probability on the lineup tab, and last matches and H2H on the H2H tab. SMALL adds stats
     * when in play, then last matches and H2H. For example, NORMAL before kick-off gives four
     * widgets.
     */
    public List<StatisticWidgetData> getStatisticWidgetsData(IClientContext context, StatisticType mode) {
        List<StatisticWidgetData> data = new ArrayList<>();
        EventMedia media = findStatsMedia(context);
        if(media != null) {

            switch (mode) {
                case FULL:

                    if (inPlay()) {
                        data.add(getData(context, media, StringIds.STATISTIC_WIDGET_IP_COMMENTARY_F,FootballStatisticTabs.COMMENTARY));
                        data.add(getData(context, media, StringIds.STATISTIC_WIDGET_IP_STATS_F,FootballStatisticTabs.STATS));
                        data.add(getData(context, media, StringIds.STATISTIC_WIDGET_IP_LINEUP_F,FootballStatisticTabs.LINEUP));
                    }
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_H2H_F,FootballStatisticTabs.H2H_FORM));

                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_LEAGUE_TABLE_F,FootballStatisticTabs.LEAGUE_TABLE));
                    break;

                case NORMAL:
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_LMT_N,FootballStatisticTabs.COMMENTARY));
                    if (inPlay()) {
                        data.add(getData(context, media, StringIds.STATISTIC_WIDGET_IP_STATS_N,FootballStatisticTabs.STATS));
                    }
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_WIN_PROBABILITY_N,FootballStatisticTabs.LINEUP));
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_LAST_MATCHES_N,FootballStatisticTabs.H2H_FORM));
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_H2H_N,FootballStatisticTabs.H2H_FORM));
                    break;
                case SMALL:
                    if (inPlay()) {
                        data.add(getData(context, media, StringIds.STATISTIC_WIDGET_IP_STATS_S, FootballStatisticTabs.STATS));
                    }
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_LAST_MATCHES_S,FootballStatisticTabs.H2H_FORM));
                    data.add(getData(context, media, StringIds.STATISTIC_WIDGET_H2H_S,FootballStatisticTabs.H2H_FORM));
                    break;

            }

        }
        return data;
    }

    private StatisticWidgetData getData(IClientContext context, EventMedia media, StringIds id, FootballStatisticTabs tab) {
        // Each widget pairs the statistics media id with a localized title and the tab it opens.
        return new StatisticWidgetData(media.getId(), getString(context, id), tab);
    }

    private String getString(IClientContext context, StringIds id) {
        return context.getResourcesProvider().stringFromEnum(id);
    }

    public interface EventDataChangedListener {
        void onEventDataChanged(Event event);
    }

    /**
     * Filled only by parse from the nested reasonToBet object.
     */
    public static class ReasonToBet {
        private String description;
        private String shortDescription;

        public String getDescription() {
            return description;
        }

        public String getShortDescription() {
            return shortDescription;
        }
    }

    /**
     * Ids are returned in input order, with duplicates and nulls kept.
     */
    public static Collection<String> getAllEventIds(Collection<Event> events) {
        List<String> result = new ArrayList<>();
        for (Event e : events) {
            result.add(e.getId());
        }
        return result;
    }

    /**
     * Parses a gateway response whose "event" member holds the event and skips every other member.
     * The response version is then stamped onto the parsed event.
     */
    public static class Parser extends GatewayCommonParser<Event> {

        public Parser(IClientContext clientContext, JacksonParser.ParseListener listener) {
            super(clientContext, listener);
        }

        @Override
        protected Event parseData(JsonParser parser) throws IOException {
            JsonToken token = parser.nextToken();
            Event event = null;
            while (token != JsonToken.END_OBJECT && token != null) {
                String currentName = parser.getCurrentName();
                parser.nextToken();
                switch (currentName) {
                    case "event":
                        event = Event.parse(mContext, parser);
                        break;
                    default:
                        parser.skipChildren();
                        break;
                }
                token = parser.nextToken();
            }
            // A missing or id-less event gives null instead of a partial object.
            if (event != null && event.isValid()) {
                return event;
            }
            return null;
        }

        @Override
        protected void onParsingFinished(GatewayData<Event> gatewayData) {
            super.onParsingFinished(gatewayData);
            // Stores the gateway version on the event so that updateDelta can keep the highest one
            // seen.
            if (gatewayData.data != null) {
                gatewayData.data.setResponseVersion(gatewayData.version);
            }
        }
    }

    /**
     * Wire names matched exactly in parse; OTHER, with an empty name, is the fallback for anything
     * else.
     */
    public enum Type {

        HEAD_TO_HEAD("HeadToHead"),

        OTHER("");

        public final String name;

        Type(String name) {
            this.name = name;
        }
    }

    /**
     * Its version is what setStatistics compares when deciding whether to replace the stored
     * statistics.
     */
    public interface IStatistics {
        Sports getSports();

        long getVersion();
    }
}
