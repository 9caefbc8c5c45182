/*
 * Presents the reality-check pop-up. It builds its title, body and button labels from string
 * resources and ignores the title and description it was given. The view's timer runs from bind to
 * unbind. The right button logs out, the left button continues, and the history link refreshes the
 * check before navigating to the user history.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.reality_check.IRealityCheckManager;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class RealityCheckPopUpPresenter extends PopUpPresenter<IRealityCheckPopUpView> {
    /**
     * These placeholders are replaced inside the resource strings by getDescription.
     */
    private final String SESSION_KEY = "{session_value}";
    private final String CURRENT_TIME_KEY = "{current_rc_time}";
    private final IResourcesProvider mProvider;
    private final IRealityCheckManager mRealityCheckManager;

    public RealityCheckPopUpPresenter(IClientContext clientContext, String title, String description) {
        super(clientContext, title, description);
        mProvider = clientContext.getResourcesProvider();
        mRealityCheckManager = mClientContext.getRealityCheckManager();
    }

    @Override
    protected void init(IRealityCheckPopUpView view) {
        view.updateTitle(mProvider.stringFromEnum(StringIds.REALITY_CHECK_TITLE));
        view.updateDescription(getDescription());
        // The first label is the log-out text and the second is the continue text.
        view.updateButtonsTitle(mProvider.stringFromEnum(StringIds.REALITY_CHECK_LOG_OUT), mProvider.stringFromEnum(StringIds.REALITY_CHECK_CONTINUE));
    }

    @Override
    protected void onViewBound(@Nonnull IRealityCheckPopUpView view) {
        super.onViewBound(view);
        // The timer starts after super.onViewBound, so init has already filled the view.
        view.startTimer();
    }

    @Override
    protected void onViewUnbound(IRealityCheckPopUpView view) {
        super.onViewUnbound(view);
        view.stopTimer();
    }

    public long getInterval() {
        return mRealityCheckManager.getRealityCheckInterval();
    }

    /**
     * The body is the session-expiration text with the formatted elapsed time in place of
     * {session_value}, then a blank line, then the current-time text with the raw interval number
     * in place of {current_rc_time}; an interval of 30 is written as "30".
     */
    public String getDescription() {
        long interval = getInterval();
        return mProvider.stringFromEnum(StringIds.REALITY_CHECK_SESSION_EXPIRATION)
                .replace(SESSION_KEY, Formatter.formatRealityCheckTime(mRealityCheckManager.getElapsedTime()))
                .concat("\n").concat("\n")
                .concat(mProvider.stringFromEnum(StringIds.REALITY_CHECK_CURRENT_TIME)
                        .replace(CURRENT_TIME_KEY, String.valueOf(interval)));
    }

    @Override
    public void onRightButtonClicked(IRealityCheckPopUpView view) {
        view.onLogoutAction();

        // manualLogout runs only when navigation returns no LOG_OUT_POP_UP page; otherwise the
        // pop-up just closes.
        if (mClientContext.getNavigation().getPage(PageType.LOG_OUT_POP_UP) == null)
            mClientContext.getAuthorization().manualLogout();

        onCloseClick(view);
    }

    @Override
    public void onLeftButtonClicked(IRealityCheckPopUpView view) {
        view.onContinueAction();
        // The check is refreshed before the pop-up closes.
        refreshRealityCheck();
        onCloseClick(view);
    }

    public void onViewHistoryClicked(IRealityCheckPopUpView view) {
        refreshRealityCheck();
        onCloseClick(view);
        // The pop-up closes first. The posted "OpenMore" action then opens the More page on the UI
        // thread and only after that posts "OpenHistory". That second action queues opening the
        // History menu and then closing the slider game, both on the UI thread.
        view.getNavigation().postUIAction("OpenMore", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                () -> view.getNavigation().postUIThread(() -> {
                    view.getNavigation().openMore(false);
                    view.getNavigation().postUIAction("OpenHistory", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                            () -> {
                                view.getNavigation().postUIThread(() -> view.getNavigation().openUserMenu(UserMenuStringIds.HISTORY));
                                view.getNavigation().postUIThread(() -> view.getNavigation().closeSliderGame());
                            });
                })
        );
    }

    private void refreshRealityCheck() {
        mClientContext.getRealityCheckManager().refresh();
    }
}
