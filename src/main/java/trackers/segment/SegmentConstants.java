/*
 * Holds the fixed strings that the Segment tracking code uses as event names, property keys and
 * property values, so every sender spells them the same way. The groups cover actions, parameter
 * keys, login methods and steps, bet-list filters, screens, features, tap sources, tab values and
 * event names. Each field is a public static final String set from a literal, so Java copies the
 * value into every class that reads it at compile time. Changing a value therefore means
 * recompiling those readers, not just this class. Several groups reuse the same literal, so the
 * key a constant is sent under decides its meaning, not its text.
 */
package trackers.segment;

/**
 * Final with a private no-argument constructor, so it can neither be subclassed nor instantiated;
 * callers only read its static fields.
 */
public final class SegmentConstants {

    /**
     * The only gesture value defined here; other gestures would need their own constant.
     */
    public static final String GESTURE_TAP = "tap";

    public static final String TAB = "tab";

    //ACTIONS
    public static final String ACTION_OPEN = "open";
    /**
     * Holds the same text as TAB_VALUE_OPEN, so only the key it is sent under tells the two apart.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_SELECT = "select";
    /**
     * Multi-word action values are lower-case snake_case, like the parameter keys below.
     */
    public static final String ACTION_SIGN_OUT = "sign_out";
    public static final String ACTION_OPTED_IN = "opted_in";
    public static final String ACTION_REVEAL = "reveal";
    public static final String ACTION_CONTINUE = "continue";

    //PARAMS
    public static final String PARAM_LEAGUE_ID = "league_id";
    /**
     * Several singular keys have a _list twin, such as league_id with league_id_list, sport_id
     * with sport_id_list and in_play with in_play_list, for properties that carry many values
     * instead of one.
     */
    public static final String PARAM_LEAGUE_ID_LIST = "league_id_list";
    public static final String PARAM_SPORT_ID = "sport_id";
    public static final String PARAM_SPORT_ID_LIST = "sport_id_list";
    public static final String PARAM_MARKET_ID = "market_id";
    public static final String PARAM_MARKET_ID_LIST = "market_id_list";
    public static final String PARAM_COUPON_ID = "coupon_id";
    public static final String PARAM_EVENT_ID = "event_id";
    public static final String PARAM_EVENT_ID_LIST = "event_id_list";
    public static final String PARAM_IN_PLAY_LIST = "in_play_list";
    public static final String PARAM_ODDS_LIST = "odds_list";
    /**
     * Odds sources have only this list key; no singular odds_source key is defined.
     */
    public static final String PARAM_ODDS_SOURCE_LIST = "odds_source_list";
    public static final String PARAM_SELECTION_ID_LIST = "selection_id_list";
    public static final String PARAM_TAP_LINK = "tap_link";
    public static final String PARAM_STAKE = "stake";
    public static final String PARAM_REVENUE = "revenue";
    public static final String PARAM_ODDS = "odds";
    public static final String PARAM_FREE_BET = "free_bet";
    public static final String PARAM_BET_TYPE = "bet_type";
    public static final String PARAM_SYSTEM_BET_TYPE = "system_bet_type";
    /**
     * The key sent is num_selections; the bet prefix exists only in the constant name.
     */
    public static final String PARAM_BET_NUM_SELECTIONS = "num_selections";
    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_BET_ID = "bet_id";
    public static final String PARAM_BETSLIP_ID = "betslip_id";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_GESTURE = "gesture";
    public static final String PARAM_SCREEN = "screen";
    public static final String PARAM_ORDER = "order";
    public static final String PARAM_SELECTION_ID = "selection_id";
    /**
     * Same literal as SCREEN_IN_PLAY, one used as a key and the other as a screen value.
     */
    public static final String PARAM_IN_PLAY = "in_play";

    public static final String PARAM_UI_ELEMENT = "ui_element";
    public static final String PARAM_TRANSACTION_ID = "transaction_id";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_ERROR_MESSAGE = "error_message";
    public static final String PARAM_ERROR_CODE = "error_code";
    public static final String PARAM_ERROR_ID = "error_id";
    public static final String PARAM_GEO = "geo";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_FEATURE = "feature";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_SLIDE_NUMBER = "slide_number";
    /**
     * These timing keys name separate phases plus a total; no unit is carried in the key text, so
     * sender and reader must agree on it.
     */
    public static final String PARAM_HANDLE_DURATION = "handle_duration";
    public static final String PARAM_PARSE_DURATION = "parse_duration";
    public static final String PARAM_INIT_DURATION = "init_duration";
    public static final String PARAM_DATA_DURATION = "data_duration";
    public static final String PARAM_TOTAL_DURATION = "total_duration";
    /**
     * Both personalisation keys are spelled with an s in the text sent, while the constant names
     * use a z; search for the literal with an s. SegmentTracker sends PARAM_PERSONALIZATION_GROUP
     * as a user trait in identify.
     */
    public static final String PARAM_PERSONALIZATION_PROVIDER = "personalisation_provider";
    public static final String PARAM_PERSONALIZATION_GROUP = "personalisation_group";

    /**
     * Cashout keys sit beside FEATURE_CASHOUT and TAB_VALUE_CASHOUT, which both hold the plain
     * text cashout.
     */
    public static final String PARAM_CASHOUT_AMOUNT = "cashout_amount";

    /**
     * Sent as the bare key type, not stream_type; putting this and any other type key into one
     * Properties map keeps only the last value put.
     */
    public static final String PARAM_STREAM_TYPE = "type";
    /**
     * Unlike the snake_case keys above, the stream constants from here hold single words.
     */
    public static final String PARAM_STREAM_PIN = "pin";
    public static final String PARAM_STREAM_UNPIN = "unpin";
    public static final String PARAM_STREAM_FULLSCREEN = "fullscreen";
    public static final String PARAM_STREAM_SHRINK = "shrink";
    public static final String PARAM_STREAM_ENLARGE = "enlarge";
    public static final String PARAM_GAME = "game";
    public static final String PARAM_STREAM_VIEW_MARKETS = "view_markets";

    public static final String PARAM_EACH_WAY = "each_way";

    public static final String PARAM_NAME = "name";
    public static final String PARAM_SOURCE_ELEMENT = "source_element";
    public static final String PARAM_STREAM_DURATION = "stream_duration";
    /**
     * Differs from PARAM_SCREEN only in the capital S; as map keys they are distinct, so a
     * property stored under one is not found under the other.
     */
    public static final String PARAM_SCREEN_ = "Screen";
    public static final String PARAM_ID = "id";
    public static final String PARAM_REQUEST_LATENCY = "request_latency";
    public static final String PARAM_UI_ACTION = "ui_action";
    public static final String PARAM_STEP = "step";

    //Authorization
    public static final String METHOD_MANUAL = "manual";
    public static final String METHOD_AUTO = "auto";
    public static final String METHOD_TOUCH_ID = "touchid";
    public static final String METHOD_FACE_ID = "faceid";
    /**
     * Holds the same text as FEATURE_REGISTER, so the two can only be told apart by the key that
     * carries them.
     */
    public static final String METHOD_REGISTER = "register";

    //steps
    public static final String STEP_UNKNOWN = "unknown";
    /**
     * Carries the same text as STEP_PLATFORM_MANUAL_LOGIN, so once sent the two steps cannot be
     * told apart; compare steps by value, not by which constant was used.
     */
    public static final String STEP_PLATFORM_LOGIN = "platformManualLogin";
    /**
     * Step values are camelCase, unlike the snake_case values elsewhere in this class.
     */
    public static final String STEP_PORTAL_LOGIN = "portalLogin";
    public static final String STEP_PORTAL_USER_INFO = "portalUserInfo";
    public static final String STEP_GW_LOGIN = "GWLogin";
    public static final String STEP_PLATFORM_TWO_STEP_LOGIN = "platformTwoStepLogin";
    public static final String STEP_GUEST_TOKEN = "guestToken";
    public static final String STEP_PLATFORM_AUTO_LOGIN = "platformAutoLogin";
    public static final String STEP_CAPTCHA = "captcha";
    public static final String STEP_PLATFORM_MANUAL_LOGIN = "platformManualLogin";
    public static final String STEP_PLATFORM_OTT_LOGIN = "platformOTTLogin";
    public static final String STEP_PLATFORM_FINALIZE = "platformFinalize";

    //MY BETS
    public static final String MY_BETS_FILTER_ALL = "all";
    /**
     * Filter values use hyphens, while SCREEN_IN_PLAY and PARAM_IN_PLAY use an underscore; the
     * strings are not interchangeable.
     */
    public static final String MY_BETS_FILTER_PRE_MATCH = "pre-match";
    public static final String MY_BETS_FILTER_IN_PLAY = "in-play";

    // SCREENS
    public static final String SCREEN_HOME = "home";
    /**
     * Same literal as PARAM_IN_PLAY.
     */
    public static final String SCREEN_IN_PLAY = "in_play";
    public static final String SCREEN_MORE = "more";
    public static final String SCREEN_SIGN_IN = "sign_in";
    public static final String SCREEN_SIGN_UP = "sign_up";
    public static final String SCREEN_FORGOT_PASSWD = "forgot_password";
    public static final String SCREEN_SETTINGS = "settings";
    public static final String SCREEN_BETSLIP = "bet_slip";
    public static final String SCREEN_EMPTY_BET_SLIP = "empty_bet_slip";
    public static final String SCREEN_COUPON_OVERVIEW = "coupon_overview";
    public static final String SCREEN_SPORT_OVERVIEW = "sport_overview";
    public static final String SCREEN_POPUP = "popup";
    public static final String SCREEN_VIRTUAL = "virtual";
    public static final String SCREEN_MY_BETS = "my_bets";
    /**
     * The value is my_bets_details with bets in the plural, though the constant name has the
     * singular.
     */
    public static final String SCREEN_MY_BET_DETAILS = "my_bets_details";
    public static final String SCREEN_AZ_SPORTS = "az_sports";
    public static final String SCREEN_LEAGUE_OVERVIEW = "league_overview";
    public static final String SCREEN_QUICK_BET_SLIP = "quick_bet_slip";

    /**
     * SCREEN_SEV and SCREEN_MEV hold the same text as TAP_VALUE_SEV and TAP_VALUE_MEV.
     */
    public static final String SCREEN_SEV = "sev";
    public static final String SCREEN_MEV = "mev";

    /**
     * Same literal as FEATURE_FIVES.
     */
    public static final String SCREEN_FIVES = "fives";
    /**
     * Differs from TAB_VALUE_HORSE_RACING, which is horse_racing without the overview suffix.
     */
    public static final String SCREEN_HORSE_OVERVIEW = "horse_racing_overview";

    //FEATURE
    public static final String FEATURE_STATS = "stats";
    public static final String FEATURE_NAV = "nav";
    public static final String FEATURE_TOP_EVENT_WIDGET = "top_events_widget";
    public static final String FEATURE_IN_PLAY_WIDGET = "in_play_widget";
    public static final String FEATURE_PLACE_BET = "place_bet";
    public static final String FEATURE_CASHIER = "cashier";
    public static final String FEATURE_LOGIN = "login";
    public static final String FEATURE_REGISTER = "register";
    /**
     * Sent as the short form rcp, not the words in the constant name.
     */
    public static final String FEATURE_REALITY_CHECK = "rcp";
    public static final String FEATURE_OPT_IN = "opt_in";
    public static final String FEATURE_TABBED_COUPON_WIDGET = "tabbed_coupon_widget";
    public static final String FEATURE_SPORTS_WIDGET = "sports_widget";
    public static final String FEATURE_BOTTOM_NAV = "bottom_nav";
    public static final String FEATURE_TOP_NAV = "top_nav";
    public static final String FEATURE_STREAM = "stream";
    public static final String FEATURE_COPY_BETSLIP_ID = "copy_betslip_id";
    public static final String FEATURE_NEXT_OFF_WIDGET = "next_off_widget";
    public static final String FEATURE_FIVES = "fives";
    public static final String FEATURE_TIME_FILTER = "time_filter";
    /**
     * Same literal as TAB_VALUE_CASHOUT.
     */
    public static final String FEATURE_CASHOUT = "cashout";

    //Source_ELEMENT
    public static final String TAP_VALUE_SPORT = "sport";
    public static final String TAP_VALUE_MEV = "mev";
    public static final String TAP_VALUE_SEV = "sev";
    public static final String TAP_VALUE_VIZ = "viz";
    public static final String TAP_VALUE_BETSLIP = "betslip";
    public static final String TAP_VALUE_VIDEO = "video";

    public static final String VALUE_FULL = "full";
    public static final String VALUE_PREVIEW = "preview";

    // TABS

    public static final String TAB_VALUE_GROUP = "group";
    public static final String TAB_VALUE_MATCHES = "matches";
    public static final String TAB_VALUE_COMPETITIONS = "competitions";
    /**
     * Grouped tab values are the plain value with a grouped_ prefix, as with grouped_specials.
     */
    public static final String TAB_VALUE_COMPETITIONS_GROUPED = "grouped_competitions";
    public static final String TAB_VALUE_COUPONS = "coupons";
    public static final String TAB_VALUE_SPORTS = "sports";
    public static final String TAB_VALUE_RACING_HOME = "racing_home";
    public static final String TAB_VALUE_HORSE_RACING = "horse_racing";
    public static final String TAB_VALUE_GREYHOUNDS = "greyhounds";
    public static final String TAB_VALUE_SPECIALS = "specials";
    public static final String TAB_VALUE_SPECIALS_GROUPED = "grouped_specials";
    public static final String TAB_VALUE_FOOTBALL = "football";
    public static final String TAB_VALUE_BASKETBALL = "basketball";
    public static final String TAB_VALUE_CASINO = "casino";
    public static final String TAB_VALUE_GAME_HISTORY = "game_history";
    public static final String TAB_VALUE_PROMOTIONS = "promotions";
    public static final String TAB_VALUE_OPEN = "open";
    /**
     * Sends the text settled, the same word the constant name is meant to match.
     */
    public static final String TAB_VALUE_SETLLED = "settled";
    /**
     * Same literal as FEATURE_CASHOUT.
     */
    public static final String TAB_VALUE_CASHOUT = "cashout";
    public static final String TAB_VALUE_MEETINGS = "meetings";
    public static final String TAB_VALUE_FUTURE_RACING = "future_racing";
    public static final String TAB_VALUE_HORSES = "horses";
    public static final String TAB_VALUE_H2H = "h2h";
    public static final String TAB_VALUE_OUTRIGHTS = "outrights";

    //Events
    public static final String EVENT_SIGN_UP = "Signed Up";
    /**
     * Event names mix styles: some are title-case phrases with spaces, others lower-case
     * snake_case such as deposit and first_time_deposit. Changing case or spacing produces a
     * different event name.
     */
    public static final String EVENT_SIGN_IN = "Signed In";

    public static final String EVENT_BETSLIP_CLEARED = "Betslip Cleared";

    public static final String EVENT_TAP = "Tap Event";
    public static final String EVENT_DEPOSIT = "deposit";
    /**
     * Sent as turnover, a different event from EVENT_BET_PLACED, which is Bet Placed.
     */
    public static final String EVENT_SUCCESSFUL_PLACED_BET = "turnover";
    public static final String EVENT_FIRST_TIME_DEPOSIT = "first_time_deposit";
    public static final String EVENT_REGISTRATION_DEPOSIT = "registration_deposit";
    /**
     * Carries an af_ prefix that its neighbours lack; keep it as written.
     */
    public static final String EVENT_FIRST_WAGER = "af_first_wager";
    public static final String EVENT_REGISTRATION_PAGE_VISIT = "registration_page_visit";
    public static final String EVENT_RENEW_SESSION = "renew_session";
    public static final String EVENT_BETSLIP_OPEN = "Open Betslip";
    public static final String EVENT_BETSLIP_CLOSE = "Close Betslip";
    public static final String EVENT_BETSLIP_ADDED = "Betslip Added";
    public static final String EVENT_BETSLIP_REMOVED = "Betslip Removed";
    public static final String EVENT_BET_PLACED = "Bet Placed";
    public static final String EVENT_BET_REJECTED = "Bet Rejected";

    /**
     * Cashout results have a success and a rejection event, as bet placement does with Bet Placed
     * and Bet Rejected.
     */
    public static final String EVENT_CASHED_OUT = "Cashed Out";
    public static final String EVENT_CASHOUT_REJECTED = "Cashout Rejected";

    public static final String EVENT_OPEN_SLIDER = "Open Slider";
    public static final String EVENT_CLOSE_SLIDER = "Close Slider";
    public static final String EVENT_SIGN_OUT = "Signed Out";
    public static final String EVENT_SIGN_UP_FAILED = "Sign Up Failed";
    public static final String EVENT_SIGN_IN_FAILED = "Sign In Failed";
    public static final String EVENT_STREAM_START = "Stream Start";
    public static final String EVENT_STREAM_END = "Stream End";
    public static final String EVENT_STREAM_ERROR = "Stream Error";
    public static final String EVENT_STREAM_ACTION = "Stream Action";
    public static final String EVENT_OPEN_STATS = "Open Stats";
    public static final String EVENT_IN_PLAY_WIDGET_TAP = "In Play Widget Tap";

    /**
     * The Top tap events are four separate names, one per home element, and none of them is
     * EVENT_TAP.
     */
    public static final String EVENT_TOP_SPORTS_TAP = "Top Sports Tap";
    public static final String EVENT_TOP_MENU_TAP = "Top Menu Tap";
    public static final String EVENT_TOP_EVENTS_TAP = "Top Events Tap";
    public static final String EVENT_TOP_BANNER_TAP = "Top Banner Tap";

    // CONSTRUCTORS
    private SegmentConstants() {
    }

}
