/*
 * Login presenter bound to ISportsBookLoginView; all of its behaviour comes from
 * AbstractLoginPresenter, to which it passes its context and view.
 */
package velnedex.corp.sportsbook.core.login.base;

import velnedex.corp.sportsbook.core.IClientContext;

public class SportsBookLoginPresenter extends AbstractLoginPresenter<ISportsBookLoginView> {

    public SportsBookLoginPresenter(IClientContext context, ISportsBookLoginView view) {
        super(context, view);
    }

}
