/*
 * Holds shared styling values: the SDK version text, a few pixel sizes derived from dp when the
 * class loads, and color strings meant for Color.parseColor. The non-final static fields can be
 * reassigned at run time; the final constants at the end cannot.
 */
package abbi.io.abbisdk;

import android.graphics.Color;

/**
 * SDK version, default dimensions and default colors
 */

public class BubbleColors {

    static public String sdkVersion = "1.3.0";

    /**
     * Computed once, when the class is first loaded, through ABBI.getApp(), so the application
     * must already be available at that point.
     */
    public static int padding = ViewUtils2.dpToPx(ABBI.getApp(), 4);
    public static int margin = ViewUtils2.dpToPx(ABBI.getApp(), 8);
    public static int largeMargin = ViewUtils2.dpToPx(ABBI.getApp(), 16);
    public static int defaultMaxLength = 15;

    /**
     * Six-digit values are #RRGGBB. Eight-digit values such as #4D000000 put alpha first, here
     * 0x4D of 0xFF, which is roughly 30 percent opacity.
     */
    public static String accentColor = "#338FFC";
    public static String errorColor = "#d64518";
    public static String textColor = "#222222";
    public static String hintColor = "#c0c6d5";
    public static String secondaryTextColor = "#888888";
    public static String alertColor = "#EF5350";
    /**
     * Stored as an int rather than a string: black at alpha 200 of 255, about 78 percent opacity.
     */
    public static final int overlayColor = Color.argb(200, 0, 0, 0);

    public static String greenColor = "#FF00B768";
    public static String pinkColor = "#FF880E4F";
    public static String lightPinkColor = "#FFFF76A7";
    public static String dividerColor = "#E5E5E5";
    public static String linkColor = "#FF0062D8";
    public static String brightBlueColor = "#FF0084FF";
    public static String borderColor = "#cccccc";
    public static String blueColor = "#FF0078FF";
    public static String dimTextColor = "#82333333";
    public static String darkTextColor = "#FF333333";
    public static String shadowColor = "#4D000000";
    public static String lightBackgroundColor = "#f0ffffff";
    public static String redPinkColor = "#ff0960";
    public static String darkGrayColor = "#FF3B3B3B";
    public static String grayColor = "#FF939393";
    public static String midGrayColor = "#969696";
    public static String pinkAccentColor = "#FF7BB0";
    public static String yellowColor = "#FFEF00";
    public static String mintColor = "#FF1CD986";
    public static String deepBlueColor = "#0006ee";
    public static String plumColor = "#FF6B0B3E";
    public static String whiteColor = "#FFFFFF";
    public static String yellowAccentColor = "#FFE235";
    public static String charcoalColor = "#313131";
    public static String strongBlueColor = "#FF0058CB";

    /**
     * Named colors of the power-mode panels (edit panel, app info list).
     */
    public static final String EDIT_HEADER_BACKGROUND_COLOR = "#f0ffffff";
    /**
     * These hold the same values as some mutable fields above, for example shadowColor, but
     * separately. Reassigning those fields does not change these constants.
     */
    public static final String EDIT_OVERLAY_COLOR = "#4D000000";
    public static final String MODIFIED_STEP_COLOR = "#FFE235";
    public static final String NEW_STEP_COLOR = "#FF1CD986";
    public static final String LABEL_TEXT_COLOR = "#888888";
    public static final String DIVIDER_COLOR = "#E5E5E5";
    public static final String CLOSE_BUTTON_COLOR = "#FF939393";
    public static final String ACTION_BUTTON_TEXT_COLOR = "#338FFC";
    public static final String INFO_TITLE_TEXT_COLOR = "#888888";
    public static final String INFO_VALUE_TEXT_COLOR = "#FF333333";

}
