/*
 * Resolves the sportsbook core's enum values into Android resources: localised strings, drawables
 * and colours. A static initialiser fills class-keyed registries once, when the class is
 * initialised. One maps each enum type to an EnumMap of string or drawable resource ids, one maps
 * two enum types to colour resource ids, and one maps a whole enum type to a title string.
 * Per-value lookups pick the table by the value's enum class, read the id, then ask the supplied
 * Context, directly or through ContextCompat, for the text, image or colour, giving "", null or 0
 * when nothing is mapped. Instances hold one Context for IResourcesProvider calls, and
 * accaStringByPicksCount appends the pick count to accumulator labels.
 */
package velnedex.corp.sportsbook.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.core.ColorIds;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.PartialCashOutStringIds;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.EventExtendedState;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.betting.BetMessage;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.data.Countries;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.my_bets.MyBetDetailsSummaryRowData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsFilters;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;
import velnedex.corp.sportsbook.core.my_bets_new.data.MyBetsIcon;
import velnedex.corp.sportsbook.core.navigation.DeepLink;
import velnedex.corp.sportsbook.core.single_event.data.OutcomeType;
import velnedex.corp.sportsbook.core.user_menu.UserMenuIcons;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements IResourcesProvider with a single stored context. The three enum lookups forward to
 * static helpers that take that context as an argument. colorFromInt, betTypeStringByPicksCount
 * and accaStringByPicksCount hold their own logic. The registries are static, so every instance
 * and every static caller reads the same tables. Those tables are complete once the class has been
 * initialised, which happens before any constructor or static method body here runs. Nothing in
 * this class writes to them outside the static block.
 */
public class ResourceIdHolder implements IResourcesProvider {

    /**
     * The context whose resources every instance method resolves against. The static helpers take
     * a context per call instead, so they can be used without creating an instance. It is assigned
     * once in the constructor and never replaced.
     */
    private final Context mContext;

    /**
     * Stores the context as given, with no null check. A null context is accepted here and only
     * fails later, on the first call that reaches getResources() or ContextCompat with it. Calls
     * on unmapped values return before touching the context.
     */
    public ResourceIdHolder(Context context) {
        mContext = context;
    }

    /**
     * Looks the value up in the string/drawable registry and resolves the id with the held
     * context. The result is "" when the value is null, when its enum type has no table, or when
     * that table lacks the constant. Example: StringIds.CANCEL finds the StringIds table, gets
     * R.string.cancel and returns that text from mContext.
     */
    @Override
    public String stringFromEnum(Enum clazz) {
        return stringFromEnum(clazz, mContext);
    }

    /**
     * Returns a resolved colour int for a value in the colour registry, or 0 when nothing matches.
     * Only MyBetSettlementStatus and ColorIds have colour tables, so StringIds.CANCEL gives 0 here
     * even though it has a string entry.
     */
    @Override
    public int colorFromEnum(Enum clazz) {
        return colorFromEnum(clazz, mContext);
    }

    /**
     * Forwards to the private static colorStringFromEnum. That helper reads the colour registry,
     * not the string registry, and returns null rather than "" when the value has no colour entry.
     */
    @Override
    public String colorStringFromEnum(Enum clazz) {
        return colorStringFromEnum(clazz, mContext);
    }

    /**
     * Turns a packed colour int into an opaque colour by discarding its top byte and re-parsing
     * the rest. Unlike the other members, it reads no registry and no context.
     */
    @Override
    public int colorFromInt(int color) throws IllegalArgumentException {
        // The mask keeps only the low 24 bits, and "%06X" pads them to exactly six upper-case hex
        // digits, so the string is always "#RRGGBB". Example: 0x80FF0000 masks to 0xFF0000 and
        // becomes "#FF0000". A value of -1 masks to 0xFFFFFF and becomes "#FFFFFF".
        String hex = String.format("#%06X", 0xFFFFFF & color);
        // Color.parseColor gives a six-digit "#RRGGBB" string full alpha. So "#FF0000" comes back
        // as 0xFFFF0000, whatever alpha the input carried.
        return Color.parseColor(hex);
    }

    /**
     * Core lookup for the string/drawable registry, used by stringFromEnum and both
     * drawableFromEnum overloads. It returns null in three cases: a null argument, an enum type
     * with no table, or a table without that constant. The id may be a string or a drawable
     * resource, depending on which ids the value's type was registered with. Callers therefore
     * pick the accessor that matches the type's table.
     */
    @Nullable
    public static Integer resFromEnum(@Nullable Enum clazz) {
        // This guard comes first because getDeclaringClass below would throw a
        // NullPointerException on a null value.
        if (clazz == null) {
            return null;
        }

        // The table is found with getDeclaringClass, which returns the enum type itself even for a
        // constant declared with its own body. getClass on such a constant gives an anonymous
        // subclass. The static block registers every table under the plain enum class, for example
        // StringIds.class.
        final Map<? extends Enum, Integer> objectIntegerMap = clazzToStringValueMap.get(clazz.getDeclaringClass());
        // A type never registered in the static block ends here, such as an enum outside the
        // imported set. The caller gets null rather than an exception.
        if (objectIntegerMap == null) {
            return null;
        } else {
            // The table belongs to the constant's own enum type, so get returns that constant's
            // id. It returns null for a constant its block left out, such as
            // MyBetSettlementStatus.OPEN, which has a colour entry but no string entry.
            return objectIntegerMap.get(clazz);
        }
    }

    @Nonnull
    public static String stringFromEnum(@Nullable Enum clazz, Context context) {
        final Integer titleRes = resFromEnum(clazz);
        if (titleRes == null) {
            return "";
        }
        // The id is resolved at call time against the given context. The text therefore follows
        // that context's current resource configuration, such as its locale.
        return context.getResources().getString(titleRes);
    }

    /**
     * Gives a heading for a whole enum type rather than for one constant, read from
     * titleByEnumValueMap. In the static block only DeepLink.class is registered there. So
     * titleStringFromEnum(DeepLink.class, context) returns the deep_link_error_header text, and
     * any other class returns "".
     */
    @Nonnull
    public static String titleStringFromEnum(@Nullable Class clazz, Context context) {
        // HashMap.get accepts a null key and simply finds nothing, so a null class ends in ""
        // below rather than throwing.
        final Integer titleRes = titleByEnumValueMap.get(clazz);
        if (titleRes == null) {
            return "";
        }
        return context.getResources().getString(titleRes);
    }

    /**
     * Drawable counterpart of stringFromEnum, reading the same registry through resFromEnum. It
     * returns null on a miss and otherwise hands the id to ContextCompat.getDrawable. The tables
     * filled with R.drawable ids are UserMenuIcons, MyBetsIcon and Countries. Example:
     * Countries.World1 maps to R.drawable.world, the same image as Countries.World.
     */
    @Nullable
    public static Drawable drawableFromEnum(@Nullable Enum clazz, Context context) {
        Integer resId = resFromEnum(clazz);
        if (resId == null) {
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Overload that substitutes defaultDrawable whenever resFromEnum gives null. That covers a
     * null value, an unregistered type and a constant missing from its table. Example: a Countries
     * constant with no put in the country block loads the given default instead of producing no
     * drawable.
     */
    public static Drawable drawableFromEnum(@Nullable Enum clazz, Context context, @DrawableRes int defaultDrawable) {
        Integer resId = resFromEnum(clazz);

        // The conditional has type int, so resId is unboxed only when it was tested non-null. A
        // miss therefore cannot cause an unboxing NullPointerException.
        return ContextCompat.getDrawable(context, resId != null ? resId : defaultDrawable);
    }

    /**
     * Colour-registry twin of resFromEnum. It returns null for a null value, an enum type with no
     * colour table, or a constant missing from that table. The table is looked up by
     * clazz.getClass(), the constant's runtime class.
     */
    @Nullable
    private static Integer colorResFromEnum(@Nullable Enum clazz) {
        // Same guard as in resFromEnum: calling getClass on null below would throw.
        if (clazz == null) {
            return null;
        }

        final Map<? extends Enum, Integer> objectIntegerMap = clazzToColorValueMap.get(clazz.getClass());
        // clazzToColorValueMap holds only MyBetSettlementStatus and ColorIds, so any other enum
        // type reaches this branch and yields null.
        if (objectIntegerMap == null) {
            return null;
        } else {
            return objectIntegerMap.get(clazz);
        }
    }

    /**
     * Returns an ARGB colour resolved through ContextCompat.getColor, or 0 when nothing is mapped.
     * Since 0 equals Color.TRANSPARENT, an unmapped value paints nothing instead of failing.
     * Example: MyBetSettlementStatus.LOST resolves R.color.text_colour1, and
     * MyBetSettlementStatus.OPEN resolves R.color.text_colour8.
     */
    public static int colorFromEnum(@Nullable Enum clazz, Context context) {
        final Integer clazzRes = colorResFromEnum(clazz);
        if (clazzRes == null) {
            return 0;
        } else {
            return ContextCompat.getColor(context, clazzRes);
        }
    }

    /**
     * Private helper behind the interface method of the same name. Unlike stringFromEnum, it
     * returns null, not "", when the value has no colour entry. A colour resource id found in the
     * colour registry is passed to getResources().getString.
     */
    private static String colorStringFromEnum(@Nullable Enum clazz, Context context) {
        final Integer titleRes = colorResFromEnum(clazz);
        if (titleRes == null) {
            return null;
        }
        return context.getResources().getString(titleRes);
    }

    /**
     * Only ACCA gets special handling, because its label depends on how many picks the slip holds.
     * Every other BetType, such as SINGLE, TRIXIE or GOLIATH, takes its fixed label from the
     * BetType table and ignores picksCount. Example: (TRIXIE, 3) returns the bs_system_type_trixie
     * text. A null type throws at the switch, as with any switch on a null enum.
     */
    @Override
    public String betTypeStringByPicksCount(@Nonnull BetType type, int picksCount) {
        switch (type) {
            case ACCA:
                return accaStringByPicksCount(picksCount);
            default:
                return stringFromEnum(type, mContext);
        }
    }

    /**
     * Builds an accumulator label with the pick count appended. Counts of 2 and 3 use their own
     * fold strings. Any other count of 0 or more uses the BetPlacementMode.ACCA text, which is
     * R.string.bs_mode_multi. A negative count yields "". Examples: 2 gives the 2fold text
     * followed by " (2)", 6 gives the multi text followed by " (6)", and -1 gives "".
     */
    @Nonnull
    @Override
    public String accaStringByPicksCount(int picksCount) {
        // null marks "no label". It stays null only when the default branch receives a negative
        // count.
        String text = null;
        switch (picksCount) {
            case 2:
                text = mContext.getResources().getString(R.string.bs_system_type_2fold);
                break;
            case 3:
                text = mContext.getResources().getString(R.string.bs_system_type_3fold);
                break;
            default:
                // The test picksCount > -1 lets 0 and 1 through. A slip with zero or one pick
                // still gets the multi text plus " (0)" or " (1)".
                if (picksCount > -1) {
                    // This calls the instance stringFromEnum, so the text comes from mContext and
                    // from the BetPlacementMode table, not the BetType table. Both tables map ACCA
                    // to R.string.bs_mode_multi.
                    text = stringFromEnum(BetPlacementMode.ACCA);
                }
        }

        // The count suffix is added once here for every branch, giving the form "label (count)".
        // The null test is what turns a negative count into an empty result.
        return text != null ? text + " (" + picksCount + ")" : "";
    }

    /**
     * Static title builder for a BetType. Unlike accaStringByPicksCount, it appends no pick count,
     * and its fallback label comes from the BetType table. Examples: (ACCA, 2) returns the 2fold
     * text alone, (ACCA, 5) returns the bs_mode_multi text from the BetType.ACCA entry, and
     * (YANKEE, 5) ignores the count entirely.
     */
    public static String getTitleByBetType(@Nonnull Context context, @Nonnull BetType betType, int picksCount) {
        switch (betType) {
            case ACCA:
                switch (picksCount) {
                    case 2:
                        return context.getString(R.string.bs_system_type_2fold);
                    case 3:
                        return context.getString(R.string.bs_system_type_3fold);
                    default:
                        // This break leaves only the inner switch. The outer case ACCA has no
                        // break of its own, so control falls through into the outer default and
                        // returns the ACCA label from the BetType table. Without that fall-through
                        // the method could end without a return and would not compile.
                        break;
                }
            default:
                return stringFromEnum(betType, context);
        }
    }

    /**
     * Registry from an enum type to its EnumMap of string or drawable resource ids. It is read
     * through resFromEnum by stringFromEnum and both drawableFromEnum overloads, and is filled
     * only in the static block below. Static initialisers run in textual order, so these three
     * declarations must stay above the static block that uses them.
     */
    protected static Map<Class<? extends Enum>, Map<? extends Enum, Integer>> clazzToStringValueMap = new HashMap<>();
    /**
     * Colour registry read by colorResFromEnum, holding R.color ids for MyBetSettlementStatus and
     * ColorIds. MyBetSettlementStatus is also in the string registry with a separate EnumMap, so
     * its label and its colour can change independently.
     */
    protected static Map<Class<? extends Enum>, Map<? extends Enum, Integer>> clazzToColorValueMap = new HashMap<>();
    /**
     * Maps a whole enum type to one title string id. It is read only by titleStringFromEnum and
     * filled with a single entry in the DeepLink block.
     */
    protected static Map<Class<? extends Enum>, Integer> titleByEnumValueMap = new HashMap<>();

    static {


        {
            // Every block of the static initialiser builds one EnumMap for one enum type and
            // registers it under that type's class. Each block sits in its own braces to scope its
            // local variable, which is why names such as mainMenuItemIntegerMap,
            // marketSortOrderIntegerMap and mySettlementStatusResourceIdHashMap are reused.
            // Registering a class twice in one registry would replace the earlier table. Any
            // StringIds constant left without a put returns "" from stringFromEnum.
            Map<StringIds, Integer> stringIdsIntegerMap = new EnumMap<>(StringIds.class);
            stringIdsIntegerMap.put(StringIds.STAKE, R.string.bs_stake);
            stringIdsIntegerMap.put(StringIds.STAKE_FREE_BET, R.string.bs_free_bet_stake);
            stringIdsIntegerMap.put(StringIds.TOTAL_STAKE, R.string.bs_total_stake);
            stringIdsIntegerMap.put(StringIds.UNIT_STAKE, R.string.bs_unit_stake);
            stringIdsIntegerMap.put(StringIds.TOTAL_STAKE_FREE_BET, R.string.bs_total_free_bet_stake);
            stringIdsIntegerMap.put(StringIds.RETURN, R.string.my_bets_return);
            stringIdsIntegerMap.put(StringIds.TO_RETURN, R.string.bs_to_return);
            stringIdsIntegerMap.put(StringIds.MAX_RETURN, R.string.my_bets_details_max_return);
            stringIdsIntegerMap.put(StringIds.TO_RETURN_INCL_BONUS, R.string.acca_boost_to_return_incl_bonus);
            stringIdsIntegerMap.put(StringIds.DATE_OF_BET_PLACEMENT, R.string.my_bets_details_date_of_bet_placement);
            stringIdsIntegerMap.put(StringIds.DATE_OF_BET_SETTLEMENT, R.string.my_bets_details_date_of_bet_settlement);
            stringIdsIntegerMap.put(StringIds.BET_ID, R.string.bet_id);
            // The success, failure and error headers are separate constants for one bet and for
            // many bets. The caller chooses the constant by count, and this table only supplies
            // the matching text.
            stringIdsIntegerMap.put(StringIds.SUMMARY_SECTION_HEADER_SUCCESS_ONE_BET, R.string.bs_successfully_placed_bet);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SECTION_HEADER_SUCCESS_MANY_BET, R.string.bs_successfully_placed_bets);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SECTION_HEADER_GENERAL_ERROR, R.string.bs_bet_placement_general_error_title);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SECTION_HEADER_ONE_BET_ONE_ERROR, R.string.bs_bet_placement_one_bet_error);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SECTION_HEADER_SEVERAL_BETS_ONE_ERROR, R.string.bs_bet_placement_several_bets_error);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_ONE_BET, R.string.bs_unsuccessfully_placed_bet);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_MANY_BET, R.string.bs_unsuccessfully_placed_bets);
            // The system-bet failure headers reuse the single-bet failure strings, so both
            // sections show the same wording for one bet and for many.
            stringIdsIntegerMap.put(StringIds.SUMMARY_SYSTEM_SECTION_HEADER_FAIL_ONE_BET, R.string.bs_unsuccessfully_placed_bet);
            stringIdsIntegerMap.put(StringIds.SUMMARY_SYSTEM_SECTION_HEADER_FAIL_MANY_BET, R.string.bs_unsuccessfully_placed_bets);
            stringIdsIntegerMap.put(StringIds.SUMMARY_HEADER_GENERAL_MESSAGE_FOR_ONE_ERROR, R.string.bs_bet_placement_one_of_several_bets_error);
            stringIdsIntegerMap.put(StringIds.SUMMARY_HEADER_GENERAL_MESSAGE_FOR_SEVERAL_ERRORS, R.string.bs_bet_placement_several_of_several_bets_error);
            stringIdsIntegerMap.put(StringIds.SUMMARY_GENERAL_ERROR, R.string.bs_bet_placement_general_error_message);
            stringIdsIntegerMap.put(StringIds.CASH_OUT, R.string.cash_out);
            stringIdsIntegerMap.put(StringIds.TODAY, R.string.today);
            stringIdsIntegerMap.put(StringIds.TOMORROW, R.string.tomorrow);
            // The four partial cash-out amounts each have their own string. They are looked up
            // through StringIds, separately from the PartialCashOutStringIds table further down.
            stringIdsIntegerMap.put(StringIds.PARTIAL_CASH_OUT_25, R.string.partial_cash_out_25);
            stringIdsIntegerMap.put(StringIds.PARTIAL_CASH_OUT_50, R.string.partial_cash_out_50);
            stringIdsIntegerMap.put(StringIds.PARTIAL_CASH_OUT_75, R.string.partial_cash_out_75);
            stringIdsIntegerMap.put(StringIds.PARTIAL_CASH_OUT_100, R.string.partial_cash_out_100);
            stringIdsIntegerMap.put(StringIds.BETSLIP_FOOTER_FREE_BET_TITLE, R.string.bs_stake_free_bet);
            stringIdsIntegerMap.put(StringIds.BETSLIP_STARTING_PRICE_TITLE, R.string.horse_racing_starting_price_abbreviation);
            stringIdsIntegerMap.put(StringIds.BETSLIP_SYSTEM_MAX_RETURN, R.string.portal_page_multiples_max_return);
            // BETSLIP_ERROR_GENERAL and SUMMARY_GENERAL_ERROR share
            // R.string.bs_bet_placement_general_error_message, so changing that resource changes
            // both texts.
            stringIdsIntegerMap.put(StringIds.BETSLIP_ERROR_GENERAL, R.string.bs_bet_placement_general_error_message);
            stringIdsIntegerMap.put(StringIds.BET_BUILDER, R.string.bet_builder);
            stringIdsIntegerMap.put(StringIds.INPLAY, R.string.in_play_in_play);
            stringIdsIntegerMap.put(StringIds.FREE_BET, R.string.freebet);
            stringIdsIntegerMap.put(StringIds.FREE_BET_BRAND_NAME, R.string.freebet_voucher_brand_name);
            stringIdsIntegerMap.put(StringIds.MINIMUM_BET_NOT_REACHED, R.string.bs_item_not_reached);
            stringIdsIntegerMap.put(StringIds.EACH_WAY, R.string.bs_each_way);
            stringIdsIntegerMap.put(StringIds.EACH_WAY_TERMS, R.string.bs_each_way_place_terms_text);
            // The visualization entries give the text for each match-event constant. Their team
            // colours live in the ColorIds colour table, not here.
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_START, R.string.visualization_start);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_FINISHED, R.string.visualization_finish);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_THROW_IN, R.string.visualization_throw_in);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_PENALTY_SHOOTOUT, R.string.visualization_penalty_shootout);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_PENALTY, R.string.visualization_penalty);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_GOAL, R.string.visualization_goal);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_FOUL, R.string.visualization_foul);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_GOAL_CANCEL, R.string.visualization_cancel_goal);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_RED_CARD_CANCEL, R.string.visualization_cancel_red_card);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_DANGER, R.string.visualization_danger);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_YELLOW_CARD_CANCEL, R.string.visualization_cancel_yellow_card);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_YELLOW_RED_CARD_CANCEL, R.string.visualization_cancel_yellow_red_card);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_OVERTIME_BREAK, R.string.visualization_overtime_break);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_HALFTIME_BREAK, R.string.visualization_halftime_break);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_SECOND_HALF_START, R.string.visualization_2nd_half_start);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_OVERTIME_START, R.string.visualization_overtime_start);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_OVERTIME_END, R.string.visualization_overtime_end);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_SHOT_OFF_TARGET, R.string.visualization_shot_off_target);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_SHOT_ON_TARGET, R.string.visualization_shot_on_target);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_SHOT_ON_WOODWORK, R.string.visualization_shot_on_woodwork);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_GOALKEEPER_SAVE, R.string.visualization_goalkeeper_save);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_INJURY_BREAK, R.string.visualization_injury_break);
            stringIdsIntegerMap.put(StringIds.VISUALIZATION_SUBSTITUTION, R.string.visualization_substitution);
            // The three positional tricast constants have their own strings, while
            // HORSE_TRICAST_ALL reuses the My Bets "all" filter text.
            stringIdsIntegerMap.put(StringIds.HORSE_TRICAST_1ST, R.string.first_enum);
            stringIdsIntegerMap.put(StringIds.HORSE_TRICAST_2ND, R.string.second_enum);
            stringIdsIntegerMap.put(StringIds.HORSE_TRICAST_3RD, R.string.third_enum);
            stringIdsIntegerMap.put(StringIds.HORSE_TRICAST_ALL, R.string.my_bets_filter_all);
            stringIdsIntegerMap.put(StringIds.HORSE_STRAIGHT_FORECAST, R.string.horse_racing_straight_forecast);
            stringIdsIntegerMap.put(StringIds.HORSE_STRAIGHT_TRICAST, R.string.horse_racing_straight_tricast);
            stringIdsIntegerMap.put(StringIds.HORSE_REVERSE_FORECAST, R.string.horse_racing_reverse_forecast);
            stringIdsIntegerMap.put(StringIds.HORSE_COMBINATION_FORECAST, R.string.horse_racing_combination_forecast_number_of_bets);
            stringIdsIntegerMap.put(StringIds.HORSE_COMBINATION_TRICAST, R.string.horse_racing_combination_tricast_number_of_bets);
            stringIdsIntegerMap.put(StringIds.HORSE_BETTING_WO_1, R.string.horse_racing_betting_wo_1);
            stringIdsIntegerMap.put(StringIds.HORSE_BETTING_WO_2, R.string.horse_racing_betting_wo_2);

            // The statistic widget constants come in three groups by suffix, each registered with
            // its own string ids. A group without an entry for a given widget returns "" for it.
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_LMT_N, R.string.statistic_widget_lmt_n);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_H2H_N, R.string.statistic_widget_h2h_n);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_IP_STATS_N, R.string.statistic_widget_ipstats_n);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_LAST_MATCHES_N, R.string.statistic_widget_last_matches_n);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_WIN_PROBABILITY_N, R.string.statistic_widget_win_probability_n);

            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_H2H_S, R.string.statistic_widget_h2h_s);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_IP_STATS_S, R.string.statistic_widget_ipstats_s);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_LAST_MATCHES_S, R.string.statistic_widget_last_matches_s);

            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_IP_COMMENTARY_F, R.string.statistic_widget_commentary);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_IP_STATS_F, R.string.statistic_widget_stats);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_IP_LINEUP_F, R.string.statistic_widget_lineup);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_H2H_F, R.string.statistic_widget_h2h_form);
            stringIdsIntegerMap.put(StringIds.STATISTIC_WIDGET_LEAGUE_TABLE_F, R.string.statistic_widget_league_table);

            stringIdsIntegerMap.put(StringIds.LOG_OUT_AUTO_LOGIN, R.string.log_out_automatic_login);
            stringIdsIntegerMap.put(StringIds.LOG_OUT_FINGERPRINT, R.string.log_out_fingerprint);

            stringIdsIntegerMap.put(StringIds.LOGIN_WARNING_DIALOG_TITLE, R.string.login_pop_up_disable_login_option_header);
            stringIdsIntegerMap.put(StringIds.LOGIN_WARNING_DIALOG_DESCRIPTION, R.string.login_pop_up_switch_off_login_option_body);

            stringIdsIntegerMap.put(StringIds.LOGOUT_DIALOG_TITLE, R.string.log_out_pop_up_header);
            stringIdsIntegerMap.put(StringIds.LOGOUT_DIALOG_DESCRIPTION, R.string.log_out_pop_up_body);
            stringIdsIntegerMap.put(StringIds.LOGOUT_DIALOG_DECLINE_BUTTON_TEXT, R.string.log_out_pop_up_decline);
            stringIdsIntegerMap.put(StringIds.LOGOUT_DIALOG_ACCEPT_BUTTON_TEXT, R.string.log_out_pop_accept);

            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_TITLE, R.string.reality_check_dialog_title);
            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_SESSION_EXPIRATION, R.string.reality_check_session_exceed);
            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_CURRENT_TIME, R.string.reality_check_current_time);
            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_LOG_OUT, R.string.reality_check_log_out);
            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_CONTINUE, R.string.reality_check_continue);
            stringIdsIntegerMap.put(StringIds.REALITY_CHECK_ACCOUNT_HISTORY, R.string.reality_check_view_account_history);

            stringIdsIntegerMap.put(StringIds.CANCEL, R.string.cancel);
            stringIdsIntegerMap.put(StringIds.VERIFY, R.string.verify);

            stringIdsIntegerMap.put(StringIds.VERIFY_ACCOUNT, R.string.restrict_action_account_verification_button_title);

            stringIdsIntegerMap.put(StringIds.GENERAL_ERROR_TITLE, R.string.in_play_casino_general_error_title);
            stringIdsIntegerMap.put(StringIds.GENERAL_ERROR_DESCRIPTION, R.string.in_play_casino_general_error_message);

            stringIdsIntegerMap.put(StringIds.KYC_UNVERIFIED_ERROR_TITLE, R.string.in_play_casino_kyc_unverified_error_title);
            stringIdsIntegerMap.put(StringIds.KYC_UNVERIFIED_ERROR_DESCRIPTION, R.string.in_play_casino_kyc_unverified_error_message);

            stringIdsIntegerMap.put(StringIds.DEPOSIT_DISABLE_ERROR_TITLE, R.string.restrict_deposit_disable_title);
            // The deposit and withdraw KYC descriptions both point to
            // R.string.restrict_action_account_verification_text, so they show identical text.
            stringIdsIntegerMap.put(StringIds.DEPOSIT_KYC_UNVERIFIED_ERROR_DESCRIPTION, R.string.restrict_action_account_verification_text);
            stringIdsIntegerMap.put(StringIds.DEPOSIT_DISABLE_ERROR_DESCRIPTION, R.string.restrict_deposit_disable_text);
            stringIdsIntegerMap.put(StringIds.CONTACT_US, R.string.restrict_action_contact_us_button_title);

            stringIdsIntegerMap.put(StringIds.WITHDRAW_KYC_UNVERIFIED_ERROR_DESCRIPTION, R.string.restrict_action_account_verification_text);
            stringIdsIntegerMap.put(StringIds.WITHDRAW_DISABLE_ERROR_TITLE, R.string.restrict_withdraw_disable_title);
            stringIdsIntegerMap.put(StringIds.WITHDRAW_DISABLE_ERROR_DESCRIPTION, R.string.restrict_withdraw_disable_text);

            stringIdsIntegerMap.put(StringIds.IN_PLAY_HIGHLIGHTS, R.string.inplay_highlights);

            stringIdsIntegerMap.put(StringIds.ACCA_BOOST, R.string.acca_boost);
            stringIdsIntegerMap.put(StringIds.MY_BETS_BONUS_INCLUDED, R.string.acca_boost_my_bets_incl_bonus);
            stringIdsIntegerMap.put(StringIds.MY_BETS_TO_WIN, R.string.acca_boost_my_bets_to_win);
            stringIdsIntegerMap.put(StringIds.GAMES_HISTORY_TITLE, R.string.portal_page_games_history_title);

            stringIdsIntegerMap.put(StringIds.DOCUMENT_UPLOAD_ACCOUNT_VERIFICATION, R.string.document_upload_account_verification_title);
            stringIdsIntegerMap.put(StringIds.DOCUMENT_UPLOAD_ID_CAPTURE, R.string.document_upload_id_capture);
            stringIdsIntegerMap.put(StringIds.DOCUMENT_UPLOAD_ID_VERIFICATION, R.string.document_upload_id_verification);

            // The StringIds table is registered under StringIds.class, the key resFromEnum finds
            // through getDeclaringClass.
            clazzToStringValueMap.put(StringIds.class, stringIdsIntegerMap);
        }


        {
            // Header labels for category list sections. Only these four CategoryType constants
            // resolve to text; any other constant returns "".
            Map<CategoryHeaderListItemData.CategoryType, Integer> headerTypeIntMap = new EnumMap<>(CategoryHeaderListItemData.CategoryType.class);
            headerTypeIntMap.put(CategoryHeaderListItemData.CategoryType.FAVORITED, R.string.header_favourited);
            headerTypeIntMap.put(CategoryHeaderListItemData.CategoryType.FEATURED, R.string.header_featured);
            headerTypeIntMap.put(CategoryHeaderListItemData.CategoryType.ALL_SPORTS, R.string.header_all_sports);
            headerTypeIntMap.put(CategoryHeaderListItemData.CategoryType.ALL_COMPETITIONS, R.string.header_all_competitions);

            clazzToStringValueMap.put(CategoryHeaderListItemData.CategoryType.class, headerTypeIntMap);
        }

        {
            // The partial cash-out strings have their own enum and table, kept apart from
            // StringIds. That includes ten numbered detail rows, DETAILS_ROW_1 to DETAILS_ROW_10,
            // each with its own string id.
            Map<PartialCashOutStringIds, Integer> cashOutStringIdsIntegerMap = new EnumMap<>(PartialCashOutStringIds.class);

            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_1, R.string.my_bets_details_partial_cash_out_1);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_2, R.string.my_bets_details_partial_cash_out_2);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_3, R.string.my_bets_details_partial_cash_out_3);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_4, R.string.my_bets_details_partial_cash_out_4);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_5, R.string.my_bets_details_partial_cash_out_5);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_6, R.string.my_bets_details_partial_cash_out_6);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_7, R.string.my_bets_details_partial_cash_out_7);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_8, R.string.my_bets_details_partial_cash_out_8);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_9, R.string.my_bets_details_partial_cash_out_9);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_ROW_10, R.string.my_bets_details_partial_cash_out_10);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_PARTIAL_CASH_OUT, R.string.my_bets_details_partial_cash_out);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.DETAILS_TOTAL_CASH_OUT, R.string.my_bets_details_total_cash_out);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.PARTIAL_CASH_OUT_CUSTOM_VALUE, R.string.my_bets_partial_cash_out_custom_value);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.PARTIALLY_CASHED_OUT, R.string.my_bets_partially_cashed_out);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.PARTIAL_CASH_OUT, R.string.my_bets_partial_cash_out);
            cashOutStringIdsIntegerMap.put(PartialCashOutStringIds.PARTIAL_CASH_OUT_NEW_POTENTIAL_WINNINGS, R.string.my_bets_cash_out_confirmation_new_potential_winning);

            clazzToStringValueMap.put(PartialCashOutStringIds.class, cashOutStringIdsIntegerMap);
        }

        {
            // Placement-mode labels. accaStringByPicksCount reads the ACCA entry,
            // R.string.bs_mode_multi, for counts other than 2 and 3. YOUR_BET shares
            // R.string.bet_builder with StringIds.BET_BUILDER and MyBetType.YOURBET.
            Map<BetPlacementMode, Integer> betPlacementModeIntegerMap = new EnumMap<>(BetPlacementMode.class);

            betPlacementModeIntegerMap.put(BetPlacementMode.SINGLE, R.string.bs_mode_single);
            betPlacementModeIntegerMap.put(BetPlacementMode.ACCA, R.string.bs_mode_multi);
            betPlacementModeIntegerMap.put(BetPlacementMode.SYSTEM, R.string.bs_mode_system);
            betPlacementModeIntegerMap.put(BetPlacementMode.YOUR_BET, R.string.bet_builder);

            clazzToStringValueMap.put(BetPlacementMode.class, betPlacementModeIntegerMap);
        }

        {
            // Fixed labels for each BetType. betTypeStringByPicksCount sends ACCA to
            // accaStringByPicksCount instead of reading it here, so the ACCA entry below serves
            // getTitleByBetType's fallback and direct stringFromEnum calls.
            Map<BetType, Integer> betTypeIntegerMap = new EnumMap<>(BetType.class);

            betTypeIntegerMap.put(BetType.SINGLE, R.string.bs_system_type_singles);
            betTypeIntegerMap.put(BetType.TWO_FOLDS, R.string.bs_system_type_2folds);
            betTypeIntegerMap.put(BetType.THREE_FOLDS, R.string.bs_system_type_3folds);
            betTypeIntegerMap.put(BetType.FOUR_FOLDS, R.string.bs_system_type_4folds);
            betTypeIntegerMap.put(BetType.FIVE_FOLDS, R.string.bs_system_type_5folds);
            betTypeIntegerMap.put(BetType.SIX_FOLDS, R.string.bs_system_type_6folds);
            betTypeIntegerMap.put(BetType.SEVEN_FOLDS, R.string.bs_system_type_7folds);
            betTypeIntegerMap.put(BetType.TRIXIE, R.string.bs_system_type_trixie);
            betTypeIntegerMap.put(BetType.YANKEE, R.string.bs_system_type_yankee);
            betTypeIntegerMap.put(BetType.HEINZ, R.string.bs_system_type_heinz);
            betTypeIntegerMap.put(BetType.PATENT, R.string.bs_system_type_patent);
            betTypeIntegerMap.put(BetType.CANADIAN, R.string.bs_system_type_canadian);
            betTypeIntegerMap.put(BetType.LUCKY_15, R.string.bs_system_type_lucky15);
            betTypeIntegerMap.put(BetType.LUCKY_31, R.string.bs_system_type_lucky31);
            betTypeIntegerMap.put(BetType.LUCKY_63, R.string.bs_system_type_lucky63);
            betTypeIntegerMap.put(BetType.SUPER_HEINZ, R.string.bs_system_type_superheinz);
            betTypeIntegerMap.put(BetType.GOLIATH, R.string.bs_system_type_goliath);

            betTypeIntegerMap.put(BetType.ACCA, R.string.bs_mode_multi);

            clazzToStringValueMap.put(BetType.class, betTypeIntegerMap);
        }

        {

            // My Bets bet types mirror the placement modes and add the racing cast types.
            // REVERSEFORECAST uses its own _my_bets string, unlike
            // StringIds.HORSE_REVERSE_FORECAST.
            Map<MyBetType, Integer> myBetTypeIntegerMap = new EnumMap<>(MyBetType.class);

            myBetTypeIntegerMap.put(MyBetType.SINGLE, R.string.bs_system_type_singles);
            myBetTypeIntegerMap.put(MyBetType.ACCA, R.string.bs_mode_multi);
            myBetTypeIntegerMap.put(MyBetType.SYSTEM, R.string.bs_mode_system);
            myBetTypeIntegerMap.put(MyBetType.YOURBET, R.string.bet_builder);

            myBetTypeIntegerMap.put(MyBetType.STRAIGHTFORECAST, R.string.horse_racing_straight_forecast);
            myBetTypeIntegerMap.put(MyBetType.STRAIGHTTRICAST, R.string.horse_racing_straight_tricast);
            myBetTypeIntegerMap.put(MyBetType.REVERSEFORECAST, R.string.horse_racing_reverse_forecast_my_bets);
            myBetTypeIntegerMap.put(MyBetType.COMBINATIONFORECAST, R.string.horse_racing_combination_forecast_number_of_bets);
            myBetTypeIntegerMap.put(MyBetType.COMBINATIONTRICAST, R.string.horse_racing_combination_tricast_number_of_bets);

            clazzToStringValueMap.put(MyBetType.class, myBetTypeIntegerMap);
        }

        {
            // Row labels for the bet details summary. STAKE and MAX_RETURN use the my_bets_details
            // strings, separate from the StringIds entries with similar names.
            Map<MyBetDetailsSummaryRowData.Type, Integer> detailsSummaryRowTypeIntegerMap = new EnumMap<>(MyBetDetailsSummaryRowData.Type.class);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.BET_TYPE, R.string.empty);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.FREE_BET, R.string.freebet);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.STAKE, R.string.my_bets_details_stake);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.UNIT_STAKE, R.string.my_bets_details_unit_stake);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.TOTAL_STAKE, R.string.my_bets_details_total_stake);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.RESULT, R.string.my_bets_details_result);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.TO_RETURN, R.string.my_bets_details_to_return);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.MAX_RETURN, R.string.my_bets_details_max_return);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.RETURNS, R.string.my_bets_details_returns);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.BET_PLACED, R.string.bs_bet_placed);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.BET_SETTLED, R.string.my_bets_bet_settled);
            detailsSummaryRowTypeIntegerMap.put(MyBetDetailsSummaryRowData.Type.BET_ID, R.string.my_bets_details_bet_id);

            clazzToStringValueMap.put(MyBetDetailsSummaryRowData.Type.class, detailsSummaryRowTypeIntegerMap);
        }

        {
            // Settlement labels. UNDEFINED reuses the PLACED text. OPEN has no entry here, so its
            // label is "" even though the colour table below gives it a colour.
            Map<MyBetSettlementStatus, Integer> mySettlementStatusResourceIdHashMap = new EnumMap<>(MyBetSettlementStatus.class);


            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.WON, R.string.my_bets_won);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.LOST, R.string.my_bets_lost);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.CANCELED, R.string.my_bets_cancelled);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.CASHED_OUT, R.string.my_bets_cashed_out);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.PLACED, R.string.my_bets_placed);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.HALF_WON, R.string.my_bets_half_won);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.HALF_LOST, R.string.my_bets_half_lost);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.UNDEFINED, R.string.my_bets_placed);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.DRAW, R.string.my_bets_draw);

            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.NON_RUNNER, R.string.my_bets_withdrawn);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.WON_DEAD_HEAT, R.string.my_bets_won_dead_heat);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.PLACE_DEAD_HEAT, R.string.my_bets_placed_dead_heat);

            clazzToStringValueMap.put(MyBetSettlementStatus.class, mySettlementStatusResourceIdHashMap);
        }

        {
            // Only ANY and HIGHER have labels. Any other OddsAcceptance constant resolves to "".
            Map<ISettings.OddsAcceptance, Integer> oddsAcceptanceIntegerMap = new EnumMap<>(ISettings.OddsAcceptance.class);

            oddsAcceptanceIntegerMap.put(ISettings.OddsAcceptance.ANY, R.string.my_bets_cash_out_confirmation_any_changes);
            oddsAcceptanceIntegerMap.put(ISettings.OddsAcceptance.HIGHER, R.string.my_bets_cash_out_confirmation_higher_changes);

            clazzToStringValueMap.put(ISettings.OddsAcceptance.class, oddsAcceptanceIntegerMap);
        }

        {
            // Text for each bet placement response type, registered under
            // Error.ResponseType.class. The later Error.Type table is a different key, so
            // constants with the same name, such as STAKE_TOO_HIGH in both enums, resolve to
            // different strings.
            Map<Error.ResponseType, Integer> bsBetPlacementErrorResIdMap = new EnumMap<>(Error.ResponseType.class);

            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INVALID_SELECTION, R.string.bs_bet_placement_error_InvalidSelection);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.BET_SELECTION_MAPPING_NOT_VALID, R.string.bs_bet_placement_error_BetSelectionMappingIsNotValid);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.STAKE_TOO_LOW, R.string.bs_bet_placement_error_StakeTooLow);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.STAKE_TOO_HIGH, R.string.bs_bet_placement_error_StakeTooHigh);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.ODDS_NOT_MATCH, R.string.bs_bet_placement_error_OddsNotMatch);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SELECTION_NOT_ALLOWED_IN_BET_TYPE, R.string.bs_bet_placement_error_SelectionNotAllowedInBetType);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.COMBO_NOT_ALLOWED, R.string.bs_bet_placement_error_ComboNotAllowed);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.POINTS_CHANGED, R.string.bs_bet_placement_error_PointsChanged);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SELECTION_CLOSED, R.string.bs_bet_placement_error_SelectionClosed);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SELECTION_SUSPENDED, R.string.bs_bet_placement_error_SelectionSuspended);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.RACING_CAST_NOT_AVAILABLE, R.string.bs_bet_placement_error_RacingCastNotAvailable);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INVALID_CAST_BET_POSITION, R.string.bs_bet_placement_error_InvalidCastBetPosition);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.LEAGUE_NOT_CLIENT_SIDE, R.string.bs_bet_placement_error_LeagueIsNotClientSide);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.LINE_NOT_ENABLED, R.string.bs_bet_placement_error_LineIsNotEnagled);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.EVENT_NOT_CLIENT_SIDE, R.string.bs_bet_placement_error_EventIsNotClientSide);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.NEW_BET_BELOW_MINIMUM, R.string.bs_bet_placement_error_NewBetBelowMinimum);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBET_NOT_ALLOWED, R.string.bs_bet_placement_error_FreeBetNotAllowed);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBET_EXPIRED, R.string.bs_bet_placement_error_FreeBetExpired);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBET_NOT_FOUND, R.string.bs_bet_placement_error_FreeBetNotFound);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBETS_AMOUNT_NOT_FOUND, R.string.bs_bet_placement_error_FreeBetsAmountNotFound);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBETS_NUMBER_EXCEEDED, R.string.bs_bet_placement_error_FreeBetsNumberExceeded);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.FREEBET_PROPS_EXCEEDED, R.string.bs_bet_placement_error_freeBetPropertiesExceeded);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.WAIT_LIVE, R.string.bs_bet_placement_error_WaitLive);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.CUSTOMER_LIVE_BET_NOT_ALLOWED, R.string.bs_bet_placement_error_CustomerLiveBetNotAllowed);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.UNKNOWN_SELECTION, R.string.bs_bet_placement_error_UnknownSelections);

            // Response types without a put in this block have no message and return "" from
            // stringFromEnum.
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.MAX_BET_OVER, R.string.bs_bet_placement_error_MaxBetOver);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.MAX_EXPOSURE_REACHED, R.string.bs_bet_placement_error_MaxExposureReached);

            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INVALID_BET_TYPE, R.string.bs_bet_placement_error_InvalidBetTYpe);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.VALIDATION_ERROR, R.string.bs_bet_placement_error_ValidationError);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.ODDS_CHANGED, R.string.bs_bet_placement_error_OddsChanged);

            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INCORRECT_LINES_FOR_BET_TYPE, R.string.bs_bet_placement_error_IncorrectLinesforBetType);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INCORRECT_BET_TYPE, R.string.bs_bet_placement_error_IncorectBetType);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INVALID_POTENTIAL_RETURNS, R.string.bs_bet_placement_error_InvalidPotentialReturns);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.EW_ODDS_CHANGED, R.string.bs_bet_placement_error_EachWayOddsChanged);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SELECTION_NOT_FOUND, R.string.bs_bet_placement_error_SelectionNotFound);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.PURCHASE_NOT_ACCEPTED, R.string.bs_bet_placement_error_PurchaseNotAccepted);

            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SELF_IMPOSED_LIMIT_EXCEEDED, R.string.bs_bet_placement_error_SelfImposedLimitsExceeded);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.DECLINED_BY_TRADING_DECISION, R.string.bs_bet_placement_error_DeclinedByTradingDecision);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.MAX_NUMBER_OF_SELECTIONS_EXCEEDED, R.string.bs_bet_placement_error_MaxNumberOfSelectionsExceeded);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.INCOMPLETE_CUSTOMER_VERIFICATION, R.string.bs_bet_placement_error_IncompleteCustomerVerification);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.NOT_ENOUGH_MONEY, R.string.bs_bet_placement_error_NotEnoughMoney);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SEAMLESS_ERROR_160, R.string.bs_bet_placement_error_SeamlessError160);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.SEAMLESS_ERROR_170, R.string.bs_bet_placement_error_SeamlessError170);

            bsBetPlacementErrorResIdMap.put(Error.ResponseType.CUSTOMER_LIMITS_ERROR_STAKE_TOO_LOW, R.string.bs_bet_placement_error_customer_limits_error_stake_too_low);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.CUSTOMER_LIMITS_ERROR_STAKE_TOO_HIGH, R.string.bs_bet_placement_error_customer_limits_error_stake_too_high);
            bsBetPlacementErrorResIdMap.put(Error.ResponseType.CUSTOMER_LIMITS_ERROR_MAX_REBET_EXCEEDED, R.string.bs_bet_placement_error_CUSTOMER_LIMITS_ERROR_MAX_REBET_EXCEEDED);

            clazzToStringValueMap.put(Error.ResponseType.class, bsBetPlacementErrorResIdMap);
        }

        {
            // Each accumulator boost betslip state maps to its own scenario string, numbered 1 to
            // 5 in the order of the puts.
            Map<BetMessage.StateInfoMessage, Integer> stateInfoMessageIntegerMap = new EnumMap<>(BetMessage.StateInfoMessage.class);

            stateInfoMessageIntegerMap.put(BetMessage.StateInfoMessage.NOT_ENOUGH_PICKS_NUMBER_FOR_ACCA_BOOST, R.string.acca_boost_betslip_scenario1);
            stateInfoMessageIntegerMap.put(BetMessage.StateInfoMessage.HAS_NO_ENTERED_STAKE, R.string.acca_boost_betslip_scenario2);
            stateInfoMessageIntegerMap.put(BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_ACCA_BOOST, R.string.acca_boost_betslip_scenario3);
            stateInfoMessageIntegerMap.put(BetMessage.StateInfoMessage.HAS_NOT_SUIT_PICKS_FOR_ACCA_BOOST, R.string.acca_boost_betslip_scenario4);
            stateInfoMessageIntegerMap.put(BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_MAX_ACCA_BOOST, R.string.acca_boost_betslip_scenario5);

            clazzToStringValueMap.put(BetMessage.StateInfoMessage.class, stateInfoMessageIntegerMap);
        }

        {
            // Login error texts. Several error types share one message: ACCOUNT_RESTRICTED,
            // PLAYER_TERMINATED, PORTAL_ACCOUNT_LOCKED and PORTAL_ACCOUNT_FROZEN all resolve to
            // R.string.login_error_contact_us.
            Map<AuthorizationErrors.ErrorType, Integer> loginErrorValueMap = new EnumMap<>(AuthorizationErrors.ErrorType.class);

            loginErrorValueMap.put(AuthorizationErrors.ErrorType.WRONG_CREDENTIALS, R.string.login_error_incorrect_username_or_pass);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.ACCOUNT_TEMP_LOCKED, R.string.login_error_account_temporary_locked);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.INVALID_USER_ID, R.string.login_error_invalid_userid);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.CAPTCHA_REQUIRED, R.string.login_error_enter_captcha);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.INVALID_CAPTCHA, R.string.login_error_wrong_captcha);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PASSWORD_CHANGE_REQUIRED, R.string.login_error_change_password);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PLAYER_BLOCKED, R.string.login_error_player_blocked);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.TIMEOUT_ERROR, R.string.login_error_timeout);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.UNKNOWN_ERROR, R.string.login_error_unknown);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.RESTRICTED_COUNTRY, R.string.login_error_country_restricted);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.ACCOUNT_RESTRICTED, R.string.login_error_contact_us);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PLAYER_TERMINATED, R.string.login_error_contact_us);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.DATE_OF_BIRTH_EMPTY, R.string.login_error_dob_empty);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.ALREADY_LOGGED_IN, R.string.login_error_user_already_logged_in);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.TOO_MANY_ATTEMPTS, R.string.login_error_too_many_attempts);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.UNSUPPORTED_API_VERSION, R.string.login_error_unsupported_api_version);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.COOL_OFF, R.string.login_error_blocked_cool_off);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.REGISTRATION_LOGIN_FAIL, R.string.login_error_registration_autologin);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.TAC_DECLINED, R.string.login_error_accept_tc);

            // The portal error types reuse the strings of their non-portal counterparts, for
            // example PORTAL_TOO_MANY_ATTEMPTS uses the same text as TOO_MANY_ATTEMPTS.
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PORTAL_ACCOUNT_LOCKED, R.string.login_error_contact_us);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PORTAL_ACCOUNT_FROZEN, R.string.login_error_contact_us);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PORTAL_TOO_MANY_ATTEMPTS, R.string.login_error_too_many_attempts);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PORTAL_COUNTRY_RESTRICTED, R.string.login_error_country_restricted);
            loginErrorValueMap.put(AuthorizationErrors.ErrorType.PORTAL_EMAIL_NOT_VERIFIED, R.string.login_error_email_not_verified);

            clazzToStringValueMap.put(AuthorizationErrors.ErrorType.class, loginErrorValueMap);
        }

        {
            // Message per DeepLink target. Most targets share
            // R.string.external_deep_link_fail_message. REGISTRATION and FORGOT_PASSWORD each have
            // a different string, and a DeepLink constant without a put returns "".
            Map<DeepLink, Integer> deepLinkIntegerMap = new EnumMap<>(DeepLink.class);

            deepLinkIntegerMap.put(DeepLink.HOME, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.AZ, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.SPORT, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.COMPETITION, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.EVENT, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.MARKET, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.SELECTION, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.COUPON, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.COUPONS, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.CASHIER, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.REGISTRATION, R.string.user_already_registered_message);
            deepLinkIntegerMap.put(DeepLink.ACCOUNT_PAGE, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.ADD_TO_BETSLIP, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.MY_BETS, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.MY_BETS_DETAIL, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.OPEN_IN_APP_BROWSER, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.LIVE_CASINO_PAGE, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.OPEN_IN_APP_BROWSER_AUTH, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.FORGOT_PASSWORD, R.string.login_error_user_already_logged_in);
            deepLinkIntegerMap.put(DeepLink.ADD_TO_BETBUILDER, R.string.external_deep_link_fail_message);
            deepLinkIntegerMap.put(DeepLink.FIVES, R.string.external_deep_link_fail_message);

            clazzToStringValueMap.put(DeepLink.class, deepLinkIntegerMap);
            // This is the only entry in titleByEnumValueMap. It gives titleStringFromEnum a
            // heading for DeepLink messages, while the table above gives the body per constant.
            titleByEnumValueMap.put(DeepLink.class, R.string.deep_link_error_header);
        }

        {
            // Text for the user menu entries. LOGGED_IN_TITLE and LOGGED_OUT_TITLE are separate
            // constants, so the caller picks the heading by login state.
            Map<UserMenuStringIds, Integer> userMenuStringIdsIntegerMap = new EnumMap<>(UserMenuStringIds.class);

            userMenuStringIdsIntegerMap.put(UserMenuStringIds.LOGGED_IN_TITLE, R.string.more_hey_title);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.LOGGED_OUT_TITLE, R.string.more_more_title);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.FORGOT_PASS, R.string.more_forgot_password);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.TERM_CONDITIONS, R.string.menu_term_n_conditions);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.SPORTS_RULES, R.string.more_sports_rules);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.PRIVACY_POLICY, R.string.menu_privacy_policy);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.TERMS_PRIVACY, R.string.menu_terms_n_privacy);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.DEPOSIT, R.string.menu_deposit);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.WITHDRAW, R.string.more_withdraw);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.WITHDRAWAL, R.string.more_withdrawal);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.CANCEL_WITHDRAWAL, R.string.menu_cancel_withdrawal);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.PROMOTIONS, R.string.menu_promotions);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.HELP_FAQ, R.string.more_help_n_faq);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.LOGOUT, R.string.menu_logout);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.LOG_IN, R.string.menu_log_in);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.JOIN_NOW, R.string.menu_join_now);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.ACCOUNT_DETAILS, R.string.more_account_details);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.SETTINGS, R.string.settings_settings);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.FAQ, R.string.more_faq);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.CONTACT_US, R.string.more_contact_us);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.HELP_AND_INFO, R.string.more_help_n_information);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.ACCOUNT_VERIFICATION, R.string.more_account_verification);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.UPLOAD_DOCUMENTS, R.string.menu_upload_documents);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BONUS_RULES, R.string.more_bonus_rules);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.COOKIE_POLICY, R.string.more_cookie_policy);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.MY_ACCOUNT, R.string.menu_my_account);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.STAYING_IN_CONTROL, R.string.menu_staying_in_control);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.DEPOSIT_LIMITS, R.string.more_deposit_limits);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.ACCOUNT_COOL_OFF, R.string.menu_account_cool_off);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.SESSION_REMINDER, R.string.more_reality_check);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.SELF_EXCLUSION, R.string.menu_self_exclusion);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.RESPONSIBLE_GAMBLING_TOOLS, R.string.more_responsible_gambling_tools);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.PLAY_RESPONSIBLY, R.string.more_bet_responsibly);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.DEPOSIT_FUNDS, R.string.menu_deposit_funds);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.TRANSACTION_HISTORY, R.string.menu_transaction_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BONUS_HISTORY, R.string.more_bonus_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.HISTORY, R.string.menu_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.OPEN_BETS, R.string.more_open_bets);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BETTING_HISTORY, R.string.more_betting_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.CASINO_HISTORY, R.string.more_casino_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.GAMING_HISTORY, R.string.more_gaming_history);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.CHANGE_PIN, R.string.more_change_pin);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BONUS_INFORMATION, R.string.more_bonus_information);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.ACCOUNT_CLOSURE, R.string.more_account_closure);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.UPDATE_METHOD, R.string.more_update_method);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.ADD_METHOD, R.string.more_add_method);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BANK, R.string.more_bank);

            userMenuStringIdsIntegerMap.put(UserMenuStringIds.RESPONSIBLE_GAMBLING, R.string.more_responsible_gambling);
            userMenuStringIdsIntegerMap.put(UserMenuStringIds.BONUSES, R.string.more_bonuses);

            clazzToStringValueMap.put(UserMenuStringIds.class, userMenuStringIdsIntegerMap);
        }

        {
            // Labels for the five TimeFilter values.
            Map<TimeFilter, Integer> timeFilterResourceIdMap = new EnumMap<>(TimeFilter.class);
            timeFilterResourceIdMap.put(TimeFilter.HOUR1, R.string.time_restriction_1h);
            timeFilterResourceIdMap.put(TimeFilter.HOUR24, R.string.time_restriction_24h);
            timeFilterResourceIdMap.put(TimeFilter.DAYS4, R.string.time_restriction_4days);
            timeFilterResourceIdMap.put(TimeFilter.DAYS7, R.string.time_restriction_7days);
            timeFilterResourceIdMap.put(TimeFilter.ALL, R.string.time_restriction_all);

            clazzToStringValueMap.put(TimeFilter.class, timeFilterResourceIdMap);
        }

        {
            // Labels for the My Bets filters. ALL shares R.string.my_bets_filter_all with
            // StringIds.HORSE_TRICAST_ALL.
            Map<MyBetsFilters, Integer> mainMenuItemIntegerMap = new EnumMap<>(MyBetsFilters.class);

            mainMenuItemIntegerMap.put(MyBetsFilters.IN_PLAY, R.string.my_bets_filter_in_play);
            mainMenuItemIntegerMap.put(MyBetsFilters.PRE_MATCH, R.string.my_bets_filter_prematch);
            mainMenuItemIntegerMap.put(MyBetsFilters.WON, R.string.my_bets_filter_won);
            mainMenuItemIntegerMap.put(MyBetsFilters.OTHER, R.string.my_bets_filter_other);
            mainMenuItemIntegerMap.put(MyBetsFilters.ALL, R.string.my_bets_filter_all);

            clazzToStringValueMap.put(MyBetsFilters.class, mainMenuItemIntegerMap);
        }

        {
            // My Bets tab titles. CASH_OUT shares R.string.cash_out with StringIds.CASH_OUT.
            Map<MyBetsTabs, Integer> mainMenuItemIntegerMap = new EnumMap<>(MyBetsTabs.class);

            mainMenuItemIntegerMap.put(MyBetsTabs.OPEN, R.string.my_bets_open);
            mainMenuItemIntegerMap.put(MyBetsTabs.SETTLED, R.string.my_bets_settled);
            mainMenuItemIntegerMap.put(MyBetsTabs.CASH_OUT, R.string.cash_out);

            mainMenuItemIntegerMap.put(MyBetsTabs.GAMES_HISTORY, R.string.my_bets_games_history);

            clazzToStringValueMap.put(MyBetsTabs.class, mainMenuItemIntegerMap);
        }

        {
            // Tab titles for the racing browser.
            Map<AnimalRacingTabs, Integer> racingTabsIntegerMap = new EnumMap<>(AnimalRacingTabs.class);

            racingTabsIntegerMap.put(AnimalRacingTabs.RACING_HOME, R.string.horse_racing_tab_racing_home);
            racingTabsIntegerMap.put(AnimalRacingTabs.MEETINGS, R.string.horse_racing_tab_meetings);
            racingTabsIntegerMap.put(AnimalRacingTabs.FUTURE_RACES, R.string.horse_racing_tab_fitire_races);
            racingTabsIntegerMap.put(AnimalRacingTabs.SPECIALS, R.string.horse_racing_tab_racing_specials);

            clazzToStringValueMap.put(AnimalRacingTabs.class, racingTabsIntegerMap);
        }

        {
            // Tab titles for the sports browser.
            Map<SportsBrowserTabs, Integer> sportsBrowserTabsResourceIdMap = new EnumMap<>(SportsBrowserTabs.class);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.AZ_SPORTS, R.string.product_sports);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.SPORT_COUPONS, R.string.coupons);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.SPORT_COMPETITIONS, R.string.competitions);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.SPORT_OUTRIGHTS, R.string.outrights);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.SPORT_SPECIALS, R.string.specials);
            sportsBrowserTabsResourceIdMap.put(SportsBrowserTabs.MEV_MATCHES, R.string.matches);

            clazzToStringValueMap.put(SportsBrowserTabs.class, sportsBrowserTabsResourceIdMap);
        }

        {
            // Racing day filters. TODAY and TOMORROW reuse the general today and tomorrow strings
            // also used by StringIds.
            Map<AnimalRacingTimeFilter, Integer> racingTimeFilterIntegerMap = new EnumMap<>(AnimalRacingTimeFilter.class);

            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.TODAY, R.string.today);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.TOMORROW, R.string.tomorrow);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.MONDAY, R.string.horse_racing_monday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.TUESDAY, R.string.horse_racing_tuesday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.WEDNESDAY, R.string.horse_racing_wednesday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.THURSDAY, R.string.horse_racing_thursday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.FRIDAY, R.string.horse_racing_friday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.SATURDAY, R.string.horse_racing_saturday);
            racingTimeFilterIntegerMap.put(AnimalRacingTimeFilter.SUNDAY, R.string.horse_racing_sunday);

            clazzToStringValueMap.put(AnimalRacingTimeFilter.class, racingTimeFilterIntegerMap);
        }

        {
            // Only the two country filters shown have labels.
            Map<AnimalRacingCountryFilter, Integer> racingCountryFilterIntegerMap = new EnumMap<>(AnimalRacingCountryFilter.class);

            racingCountryFilterIntegerMap.put(AnimalRacingCountryFilter.ALL_COUNTRIES, R.string.horse_racing_all_countries);
            racingCountryFilterIntegerMap.put(AnimalRacingCountryFilter.UK_AND_IRELAND, R.string.horse_racing_uk_and_ireland);

            clazzToStringValueMap.put(AnimalRacingCountryFilter.class, racingCountryFilterIntegerMap);
        }

        {
            // Scoreboard state labels. FINISHED and STARTED are shared with EventExtendedState
            // below.
            Map<Scoreboard.Type, Integer> scoreboardTypeIntegerMap = new EnumMap<>(Scoreboard.Type.class);
            scoreboardTypeIntegerMap.put(Scoreboard.Type.FINISHED, R.string.scoreboard_finished);
            scoreboardTypeIntegerMap.put(Scoreboard.Type.STARTED, R.string.scoreboard_started);
            scoreboardTypeIntegerMap.put(Scoreboard.Type.RACE_OFF, R.string.horse_racing_race_off_upper);

            clazzToStringValueMap.put(Scoreboard.Type.class, scoreboardTypeIntegerMap);

        }
        {
            // Extended event states. INPLAY uses R.string.scoreboard_started, the same text as
            // Scoreboard.Type.STARTED.
            Map<EventExtendedState, Integer> eventExtendedStateIntegerMap = new EnumMap<>(EventExtendedState.class);
            eventExtendedStateIntegerMap.put(EventExtendedState.FINISHED, R.string.scoreboard_finished);
            eventExtendedStateIntegerMap.put(EventExtendedState.CANCELED, R.string.scoreboard_cancelled);
            eventExtendedStateIntegerMap.put(EventExtendedState.POSTPONED, R.string.scoreboard_postponed);
            eventExtendedStateIntegerMap.put(EventExtendedState.INTERRUPTED, R.string.scoreboard_interrupted);
            eventExtendedStateIntegerMap.put(EventExtendedState.ABANDONED, R.string.scoreboard_abandoned);
            eventExtendedStateIntegerMap.put(EventExtendedState.SUSPENDED, R.string.scoreboard_suspended);
            eventExtendedStateIntegerMap.put(EventExtendedState.INPLAY, R.string.scoreboard_started);
            clazzToStringValueMap.put(EventExtendedState.class, eventExtendedStateIntegerMap);
        }

        {
            // Outcome labels for single-event markets. UNKNOWN has its own string rather than
            // falling back to "".
            Map<OutcomeType, Integer> outcomeTypeIntegerMap = new EnumMap<>(OutcomeType.class);
            outcomeTypeIntegerMap.put(OutcomeType.TIE, R.string.outcome_type_tie);
            outcomeTypeIntegerMap.put(OutcomeType.DRAW, R.string.outcome_type_draw);
            outcomeTypeIntegerMap.put(OutcomeType._1X, R.string.outcome_type_1x);
            outcomeTypeIntegerMap.put(OutcomeType.X2, R.string.outcome_type_x2);
            outcomeTypeIntegerMap.put(OutcomeType._12, R.string.outcome_type_12);
            outcomeTypeIntegerMap.put(OutcomeType.OVER, R.string.outcome_type_over);
            outcomeTypeIntegerMap.put(OutcomeType.EXACTLY, R.string.outcome_type_exactly);
            outcomeTypeIntegerMap.put(OutcomeType.UNDER, R.string.outcome_type_under);
            outcomeTypeIntegerMap.put(OutcomeType.YES, R.string.outcome_type_yes);
            outcomeTypeIntegerMap.put(OutcomeType.NO, R.string.outcome_type_no);
            outcomeTypeIntegerMap.put(OutcomeType.ODD, R.string.outcome_type_odd);
            outcomeTypeIntegerMap.put(OutcomeType.EVEN, R.string.outcome_type_even);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_FIRST, R.string.outcome_type_to_score_first);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_LAST, R.string.outcome_type_to_score_last);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_ANYTIME, R.string.outcome_type_to_score_anytime);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_FIRST_OR_LAST, R.string.outcome_type_to_score_first_or_last);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_2_OR_MORE, R.string.outcome_type_to_score_2_or_more);
            outcomeTypeIntegerMap.put(OutcomeType.TO_SCORE_3_OR_MORE, R.string.outcome_type_to_score_3_or_more);
            outcomeTypeIntegerMap.put(OutcomeType.PLACE_ONLY_2, R.string.outcome_type_place_only_2);
            outcomeTypeIntegerMap.put(OutcomeType.PLACE_ONLY_3, R.string.outcome_type_place_only_3);
            outcomeTypeIntegerMap.put(OutcomeType.UNKNOWN, R.string.outcome_type_unknown);

            clazzToStringValueMap.put(OutcomeType.class, outcomeTypeIntegerMap);
        }

        {
            // Labels for the two market sort orders.
            Map<MarketSortOrder, Integer> marketSortOrderIntegerMap = new EnumMap<>(MarketSortOrder.class);
            marketSortOrderIntegerMap.put(MarketSortOrder.BY_NUMBER, R.string.horse_racing_sort_by_number);
            marketSortOrderIntegerMap.put(MarketSortOrder.BY_PRICE, R.string.horse_racing_sort_by_price);
            clazzToStringValueMap.put(MarketSortOrder.class, marketSortOrderIntegerMap);
        }


        {
            // Date picker tab labels. The local name repeats the previous block's, which the
            // enclosing braces allow.
            Map<IDatePickerPopup.Tab, Integer> marketSortOrderIntegerMap = new EnumMap<>(IDatePickerPopup.Tab.class);
            marketSortOrderIntegerMap.put(IDatePickerPopup.Tab.TODAY, R.string.date_picker_today);
            marketSortOrderIntegerMap.put(IDatePickerPopup.Tab.IN_PLAY, R.string.date_picker_inplay);
            marketSortOrderIntegerMap.put(IDatePickerPopup.Tab.NOW_AND_NEXT, R.string.date_picker_now_and_next);
            clazzToStringValueMap.put(IDatePickerPopup.Tab.class, marketSortOrderIntegerMap);
        }

        {
            // Drawable ids, not string ids, stored in the string/drawable registry. These entries
            // are meant for drawableFromEnum; a UserMenuIcons constant with no put gives null
            // there, or the supplied default.
            Map<UserMenuIcons, Integer> userMenuIcons = new EnumMap<>(UserMenuIcons.class);

            userMenuIcons.put(UserMenuIcons.ACCOUNT_DETAILS, R.drawable.ic_account_details);
            userMenuIcons.put(UserMenuIcons.SETTINGS, R.drawable.ic_settings);
            userMenuIcons.put(UserMenuIcons.WITHDRAW, R.drawable.ic_withdraw);
            userMenuIcons.put(UserMenuIcons.BONUSES, R.drawable.ic_bonus);
            userMenuIcons.put(UserMenuIcons.FORGOTTEN_PASSWORD, R.drawable.ic_forgot_password);
            userMenuIcons.put(UserMenuIcons.CONTACT_US, R.drawable.ic_contact_us);
            userMenuIcons.put(UserMenuIcons.HELP_AND_FAQ, R.drawable.ic_help_1);


            userMenuIcons.put(UserMenuIcons.PROMOTIONS, R.drawable.ic_promotions);
            userMenuIcons.put(UserMenuIcons.BET_RESPONSIBLY, R.drawable.ic_gamble_responsibly);

            clazzToStringValueMap.put(UserMenuIcons.class, userMenuIcons);
        }

        {
            // One drawable id for the bet id copy icon, read through drawableFromEnum.
            Map<MyBetsIcon, Integer> myBetsIconIntegerMap = new EnumMap<>(MyBetsIcon.class);
            myBetsIconIntegerMap.put(MyBetsIcon.BET_ID_COPY_TO_CLIPBOARD, R.drawable.copy);

            clazzToStringValueMap.put(MyBetsIcon.class, myBetsIconIntegerMap);
        }


        {
            // SPORT

            Map<Sports, Integer> sportsIntegerMap = new EnumMap<>(Sports.class);
            // The sports table holds R.string ids and is read through stringFromEnum. Unknown has
            // an explicit entry, so it does not take the fallback applied by the loop below.
            sportsIntegerMap.put(Sports.Unknown, R.string.gs_icon_sport_default_sports);
            sportsIntegerMap.put(Sports.AmericanFootball, R.string.gs_icon_sport_american_football);
            sportsIntegerMap.put(Sports.Baseball, R.string.gs_icon_sport_baseball);
            sportsIntegerMap.put(Sports.Basketball, R.string.gs_icon_sport_basketball);
            sportsIntegerMap.put(Sports.Boxing, R.string.gs_icon_sport_boxing);
            sportsIntegerMap.put(Sports.Cricket, R.string.gs_icon_sport_cricket);
            sportsIntegerMap.put(Sports.Darts, R.string.gs_icon_sport_darts);
            sportsIntegerMap.put(Sports.Golf, R.string.gs_icon_sport_golf);
            sportsIntegerMap.put(Sports.IceHockey, R.string.gs_icon_sport_ice_hockey);
            sportsIntegerMap.put(Sports.MotorRacing, R.string.gs_icon_sport_motor_racing);
            sportsIntegerMap.put(Sports.Pesapallo, R.string.gs_icon_sport_pesapallo);
            sportsIntegerMap.put(Sports.SumoWrestling, R.string.gs_icon_sport_sumo_wrestling);
            sportsIntegerMap.put(Sports.Surfing, R.string.gs_icon_sport_surfing);
            sportsIntegerMap.put(Sports.Wrestling, R.string.gs_icon_sport_wrestling);
            sportsIntegerMap.put(Sports.Politics, R.string.gs_icon_sport_politics);
            sportsIntegerMap.put(Sports.RugbyLeague, R.string.gs_icon_sport_rugby_league);
            sportsIntegerMap.put(Sports.RugbyUnion, R.string.gs_icon_sport_rugby_union);
            sportsIntegerMap.put(Sports.SnookerAndPool, R.string.gs_icon_sport_snooker);
            sportsIntegerMap.put(Sports.Football, R.string.gs_icon_sport_football);
            sportsIntegerMap.put(Sports.Tennis, R.string.gs_icon_sport_tennis);
            sportsIntegerMap.put(Sports.Volleyball, R.string.gs_icon_sport_volleyball);
            sportsIntegerMap.put(Sports.Greyhounds, R.string.gs_icon_sport_greyhound);
            sportsIntegerMap.put(Sports.Entertainment, R.string.gs_icon_sport_entertainment);
            sportsIntegerMap.put(Sports.UFC, R.string.gs_icon_sport_ufc);
            sportsIntegerMap.put(Sports.Badminton, R.string.gs_icon_sport_badminton);
            sportsIntegerMap.put(Sports.Cycling, R.string.gs_icon_sport_cycling);
            sportsIntegerMap.put(Sports.Handball, R.string.gs_icon_sport_handball);
            sportsIntegerMap.put(Sports.HorseRacing, R.string.gs_icon_sport_horse_racing);
            sportsIntegerMap.put(Sports.BeachVolleyball, R.string.gs_icon_sport_beach_volleyball);
            sportsIntegerMap.put(Sports.FieldHockey, R.string.gs_icon_sport_field_hockey);
            sportsIntegerMap.put(Sports.Floorball, R.string.gs_icon_sport_floorball);
            sportsIntegerMap.put(Sports.Futsal, R.string.gs_icon_sport_futsal);
            sportsIntegerMap.put(Sports.GaelicFootball, R.string.gs_icon_sport_gaelic_football);
            sportsIntegerMap.put(Sports.Lacrosse, R.string.gs_icon_sport_lacrosse);
            sportsIntegerMap.put(Sports.Netball, R.string.gs_icon_sport_netball);
            sportsIntegerMap.put(Sports.Pool, R.string.gs_icon_sport_pool);
            sportsIntegerMap.put(Sports.Squash, R.string.gs_icon_sport_squash);
            sportsIntegerMap.put(Sports.TableTennis, R.string.gs_icon_sport_table_tennis);
            sportsIntegerMap.put(Sports.ESports, R.string.gs_icon_sport_esports);
            sportsIntegerMap.put(Sports.Specials, R.string.gs_icon_sport_specials);
            sportsIntegerMap.put(Sports.Speedway, R.string.gs_icon_sport_speedway);
            sportsIntegerMap.put(Sports.Bowls, R.string.gs_icon_sport_bowls);
            sportsIntegerMap.put(Sports.BeachSoccer, R.string.gs_icon_sport_beach_football);
            sportsIntegerMap.put(Sports.Trotting, R.string.gs_icon_sport_trotting);
            sportsIntegerMap.put(Sports.Curling, R.string.gs_icon_sport_curling);
            sportsIntegerMap.put(Sports.Chess, R.string.gs_icon_sport_chess);
            sportsIntegerMap.put(Sports.GaelicHurling, R.string.gs_icon_sport_gaelic_games);
            sportsIntegerMap.put(Sports.WinterSports, R.string.gs_icon_sport_winter_sports);
            sportsIntegerMap.put(Sports.AustralianFootball, R.string.gs_icon_sport_australian_football);
            // AustralianFootball and AussieRules share one string, as do VirtualSports1 and
            // VirtualSports2 below.
            sportsIntegerMap.put(Sports.AussieRules, R.string.gs_icon_sport_australian_football);
            sportsIntegerMap.put(Sports.Sailing, R.string.gs_icon_sport_sailing);
            sportsIntegerMap.put(Sports.WinterOlympic, R.string.gs_icon_sport_winter_olympics);
            sportsIntegerMap.put(Sports.MMA, R.string.gs_icon_sport_mma);
            sportsIntegerMap.put(Sports.Racketlon, R.string.gs_icon_sport_racketlon);
            sportsIntegerMap.put(Sports.PriceBoosts, R.string.gs_icon_sport_price_boosts);
            sportsIntegerMap.put(Sports.Athletics, R.string.gs_icon_sport_athletics);
            sportsIntegerMap.put(Sports.Kabaddi, R.string.gs_icon_sport_kabaddi);
            sportsIntegerMap.put(Sports.MuayThai, R.string.gs_icon_sport_muay_thai);
            sportsIntegerMap.put(Sports.VirtualSports1, R.string.gs_icon_sport_virtuals);
            sportsIntegerMap.put(Sports.VirtualSports2, R.string.gs_icon_sport_virtuals);


            // complementOf yields every Sports constant that has no entry yet, and the loop gives
            // each the fallback string. After the loop every Sports constant resolves to text.
            // EnumSet.copyOf of a plain collection needs at least one element, so the table must
            // keep at least one explicit put before this line. The loop iterates a separate set,
            // so writing into the map while looping is allowed.
            for (Enum anEnum : EnumSet.complementOf(EnumSet.copyOf(sportsIntegerMap.keySet()))) {
                // sports without their own icon get the default one
                sportsIntegerMap.put((Sports) anEnum, R.string.gs_icon_default_sports_fill);
            }

            // Registered only after the fallback loop, so lookups never see a partly filled sports
            // table.
            clazzToStringValueMap.put(Sports.class, sportsIntegerMap);
        }

        {

            // Country flags as drawable ids, read through drawableFromEnum. Unlike Sports, there
            // is no fallback loop, so an unlisted Countries constant gives null or the caller's
            // default drawable.
            Map<Countries, Integer> countryIntegerMap = new EnumMap<>(Countries.class);


            countryIntegerMap.put(Countries.Albania, R.drawable.alb);
            countryIntegerMap.put(Countries.Algeria, R.drawable.dza);
            countryIntegerMap.put(Countries.Andorra, R.drawable.ang);
            countryIntegerMap.put(Countries.Angola, R.drawable.ago);
            countryIntegerMap.put(Countries.AntiguaandBarbuda, R.drawable.atg);
            countryIntegerMap.put(Countries.Argentina, R.drawable.arg);
            countryIntegerMap.put(Countries.Armenia, R.drawable.arm);
            countryIntegerMap.put(Countries.Aruba, R.drawable.abw);
            countryIntegerMap.put(Countries.Australia, R.drawable.aus);
            countryIntegerMap.put(Countries.Austria, R.drawable.aut);
            countryIntegerMap.put(Countries.Azerbaijan, R.drawable.aze);
            countryIntegerMap.put(Countries.Bahamas, R.drawable.bhs);
            countryIntegerMap.put(Countries.Bahrain, R.drawable.bhr);
            countryIntegerMap.put(Countries.Bangladesh, R.drawable.bgd);
            countryIntegerMap.put(Countries.Barbados, R.drawable.brb);
            countryIntegerMap.put(Countries.Belarus, R.drawable.blr);
            countryIntegerMap.put(Countries.Belgium, R.drawable.bel);
            countryIntegerMap.put(Countries.Belize, R.drawable.blz);
            countryIntegerMap.put(Countries.Benin, R.drawable.ben);
            countryIntegerMap.put(Countries.Bhutan, R.drawable.btn);
            countryIntegerMap.put(Countries.Bolivia, R.drawable.bol);
            countryIntegerMap.put(Countries.BosniaandHerzegovina, R.drawable.bih);
            countryIntegerMap.put(Countries.Botswana, R.drawable.bwa);
            countryIntegerMap.put(Countries.Brazil, R.drawable.bra);
            countryIntegerMap.put(Countries.Brunei, R.drawable.brn);
            countryIntegerMap.put(Countries.Bulgaria, R.drawable.bgr);
            countryIntegerMap.put(Countries.Burundi, R.drawable.bdi);
            countryIntegerMap.put(Countries.BurkinaFaso, R.drawable.bfa);
            countryIntegerMap.put(Countries.Cambodia, R.drawable.khm);
            countryIntegerMap.put(Countries.Cameroon, R.drawable.cmr);
            countryIntegerMap.put(Countries.Canada, R.drawable.can);
            countryIntegerMap.put(Countries.CapeVerde, R.drawable.cpv);
            countryIntegerMap.put(Countries.Chile, R.drawable.chl);
            countryIntegerMap.put(Countries.China, R.drawable.chn);
            countryIntegerMap.put(Countries.Colombia, R.drawable.col);
            countryIntegerMap.put(Countries.CostaRica, R.drawable.cri);
            countryIntegerMap.put(Countries.Croatia, R.drawable.hrv);
            countryIntegerMap.put(Countries.Cuba, R.drawable.cub);
            countryIntegerMap.put(Countries.Cyprus, R.drawable.cyp);
            countryIntegerMap.put(Countries.CzechRepublic, R.drawable.cze);
            countryIntegerMap.put(Countries.Denmark, R.drawable.dnk);
            countryIntegerMap.put(Countries.Djibouti, R.drawable.dji);
            countryIntegerMap.put(Countries.DominicanRepublic, R.drawable.dom);
            countryIntegerMap.put(Countries.Ecuador, R.drawable.ecu);
            countryIntegerMap.put(Countries.Egypt, R.drawable.egy);
            countryIntegerMap.put(Countries.ElSalvador, R.drawable.slv);
            countryIntegerMap.put(Countries.England, R.drawable.eng);
            countryIntegerMap.put(Countries.Estonia, R.drawable.est);
            countryIntegerMap.put(Countries.Ethiopia, R.drawable.eth);
            countryIntegerMap.put(Countries.FaroeIslands, R.drawable.fro);
            countryIntegerMap.put(Countries.Fiji, R.drawable.fji);
            countryIntegerMap.put(Countries.Finland, R.drawable.fin);
            countryIntegerMap.put(Countries.France, R.drawable.fra);
            countryIntegerMap.put(Countries.Gabon, R.drawable.gab);
            countryIntegerMap.put(Countries.Gambia, R.drawable.gmb);
            countryIntegerMap.put(Countries.Georgia, R.drawable.geo);
            countryIntegerMap.put(Countries.Germany, R.drawable.ger);
            countryIntegerMap.put(Countries.Ghana, R.drawable.gha);
            countryIntegerMap.put(Countries.Gibraltar, R.drawable.gib);
            countryIntegerMap.put(Countries.Greece, R.drawable.grc);
            countryIntegerMap.put(Countries.Grenada, R.drawable.grd);
            countryIntegerMap.put(Countries.Guatemala, R.drawable.gtm);
            countryIntegerMap.put(Countries.Guyana, R.drawable.guy);
            countryIntegerMap.put(Countries.Haiti, R.drawable.hti);
            countryIntegerMap.put(Countries.Honduras, R.drawable.hnd);
            countryIntegerMap.put(Countries.HongKong, R.drawable.hkg);
            countryIntegerMap.put(Countries.Hungary, R.drawable.hun);
            countryIntegerMap.put(Countries.Iceland, R.drawable.isl);
            countryIntegerMap.put(Countries.India, R.drawable.ind);
            countryIntegerMap.put(Countries.Indonesia, R.drawable.idn);
            countryIntegerMap.put(Countries.Iran, R.drawable.irn);
            countryIntegerMap.put(Countries.Iraq, R.drawable.irq);
            countryIntegerMap.put(Countries.Israel, R.drawable.isr);
            countryIntegerMap.put(Countries.Italy, R.drawable.ita);
            countryIntegerMap.put(Countries.Jamaica, R.drawable.jam);
            countryIntegerMap.put(Countries.Japan, R.drawable.jpn);
            countryIntegerMap.put(Countries.Jordan, R.drawable.jor);
            countryIntegerMap.put(Countries.Kazakhstan, R.drawable.kaz);
            countryIntegerMap.put(Countries.Kosovo, R.drawable.xkx);
            countryIntegerMap.put(Countries.Kenya, R.drawable.ken);
            countryIntegerMap.put(Countries.Kuwait, R.drawable.kwt);
            countryIntegerMap.put(Countries.Kyrgyzstan, R.drawable.kgz);
            countryIntegerMap.put(Countries.Laos, R.drawable.lao);
            countryIntegerMap.put(Countries.Latvia, R.drawable.lva);
            countryIntegerMap.put(Countries.Lebanon, R.drawable.lbn);
            countryIntegerMap.put(Countries.Lesotho, R.drawable.lso);
            countryIntegerMap.put(Countries.Liberia, R.drawable.lbr);
            countryIntegerMap.put(Countries.Libya, R.drawable.lby);
            countryIntegerMap.put(Countries.Liechtenstein, R.drawable.lie);
            countryIntegerMap.put(Countries.Lithuania, R.drawable.ltu);
            countryIntegerMap.put(Countries.Luxembourg, R.drawable.lux);
            countryIntegerMap.put(Countries.Macau, R.drawable.mac);
            countryIntegerMap.put(Countries.Macedonia, R.drawable.mkd);
            countryIntegerMap.put(Countries.Malawi, R.drawable.mwi);
            countryIntegerMap.put(Countries.Malaysia, R.drawable.mys);
            countryIntegerMap.put(Countries.Malta, R.drawable.mlt);
            countryIntegerMap.put(Countries.Mauritania, R.drawable.mrt);
            countryIntegerMap.put(Countries.Mauritius, R.drawable.mus);
            countryIntegerMap.put(Countries.Mexico, R.drawable.mex);
            countryIntegerMap.put(Countries.Moldova, R.drawable.mda);
            countryIntegerMap.put(Countries.Mongolia, R.drawable.mng);
            countryIntegerMap.put(Countries.Montenegro, R.drawable.mne);
            countryIntegerMap.put(Countries.Morocco, R.drawable.mar);
            countryIntegerMap.put(Countries.Mozambique, R.drawable.moz);
            countryIntegerMap.put(Countries.Myanmar, R.drawable.mmr);
            countryIntegerMap.put(Countries.Namibia, R.drawable.nam);
            countryIntegerMap.put(Countries.Nepal, R.drawable.npl);
            countryIntegerMap.put(Countries.Netherlands, R.drawable.nld);
            countryIntegerMap.put(Countries.NewZealand, R.drawable.nzl);
            countryIntegerMap.put(Countries.Nicaragua, R.drawable.nic);
            countryIntegerMap.put(Countries.Nigeria, R.drawable.nig);
            countryIntegerMap.put(Countries.NorthernIreland, R.drawable.nir);
            countryIntegerMap.put(Countries.Norway, R.drawable.nor);
            countryIntegerMap.put(Countries.Oman, R.drawable.omn);
            countryIntegerMap.put(Countries.Pakistan, R.drawable.pak);
            countryIntegerMap.put(Countries.Palestine, R.drawable.pse);
            countryIntegerMap.put(Countries.Panama, R.drawable.pan);
            countryIntegerMap.put(Countries.PapuaNewGuinea, R.drawable.png);
            countryIntegerMap.put(Countries.Paraguay, R.drawable.pry);
            countryIntegerMap.put(Countries.Peru, R.drawable.per);
            countryIntegerMap.put(Countries.Philippines, R.drawable.phl);
            countryIntegerMap.put(Countries.Poland, R.drawable.pol);
            countryIntegerMap.put(Countries.Portugal, R.drawable.prt);
            countryIntegerMap.put(Countries.PuertoRico, R.drawable.pri);
            countryIntegerMap.put(Countries.Qatar, R.drawable.qat);
            countryIntegerMap.put(Countries.RepublicoftheCongo, R.drawable.cog);
            countryIntegerMap.put(Countries.RepublicofIreland, R.drawable.irl);
            countryIntegerMap.put(Countries.Romania, R.drawable.rou);
            countryIntegerMap.put(Countries.Russia, R.drawable.rus);
            countryIntegerMap.put(Countries.Rwanda, R.drawable.rwa);
            countryIntegerMap.put(Countries.SanMarino, R.drawable.smr);
            countryIntegerMap.put(Countries.SaudiArabia, R.drawable.sau);
            countryIntegerMap.put(Countries.Scotland, R.drawable.sco);
            countryIntegerMap.put(Countries.Senegal, R.drawable.sen);
            countryIntegerMap.put(Countries.Serbia, R.drawable.srb);
            countryIntegerMap.put(Countries.Seychelles, R.drawable.syc);
            countryIntegerMap.put(Countries.SierraLeone, R.drawable.sle);
            countryIntegerMap.put(Countries.Singapore, R.drawable.sgp);
            countryIntegerMap.put(Countries.Slovakia, R.drawable.svk);
            countryIntegerMap.put(Countries.Slovenia, R.drawable.svn);
            countryIntegerMap.put(Countries.SouthAfrica, R.drawable.zaf);
            countryIntegerMap.put(Countries.SouthKorea, R.drawable.prk);
            countryIntegerMap.put(Countries.Spain, R.drawable.esp);
            countryIntegerMap.put(Countries.SriLanka, R.drawable.lka);
            countryIntegerMap.put(Countries.Sudan, R.drawable.sdn);
            countryIntegerMap.put(Countries.Suriname, R.drawable.sur);
            countryIntegerMap.put(Countries.Swaziland, R.drawable.swz);
            countryIntegerMap.put(Countries.Sweden, R.drawable.swe);
            countryIntegerMap.put(Countries.Switzerland, R.drawable.che);
            countryIntegerMap.put(Countries.Syria, R.drawable.syr);
            countryIntegerMap.put(Countries.Taiwan, R.drawable.twn);
            countryIntegerMap.put(Countries.Tajikistan, R.drawable.tjk);
            countryIntegerMap.put(Countries.Tanzania, R.drawable.tza);
            countryIntegerMap.put(Countries.Thailand, R.drawable.tha);
            countryIntegerMap.put(Countries.Togo, R.drawable.tgo);
            countryIntegerMap.put(Countries.TrinidadandTobago, R.drawable.tto);
            countryIntegerMap.put(Countries.Tunisia, R.drawable.tun);
            countryIntegerMap.put(Countries.Turkey, R.drawable.tur);
            countryIntegerMap.put(Countries.Turkmenistan, R.drawable.tkm);
            countryIntegerMap.put(Countries.Tuvalu, R.drawable.tuv);
            countryIntegerMap.put(Countries.Uganda, R.drawable.uga);
            countryIntegerMap.put(Countries.Ukraine, R.drawable.ukr);
            countryIntegerMap.put(Countries.Uruguay, R.drawable.ury);
            countryIntegerMap.put(Countries.UnitedArabEmirates, R.drawable.are);
            countryIntegerMap.put(Countries.UnitedStates, R.drawable.usa);
            countryIntegerMap.put(Countries.Uzbekistan, R.drawable.uzb);
            countryIntegerMap.put(Countries.Venezuela, R.drawable.ven);
            countryIntegerMap.put(Countries.Vietnam, R.drawable.vnm);
            countryIntegerMap.put(Countries.Wales, R.drawable.wal);
            countryIntegerMap.put(Countries.World, R.drawable.world);
            countryIntegerMap.put(Countries.Yemen, R.drawable.yem);
            countryIntegerMap.put(Countries.Zambia, R.drawable.zmb);
            countryIntegerMap.put(Countries.Zimbabwe, R.drawable.zwe);
            // Burma reuses the Myanmar drawable, and UnitedKingdom has its own drawable separate
            // from England, Scotland, Wales and NorthernIreland.
            countryIntegerMap.put(Countries.Burma, R.drawable.mmr);
            countryIntegerMap.put(Countries.UnitedKingdom, R.drawable.gbr);
            countryIntegerMap.put(Countries.SaintKittsAndNevis, R.drawable.kna);

            // Continent-level and Friendly entries also map to drawables, so competitions not tied
            // to one country still get an image.
            countryIntegerMap.put(Countries.Africa, R.drawable.africa);
            countryIntegerMap.put(Countries.Asia, R.drawable.asia);
            countryIntegerMap.put(Countries.Europe, R.drawable.eur);
            countryIntegerMap.put(Countries.NorthAmerica, R.drawable.northamerica);
            countryIntegerMap.put(Countries.SouthAmerica, R.drawable.southamerica);
            countryIntegerMap.put(Countries.Friendly, R.drawable.friendly);


            countryIntegerMap.put(Countries.AmericanSamoa, R.drawable.asm);
            countryIntegerMap.put(Countries.Bermuda, R.drawable.bmu);
            countryIntegerMap.put(Countries.BritishVirginIslands, R.drawable.vgb);
            countryIntegerMap.put(Countries.CaymanIslands, R.drawable.cym);
            countryIntegerMap.put(Countries.CookIslands, R.drawable.cok);
            countryIntegerMap.put(Countries.Curacao, R.drawable.cuw);
            countryIntegerMap.put(Countries.Guadalupe, R.drawable.glp);
            countryIntegerMap.put(Countries.Guam, R.drawable.gum);
            countryIntegerMap.put(Countries.Martinique, R.drawable.mtq);
            countryIntegerMap.put(Countries.NewCaledonia, R.drawable.ncl);
            countryIntegerMap.put(Countries.Tahiti, R.drawable.pyf);
            countryIntegerMap.put(Countries.TurcsandCaicos, R.drawable.tca);


            // repeated
            countryIntegerMap.put(Countries.Albania1, R.drawable.alb);
            // Each numbered variant maps to the same drawable as its base constant, so both
            // spellings show one image.
            countryIntegerMap.put(Countries.Algeria1, R.drawable.dza);
            countryIntegerMap.put(Countries.Andorra1, R.drawable.ang);
            countryIntegerMap.put(Countries.Croatia1, R.drawable.hrv);
            countryIntegerMap.put(Countries.Denmark1, R.drawable.dnk);
            countryIntegerMap.put(Countries.Germany1, R.drawable.ger);
            countryIntegerMap.put(Countries.Greece1, R.drawable.grc);
            countryIntegerMap.put(Countries.Netherlands1, R.drawable.nld);
            countryIntegerMap.put(Countries.Nigeria1, R.drawable.nig);
            countryIntegerMap.put(Countries.Paraguay1, R.drawable.pry);
            countryIntegerMap.put(Countries.Portugal1, R.drawable.prt);
            countryIntegerMap.put(Countries.RepublicofIreland1, R.drawable.irl);
            countryIntegerMap.put(Countries.SouthAfrica1, R.drawable.zaf);
            countryIntegerMap.put(Countries.SouthKorea1, R.drawable.prk);
            countryIntegerMap.put(Countries.Switzerland1, R.drawable.che);
            countryIntegerMap.put(Countries.Switzerland2, R.drawable.che);
            countryIntegerMap.put(Countries.UnitedArabEmirates1, R.drawable.are);
            countryIntegerMap.put(Countries.Uruguay1, R.drawable.ury);
            countryIntegerMap.put(Countries.World1, R.drawable.world);

            // The country table is registered under Countries.class in the same registry as the
            // string tables.
            clazzToStringValueMap.put(Countries.class, countryIntegerMap);
        }

        {
            // Betslip error texts for Error.Type, separate from the Error.ResponseType table
            // above. EVENT_EXPIRED and SELECTION_EXPIRED share one message.
            Map<Error.Type, Integer> failedReceiptMap = new EnumMap<>(Error.Type.class);
            failedReceiptMap.put(Error.Type.ODDS_CHANGED, R.string.bs_odds_changed_ext);
            failedReceiptMap.put(Error.Type.FORECAST_CANNOT_BE_COMBINED, R.string.bs_forecast_cannot_be_combined);
            failedReceiptMap.put(Error.Type.WRONG_PICKS_MIN_NUMBER, R.string.bs_betslip_minimum_bets);
            failedReceiptMap.put(Error.Type.WRONG_PICKS_MAX_NUMBER, R.string.bs_betslip_maximum_bets);
            failedReceiptMap.put(Error.Type.COMBO_PREVENTION, R.string.bs_betslip_combo_prevention);
            failedReceiptMap.put(Error.Type.INSUFFICIENT_FUNDS, R.string.bs_betslip_insufficient_funds);
            failedReceiptMap.put(Error.Type.MARKET_SUSPENDED, R.string.bs_market_suspended);
            failedReceiptMap.put(Error.Type.EVENT_EXPIRED, R.string.bs_this_selection_has_been_expired);
            failedReceiptMap.put(Error.Type.SELECTION_EXPIRED, R.string.bs_this_selection_has_been_expired);
            failedReceiptMap.put(Error.Type.INVALID_MINIMUM_STAKE, R.string.bs_item_not_reached);
            failedReceiptMap.put(Error.Type.FREE_BET_REMOVED_ON_LOGOUT, R.string.bs_freebet_removed_timeout);
            // STAKE_TOO_HIGH and STAKE_TOO_HIGH_PROPAGATION resolve to the same string, so the
            // user sees one message for both.
            failedReceiptMap.put(Error.Type.STAKE_TOO_HIGH, R.string.bs_max_winning_limit_max_stake);
            failedReceiptMap.put(Error.Type.STAKE_TOO_HIGH_PROPAGATION, R.string.bs_max_winning_limit_max_stake);
            failedReceiptMap.put(Error.Type.POSSIBLE_WINNINGS_EXCEEDS, R.string.bs_max_winning_limit);
            failedReceiptMap.put(Error.Type.MAX_STAKE_LOWER_MINIMUM, R.string.bs_max_stake_less_than_min_stake);
            failedReceiptMap.put(Error.Type.YOUR_BET_ERROR, R.string.bs_market_suspended_general_error);
            failedReceiptMap.put(Error.Type.STAKE_ADJUSTED_ONE_BET, R.string.bs_betslip_is_maximum_allowed_value);
            failedReceiptMap.put(Error.Type.STAKE_ADJUSTED_FEW_BETS, R.string.bs_betslip_maximum_allowed_value);
            failedReceiptMap.put(Error.Type.BET_PLACEMENT_DISABLED, R.string.restrict_bet_placement_disable_text);
            failedReceiptMap.put(Error.Type.BET_PLACEMENT_DISABLED_KYC, R.string.restrict_bet_placement_disable_by_kyc_text);

            clazzToStringValueMap.put(Error.Type.class, failedReceiptMap);
        }

        {
            // Colour ids for settlement status, stored in the colour registry and read by
            // colorFromEnum. OPEN is included here but has no string entry.
            Map<MyBetSettlementStatus, Integer> mySettlementStatusResourceIdHashMap = new EnumMap<>(MyBetSettlementStatus.class);
            // CANCELED, UNDEFINED and NON_RUNNER share a colour here.
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.OPEN, R.color.text_colour8);
            // WON, CASHED_OUT, PLACED, HALF_WON, HALF_LOST, DRAW and both dead-heat states all use
            // R.color.my_bets_won_color. LOST alone uses R.color.text_colour1.
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.WON, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.CASHED_OUT, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.LOST, R.color.text_colour1);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.CANCELED, R.color.sb_colour5);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.PLACED, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.HALF_WON, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.HALF_LOST, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.UNDEFINED, R.color.sb_colour5);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.DRAW, R.color.my_bets_won_color);

            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.NON_RUNNER, R.color.sb_colour5);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.WON_DEAD_HEAT, R.color.my_bets_won_color);
            mySettlementStatusResourceIdHashMap.put(MyBetSettlementStatus.PLACE_DEAD_HEAT, R.color.my_bets_won_color);

            // Registered in clazzToColorValueMap, so this table does not replace the
            // MyBetSettlementStatus string table registered earlier.
            clazzToColorValueMap.put(MyBetSettlementStatus.class, mySettlementStatusResourceIdHashMap);
        }

        {
            // Colours for the visualization: home and away team indicators, plus substitution on
            // and off.
            Map<ColorIds, Integer> colorIdsIntegerMap = new EnumMap<>(ColorIds.class);

            colorIdsIntegerMap.put(ColorIds.VISUALIZATION_HOME, R.color.team_indicator_home_color);
            colorIdsIntegerMap.put(ColorIds.VISUALIZATION_OUT, R.color.team_indicator_guest_color);
            colorIdsIntegerMap.put(ColorIds.VISUALIZATION_SUBSTITUTION_ON, R.color.visualization_substitution_on_color);
            colorIdsIntegerMap.put(ColorIds.VISUALIZATION_SUBSTITUTION_OFF, R.color.visualization_substitution_off_color);

            clazzToColorValueMap.put(ColorIds.class, colorIdsIntegerMap);
        }

        {
            // Page titles for the web portal paths. Some reuse user menu strings: CHANGE_PIN,
            // REALITY_CHECK and CASINO_HISTORY share resources with the matching UserMenuStringIds
            // entries. PLAY_RESPONSIBLY and PLAY_RESPONSIBLY_LOGGED_IN share one title.
            Map<PortalPath, Integer> portalItemResourceIdMap = new EnumMap<>(PortalPath.class);
            portalItemResourceIdMap.put(PortalPath.REGISTRATION, R.string.portal_page_registration_title);
            portalItemResourceIdMap.put(PortalPath.CASINO, R.string.product_casino);
            portalItemResourceIdMap.put(PortalPath.LIVE_CASINO, R.string.product_live_casino);
            portalItemResourceIdMap.put(PortalPath.PROMOTIONS, R.string.product_promotions);
            portalItemResourceIdMap.put(PortalPath.WITHDRAWAL, R.string.portal_page_withdraw_title);
            portalItemResourceIdMap.put(PortalPath.PERSONAL_DETAILS, R.string.portal_page_manage_details_title);
            portalItemResourceIdMap.put(PortalPath.CHANGE_PIN, R.string.more_change_pin);
            portalItemResourceIdMap.put(PortalPath.UPLOAD_DOCUMENTS, R.string.portal_page_upload_documents_title);
            portalItemResourceIdMap.put(PortalPath.DEPOSIT_FUNDS, R.string.portal_page_deposit_title);
            portalItemResourceIdMap.put(PortalPath.DEPOSIT_LIMITS, R.string.portal_page_deposit_limits_title);
            portalItemResourceIdMap.put(PortalPath.TRANSACTION_HISTORY, R.string.portal_page_transaction_history_title);
            portalItemResourceIdMap.put(PortalPath.BONUS_HISTORY, R.string.portal_page_bonus_information_title);
            portalItemResourceIdMap.put(PortalPath.STAY_IN_CONTROL, R.string.portal_page_staying_in_control_title);
            portalItemResourceIdMap.put(PortalPath.ACCOUNT_COOL_OFF, R.string.portal_page_account_cooloff_title);
            portalItemResourceIdMap.put(PortalPath.REALITY_CHECK, R.string.more_reality_check);
            portalItemResourceIdMap.put(PortalPath.SELF_EXCLUSION, R.string.portal_page_self_exclusion_title);
            portalItemResourceIdMap.put(PortalPath.TERMS_CONDITIONS, R.string.portal_page_terms_and_conditions_title);
            portalItemResourceIdMap.put(PortalPath.PLAY_RESPONSIBLY, R.string.portal_page_play_responsible_title);
            portalItemResourceIdMap.put(PortalPath.PLAY_RESPONSIBLY_LOGGED_IN, R.string.portal_page_play_responsible_title);
            portalItemResourceIdMap.put(PortalPath.PRIVACY_POLICY, R.string.portal_page_privacy_policy_title);
            portalItemResourceIdMap.put(PortalPath.COOKIE_POLICY, R.string.portal_page_coockie_policy_title);
            portalItemResourceIdMap.put(PortalPath.BONUS_RULES, R.string.portal_page_bonus_rules_title);
            portalItemResourceIdMap.put(PortalPath.BETTING_RULES, R.string.portal_page_sports_rules_title);
            portalItemResourceIdMap.put(PortalPath.FORGOT_PASSWORD, R.string.portal_page_forgoten_details_title);
            portalItemResourceIdMap.put(PortalPath.BETTING_HISTORY, R.string.my_bets);
            portalItemResourceIdMap.put(PortalPath.CASINO_HISTORY, R.string.more_casino_history);
            // This is the last registration in the static initialiser. After it, both registries
            // and the title map are fully built before any lookup runs.
            clazzToStringValueMap.put(PortalPath.class, portalItemResourceIdMap);
        }
    }
}
