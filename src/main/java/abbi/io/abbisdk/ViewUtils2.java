/*
 * Static helpers for finding, measuring, labelling and decorating Android views in the current
 * activity's windows. Window lookups start in getGlobalViews, which reads the window manager's
 * root views by reflection. findTargetDecorView scans that list from its end to pick a decor view,
 * and assignDecorId, getContainerId, calcRelativeY, getOverlayView and addViewToDecor all build on
 * that choice. The text helpers containsText, getTextContent and getViewLabel share getHintText
 * and getTextOrDescription, so an EditText is read by its hint, never by its typed text. Helpers
 * that take the activity from ActivityTracker2 return a zero Point, null or their input when no
 * activity is available or a call fails.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ViewUtils2 {

    /**
     * Sums straight-line segments for pointer 0 only, from the given previous point through each
     * batched historical sample to the current position. For example, previous (0,0), one
     * historical sample (3,4) and current (6,8) give 5 + 5 = 10.
     */
    public static float getPathLength(float previousX, float previousY, MotionEvent event) {
        float pathLength = 0;
        final int historySize = event.getHistorySize();
        float currentX;
        float currentY;

        for (int i = 0; i < historySize; i++) {
            currentX = event.getHistoricalX(0, i);
            currentY = event.getHistoricalY(0, i);
            float dx = currentX - previousX;
            float dy = currentY - previousY;
            pathLength += Math.sqrt(dx * dx + dy * dy);
            // Each historical sample becomes the start of the next segment, so the samples are
            // chained in order rather than each measured from the original point.
            previousX = currentX;
            previousY = currentY;
        }

        // The current position is not part of the history, so the last segment is added after the
        // loop; with no history this is the only segment.
        currentX = event.getX(0);
        currentY = event.getY(0);
        float dx = currentX - previousX;
        float dy = currentY - previousY;

        pathLength += Math.sqrt(dx * dx + dy * dy);

        return pathLength;
    }

    /**
     * Uses the system display density rather than a context's, and truncates: with density 2.75,
     * 100 px gives 36.36, which becomes 36 dp.
     */
    public static int pxToDp(double px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales the existing alpha instead of replacing it: an opaque colour (alpha 255) with alpha
     * 0.5 gives round(127.5) = 128, while a colour that is already at 100 alpha gives 50.
     */
    public static int withAlpha(int originalColor, float alpha) {
        int alphaValue = Math.round(Color.alpha(originalColor) * alpha);
        int r = Color.red(originalColor);
        int g = Color.green(originalColor);
        int b = Color.blue(originalColor);
        return Color.argb(alphaValue, r, g, b);
    }

    /**
     * With usePanel the returned id belongs to the target decor view, and getting it has the side
     * effect of assigning that id to the view; otherwise the standard content container id is
     * returned unchanged.
     */
    public static int getContainerId(Activity activity, boolean usePanel) throws Exception {
        int containerId;

        if (usePanel) {
            containerId = assignDecorId(activity);
            Logger2.debug("container: decor: %s", containerId);
        } else {
            containerId = android.R.id.content;
            Logger2.debug("container: id.content: %s", android.R.id.content);
        }

        return containerId;
    }

    /**
     * Truncates toward zero, so 16 dp at density 3 gives 48 px, but 0.3 dp at density 3 gives 0.
     */
    public static int dpToPx(final Context context, final double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the drawable at its intrinsic size. Drawables with no intrinsic size report -1, which
     * makes createBitmap throw; the exception is logged and null is returned.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }

        return bitmap;
    }

    /**
     * @return Point of size width and height having screen size
     */
    public static Point getScreenSize() {
        // Stays (0,0) when no activity is tracked or the lookup fails, so callers cannot tell a
        // failure from a zero size.
        Point point = new Point();
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getSize(point);
            }
        } catch (Exception e) {
            Logger2.error("Can't get screen size: " + e.getLocalizedMessage());
        }
        return point;
    }

    public static View getRecyclerItemView(int adapterPosition, ViewGroup recyclerView) {
        try {
            //using reflection to reach the ViewHolder for targetPosition
            Class viewGroupClass = recyclerView.getClass();
            // getMethod looks up public methods, inherited ones included, by name, so any
            // ViewGroup subclass that exposes this method works; other classes throw
            // NoSuchMethodException, which ends in null.
            Method findViewHolderForAdapterPosition = viewGroupClass.getMethod("findViewHolderForAdapterPosition", int.class);
            findViewHolderForAdapterPosition.setAccessible(true);
            Object vh = findViewHolderForAdapterPosition.invoke(recyclerView, adapterPosition);//actual invocation
            // A null holder means the position is not currently laid out, for example because it
            // is scrolled off screen, so null is returned.
            if (vh != null) {
                Class vhClass = vh.getClass();
                Field itemViewField = vhClass.getField("itemView"); //all ViewHolders have a public field called itemView that includes all sub views
                if (itemViewField != null) {
                    return (View) itemViewField.get(vh);
                }
            }

        } catch (Exception ex) {
            Logger2.error("Error while trying to access ReyclerView via Reflaction. error: %s", ex.getMessage());
        }
        return null;
    }

    /**
     * Maps an adapter position onto a child index among the visible rows only: with first = 10 and
     * 5 children, last = 14, so position 12 returns child 2 and position 15 returns null.
     */
    public static View getVisibleChildAt(int targetItemPosition, AdapterView adapterView) {
        final int first = adapterView.getFirstVisiblePosition();
        final int last = first + adapterView.getChildCount() - 1;
        if (targetItemPosition < first || targetItemPosition > last) {
            return null;
        } else {
            return adapterView.getChildAt(targetItemPosition - first);
        }
    }

    /**
     * Walks upward from the view's parent, so the view itself is never matched. Returns null when
     * no ancestor matches, when no classes are given, or when the matching parent is not a View
     * and the cast fails.
     */
    public static View findAncestor(View from, Class... classes) {
        try {
            boolean found = false;
            ViewParent parent = from.getParent();
            while (parent != null && !found){
                for (Class c: classes
                     ) {
                    if (c.isInstance(parent))
                        found = true;

                }
                // The walk stops on the first ancestor that is an instance of any listed class,
                // leaving parent pointing at it.
                if (!found)
                     parent = parent.getParent();
            }
            return (View)parent;
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * Only direct children are candidates, but each is searched through its whole subtree. The
     * child that holds the matching text is returned, not the deeper view that holds it.
     */
    public static View findViewByText(String text, ViewGroup vg){
        if (text == null || vg == null)
            return null;
        int n = vg.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = vg.getChildAt(i);
            if (containsText(v, text))
                return v;
        }
        return null;
    }

    public static ViewGroup getDecorView2(Activity activity){
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Depth-first search by exact class name for the AndroidX or the platform toolbar; the first
     * match in child order wins and stops the search.
     */
    private static ViewGroup findToolbar(ViewGroup vg) {
        int childCount = vg.getChildCount();
        ViewGroup actionBar = null;
        for (int i = 0; i < childCount; i++) {
            View cv = vg.getChildAt(i);
            if (cv.getClass().getName().equals("androidx.appcompat.widget.Toolbar") || cv.getClass().getName().equals("android.widget.Toolbar"))
                actionBar = (ViewGroup) cv;
            else if (cv instanceof  ViewGroup) {
                actionBar = findToolbar((ViewGroup) cv);
            }
            if (actionBar != null)
                break;
        }
        return actionBar;
    }

    /**
     * Builds a full-screen layout whose background draws only a stroked rectangle at boundRect. It
     * uses the tracked activity as its context, and the rectangle's coordinates are taken relative
     * to the layout's own origin.
     */
    public static RelativeLayout createBorderLayout(final RectF boundRect, final int borderColor, final int borderThickness) {
        if (boundRect == null)
            return null;
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        RelativeLayout borderLayout = new RelativeLayout(activity);
        ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        borderLayout.setLayoutParams(rl);
        setViewBackground(borderLayout, new Drawable() {

            private Paint mPaint;

            @Override
            public void draw(Canvas canvas) {

                // The paint is rebuilt on every draw from the captured colour and thickness;
                // setAlpha and setColorFilter below have no effect on it.
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);

                mPaint.setColor(borderColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(borderThickness);
                // A stroke is centred on the rectangle's edges, so half the thickness falls inside
                // the bounds and half outside.
                canvas.drawRect(boundRect, mPaint);

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });

        return borderLayout;
    }

    /**
     * The rectangle is in screen coordinates, so the border lands on the view when the overlay's
     * origin is at the screen's top-left corner.
     */
    public static RelativeLayout createBorderLayout(View view, int borderColor, int borderThickness) {
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        int x = outLocation[0];
        int y = outLocation[1];
        RectF viewRect = new RectF(x, y, x + view.getWidth(), y + view.getHeight());
        return createBorderLayout(viewRect, borderColor, borderThickness);
    }

    /**
     * Reads the listener through three private platform fields in turn: the TextView's editor, the
     * editor's input content type, and that object's listener. Missing fields or classes are
     * logged and give null; Error is also caught so that linkage problems do not propagate.
     */
    public static TextView.OnEditorActionListener getEditorActionListener(EditText targetTextView){
        TextView.OnEditorActionListener result = null;
        try{
            Field topClassField = Class.forName("android.widget.TextView").getDeclaredField("mEditor");
            Object topClassObject = null;
            if (topClassField != null) {
                topClassField.setAccessible(true);
                topClassObject = topClassField.get(targetTextView);
            }

            Field ownerClassField = Class.forName("android.widget.Editor").getDeclaredField("mInputContentType");
            Object ownerClassObject = null;
            if (ownerClassField != null) {
                ownerClassField.setAccessible(true);
                ownerClassObject = ownerClassField.get(topClassObject);
            }

            Field onEditorActionListenerField = Class.forName("android.widget.Editor$InputContentType").getDeclaredField("onEditorActionListener");
            // mInputContentType stays null until editor options are set on the view, so in that
            // case the result stays null.
            if (onEditorActionListenerField != null && ownerClassObject!= null) {
                onEditorActionListenerField.setAccessible(true);
                result = (TextView.OnEditorActionListener) onEditorActionListenerField.get(ownerClassObject);

            }
        } catch (NoSuchFieldException ex) {
            Logger2.error("getOnEditorActionListener() No Such Field. " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger2.error("getOnEditorActionListener() Illegal Access. " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger2.error("getOnEditorActionListener() Class Not Found. " + ex.getMessage());
        } catch (Error ex) {
            Logger2.error("getOnEditorActionListener error " + ex.getMessage());
        }
        return result;
    }

    /**
     * Returns null for a null or empty string and for a string Color.parseColor rejects. "#FF0000"
     * with alpha 0.5 gives argb(128, 255, 0, 0).
     */
    public static Integer parseColorWithAlpha(String colorHexValue, float alpha) {
        Integer result = null;
        if (TextUtils.isEmpty(colorHexValue))
            return result;
        try {
            int color = Color.parseColor(colorHexValue);
            result = withAlpha(color, alpha);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
        return result;
    }

    /**
     * Falls back to the content description only when the visible text is empty; any failure
     * yields an empty string, so callers can compare the result without a null check.
     */
    private static String getTextOrDescription(TextView textv) {
        try {
            String text = textv.getText().toString();
            if (text.isEmpty() && textv.getContentDescription() != null)
                return textv.getContentDescription().toString();
            else return text;
        }
        catch (Exception e){
            Logger2.error(e.toString());
            return "";
        }
    }


    /**
     * The mViews field may hold a List or a View[] depending on the platform, and both shapes are
     * accepted. Any other type yields an empty list, and so does a reflection failure.
     */
    private static List<View> getViewsList(Class wmClass, Object windowManager){

        Field views ;
        try {
            views = wmClass.getDeclaredField("mViews");
            views.setAccessible(true);
            Object obj = views.get(windowManager);
            // The List branch returns the field's value itself, while a View[] is wrapped by
            // Arrays.asList as a fixed-size view of that array.
            if (obj instanceof List)
                return (List<View>) views.get(windowManager);
            else if (obj instanceof  View[])
                return Arrays.asList((View[]) views.get(windowManager));
            else
                return new ArrayList<>();

        } catch (Exception e) {
            return new ArrayList<>();
        }

    }

    /**
     * Adds the given view to a decor view, detaching it from its current parent first.
     * @param hostActivity
     * @param viewToAdd
     * @param targetAppDecorView true to add the view to the topmost focused decor view, otherwise to the activity's own decor view
     */
    public static void addViewToDecor(Activity hostActivity, View viewToAdd, boolean targetAppDecorView){

        try{
            // When targetAppDecorView is set, the chosen decor may belong to a window other than
            // the host activity's, such as a dialog on top of it.
            ViewGroup decor = (ViewGroup) (targetAppDecorView ? findTargetDecorView(hostActivity) : hostActivity.getWindow().getDecorView());
            // A view that already has a parent cannot be added again, so it is detached first;
            // when it already sits in this decor nothing happens, which keeps repeated calls
            // harmless.
            if (viewToAdd.getParent() != decor){
                if (viewToAdd.getParent() != null)
                    ((ViewGroup) viewToAdd.getParent()).removeView(viewToAdd);
                decor.addView(viewToAdd);
            }
        } catch (Exception ex){
            Logger2.error("failed to add view to decor: %s", ex.getMessage());
        }
    }

    public static void removeViewFromParent(View view){
        try {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        } catch (Exception ex){
            Logger2.error("failed to remove view from decor: %s", ex.getMessage());
        }
    }


    public static void setViewBackground(View view, Drawable background){
        if (view != null){
            view.setBackground(background);
        }
    }

    /**
     * From KITKAT the script runs through evaluateJavascript with no result callback; older
     * versions load it as a javascript: URL instead.
     */
    public static void evaluateScript(WebView webView, String script)
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(script, null);
        else
            webView.loadUrl("javascript:" + script);
    }

    /**
     * Tints the platform cursor drawable through private TextView and editor fields. The same
     * tinted drawable fills both slots of the editor's cursor array, and any failure leaves the
     * cursor as it was without logging.
     */
    public static void setCursorColor(EditText input, int color){
        // Get the cursor resource id
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(input);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(input);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(input.getContext(), drawableResId);
            // SRC_IN keeps the drawable's shape and alpha but replaces its colour. Note that the
            // drawable from the resource may share state with other users of the same resource.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        }
        catch (Exception e){

        }
    }

    /**
     * tapTime must come from System.currentTimeMillis. A time in the future also counts as within
     * the timeout because the difference is negative.
     */
    public static boolean isWithinTapTimeout(long tapTime){
        return System.currentTimeMillis() - tapTime <= ViewConfiguration.getTapTimeout();
    }

    public static boolean isLandscape(Context context) {
        if (context == null)
            return false;
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Starts from the descendant's parent, so a view is never its own ancestor; the walk stops at
     * the first parent that is not a View, such as the window's root.
     */
    public static boolean isAncestorOf(View ancestor, View descendant) {
        try {
            View parent = descendant;
            while (parent.getParent() != null && parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
                if (parent.equals(ancestor))
                    return true;
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
        return false;
    }

    /**
     * EditText is tested before TextView because it is a subclass. It matches on its hint alone,
     * while a TextView matches its text or, when that is empty, its content description. Both
     * comparisons are exact and case-sensitive.
     */
    public static boolean containsText(View v, String text) {
        if (v == null)
            return false;
        String textContent = "";
        if (v instanceof EditText) {
            textContent = getHintText((EditText) v);
            return textContent.equals(text);
        } else {
            if (v instanceof TextView) {
                textContent = getTextOrDescription((TextView) v);
                return textContent.equals(text);
            }
        }
        // Only a ViewGroup reaches this point, since text views return above; the first child
        // subtree that contains the text ends the search.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int n = vg.getChildCount();
            for (int i = 0; i < n; i++) {
                boolean hasTextContent = containsText(vg.getChildAt(i), text);
                if (hasTextContent)
                    return true;
            }
        }
        return false;
    }

    /**
     * Multiplies each colour channel by factor and caps it at 255, keeping alpha. Factor 0.8 turns
     * red 200 into 160, and factor 1.5 turns it into 300, which is capped at 255.
     */
    public static int darken(int color, float factor){
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        r = Math.round( r * factor );
        g = Math.round( g * factor );
        b = Math.round( b * factor );

        return Color.argb( a,
                Math.min( r, 255 ),
                Math.min( g, 255 ),
                Math.min( b, 255 ) );
    }

    /**
     * Looks the dimension up by name in the platform resources; if it is not defined the id is 0
     * and the height reported is 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * @return Point of size width and height having screen size
     */
    public static Point getRealScreenSize() {
        // Above JELLY_BEAN getRealSize also counts areas taken by system decorations such as the
        // navigation bar, while the older path reports getSize. As in getScreenSize, the point
        // stays (0,0) when no activity is tracked or the lookup fails.
        Point point = new Point();
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
                    display.getRealSize(point);
                else display.getSize(point);
            }
        } catch (Exception e) {
            Logger2.error("Can't get screen size: " + e.getLocalizedMessage());
        }
        return point;
    }

    public static ViewGroup getContentView(Activity activity){
        return activity.findViewById(android.R.id.content);
    };

    /**
     * -1 is View.NO_ID, so views without an id are named by their simple class name. An id with no
     * resource entry, for example one generated at runtime, throws, and its decimal value is used
     * instead.
     */
    public static String getViewName(View view){
        String result = "";
        if (view.getId() != -1) {
            try {
                result = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                Logger2.error("exception. message: %s", e.getMessage());
                result = view.getId() + "";
            }
        } else {
            result = view.getClass().getSimpleName();
        }
        return result;
    }

    private static String getHintText(EditText edit) {
        String hintStr = "";
        try {
            // getHint may return null, and the resulting exception is swallowed, so a missing hint
            // yields "".
            hintStr = edit.getHint().toString();
        } catch (Exception ignored) {
        }
        return hintStr;
    }


    /**
     * Converts a y value in window coordinates into one relative to the content container. With a
     * default action bar the container is the target decor view, and its id is reassigned as a
     * side effect. For example, 500 with the container's top at 80 gives 420; on any failure the
     * input is returned unchanged.
     */
    public static int calcRelativeY(int absoluteY){
        try {
            int[] mainContentLocationOnWindow = new int[2];

            Activity hostActivity = ActivityTracker2.getInstance().getCurrentActivity();
            View mainContent = hostActivity.findViewById(ViewUtils2.getContainerId(hostActivity, DimensionUtils.hasDefaultActionBar(hostActivity)));
            mainContent.getLocationInWindow(mainContentLocationOnWindow);

            return absoluteY - mainContentLocationOnWindow[1];
        }
        catch (Exception e){
            Logger2.error("calcViewYLocation error: " + e.getMessage());
            return absoluteY;
        }
    }

    public static long currentTimeSeconds(){
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Unlike getScreenSize, this works from any context and returns null, not (0,0), when the
     * window manager is unavailable or the call fails.
     */
    public static Point getDisplaySize(Context context){
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null){
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return size;
            }
        }
        catch (Exception e){

        }
        return null;
    }

    /**
     * Reads the touch listener from the view's private listener holder. That holder is null on
     * views that never had a listener set, and then the result stays null.
     */
    public static View.OnTouchListener getTouchListener(View targetView){
        View.OnTouchListener result = null;
        try{
            Field topClassField = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            Object topClassObject = null;
            if (topClassField != null) {
                topClassField.setAccessible(true);
                topClassObject = topClassField.get(targetView);
            }

            Field ownerClassField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnTouchListener");
            if (ownerClassField != null && topClassObject!= null) {
                ownerClassField.setAccessible(true);
                result = (View.OnTouchListener) ownerClassField.get(topClassObject);

            }
        } catch (NoSuchFieldException ex) {
            Logger2.error("getOnTouchListener() No Such Field. " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger2.error("getOnTouchListener() Illegal Access. " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger2.error("getOnTouchListener() Class Not Found. " + ex.getMessage());
        }
        return result;
    }

    /**
     * Tries the platform action_bar id first; when the id is undefined or the view is not a
     * ViewGroup, it searches the whole window tree from the content view's root for a toolbar. It
     * returns null if neither is found.
     */
    public static ViewGroup getActionBarView(Activity hostActivity){
        ViewGroup actionBar = null;
        int id = hostActivity.getResources().getIdentifier("action_bar", "id", "android");
        if (id != 0){
            View view = hostActivity.findViewById(id);
            if (view instanceof ViewGroup){
                actionBar = (ViewGroup) view;
            }
        }
        if (actionBar == null)
            actionBar = findToolbar((ViewGroup)hostActivity.findViewById(android.R.id.content).getRootView());
        return actionBar;
    }

    /**
     * The top of the visible display frame is the first row not covered by system windows above
     * it; 0 is returned on failure.
     */
    public static int getWindowTop(Activity hostActivity){
        try {
            Rect rectangle = new Rect();
            Window window = hostActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            return rectangle.top;
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. A chain that ends in a non-wrapper
     * base context, as the application context does, gives null.
     */
    public static Activity getHostActivity(View view) {
        Context hostVisualContainer = view.getContext();
        while (hostVisualContainer instanceof ContextWrapper) {
            if (hostVisualContainer instanceof Activity) {
                return (Activity)hostVisualContainer;
            }
            hostVisualContainer = ((ContextWrapper)hostVisualContainer).getBaseContext();
        }
        return null;
    }

    public static boolean hasOverlayView() {
        return getOverlayView() != null;
    }

    /**
     * Returns the target decor view only when its first child's context is neither an Activity nor
     * a wrapper around one, that is, when the topmost window found does not belong to an activity.
     * Otherwise, or when the decor has no child, it returns null.
     */
    public static View getOverlayView() {
        View decorView = findTargetDecorView(ActivityTracker2.getInstance().getCurrentActivity());
        Context context = null;
        View rootChild = ((ViewGroup) decorView).getChildAt(0);
        if (rootChild != null) context = rootChild.getContext();
        if (context instanceof  Activity)
            return null;
        if (context instanceof  ContextWrapper && ((ContextWrapper) rootChild.getContext()).getBaseContext() instanceof  Activity)
            return null;
        if (context == null)
            return null;
        return decorView;
    }

    /**
     * Scans the global root views from the end of the list backward and keeps only DecorView
     * classes that are not popup decors. An activity window qualifies only while it has focus and
     * is not finishing; a non-activity window qualifies unless it carries a specific tag. When
     * nothing qualifies, the given activity's own decor view is returned.
     */
    public static View findTargetDecorView(Activity activity){
        List<View> globalViews = getGlobalViews();
        for (int i = globalViews.size() - 1; i >= 0; i--) {
            View view = globalViews.get(i);
            String className = view.getClass().toString();

            if (className.contains("DecorView") && !className.contains("PopupDecorView")) {
                View rootChild = ((ViewGroup) view).getChildAt(0);
                if (rootChild != null && rootChild.getContext() != null) {
                    if (rootChild.getContext() instanceof Activity) {
                        Activity activity2 = (Activity) rootChild.getContext();
                        if (activity2.hasWindowFocus() && !activity2.isFinishing())
                            return view;
                    } else if (!(rootChild.getContext() instanceof Activity) &&
                            (view.getTag() == null || !view.getTag().equals("WALKME_VIEW"))) {
                        return view;
                    }
                }
            }
        }

        return activity.getWindow().getDecorView();
    }

    /**
     * An EditText gives its hint and a TextView its text or description. For a ViewGroup the first
     * non-empty child text, found depth-first, is used. The result is cut to 128 characters, so a
     * 200-character label keeps its first 128; on an exception the result is null rather than "".
     */
    public static String getTextContent(View v) {
        try {
            String textContent = "";
            if (v instanceof EditText) {
                EditText edit = ((EditText) v);
                textContent = getHintText(edit);
            } else {
                if (v instanceof TextView) {
                    textContent = getTextOrDescription((TextView) v);
                }
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)v;
                    int n = vg.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View child = vg.getChildAt(i);
                        String childContent = getTextContent(child);
                        if (!TextUtils.isEmpty(childContent)){
                            textContent = childContent;
                            break;
                        }

                    }
                }
            }
            if (textContent.length() > 128) //Trim long text strings
                textContent = textContent.substring(0, 128);
            return textContent;
        } catch (Exception e) {
            Logger2.error(e.toString());
        }
        return null;
    }

    /**
     * Stamps a fixed resource id onto the target decor view so that findViewById on the activity
     * can locate it later, for example in calcRelativeY. The view's previous id is overwritten.
     */
    private static int assignDecorId(Activity activity) {
        int id = R.id.abbi_ABPromotionLoader_randomId;
        View decor = ViewUtils2.findTargetDecorView(activity);
        decor.setId(id);
        return id;
    }

    /**
     * Maps the display's dpi to a resource bucket name. Values not listed, and any failure, leave
     * the default "xhdpi".
     */
    public static String getDensityBucket(){
        String result = "xhdpi";
        try{
            DisplayMetrics metrics = ABBI.getApp().getApplicationContext().getResources().getDisplayMetrics();
            int displayDensity = metrics.densityDpi;
            switch (displayDensity) {

                case DisplayMetrics.DENSITY_MEDIUM:
                    result = "mdpi";
                    break;

                case 213:
                case 240:
                    result = "hdpi";
                    break;

                case 280:
                case 320:
                    result = "xhdpi";
                    break;

                case 360:
                case 400:
                case 420:
                case 480:
                    result = "xxhdpi";
                    break;

                case 560:
                case 640:
                    result = "xxxhdpi";
                    break;

                default:
                    break;
            }

        }
        catch (Exception e){
            Logger2.error(e.toString());
        }
        return result;
    }

    /**
     * getTextContent can return null or "", and both fall back to the view's id name or class
     * name.
     */
    public static String getViewLabel(View view) {
        String label = getTextContent(view);
        if (TextUtils.isEmpty(label)){
            label = getViewName(view);
        }
        return label;
    }

    /**
     * getX is relative to the parent, not the screen, so the fallback applies only when the screen
     * position is exactly 0. For example, a view reported at screen x 0 with getX 40 is placed at
     * x 40.
     */
    public static Rect getViewRect(View view){
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        //if the screen location came back as zero, fall back to the position reported by the view itself
        int x = outLocation[0] == 0 && view.getX() > 0 ? (int)view.getX() : outLocation[0];
        int y = outLocation[1] == 0 && view.getY() > 0 ? (int)view.getY() : outLocation[1];
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Compares strings by their integer value, so "9" sorts before "10", unlike string order. Any
     * string that is not an integer makes Integer.parseInt throw NumberFormatException out of
     * compare.
     */
    public static Comparator<String> getNumericComparator(){
        return new Comparator() {
            public int compareAsInts(String s1, String s2) {
                int int1 = Integer.parseInt(s1);
                int int2 = Integer.parseInt(s2);
                if (int1 == int2) {
                    return 0;
                }
                return int1 > int2 ? 1 : -1;
            }

            @Override
            public int compare(Object s1, Object s2) {
                return compareAsInts((String)s1, (String)s2);
            }
        };
    }

    /**
     * Same fallback as getViewRect, but getX and getY are truncated to whole pixels before being
     * stored as floats.
     */
    public static RectF getViewRectF(View view){
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        //if the screen location came back as zero, fall back to the position reported by the view itself
        float x = outLocation[0] == 0 && view.getX() > 0 ? (int)view.getX() : outLocation[0];
        float y = outLocation[1] == 0 && view.getY() > 0 ? (int)view.getY() : outLocation[1];
        return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Before JELLY_BEAN_MR1 the root views are held by WindowManagerImpl's default instance; later
     * they are held by the WindowManagerGlobal singleton. Both expose them through a field named
     * mViews, and any reflection failure gives an empty list.
     */
    private static List<View> getGlobalViews(){
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Class wmClass = Class.forName("android.view.WindowManagerImpl");
                Method getDefault = wmClass.getMethod("getDefault");
                Object windowManager = getDefault.invoke(null); //static method doesn't need reference to instance

                return getViewsList(wmClass, windowManager);
            }
            else {
                Class wmClass = Class.forName("android.view.WindowManagerGlobal");
                Method getDefault = wmClass.getMethod("getInstance");
                Object windowManager = getDefault.invoke(null); //static method doesn't need reference to instance
                return getViewsList(wmClass, windowManager);
            }
        } catch (Exception e) {
            Logger2.error(e.toString());
            return new ArrayList<>();
        }

    }

    /**
     * Climbs until the next parent is a DecorView or the current view is a dialog layout. It
     * returns the topmost view below the decor or the first dialog layout met on the way up; a
     * parent that is not a View ends the climb through the failed cast.
     */
    public static View findRootView(View view){
        View parent = view;
        while (parent.getParent()!= null && !parent.getParent().getClass().toString().contains("DecorView") && !parent.getClass().toString().contains("DialogLayout"))
        {
            try {
                parent = (View) parent.getParent();
            }
            catch (Exception e){
                break;
            }
        }
        return parent;
    }

    /**
     * Pre-order depth-first search by class-name substring; the view itself is checked first, and
     * the first match in child order is returned, or null if none is found.
     */
    public static View findDialogLayout(View view){
        View dialog = null;
        if (view.getClass().toString().contains("DialogLayout"))
            return view;
        else {
            if (view instanceof ViewGroup){
                ViewGroup vg = (ViewGroup)view;
                for (int i = 0; i < vg.getChildCount(); i ++){
                    dialog = findDialogLayout(vg.getChildAt(i));
                    if (dialog != null)
                        break;
                }
            }
        }
        return dialog;
    }
}
