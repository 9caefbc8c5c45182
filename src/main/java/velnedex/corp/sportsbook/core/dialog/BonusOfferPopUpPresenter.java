/*
 * Drives the bonus offer pop-up. When the view binds, it pauses bonus offer updates, marks this
 * offer as shown, starts listening for logout and session expiry, and fills in the title and
 * description. Accept and decline each send a status for the offer id to the bonus manager and
 * then close. Only the close button restarts bonus offer updates. The authorization listener is
 * added on bind and removed on unbind.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;

import java.net.URI;

import javax.annotation.Nonnull;

public class BonusOfferPopUpPresenter extends BasePresenter<IBonusOfferPopUpView> implements AuthorizationEvents {

    private final String mTitle;
    private final String mDescription;
    private final String mBonusOfferId;

    /**
     * Status values sent to updateBonusOfferStatus, taken from the shared DIGITS table at indices
     * 1 and 2.
     */
    private static final String ACCEPT_STATUS = Strings.DIGITS[1];
    private static final String DECLINE_STATUS = Strings.DIGITS[2];

    public BonusOfferPopUpPresenter(IClientContext clientContext, String bonusOfferTitle,
                                    String bonusOfferDescription, String bonusOfferId) {
        super(clientContext);
        mTitle = bonusOfferTitle;
        mDescription = bonusOfferDescription;
        mBonusOfferId = bonusOfferId;
    }

    @Override
    protected void onViewBound(@Nonnull IBonusOfferPopUpView view) {
        super.onViewBound(view);
        // Don't show other dialogs until pop up is opened
        mClientContext.getBonusManager().stopBonusOfferUpdate();
        // The offer is marked as shown as soon as the view binds, before the user makes any
        // choice.
        mClientContext.getBonusManager().markBonusOfferAsShown(mBonusOfferId);
        // Paired with removeListener in onViewUnbound, so logout callbacks reach this presenter
        // only while its view is bound.
        mClientContext.getAuthorization().addListener(this);
        init(view);
    }

    @Override
    protected void onViewUnbound(IBonusOfferPopUpView view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(this);
    }

    /**
     * Closes the pop up on logout.
     */
    @Override
    public void onLogout() {
        // With no view bound there is nothing to close, so the callback is ignored.
        if (view() != null) {
            runViewUIAction(this::onCloseClick);
        }
    }

    /**
     * Closes the pop up when the session expires.
     */
    @Override
    public void onSessionExpired() {
        if (view() != null) {
            runViewUIAction(this::onCloseClick);
        }
    }

    private void init(IBonusOfferPopUpView view) {
        view.updateTitle(mTitle);
        view.updateDescription(mDescription);
    }

    public void onAcceptButtonClicked(IBonusOfferPopUpView view) {
        // Unlike onCloseButtonClicked, this does not call startBonusOfferUpdate.
        mClientContext.getBonusManager().updateBonusOfferStatus(mBonusOfferId, ACCEPT_STATUS);
        onCloseClick(view);
    }

    public void onDeclineButtonClicked(IBonusOfferPopUpView view) {
        mClientContext.getBonusManager().updateBonusOfferStatus(mBonusOfferId, DECLINE_STATUS);
        onCloseClick(view);
    }

    public void onCloseButtonClicked(IBonusOfferPopUpView view) {
        // Restarts the bonus offer updates that onViewBound stopped, then closes.
        mClientContext.getBonusManager().startBonusOfferUpdate(0, false);
        onCloseClick(view);
    }

    public void openDescriptionUrl(String url) {
        // URI.create throws IllegalArgumentException for a malformed url. The link is opened on
        // the dialog layer.
        runViewUIAction(view -> view.getFullNavigation().handleUrlWithDeepLink(URI.create(url), PageType.Layer.DIALOG));
    }
}
