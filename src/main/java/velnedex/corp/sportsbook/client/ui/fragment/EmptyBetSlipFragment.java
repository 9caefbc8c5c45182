/*
 * A sliding bottom panel shown while the bet slip has no bets, with a header that holds settings
 * and close buttons. Its enter animation, its exit animation and any manual drag of the panel all
 * report the visible height to the shared SmallBetslipSlideHandler singleton, and the end of a
 * slide is reported when the enter animation ends or is cancelled, or when the panel reaches
 * EXPANDED. A panel dragged down to COLLAPSED removes this page from navigation. Analytics are
 * sent when the fragment becomes active and on each resume.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager.SmallBetslipSlideHandler;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetting;
import velnedex.corp.sportsbook.client.ui.view.HeaderEmptyBetslip;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.EmptyBetslipPresenter;
import velnedex.corp.sportsbook.core.betting.view.IEmptyBetslipView;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

/**
 * Class, which is being used if the bet slip is empty.
 */
public class EmptyBetSlipFragment extends SlidingDialogFragmentWithHeader<EmptyBetslipPresenter, IEmptyBetslipView> implements IEmptyBetslipView {

    @Override
    protected EmptyBetslipPresenter createPresenter(IClientContext clientContext) {
        return new EmptyBetslipPresenter(clientContext);
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    /**
     * Returns true whatever the parent returns, so the activity always treats the back press as
     * handled here.
     */
    @Override
    public boolean onActivityBackPressed() {
        super.onActivityBackPressed();
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_betslip, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen sends the open event again.
        TrackDispatcher.IMPL.onEmptyBetSlipOpen();
    }

    @Override
    protected HeaderBetting createHeader(FragmentActivity activity) {
        HeaderEmptyBetslip headerEmptyBetslip = new HeaderEmptyBetslip(activity);
        // The header as a whole does not take taps; only the two children registered below get
        // this fragment as their listener.
        headerEmptyBetslip.setClickable(false);
        headerEmptyBetslip.setViewOnClickListener(this, R.id.header_icon_betslip_settings);
        headerEmptyBetslip.setViewOnClickListener(this, R.id.button_close);
        headerEmptyBetslip.getTitleView().setTitle(R.string.bs_title);
        return headerEmptyBetslip;
    }

    @Override
    public void onViewClick(View v) {
        // Ids other than the settings icon, including button_close, are left to the parent's
        // handling.
        super.onViewClick(v);
        if (v.getId() == R.id.header_icon_betslip_settings) {
            mPresenter.onBettingSettingsClicked(this);
        }
    }

    @Override
    public PageType getType() {
        return PageType.BETSLIP_EMPTY;
    }

    @Override
    Animator getEnterAnimator() {
        final SmallBetslipSlideHandler bsHandler = SmallBetslipSlideHandler.getInstance();

        // On each animation frame the content's current height and the animated value are passed
        // on; getContentView is looked up again on every frame rather than cached.
        Animator animator = BetslipFragmentAnimator.getEnterAnimator(mRootView, getFragmentAnimationDuration(), (anim) -> bsHandler.notifyPanelSlideUp(getContentView().getHeight(), (float) anim.getAnimatedValue()));
        // Both the cancel and the end callbacks report completion, so the handler hears the finish
        // even when the enter animation is interrupted.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bsHandler.notifySlideAnimFisnish();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bsHandler.notifySlideAnimFisnish();
            }
        });
        return animator;
    }

    @Override
    Animator getInternalExitAnimator() {
        // The exit animation reports only the animated value, with no content height.
        return BetslipFragmentAnimator.onInternalExit(mRootView, (anim) -> SmallBetslipSlideHandler.getInstance().notifyPanelSlideDown((float) anim.getAnimatedValue()));
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);

        // The root view moves down by the part of the panel height not yet revealed: with a panel
        // height of 200 px and an offset of 0.25 it sits 150 px down, and at an offset of 1 it
        // sits at 0.
        mRootView.setTranslationY(mSlidingPanel.getPanelHeight() * (1 - slideOffset));
        // The full shown height is the slide range plus the panel height: a range of 600 and a
        // panel of 200 give 800, so an offset of 0.5 reports 400.
        int shownBetslipHeight = mSlidingPanel.getSlideRange() + mSlidingPanel.getPanelHeight();

        SmallBetslipSlideHandler bsHandler = SmallBetslipSlideHandler.getInstance();
        bsHandler.notifyPanelSlideDown((shownBetslipHeight * (1 - slideOffset)));
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // Reaching COLLAPSED closes the page rather than leaving a collapsed empty slip on screen.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mNavigation.removePage(this, false);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            SmallBetslipSlideHandler.getInstance().notifySlideAnimFisnish();
        }
    }

    public View getContentView() {
        return mSlidedContentView.findViewById(R.id.betslip_empty_container);
    }

    @Override
    protected IEmptyBetslipView getIView() {
        return this;
    }
}
