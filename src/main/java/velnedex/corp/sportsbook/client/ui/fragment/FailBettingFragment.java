/*
 * Base sliding dialog page shown when bet placement fails. The presenter calls showErrors, which
 * lists each message as a text row marked by a small dot. The page offers a betslip button and
 * removes itself once its panel collapses. Subclasses only supply the presenter.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.FailBettingPresenter;
import velnedex.corp.sportsbook.core.betting.view.IFailBettingView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Set;

import javax.annotation.Nonnull;

public abstract class FailBettingFragment<P extends FailBettingPresenter> extends SlidingDialogFragmentWithHeader<P, IFailBettingView> implements IFailBettingView {

    @Override
    public PageType getType() {
        return PageType.BETPLACEMENT_SUMMARY;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_fail_betplacement, viewGroup, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.betslip_button).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.betslip_button:
                mPresenter.onBetslipButtonClick(this);
                // The listener is removed after the first click, so repeated taps can't reach the
                // presenter again.
                view.setOnClickListener(null);
                break;
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        // Returns true after super's handling whatever super returns, so the back press is always
        // consumed here.
        super.onActivityBackPressed();
        return true;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        // Moves the content down as the panel closes: offset 1 gives 0, and with a panel height of
        // 600, offset 0.5 gives 300 and offset 0 gives 600.
        mRootView.setTranslationY(mSlidingPanel.getPanelHeight() * (1 - slideOffset));
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // A collapsed panel removes the page. The isAdded check stops removal of a fragment that
        // is no longer attached.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && isAdded()) {
            mNavigation.removePage(this, false);
        }
    }

    @Override
    public void showErrors(@Nonnull Set<String> set, @Nonnull String title) {
        ViewGroup errorsContainer = mRootView.findViewById(R.id.betslip_failed_betplacement_errors);
        // Cleared first so each call replaces the rows instead of adding to them.
        errorsContainer.removeAllViews();

        ((TextView)mRootView.findViewById(R.id.fail_betting_title)).setText(title);

        // The dot's diameter is 4dp, turned into pixels for this context.
        int radius = UiTools.getPixelForDp(mRootView.getContext(), 4);
        OvalShape oval = new OvalShape();
        oval.resize(radius, radius);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setIntrinsicHeight(radius);
        shapeDrawable.setIntrinsicWidth(radius);
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(mRootView.getContext(), R.color.app_error_text));
        shapeDrawable.setBounds(0, 0, radius, radius);
        shapeDrawable.setShape(oval);

        // The dot is wrapped so it can be drawn moved vertically. The wrapper and the dot share
        // the same 0..radius bounds.
        final Drawable drawable = new GravityCompoundDrawable(shapeDrawable);
        final Rect bounds = new Rect(0, 0, shapeDrawable.getIntrinsicWidth(), shapeDrawable.getIntrinsicHeight());
        shapeDrawable.setBounds(bounds);
        drawable.setBounds(bounds);

        // Gives each row a content description in set order: fail_betting_message_view_0, then _1,
        // and so on.
        int position = 0;
        int paddingStart = UiTools.getPixelForDp(mRootView.getContext(), 5);
        for (String error : set) {
            TextView textView = getLineView(mRootView.getContext(), error);
            textView.setContentDescription("fail_betting_message_view_" + position++);
            // The same drawable instance is shared by every row.
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(paddingStart);
            errorsContainer.addView(textView);
        }
    }

    /**
     * Reports the inner drawable's size but draws it moved vertically within the canvas.
     */
    private class GravityCompoundDrawable extends ShapeDrawable {

        private final Drawable mDrawable;

        private GravityCompoundDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable.getIntrinsicHeight();
        }

        @Override
        public void draw(@Nonnull Canvas canvas) {
            // The shift is half the canvas height minus three dot heights, applied upward. For a
            // canvas of 100px and a 10px dot, 50 - 30 = 20, so the dot is drawn 20px higher.
            int translationY = canvas.getHeight() / 2 - (mDrawable.getIntrinsicHeight() * 3);

            // Save and restore keep the translation from affecting drawing after the dot.
            canvas.save();
            canvas.translate(0, -translationY);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private TextView getLineView(Context context, @Nonnull String error) {
        // An empty message is replaced by the general bet placement error string.
        error = error.isEmpty() ? context.getString(R.string.bs_bet_placement_general_error_message): error;
        TextView textView = new BaseTextView(context);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        textView.setTextColor(ContextCompat.getColor(context, R.color.betslip_text_color));
        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to keep it from
        // being scaled a second time.
        float fontSize = getResources().getDimension(R.dimen.text_size_14);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setText(error);
        return textView;
    }

    @Override
    public abstract P createPresenter(IClientContext context);

    @Override
    protected IFailBettingView getIView() {
        return this;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }
}
