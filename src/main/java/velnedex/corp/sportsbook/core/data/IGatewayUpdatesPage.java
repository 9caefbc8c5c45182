/*
 * View contract for a page that shows or hides gateway maintenance and reacts when the gateway is
 * alive again.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.ISportsbookView;

public interface IGatewayUpdatesPage extends ISportsbookView {

    void hideGatewayMaintenanceView();

    void onGatewayMaintenance();

    void onGatewayAlive();
}
