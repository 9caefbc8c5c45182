/*
 * A horizontally scrolling strip of coupon tabs, with the selected tab outlined by a rounded path
 * joined to a bottom line. update reuses or creates one text view per coupon, hides surplus ones
 * and marks the one matching couponId. When the widget or selection changed, it also scrolls to
 * that tab after the next layout. A click selects the tab, reports the widget and coupon ids to
 * the listener and tracker, redraws the outline and scrolls the tab into view. mSelectedIndex and
 * mSelectedCouponId are shared by clicks, updates, drawing and scrolling.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.Coupon;

import java.util.List;
import java.util.Objects;

public class LobbyCouponTabsView extends HorizontalScrollView {
    /**
     * This is the scroll view's only child; it holds the tabs and draws the outline.
     */
    private ContainerView mContainer;
    private Paint mPaint;
    private Path mPath;

    private Listener mListener;
    /**
     * Child index of the selected tab, read by ContainerView.onDraw and scrollToSelectedItem.
     */
    private int mSelectedIndex;
    private String mSelectedCouponId;

    private int mSelectedTabCornerRadius;
    /**
     * Compared with the widgetId passed to update to detect a switch to another widget.
     */
    private String mCouponWidgetId = "";

    class ContainerView extends LinearLayout {
        public ContainerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // When there is no child at the index, for example before any tabs exist, no outline
            // is drawn.
            View childAt = mContainer.getChildAt(mSelectedIndex);
            if (childAt == null) {
                return;
            }

            // The stroke width is used as an inset, so the top and bottom lines stay inside the
            // view.
            int strokeOffset = (int)mPaint.getStrokeWidth();

            int bottom = (int)(getHeight() - mPaint.getStrokeWidth());
            int left = childAt.getLeft();
            int right = childAt.getRight();
            mPath.reset();
            // The path runs along the bottom from the left edge, curves up the selected tab's left
            // side, crosses its top, comes down its right side and goes on to the full width.
            mPath.moveTo(0, bottom);
            mPath.lineTo(0, bottom);
            mPath.lineTo(left - mSelectedTabCornerRadius, bottom);
            // Each arcTo oval is an r-by-r square, so the corners have radius r/2, 12 dp for the
            // 24 dp value.
            mPath.arcTo(left - mSelectedTabCornerRadius, bottom - mSelectedTabCornerRadius, left, bottom, 90, -90, false);
            mPath.lineTo(left, strokeOffset + mSelectedTabCornerRadius);
            mPath.arcTo(left, strokeOffset, left + mSelectedTabCornerRadius, strokeOffset + mSelectedTabCornerRadius, 180, 90, false);
            mPath.lineTo(right - mSelectedTabCornerRadius, strokeOffset);
            mPath.arcTo(right - mSelectedTabCornerRadius, strokeOffset, right, strokeOffset + mSelectedTabCornerRadius, 270, 90, false);
            mPath.lineTo(right, bottom - mSelectedTabCornerRadius);
            mPath.arcTo(right, bottom - mSelectedTabCornerRadius, right + mSelectedTabCornerRadius, bottom, 180, -90, false);
            mPath.lineTo(getWidth(), bottom);
            canvas.drawPath(mPath, mPaint);
        }
    }

    public interface Listener {
        void onLobbyCouponTabSelected(String widgetId, String couponId);
    }

    public LobbyCouponTabsView(Context context) {
        super(context);
        init();
    }

    public LobbyCouponTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LobbyCouponTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LobbyCouponTabsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mContainer = new ContainerView(getContext());
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the outline would never be drawn.
        mContainer.setWillNotDraw(false);
        addView(mContainer);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.home_tab_widget_stroke_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(UiTools.getPixelForDp(getContext(), 1));
        mPath = new Path();

        mSelectedTabCornerRadius = UiTools.getPixelForDp(getContext(), 24);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        // Posted so it runs once this view has a width; the container then spans at least the
        // viewport, so the bottom line reaches the right edge.
        post(() -> {
            mContainer.setMinimumWidth(getWidth());
            invalidate();
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void update(String widgetId, List<Coupon> coupons) {
        update(widgetId, coupons, mSelectedCouponId);
    }

    public void update(String widgetId, List<Coupon> coupons, String couponId) {
        // widgetId must be non-null, since equals is called on it.
        boolean isNewCouponWidget = !widgetId.equals(mCouponWidgetId);
        mCouponWidgetId = widgetId;

        for (int i = 0; i < coupons.size(); i++) {
            BaseTextView tabView = null;
            // Existing children are reused by position; only missing ones are created and given a
            // click listener.
            if (i < mContainer.getChildCount()) {
                tabView = ((BaseTextView) mContainer.getChildAt(i));
            }

            Coupon coupon = coupons.get(i);
            if (tabView == null) {
                tabView = createTabView();
                tabView.setOnClickListener(v -> {
                    for (int j = 0; j < mContainer.getChildCount(); j++) {
                        TextView childAt = (TextView) mContainer.getChildAt(j);
                        // Every tab's selected state is reset, so only the clicked one stays
                        // selected.
                        childAt.setSelected(childAt == v);
                        if (childAt == v) {
                            mSelectedCouponId = (String) v.getTag();
                            mSelectedIndex = j;
                            if (mListener != null) {
                                mListener.onLobbyCouponTabSelected(mCouponWidgetId, mSelectedCouponId);
                                // the tab is reused across updates, so take the current name from its text
                                UITrackDispatcher.IMPL.onTabbedWidgetTabSelected(mSelectedCouponId, childAt.getText().toString(), mSelectedIndex);
                            }
                        }
                    }
                    mContainer.invalidate();

                    scrollToSelectedItem(true);

                });
                mContainer.addView(tabView);
            }

            tabView.setVisibility(VISIBLE);
            tabView.setText(coupon.getName());
            tabView.setTag(coupon.getId());
            // A null couponId selects no tab; if no coupon matches, mSelectedIndex keeps its
            // previous value.
            tabView.setSelected(coupon.getId().equals(couponId));
            if (coupon.getId().equals(couponId)) {
                mSelectedIndex = i;
            }
        }

        // Tabs left over from a longer earlier list are hidden rather than removed, so later
        // updates can reuse them.
        for (int i = coupons.size(); i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setVisibility(GONE);
        }

        // couponId may be null when no tab is selected. Child positions are not known until the next layout, so the
        // scroll waits for it. The listener removes itself, so it runs only once.
        if (isNewCouponWidget || !Objects.equals(couponId, mSelectedCouponId)) {
            mContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mContainer.removeOnLayoutChangeListener(this);
                    scrollToSelectedItem(false);
                }
            });
        }
        // Stored only after the comparison above, which needs the previous id.
        mSelectedCouponId = couponId;
    }

    private BaseTextView createTabView() {
        BaseTextView tabView = new BaseSelectableTextView(getContext());
        int horizontalPadding = UiTools.getPixelForDp(getContext(), 10);
        tabView.setPadding(horizontalPadding, UiTools.getPixelForDp(getContext(), 4), horizontalPadding, UiTools.getPixelForDp(getContext(), 6));
        tabView.setSingleLine();
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_colour8));
        return tabView;
    }

    private void scrollToSelectedItem(boolean animated) {
        // This is only a bounds check, and the child at the index may be a hidden tab.
        if (mSelectedIndex < mContainer.getChildCount()) {
            View childAt = mContainer.getChildAt(mSelectedIndex);
            int horizontalMargin;
            // A click uses a 4 dp margin and scrolls only if the tab crosses an edge; after layout
            // the margin centres the tab, e.g. width 400 and tab 100 give 150.
            if (animated) {
                horizontalMargin = UiTools.getPixelForDp(getContext(), 4);
            } else {
                horizontalMargin = (getWidth() - childAt.getWidth()) / 2;
            }
            // In the centring case both branches scroll to about childLeft - margin, so the tab
            // ends up centred unless it already is.
            if (childAt.getLeft() < getScrollX() || !animated && getScrollX() + horizontalMargin < childAt.getLeft()) {
                scrollTo(childAt.getLeft() - horizontalMargin, 0);
            } else if (childAt.getRight() > getScrollX() + getWidth() || !animated && getScrollX() + getWidth() - horizontalMargin > childAt.getRight()) {
                scrollTo(childAt.getRight() + horizontalMargin - getWidth(), 0);
            }
        }
    }
}
