/*
 * Adds item animations on top of the in-play scoreboard sequence. One slides the card to show or
 * hide the favourites section, with an optional fade of the favourite icon. The others slide the
 * selection container to its checked or unchecked offset with an overshoot. Each method returns
 * its set in an AnimatorWrapper. The checkable animations cancel the holder's other animations as
 * they start, sparing themselves and the in-play sequence, and pin their final offset when they
 * end.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;

public class ItemHolderOnBindAnimation extends ItemHolderInPlayAnimation {

    public static final String FAVORITES_ANIMATION = "favoritesAnimation";

    public static final String CHECKABLE_ON_ANIMATION = "checkableOnAnimation";
    public static final String CHECKABLE_OFF_ANIMATION = "checkableOffAnimation";

    /**
     * Open offset of the selection container, read once from a dimension when the holder is built.
     */
    private final float mTranslation;

    public ItemHolderOnBindAnimation(IAnimatedRecyclerHolder animatedObject) {
        super(animatedObject);
        mTranslation = mAnimatedObject.getDimenInPixels(R.dimen.betslip_list_item_checkable_width);
    }

    public AnimatorWrapper favoritesAnimation(Object animationData) {
        // Expects at least two flags: index 0 says whether to fade the icon, index 1 whether the
        // item is now a favourite.
        boolean[] checks = (boolean[]) animationData;
        boolean needIconAnim = checks[0];
        boolean isFavorite = checks[1];
        // A favourite shifts the card right by the favourites-section width, and removing one
        // slides it back to 0.
        final int translationX = isFavorite ? mAnimatedObject.getDimenInPixels(R.dimen.recycler_event_favourites_section) : 0;
        final ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(mAnimatedObject.animatedCard(), View.TRANSLATION_X, translationX).setDuration(280);

        final AnimatorSet set = new AnimatorSet();
        if (needIconAnim) {
            // The icon's two alpha values swap with the favourite flag.
            set.playTogether(
                    AnimationTools.alphaAnimator(mAnimatedObject.favIcon(), isFavorite ? 1.0f : 0.0f, isFavorite ? 0.0f : 1.0f, 480, BezInterpolator.getEaseInOutInterpolator()),
                    animator
            );
        } else {
            set.play(animator);
        }
        // AnimatorSet applies its interpolator to every child it plays, so this curve drives both
        // the slide and the icon fade.
        set.setInterpolator(BezInterpolator.getRecyclerItemEventFadeInOutInterpolator());
        return new AnimatorWrapper(set);
    }

    public AnimatorWrapper checkableOffAnimation() {
        final AnimatorSet animatorSet = new AnimatorSet();

        // With mTranslation 48 the container goes to 68, then -5, then settles at 0, in 360 ms in
        // total.
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(mAnimatedObject.selectionContainer(), View.TRANSLATION_X, mTranslation + 20).setDuration(120);
        animator1.setInterpolator(BezInterpolator.getEaseInInterpolator());

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(mAnimatedObject.selectionContainer(), View.TRANSLATION_X, -5).setDuration(160);
        animator2.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        final ObjectAnimator animator3 = ObjectAnimator.ofFloat(mAnimatedObject.selectionContainer(), View.TRANSLATION_X, 0).setDuration(80);
        animator3.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        animatorSet.playSequentially(animator1, animator2, animator3);

        final AnimatorWrapper animatorWrapper = new AnimatorWrapper(animatorSet);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The in-play sequence is exempt, so a row going live keeps its scoreboard
                // animation while selection changes.
                cancelAllExceptThese(CHECKABLE_OFF_ANIMATION, IN_PLAY_ANIMATION);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Since end also runs after a cancel, the container always lands at exactly 0.
                mAnimatedObject.selectionContainer().setTranslationX(0);
            }
        });

        return animatorWrapper;
    }

    public AnimatorWrapper checkableOnAnimation() {
        final AnimatorSet animatorSet = new AnimatorSet();

        // With mTranslation 48 the container overshoots to 68, then eases back to 48, in 320 ms in
        // total.
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(mAnimatedObject.selectionContainer(), View.TRANSLATION_X, mTranslation + 20).setDuration(200);
        animator1.setInterpolator(BezInterpolator.getEaseInInterpolator());

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(mAnimatedObject.selectionContainer(), View.TRANSLATION_X, mTranslation).setDuration(120);
        animator2.setInterpolator(BezInterpolator.getEaseInInterpolator());

        animatorSet.playSequentially(animator1, animator2);

        final AnimatorWrapper animatorWrapper = new AnimatorWrapper(animatorSet);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelAllExceptThese(ItemHolderOnBindAnimation.CHECKABLE_ON_ANIMATION, IN_PLAY_ANIMATION);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the open offset even when the set was cancelled midway.
                mAnimatedObject.selectionContainer().setTranslationX(mTranslation);
            }
        });

        return animatorWrapper;
    }

}
