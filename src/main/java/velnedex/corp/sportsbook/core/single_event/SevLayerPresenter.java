/*
 * Presents the collapsible single-event layer. It owns a GatewayMaintenancePresenter that is bound
 * and unbound together with this presenter's view. Header clicks toggle the layer, and the
 * collapse icon expands or collapses it explicitly.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;

import javax.annotation.Nonnull;

public class SevLayerPresenter<V extends ISevLayerView> extends BasePresenter<V> {

    protected GatewayMaintenancePresenter mGatewayMaintenancePresenter;

    public SevLayerPresenter(IClientContext clientContext) {
        super(clientContext);
        // Created once per presenter and reused for every view binding.
        mGatewayMaintenancePresenter = new GatewayMaintenancePresenter(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        mGatewayMaintenancePresenter.bindView(view);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);

        mGatewayMaintenancePresenter.unbindView();
    }

    public void onHeaderClicked() {
        runViewAction(ISevLayerView::toggle);
    }

    /**
     * show true expands the layer; false collapses it.
     */
    public void onCollapseIconClick(final boolean show) {
        runViewAction(view -> {
            if (show) {
                view.expand();
            } else {
                view.collapse();
            }
        });
    }
}
