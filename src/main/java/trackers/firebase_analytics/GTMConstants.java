/*
 * Holds the fixed strings shared by code in this package: two match-status labels, then event,
 * value and parameter strings grouped by the EVENT_, VALUE_ and PARAM_ prefixes. Every field is a
 * package-private static final String, so each is a compile-time constant that only this package
 * can reference and that is inlined where it is used. Several strings repeat across groups, and
 * some differ from their constant names, so the literal text decides what is sent or matched, not
 * the name.
 */
package trackers.firebase_analytics;

/**
 * Has only static constants and no methods, so callers read the fields directly and never need an
 * instance.
 */
class GTMConstants {
    /**
     * These two are lower-case and hyphenated, unlike the CamelCase strings below; String.equals
     * is case-sensitive, so 'Pre-Match' would not match this constant.
     */
    static final String STATUS_PRE_MATCH = "pre-match";
    static final String STATUS_IN_PLAY = "in-play";

    // EVENTS
    static final String EVENT_BOTTOM_NAV = "BottomNav";
    /**
     * Same text as VALUE_HOME_PAGE; equal compile-time constant strings are interned, so both
     * fields refer to one String object and only the field name shows the intended role.
     */
    static final String EVENT_HOME_PAGE = "HomePage";
    static final String EVENT_MY_DASHBOARD = "MyDashboard";
    static final String EVENT_MY_DASHBOARD_OVERVIEW = "MyDashboardOverview";
    static final String EVENT_MY_DASHBOARD_DETAIL_VIEW = "MyDashboardDetailView";
    static final String EVENT_MY_DASHBOARD_OPEN = "MyDashboardOpen";
    static final String EVENT_MY_DASHBOARD_SETTLED = "MyDashboardSettled";
    static final String EVENT_MY_DASHBOARD_FAVOURITES = "MyDashboardFavourites";
    static final String EVENT_MY_DASHBOARD_CASH_OUT = "MyDashboardCashOut";
    /**
     * Equal to VALUE_ACCOUNT, just as EVENT_AZ equals VALUE_AZ, EVENT_BETSLIP equals VALUE_BETSLIP
     * and EVENT_LOGIN equals VALUE_LOGIN; editing one of a pair without its twin makes the two
     * diverge.
     */
    static final String EVENT_ACCOUNT = "Account";
    static final String EVENT_QUICK_BETSLIP = "QuickBetSlip";
    static final String EVENT_BETSLIP = "BetSlip";
    static final String EVENT_BET_CONFIRMATION = "BetConfirmation";
    static final String EVENT_SPORT = "Sport";
    /**
     * This and the next two tab events carry exactly the same text as VALUE_MULTIPLES_TAB,
     * VALUE_ACCA_TAB and VALUE_SINGLE_TAB.
     */
    static final String EVENT_MULTIPLES_TAB = "MultiplesTab";
    static final String EVENT_ACCA_TAB = "AccaTab";
    static final String EVENT_SINGLE_TAB = "SingleTab";
    static final String EVENT_MULTI_EVENT_VIEW = "MultiEventView";
    static final String EVENT_SINGLE_EVENT_VIEW = "SingleEventView";
    static final String EVENT_AZ = "AZ";
    static final String EVENT_PARTIAL_CASH_OUT_BUTTON = "PartialCashOutButton";
    /**
     * 'Homepage' has a lower-case p, so equals treats it as different from the 'HomePage' of
     * EVENT_HOME_PAGE; only equalsIgnoreCase would match the two.
     */
    static final String EVENT_PATH_SPORT = "Homepage";
    static final String EVENT_IN_APP_BROWSER = "InAppBrowser";
    static final String EVENT_VIDEO_STREAMING = "VideoStreaming";
    static final String EVENT_LOGIN = "Login";
    static final String EVENT_LOGIN_SEQUENCE = "LoginSequence";
    /**
     * Same text as VALUE_MORE_SECTION.
     */
    static final String EVENT_MORE_SECTION = "MoreSection";
    static final String EVENT_PAGE = "Page";
    static final String EVENT_FOOTER = "Footer";

    // VALUES
    static final String VALUE_HOME_PAGE = "HomePage";
    /**
     * Holds 'MyBets', not the 'MyDashboard' text of EVENT_MY_DASHBOARD, so this value cannot be
     * inferred from the event name.
     */
    static final String VALUE_MY_DASHBOARD = "MyBets";
    static final String VALUE_ACCOUNT = "Account";
    static final String VALUE_SPORTS = "Sports";
    static final String VALUE_IN_PLAY = "InPlay";
    static final String VALUE_MATCHES = "Matches";
    static final String VALUE_OUTRIGHTS = "Outrights";
    static final String VALUE_COUPONS = "Coupons";
    static final String VALUE_AZ = "AZ";
    static final String VALUE_CASINO = "Casino";
    static final String VALUE_PROMOTIONS = "Promotions";
    static final String VALUE_TOTAL_LOGIN = "TotalLogin";
    static final String VALUE_GET_TOKEN_BY_SITEID = "GetTokenBySiteID";
    static final String VALUE_RENEW_TOKEN = "RenewToken";
    static final String VALUE_SINGLE_STAKE = "SingleStake";
    static final String VALUE_MULTI_SINGLE_STAKE = "MultiSingleStake";
    static final String VALUE_GENERAL_STAKE = "GeneralStake";
    static final String VALUE_LOGIN = "Login";
    static final String VALUE_LOGIN_TWO_STEP = "LoginTwoStep";
    static final String VALUE_CHECK_OUT = "CheckOut";
    static final String VALUE_BETSLIP = "BetSlip";
    static final String VALUE_RETAIN_SELECTIONS = "RetainSelections";
    static final String VALUE_DEEPLINK = "Deeplink";
    static final String VALUE_MARKET_FILTER = "MarketFilter";
    static final String VALUE_TIME_FILTER = "TimeFilter";
    static final String VALUE_MULTIPLES_TAB = "MultiplesTab";
    static final String VALUE_REMOVE_SELECTION = "RemoveSelection";
    static final String VALUE_REMOVE_ALL = "RemoveAll";
    static final String VALUE_SYSTEM_TYPE = "SystemType";
    static final String VALUE_ACCA_TAB = "AccaTab";
    static final String VALUE_SINGLE_TAB = "SingleTab";
    /**
     * Same text as PARAM_EVENT, so a value and a parameter key can coincide.
     */
    static final String VALUE_EVENT = "Event";
    static final String VALUE_MARKET_GROUP = "MarketGroup";
    static final String VALUE_TOP_SPORT = "TopSport";
    static final String VALUE_SWIPE = "Swipe";
    static final String VALUE_STORED_PASSWORD_LOGIN = "StoredPasswordLogin";
    static final String VALUE_REGISTER = "Register";
    static final String VALUE_JWT_TOKEN_LOGIN = "JWTTokenLogin";
    static final String VALUE_ONE_TIME_TOKEN_LOGIN = "OneTimeTokenLogin";
    static final String VALUE_COMPETITIONS = "Competitions";
    static final String VALUE_PIN_MARKET = "PinMarket";
    static final String VALUE_UN_PIN_MARKET = "UnPinMarket";
    static final String VALUE_STATISTICS = "Statistics";
    static final String VALUE_VISULAISATION = "Visulaisation";
    /**
     * Equals 'preview:' plus the text of VALUE_STATISTICS, and the next line likewise prefixes the
     * text of VALUE_VISULAISATION; both are separate literals, so changing a base value leaves its
     * preview form unchanged.
     */
    static final String VALUE_PREVIEW_STATISTICS = "preview:Statistics";
    static final String VALUE_PREVIEW_VISULAISATION = "preview:Visulaisation";
    static final String VALUE_TRENDING_COUPON = "TrendingCoupon";
    static final String VALUE_VIEW = "View";
    static final String VALUE_PREVIEW = "Preview";
    static final String VALUE_ERROR = "Error";
    static final String VALUE_EMPTY_BET_SLIP = "EmptyBetSlip";
    static final String VALUE_FULL_LOGIN = "FullLogin";
    static final String VALUE_AZ_SPORT = "AZSport";
    static final String VALUE_CLOSE = "Close";
    /**
     * These five share the 'betsliptab:' prefix; splitting 'betsliptab:Acca' at the first colon
     * gives 'betsliptab' and 'Acca', and the suffixes here are Acca, Single, Empty, Multiples and
     * Quick.
     */
    static final String VALUE_BETSLIPTAB_ACCA = "betsliptab:Acca";
    static final String VALUE_BETSLIPTAB_SINGLE = "betsliptab:Single";
    static final String VALUE_BETSLIPTAB_EMPTY = "betsliptab:Empty";
    static final String VALUE_BETSLIPTAB_MULTIPLES = "betsliptab:Multiples";
    static final String VALUE_BETSLIPTAB_QUICK = "betsliptab:Quick";
    static final String VALUE_PURCHASED = "Purchased";
    static final String VALUE_ADDED = "Added";
    /**
     * Same text as PARAM_LATENCY.
     */
    static final String VALUE_LATENCY = "Latency";
    /**
     * The only string in the class that contains spaces, and it is all lower-case, so splitting on
     * spaces or changing case would alter it.
     */
    static final String VALUE_NOT_LOGGED_IN = "not logged in";
    static final String VALUE_SPECIALS = "Specials";
    /**
     * The _SEV suffix leaves no trace in the text: this is plain 'Minimise', while the video
     * counterpart on the next line is 'MinimiseVideo'.
     */
    static final String VALUE_MINIMISE_SEV = "Minimise";
    static final String VALUE_MINIMISE_VIDEO = "MinimiseVideo";
    static final String VALUE_MAXIMISE_SEV = "Maximise";
    static final String VALUE_MAXIMISE_VIDEO = "MaximiseVideo";
    static final String VALUE_PLAY_VIDEO = "PlayVideo";
    static final String VALUE_STOP_VIDEO = "StopVideo";
    static final String VALUE_SEV_MARKET_COLLAPSE = "MarketCollapse";
    static final String VALUE_SEV_MARKET_EXPAND = "MarketExpand";
    static final String VALUE_MORE_SECTION = "MoreSection";
    static final String VALUE_REG_COMPETITION = "REGCompetition";
    /**
     * The text is the plural 'Settings' while the field name is singular.
     */
    static final String VALUE_SETTING = "Settings";
    static final String VALUE_TEASER = "TeaserBanner";
    static final String VALUE_SELECT_OPEN = "SelectOpen";
    static final String VALUE_SELECT_CLOSED = "SelectClosed";
    static final String VALUE_BET_SLIP_ERROR_MAX_NET_WINNING = "ErrorMaxNetWinning";
    static final String VALUE_BET_SLIP_ERROR_MAX_BET_NUMBER_BY_TRADER = "ErrorMaxBetNumberByTrader";
    static final String VALUE_BET_SLIP_ERROR_MAX_STAKE_DECLINE_BY_TRADER = "ErrorMaxStakeDeclineByTrader";
    /**
     * From here to VALUE_FAIL the strings are upper-case except the 'GWAuth' of VALUE_GW_AUTH;
     * with case-sensitive equals, 'success' would not match VALUE_SUCCESS.
     */
    static final String VALUE_FACEID = "FACEID";
    static final String VALUE_TOUCHID = "TOUCHID";
    static final String VALUE_GW_AUTH = "GWAuth";
    static final String VALUE_MANUAL = "MANUAL";
    static final String VALUE_AUTO = "AUTO";
    static final String VALUE_CAPTCHA = "CAPTCHA";
    static final String VALUE_SUCCESS = "SUCCESS";
    static final String VALUE_FAIL = "FAIL";
    static final String VALUE_ACTIVATE_PIN_MODE = "ActivatePinMode";
    static final String VALUE_CLOSE_PIN_MODE = "ClosePinMode";
    static final String VALUE_ACTIVATE_FAVOURITE = "ActivateFavouriteAndAlertMode";
    static final String VALUE_CLOSE_FAVOURITE = "CloseFavouriteAndAlertMode";
    static final String VALUE_DRAG = "Drag";
    static final String VALUE_CLICK = "Click";
    static final String VALUE_FIRST_START = "FirstStart";
    /**
     * Footer texts do not always follow the field names: this one is 'FooterHelp' and
     * VALUE_FOOTER_TAC is 'FooterTandCs', so search by the literal when tracing where a string
     * comes from.
     */
    static final String VALUE_FOOTER_FAQ = "FooterHelp";
    static final String VALUE_FOOTER_CONTACT_US = "FooterContactUs";
    static final String VALUE_FOOTER_TAC = "FooterTandCs";
    static final String VALUE_FOOTER_GAMBLING_COMMISSION = "FooterGamblingCommission";
    static final String VALUE_FOOTER_PLAY_RESPONSIBLY = "FooterPlayResponsibly";
    static final String VALUE_FOOTER_GOV_OF_GIBRALTAR = "FooterGovernmentOfGibraltar";
    static final String VALUE_FOOTER_GAMBLE_AWARE = "FooterGambleAware";
    /**
     * All lower-case, unlike the CamelCase values before it.
     */
    static final String VALUE_DOUBLETAP = "doubletap";

    //PARAMS
    static final String PARAM_ODDS = "Odds";
    static final String PARAM_EVENT = "Event";
    static final String PARAM_MARKET = "Market";
    static final String PARAM_SELECTION = "Selection";
    static final String PARAM_BET_TYPE = "BetType";
    static final String PARAM_STAKE = "Stake";
    static final String PARAM_STATUS = "Status";
    static final String PARAM_CATEGORY_NAME = "CategoryName";
    static final String PARAM_LABEL = "Label";
    static final String PARAM_PLACEHOLDER = "Placeholder";
    static final String PARAM_MEMBER_ID = "MemberID";
    static final String PARAM_CURRENCY = "Currency";
    /**
     * Bare 'ID', distinct from the 'SportID', 'MarketID', 'EventID' and 'SelectionID' keys below.
     */
    static final String PARAM_ID = "ID";
    static final String PARAM_ACTION = "Action";
    static final String PARAM_TYPE = "Type";
    static final String PARAM_NAME = "Name";
    static final String PARAM_REGION_LEAGUE = "RegionLeague";
    static final String PARAM_ODD_FORMAT = "OddFormat";
    static final String PARAM_EVENT_PATH_SPORT = "EventPathSport";
    static final String PARAM_SPORT_ID = "SportID";
    static final String PARAM_MARKET_ID = "MarketID";
    static final String PARAM_EVENT_ID = "EventID";
    static final String PARAM_SELECTION_ID = "SelectionID";
    static final String PARAM_LATENCY = "Latency";
    /**
     * The key is 'NrActiveSelections', with an 'Nr' prefix that the field name does not carry.
     */
    static final String PARAM_ACTIVE_SELECTIONS = "NrActiveSelections";
    static final String PARAM_SOURCE = "Source";
}
