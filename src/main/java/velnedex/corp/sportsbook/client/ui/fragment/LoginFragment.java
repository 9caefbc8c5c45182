/*
 * Login screen fragment that gives the shared login base class the app-wide navigation object from
 * Core and a LoginPresenter that uses this fragment as its view.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.current.ILoginView;
import velnedex.corp.sportsbook.core.login.current.LoginPresenter;
import velnedex.corp.sportsbook.core.navigation.Navigation;

public class LoginFragment extends AbstractLoginFragment<LoginPresenter, ILoginView> implements ILoginView {

    @Override
    public Navigation getNavigation() {
        // Casts the stored navigation back to Navigation; the cast holds because initNavigation
        // assigns it from Core.getInstance().getNavigation().
        return (Navigation) mNavigation;
    }

    @Override
    protected void initNavigation() {
        mNavigation = Core.getInstance().getNavigation();
    }

    @Override
    protected LoginPresenter createPresenter(IClientContext clientContext) {
        return new LoginPresenter(clientContext, this);
    }

    @Override
    protected ILoginView getIView() {
        return this;
    }
}
