/*
 * Post-login step that closes the login page and finishes when the navigation reports that the
 * login page has been detached. It registers as a navigation listener before it posts the close as
 * a UI action with navigation priority, so the detach that follows is not missed. On that detach
 * it notifies its listener, unregisters itself and drops the view.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class CloseLoginAction extends PostAuthorizationAction implements ISportsbookNavigation.Listener {

	private ISportsBookLoginView mLoginView;

	public CloseLoginAction(Listener listener, ISportsBookLoginView loginView) {
		super(listener);
		mLoginView = loginView;
	}

	@Override
	protected void performInternal() {
		mLoginView.getNavigation().addNavigationListener(this);
		mLoginView.postUIAction("CloseLoginAction", ISportsbookView.ACTION_PRIORITY_NAVIGATION, ()->{
			ISportsBookLoginView loginView = mLoginView;
			// onPageDetached sets mLoginView to null, so the posted action skips the close if the
			// login page was detached before it ran.
			if (loginView != null) {
				loginView.closeOnSuccessLogin();
			}
		});
	}

	@Override
	public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {

	}

	@Override
	public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
		if (page.getType() == PageType.LOGIN) {
			mListener.onActionFinished(this);
			navigation.removeNavigationListener(this);
			mLoginView = null;
		}
	}

}
