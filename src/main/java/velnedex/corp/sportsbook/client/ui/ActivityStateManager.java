package velnedex.corp.sportsbook.client.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decides the activity's orientation and full-screen state from who asks for them. Pages and
 * widgets register under a key (usually their class name) and remove the same key later:
 * <ul>
 * <li>a rotation requester lets the activity follow the sensor, unless a rotation stopper
 * (an open slider game) holds it in portrait;</li>
 * <li>a full-screen requester hides the status and navigation bars.</li>
 * </ul>
 * With no requester the activity stays in portrait with its bars shown.
 */
public class ActivityStateManager {

    private static ActivityStateManager sInstance;

    private final Set<String> mRotationRequesters = new LinkedHashSet<>();
    private final Set<String> mRotationStoppers = new LinkedHashSet<>();
    private final Set<String> mFullScreenRequesters = new LinkedHashSet<>();

    public static synchronized ActivityStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStateManager();
        }
        return sInstance;
    }

    public void addRotationRequester(@Nullable Activity activity, @Nonnull String key) {
        if (mRotationRequesters.add(key)) {
            applyCurrentState(activity);
        }
    }

    public void removeRotationRequester(@Nullable Activity activity, @Nonnull String key) {
        if (mRotationRequesters.remove(key)) {
            applyCurrentState(activity);
        }
    }

    public void addRotationStopper(@Nullable Activity activity, @Nonnull String key) {
        if (mRotationStoppers.add(key)) {
            applyCurrentState(activity);
        }
    }

    public void removeRotationStopper(@Nullable Activity activity, @Nonnull String key) {
        if (mRotationStoppers.remove(key)) {
            applyCurrentState(activity);
        }
    }

    public void addFullScreenRequester(@Nullable Activity activity, @Nonnull String key) {
        if (mFullScreenRequesters.add(key)) {
            applyCurrentState(activity);
        }
    }

    public void removeFullScreenRequester(@Nullable Activity activity, @Nonnull String key) {
        if (mFullScreenRequesters.remove(key)) {
            applyCurrentState(activity);
        }
    }

    public boolean isRotationAllowed() {
        return !mRotationRequesters.isEmpty() && mRotationStoppers.isEmpty();
    }

    public boolean isFullScreen() {
        return !mFullScreenRequesters.isEmpty();
    }

    /**
     * Turns the activity to landscape when rotation is allowed; the next state change hands the
     * orientation back to the sensor.
     */
    public void rotateToLandscape(@Nullable Activity activity) {
        if (activity != null && isRotationAllowed()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void applyCurrentState(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.setRequestedOrientation(isRotationAllowed()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        }
    }
}
