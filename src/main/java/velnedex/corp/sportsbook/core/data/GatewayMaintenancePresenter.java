/*
 * Drives the gateway maintenance screen from a GatewayMaintenanceException until a replayed
 * request succeeds. checkTaskException stores the exception's failed action, schedules
 * mCheckResponseTask, and asks the view to close any popup and show the maintenance screen. The
 * task replays the action and either tells the view the gateway is alive or schedules itself
 * again. Unbinding the view hides the screen, clears the action and cancels the pending task.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;

import java.util.concurrent.ScheduledFuture;

import org.slf4j.LoggerFactory;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class GatewayMaintenancePresenter extends BasePresenter<IGatewayUpdatesPage> {
    private static final int RETRY_INTERVAL = 3000;
    private HttpClient.RequestAction mFailedRequestAction;

    private Runnable mCheckResponseTask = new Runnable() {
        @Override
        public void run() {
            // Reading the field once into a local keeps the null check and the call on the same
            // action even if onViewUnbound clears the field meanwhile. A run that starts after
            // unbinding finds the view unbound or the action null, so it neither replays nor
            // reschedules.
            HttpClient.RequestAction action = mFailedRequestAction;
            if (isViewBound() && action != null) {
                LoggerFactory.getLogger("GWMaintenance").debug("Checking request: " + action);

                HttpResponse res = null;

                try {
                    res = action.performRequest();
                } catch (RequestException e) {
                    e.printStackTrace();
                    LoggerFactory.getLogger("GWMaintenance").debug("Checking failed: " + e.response.url + " " + e.getMessage());
                }
                // Only a RequestException counts as a failed check; a success does not reschedule,
                // which ends the loop.
                if (res != null) {
                    LoggerFactory.getLogger("GWMaintenance").debug("Checking success: " + res.url + ". Maintenance dialog will be closed.");
                    runViewUIAction(p -> p.onGatewayAlive());
                } else {
                    scheduleNextAttempt();
                }
            }
        }
    };
    private ScheduledFuture mTaskFuture;

    public GatewayMaintenancePresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewUnbound(IGatewayUpdatesPage view) {
        super.onViewUnbound(view);

        view.hideGatewayMaintenanceView();
        mFailedRequestAction = null;
        if (mTaskFuture != null) {
            mTaskFuture.cancel(true);
        }
    }

    public void checkTaskException(Exception e) {
        if (e instanceof GatewayMaintenanceException) {
            mFailedRequestAction = ((GatewayMaintenanceException) e).getFailedAction();

            scheduleNextAttempt();

            runViewLockedAction("showGatewayMaintenance", ISportsbookView.ACTION_PRIORITY_UPDATE, p -> {
                p.getNavigation().closePage(PageType.POPUP);
                p.onGatewayMaintenance();
            });
        }
    }

    private void scheduleNextAttempt() {
        // Only the latest future is kept, and it is the one onViewUnbound cancels.
        mTaskFuture = mClientContext.getPeriodicTasks().execute(mCheckResponseTask, RETRY_INTERVAL);
    }
}
