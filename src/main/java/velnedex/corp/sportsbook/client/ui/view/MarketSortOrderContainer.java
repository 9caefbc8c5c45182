/*
 * Shows the selected market sort order as a header label and, on a tap, opens a popup anchored to
 * this view that lists every sort order. update() stores the list and the selection that the click
 * handler later hands to Navigation, and it keeps the header invisible unless there are at least
 * two orders. While a popup is open, this view is its detach listener: the callback clears the
 * reference and resets the arrow glyph. Leaving the window exits any open popup. The select
 * listener is held weakly, so the caller must keep its own strong reference to it.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.fragment.MarketSortOrderPopup;
import velnedex.corp.sportsbook.client.ui.fragment.Popup;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.IMarketSortOrderPopup;
import velnedex.corp.sportsbook.core.bet_browser.PopupPresenter;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import java.lang.ref.WeakReference;
import java.util.List;

public class MarketSortOrderContainer extends LinearLayout implements PopupPresenter.OnViewDetachListener {
    private TextView mSortOrderTitle;
    private ViewGroup mSortContainer;
    private TextView mArrow;
    private IMarketSortOrderPopup mPopup;
    private List<MarketSortOrder> mSortOrders;
    private MarketSortOrder mSelectedSortOrder;
    /**
     * Weak so this view does not keep the listener alive; get() returns null once the listener has
     * been collected, and the popup is then given null.
     */
    private WeakReference<PopupPresenter.OnItemSelectListener<MarketSortOrder>> mPopupListenerRef;

    public MarketSortOrderContainer(Context context) {
        super(context);
    }

    public MarketSortOrderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarketSortOrderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call only after inflation, because mSortContainer and mSortOrderTitle are looked up in
     * onFinishInflate. For example, a list with one order leaves the container INVISIBLE, so it
     * still takes space, and taps do nothing.
     */
    public void update(List<MarketSortOrder> sortOrders, MarketSortOrder selectedSortOrder) {
        mSortOrders = sortOrders;
        mSelectedSortOrder = selectedSortOrder;

        mSortContainer.setVisibility(null != mSortOrders && mSortOrders.size() >= 2 ? VISIBLE : INVISIBLE);
        mSortOrderTitle.setText(ResourceIdHolder.stringFromEnum(selectedSortOrder, getContext()));
    }

    public void setPopupListener(PopupPresenter.OnItemSelectListener<MarketSortOrder> listener) {
        mPopupListenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSortContainer = findViewById(R.id.list_header_sorting_container);
        mSortOrderTitle = mSortContainer.findViewById(R.id.list_header_sorting_text);
        mArrow = mSortContainer.findViewById(R.id.list_header_sorting_arrow);
        // The listener sits on the whole container rather than only the label, so a tap anywhere
        // in the header opens the popup.
        setOnClickListener(view -> openMarketSortOrderPopup());
    }

    private void openMarketSortOrderPopup() {
        Navigation navigation = Core.getInstance().getNavigation();
        // Does nothing while LockExecutor reports lock 2 as held, or with fewer than two orders.
        if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION) || null == mSortOrders || mSortOrders.size() < 2) {
            return;
        }

        // Computes the screen position from this view so the popup opens next to its anchor.
        Point point = Popup.locationForAnchorView(this);
        mPopup = navigation.openMarketSortOrderPopup(mSortOrders, mSelectedSortOrder, point);
        // Navigation may return null; then no listeners are wired and the arrow keeps its closed
        // glyph.
        if (null != mPopup) {
            mPopup.setOnViewDetachListener(this);
            // setPopupListener must have been called before the first tap, because the reference
            // is dereferenced here without a check.
            mPopup.setOnItemSelectListener(mPopupListenerRef.get());
            ((MarketSortOrderPopup) mPopup).setAnchorView(this);
            // Swaps to the open-state glyph; onPopupViewDetached puts back gs_icon_arrow01 when
            // the popup goes away.
            mArrow.setText(R.string.gs_icon_arrow04);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPopup != null) {
            // Asks an open popup to exit so that it does not outlive its anchor view.
            mPopup.exit();
        }
    }

    @Override
    public void onPopupViewDetached() {
        // Clearing the reference lets the next tap open a fresh popup.
        mPopup = null;
        mArrow.setText(R.string.gs_icon_arrow01);
    }
}
