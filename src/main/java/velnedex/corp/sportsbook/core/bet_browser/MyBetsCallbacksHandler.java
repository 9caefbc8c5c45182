/*
 * Adds navigation listening to VideoCallbacksHandler: while a recycler view is bound, the handler
 * listens to that view's navigation, so event widget pages attaching or detaching refresh the
 * list.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

import javax.annotation.Nonnull;

public class MyBetsCallbacksHandler extends VideoCallbacksHandler implements ISportsbookNavigation.Listener {
    public MyBetsCallbacksHandler(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IRecyclerView view) {
        super.onViewBound(view);
        view.getNavigation().addNavigationListener(this);
    }

    @Override
    protected void onViewUnbound(IRecyclerView view) {
        super.onViewUnbound(view);
        // Removes the same registration, so an unbound view's navigation no longer calls this
        // handler.
        view.getNavigation().removeNavigationListener(this);
    }
}
