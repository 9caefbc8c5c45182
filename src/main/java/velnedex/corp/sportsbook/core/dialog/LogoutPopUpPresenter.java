/*
 * A logout variant of the login warning pop-up. It puts the mode text into the description instead
 * of the title and sets its own button labels. The left button closes the pop-up and reports null.
 * The right button closes it and opens the login warning pop-up for the same mode. Neither button
 * override calls the superclass handlers, while the session-expiry closing is inherited.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.data.user.LoginOptionsManager;
import velnedex.corp.sportsbook.core.login.Authorization;

public class LogoutPopUpPresenter extends LoginWarningPopUpPresenter {


    public LogoutPopUpPresenter(IClientContext clientContext, Authorization.Mode loginMode) {
        super(clientContext, loginMode);
    }

    @Override
    protected void init(ICommonPopUpView view) {
        String title = mProvider.stringFromEnum(StringIds.LOGOUT_DIALOG_TITLE);
        // Here the placeholder sits in the description, so an unknown mode leaves an empty gap
        // there.
        String description = mProvider.stringFromEnum(StringIds.LOGOUT_DIALOG_DESCRIPTION).replace(OPTION_KEY, mLogInOption);
        view.updateTitle(title);
        view.updateDescription(description);
        view.updateButtonsTitle(
                mProvider.stringFromEnum(StringIds.LOGOUT_DIALOG_DECLINE_BUTTON_TEXT),
                mProvider.stringFromEnum(StringIds.LOGOUT_DIALOG_ACCEPT_BUTTON_TEXT)
        );

    }

    @Override
    public void onLeftButtonClicked(ICommonPopUpView commonPopUpView) {
        onCloseClick(commonPopUpView);
        LoginOptionsManager.getInstance().notifyOptionChange(null);
    }

    @Override
    public void onRightButtonClicked(ICommonPopUpView commonPopUpView) {
        onCloseClick(commonPopUpView);
        // Chains to the login warning pop-up, which then reports the final choice to
        // LoginOptionsManager.
        mClientContext.getNavigation().openLoginWarningPopUp(mLoginOptionValue);
    }
}
