/*
 * Plays a teaser overlay: a promotion image slides in from the right to half the view's width
 * while the handler image slides left by the same distance, then both bounce back and the overlay
 * hides. A touch on the shown image or on the handler during the teaser cancels it and starts an
 * opening animation that slides the image over the whole view, after which the listener is told.
 * mPromotionAnimator holds the current teaser animation. A non-null mPromotionOpeningAnimator
 * marks a running opening, and both end callbacks check it before hiding.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.velnedex.slidergamelib.GameType;
import com.velnedex.slidergamelib.SliderGameManager;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;

public class SliderPromotionView extends FrameLayout {

    private static final int ANIM_DURATION = 1000;

    private ImageView mBackgroundImage;
    private ImageView mHandlerImage;
    private AnimatorSet mPromotionAnimator;
    /**
     * Non-null only while the opening animation runs; cleared in its end callback.
     */
    AnimatorSet mPromotionOpeningAnimator;
    private Listener mListener;

    public SliderPromotionView(@NonNull Context context) {
        super(context);
        mBackgroundImage = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackgroundImage.setLayoutParams(params);
        // The background fills the view; the handler image sits at the bottom-right edge, with its
        // height fixed by a dimension resource.
        mBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mBackgroundImage);

        mHandlerImage = new ImageView(context);
        int handlerHeight = getResources().getDimensionPixelSize(R.dimen.slider_handler_height);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, handlerHeight);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.slider_handler_margin_bottom);
        params.bottomMargin = bottomMargin;
        mHandlerImage.setLayoutParams(params);
        mHandlerImage.setAdjustViewBounds(true);
        mHandlerImage.setImageResource(R.drawable.slider_handler_bj);
        addView(mHandlerImage);
        setVisibility(View.GONE);
    }

    void setListener(Listener listener) {
        this.mListener = listener;
    }

    void showPromotion() {
        // Does nothing while visible; only hide() sets GONE again, so the teaser plays once per
        // show and hide cycle.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        mBackgroundImage.setVisibility(View.GONE);
        mHandlerImage.setVisibility(View.GONE);
        // Posted so that getWidth() and getHeight() are read after the pending layout; the bitmap
        // is decoded for those sizes and the animations use them.
        post(() -> {
            mBackgroundImage.setVisibility(View.VISIBLE);
            int promotionImage = getPromotionImageRes(SliderGameManager.getCurrentGameType());
            mBackgroundImage.setImageBitmap(GraphicUtils.decodeBitmapFromResource(getContext(), promotionImage, getWidth(), getHeight()));
            mHandlerImage.setVisibility(View.VISIBLE);

            // With width 1080, the handler moves from 0 to -540 and the image from 1080 to 540, so
            // half the image shows with the handler just left of it.
            ObjectAnimator handlerAnimator = ObjectAnimator.ofFloat(mHandlerImage, View.TRANSLATION_X, 0f, -getWidth() / 2);
            ObjectAnimator promotionAnimator = ObjectAnimator.ofFloat(mBackgroundImage, View.TRANSLATION_X, getWidth(), getWidth() / 2);
            mPromotionAnimator = new AnimatorSet();
            mPromotionAnimator.setDuration(ANIM_DURATION);
            mPromotionAnimator.playTogether(handlerAnimator, promotionAnimator);
            mPromotionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hide this only if opening isn't in progress
                    if (mPromotionOpeningAnimator == null) {
                        startHideAnimator();
                    }
                }
            });
            mPromotionAnimator.start();
        });
    }

    void hide() {
        if (mPromotionAnimator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise start the hide animation or call hide again.
            mPromotionAnimator.removeAllListeners();
            mPromotionAnimator.cancel();
        }
        setVisibility(View.GONE);
    }

    void changeLook(String gameType) {
        if (GameType.isSupported(gameType)) {
            // Other supported types keep the current handler image.
            boolean bjType = "blackjack".equals(gameType);
            if (bjType) {
                mHandlerImage.setImageResource(R.drawable.slider_handler_bj);
            } else if ("euroroulette".equals(gameType)) {
                mHandlerImage.setImageResource(R.drawable.slider_handler_euroroulette);
            }
        }
    }

    final void startHideAnimator() {
        // Reverses the teaser, from the half-way positions back to the starting ones, with a
        // bounce at the end.
        ObjectAnimator handlerAnimator = ObjectAnimator.ofFloat(mHandlerImage, View.TRANSLATION_X, -getWidth() / 2, 0f);
        ObjectAnimator promotionAnimator = ObjectAnimator.ofFloat(mBackgroundImage, View.TRANSLATION_X, getWidth() / 2, getWidth());
        mPromotionAnimator = new AnimatorSet();
        mPromotionAnimator.setInterpolator(new BounceInterpolator());
        mPromotionAnimator.setDuration(ANIM_DURATION);
        mPromotionAnimator.playTogether(handlerAnimator, promotionAnimator);
        mPromotionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hide this only if opening isn't in progress
                if (mPromotionOpeningAnimator == null) {
                    hide();
                }
            }
        });
        mPromotionAnimator.start();
    }

    private AnimatorSet createOpeningAnimator() {
        // Starts from the current translations, so opening can begin mid-teaser without a jump;
        // the handler ends a full width to the left and the image at 0, covering the view.
        ObjectAnimator handlerAnimator = ObjectAnimator.ofFloat(mHandlerImage, View.TRANSLATION_X, mHandlerImage.getTranslationX(), -getWidth());
        ObjectAnimator promotionAnimator = ObjectAnimator.ofFloat(mBackgroundImage, View.TRANSLATION_X, mBackgroundImage.getTranslationX(), 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.playTogether(handlerAnimator, promotionAnimator);
        return animatorSet;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are checked only while a teaser animator is set and no opening is running;
        // otherwise they reach the children normally.
        if (mPromotionAnimator != null && mPromotionOpeningAnimator == null) {
            float x = event.getX();
            float y = event.getY();
            float left = mBackgroundImage.getX();
            float right = mHandlerImage.getX();
            int top = mHandlerImage.getTop();
            int bottom = mHandlerImage.getBottom();

            // With width 1080 mid-teaser, the image's x lies between 540 and 1080, and any touch
            // right of it hits the image; a touch right of the handler's left edge and between its
            // top and bottom also counts.
            if (x > left || ((x > right && y > top && y < bottom))) {
                // The opening animator is assigned before the teaser is cancelled, so the teaser's
                // end callback sees it and does not start hiding.
                mPromotionOpeningAnimator = createOpeningAnimator();
                mPromotionAnimator.cancel();
                mPromotionAnimator = null;
                mPromotionOpeningAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPromotionOpeningAnimator = null;
                        if (mListener != null) {
                            mListener.onSliderPromotionOpened();
                        }
                    }
                });
                mPromotionOpeningAnimator.start();

                // The touch is consumed and not passed to the children.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private static @DrawableRes int getPromotionImageRes(String gameType) {
        // gameType must not be null, since a switch on a null String throws NullPointerException;
        // any value but the roulette one gives the slider_promotion_bj drawable.
        switch (gameType) {
            case "euroroulette":
                return R.drawable.slider_promotion_euroroulette;

            default:
                break;
        }

        return R.drawable.slider_promotion_bj;
    }

    interface Listener {
        void onSliderPromotionOpened();
    }
}
