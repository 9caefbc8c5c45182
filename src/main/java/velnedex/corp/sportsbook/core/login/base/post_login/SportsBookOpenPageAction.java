/*
 * Post-login step that opens the page named by a PostLoginData and finishes once a page of that
 * type is attached. The context's post-login manager is its listener. performInternal registers as
 * a navigation listener and then posts a UI action with navigation priority that switches on the
 * page type. onPageAttached compares each attached page's type with that type, and on a match
 * onRequiredPageOpened posts stopAction, which notifies the listener and unregisters.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class SportsBookOpenPageAction extends PostAuthorizationAction implements ISportsbookNavigation.Listener {

	protected final IClientContext  mContext;
	protected final PostLoginData   mData;
	protected ISportsbookNavigation mNavigation;

	public SportsBookOpenPageAction(IClientContext context, ISportsbookNavigation navigation, PostLoginData data) {
		super(context.getAuthorization().getPostLoginManager());

		mContext    = context;
		mNavigation = navigation;
		mData       = data;
	}

	@Override
	protected void performInternal() {
		ISportsbookNavigation navigation = mNavigation;

		navigation.addNavigationListener(this);
		navigation.postUIAction("SportsBookOpenPageAction:" + mData.getPageType(), ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
			switch (mData.getPageType()) {
				case SETTINGS:
					navigation.openSettings();
					break;
				case AZ:
					navigation.openAZSports(true);
					break;
				case MY_BETS:
					// With My Bets disabled, the dashboard opens on the tab named by the parameter
					// keyed by MyBetsTabs' simple class name.
					if (navigation.isMyBetsEnabled()) {
						navigation.openMyBets();
					} else {
						MyBetsTabs myBetsTabs = MyBetsTabs.tabFromName(mData.getParameters().get(MyBetsTabs.class.getSimpleName()));
						navigation.openDashboard(myBetsTabs);
					}
					break;
				case DOCUMENT_UPLOAD:
					navigation.openDocumentUpload();
					break;
				// USER_MENU opens nothing and does not stop the action, which still waits for a
				// USER_MENU page to attach.
				case USER_MENU:
					break;
				case PORTAL_BROWSER:
				// Both browser types open a portal from the "path" and "link" parameters.
				case BROWSER:
					navigation.openPortal(PortalPath.byName(mData.getParameters().get("path")),
							mData.getParameters().get("link"));
					break;
				default:
					// A page type with no case here finishes the action at once.
					stopAction();
			}
		});
	}

	@Override
	public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
		if (page.getType() == mData.getPageType()) {
			onRequiredPageOpened();
		}
	}

	protected void onRequiredPageOpened() {
		mNavigation.postUIThread(this::stopAction);
	}

	@Override
	public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {

	}

	protected void stopAction() {
		mListener.onActionFinished(this);

		// mNavigation is null after the first call, so any later call only notifies the listener.
		if (mNavigation != null) {
			mNavigation.removeNavigationListener(this);
			mNavigation = null;
		}
	}


}
