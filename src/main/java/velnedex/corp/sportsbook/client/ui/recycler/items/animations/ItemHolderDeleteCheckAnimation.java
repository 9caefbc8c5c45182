/*
 * Builds the named animators for a swipe-to-delete list row and drives the row's swipe visuals
 * frame by frame. Keyframe distances are fractions of the root view's width, captured at its first
 * layout. moveAnimation maps a horizontal offset through them into the container's translation and
 * the remove icon's position, rotation, color and alpha, plus the background's alpha. The delete
 * animators slide the container out through moveAnimation, then collapse and fade the background;
 * delete, toggle and swipe-finished animators end by restoring the views they touched.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;

public class ItemHolderDeleteCheckAnimation extends ItemHolderOnBindAnimation {
    /**
     * Each value spells the name of the public method below that builds that animation;
     * BetPlacementAnimator passes these strings to the holder's animation lookup.
     */
    public static final String LEFT_SWIPE_DELETE_ITEM_ANIMATION = "leftSwipeDeleteItemAnimation";
    public static final String ICON_CLICK_DELETE_ITEM_ANIMATION = "iconClickDeleteItemAnimation";
    public static final String MOVE_TO_TOP_ITEM_ANIMATION = "moveToTopItemAnimation";
    public static final String SWIPE_FINISHED_ANIMATION = "swipeFinishedAnimation";
    public static final String TOGGLE_ITEM_ANIMATION = "toggleItemAnimation";
    public static final String LEFT_SWIPE_DELETE_ITEM_ANIMATION_LONG= "leftSwipeDeleteItemAnimationLong";
    public static final String SIMPLE_DELETE_ITEM_ANIMATION = "simpleDeleteItemAnimation";

    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    /**
     * Left-swipe offsets as fractions of root width: with a 1000 px root they are 40, 80, 100,
     * 250, 400 and 800 px. They stay 0 until the first layout change.
     */
    private float mLeftKeyFrame1;
    private float mLeftKeyFrame2;
    private float mLeftKeyFrame4;
    private float mLeftKeyFrame6;
    private float mLeftKeyFrame7;
    private float mLeftKeyFrame8;
    /**
     * Damping thresholds for elasticDx; with a 1000 px root they are 130, 180, 200 and 220 px.
     */
    private float mRightKeyFrame1;
    private float mRightKeyFrame2;
    private float mRightKeyFrame3;
    private float mRightKeyFrame4;

    public ItemHolderDeleteCheckAnimation(IAnimatedRecyclerHolder holder) {
        super(holder);
        /* wait for layout of the root view so we have valid values (getWidth() etc)*/
        mAnimatedObject.rootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so the keyframes are computed
                // once from the width at that layout and keep those values if the row later
                // resizes.
                mAnimatedObject.rootView().removeOnLayoutChangeListener(this);
                int rootViewWidth = mAnimatedObject.rootView().getWidth();
                mLeftKeyFrame1 = rootViewWidth * 0.04f;
                mLeftKeyFrame2 = rootViewWidth * 0.08f;
                mLeftKeyFrame4 = rootViewWidth * 0.1f;
                mLeftKeyFrame6 = rootViewWidth * 0.25f;
                mLeftKeyFrame7 = rootViewWidth * 0.4f;
                mLeftKeyFrame8 = rootViewWidth * 0.8f;
                mRightKeyFrame1 = rootViewWidth * 0.13f;
                mRightKeyFrame2 = rootViewWidth * 0.18f;
                mRightKeyFrame3 = rootViewWidth * 0.2f;
                mRightKeyFrame4 = rootViewWidth * 0.22f;
            }
        });
    }

    public AnimatorWrapper moveToTopItemAnimation() {
        final View rootView = mAnimatedObject.rootView();
        // Given only an end value, each animator starts from the current translationY, so the row
        // glides from whatever offset it holds to 0 in 200 ms and the second 100 ms step keeps it
        // at 0.
        final ObjectAnimator setToTopAnimator = ObjectAnimator.ofPropertyValuesHolder(rootView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        setToTopAnimator.setDuration(200);
        setToTopAnimator.setInterpolator(BezInterpolator.getMoveToTopInterpolator());

        final ObjectAnimator resetAnimator = ObjectAnimator.ofPropertyValuesHolder(rootView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        resetAnimator.setDuration(100);
        resetAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The two steps play back to back, 300 ms in total at the durations set here.
        animatorSet.playSequentially(setToTopAnimator, resetAnimator);

        return new AnimatorWrapper(animatorSet);
    }

    public AnimatorWrapper toggleItemAnimation() {
        // Slides the selection container back to x 0 over 480 ms; the end listener then clears its
        // translation and shows the checkbox again.
        final ObjectAnimator toggleItemAnimator = AnimationTools.getAnimator(mAnimatedObject.selectionContainer(), 480, BezInterpolator.getEaseInInterpolator(),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0));
        toggleItemAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                restoreSelectionContainer();
            }
        });

        return new AnimatorWrapper(toggleItemAnimator);
    }

    public AnimatorWrapper swipeFinishedAnimation() {
        final ObjectAnimator swipeFinishedAnimator = AnimationTools.getAnimator(mAnimatedObject.selectionContainer(), 100,
                BezInterpolator.getEaseInInterpolator(), PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0));

        // After the 100 ms return to x 0, the listener undoes moveAnimation's changes to the icon,
        // the background and parent clipping.
        swipeFinishedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatedObject.selectionContainer().setTranslationX(0);
                restoreAnimatedBackground();
                restoreRemoveIcon();

                if (mAnimatedObject.mainContainer() != null) {
                    mAnimatedObject.mainContainer().setClipChildren(true);
                }
            }
        });

        return new AnimatorWrapper(swipeFinishedAnimator);
    }

    public AnimatorWrapper simpleDeleteItemAnimation () {
        // Duration 0 makes this an immediate delete: getDeleteAnimator gives this name a
        // target-less timer, so only the end listener's restore and the alpha 0 take effect.
        return getDeleteAnimator(0, SIMPLE_DELETE_ITEM_ANIMATION);
    }

    public AnimatorWrapper iconClickDeleteItemAnimation() {
        // getDeleteAnimator uses the duration for both the slide and the collapse, so this
        // animation lasts 500 + 500 = 1000 ms; the two swipe variants last 600 and 900 ms.
        return getDeleteAnimator(500, ICON_CLICK_DELETE_ITEM_ANIMATION);
    }

    public AnimatorWrapper leftSwipeDeleteItemAnimation() {
        return getDeleteAnimator(300, LEFT_SWIPE_DELETE_ITEM_ANIMATION);
    }

    public AnimatorWrapper leftSwipeDeleteItemAnimationLong() {
        return getDeleteAnimator(450, LEFT_SWIPE_DELETE_ITEM_ANIMATION_LONG);
    }

    private AnimatorWrapper getDeleteAnimator(long duration, String name) {
        Animator wrapperAnimator;
        // The name, not the duration, picks the branch, and the comparison ignores case.
        if (name.equalsIgnoreCase(SIMPLE_DELETE_ITEM_ANIMATION)) {
            // ObjectAnimator.ofInt with no target only animates a value, so this animator changes
            // no view and serves to time the listener added below.
            wrapperAnimator = ObjectAnimator.ofInt(0).setDuration(duration);
        } else {
            final AnimatorSet animatorSet = new AnimatorSet();

            // The checkbox and main container may be null, so each is checked; clipping is turned
            // off so the container can draw outside its parent while it slides.
            if (mAnimatedObject.checkBox() != null) {
                mAnimatedObject.checkBox().setVisibility(View.INVISIBLE);
            }
            if (mAnimatedObject.mainContainer() != null) {
                mAnimatedObject.mainContainer().setClipChildren(false);
            }
            mAnimatedObject.removeItemAnimationBkg().setVisibility(View.VISIBLE);
            // Slides the selection container left by its full width; a 400 px container ends at x
            // -400.
            ObjectAnimator moveAnimator = AnimationTools.getAnimator(mAnimatedObject.selectionContainer(), duration,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -mAnimatedObject.selectionContainer().getWidth()));

            // Each frame feeds the current translation into moveAnimation state 0, so the icon and
            // background follow the slide.
            moveAnimator.addUpdateListener(valueAnimator -> moveAnimation(0, mAnimatedObject.selectionContainer().getTranslationX()));

            ObjectAnimator fadeOutAnimator = AnimationTools.getAnimator(mAnimatedObject.removeItemAnimationBkg(), duration, PropertyValuesHolder.ofFloat(View.ALPHA, 0f));

            ValueAnimator scaleAnimator;
            mAnimatedObject.removeItemAnimationBkg().getMeasuredHeight();
            // Pivot Y 0 makes the scale to 0 collapse the background toward its top edge.
            mAnimatedObject.removeItemAnimationBkg().setPivotY(0);
            scaleAnimator = getScaleAnimator(mAnimatedObject.removeItemAnimationBkg());
            scaleAnimator.setDuration(duration);

            animatorSet.play(moveAnimator);
            // Scale and fade start together once the slide ends, so the whole animator takes twice
            // the duration.
            animatorSet.play(scaleAnimator).after(moveAnimator);
            animatorSet.play(fadeOutAnimator).after(moveAnimator);
            wrapperAnimator = animatorSet;
        }
        wrapperAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelAllExceptThese(name);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores every view moveAnimation changed, returning the row's views to their
                // resting state.
                mAnimatedObject.selectionContainer().setTranslationX(0);
                restoreAnimatedBackground();
                restoreRemoveIcon();
                if (mAnimatedObject.mainContainer() != null) {
                    mAnimatedObject.mainContainer().setClipChildren(true);
                }
                // Every delete except icon-click leaves the root view at alpha 0;
                // BetPlacementAnimator's updateAnimationParams picks the simple delete for an
                // itemView at alpha 0.
                if (!name.equalsIgnoreCase(ICON_CLICK_DELETE_ITEM_ANIMATION)) {
                    mAnimatedObject.rootView().setAlpha(0f);
                }
            }
        });

        return new AnimatorWrapper(wrapperAnimator);
    }

    ObjectAnimator getScaleAnimator(final View view) {
        // Animates scaleY from its current value down to 0.
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_Y, 0));
    }

    private void restoreRemoveIcon() {
        // Undoes everything moveAnimation state 0 sets on the icon: translation, alpha, both
        // drawable colors and both rotations.
        mAnimatedObject.removeIcon().setTranslationX(0);
        mAnimatedObject.removeIcon().setAlpha(1f);
        mAnimatedObject.removeIcon().iconLidDrawable().setColor(mAnimatedObject.removeIcon().normalColor());
        mAnimatedObject.removeIcon().iconBodyDrawable().setColor(mAnimatedObject.removeIcon().normalColor());
        mAnimatedObject.removeIcon().iconLid().setRotation(0f);
        mAnimatedObject.removeIcon().iconBody().setRotation(0f);
    }

    private void restoreAnimatedBackground() {
        // Returns the background to hidden, unscaled and MATCH_PARENT in both dimensions, undoing
        // the delete animators' visibility and scale changes.
        mAnimatedObject.removeItemAnimationBkg().setVisibility(View.INVISIBLE);
        mAnimatedObject.removeItemAnimationBkg().setScaleY(1);
        mAnimatedObject.removeItemAnimationBkg().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAnimatedObject.removeItemAnimationBkg().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void restoreSelectionContainer() {
        mAnimatedObject.selectionContainer().setTranslationX(0);
        if (mAnimatedObject.checkBox() != null) {
            mAnimatedObject.checkBox().setVisibility(View.VISIBLE);
        }
    }

    /**
     * State 0 applies dx directly and updates the delete visuals; state 1 damps the offset with
     * elasticDx and hides the delete visuals; any other value only turns parent clipping off.
     */
    public void moveAnimation(int removeItemState, float dx) {
        if (mAnimatedObject.mainContainer() != null) {
            mAnimatedObject.mainContainer().setClipChildren(false);
        }
        switch (removeItemState) {
            case 1:
                mAnimatedObject.removeItemAnimationBkg().setVisibility(View.INVISIBLE);
                if (mAnimatedObject.checkBox() != null) {   // check box could be null if some customization
                    mAnimatedObject.checkBox().setVisibility(View.VISIBLE);
                }
                mAnimatedObject.removeIcon().setTranslationX(0); // reset view properties in case we skipped MOVING state
                mAnimatedObject.removeIcon().iconLid().setRotation(0f);
                mAnimatedObject.removeIcon().iconBody().setRotation(0f);
                // elasticDx returns a positive magnitude, so this state translates the container
                // to the right whatever the sign of dx.
                mAnimatedObject.selectionContainer().setTranslationX(elasticDx(dx));
                break;
            case 0: // moving item
                // The container takes dx unchanged, while the icon and background values below
                // derive from its magnitude.
                mAnimatedObject.selectionContainer().setTranslationX(dx);

                mAnimatedObject.removeIcon().setTranslationX(removeIconDx(dx));

                float openAngle = removeIconOpenAngle(dx);
                mAnimatedObject.removeIcon().iconLid().setRotation(openAngle);
                // Lid and body turn by equal and opposite angles.
                mAnimatedObject.removeIcon().iconBody().setRotation(-openAngle);  // open up

                int iconColor = removeIconColor(dx);
                mAnimatedObject.removeIcon().iconBodyDrawable().setColor(iconColor);
                mAnimatedObject.removeIcon().iconLidDrawable().setColor(iconColor);
                mAnimatedObject.removeIcon().setAlpha(removeIconAlpha(dx));

                mAnimatedObject.removeItemAnimationBkg().setVisibility(View.VISIBLE);
                mAnimatedObject.removeItemAnimationBkg().setAlpha(animationBkgAlpha(dx));
                break;
        }
    }

    /**
     * Alpha stays 1 up to keyframe 7, falls to 0.75 at keyframe 8 and to 0.5 at full width; with a
     * 1000 px root, dx -600 gives 1 + (600 - 400) × (-0.25 / 400) = 0.875.
     */
    private float animationBkgAlpha(float dx) {
        dx = Math.abs(dx);
        if (dx < mLeftKeyFrame8) { // from keyFrame7 to keyFrame8
            return getAnimatedValueInRange(dx, mLeftKeyFrame7, mLeftKeyFrame8, 1f, 0.75f);
        } else { // from keyFrame8 to rest
            return getAnimatedValueInRange(dx, mLeftKeyFrame8, mAnimatedObject.rootView().getWidth(), 0.75f, 0.5f);
        }
    }

    private float removeIconAlpha(float dx) { // fade to 0 from keyFrame7 to end
        // dx is not made absolute here, but getAnimatedValueInRange takes its absolute value; with
        // a 1000 px root, dx -700 gives 1 - 300/600 = 0.5.
        return getAnimatedValueInRange(dx, mLeftKeyFrame7, mAnimatedObject.rootView().getWidth(), 1f, 0f);
    }

    /**
     * Opens from 0 to 15 degrees between keyframes 1 and 2, then from 15 to 30 up to keyframe 6;
     * with a 1000 px root, dx 60 gives 20 × 15/40 = 7.5 degrees.
     */
    private float removeIconOpenAngle(float dx) {
        dx = Math.abs(dx);
        if (dx < mLeftKeyFrame2) { // from keyFrame1 to keyFrame2
            return getAnimatedValueInRange(dx, mLeftKeyFrame1, mLeftKeyFrame2, 0f, 15f);
        } else { // from keyFrame2 to keyFrame6
            return getAnimatedValueInRange(dx, mLeftKeyFrame2, mLeftKeyFrame6, 15f, 30f);
        }
    }

    private int removeIconColor(float dx) {
        // The color blends from the normal to the animation color between keyframes 2 and 4; with
        // a 1000 px root, dx 90 gives fraction 0.5, an even ARGB mix.
        float fraction = getAnimatedValueInRange(Math.abs(dx), mLeftKeyFrame2, mLeftKeyFrame4, 0f, 1f);
        return (int) mArgbEvaluator.evaluate(fraction, mAnimatedObject.removeIcon().normalColor(), mAnimatedObject.removeIcon().animationColor());
    }

    private float elasticDx(float dx) {
        // Each threshold halves the distance beyond it, and the last keeps 0.8 of it. With a 1000
        // px root, dx 300 becomes 130 + 170 × 0.5 = 215, then 180 + 35 × 0.5 = 197.5, which is
        // below 200, so the result is 197.5.
        dx = Math.abs(dx);
        if (dx > mRightKeyFrame1) {// after keyFrame1 dxFinish is 1/2 of dxMove (elastic)
            dx = mRightKeyFrame1 + (dx - mRightKeyFrame1) * 0.5f;
            if (dx > mRightKeyFrame2) {// after keyFrame2 all else is elastic again
                dx = mRightKeyFrame2 + (dx - mRightKeyFrame2) * 0.5f;
                if (dx > mRightKeyFrame3) {
                    dx = mRightKeyFrame3 + (dx - mRightKeyFrame3) * 0.5f;
                    if (dx > mRightKeyFrame4) {
                        dx = mRightKeyFrame4 + (dx - mRightKeyFrame4) * 0.8f;
                    }
                }
            }
        }

        return dx;
    }

    private float removeIconDx(float dx) {
        // Beyond keyframe 4 the icon moves half as far as the drag; with a 1000 px root, dx 300
        // gives 300 - 200 × 0.5 = 200.
        dx = Math.abs(dx);
        if (dx > mLeftKeyFrame4) {// after keyFrame4 translation part of dxMove is 1/2 of dxMove (elastic)
            return dx - (dx - mLeftKeyFrame4) * 0.5f;
        } else if (dx > mLeftKeyFrame6) {// after keyFrame6 translation part of dxMove is 0.67 of dxMove
            return dx - (dx - mLeftKeyFrame6) * 0.67f;
        }

        return dx;
    }

    /**
     * Values below fromRange return fromValue and values above toRange return toValue, so every
     * mapping stays within its endpoints; value 50 in range 40 to 80, mapping 0 to 15, gives 10 ×
     * 15/40 = 3.75. Taking the absolute value makes negative offsets map like positive ones.
     */
    private float getAnimatedValueInRange(float value, float fromRange, float toRange, float fromValue, float toValue) {
        value = Math.abs(value);
        if (value < fromRange) {
            return fromValue;
        } else if (value > toRange) {
            return toValue;
        }

        // y = y0 + (y1 − y0)(x − x0) / (x1 − x0)
        return fromValue + (value - fromRange) * ((toValue - fromValue) / (toRange - fromRange));
    }
}
