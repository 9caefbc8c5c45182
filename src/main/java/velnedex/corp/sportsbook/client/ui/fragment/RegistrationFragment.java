/*
 * Web-portal fragment for registration. Its presenter is built by the portal config taken from the
 * CoreConfig singleton, and the back key is routed to the presenter's close handling.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.web.IWebPortalView;
import velnedex.corp.sportsbook.core.web.RegistrationPresenter;

import javax.annotation.Nonnull;

/**
 * Fragment to manage web registration.
 */

public class RegistrationFragment extends WebPortalFragment<RegistrationPresenter, IWebPortalView> {

    @Override
    protected RegistrationPresenter createPresenter(@Nonnull IClientContext c) {
        return CoreConfig.getInstance().getConfig().getPortalConfig().createRegistrationPresenter(c);
    }

    public void loadInitialUrl() {
        // Starts the registration page by asking the presenter to load its first URL into this
        // fragment's view.
        mPresenter.loadInitialUrl(getIView());
    }

    @Override
    public boolean onActivityBackPressed() {
        mPresenter.onCloseClick(getIView());
        // Returning true always consumes the back press, leaving closing entirely to the
        // presenter.
        return true;
    }
}
