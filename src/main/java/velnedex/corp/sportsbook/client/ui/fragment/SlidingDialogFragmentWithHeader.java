/*
 * Puts a header fragment's content inside a bottom-gravity SlidingUpPanelLayout that starts
 * expanded. Subclasses that report flat header support get a flat header (radius factor 0, top
 * margin 0) while the navigation's front view is active. Panel slide and state callbacks drive the
 * header radius and the isHeaderFlat flag. Navigation callbacks animate the margin and radius when
 * a page is attached or exits and restore them when it is detached; they are registered in onStart
 * and removed in onStop only when flat headers are supported. isTogglePressed tells programmatic
 * toggles apart from user swipes, so only swipes reach the swipe hooks.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.FullyDraggableView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.IPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public abstract class SlidingDialogFragmentWithHeader<P extends IPresenter<V>, V extends ISportsbookNavigationPage>
        extends AbstractFragmentWithHeader<P, V> implements SlidingUpPanelLayout.PanelSlideListener, ISportsbookNavigation.Listener {

    /**
     * Root view returned by onCreateView and null before it runs, so togglePanel and
     * isPanelCollapsed need the view to exist first.
     */
    protected SlidingUpPanelLayout mSlidingPanel;
    /**
     * Content built by the superclass; the margin code casts its layout params to
     * MarginLayoutParams, so the parent must supply that type.
     */
    protected ViewGroup mSlidedContentView;
    /**
     * Set by togglePanel and cleared at the next state change that is not DRAGGING.
     */
    private boolean isTogglePressed;
    /**
     * Whether the header is currently drawn flat; read to avoid restarting the flatten animation
     * and to decide whether detach or exit must restore it.
     */
    private boolean isHeaderFlat;
    /**
     * Assigned only when flat headers are supported; otherwise it stays 0.
     */
    private int mTopMarginDefault;

    @Override
    public final View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses cannot change how the panel wraps the content.
        mSlidedContentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        mSlidingPanel = createSlidingPanel();
        // An empty placeholder is added first, so the fragment content sits in the second child
        // slot of the panel.
        mSlidingPanel.addView(new View(getActivity()));
        mSlidingPanel.addView(mSlidedContentView);
        // The negated header height is passed, e.g. a 56 px header gives -56.
        mSlidingPanel.setCoveredFadeMarginBottom(-getResources().getDimensionPixelSize(R.dimen.header_height));
        // Must run after both the panel and the content exist, because it adds a child to the
        // content and sets the drag view on the panel.
        setupDraggingView();
        return mSlidingPanel;
    }

    @Override
    FrameLayout.LayoutParams createRootLayoutParams() {
        FrameLayout.LayoutParams layoutParams = super.createRootLayoutParams();
        if (isFlatHeaderSupported()) {
            mTopMarginDefault = getResources().getDimensionPixelSize(R.dimen.header_top_margin);
            // The content starts with no top margin when the front view is already active, and
            // with the default margin otherwise; the flag is synced to match.
            layoutParams.topMargin = isFlatHeaderEnabled() ? 0 : mTopMarginDefault;
            setHeaderFlat(isFlatHeaderEnabled());
        }
        return layoutParams;
    }

    private SlidingUpPanelLayout createSlidingPanel() {
        SlidingUpPanelLayout slidingPanel = new SlidingUpPanelLayout(getActivity());
        slidingPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The panel height equals the header's height.
        slidingPanel.setPanelHeight(getHeaderLayout().getHeaderHeight());
        slidingPanel.setGravity(Gravity.BOTTOM);
        slidingPanel.setShadowHeight(0);
        // Starts expanded; togglePanel and isPanelCollapsed rely on this initial state.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        slidingPanel.setCoveredFadeColor(0);
        slidingPanel.addPanelSlideListener(this);
        return slidingPanel;
    }

    protected void setupDraggingView() {
        // Fully draggable subclasses get an invisible overlay that fills the content, so the drag
        // region is the whole content. All other subclasses drag by the header only.
        if (this instanceof FullyDraggableView) {
            View draggingView = new View(getActivity());
            draggingView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mSlidedContentView.addView(draggingView, layoutParams);
            mSlidingPanel.setDragView(draggingView);
        } else {
            mSlidingPanel.setDragView(getHeaderLayout());
        }
    }

    protected void togglePanel() {
        // Raised before the state change so onPanelStateChanged does not treat the result as a
        // swipe.
        isTogglePressed = true;
        SlidingUpPanelLayout.PanelState state = mSlidingPanel.getPanelState();
        // Only EXPANDED and COLLAPSED are toggled; in any other state nothing moves and the flag
        // waits for the next settled state.
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFlatHeaderSupported()) {
            // For example, flat enabled and expanded gives factor 0 (flat); collapsed, or flat not
            // enabled, gives 1 (rounded).
            getHeaderLayout().setHeaderRadiusFactor(isFlatHeaderEnabled() && !isPanelCollapsed() ? 0 : 1);
            getNavigation().addNavigationListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFlatHeaderSupported()) {
            getNavigation().removeNavigationListener(this);
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Flattens only while the front view is active; otherwise nothing changes.
        if (isFlatHeaderEnabled()) {
            long animationDuration = getFragmentAnimationDuration();
            int topMargin = ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin;
            // Skips the margin animation when the margin is already 0.
            if (topMargin != 0) {
                // Animates the current margin down to 0 over the fragment animation duration, e.g.
                // 24 to 0.
                ValueAnimator topMarginAnimator = ValueAnimator.ofInt(topMargin, 0).setDuration(animationDuration);
                topMarginAnimator.addUpdateListener(animation -> {
                    ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                    mSlidedContentView.requestLayout();
                });
                topMarginAnimator.start();
            }
            // The radius animates only if the panel is open and the header is not already flat.
            if (!isPanelCollapsed() && !isHeaderFlat) {
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(animationDuration);
                animator.addUpdateListener(animation -> getHeaderLayout().setHeaderRadiusFactor((float) animation.getAnimatedValue()));
                animator.start();
                // The flag is set at once, not when the animation ends, so another attach during
                // the animation does not start a second one.
                setHeaderFlat(true);
            }
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        int topMargin = ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin;
        // Restores the header instantly when flat mode is off but the header is still flat, or the
        // margin differs from its default.
        if ((isHeaderFlat || (isFlatHeaderSupported() && topMargin != mTopMarginDefault)) && !isFlatHeaderEnabled()) {
            getHeaderLayout().setHeaderRadiusFactor(1);
            ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin = mTopMarginDefault;
            mSlidedContentView.requestLayout();
            setHeaderFlat(false);
        }
    }

    @Override
    public void onStartExit(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (isHeaderFlat && !isFlatHeaderEnabled()) {
            // Only an exiting EVENT_WIDGETS page triggers the animated restore; a page of that
            // type must be an EventWidgetsFragment for the cast to hold.
            if (page.getType() == PageType.EVENT_WIDGETS) {
                // Reuses that page's exit animator duration, so the margin and radius finish
                // together with its exit.
                long duration = ((EventWidgetsFragment) page).getInternalExitAnimator().getDuration();
                ValueAnimator topMarginAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin, mTopMarginDefault).setDuration(duration);
                topMarginAnimator.addUpdateListener(animation -> {
                    ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                    mSlidedContentView.requestLayout();
                });
                topMarginAnimator.start();
                // The radius goes back from flat (0) to rounded (1). isHeaderFlat stays true, so a
                // later onPageDetached with flat mode off clears it and fixes the final values.
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
                animator.addUpdateListener(animation -> getHeaderLayout().setHeaderRadiusFactor((float) animation.getAnimatedValue()));
                animator.start();
            }
        }
    }

    protected boolean isPanelCollapsed() {
        return mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    private boolean isFlatHeaderEnabled() {
        // Flat mode needs both subclass support and an active front view.
        return isFlatHeaderSupported() && getNavigation().isFrontViewActive();
    }

    protected boolean isFlatHeaderSupported() {
        // Defaults to false: no navigation listener is registered and the root top margin is left
        // unchanged unless a subclass overrides this.
        return false;
    }

    public void setHeaderFlat(boolean headerFlat) {
        isHeaderFlat = headerFlat;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (isFlatHeaderEnabled()) {
            // The radius follows the drag, e.g. offset 0.25 gives factor 0.75; fully open (1) is
            // flat, fully closed (0) is rounded.
            getHeaderLayout().setHeaderRadiusFactor(1 - slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // The swipe hook fires only when the panel settles from a drag that togglePanel did
            // not start.
            if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && !isTogglePressed) {
                onPanelExpendedWithSwipe();
            }
            // An expanded panel is flat only while flat mode is enabled.
            setHeaderFlat(isFlatHeaderEnabled());
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && !isTogglePressed) {
                onPanelCollapsedWithSwipe();
            }
            setHeaderFlat(false);
        }
        // The toggle flag survives DRAGGING states and is cleared on the first settled state.
        if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
            isTogglePressed = false;
        }
    }

    /**
     * Empty hooks that subclasses in this package may override to react to user swipes.
     */
    void onPanelExpendedWithSwipe() {
    }

    void onPanelCollapsedWithSwipe() {
    }

    public SlidingUpPanelLayout getSlidingPanel() {
        return mSlidingPanel;
    }
}
