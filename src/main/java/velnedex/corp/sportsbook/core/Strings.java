/*
 * Holds shared string constants and a few static helpers for checking and joining strings. The
 * helpers are independent of one another. They test for null or empty text, check whether text
 * compiles as a regular expression, join a set with a separator, check whether text parses as an
 * int, and apply a caller-supplied predicate to a string. Failed checks return false instead of
 * throwing parse exceptions.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines string constants.
 */
public final class Strings {
    public static final String DOT          = ".";
    public static final String EMPTY        = "";
    public static final String SPACE        = " ";
    public static final String ASTERISK     = "*";
    public static final String EQUALS       = "=";
    public static final String VERSUS       = "vs";
    public static final String COLON        = ":";
    public static final String WORLD_WIDE_WEB = "www";
    public static final String PLUS           = "+";
    public static final String MINUS          = "-";
    public static final String AMPERSAND      = "&";
    public static final String AT             = "@";
    public static final String SLASH          = "/";
    public static final String NEXT_LINE      = "\n";
    public static final String BRACKET_SQUARE_OPEN      = "[";
    public static final String BRACKET_SQUARE_CLOSE     = "]";
    public static final String BRACKET_ROUND_OPEN      = "(";
    public static final String BRACKET_ROUND_CLOSE     = ")";
    public static final String BRACKET_CURLY_OPEN       = "{";
    public static final String BRACKET_CURLY_CLOSE      = "}";
    public static final String CIRCLE_CODE              = "\u2022";
    /**
     * A zero-length array has no slots, so this one instance can be shared wherever an empty
     * result is needed.
     */
    public static final String[] EMPTY_ARRAY    = new String[0];
    public static final String ELLIPSIZE            = "...";
    public static final String PERCENTAGE           = "%";
    public static final String COMMA                = ",";
    public static final String CHARSET_UTF_8        = "UTF-8";

    public static final String PLACEHOLDER_BRAND_NAME = "{brand_name}";
    public static final String PLACEHOLDER_TRADEMARK = "{trademark_symbol}";
    public static final String PLACEHOLDER_BRAND_NAME_WITH_TRADEMARK = "{brand_name_with_trademark}";

    /**
     * Index i holds the text of digit i, so DIGITS[7] is "7".
     */
    public static final String [] DIGITS      = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public static final String CURSOR = "|";

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Only a PatternSyntaxException is caught. In that case the stack trace is printed and false
     * is returned.
     */
    public static boolean isRegexValid(String input) {
        try {
            Pattern.compile(input);
            return true;
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a string in which each element except the last one is separated by specified
     * char sequence as separator.
     *
     * @param sep the char sequence.
     * @param set the set which represents elements.
     * @return created string.
     */
    public static String toSeparatedValue(@Nonnull String sep, @Nonnull Set<String> set) {
        String result = EMPTY;
        // An empty set skips the builder and returns EMPTY, so no trim runs on a zero-length
        // builder.
        if (set.size() > 0) {
            final StringBuilder resultBuilder = new StringBuilder();

            // Elements appear in the set's own iteration order. For example, with sep ", " and
            // {"a", "b"}, the builder holds "a, b, "; cutting sep.length() = 2 characters leaves
            // "a, b".
            for (String val : set) {
                resultBuilder.append(val).append(sep);
            }
            // drop the trailing separator
            resultBuilder.setLength(resultBuilder.length() - sep.length());
            result = resultBuilder.toString();
        }
        return result;
    }

    /**
     * Accepts an optional sign and decimal digits within int range. "-42" gives true, while "4.2",
     * " 42" and "2147483648" give false. Null also gives false, because parseInt reports it as a
     * NumberFormatException.
     */
    public static boolean isIntValue(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch( NumberFormatException e ) {
            return false;
        }
    }

    /**
     * The value, null included, goes to the predicate unchanged, and its result is returned as is.
     */
    public static boolean checkString(@Nullable String s, @Nonnull CollectionUtils.Predicate<String> predicate) {
        return predicate.test(s);
    }
}
