/*
 * Builds staggered fade-and-slide animations for the visible children of a RecyclerView or a plain
 * ViewGroup. Each child gets its own alpha and translation set, delayed by 35 ms per cascade step.
 * All of them are played together in one AnimatorSet that the caller starts. Appearing runs from
 * the first visible child downward and disappearing from the last one upward. When no child
 * qualifies, a 250 ms animation that leaves the view unchanged is returned, so the caller always
 * gets an Animator to start and listen to.
 */
package velnedex.corp.sportsbook.client.ui.animation.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for creation of "cascade" animations for group of child-views
 */
public class ChildViewsCascadeAnimator {

    /**
     * {@link RecyclerView} appear animation properties.
     * <p>
     * All {@link RecyclerView} visible children will be animated with "appear" animation properties with step 35 ms.
     */
    public static Animator onAppear(RecyclerView childViewsContainer) {
        // Requires a LinearLayoutManager, which GridLayoutManager also is as a subclass, and a
        // non-empty visible range. Otherwise the placeholder animation is returned.
        if (isPossibleToBuildRecyclerViewItemsAnimator(childViewsContainer)) {
            RecyclerView.Adapter adapter = childViewsContainer.getAdapter();
            LinearLayoutManager layoutManager = (LinearLayoutManager) childViewsContainer.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            // Clamps the range to the adapter's last index so no position past the current item
            // count is looked up.
            lastVisiblePosition = Math.min(lastVisiblePosition, adapter.getItemCount() - 1);

            List<Animator> animators = new ArrayList<>();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                View view = layoutManager.findViewByPosition(i);
                // Each view is hidden immediately, before any start delay, so children do not show
                // at full opacity while waiting for their step.
                view.setAlpha(0.0f);
                // The step counts from the first visible item. For positions 3 to 6, steps 0 to 3
                // give delays of 0, 35, 70 and 105 ms, plus the set's 100 ms start delay.
                animators.add(createChildViewAppearAnimator(view, i - firstVisiblePosition));
            }

            if (!animators.isEmpty()) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setStartDelay(100);
                return animatorSet;
            } else {
                return createMockAnimation(childViewsContainer);
            }
        } else {
            return createMockAnimation(childViewsContainer);
        }
    }

    /**
     * {@link ViewGroup} appear animation properties.
     * <p>
     * All {@link ViewGroup} visible children will be animated with "appear" animation properties with step 35 ms.
     */
    public static Animator onAppear(ViewGroup viewGroup) {
        List<Animator> animators = new ArrayList<>();

        int visibleChildIndex = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Only VISIBLE children count, and skipped children take no step. For children that
            // are visible, gone and visible, the steps are 0 and 1.
            if (child.getVisibility() == View.VISIBLE) {
                child.setAlpha(0.0f);
                animators.add(createChildViewAppearAnimator(child, visibleChildIndex));
                ++visibleChildIndex;
            }
        }

        if (!animators.isEmpty()) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            return animatorSet;
        } else {
            return createMockAnimation(viewGroup);
        }
    }

    /**
     * {@link RecyclerView} disappear animation properties.
     * <p>
     * All {@link RecyclerView} visible children will be animated with "disappear" animation properties with step 35 ms.
     */
    public static Animator onDisappear(RecyclerView childViewsContainer) {
        if (isPossibleToBuildRecyclerViewItemsAnimator(childViewsContainer)) {
            RecyclerView.Adapter adapter = childViewsContainer.getAdapter();
            LinearLayoutManager layoutManager = (LinearLayoutManager) childViewsContainer.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            lastVisiblePosition = Math.min(lastVisiblePosition, adapter.getItemCount() - 1);

            List<Animator> animators = new ArrayList<>();
            int i = 0;
            // Walks from the last visible position upward, so the lowest item gets step 0 and
            // fades first. Views are not pre-hidden because the fade starts from full opacity.
            for (int position = lastVisiblePosition; position >= firstVisiblePosition; --position) {
                View view = layoutManager.findViewByPosition(position);
                animators.add(createChildViewDisappearAnimator(view, i));
                ++i;
            }
            if (!animators.isEmpty()) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                return animatorSet;
            } else {
                return createMockAnimation(childViewsContainer);
            }
        } else {
            return createMockAnimation(childViewsContainer);
        }
    }


    /**
     * {@link ViewGroup} disappear animation properties.
     * <p>
     * All {@link ViewGroup} visible children will be animated with "disappear" animation properties with step 35 ms.
     */
    public static Animator onDisappear(ViewGroup viewGroup) {
        List<Animator> animators = new ArrayList<>();
        int visibleChildIndex = 0;
        // Walks children in reverse order, counting only VISIBLE ones for the step, as the
        // RecyclerView variant does.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                animators.add(createChildViewDisappearAnimator(child, visibleChildIndex));
                ++visibleChildIndex;
            }
        }

        if (!animators.isEmpty()) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            return animatorSet;
        } else {
            return createMockAnimation(viewGroup);
        }
    }

    private static Animator createChildViewDisappearAnimator(View view, int cascadeStep) {
        ObjectAnimator viewToAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f);
        ObjectAnimator viewToTranslationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.0f, 70.0f);

        // DecelerateInterpolator(4) makes the 70-pixel move slow sharply toward its end. The 50 ms
        // delay lets the fade begin before the move.
        viewToTranslationY.setInterpolator(new DecelerateInterpolator(4));
        viewToTranslationY.setStartDelay(50);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(viewToAlpha, viewToTranslationY);
        // The set's 250 ms overrides both children's durations but not the 50 ms delay, so each
        // child finishes 300 ms after its cascade delay. Step 3 ends at 105 + 300 = 405 ms.
        animatorSet.setDuration(250);
        animatorSet.setStartDelay(cascadeStep * 35);

        // When the faded view is detached from its window, alpha and translation are reset so it
        // shows normally if attached again. The listener then removes itself so it runs only once.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.setAlpha(1.0f);
                view.setTranslationY(0.0f);

                v.removeOnAttachStateChangeListener(this);
            }
        });

        return animatorSet;
    }

    private static Animator createChildViewAppearAnimator(View view, int cascadeStep) {
        ObjectAnimator viewToAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
        ObjectAnimator viewToTranslationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 70.0f, 0.0f);

        viewToTranslationY.setInterpolator(new DecelerateInterpolator(4));
        viewToTranslationY.setStartDelay(50);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(viewToAlpha, viewToTranslationY);
        animatorSet.setDuration(250);
        animatorSet.setStartDelay(cascadeStep * 35);
        return animatorSet;
    }

    private static Animator createMockAnimation(View view) {
        // The placeholder lasts 250 ms, the same duration each child set is given.
        float animAlpha = view.getAlpha();
        // animates alpha to its current value, so the view stays unchanged for the duration
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, animAlpha, animAlpha);
        animator.setDuration(250);
        return animator;
    }

    private static boolean isPossibleToBuildRecyclerViewItemsAnimator(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
            return false;
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        int firstVisiblePosition = llm.findFirstVisibleItemPosition();
        int lastVisiblePosition = llm.findLastVisibleItemPosition();
        // NO_POSITION means nothing is visibly laid out, and a last position below the first is
        // treated the same way.
        return !(firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition < firstVisiblePosition);
    }

}
