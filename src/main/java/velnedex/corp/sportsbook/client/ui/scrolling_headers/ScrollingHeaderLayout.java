/*
 * Tracks how far one header view is slid out of sight: 0 means fully expanded and the view's
 * height means fully collapsed. expand and collapse animate that value from wherever it currently
 * is, so reversing mid-animation continues smoothly. Each animation frame stores the value and
 * asks the manager to lay out again. The state field reports whether an animation is running.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class ScrollingHeaderLayout {

    private ValueAnimator animator;
    private int collapsedTranslation;
    private State state = State.IDLE;

    final ScrollingHeadersManager scrollingManager;
    final View view;
    final int type;

    ScrollingHeaderLayout(ScrollingHeadersManager scrollingManager, View header, int type) {
        this.scrollingManager = scrollingManager;
        this.view = header;
        this.type = type;
    }

    State getState() {
        return state;
    }

    int getCollapsedTranslation() {
        return collapsedTranslation;
    }

    void setCollapsedTransition(int transition) {
        collapsedTranslation = transition;
    }

    /**
     * Compares with the current height, so a header whose height changes after collapsing no
     * longer reads as collapsed.
     */
    boolean isCollapsed() {
        return collapsedTranslation == view.getHeight();
    }

    boolean isExpanded() {
        return collapsedTranslation == 0;
    }

    void expand(int animationDuration) {
        // Headers whose type the manager marks as not expandable ignore both expand and collapse.
        if (!scrollingManager.isHeaderTypeExpandable(type)) return;

        // Cancelling ends the old animator and its listener sets IDLE. State must therefore be
        // assigned after this call, or the new EXPANDING or COLLAPSING would be overwritten.
        trySopAnimator();
        animator = ValueAnimator.ofInt(collapsedTranslation, 0);
        state = State.EXPANDING;
        startAnimator(animationDuration);
    }

    void collapse(int animationDuration) {
        if (!scrollingManager.isHeaderTypeExpandable(type)) return;

        trySopAnimator();
        animator = ValueAnimator.ofInt(collapsedTranslation, view.getHeight());
        state = State.COLLAPSING;
        startAnimator(animationDuration);
    }

    void resetState() {
        // Also cancels any running animation; through that animation's end listener, the state
        // returns to IDLE.
        trySopAnimator();
        collapsedTranslation = 0;
    }

    private void startAnimator(int animationDuration) {
        // Listeners are attached to each new animator, because the previous one is discarded on
        // every start.
        animator.addUpdateListener(animation -> {
            collapsedTranslation = (int) animation.getAnimatedValue();
            scrollingManager.layoutTransition();
        });
        animator.setDuration(animationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = State.IDLE;
            }
        });
        animator.start();
    }

    private void trySopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    enum State {
        EXPANDING, COLLAPSING, IDLE
    }
}
