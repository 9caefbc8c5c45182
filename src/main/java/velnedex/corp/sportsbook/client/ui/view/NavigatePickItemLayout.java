/*
 * Pick item row that adds a right-pointing arrow icon after the base layout's stake and result
 * block. createStakeAndResultLayout wraps the base block in a horizontal LinearLayout. The block
 * gets weight 1 and the arrow a fixed width, so the arrow stays at the end and the block fills the
 * remaining width.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class NavigatePickItemLayout extends PickItemLayout {
    public NavigatePickItemLayout(Context context) {
        super(context);
    }

    public NavigatePickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigatePickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    View createStakeAndResultLayout() {
        LinearLayout parentLayout = new LinearLayout(getContext());
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // MATCH_PARENT with weight 1.0 lets the block take all the width left after the
        // fixed-width arrow; TOP gravity pins it to the top when the row is taller.
        LinearLayout.LayoutParams stakeAndResultLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        stakeAndResultLayoutParams.gravity = Gravity.TOP;
        parentLayout.addView(super.createStakeAndResultLayout(), stakeAndResultLayoutParams);

        FontIconView arrowView = new FontIconView(getContext());
        arrowView.setText(R.string.gs_icon_arrow02);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_20));
        arrowView.setId(R.id.my_bets_item_right_arrow);
        arrowView.setGravity(Gravity.CENTER);
        arrowView.setTextColor(ContextCompat.getColor(getContext(), R.color.my_bets_arrow_right));

        int leftArrowWidth = getResources().getDimensionPixelSize(R.dimen.my_bets_arrow_width);
        // The width comes from my_bets_arrow_width and the height fills the row, so CENTER gravity
        // centres the glyph vertically within the full row.
        ViewGroup.MarginLayoutParams arrowLayoutParams = new MarginLayoutParams(leftArrowWidth, LayoutParams.MATCH_PARENT);
        parentLayout.addView(arrowView, arrowLayoutParams);
        return parentLayout;
    }
}
