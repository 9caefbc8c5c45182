/*
 * Shows or hides a maintenance notice inside a container. It reuses a view already present in the
 * container's layout, or inflates one on the first show.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;

public class GatewayMaintenancePageView {
    private final ViewGroup mContainer;
    private View mGatewayMaintenanceView;

    public GatewayMaintenancePageView(ViewGroup container) {
        mContainer = container;

        // When the layout already contains the view it is hidden at once; otherwise the field
        // stays null until showMaintenanceView inflates it.
        mGatewayMaintenanceView = mContainer.findViewById(R.id.gateway_maintenance_view);
        if (mGatewayMaintenanceView != null) {
            mGatewayMaintenanceView.setVisibility(View.GONE);
        }
    }

    public void showMaintenanceView(int topMargin) {
        if (mGatewayMaintenanceView == null) {
            // topMargin is applied only when inflating. A view found in the layout keeps its own
            // margin, and later calls with another topMargin do not change an already created
            // view.
            mGatewayMaintenanceView = LayoutInflater.from(mContainer.getContext()).inflate(R.layout.layout_gateway_maintenance, mContainer, false);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mGatewayMaintenanceView.getLayoutParams();
            marginLayoutParams.topMargin = topMargin;
            mContainer.addView(mGatewayMaintenanceView);
        }
        mGatewayMaintenanceView.setVisibility(View.VISIBLE);
    }

    public void hideMaintenanceView() {
        if (mGatewayMaintenanceView != null) {
            mGatewayMaintenanceView.setVisibility(View.GONE);
        }
    }
}
