/*
 * Static helpers for the SDK's view code. They convert between screen percentages, dp-based pixel
 * values and raw pixels, and build a bordered input field and image views. They find the
 * non-paused activity through reflection and a target view by a recorded child-index path. They
 * also handle small text tasks: Base64 and JSON decoding, credential encoding, numeric checks,
 * screen-name encoding and extracting element ids from interaction rule text. Screen-based
 * conversions read ViewUtils2.getScreenSize on each call. Most helpers catch their own exceptions
 * and return a fallback such as null, false, an empty string or the unchanged input.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Util methods for working with views
 */

public class DimensionUtils {

    /**
     * Convert from x or y percentage of screen to pixels depending on action param
     */
    public static int toPixels(float value, String action) {
        // Any action other than "x" or "y" leaves the value as it is and only truncates it. For
        // "x" on a 1080 px wide screen, 50 becomes 540.
        if(action.equals("x")) {
            value = value * ViewUtils2.getScreenSize().x / 100;
        }

        if(action.equals("y")) {
            value = value * ViewUtils2.getScreenSize().y / 100;
        }

        return (int) value;
    }

    /**
     * Parse dimensions in pixels or percentage in string to int
     * for the vertical and horizontal aspect and margins.
     * Returns 0 for a null value and -1 for a value in another unit.
     */
    public static int parseDimension(String action, String dimension, int parentDimension) {

        if(dimension == null) {
            return 0;
        }

        double result = -1;

        // A px value goes through dpToPx only for position, size and font actions. replace drops
        // every "px", and a non-number such as "abcpx" throws NumberFormatException to the caller.
        if(dimension.endsWith("px")) {
            dimension = dimension.replace("px", "");
            result = Double.parseDouble(dimension);
            if(action.equals("x") || action.equals("y")
                || action.equals("width") || action.equals("height")
                || action.equals("top") || action.equals("bottom")
                || action.equals("left") || action.equals("right")
                || action.equals("fontSize")){
                result = ViewUtils2.dpToPx(ABBI.getApp().getApplicationContext(), result);
            }
        }

        // This check runs on the possibly stripped string, so "10px" never reaches it. A
        // percentage is scaled by parentDimension only for x, width, y and height: "50%" with
        // width and a parent of 800 gives 400, while "50%" with top returns 50.
        if(dimension.endsWith("%")) {
            dimension = dimension.replace("%", "");
            result = Double.parseDouble(dimension);
            if(action.equals("x") || action.equals("width")) {
                result = result * parentDimension / 100;
            }
            if(action.equals("y") || action.equals("height")) {
                result = result * parentDimension / 100;
            }
        }

        return (int) result;
    }

    /**
     * Pairs the wrapper layout, which callers add to their view tree, with the EditText they read
     * input from.
     */
    public static class InputField {
        private LinearLayout layout;
        private EditText editText;

        public InputField(LinearLayout layout, EditText editText) {
            this.layout = layout;
            this.editText = editText;
        }

        public LinearLayout getLayout() {
            return layout;
        }

        public EditText getEditText() {
            return editText;
        }
    }

    /**
     * Builds a vertical, full-width LinearLayout holding one EditText. The field has side margins,
     * the hint, optional prefilled text, a white background, and a 1 px border with 2 px corners
     * in the hint color.
     */
    public static InputField createInputField(Context context, String hint, String autoFill) {
        LinearLayout swipeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams swipeLayoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        swipeLayout.setLayoutParams(swipeLayoutP);
        swipeLayout.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(BubbleColors.largeMargin,
            BubbleColors.margin,
            BubbleColors.largeMargin,
            0);
        editText.setLayoutParams(textParams);
        editText.setHint(hint);
        // The selection is placed at the end of the prefilled text, so the cursor sits after it. A
        // null or empty autoFill leaves the field empty.
        if(!TextUtils.isEmpty(autoFill)) {
            editText.setText(autoFill);
            editText.setSelection(autoFill.length());
        }
        editText.setTextColor(Color.parseColor(BubbleColors.textColor));
        int color = Color.parseColor(BubbleColors.hintColor);
        editText.setHintTextColor(color);
        editText.setPadding(BubbleColors.padding, BubbleColors.padding, BubbleColors.padding, BubbleColors.padding);
        editText.setBackgroundColor(Color.WHITE);
        editText.requestFocus();

        GradientDrawable textBg = new GradientDrawable();
        textBg.setShape(GradientDrawable.RECTANGLE);
        textBg.setStroke(1, color);
        textBg.setCornerRadius(2);
        ViewUtils2.setViewBackground(editText, textBg);

        swipeLayout.addView(editText);

        return new InputField(swipeLayout, editText);
    }

    //Find the first activity that isn't paused
    public static Activity getCurrentActivity() {

        Activity activity = null;

        try {
            // Reads the hidden ActivityThread.mActivities map by reflection and returns the first
            // record whose paused flag is false, in the map's iteration order. It returns null
            // when no such record exists or when any reflective lookup fails, for example because
            // a field is absent on the running platform.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            for(Object activityRecord : activities.values()){

                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if(!pausedField.getBoolean(activityRecord)){
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    Logger2.debug("===getActivity  , activity found :" + activity.toString());
                    break;
                }
            }
        }catch (Exception e){
            Logger2.debug("===ERR Failed getActivity  , msg : "  + e.getLocalizedMessage());
        }

        return activity;
    }

    /**
     * Get current screen size in pixels
     */
    public static Point getScreenSize(WindowManager windowManager) {
        // Returns a new Point on each call, so callers may change it without affecting anything
        // else.
        Point originalSize = new Point();
        windowManager.getDefaultDisplay().getSize(originalSize);

        return new Point(originalSize.x, originalSize.y);
    }

    public static View findTargetView(View rootView, ClickedElement step ) {
        View targetView = rootView;
        // Path entry 0 decides whether to stop at the root or take a direct child. Otherwise
        // entries from the list item's (the one below the list step) down to 1 are followed by
        // child index. Every view on the way must be a ViewGroup, or the cast throws.
        ViewPathStep zeroStep = step.getPathSteps().get(0);

        //stop at the root when the first step says it has no children
        if(zeroStep.hasNoChildren(rootView.getId())) {
            Logger2.debug("Item has no sons.");
            return targetView;
        }

        //check if first step is direct child of root view
        if(zeroStep.isDirect()) {
            return zeroStep.findDirectChild(rootView);
        }

        //else walk the path from the last step down to the second
        for (int i = step.getListStepIndex() - 1; i > 0; i-- ) {
            ViewPathStep viewPathStep = step.getPathSteps().get(i);
            View viewByIndex = ( (ViewGroup) targetView).getChildAt( viewPathStep.getIndex() );
            targetView = viewByIndex;
        }
        return targetView;
    }


    /**
     * Hands the uri to ImageCache to load into the new button; padding is applied on all four
     * sides.
     */
    public static ImageButton createIconButton(int padding, String uri, Context context){
        //init view by dynamic context
        ImageButton button = new ImageButton(context);

        //load the image from url
        ImageCache.getInstance().loadImage(uri, button);

        //set padding
        button.setPadding(padding, padding, padding, padding);

        return button;
    }

    public static ImageView createIconView(int padding, String uri, ViewGroup.LayoutParams params, Context context) {
        //init view by dynamic context
        ImageView imageView = new ImageView(context);

        //load the image from url
        ImageCache.getInstance().loadImage(uri, imageView);

        imageView.setLayoutParams(params);

        //set padding
        imageView.setPadding(padding, padding, padding, padding);

        return imageView;
    }

    /**
     * Joins the last length elements: [a, b, c, d] with length 2 and "/" gives "c/d". A length
     * above the size joins them all. A null list, or a negative length that makes subList throw,
     * yields "".
     */
    public static String lastJoined(List list, int length, String delimiter) {
        String joined = "";
        try {
            joined = TextUtils.join(delimiter, list.subList(Math.max(list.size() - length, 0), list.size()));
        } catch(Exception e) {/**/}
        return joined;
    }

    /**
     * Returns null for null input, invalid Base64, or text that is not a JSON object. The decoded
     * bytes are read as UTF-8.
     */
    public static JSONObject decodeBase64Json(String encodedJsonString) {
        JSONObject jsonObject = null;
        try {
            byte[] data = Base64.decode(encodedJsonString.getBytes(), Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            jsonObject = new JSONObject(text);
        } catch(Exception e) {/**/}
        return jsonObject;
    }

    /**
     * True only when an action bar exists and shows no custom view. The framework action bar is
     * checked first, and the AppCompat one only when the framework one is null. No bar at all, or
     * an error, gives false.
     */
    public static boolean hasDefaultActionBar(Activity activity) {

        try {
            if(activity.getActionBar() != null) {
                return activity.getActionBar().getCustomView() == null ? true : false;
            } else if(activity instanceof AppCompatActivity) {
                AppCompatActivity compatActivity = (AppCompatActivity) activity;
                if (compatActivity.getSupportActionBar() != null) {
                    return compatActivity.getSupportActionBar().getCustomView() == null ? true : false;
                }
            }
        }
        catch(Exception e) {
            Logger2.error("==ERR isActionBarActivity " + e.getLocalizedMessage());

        }
        return false;
    }

    /**
     * Returns false both when the permission is denied and on any error, such as a null context.
     */
    public static boolean hasPermission(Context context, String wantedPermission) {
        boolean hasPermission = false;
        try{
            PackageManager manager = context.getPackageManager();
            int permission = manager.checkPermission(wantedPermission, context.getPackageName());

            if (permission == PackageManager.PERMISSION_GRANTED){
                hasPermission = true;
            }
        } catch(Exception e){
            Logger2.error("Failed to check permissions [" + wantedPermission + "] , " + e.getMessage());
        }
        return hasPermission;
    }

    /**
     * The inverse of toPixels for x and y: 540 on a 1080 px wide screen gives 50. Other actions
     * return the value unchanged, and any error is logged and the input returned.
     */
    public static float pxToPercent(float value, String action) {
        try {
            if (action.equals("x")) {
                value = value * 100f / ViewUtils2.getScreenSize().x;
            }

            if (action.equals("y")) {
                value = value * 100f / ViewUtils2.getScreenSize().y;
            }
        } catch(Exception e) {
            Logger2.error("Failed to convert px to % " + e.getMessage());
        }
        return value;
    }

    /**
     * Encodes "userId;sessionId" from SdkState. NO_WRAP keeps the result on one line with no
     * trailing newline.
     */
    public static String encodeCredentials() throws UnsupportedEncodingException
    {
        String toEncode = SdkState.getInstance().getUserId() + ";" + SdkState.getInstance().getSessionId();

        return Base64.encodeToString(toEncode.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Returns null if encoding fails, for example on null input. Unlike encodeCredentials, the
     * DEFAULT flag wraps long output and ends it with a newline.
     */
    public static String encodeBase64(String string) {
        String encoded = null;
        try {
            byte[] data = string.getBytes("UTF-8");
            encoded = Base64.encodeToString(data, Base64.DEFAULT);
        }
        catch (Exception e) {

            Logger2.error("base64encode Exception: " + e);
        }
        return encoded;
    }

    /**
     * Accepts an optional leading minus, then either a 0x hex number or a decimal with an optional
     * point, an exponent with a sign, and one type suffix d, D, f, F, l or L. "-5", "0x1F", "1e5"
     * and "12L" give true; "1e", "-" and "1e5L" give false. The string must not be null.
     */
    public static boolean isNumeric(String str) {
        if ("".equals(str)) {
            return false;
        }
        char[] chars = str.toCharArray();
        int sz = chars.length;
        int i = (chars[0] == '-') ? 1 : 0;
        if (sz > i + 1 && chars[i] == '0' && chars[i + 1] == 'x') {
            i += 2;
            if (i == sz) {
                return false; // str == "0x"
            }
            for (; i<chars.length; i++) {
                if ((chars[i] < '0' || chars[i] > '9')
                    && (chars[i] < 'a' || chars[i] > 'f')
                    && (chars[i] < 'A' || chars[i] > 'F')) {
                    return false;
                }
            }
            return true;
        }
        // The main loop stops before the last character, which is then judged on its own below,
        // either as a final digit or as a type suffix.
        sz--;
        boolean hasExp = false;
        boolean hasDecPoint = false;
        boolean allowSigns = false;
        boolean foundDigit = false;
        for (; i < sz || (i < sz + 1 && allowSigns && !foundDigit); i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                foundDigit = true ;
                allowSigns = false;

            } else if (chars[i] == '.') {
                if (hasDecPoint || hasExp) {
                    return false;
                }
                hasDecPoint = true;
            } else if (chars[i] == 'e' || chars[i] == 'E') {
                if (hasExp) {
                    return false;
                }
                if (!foundDigit) {
                    return false;
                }
                hasExp = true;
                allowSigns = true;
            } else if (chars[i] == '+' || chars[i] == '-') {
                if (!allowSigns) {
                    return false;
                }
                allowSigns = false;
                foundDigit = false;
            } else {
                return false;
            }
        }
        if (i < chars.length) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                return true;
            }
            if (chars[i] == 'e' || chars[i] == 'E') {
                return false;
            }
            if (!allowSigns && (chars[i] == 'd' || chars[i] == 'D' || chars[i] == 'f' || chars[i] == 'F')) {
                return foundDigit;
            }
            if (chars[i] == 'l' || chars[i] == 'L') {
                return foundDigit && !hasExp;
            }
            return false;
        }
        return !allowSigns && foundDigit;
    }

    /**
     * Drops everything from the first '?' and URL-encodes the rest as UTF-8, so "page?id=2"
     * becomes "page" and "a/b" becomes "a%2Fb". Null gives null, and on an encoding error the
     * input is returned unchanged.
     */
    public static String getScreenName(String viewId) {
        if (viewId == null ) {
            return null;
        }
        try{
            int queryStart = viewId.indexOf("?");
            return URLEncoder.encode(queryStart != -1 ? viewId.substring(0, queryStart) : viewId, "utf-8");
        } catch(Exception e) {
            Logger2.error("getScreenNameFromURL: error parsing webview url" + e.getMessage() );
        }
        return viewId;
    }

    /**
     * Collects the text inside the parentheses after each keyword, grouped by keyword rather than
     * by position, so "ELEMENT_IS_INTERACTED(a) ELEMENT_WAS_INTERACTED(b)" gives [b, a]. The lazy
     * match stops at the first ')'. A null or empty input gives an empty list.
     */
    public static List<String> findInteractedElements(String interaction){
        List<String> list = new ArrayList<>();
        String[] keywords = {
            "ELEMENT_WAS_INTERACTED",
            "ELEMENT_WAS_NOT_INTERACTED",
            "ELEMENT_IS_INTERACTED"
        };

        for (String keyword : keywords) {
            Pattern pattern = Pattern.compile(keyword + "\\((.*?)\\)");

            if (TextUtils.isEmpty(interaction)) {
                continue;
            }

            if (!interaction.contains(keyword)){
                continue;
            }

            Matcher matcher = pattern.matcher(interaction);
            while (matcher.find()){
                list.add(matcher.group(1));
            }
        }
        return list;
    }
}
