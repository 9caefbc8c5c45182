/*
 * Binds the login screen to a SportsBookLoginPresenter built with the client context and this
 * fragment, which also serves as its own ISportsBookLoginView through getIView.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;
import velnedex.corp.sportsbook.core.login.base.SportsBookLoginPresenter;

public class SportsBookLoginFragment extends AbstractLoginFragment<SportsBookLoginPresenter, ISportsBookLoginView> {

    @Override
    protected SportsBookLoginPresenter createPresenter(IClientContext clientContext) {
        return new SportsBookLoginPresenter(clientContext, this);
    }

    @Override
    protected ISportsBookLoginView getIView() {
        return this;
    }
}
