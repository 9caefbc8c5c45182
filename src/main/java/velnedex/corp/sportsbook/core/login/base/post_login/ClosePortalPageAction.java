/*
 * Post-login step that closes an open browser or portal-browser page showing a given PortalPath.
 * performInternal searches the attached pages, and if none matches it finishes at once. Otherwise
 * it listens to the navigation and asks the page to exit, then finishes when a matching page is
 * detached. Finishing notifies the listener and clears the navigation reference.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ClosePortalPageAction extends PostAuthorizationAction implements ISportsbookNavigation.Listener {

    private ISportsbookNavigation mNavigation;
    private PortalPath mPortalPath;

    public ClosePortalPageAction(Listener listener, ISportsbookNavigation navigation, PortalPath portalPath) {
        super(listener);
        mNavigation = navigation;
        mPortalPath = portalPath;
    }

    @Override
    protected void performInternal() {
        ISportsbookNavigationPage portalPage = findPortalPage(mNavigation.getAttachedPages(), mPortalPath);
        if (portalPage == null) {
            mListener.onActionFinished(this);
            mNavigation = null;
        } else {
            mNavigation.addNavigationListener(this);
            portalPage.exit();
        }
    }

    @Nullable
    public static ISportsbookNavigationPage findPortalPage(Map<PageType.Layer, List<ISportsbookNavigationPage>> pages, PortalPath portalPath) {
        // Candidates come from the BROWSER layer and the PORTAL_BROWSER layer, and the map may
        // lack either one; PORTAL_BROWSER pages are appended to the list returned for BROWSER.
        List<ISportsbookNavigationPage> pageList = pages.get(PageType.BROWSER.layer);
        if (pageList == null) {
            pageList = pages.get(PageType.PORTAL_BROWSER.layer);
        } else {
            List<ISportsbookNavigationPage> portalBrowserList = pages.get(PageType.PORTAL_BROWSER.layer);
            if (portalBrowserList != null) {
                pageList.addAll(portalBrowserList);
            }
        }
        if (pageList != null) {
            // Returns the first page, in list order, whose type and path argument both match.
            for (ISportsbookNavigationPage page : pageList) {
                if (isPortalPage(page, portalPath)) {
                    return page;
                }
            }
        }
        return null;
    }

    private static boolean isPortalPage(ISportsbookNavigationPage page, PortalPath portalPath) {
        // The page's "path" argument is turned back into a PortalPath by name and compared by
        // identity, so a page whose path names a different constant does not match.
        return (page.getType() == PageType.BROWSER || page.getType() == PageType.PORTAL_BROWSER) && PortalPath.byName(page.getArgument("path")) == portalPath;
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Any matching portal page that detaches finishes the action, not only the page found in
        // performInternal.
        if (isPortalPage(page, mPortalPath)) {
            mListener.onActionFinished(this);
            navigation.removeNavigationListener(this);
            mNavigation = null;
        }
    }
}
