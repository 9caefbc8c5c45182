/*
 * Plays a recycler item's "going live" scoreboard sequence. The scoreboard fades out and reappears
 * offset in bold with the live string and the animated colour. It then slides out and back,
 * blinks, fades out, and fades back in showing the match text, while the expand button and
 * favourite icon fade with it. inPlay slides horizontally and inPlayVertical vertically, and both
 * wait for the root view to be laid out, because their offsets come from the scoreboard's width or
 * height. Starting positions are captured when the sequence is built, so a cancel can put the
 * scoreboard back; the name constants let sibling animations exempt this sequence when cancelling
 * others.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every step drives views taken from the holder given to the constructor, so one instance animates
 * one row at a time.
 */
public class ItemHolderInPlayAnimation extends ItemHolderAnimations {

    /**
     * Names other animations pass to cancelAllExceptThese to leave the in-play sequence running.
     */
    public static final String IN_PLAY_ANIMATION = "inPlay";
    public static final String IN_PLAY_VERTICAL_ANIMATION = "inPlayVertical";

    public ItemHolderInPlayAnimation(IAnimatedRecyclerHolder animatedObject) {
        super(animatedObject);
    }

    /**
     * Sizes are read from the scoreboard, so a root view with no size yet waits for the next
     * layout pass: this call then returns an empty set, which that pass fills and starts.
     */
    public AnimatorWrapper inPlay(Object animationData) {
        final AnimatorWrapper[] animatorWrapper = new AnimatorWrapper[1];
        // A root width or height below 1 is taken to mean the row has not been laid out, when
        // scoreboard sizes would still be zero.
        if (mAnimatedObject.rootView().getHeight() < 1 || mAnimatedObject.rootView().getWidth() < 1) {
            final AnimatorSet deferredAnimatorSet = new AnimatorSet();
            animatorWrapper[0] = deferredAnimation(deferredAnimatorSet);
            mAnimatedObject.rootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes the listener fire once; otherwise each later
                    // layout of the row would add another sequence to the same set and restart it.
                    mAnimatedObject.rootView().removeOnLayoutChangeListener(this);
                    // Horizontally the scoreboard reappears one width to the left with no vertical
                    // offset, e.g. width 120 gives translationX -120.
                    deferredAnimatorSet.play(createInPlayAnimation(animationData, translationXAnimation(), alphaHideEventData(-mAnimatedObject.scoreboard().getWidth(), 0)));
                    deferredAnimatorSet.start();
                }
            });
        } else {
            animatorWrapper[0] = new AnimatorWrapper(createInPlayAnimation(animationData, translationXAnimation(), alphaHideEventData(-mAnimatedObject.scoreboard().getWidth(), 0)));
        }

        return animatorWrapper[0];
    }

    public AnimatorWrapper inPlayVertical(Object animationData) {
        final AnimatorWrapper[] animatorWrapper = new AnimatorWrapper[1];
        if (mAnimatedObject.rootView().getHeight() < 1 || mAnimatedObject.rootView().getWidth() < 1) {
            final AnimatorSet deferredAnimatorSet = new AnimatorSet();
            animatorWrapper[0] = deferredAnimation(deferredAnimatorSet);
            mAnimatedObject.rootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mAnimatedObject.rootView().removeOnLayoutChangeListener(this);
                    // Vertically it reappears two heights below with no horizontal offset, e.g.
                    // height 40 gives translationY 80.
                    deferredAnimatorSet.play(createInPlayAnimation(animationData, translationYAnimation(), alphaHideEventData(0, mAnimatedObject.scoreboard().getHeight() * 2)));
                    deferredAnimatorSet.start();
                }
            });
        } else {
            animatorWrapper[0] = new AnimatorWrapper(createInPlayAnimation(animationData, translationYAnimation(), alphaHideEventData(0, mAnimatedObject.scoreboard().getHeight() * 2)));
        }

        return animatorWrapper[0];
    }

    /**
     * Wraps a set that the layout listener fills and starts, so the caller's start before that
     * pass does nothing, while its listeners are on the set.
     */
    private AnimatorWrapper deferredAnimation(AnimatorSet deferredAnimatorSet) {
        return new AnimatorWrapper(deferredAnimatorSet) {
            @Override
            public void start() {
            }
        };
    }

    /**
     * animationData must be an InPlayData, or the cast fails. The timeline is: first fade 400 ms,
     * slide 400 ms, blinking 300 ms delay plus 1200 ms, second fade 300 ms delay plus 200 ms, then
     * the final fade-in of 300 ms, about 3100 ms in all.
     */
    private AnimatorSet createInPlayAnimation(Object animationData, Animator translation, Animator alphaShow) {
        final InPlayData inPlayData = (InPlayData) animationData;
        // These are read before any step moves the scoreboard, so the cancel handler can return it
        // to where it was.
        final float startEventDataX = mAnimatedObject.scoreboard().getX();
        final float startEventDataTranslationX = mAnimatedObject.scoreboard().getTranslationX();
        final float startEventDataTranslationY = mAnimatedObject.scoreboard().getTranslationY();
        final Animator blinkingAnimator = blinkingEventDataAnimator();
        final Animator alphaHideAnimator = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.ALPHA, 0);
        alphaHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bold font from the first step is replaced by the regular one while the
                // scoreboard is invisible, before the final fade-in.
                mAnimatedObject.scoreboard().setTypeface(Brand.getFontStyle().getRegularFont(mAnimatedObject.getContext()));
            }
        });
        alphaHideAnimator.setDuration(200);
        alphaHideAnimator.setStartDelay(300);
        final ValueAnimator finalAlphaAnimator = finalAlphaAnimator(inPlayData);
        finalAlphaAnimator.setDuration(300);

        final ValueAnimator expandAlpha;
        // The expand button and favourite icon fade together only when both exist; otherwise a
        // single-value animator that touches no view takes the slot.
        if (mAnimatedObject.expandButton() != null && mAnimatedObject.favIcon() != null) {
            expandAlpha = ValueAnimator.ofFloat(1, 0);
            expandAlpha.addUpdateListener(animation -> {
                final float val = (float) animation.getAnimatedValue();
                mAnimatedObject.favIcon().setAlpha(val);
                mAnimatedObject.expandButton().setAlpha(val);
            });
            expandAlpha.setDuration(200);
        } else {
            expandAlpha = ValueAnimator.ofInt(0);
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        // expandAlpha gets no ordering link, so it starts with the set and its 200 ms fade runs
        // alongside the first step.
        animatorSet.playSequentially(expandAlpha);
        animatorSet.playTogether(alphaShow);
        // This chain fixes the order; alphaShow is the scoreboard fade-out whose end listener
        // switches it to the live look.
        animatorSet.playSequentially(alphaShow, translation, blinkingAnimator, alphaHideAnimator, finalAlphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after onAnimationCancel, so the end block below
                // also runs after this, resetting colour, text and button alpha.
                restoreEventData(inPlayData, startEventDataX, startEventDataTranslationX);
                mAnimatedObject.scoreboard().setTranslationY(startEventDataTranslationY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreExpandButtonAlpha();

                mAnimatedObject.scoreboard().setTextColor(mAnimatedObject.getColor(R.color.recycler_event_date));
                mAnimatedObject.scoreboard().setText(inPlayData.text, inPlayData.matchTimerData);
                // Only rows that have a main container get clipping turned off.
                if (mAnimatedObject.mainContainer() != null)
                    mAnimatedObject.mainContainer().setClipChildren(false);
            }
        });

        return animatorSet;
    }

    /**
     * Goes to the build-time translation plus the dimension and back, e.g. 0 + 16 reaches 16, then
     * returns to 0, over 200 ms each way.
     */
    Animator translationXAnimation() {
        final float fromX = mAnimatedObject.scoreboard().getTranslationX();
        final float toX = fromX + mAnimatedObject.getDimenInPixels(R.dimen.inplay_animation_x_translation);

        final Animator leftTranslation = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.TRANSLATION_X, toX).setDuration(200);
        final Animator rightTranslation = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.TRANSLATION_X, fromX).setDuration(200);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(leftTranslation, rightTranslation);
        return animatorSet;
    }

    Animator translationYAnimation() {
        final float fromY = mAnimatedObject.scoreboard().getTranslationY();
        // getHeight is an int, so this divides as integers: height 50 gives -12 before negation
        // rounding, i.e. -12.
        final float toY = -mAnimatedObject.scoreboard().getHeight() / 4;

        final Animator showOldDateTranslation = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.TRANSLATION_Y, toY).setDuration(200);
        final Animator showNewDateTranslation = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.TRANSLATION_Y, fromY).setDuration(200);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(showOldDateTranslation, showNewDateTranslation);
        return animatorSet;
    }

    /**
     * Fades the scoreboard out over 400 ms, then moves it by the given offsets and shows the live
     * string in bold at full alpha, ready for the slide.
     */
    private Animator alphaHideEventData(float xOffset, float yOffset) {
        final Animator hideEventDataAlphaAnimator = ObjectAnimator.ofFloat(mAnimatedObject.scoreboard(), View.ALPHA, 0);
        hideEventDataAlphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatedObject.scoreboard().setTranslationX(xOffset);
                mAnimatedObject.scoreboard().setTranslationY(yOffset);
                mAnimatedObject.scoreboard().setTypeface(Brand.getFontStyle().getBoldFont(mAnimatedObject.getContext()));
                mAnimatedObject.scoreboard().setAlpha(1f);
                mAnimatedObject.scoreboard().setText(mAnimatedObject.getString(R.string.game_live));
                mAnimatedObject.scoreboard().setTextColor(mAnimatedObject.getColor(R.color.recycler_event_date_animated));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Because end follows cancel, dropping the listeners here keeps the end block from
                // switching a cancelled row to the live look.
                animation.removeAllListeners();
            }
        });
        hideEventDataAlphaAnimator.setDuration(400);
        return hideEventDataAlphaAnimator;
    }

    /**
     * Fades the scoreboard, expand button and favourite icon together from 0 to 1, each view
     * null-checked except the scoreboard.
     */
    private ValueAnimator finalAlphaAnimator(final InPlayData inPlayData) {
        final ValueAnimator finalAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        finalAlphaAnimator.addUpdateListener(animation -> {
            final float val = (float) animation.getAnimatedValue();
            if (mAnimatedObject.expandButton() != null) {
                mAnimatedObject.expandButton().setAlpha(val);
            }
            if (mAnimatedObject.favIcon() != null) {
                mAnimatedObject.favIcon().setAlpha(val);
            }
            mAnimatedObject.scoreboard().setAlpha(val);
        });
        finalAlphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Keeps the current typeface family and asks only for the normal style.
                mAnimatedObject.scoreboard().setTypeface(mAnimatedObject.scoreboard().getTypeface(), Typeface.NORMAL);
                mAnimatedObject.scoreboard().setText(inPlayData.text, inPlayData.matchTimerData);
            }
        });
        return finalAlphaAnimator;
    }

    /**
     * Four 300 ms steps set visibility when each starts: index 0 hidden, 1 shown, 2 hidden, 3
     * shown, so the scoreboard ends visible; with the 300 ms delay the blink takes 1500 ms.
     */
    private Animator blinkingEventDataAnimator() {
        final List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ValueAnimator animator = ValueAnimator.ofInt(0, 1);
            final int index = i;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (index % 2 > 0) {
                        mAnimatedObject.scoreboard().setVisibility(View.VISIBLE);
                    } else {
                        mAnimatedObject.scoreboard().setVisibility(View.INVISIBLE);
                    }
                }

            });
            animator.setDuration(300);
            animators.add(animator);
        }
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.setStartDelay(300);
        return animatorSet;
    }

    /**
     * Puts back the captured position, the plain colour, the match text and the regular font; the
     * caller restores translationY.
     */
    private void restoreEventData(InPlayData inPlayData, float startEventDataX, float startEventDataTranslationX) {
        final PeriodTimerView scoreboard = mAnimatedObject.scoreboard();
        scoreboard.setTextColor(mAnimatedObject.getColor(R.color.recycler_event_date));
        scoreboard.setText(inPlayData.text, inPlayData.matchTimerData);
        scoreboard.setTypeface(Brand.getFontStyle().getRegularFont(mAnimatedObject.getContext()));
        scoreboard.setX(startEventDataX);
        scoreboard.setTranslationX(startEventDataTranslationX);
        scoreboard.setAlpha(1f);
    }
    private void restoreExpandButtonAlpha() {
        if (mAnimatedObject.expandButton() != null) {
            mAnimatedObject.expandButton().setAlpha(1f);
        }
        if (mAnimatedObject.favIcon() != null) {
            mAnimatedObject.favIcon().setAlpha(1f);
        }
    }

    /**
     * Carries the text and timer the scoreboard shows in the final fade-in, at the end, and after
     * a cancel.
     */
    public static class InPlayData {
        final String text;
        final MatchTimerData matchTimerData;
        public InPlayData(String text, MatchTimerData matchTimerData) {
            this.text = text;
            this.matchTimerData = matchTimerData;
        }
    }
}
