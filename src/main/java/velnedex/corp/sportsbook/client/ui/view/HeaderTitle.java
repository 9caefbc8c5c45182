/*
 * Header whose title is a single bold text view, centred vertically inside a title container;
 * updateTitle replaces the text.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.HeaderTitleView;

public class HeaderTitle extends HeaderBase{
    private HeaderTitleView mTitleView;
    private BaseTextView mTextView;

    /**
     * Only the context constructor exists, so this header is built in code rather than inflated
     * from XML.
     */
    public HeaderTitle(Context context) {
        super(context);
    }

    @Override
    protected void createTitleView(Context context) {

        mTextView = new BaseTextView(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mTextView.setLayoutParams(lp);

        // The dimension is already in pixels, so the size unit is px to avoid scaling it a second
        // time.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.medium_header_text_size));
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.header_main_text));
        mTextView.setTypeface(null, Typeface.BOLD);

        mTitleView = new HeaderTitleView(context);
        mTitleView.addView(mTextView);
    }

    @Override
    HeaderTitleView getTitleView() {
        return mTitleView;
    }

    public void updateTitle(String name){
        mTextView.setText(name);
    }
}
