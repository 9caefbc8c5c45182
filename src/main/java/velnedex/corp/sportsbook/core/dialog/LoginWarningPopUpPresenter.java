/*
 * Presents a pop-up about a login mode, such as auto-login or fingerprint. The title is built by
 * inserting mode-specific text into a resource template at {login_option}. The left button reports
 * the mode to LoginOptionsManager, and the right and close buttons report null. The presenter
 * closes itself on session expiry through an anonymous listener that is registered only while the
 * view is bound. The package-private fields are reused by LogoutPopUpPresenter.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.data.user.LoginOptionsManager;
import velnedex.corp.sportsbook.core.login.Authorization;

import javax.annotation.Nonnull;

public class LoginWarningPopUpPresenter extends PopUpPresenter<ICommonPopUpView> {

    /**
     * The mode given to the constructor. It is passed on when the user takes the left button and
     * reused by the logout subclass.
     */
    final Authorization.Mode mLoginOptionValue;
    final String mLogInOption;
    final IResourcesProvider mProvider;
    /**
     * Placeholder token in the resource text. String.replace swaps every occurrence of it with
     * mLogInOption.
     */
    final String OPTION_KEY = "{login_option}";
    /**
     * Only session expiry is handled here; the close is posted as a UI action so that it runs with
     * the bound view.
     */
    private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {
        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            runViewUIAction(view -> onCloseClick(view));
        }
    };

    public LoginWarningPopUpPresenter(IClientContext clientContext, Authorization.Mode loginMode) {
        // Empty title and description go to the base class because init below supplies the real
        // text.
        super(clientContext, "", "");
        // Must be assigned before getLoginOptionString runs, since that method reads mProvider.
        mProvider = mClientContext.getResourcesProvider();
        mLoginOptionValue = loginMode;
        mLogInOption = getLoginOptionString(loginMode);
    }

    private String getLoginOptionString(Authorization.Mode loginMode) {
        // Any mode other than AUTOLOGIN or FINGERPRINT yields "", so the placeholder is replaced
        // by nothing.
        switch (loginMode) {
            case AUTOLOGIN:
                return mProvider.stringFromEnum(StringIds.LOG_OUT_AUTO_LOGIN);
            case FINGERPRINT:
                return mProvider.stringFromEnum(StringIds.LOG_OUT_FINGERPRINT);
        }
        return "";
    }

    @Override
    protected void onViewBound(@Nonnull ICommonPopUpView view) {
        super.onViewBound(view);
        mClientContext.getAuthorization().addListener(mAuthorizationListener);
        init(view);
    }

    @Override
    protected void onViewUnbound(ICommonPopUpView view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(mAuthorizationListener);
    }

    @Override
    protected void init(ICommonPopUpView view) {
        // If the template contains {login_option}, the FINGERPRINT mode puts the
        // LOG_OUT_FINGERPRINT text in its place. The description is used unchanged.
        String title = mProvider.stringFromEnum(StringIds.LOGIN_WARNING_DIALOG_TITLE)
                .replace(OPTION_KEY, mLogInOption);
        String description = mProvider.stringFromEnum(StringIds.LOGIN_WARNING_DIALOG_DESCRIPTION);

        view.updateTitle(title);
        view.updateDescription(description);
    }

    @Override
    public void onLeftButtonClicked(ICommonPopUpView commonPopUpView) {
        super.onLeftButtonClicked(commonPopUpView);
        // The base handling runs first, and then the chosen mode is reported to the options
        // manager.
        LoginOptionsManager.getInstance().notifyOptionChange(mLoginOptionValue);
    }

    @Override
    public void onRightButtonClicked(ICommonPopUpView commonPopUpView) {
        super.onRightButtonClicked(commonPopUpView);
        // Null is reported for both the right button and the close button.
        LoginOptionsManager.getInstance().notifyOptionChange(null);
    }

    @Override
    public void onCloseButtonClicked(ICommonPopUpView commonPopUpView) {
        super.onCloseButtonClicked(commonPopUpView);
        LoginOptionsManager.getInstance().notifyOptionChange(null);
    }
}
