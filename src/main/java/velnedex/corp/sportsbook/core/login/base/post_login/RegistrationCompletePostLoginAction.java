/*
 * Post-login step that runs after registration and opens either a document upload page or the
 * deposit funds portal. When the config is absent or first-time deposit is off, it only finishes.
 * When the user is fully KYC verified it opens DEPOSIT_FUNDS; otherwise it falls back to the
 * parent's DOCUMENT_UPLOAD handling. In both cases it finishes only after a page with the upload
 * or deposit path is detached, not when that page opens.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.Collections;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class RegistrationCompletePostLoginAction extends SportsBookOpenPageAction {

    public RegistrationCompletePostLoginAction(IClientContext context, ISportsbookNavigation navigation) {
        super(context, navigation, postLoginData());
    }

    @Override
    protected void performInternal() {
        AppConfig appConfig = mContext.getAppConfigManager().getAppConfig();
        if (appConfig != null && appConfig.features.registration.isFirstTimeDeposit) {
            AuthorizationData data = mContext.getAuthorization().getAuthorizationData();
            if (data != null && data.isKycFullyVerified()) {
                mNavigation.addNavigationListener(this);
                // The action label reuses the parent's prefix and mData's type, DOCUMENT_UPLOAD,
                // even though the deposit portal is the page opened here.
                mNavigation.postUIAction("SportsBookOpenPageAction:" + mData.getPageType(), ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                    mNavigation.openPortal(PortalPath.DEPOSIT_FUNDS);
                });
            } else {
                super.performInternal();
            }
        } else {
            stopAction();
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (PortalPath.UPLOAD_DOCUMENTS.name().equals(page.getArgument("path")) ||
                PortalPath.DEPOSIT_FUNDS.name().equals(page.getArgument("path")) ) {
            // stopAction is handed to postUIThread rather than called directly inside this
            // listener callback.
            navigation.postUIThread(this::stopAction);
        }
    }

    private static PostLoginData postLoginData() {
        return new PostLoginData(PageType.DOCUMENT_UPLOAD, Collections.singletonMap("path", PortalPath.UPLOAD_DOCUMENTS.name()));
    }

    @Override
    protected void onRequiredPageOpened() {
        // do nothing
        // we should wait until page is closed
    }
}
