/*
 * Switches the activity's status bar between two looks, driven by navigation and login-page
 * callbacks: a default look, and the splash-screen look used during the fingerprint or PIN flow
 * and the success animation. The constructor registers the manager with the navigation. When a
 * login page attaches, the manager subscribes to that page's UI actions, and it unsubscribes when
 * the page detaches. Opening the fingerprint view or showing the success view applies the splash
 * look. Closing those views, exiting the login page, or hiding the splash screen restores the
 * default look, with the colors taken from resources and the icon brightness from brand flags.
 */
package velnedex.corp.sportsbook.client.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class StatusBarStateManager implements ISportsbookNavigation.Listener, ISportsBookLoginView.UiActionsListener {

    private final Activity mActivity;
    private final ISportsbookNavigation mNavigation;

    /**
     * Registration happens here, so building the manager is enough to start tracking pages.
     */
    StatusBarStateManager(Activity activity, ISportsbookNavigation navigation) {
        mActivity = activity;
        mNavigation = navigation;
        mNavigation.addNavigationListener(this);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation nav, ISportsbookNavigationPage page) {
        // The cast assumes every page whose type is LOGIN implements ISportsBookLoginView; a page
        // that doesn't would throw ClassCastException here.
        if (page.getType() == PageType.LOGIN) {
            ((ISportsBookLoginView) page).addUiActionsListener(this);
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation nav, ISportsbookNavigationPage page) {
        // Mirrors the attach step so a detached login page no longer holds this listener.
        if (page.getType() == PageType.LOGIN) {
            ((ISportsBookLoginView) page).removeUiActionsListener(this);
        }
    }

    @Override
    public void onStartExit(ISportsbookNavigation nav, ISportsbookNavigationPage page) {
        if (page.getType() == PageType.LOGIN) {
            //Exiting login page and returning to main
            applyDefaultState();
        }
    }

    @Override
    public void onFingerprintViewOpened() {
        //We are entering FP or PIN code flow
        applyRedShotState();
    }

    @Override
    public void onFingerprintViewClosing() {
        //We are leaving FP or PIN code flow
        applyDefaultState();
    }

    @Override
    public void onSuccessViewShown() {
        //Animation starting, which means keeping turning off splash screen and returning back to main
        applyRedShotState();
    }

    @Override
    public void onSuccessViewDisappearing() {
        //Animation finished and we are actually returning back to main
        applyDefaultState();
    }

    void onHideSplashScreen() {
        applyDefaultState();
    }

    /**
     * The default look pairs the default_status_bar color with the icon brightness the brand's UI
     * factory chooses for normal screens.
     */
    private void applyDefaultState() {
        setStatusBarColor(R.color.default_status_bar);
        setWindowLightStatusBar(Brand.getUiFactory().isDefaultStatusBarLight());
    }

    /**
     * Uses the splash background color so the bar matches the screen behind the logo animation,
     * with its own brand flag for icon brightness.
     */
    private void applyRedShotState() {
        setStatusBarColor(R.color.splash_screen_background);
        setWindowLightStatusBar(Brand.getUiFactory().isLogoAnimationStatusBarLight());
    }

    /**
     * The color resource is resolved against the activity, so theme-specific color values apply.
     */
    private void setStatusBarColor(int colorRes) {
        Window window = mActivity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
    }

    private void setWindowLightStatusBar(boolean lightStatusBar) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M); on older devices only the
        // bar color changes and the icon style is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = mActivity.getWindow();
            View decorView = window.getDecorView();
            if (lightStatusBar) {
                // The flag is OR-ed in or masked out of the current visibility bits, so any other
                // system UI flags already set on the decor view are kept.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
