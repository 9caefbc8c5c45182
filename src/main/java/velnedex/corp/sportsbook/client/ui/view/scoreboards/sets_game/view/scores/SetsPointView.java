/*
 * Point cell for one side, made of a count container with a text and a serve marker. Its children
 * are found in onFinishInflate, so the setters work only on an inflated instance. A plain
 * constructed instance keeps null fields. The panels call these setters to restyle and fill the
 * cell.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;

public class SetsPointView extends LinearLayout {
    private ViewGroup mPointsCountParentLayout;
    private BaseTextView mPointsCount;
    private View mServedPoint;

    public SetsPointView(Context context) {
        super(context);
    }

    public SetsPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetsPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPointsCountParentLayout = findViewById(R.id.points_count_layout);
        mPointsCount = findViewById(R.id.points_count);
        mServedPoint = findViewById(R.id.served_point);
    }

    /**
     * The margin setters change the existing params object in place and request no layout. They
     * take effect on the next layout pass, and the cast requires MarginLayoutParams from an
     * attached parent.
     */
    public void setViewLeftMargin(int margin) {
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin = margin;
    }

    public void setViewRightMargin(int margin) {
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin = margin;
    }

    /**
     * Hides or shows the whole count container, not only the text.
     */
    public void setPointsVisibility(int visibility) {
        mPointsCountParentLayout.setVisibility(visibility);
    }

    public void setPointsCount(String pointsCount) {
        mPointsCount.setText(pointsCount);
    }

    /**
     * Expects a color resource id, which ContextCompat.getColor resolves. It does not take an
     * already resolved color value.
     */
    public void setTextColor(int color) {
        mPointsCount.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setTextStyleBold(boolean isBold) {
        mPointsCount.setTypeface(isBold ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
    }

    /**
     * Callers use INVISIBLE to keep the marker's space and GONE to drop it, as the tennis finished
     * panel does.
     */
    public void setServedPointVisibility(int visibility) {
        mServedPoint.setVisibility(visibility);
    }

    public void setServedPointLeftMargin(int margin) {
        ((ViewGroup.MarginLayoutParams) mServedPoint.getLayoutParams()).leftMargin = margin;
    }

    public void setServedPointRightMargin(int margin) {
        ((ViewGroup.MarginLayoutParams) mServedPoint.getLayoutParams()).rightMargin = margin;
    }
}
