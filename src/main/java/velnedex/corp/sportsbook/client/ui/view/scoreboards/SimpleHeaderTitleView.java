/*
 * Header title with one text view, pinned to the left and vertically centred with a left margin
 * from resources; setTitle changes its text by string or by resource id.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;

import javax.annotation.Nonnull;

public class SimpleHeaderTitleView extends HeaderTitleView {
    protected TextView mTextView;

    public SimpleHeaderTitleView(Context context) {
        super(context);
    }

    public SimpleHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleHeaderTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleHeaderTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Left margin in whole pixels from the padding_header_title dimension.
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_header_title);

        // createTitle is public and can be overridden, and it runs during construction, so an
        // override cannot rely on its own class's fields yet.
        mTextView = createTitle(context);
        addView(mTextView, params);
    }

    public TextView createTitle(Context context) {
        // Wraps the context in the BetslipHeader theme before building the text view.
        return new BaseTextView(new ContextThemeWrapper(context, R.style.BetslipHeader), null, R.style.BetslipHeader);
    }

    public void setTitle(@Nonnull String title) {
        mTextView.setText(title);
    }

    /**
     * resId must be a string resource id.
     */
    public void setTitle(int resId) {
        mTextView.setText(resId);
    }
}
