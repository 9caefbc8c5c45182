/*
 * Base for single-event layers shown as a full-height sliding panel inside a full-screen dialog
 * with no title bar. It adds a hidden gateway-maintenance view to the content. The presenter shows
 * that view during maintenance and hides it again, with a forced update, once the gateway is
 * alive. Expand and collapse requests toggle the panel only when its state differs. The collapse
 * icon rotates with the slide offset, and back is consumed only while the panel is not collapsed.
 * Enter and exit animations come from SevFragmentAnimator.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling.RVVerticalOverScrollTopBounceEffectDecorator;
import velnedex.corp.sportsbook.client.ui.view.HeaderBase;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.FullyDraggableView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.single_event.ISevLayerView;
import velnedex.corp.sportsbook.core.single_event.SevLayerPresenter;

import javax.annotation.Nonnull;

public abstract class SevLayerFragment<P extends SevLayerPresenter<V>, V extends ISevLayerView> extends SlidingDialogFragmentWithHeader<P, V> implements ISevLayerView, FullyDraggableView {

    private View mGatewayMaintenanceView;
    private RVVerticalOverScrollTopBounceEffectDecorator mOverScrollDecorator;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    FrameLayout.LayoutParams createRootLayoutParams() {
        FrameLayout.LayoutParams result = super.createRootLayoutParams();
        // Keeps the base parameters but makes the root fill the parent's height.
        result.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return result;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated with attachToRoot false so that the layout parameters come from mContentLayout,
        // then added explicitly. It stays hidden until onGatewayMaintenance.
        mGatewayMaintenanceView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gateway_maintenance, mContentLayout, false);
        mGatewayMaintenanceView.setVisibility(View.GONE);
        mContentLayout.addView(mGatewayMaintenanceView);
        mSlidingPanel.setCoveredFadeColor(ContextCompat.getColor(view.getContext(), R.color.black_transparent_overlay));
        // Starts clickable; onPanelStateChanged then keeps this in step with whether the panel is
        // expanded.
        mSlidingPanel.setClickable(true);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.header_icon_collapse){
            UITrackDispatcher.IMPL.onCollapseIconClick();
            // Passes the collapsed state as it was at the moment of the click, before any toggle.
            mPresenter.onCollapseIconClick(isCollapsed());
        }
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public void onDestroyView() {
        // Detached before super.onDestroyView and then cleared, so a second call finds nothing to
        // detach.
        if(mOverScrollDecorator != null) {
            mOverScrollDecorator.detach();
            mOverScrollDecorator = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onActivityBackPressed() {
        // When collapsed, returns false so the activity handles back. Otherwise the base back
        // handling runs and the press is consumed whatever that handling returns.
        if(isCollapsed()) {
            return false;
        }

        super.onActivityBackPressed();
        return true;
    }

    @Override
    Animator getEnterAnimator() {
        return SevFragmentAnimator.onEnter(getActivity(), mSlidingPanel, mSlidedContentView, getFragmentAnimationDuration());
    }

    @Override
    Animator getInternalExitAnimator() {
        return SevFragmentAnimator.onInternalExit(getActivity(), mSlidingPanel, mSlidedContentView, getFragmentAnimationDuration());
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        HeaderBase mHeaderLayout = (HeaderBase) getHeaderLayout();
        // The rotation is (1 - offset) * 180: an offset of 1 gives 0 degrees, 0.5 gives 90, and 0
        // gives 180.
        mHeaderLayout.getCollapseIcon().setRotation((1 - slideOffset) * 180f);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // The panel takes clicks only in the EXPANDED state; every other state turns clicking off.
        mSlidingPanel.setClickable(SlidingUpPanelLayout.PanelState.EXPANDED == newState);
    }

    @Override
    protected boolean isFlatHeaderSupported() {
        return true;
    }

    /*
     *
     * Interface Implementation
     *
     */

    @Override
    public void expand() {
      // Toggles only when collapsed, so repeated expand calls do nothing; collapse follows the
      // same rule in reverse.
      if(isCollapsed()){
          toggle();
      }
    }

    @Override
    public void collapse() {
        if(!isCollapsed()) {
            toggle();
        }
    }

    @Override
    public boolean isCollapsed() {
        return isPanelCollapsed();
    }

    @Override
    public void toggle() {
        togglePanel();
    }

    @Override
    public void onGatewayMaintenance() {
        mGatewayMaintenanceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGatewayAlive(){
        hideGatewayMaintenanceView();
        // After the overlay is hidden, a forced update reloads the content that was hidden behind
        // it.
        forceUpdate();
    }

    @Override
    public void hideGatewayMaintenanceView() {
        mGatewayMaintenanceView.setVisibility(View.GONE);
    }
}
