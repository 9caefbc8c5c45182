package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.OddsLadderItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Text forms of odds, money, counts, dates and times. Money, counts and displayed dates follow the
 * system locale set with setSystemLocale (the device locale and its 12/24-hour choice); fixed
 * formats that are exchanged with the backend use DEFAULT_LOCALE. Fractional and American odds
 * come from the odds ladder set with setOddsLadder, and are computed from the decimal value for
 * prices outside the ladder.
 */
public final class Formatter {

    /**
     * Locale for fixed, machine-readable formats (request dates, lower-casing keys).
     */
    public static final Locale DEFAULT_LOCALE = Locale.UK;

    /**
     * Gateway date-time form of event start times, read in UTC.
     */
    public static final String EVENT_START_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Gateway date-time form with milliseconds, read and written in UTC.
     */
    public static final String DATE_FORMAT_WITH_MS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Date-time form of the portal (bonus) responses: no zone suffix, taken as UTC.
     */
    private static final String DATE_FORMAT_T = "yyyy-MM-dd'T'HH:mm:ss";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    private static volatile Locale sSystemLocale = Locale.getDefault();

    private static volatile boolean sIs24HourFormat = true;

    private static volatile List<OddsLadderItem> sOddsLadder = Collections.emptyList();

    private Formatter() {
    }

    /**
     * The odds forms a user can choose in the settings.
     */
    public enum OddsType {
        /**
         * Decimal (European) odds, e.g. 3.50.
         */
        EU("decimal"),
        /**
         * Fractional (UK) odds, e.g. 5/2.
         */
        UK("fractional"),
        /**
         * American odds, e.g. +250 or -200.
         */
        US("american");

        /**
         * Lower-case name of the form for trackers and requests.
         */
        public final String metricName;

        OddsType(String metricName) {
            this.metricName = metricName;
        }

        /**
         * Converts odds written in this form to decimal odds text, e.g. UK "5/2" gives "3.50" and
         * US "-200" gives "1.50". Text that is not odds of this form throws
         * NumberFormatException (or ArithmeticException for a zero denominator).
         */
        public String toEU(String odds) {
            final String text = odds.trim();
            switch (this) {
                case UK: {
                    final int slash = text.indexOf('/');
                    final BigDecimal numerator = new BigDecimal(slash < 0 ? text : text.substring(0, slash).trim());
                    final BigDecimal denominator = slash < 0 ? BigDecimal.ONE : new BigDecimal(text.substring(slash + 1).trim());
                    return BigDecimal.ONE.add(numerator.divide(denominator, 2, RoundingMode.HALF_UP))
                            .setScale(2, RoundingMode.HALF_UP).toPlainString();
                }
                case US: {
                    final BigDecimal american = new BigDecimal(text.startsWith("+") ? text.substring(1) : text);
                    final BigDecimal profit = american.signum() >= 0
                            ? american.divide(ONE_HUNDRED, 2, RoundingMode.HALF_UP)
                            : ONE_HUNDRED.divide(american.negate(), 2, RoundingMode.HALF_UP);
                    return BigDecimal.ONE.add(profit).toPlainString();
                }
                default:
                    return new BigDecimal(text).toPlainString();
            }
        }

        /**
         * Name of the form in the user settings and requests (FRACTIONAL, DECIMAL, AMERICAN).
         */
        public static String toSettingsName(OddsType type) {
            switch (type) {
                case UK:
                    return Constants.SETTING_ODDS_FRACTIONAL;
                case US:
                    return Constants.SETTING_ODDS_AMERICAN;
                default:
                    return Constants.SETTING_ODDS_DECIMAL;
            }
        }

        /**
         * The form for a settings name, or null for an unknown or missing name.
         */
        @Nullable
        public static OddsType defineBySettingsName(@Nullable String name) {
            if (Constants.SETTING_ODDS_FRACTIONAL.equalsIgnoreCase(name)) {
                return UK;
            } else if (Constants.SETTING_ODDS_DECIMAL.equalsIgnoreCase(name)) {
                return EU;
            } else if (Constants.SETTING_ODDS_AMERICAN.equalsIgnoreCase(name)) {
                return US;
            }
            return null;
        }
    }

    /**
     * Sets the locale and the 12/24-hour choice used for money, counts and displayed dates.
     */
    public static void setSystemLocale(@Nonnull Locale locale, boolean is24HourFormat) {
        sSystemLocale = locale;
        sIs24HourFormat = is24HourFormat;
    }

    /**
     * Sets the odds ladder; a copy sorted by bottom limit is kept for the binary search.
     */
    public static void setOddsLadder(@Nullable List<OddsLadderItem> ladder) {
        final List<OddsLadderItem> sorted = new ArrayList<>();
        if (ladder != null) {
            sorted.addAll(ladder);
        }
        Collections.sort(sorted, new Comparator<OddsLadderItem>() {
            @Override
            public int compare(OddsLadderItem a, OddsLadderItem b) {
                return a.getBottomLimit().compareTo(b.getBottomLimit());
            }
        });
        sOddsLadder = sorted;
    }

    /**
     * The ladder rung whose range holds the decimal odds (bottom limit inclusive, upper limit
     * exclusive), or null when the odds are outside the ladder.
     */
    @Nullable
    public static OddsLadderItem binarySearchOddsLadderItem(@Nullable BigDecimal odds) {
        if (odds == null) {
            return null;
        }
        final List<OddsLadderItem> ladder = sOddsLadder;
        int low = 0;
        int high = ladder.size() - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final OddsLadderItem item = ladder.get(middle);
            if (odds.compareTo(item.getBottomLimit()) < 0) {
                high = middle - 1;
            } else if (odds.compareTo(item.getUpperLimit()) >= 0) {
                low = middle + 1;
            } else {
                return item;
            }
        }
        return null;
    }

    /**
     * Odds text of one price: decimal odds with two places; fractional and American odds from
     * the ladder rung of the price, or computed from the price when it has no rung.
     */
    public static String formatOdds(@Nonnull OddsType type, @Nonnull BigDecimal odds) {
        if (type == OddsType.EU) {
            return odds.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        final OddsLadderItem item = binarySearchOddsLadderItem(odds);
        final String ladderText = item == null ? null : item.getFormattedString(type);
        if (ladderText != null) {
            return ladderText;
        }
        return type == OddsType.UK ? toFractional(odds) : toAmerican(odds);
    }

    /**
     * Odds text of combined (total) odds: decimal with two places, fractional as "x/1" (e.g. 3.5
     * gives 2.5/1), American computed from the value.
     */
    public static String formatTotalOdds(@Nonnull OddsType type, @Nonnull BigDecimal totalOdds) {
        switch (type) {
            case UK:
                return roundTotalOdds_2(totalOdds.subtract(BigDecimal.ONE)).toPlainString() + "/1";
            case US:
                return toAmerican(totalOdds);
            default:
                return totalOdds.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }

    /**
     * Odds part of the bet builder badge, e.g. " @ 5/1".
     */
    public static String formatBetBuilderTotalOdds(String odds) {
        return " @ " + odds;
    }

    public static String formatBetBuilderPicksCount(int picks) {
        return formatCount(picks);
    }

    private static String toFractional(BigDecimal odds) {
        final BigDecimal profit = odds.subtract(BigDecimal.ONE).stripTrailingZeros();
        BigInteger numerator = profit.unscaledValue();
        BigInteger denominator = BigInteger.ONE;
        if (profit.scale() > 0) {
            denominator = BigInteger.TEN.pow(profit.scale());
        } else {
            numerator = numerator.multiply(BigInteger.TEN.pow(-profit.scale()));
        }
        final BigInteger gcd = numerator.gcd(denominator);
        if (gcd.signum() != 0) {
            numerator = numerator.divide(gcd);
            denominator = denominator.divide(gcd);
        }
        return numerator + "/" + denominator;
    }

    private static String toAmerican(BigDecimal odds) {
        final BigDecimal profit = odds.subtract(BigDecimal.ONE);
        if (odds.compareTo(new BigDecimal(2)) >= 0) {
            return "+" + profit.multiply(ONE_HUNDRED).setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        return "-" + ONE_HUNDRED.divide(profit, 0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Total odds as sent to the backend: eight decimal places, half up.
     */
    public static BigDecimal roundTotalOdds_8(BigDecimal totalOdds) {
        return totalOdds.setScale(8, RoundingMode.HALF_UP);
    }

    /**
     * Odds rounded half up to at most two places, without trailing zeros (2.50 gives 2.5).
     */
    public static BigDecimal roundTotalOdds_2(BigDecimal totalOdds) {
        BigDecimal result = totalOdds.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return result.scale() < 0 ? result.setScale(0) : result;
    }

    /**
     * Money amount of possible winnings: two decimal places, half up.
     */
    public static BigDecimal roundPossibleWinnings(BigDecimal winnings) {
        return winnings.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Possible winnings as money, grouped like the summary (e.g. 1,740.00): callers read it back
     * with parseLocaleDependentDouble.
     */
    public static String formatPossibleWinnings(BigDecimal winnings) {
        return formatNumber(roundPossibleWinnings(winnings));
    }

    /**
     * Money amount in the system locale with grouping and two decimal places, e.g. 1,234.50.
     */
    public static String formatNumber(BigDecimal amount) {
        final NumberFormat format = NumberFormat.getNumberInstance(sSystemLocale);
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }

    public static String formatNumber(double amount) {
        return formatNumber(BigDecimal.valueOf(amount));
    }

    public static String formatNumber(int number) {
        return formatCount(number);
    }

    /**
     * Stake as typed on the keyboard: no grouping, whole amounts without decimals, others with
     * two places, in the system locale (e.g. 10 or 2.50), so parseLocaleDependentDouble reads it
     * back.
     */
    public static String formatDisplayStake(BigDecimal stake) {
        final DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(sSystemLocale);
        format.setGroupingUsed(false);
        final boolean whole = stake.signum() == 0 || stake.stripTrailingZeros().scale() <= 0;
        format.setMinimumFractionDigits(whole ? 0 : 2);
        format.setMaximumFractionDigits(whole ? 0 : 2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(stake);
    }

    public static String formatDisplayStakeWithCurrency(String currency, BigDecimal stake) {
        return currency + formatDisplayStake(stake);
    }

    /**
     * A count in the system locale, e.g. 1,000.
     */
    public static String formatCount(long count) {
        return NumberFormat.getIntegerInstance(sSystemLocale).format(count);
    }

    public static char getDefaultLocaleDecimalSeparator() {
        return DecimalFormatSymbols.getInstance(sSystemLocale).getDecimalSeparator();
    }

    /**
     * Reads an amount typed or formatted with the system locale's separators (grouping dropped).
     * Text that is not a number throws NumberFormatException.
     */
    public static BigDecimal parseLocaleDependentDouble(String text) {
        final String grouping = String.valueOf(DecimalFormatSymbols.getInstance(sSystemLocale).getGroupingSeparator());
        return new BigDecimal(text.trim().replace(grouping, "").replace(getDefaultLocaleDecimalSeparator(), '.'));
    }

    /**
     * Reads a gateway date-time in UTC, with or without milliseconds. Text in neither form (or
     * null) gives the epoch.
     */
    public static Date parseDateUTC(@Nullable String date) {
        final Date withMs = parse(DATE_FORMAT_WITH_MS, date);
        if (withMs != null) {
            return withMs;
        }
        final Date result = parse(EVENT_START_TIME_FORMAT, date);
        return result != null ? result : new Date(0);
    }

    /**
     * Reads a portal date-time ("2020-05-01T10:00:00", UTC); bad text gives the epoch.
     */
    public static Date parseDateUTC_T(@Nullable String date) {
        final Date result = parse(DATE_FORMAT_T, date);
        return result != null ? result : new Date(0);
    }

    @Nullable
    private static Date parse(String pattern, @Nullable String date) {
        if (date == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat(pattern, DEFAULT_LOCALE);
        format.setTimeZone(UTC);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static DateFormat timeFormat() {
        return new SimpleDateFormat(sIs24HourFormat ? "HH:mm" : "h:mm a", sSystemLocale);
    }

    /**
     * Start time as shown in lists: "Today 15:00", "Tomorrow 15:00" (judged against network
     * time), else e.g. "Sat 12 Jun 15:00", in the system locale and hour format.
     */
    public static String formatDateUi(IClientContext context, long millis) {
        return formatDateUi(context, new Date(millis));
    }

    public static String formatDateUi(IClientContext context, Date date) {
        final String time = timeFormat().format(date);
        final Date now = context.getNetworkTime();
        if (CalendarUtils.isToday(date, now)) {
            return context.getResourcesProvider().stringFromEnum(StringIds.TODAY) + " " + time;
        } else if (CalendarUtils.isTomorrow(date, now)) {
            return context.getResourcesProvider().stringFromEnum(StringIds.TOMORROW) + " " + time;
        }
        return new SimpleDateFormat("EEE d MMM", sSystemLocale).format(date) + " " + time;
    }

    /**
     * Day of the date pickers, e.g. "Sat 12 Jun".
     */
    public static String formatDatePickersDate(long millis) {
        return new SimpleDateFormat("EEE d MMM", sSystemLocale).format(new Date(millis));
    }

    /**
     * Placement or settlement date of a bet: the locale's short date and the time.
     */
    public static String formatMyBetDetailsDate(long millis) {
        final Date date = new Date(millis);
        return DateFormat.getDateInstance(DateFormat.SHORT, sSystemLocale).format(date) + " " + timeFormat().format(date);
    }

    /**
     * Session time of the reality check as hours, minutes and seconds, e.g. 01:05:09.
     */
    public static String formatRealityCheckTime(long millis) {
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(DEFAULT_LOCALE, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
