/*
 * Gathers the app's shared literals in one class that cannot be instantiated: string keys and
 * values, request names, text placeholders, setting values, int and long limits, and a few
 * BigDecimal amounts. Every field is static and final, and each holds either an immutable value or
 * a primitive, so there is no shared mutable state. The String, int, long and boolean fields are
 * compile-time constants, so the compiler copies their values into every class that reads them,
 * and changing one means rebuilding those readers. The BigDecimal fields and the time value are
 * set when the class initializes. Several fields share one value, so code that compares strings
 * cannot tell them apart.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.keyboard.KeyboardPresenter;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * The suppression silences the inspection that would suggest narrowing these public members. The
 * class is final and has only a private constructor, so it is used only through static references.
 */
@SuppressWarnings("WeakerAccess")
public final class Constants {

    public static final String VIEW_KEY = "view";
    /**
     * Keys are exact, case-sensitive strings: "eventID" here and EVENT_ID's "eventId" further down
     * are different strings, so one field cannot stand in for the other in a lookup.
     */
    public static final String EVENT_ID_KEY = "eventID";
    public static final String LINK_KEY = "link";
    public static final String SPORT_ID_KEY = "sportID";
    public static final String GAME_ID_KEY = "gameID";
    public static final String MARKET_ID_KEY = "marketID";
    public static final String SELECTION_ID_KEY = "selectionID";
    public static final String COUPON_ID_KEY = "couponID";
    public static final String MARKET_GROUP_ID_KEY = "marketGroupID";
    public static final String SELECTIONS_IDS_KEY = "selectionIds";
    public static final String BET_TYPE_KEY = "betType";
    public static final String SYSTEM_TYPE_KEY = "systemType";
    public static final String STAKE_KEY = "stake";
    public static final String MAX_STAKE_KEY = "maxStake";
    /**
     * Unlike its neighbours, this value starts with an upper-case letter, so a lookup written as
     * "placedBetID" will not match it.
     */
    public static final String PLACED_BET_ID_KEY = "PlacedBetID";
    public static final String PROMOTION_ID = "promotionID";
    public static final String PROMOTION_KEY = "promo";
    public static final String TIME_FILTER_ID_KEY = "timefilterID";
    public static final String FILTER_KEY = "filter";
    public static final String COMBO_BONUS_PERCENTAGE_KEY = "comboBonusPercentage";
    public static final String COUNTRY_ALIAS = "countryAlias";
    /**
     * Both alias values are upper-case literals, and String.equals is case sensitive, so
     * "uk_and_ireland" or "all" would not equal them.
     */
    public static final String COUNTRY_ALIAS_UK = "UK_AND_IRELAND";
    public static final String COUNTRY_ALIAS_ALL  = "ALL";
    public static final String PATH_KEY = "path";
    public static final String BONUS_CODE_KEY = "bonusCode";
    public static final String ID = "id";
    public static final String KEY_OPENING_PAGE = "OPENING_PAGE_KEY";
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";
    public static final String MESSAGE_KEY = "message";
    public static final String BONUS_ID = "bonusID";
    public static final String TOKEN_KEY = "token";
    public static final String WEB_VIEW_TITLE = "web_view_title";
    public static final String MY_BETS_ENABLED = "my_bets_enabled";
    public static final String SETTINGS_AVAILABLE = "env_settings_available";
    public static final String REQUIRE_LANDSCAPE_ORIENTATION = "req_landscape_orientation";
    public static final String IS_REQUIRED_KEY = "is_required";

    public static final String BALANCE = "balance";
    public static final String AZ = "az";
    /**
     * AZ_SPORTS_ID holds "0", the same value as MARKET_GROUP_OTHER below, so a raw id compared
     * against both matches both.
     */
    public static final String AZ_SPORTS_ID = "0";
    public static final String VIRTUAL_SPORTS_ID = "VIRTUAL_SPORTS";
    public static final String VALUE_GW = "gw";
    public static final String VALUE_SBT = "sbt";
    public static final String OPT_IN_VALUE = "opt-in";
    /**
     * Market group ids are numeric strings, not ints, and must be compared with equals. "-1" here
     * is also the value of IN_PLAY_ALL, LOBBY_SPORTS_CASINO, HORSE_RACING_ITEM_ALL and
     * STARTING_PRICE_ODDS_STRING.
     */
    public static final String MARKET_GROUP_ALL = "-1";
    public static final String MARKET_GROUP_PINNED = "-10";
    public static final String MARKET_GROUP_OTHER = "0";

    public static final String PLAYED = "played";
    public static final String POINTS = "points";
    public static final String WON = "won";
    public static final String DRAW = "draw";
    public static final String LOST = "lost";
    public static final String GOALS_DIFFERENCE = "goalsDifference";
    public static final String GOALS_SCORED = "goalsScored";

    public static final String KIND = "kind";
    public static final String TYPE = "type";
    public static final String ACCA = "acca";
    /**
     * MULTI holds lower-case "combo", while SETTING_BET_MULTI further down holds "COMBO", so the
     * two are not equal under String.equals.
     */
    public static final String MULTI = "combo";
    public static final String SYSTEM = "system";
    public static final String EACH_WAY = "eachWay";
    public static final String FORECAST = "forecast";
    public static final String TRICAST = "tricast";
    public static final String SINGLE = "single";
    public static final String DOUBLES = "doubles";
    public static final String TREBLES = "trebles";
    public static final String FOUR_FOLDS = "fourfolds";
    public static final String FIVE_FOLDS = "fivefolds";
    public static final String FIVES = "fives";
    public static final String SIX_FOLDS = "sixfolds";
    public static final String SEVEN_FOLDS = "sevenfolds";
    public static final String MULTIPLES = "multiples";
    public static final String TOP_ACCAS = "topAccas";
    public static final String EVENT_IDS = "eventIds";
    public static final String IN_PLAY_VALUE = "inPlayView";
    public static final String IN_PLAY_COUNTS = "inPlayCounts";
    public static final String IN_PLAY = "inPlay";
    public static final String COUPONS_VALUE = "coupons";
    /**
     * COUPONS_VALUE, COUPONS and REQUEST_COUPONS all hold "coupons". A string switch may use only
     * one of them as a case label, because the compiler rejects a second label with the same value
     * as a duplicate.
     */
    public static final String COUPONS = "coupons";
    /**
     * COUPONS_TYPE_AZ repeats AZ's value "az", so either field matches the same input.
     */
    public static final String COUPONS_TYPE_AZ = "az";
    public static final String COUPONS_TYPE_HOMEPAGE = "homepage";
    public static final String COUPONS_TYPE_TRENDING = "trending";
    public static final String MEV_LIST_VALUE = "mevList";
    public static final String EVENTS_TREE_VALUE = "eventsTree";
    public static final String ALL_RACES = "allRaces";
    public static final String FUTURE_RACES_VALUE = "futureRaces";
    public static final String NEXT_RACE = "nextRace";
    public static final String NEXT_RACES = "nextRaces";
    public static final String NEXT_RACE_SUBSCRIPTION_KEY = "next_race";
    public static final String MEETINGS = "meetings";
    public static final String LIST_VALUE = "list";
    public static final int NEXT_RACES_COUNT = 10;
    public static final int MY_BETS_SYSTEM_BET_COLLAPSED_ROWS = 6;
    public static final String TREE_VALUE = "tree";

    /**
     * Together with the final class, the private empty constructor keeps anyone from creating or
     * subclassing Constants. The fields declared after it are static like those above, so their
     * position has no effect.
     */
    private Constants() {
    }

    public static final String LIVE_CASINO = "livecasino";
    public static final String SBTECH = "sbtech";
    public static final String LITHIUM = "lithium";
    public static final String CASINO = "casino";
    public static final String IS_SLIDER_GAMES_URL = "is_slider_games_url";
    public static final String GAMES_HISTORY = "games_history";
    public static final String HORSE_RACING = "horseracing";
    public static final String GATEWAY = "gateway";
    public static final String OVERRIDE_MAINTENANCE_MODE = "override_maintenance_mode";
    public static final String CASINO_API_BRAND = "casino_api_brand";
    public static final String CONTACT_US = "contactus";
    public static final String HELP = "help";
    public static final String MODERN_SLAVERY_POLICY = "modernslaverypolicy";
    public static final String CASINO_LOBBY = "casinolobby";
    public static final String CASINO_GAME_URL = "casino_game";
    public static final String PROMOTIONS = "promotions";
    public static final String CASHOUT = "cashout";
    public static final String OPEN = "open";
    public static final String SETTLED = "settled";
    public static final String QUERIES = "queries";
    public static final String MARKET = "market";
    public static final String CATEGORIES = "categories";
    public static final String SPORTS = "sports";
    public static final String SPORT = "sport";
    public static final String COUPON = "coupon";
    public static final String COUPON_ID = "couponId";
    public static final String CATEGORY = "category";

    /**
     * Several request names repeat earlier values: REQUEST_ALL_RACES equals ALL_RACES, and
     * REQUEST_NEXT_RACE equals NEXT_RACE ("nextRace"). REQUEST_EVENT and REQUEST_EVENTS equal
     * EVENT and EVENTS, so string comparisons treat each pair as one value.
     */
    public static final String REQUEST_ALL_RACES = "allRaces";
    public static final String REQUEST_FUTURE_RACES_UK = "futureRacesUK";
    public static final String REQUEST_FUTURE_RACES_ALL = "futureRacesAll";
    public static final String REQUEST_NEXT_RACES_UK = "nextRacesUK";
    public static final String REQUEST_NEXT_RACES_ALL = "nextRacesAll";
    public static final String REQUEST_NEXT_RACE = "nextRace";
    public static final String REQUEST_EVENT = "event";
    public static final String REQUEST_EVENTS = "events";
    public static final String REQUEST_MEV_EVENTS = "mevEvents";

    public static final String ADD_TO_BETSLIP = "addtobetslip";
    public static final String REGISTER_2 = "register2";
    public static final String REGISTER_3 = "register3";
    public static final String TRACKER_DATA_KEY = "tracker_data_key";
    public static final String SHOW_BET_BUILDER = "showBetBuilder";
    /**
     * DEFAULT_MAX_BET_BUILDER_COUNT and MY_BETS_SYSTEM_BET_COLLAPSED_ROWS are both 6 but are
     * separate fields, so changing one leaves the other as it is.
     */
    public static final int DEFAULT_MAX_BET_BUILDER_COUNT = 6;

    public static final String REQUEST_FAVOURITE_LIST = "favList";

    public static final String EVENTS = "events";

    public static final String REQUEST_SPECIAL_EVENT = "special_event";
    public static final String REQUEST_OUTRIGHT_EVENT = "outright_event";

    /**
     * The counts ascend: single 1, multi 2, system 3, then MAX_SYSTEM_BETS_COUNT 8 and
     * DEFAULT_MAX_BETS_COUNT 30. A count of 3, for example, is at or above all three minimums and
     * below both maximums.
     */
    public static final int MAX_SYSTEM_BETS_COUNT = 8;
    public static final int MIN_SINGLE_COUNT = 1;
    public static final int MIN_MULTI_COUNT = 2;
    public static final int MIN_SYSTEM_COUNT = 3;
    public static final int DEFAULT_MAX_BETS_COUNT = 30;

    /**
     * These placeholders contain curly braces. String.replace matches them literally, but passing
     * them unquoted to String.replaceAll or Pattern.compile throws PatternSyntaxException, because
     * Java regex reads a brace as a repetition.
     */
    public static final String AMOUNT_PATTERN = "{amount}";
    public static final String NUMBER_PATTERN = "{number}";
    public static final String FREE_BET = "{free_bet}";
    public static final String MAX_STAKE_PATTERN = "{max_stake_value_with_currency}";
    public static final String MIN_BETS_PATTERN = "{minimum_bets}";
    /**
     * STAKE_PATTERN is the short "{X}"; a case-sensitive replace leaves "{x}" untouched.
     */
    public static final String STAKE_PATTERN = "{X}";

    /**
     * The five filter groups (coupons_, sport_, cat_, fav_ and coupon_) each hold the suffixes 24,
     * 96, 168, 1 and all as part of the literal. "coupons_filter_" and "coupon_filter_" differ by
     * one letter, so the two groups must not be mixed up.
     */
    public static final String REQUEST_COUPONS = "coupons";
    public static final String REQUEST_BETS_BETSLIP = "betslip";
    public static final String REQUEST_COUPONS_TIME_24 = "coupons_filter_24";
    public static final String REQUEST_COUPONS_TIME_96 = "coupons_filter_96";
    public static final String REQUEST_COUPONS_TIME_168 = "coupons_filter_168";
    public static final String REQUEST_COUPONS_TIME_1 = "coupons_filter_1";
    public static final String REQUEST_COUPONS_TIME_ALL = "coupons_filter_all";
    public static final String REQUEST_EVENTS_LIST = "eventsList";
    /**
     * REQUEST_AZ_SPORTS holds the same "sports" as SPORTS further down.
     */
    public static final String REQUEST_AZ_SPORTS = "sports";
    public static final String REQUEST_AZ_TIME_24 = "sport_filter_24";
    public static final String REQUEST_AZ_TIME_96 = "sport_filter_96";
    public static final String REQUEST_AZ_TIME_168 = "sport_filter_168";
    public static final String REQUEST_AZ_TIME_1 = "sport_filter_1";
    public static final String REQUEST_AZ_TIME_ALL = "sport_filter_all";
    public static final String REQUEST_CAT_MEV_LIST = "catList";
    public static final String REQUEST_CAT_TREE = "catTree";
    public static final String REQUEST_CAT_SPECIAL_TREE = "special_tree";
    public static final String REQUEST_CAT_SPECIAL_LIST = "special_list";
    public static final String REQUEST_CAT_OUTRIGHT_TREE = "outright_tree";
    public static final String REQUEST_CAT_OUTRIGHT_LIST = "outright_list";
    public static final String REQUEST_CURRENT_EVENT = "currentEvent";
    public static final String REQUEST_CAT_TIME_24 = "cat_filter_24";
    public static final String REQUEST_CAT_TIME_96 = "cat_filter_96";
    public static final String REQUEST_CAT_TIME_168 = "cat_filter_168";
    public static final String REQUEST_CAT_TIME_1 = "cat_filter_1";
    public static final String REQUEST_CAT_TIME_ALL = "cat_filter_all";
    public static final String REQUEST_MEETINGS_TODAY = "meetingsToday";
    public static final String REQUEST_MEETINGS_TOMORROW = "meetingsTomorrow";
    public static final String REQUEST_MEETINGS_AFTER_TOMORROW = "meetingsAfterTomorrow";
    public static final String REQUEST_FAVOURITE_TIME_24 = "fav_filter_24";
    public static final String REQUEST_FAVOURITE_TIME_96 = "fav_filter_96";
    public static final String REQUEST_FAVOURITE_TIME_168 = "fav_filter_168";
    public static final String REQUEST_FAVOURITE_TIME_1 = "fav_filter_1";
    public static final String REQUEST_FAVOURITE_TIME_ALL = "fav_filter_all";
    /**
     * REQUEST_COUPON_COUPON holds "coupon", the same value as COUPON above.
     */
    public static final String REQUEST_COUPON_COUPON = "coupon";
    public static final String REQUEST_COUPON_TIME_24 = "coupon_filter_24";
    public static final String REQUEST_COUPON_TIME_96 = "coupon_filter_96";
    public static final String REQUEST_COUPON_TIME_168 = "coupon_filter_168";
    public static final String REQUEST_COUPON_TIME_1 = "coupon_filter_1";
    public static final String REQUEST_COUPON_TIME_ALL = "coupon_filter_all";

    /**
     * These camel-case "Id" keys differ from the "ID" keys at the top. For example, "selectionId"
     * is not equal to SELECTION_ID_KEY's "selectionID".
     */
    public static final String EVENT_ID = "eventId";
    public static final String MARKET_ID = "marketId";
    public static final String SELECTION_ID = "selectionId";

    public static final String CATEGORY_ID = "categoryId";
    public static final String CURRENT_OUTCOME = "currentOutcome";
    /**
     * MARKET_GROUP_ID is snake-case "market_group_id", while MARKET_GROUP_ID_KEY is
     * "marketGroupID"; they do not match each other.
     */
    public static final String MARKET_GROUP_ID = "market_group_id";

    public static final String HOME = "home";
    public static final String SLIDER = "slider";
    public static final String FILTERS = "filters";
    public static final String EVENT = "event";
    public static final String NAME = "name";
    public static final String CONFIG = "config";
    public static final String ODDS = "odds";
    public static final String DISPLAY_ODDS = "displayOdds";
    public static final String EACH_WAY_ODDS = "eachWayOdds";
    public static final String HCP = "hcp";
    /**
     * This value and EVENT_TOGGLE_RACING_POST use hyphens, unlike the camel-case keys around them.
     */
    public static final String EVENT_START_TIME_STAMP = "event-start-timestamp";
    public static final String MORE = "more";
    public static final String SLIDER_GAMES_PROVIDER_ID = "slider_games_provider_id";

    public static final String EVENT_TOGGLE_RACING_POST = "event-toggle-racing-post";
    public static final String SPORT_RADAR_MATCH_ID = "sportRadarMatchId";

    /**
     * OPT_IN uses an underscore ("opt_in"), while OPT_IN_VALUE near the top uses a hyphen
     * ("opt-in"). They are different strings.
     */
    public static final String OPT_IN = "opt_in";
    public static final String OPTED_IN = "opted_in";

    public static final String WIDGETS = "widgets";
    public static final String PARTICIPANTS = "participants";

    public static final String SELECTIONS = "selections";
    public static final String SELECTION = "selection";

    public static final String YOURBET = "YOURBET";
    /**
     * The stored key is "useHighestOdds", not the field name. TOTAL_ODDS_USE_HIGHER_DEFAULT is a
     * boolean that is paired with it only by name; nothing in this class links the two.
     */
    public static final String TOTAL_ODDS_USE_HIGHER = "useHighestOdds";
    public static final boolean TOTAL_ODDS_USE_HIGHER_DEFAULT = false;
    public static final String TOTAL_ODDS_COMBO_BONUS_INCLUDED = "totalOddsComboBonusIncluded";

    /**
     * There are sixteen system type values: 2FOLDS to 7FOLDS, with the digit first, plus ten named
     * types, all upper case and compared as exact strings.
     */
    public static final String SYSTEM_2_FOLDS = "2FOLDS";
    public static final String SYSTEM_3_FOLDS = "3FOLDS";
    public static final String SYSTEM_4_FOLDS = "4FOLDS";
    public static final String SYSTEM_5_FOLDS = "5FOLDS";
    public static final String SYSTEM_6_FOLDS = "6FOLDS";
    public static final String SYSTEM_7_FOLDS = "7FOLDS";
    public static final String SYSTEM_TRIXIE = "TRIXIE";
    public static final String SYSTEM_PATENT = "PATENT";
    public static final String SYSTEM_YANKEE = "YANKEE";
    public static final String SYSTEM_CANADIAN = "CANADIAN";
    public static final String SYSTEM_HEINZ = "HEINZ";
    public static final String SYSTEM_LUCKY_15 = "LUCKY15";
    public static final String SYSTEM_LUCKY_31 = "LUCKY31";
    public static final String SYSTEM_LUCKY_63 = "LUCKY63";
    public static final String SYSTEM_SUPER_HEINZ = "SUPERHEINZ";
    public static final String SYSTEM_GOLIATH = "GOLIATH";

    public static final int DEFAULT_YOURBET_UPDATE_INTERVAL_SEC = 5;
    /**
     * TimeUnit.MINUTES.toMillis(3) gives 3 × 60 × 1000 = 180000 milliseconds. Because it is a
     * method call and not a constant expression, it is computed at class initialization and is not
     * copied into callers.
     */
    public static final long MAX_PROCESS_PENDING_STATUS_DURATION = TimeUnit.MINUTES.toMillis(3);
    public static final String DIALOG_ANIMATION_ENABLED = "dialog_animation_enabled";

    public static final String DIALOG_ID_KEY = "dialog_id";

    /**
     * IN_PLAY_STREAMING ("Streaming") and IN_PLAY_HIGHLIGHTS ("Highlights") are capitalized words,
     * while SETTING_SUPER_WIDGET_HIGHLIGHTS is "HIGHLIGHTS", so these do not match.
     */
    public static final String IN_PLAY_STREAMING = "Streaming";

    /**
     * The lobby ids are negative numeric strings ("-100", "-1", "-3"), each paired by name with a
     * text id below. LOBBY_SPORTS_CASINO shares "-1" with IN_PLAY_ALL.
     */
    public static final String LOBBY_SPORTS_IN_PLAY = "-100";

    public static final String EVENT_COUNT = "eventCount";
    public static final String IN_PLAY_ALL = "-1";
    public static final String LOBBY_SPORTS_CASINO = "-1";
    public static final String LOBBY_SPORTS_FIVES = "-3";
    public static final String LOBBY_SPORTS_INPLAY_ID = "INPLAY";
    public static final String LOBBY_SPORTS_CASINO_ID = "CASINO";
    public static final String LOBBY_SPORTS_FIVES_ID = "FIVES";
    public static final String CATEGORY_LEVEL_CHILDS = "childs";
    public static final String CATEGORY_LEVEL_DESCENDANT = "descendants";
    public static final String CATEGORY_LEVEL_CURRENT = "current";

    public static final String WAGER_PICK_TYPE_RESULTED = "RESULTED";
    public static final String WAGER_PICK_TYPE_REFUNDED = "REFUNDED";
    public static final String WAGER_PICK_TYPE_CANCELLED = "CANCELLED";

    /**
     * These status values are mixed-case words whose text differs from their field names: DRAW
     * holds "Push" and CANCELLED holds "Void". Because equals is case sensitive, "WIN" would not
     * match "Win".
     */
    public static final String WAGER_EVENT_STATUS_WON = "Win";
    public static final String WAGER_EVENT_STATUS_LOST = "Lose";
    public static final String WAGER_EVENT_STATUS_DRAW = "Push";
    public static final String WAGER_EVENT_STATUS_CANCELLED = "Void";
    /**
     * STARTING_PRICE_ODDS_STRING is the String "-1". It never equals MINUS_ONE under equals,
     * because one is a String and the other a BigDecimal.
     */
    public static final String STARTING_PRICE_ODDS_STRING = "-1";

    /**
     * These are built from strings, so they hold exact values with scale 0. BigDecimal.equals also
     * compares scale, so new BigDecimal("100.00").equals(ONE_HUNDRED) is false, while compareTo
     * returns 0.
     */
    public static final BigDecimal MINUS_ONE = new BigDecimal("-1");
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    /**
     * INVALID_STAKE is BigDecimal.ZERO and INVALID_ODDS is BigDecimal.ONE, both with scale 0. A
     * stake of "0.00" therefore matches INVALID_STAKE by compareTo but not by equals.
     */
    public static final BigDecimal INVALID_STAKE = BigDecimal.ZERO;
    public static final BigDecimal INVALID_ODDS = BigDecimal.ONE;
    /**
     * This field reads KeyboardPresenter.MAX_STAKE, so initializing Constants also initializes
     * KeyboardPresenter. Because the value is a BigDecimal, it is not copied into callers at
     * compile time.
     */
    public static final BigDecimal MAX_STAKE = KeyboardPresenter.MAX_STAKE;

    /**
     * Building the minimums from strings gives exactly 0.5 and 0.2 with scale 1, whereas new
     * BigDecimal(0.2) from a double would hold its binary approximation. For example, a stake of
     * 0.20 compares equal to MINIMUM_STAKE_SYSTEM and 0.19 compares below it.
     */
    public static final BigDecimal MINIMUM_STAKE_SINGLE = new BigDecimal("0.5");
    public static final BigDecimal MINIMUM_STAKE_SYSTEM = new BigDecimal("0.2");

    /**
     * Setting values are upper-case literals, so they must match stored settings exactly. Odds
     * formats, auto modes and widget choices each form their own small set.
     */
    public static final String SETTING_BET_SINGLE = "SINGLE";
    public static final String SETTING_BET_MULTI = "COMBO";
    public static final String SETTING_AUTO_NONE = "NONE";
    public static final String SETTING_AUTO_VIS = "VIS";
    public static final String SETTING_AUTO_VIDEO = "VIDEO";
    public static final String SETTING_AUTO_BOTH = "BOTH";
    public static final String SETTING_SUPER_WIDGET_HIGHLIGHTS = "HIGHLIGHTS";
    public static final String SETTING_SUPER_WIDGET_TODAY = "TODAY";
    public static final String SETTING_SUPER_WIDGET_NOW_AND_NEXT = "NOW_AND_NEXT";
    public static final String SETTING_SUPER_WIDGET_TOP_SPORT = "TOP_SPORT";
    public static final String SETTING_ODDS_FRACTIONAL = "FRACTIONAL";
    public static final String SETTING_ODDS_DECIMAL = "DECIMAL";
    public static final String SETTING_ODDS_AMERICAN = "AMERICAN";
    public static final String ICON_KEY = "icon";

    public static final String RESULT = "result";
    public static final String REVEAL = "reveal";
    public static final String PLAYER_REVEALED = "player-revealed";
    public static final String WAGER_ID = "wagerid";
    /**
     * "JSESSIONID" is the standard servlet session cookie name, and cookie names are matched
     * case-sensitively.
     */
    public static final String JSESSION_ID_KEY = "JSESSIONID";
    public static final String TOKEN_INTERVAL = "renew_interval_min";

    public static final String PORTAL_PREFIX = "vb";
    public static final String DEV_ENVIRONMENT_NAME = "Dev";
    public static final String PRE_PROD_ENVIRONMENT_NAME = "Pre-prod";
    /**
     * DEFAULT_ENVIRONMENT_NAME copies PRE_PROD_ENVIRONMENT_NAME, so it is "Pre-prod" and is itself
     * a compile-time constant. To change the default, point it at another environment field.
     */
    public static final String DEFAULT_ENVIRONMENT_NAME = PRE_PROD_ENVIRONMENT_NAME;
    public static final String TEST_ENVIRONMENT_NAME = "Test";
    public static final String PROD_ENVIRONMENT_NAME = "Production";
    public static final String HORSE_RACING_ITEM_ALL = "-1";

    /**
     * "SP" and "W/O" are short upper-case literals, and the slash is part of the value.
     */
    public static final String HORSE_STARTING_PRICE = "SP";
    public static final String HORSE_BETTING_WITHOUT = "W/O";

    public static final long HTTP_CLIENT_TIMEOUT_SECONDS = 30;

    public static final String RACE_CAST_POSITION = "raceCastPosition";
    public static final String RANK = "rank";

    /**
     * WEBSOCKETS is snake-case "web_socket", and MARKET_DEFAULT_RANK_VALUE below is an int of
     * 10000, not a numeric string like the ids above.
     */
    public static final String WEBSOCKETS = "web_socket";
    public static final String IN_PLAY_HIGHLIGHTS = "Highlights";
    public static final int MARKET_DEFAULT_RANK_VALUE = 10000;


}
