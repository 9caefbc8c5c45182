/*
 * Decides when to show a one-time bounce promotion for the slider. Attempts are posted on the
 * view's UI thread 30 seconds after a full login, or 2 seconds after a touch or visibility update,
 * with each new touch restarting the wait. Every attempt rechecks all conditions before showing
 * the promotion and marking it shown in local storage, so once shown, or once the slider has been
 * opened, it does not show again.
 */
package velnedex.corp.sportsbook.core.slidergame;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.concurrent.TimeUnit;

public class SliderGamePromotionPresenter extends BasePresenter<ISliderGameView> {
    private static final long USER_INACTIVITY_TIME = TimeUnit.SECONDS.toMillis(2);
    private static final long MIN_TIME_AFTER_LOGIN = TimeUnit.SECONDS.toMillis(30);

    /**
     * Conditions are checked again here because they can change during the posted delay.
     */
    private Runnable tryShowPromotionsTask = () -> {
        if (canShowPromotion()) {
            runViewAction(ISliderGameView::showSliderPromotion);
            mClientContext.getLocalStorage().writeSliderPromotionShown();
        }
    };

    SliderGamePromotionPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    void onFullyLoggedIn() {
        // Waits the same 30 seconds that isEnoughTimeAfterLogin requires; unlike touches, this
        // post does not cancel a pending attempt.
        runViewUIAction(v -> v.postUIThread(tryShowPromotionsTask, MIN_TIME_AFTER_LOGIN));
    }

    void onUserTouch(ISliderGameView v) {
        postPromotionAction(v);
    }

    void onSliderVisibilityUpdateTriggered(ISliderGameView v) {
        postPromotionAction(v);
    }

    /**
     * Cancelling before posting debounces attempts: each touch moves the attempt 2 seconds later,
     * so it fires only after 2 seconds without touches.
     */
    private void postPromotionAction(ISliderGameView v) {
        if (canShowPromotion()) {
            v.cancelUIThreadAction(tryShowPromotionsTask);
            v.postUIThread(tryShowPromotionsTask, USER_INACTIVITY_TIME);
        }
    }

    /**
     * Every condition must hold: view bound and slider closed, promotion never shown and slider
     * never opened, the bounce feature on and the slider available, the user fully authorized for
     * over 30 seconds, and no browser, fullscreen or dialog layer covering the page.
     */
    private boolean canShowPromotion() {
        final ISliderGameView view = view();
        return view != null &&
            !view.isSliderGameOpened() &&
            !mClientContext.getLocalStorage().readSliderPromotionShown() &&
            !mClientContext.getLocalStorage().readSliderGameOpened() &&
            mClientContext.getSliderGames().isAvailable() &&
            mClientContext.getAppConfigManager().getAppConfig().features.sliderGames.bouncePromotion &&
            mClientContext.getAuthorization().isAuthorizedFully() &&
            isEnoughTimeAfterLogin() &&
            isSliderAvailableOnCurrentPage(view.getNavigation());
    }

    /**
     * False when no login time is recorded; otherwise the elapsed time must strictly exceed 30000
     * ms.
     */
    private boolean isEnoughTimeAfterLogin() {
        return mClientContext.getRealityCheckManager().getLoginTime() != null &&
            mClientContext.getRealityCheckManager().getElapsedTime() > MIN_TIME_AFTER_LOGIN;
    }

    private boolean isSliderAvailableOnCurrentPage(ISportsbookNavigation navigation) {
        return mClientContext.getSliderGames().canBeVisible() &&
            navigation.isLayerEmpty(PageType.Layer.BROWSER_WITH_FOOTER) &&
            navigation.isLayerEmpty(PageType.Layer.FULLSCREEN) &&
            navigation.isLayerEmpty(PageType.Layer.DIALOG);
    }

}
