/*
 * Concrete single-event screen for ordinary events. It builds default event pages and an event
 * header whose title follows both the presenter and the pager scroll, and it coordinates a bet
 * builder child page with the sliding panel. While a bet builder fragment is attached, it receives
 * the panel's slide position during user drags and during the exit animation, and it is told to
 * exit when that animation ends. The current page's vertical recycler is registered for navigation
 * between onStart and onStop. Page widget state and bet builder state are reset when the matching
 * child pages detach.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEventDefault;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.SingleEventPage;
import velnedex.corp.sportsbook.client.ui.view.HeaderEvent;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.ISingleEventPageView;
import velnedex.corp.sportsbook.core.single_event.ISingleEventView;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenter;
import velnedex.corp.sportsbook.core.single_event.SingleEventPresenter;

import java.util.List;

import javax.annotation.Nullable;

public class SingleEventFragment extends SingleEventBaseFragment<SingleEventPresenter, ISingleEventView, SingleEventPagePresenter, ISingleEventPageView> implements ISingleEventView {
    /**
     * Set while a bet builder child page is attached and cleared when it detaches. Every use here
     * checks it for null.
     */
    @Nullable
    private BetBuilderFragment mAttachedBetBuilderFragment;

    @Override
    protected SingleEventPresenter createPresenter(IClientContext context) {
        return new SingleEventPresenter(context);
    }

    @Override
    public PageType getType() {
        return PageType.SINGLE_EVENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // super.onStart runs first, so the current page has already started before its vertical
        // recycler is attached for navigation. onStop undoes both steps.
        super.onStart();
        ((HeaderEvent) getHeaderLayout()).getTitleView().attachPresenter(mPresenter);
        if (mCurrentPage != null) {
            attachRecyclerForNavigation(mCurrentPage.getVerticalPageRecycler());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((HeaderEvent) getHeaderLayout()).getTitleView().detachPresenter();
        if (mCurrentPage != null) {
            detachRecyclerForNavigation(mCurrentPage.getVerticalPageRecycler());
        }
    }

    @Override
    public void onDestroyView() {
        // Every attached page of the default type is told its view is going away, not just the
        // current page, and this happens before the parent clears mCurrentPage.
        List<RecyclerItem> items = mPagerRecycler.getItems();
        for (RecyclerItem item : items) {
            if (item.getType() == RecyclerItemType.SINGLE_EVENT) {
                RecyclerItemSingleEventDefault event = (RecyclerItemSingleEventDefault) item;
                @Nullable
                SingleEventPage singleEventPage = event.getAttachedPage();
                if (singleEventPage != null) {
                    singleEventPage.onViewDestroyed();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    protected HeaderEvent createHeader(FragmentActivity activity) {
        final HeaderEvent header = new HeaderEvent(activity);
        header.setViewOnClickListener(this, R.id.button_close);
        header.setViewOnClickListener(this, R.id.header_icon_collapse);
        return header;
    }

    @Override
    protected RecyclerItemType getEventPageRecyclerType() {
        return RecyclerItemType.SINGLE_EVENT;
    }

    @Override
    protected RecyclerItemSingleEvent createEventPageRecyclerItem(String eventId) {
        return new RecyclerItemSingleEventDefault(eventId);
    }

    @Override
    public void updateHeader(String eventId, @Nullable Event event) {
        ((HeaderEvent) getHeaderLayout()).updateHeader(eventId, event);
    }

    @Override
    protected void onRecyclerPageScrolling(RecyclerItemSingleEvent startView, RecyclerItemSingleEvent stopView, float scrollOffsetRatio) {
        // The header title tracks the same start and stop event ids and offset ratio that the
        // pages receive.
        super.onRecyclerPageScrolling(startView, stopView, scrollOffsetRatio);
        ((HeaderEvent) getHeaderLayout()).getTitleView().updateScrollingPosition(startView.getEventId(), stopView.getEventId(), scrollOffsetRatio);
    }

    public void switchToMarketGroup(String eventId, String marketGroupId, String groupName, String providerName) {
        mPresenter.switchToMarketGroup(eventId, marketGroupId, groupName, providerName);
    }

    public void switchToBetBuilder(String[] selectionIds, @Nullable String event) {
        mCurrentPage.switchToBetBuilder(selectionIds, event);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // A drag that ends in the collapsed state closes the bet builder on the current page.
        if (mCurrentPage != null && previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            ((SingleEventPage) mCurrentPage).closeBetBuilder();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        if (mAttachedBetBuilderFragment != null) {
            float slideRange = mSlidingPanel.getSlideRange();
            // Converts the panel's slide fraction into the remaining distance in slide-range
            // units. A range of 600 with an offset of 0.25 gives 450, a fully expanded panel gives
            // 0, and a collapsed panel gives the whole range.
            float inverseSlideOffset = slideRange - slideOffset * slideRange;
            mAttachedBetBuilderFragment.onSEVSlide(inverseSlideOffset);
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage child) {
        // A bet builder child page is kept for slide forwarding and hides the page badge,
        // bypassing the parent handling. All other pages go through the parent path.
        if (child.getType() == PageType.BET_BUILDER) {
            mAttachedBetBuilderFragment = (BetBuilderFragment) child;
            ((SingleEventPage) mCurrentPage).hideBetBuilderBadge();
        } else {
            super.onPageAttached(navigation, child);
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage child) {
        // The parent detach handling always runs first. Detaching a bet builder stops slide
        // forwarding and refreshes the badge. Detaching event widgets clears the manually opened
        // widget type on every page presenter.
        super.onPageDetached(navigation, child);
        switch (child.getType()) {
            case BET_BUILDER:
                mAttachedBetBuilderFragment = null;
                ((SingleEventPage) mCurrentPage).onBetBuilderBadgeUpdate();
                break;
            case EVENT_WIDGETS:
                for (SingleEventPagePresenter pagePresenter : mPresenter.getPagePresenters()) {
                    pagePresenter.clearManuallyOpenedWidgetType();
                }
                break;
        }
    }

    @Override
    Animator getInternalExitAnimator() {
        // Each animation frame passes the animated value to the bet builder. The null check runs
        // every frame because the bet builder may detach mid-animation. When the animation ends,
        // the bet builder, if still attached, is told to exit.
        Animator animator = SevFragmentAnimator.onInternalExit(
                getActivity(),
                mSlidingPanel,
                mSlidedContentView,
                getFragmentAnimationDuration(),
                valueAnimator -> {
                    if (mAttachedBetBuilderFragment != null) {
                        mAttachedBetBuilderFragment.onSEVSlide((Float) valueAnimator.getAnimatedValue());
                    }
                });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAttachedBetBuilderFragment != null) {
                    mAttachedBetBuilderFragment.exit();
                }
            }
        });
        return animator;
    }

    @Override
    protected ISingleEventView getIView() {
        return this;
    }

}
