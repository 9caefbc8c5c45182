/*
 * Shows an error pop-up whose title, description and single button label are looked up from string
 * resources by ErrorType. The right button sends KYC errors to document upload and
 * disabled-payment errors to the contact dialog, and GENERAL falls back to the base pop-up
 * handling. While bound, the presenter listens to the global Authorization, and a logout or
 * session expiry closes the pop-up for every type except GENERAL. The other authorization
 * callbacks are deliberately ignored.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bet_browser.IErrorPopup;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import javax.annotation.Nonnull;

public class ErrorPopupPresenter extends PopUpPresenter<IErrorPopup> implements Authorization.Listener {

    private final ErrorType mErrorType;

    public ErrorPopupPresenter(IClientContext clientContext, ErrorType errorType) {
        // The lookups are static and take the context as a parameter because they run inside the
        // super(...) call, before any field of this object is assigned.
        super(clientContext, getTitle(clientContext, errorType), getDescription(clientContext, errorType));
        mErrorType = errorType;
    }

    @Override
    protected void onViewBound(@Nonnull IErrorPopup view) {
        super.onViewBound(view);
        // Registration goes through the global ClientContext instance. onViewUnbound removes the
        // listener from that same instance, so the pair matches.
        ClientContext.getInstance().getAuthorization().addListener(this);
    }

    @Override
    protected void onViewUnbound(IErrorPopup view) {
        super.onViewUnbound(view);
        ClientContext.getInstance().getAuthorization().removeListener(this);
    }

    @Override
    protected void init(IErrorPopup view) {
        super.init(view);
        // Only the first label is set; the second is passed as "". For example,
        // WITHDRAW_KYC_UNVERIFIED shows VERIFY_ACCOUNT.
        view.updateButtonsTitle(getButtonText(mClientContext, mErrorType), "");
        // GENERAL hides the close button, so the user can dismiss the pop-up only through its
        // button. Every other type shows the close button.
        view.setCloseButtonVisible(mErrorType != ErrorType.GENERAL);
    }

    private static String getTitle(IClientContext clientContext, ErrorType errorType) {
        // GENERAL_ERROR_TITLE is the default and covers GENERAL. The three KYC types share one
        // title, and each disable type has its own.
        StringIds titleId = StringIds.GENERAL_ERROR_TITLE;
        switch (errorType) {
            case KYC_UNVERIFIED:
            case DEPOSIT_KYC_UNVERIFIED:
            case WITHDRAW_KYC_UNVERIFIED:
                titleId = StringIds.KYC_UNVERIFIED_ERROR_TITLE;
                break;
            case DEPOSIT_DISABLE:
                titleId = StringIds.DEPOSIT_DISABLE_ERROR_TITLE;
                break;
            case WITHDRAW_DISABLE:
                titleId = StringIds.WITHDRAW_DISABLE_ERROR_TITLE;
                break;
        }
        return clientContext.getResourcesProvider().stringFromEnum(titleId);
    }

    private static String getDescription(IClientContext clientContext, ErrorType errorType) {
        // Unlike the title, each KYC variant gets its own description. For example,
        // DEPOSIT_KYC_UNVERIFIED maps to DEPOSIT_KYC_UNVERIFIED_ERROR_DESCRIPTION.
        StringIds descriptionId = StringIds.GENERAL_ERROR_DESCRIPTION;
        switch (errorType) {
            case KYC_UNVERIFIED:
                descriptionId = StringIds.KYC_UNVERIFIED_ERROR_DESCRIPTION;
                break;
            case DEPOSIT_KYC_UNVERIFIED:
                descriptionId = StringIds.DEPOSIT_KYC_UNVERIFIED_ERROR_DESCRIPTION;
                break;
            case WITHDRAW_KYC_UNVERIFIED:
                descriptionId = StringIds.WITHDRAW_KYC_UNVERIFIED_ERROR_DESCRIPTION;
                break;
            case DEPOSIT_DISABLE:
                descriptionId = StringIds.DEPOSIT_DISABLE_ERROR_DESCRIPTION;
                break;
            case WITHDRAW_DISABLE:
                descriptionId = StringIds.WITHDRAW_DISABLE_ERROR_DESCRIPTION;
                break;
        }
        return clientContext.getResourcesProvider().stringFromEnum(descriptionId);
    }

    private static String getButtonText(IClientContext clientContext, ErrorType errorType) {
        // CANCEL remains for GENERAL. For example, DEPOSIT_DISABLE becomes CONTACT_US and
        // KYC_UNVERIFIED becomes VERIFY.
        StringIds buttonTextId = StringIds.CANCEL;
        switch (errorType) {
            case KYC_UNVERIFIED:
                buttonTextId = StringIds.VERIFY;
                break;
            case DEPOSIT_KYC_UNVERIFIED:
            case WITHDRAW_KYC_UNVERIFIED:
                buttonTextId = StringIds.VERIFY_ACCOUNT;
                break;
            case DEPOSIT_DISABLE:
            case WITHDRAW_DISABLE:
                buttonTextId = StringIds.CONTACT_US;
                break;
        }
        return clientContext.getResourcesProvider().stringFromEnum(buttonTextId);
    }

    @Override
    public void onRightButtonClicked(IErrorPopup view) {
        switch (mErrorType) {
            case KYC_UNVERIFIED:
            case DEPOSIT_KYC_UNVERIFIED:
            case WITHDRAW_KYC_UNVERIFIED:
                // The pop-up exits before navigating, so the document upload page opens after this
                // dialog has been dismissed.
                view.exit();
                view.getNavigation().openDocumentUpload();
                break;
            case DEPOSIT_DISABLE:
            case WITHDRAW_DISABLE:
                // Same order as the KYC branch: exit first, then open the contact dialog.
                view.exit();
                view.getNavigation().openContactUsDialog();
                break;
            case GENERAL:
            default:
                // GENERAL, and any value not listed, defers to PopUpPresenter's right-button
                // behaviour.
                super.onRightButtonClicked(view);
                break;
        }
    }

    private void updatePopupState() {
        // GENERAL is not listed, so a general error stays on screen after logout. The other five
        // types exit through a UI-thread action.
        switch (mErrorType) {
            case KYC_UNVERIFIED:
            case DEPOSIT_KYC_UNVERIFIED:
            case WITHDRAW_KYC_UNVERIFIED:
            case DEPOSIT_DISABLE:
            case WITHDRAW_DISABLE:
                runViewUIAction(ISportsbookView::exit);
                break;
        }
    }

    /**
     * Closes the slider game through the pop-up's navigation when the pop-up begins to exit.
     */
    public void onStartExit(IErrorPopup iErrorPopup) {
        iErrorPopup.getNavigation().closeSliderGame();
    }

    /**
     * Only logout and session expiry affect this pop-up; the login callbacks below are left empty
     * on purpose.
     */
    @Override
    public void onStartLogin() {
        // Ignore this action
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception ex) {
        // Ignore this action
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponsePartial) {
        // Ignore this action
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        // Ignore this action
    }

    @Override
    public void onLogout() {
        // Both logout and session expiry use the same per-type exit rule.
        updatePopupState();
    }

    @Override
    public void onSessionExpired() {
        updatePopupState();
    }

    /**
     * Selects the resource strings, the button action and whether a logout closes the pop-up.
     */
    public enum ErrorType {
        /**
         * KYC error
         */
        KYC_UNVERIFIED,
        /**
         * Payments disabled
         */
        DEPOSIT_DISABLE,
        /**
         * KYC related to payments error
         */
        DEPOSIT_KYC_UNVERIFIED,
        /**
         * Payments disabled
         */
        WITHDRAW_DISABLE,
        /**
         * KYC related to payments error
         */
        WITHDRAW_KYC_UNVERIFIED,
        /**
         * Any other error
         */
        GENERAL,
    }

}
