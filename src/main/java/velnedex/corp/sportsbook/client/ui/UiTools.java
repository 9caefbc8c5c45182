/*
 * Static helpers for Android UI work: converting between dp and pixels, reading screen size,
 * diagonal and status bar height, shrinking text to fit a width, scaling bitmaps and building
 * rounded-corner masks, hit-testing touches against a view, hiding the soft keyboard, and reading
 * the animator duration scale. Each method works from its arguments and the platform services they
 * reach, and no state is kept between calls.
 */
package velnedex.corp.sportsbook.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class UiTools {

    /**
     * applyDimension multiplies by the display density, and the result is rounded to the nearest
     * pixel, e.g. 16dp at density 2.0 gives 32.0, returned as 32.
     */
    public static int getPixelForDp(Context context, float dipValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, dm));
    }

    /**
     * This is the inverse conversion and is not rounded, e.g. 45px at density 2.0 gives 22.5dp.
     */
    public static float getDpForPixel(Context context, int pixel) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return pixel / dm.density;
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Width and height come from the default display's deprecated getters, in pixels, wrapped
        // in a new Point.
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * The height is derived as the content view's top minus the top of the visible display frame,
     * e.g. 200 minus 63 gives 137. The result is only meaningful after layout, because before
     * layout the content view's top is still 0.
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect windowRect = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(windowRect);
        final int windowTop = windowRect.top;
        final View rootView = window.findViewById(Window.ID_ANDROID_CONTENT);
        final int contentViewTop = rootView.getTop();
        return contentViewTop - windowTop;
    }

    public static void adjustTextSizeToWidth(TextView textView) {
        // Uses the view's current width; before layout that width is 0, and the three-argument
        // overload then returns without changing anything.
        adjustTextSizeToWidth(textView, textView.getWidth());
    }

    public static void adjustTextSizeToWidth(TextView textView, int targetWidth) {
        // Passing 0 as the default size means shrinking starts from whatever size the view already
        // has.
        adjustTextSizeToWidth(textView, targetWidth, 0);
    }

    /**
     * Resize text size in order to make line of text fit into desired line width.
     * @param textView Textview with text you need to resize.
     * @param targetWidth Target line width in pixels.
     * @param defaultSpTextSize Default text size you set in textView in sp, text will be resized according to width of text in default text size.
     */
    public static void adjustTextSizeToWidth(TextView textView, int targetWidth, int defaultSpTextSize) {
        // A width of zero or less can't be reached by shrinking, so the text is left untouched.
        if (targetWidth <= 0) {
            return;
        }

        // Resetting to the given sp size first means repeated calls start from the same size, not
        // from the size an earlier call already shrank to.
        if (defaultSpTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSpTextSize);
        }
        String text = textView.getText().toString();
        float textWidth = textView.getPaint().measureText(text);
        // The loop lowers the size by 0.5px per step and re-measures the whole text as one line
        // until it fits. For example, 40px text measuring 220 against a target of 200 needs 8
        // steps to reach 36px, about 198 wide, if width scales with size.
        float delta = 0.5f;
        while (textWidth > targetWidth) {
            float size = textView.getTextSize() - delta;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            textWidth = textView.getPaint().measureText(text);
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();

        // The two axes are scaled separately, so the aspect ratio can change; e.g. 200x100 to
        // 100x100 gives factors 0.5 and 1.0. Passing filter false to createBitmap skips filtering
        // while scaling.
        float scaleWidth = ((float) newWidth) / sourceWidth;
        float scaleHeight = ((float) newHeight) / sourceHeight;

        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
    }

    /**
     * The ALPHA_8 bitmap stores only alpha. The whole area is painted opaque, then the CLEAR mode
     * erases the rounded rectangle, so only the four corners outside the rounded shape stay
     * opaque.
     */
    public static Bitmap getMaskBitmap(int width, int height, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView textView, int style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(style);
        } else {
            textView.setTextAppearance(textView.getContext(), style);
        }
    }

    /**
     * Dividing pixels by dots per inch on each axis gives inches, and Pythagoras gives the
     * diagonal, e.g. 1200px and 1600px at 400 dpi give 3 and 4 inches, so 5 inches.
     */
    public static double getScreenDiagonalSize(Context context, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    public static int getActivityStatusBarHeight(Resources res) {
        int statusHeight = 0;
        // The framework's status_bar_height dimension is looked up by name; an id of 0 means it
        // wasn't found, and the method then returns 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    public static float getAnimatorDurationScale(Context context) {
        // Reads the global animator duration scale, returning 0 when the setting is not present.
        return Settings.Global.getFloat(
                context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE,
                0f /* default */);
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen position and its
     * measured size.
     */
    public static boolean isMotionEventInViewArea(MotionEvent motionEvent, View view) {
        int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        int startWidth = viewPosition[0];
        int endWidth = viewPosition[0] + view.getMeasuredWidth();
        int startHeight = viewPosition[1];
        int endHeight = viewPosition[1] + view.getMeasuredHeight();

        int eventX = (int) motionEvent.getRawX();
        int eventY = (int) motionEvent.getRawY();

        // The comparisons are strict, so edge pixels count as outside; e.g. for a view at x=100
        // with width 50, only x from 101 to 149 is inside.
        return eventX > startWidth && eventX < endWidth &&
                eventY > startHeight && eventY < endHeight;
    }

    public static void hideSystemKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the service exists and a focused view with a window
        // token is present; otherwise nothing happens.
        if (inputManager != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
