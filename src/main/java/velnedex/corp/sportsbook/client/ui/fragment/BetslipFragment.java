/*
 * Runs the betslip screen: a recycler of single picks with an optional system (multiples) row at
 * its end, mode tabs, a main stake field, footer totals, acca boost and acca free bet controls,
 * and a numeric keyboard created on demand. It is the view side of BetslipPresenter: the presenter
 * pushes list data, labels and errors in through the IBetslipView methods, and clicks, tab changes
 * and keyboard events go back to it. Three fields mark what is being edited: currentEditedItem for
 * a pick, mSystemItem's current edited data for a system row, and mMainStakeField in EDIT mode.
 * mKeyboardView is non-null only while the keyboard is attached, and the default close listener
 * clears that state. Tab changes reach RecyclerSubScroll, which saves scroll positions, and then
 * this fragment, which tells the presenter; the next setListData restores the position.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.CustomTabLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling.RVScrollableViewHelper;
import velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling.RVVerticalOverScrollTopBounceEffectDecorator;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.CheckableRemovableItemSwipeListener;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.ItemSwipeHelper;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemBetslip;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemBetslipSystem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickBetslip;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersParent;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.client.ui.view.SpannableTextView;
import velnedex.corp.sportsbook.client.ui.view.TabsLayout;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.client.ui.view.keyboard.BetslipKeyboardView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.FullyDraggableView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetMessage;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetslipView;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract base for the betslip screen. Subclasses supply the checkable (multi-select) behaviour
 * through the abstract hooks, and this class handles lists, tabs, keyboard and footer.
 */
public abstract class BetslipFragment extends BetPlacementFragment<BetslipPresenter, IBetslipView> implements IBetslipView, FullyDraggableView,
        RecyclerItemBetslip.RegularCallback, CustomTabLayout.OnTabSelectedListener {

    /**
     * Keeps separate scroll positions for the system tab and for the other tabs, because all tabs
     * share one recycler. The first visit to the system tab jumps near the end of the list. Later
     * visits restore the saved offsets.
     */
    private class RecyclerSubScroll implements CustomTabLayout.OnTabSelectedListener {

        /**
         * First visible adapter position and its top in pixels, saved when leaving a non-system
         * tab for the system tab and restored on return.
         */
        int mItemPosition = 0;
        int mItemOffset = 0;

        /**
         * The same pair for the system tab, saved when leaving it.
         */
        int mMultiItemPosition = 0;
        int mMultiItemOffset = 0;

        /**
         * mScrolledToIndex is the tab the list was last positioned for, and -1 means not yet.
         * mMultipliesTabIndex starts at -2 so that, when no system tab exists, it never equals -1
         * or any real tab index, and no tab ever counts as the system tab.
         */
        private int     mScrolledToIndex = -1;
        private int     mCurrentTabIndex = -1;
        private int     mMultipliesTabIndex = -2;
        /**
         * Stays false until the system tab has been positioned once, so the first visit uses
         * navigateToMultiplesTypes instead of restoring a saved offset that was never recorded.
         */
        private boolean mMultipliesWasSelected = false;

        /**
         * Finds the system tab by comparing the tab text with the system-mode string, and stores
         * its index. initTabs calls it for every tab.
         */
        private void onInitTab(CustomTabLayout.Tab tab, int index) {
            CharSequence text = tab.getText();
            if (text != null && text.equals(getResources().getString(R.string.bs_mode_system))) {
                mMultipliesTabIndex = index;
            }
        }

        /**
         * Runs after every list update. It returns early unless the selected tab differs from the
         * last positioned one, and it scrolls only when crossing into or out of the system tab.
         * Example with tabs 0, 1 and 2, where 2 is the system tab: 0→1 only records 1; 1→2 jumps
         * to the system row the first time and later restores mMultiItemPosition; 2→0 restores
         * mItemPosition and mItemOffset.
         */
        private void onSetListData() {
            if (mScrolledToIndex == mCurrentTabIndex) {
                return;
            }
            // Evaluated before mScrolledToIndex is overwritten, because it compares the previous
            // tab with the new one.
            boolean hasChangedBetweenSingleAndMultiples = (mScrolledToIndex == mMultipliesTabIndex || mCurrentTabIndex == mMultipliesTabIndex);

            mScrolledToIndex = mCurrentTabIndex;

            if (!hasChangedBetweenSingleAndMultiples) {
                return;
            }

            if (mMultipliesTabIndex == mScrolledToIndex) {
                if (!mMultipliesWasSelected) {
                    mMultipliesWasSelected = true;
                    navigateToMultiplesTypes();
                } else {
                    subScrollToPositionWithOffset(mMultiItemPosition, mMultiItemOffset);
                }
            } else {
                subScrollToPositionWithOffset(mItemPosition, mItemOffset);
            }
        }

        /**
         * Removes the item animator and hides the recycler so the jump is not drawn or animated.
         * It returns the removed animator, which must be handed to postScroll.
         */
        private RecyclerView.ItemAnimator preScroll() {
            RecyclerView.ItemAnimator animator = mRecycler.getRecyclerView().getItemAnimator();
            mRecycler.getRecyclerView().setItemAnimator(null);
            mRecycler.getRecyclerView().setVisibility(View.INVISIBLE);
            mRecycler.getRecyclerView().requestLayout();
            return animator;
        }

        /**
         * Posted so that visibility and the animator come back only after the pending layout has
         * applied the new scroll position.
         */
        private void postScroll(RecyclerView.ItemAnimator animator) {
            mRecycler.getRecyclerView().post(() -> {
                mRecycler.getRecyclerView().setVisibility(View.VISIBLE);
                mRecycler.getRecyclerView().requestLayout();
                mRecycler.getRecyclerView().setItemAnimator(animator);
            });
        }

        /**
         * Skips the hide and show cycle when the target is already the first visible item at the
         * same top, which avoids a flicker for no movement.
         */
        private void subScrollToPositionWithOffset(int position, int offset) {
            if (mRecycler.getLayoutManager().findFirstVisibleItemPosition() == position) {
                View view = mRecycler.getLayoutManager().findViewByPosition(position);
                if (view != null && view.getTop() == offset){
                    return;
                }
            }
            RecyclerView.ItemAnimator animator = preScroll();
            mRecycler.getLayoutManager().scrollToPositionWithOffset(position, offset);
            postScroll(animator);
        }

        /**
         * Scrolls so that the row before the last one sits one header height below the top, which
         * brings the system row (appended last by formingItemList) into view. Header scroll
         * handling is switched off during the jump so the scrolling headers do not react to it.
         * Example: with 6 items the target is position 4.
         */
        private void navigateToMultiplesTypes() {
            RecyclerView.ItemAnimator animator = preScroll();
            // A height of 0 means the recycler has not been laid out, so layout-manager positions
            // mean nothing yet. The work is posted to run after layout and uses scrollToPosition
            // followed by scrollBy(-header) instead of a single offset call.
            if (mRecycler.getRecyclerView().getHeight() == 0) {
                mRecycler.getRecyclerView().post(() -> {
                    mScrollingHeadersManager.setScrollingHandlingEnabled(false);
                    int itemCount = mRecycler.getItemsCount();
                    int firstVisiblePosition = mRecycler.getLayoutManager().findFirstVisibleItemPosition();
                    if (firstVisiblePosition != itemCount - 2) {
                        mRecycler.getRecyclerView().getLayoutManager().scrollToPosition(itemCount - 2);
                        int offset = getResources().getDimensionPixelOffset(R.dimen.header_height);
                        mRecycler.getRecyclerView().scrollBy(0, -offset);
                    }
                    mScrollingHeadersManager.setScrollingHandlingEnabled(true);
                });
            } else {
                int itemCount = mRecycler.getItemsCount();
                // In the laid-out case it moves only while the last item is not visible.
                if (mRecycler.getLayoutManager().findLastVisibleItemPosition() != itemCount - 1) {
                    mScrollingHeadersManager.setScrollingHandlingEnabled(false);
                    mRecycler.getLayoutManager().scrollToPositionWithOffset(itemCount -2, getResources().getDimensionPixelOffset(R.dimen.header_height));
                    mScrollingHeadersManager.setScrollingHandlingEnabled(true);
                }
            }
            postScroll(animator);
        }

        /**
         * Snapshots the scroll position before the presenter changes the list. Entering the system
         * tab saves the non-system position, and leaving it saves the system position. Nothing is
         * saved while the recycler is empty. A first visible position of -1 (no children) is
         * clamped to 0, and the old offset is kept when no view is bound at that position.
         */
        @Override
        public void onTabSelected(CustomTabLayout.Tab tab, boolean callListener) {
            // mSubScroll is this same instance, so these writes update the fields that the
            // comparisons below read.
            int prevPos = mSubScroll.mCurrentTabIndex;
            mSubScroll.mCurrentTabIndex = tab.getPosition();
            if (mRecycler.getItemsCount() > 0) {
                if (mCurrentTabIndex == mMultipliesTabIndex) {
                    LinearLayoutManager layoutManager = mRecycler.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition < 0) {
                        firstVisiblePosition = 0;
                    }
                    mItemPosition = firstVisiblePosition;
                    View view = layoutManager.findViewByPosition(firstVisiblePosition);
                    if (view != null) {
                        mItemOffset = view.getTop();
                    }
                } else if (prevPos == mMultipliesTabIndex) {
                    LinearLayoutManager layoutManager = mRecycler.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition < 0) {
                        firstVisiblePosition = 0;
                    }
                    mMultiItemPosition = firstVisiblePosition;
                    View view = layoutManager.findViewByPosition(firstVisiblePosition);
                    if (view != null) {
                        mMultiItemOffset = view.getTop();
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(CustomTabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(CustomTabLayout.Tab tab) {

        }
    }

    /**
     * Routes events from the system row's stake fields, info button and each-way boxes to the
     * presenter and to the keyboard.
     */
    private class SystemStakeViewClickListener implements RecyclerItemBetslipSystem.Listener {

        @Override
        public void onInfoClicked() {
            mPresenter.onSystemInfoClicked(BetslipFragment.this);
        }

        /**
         * With the keyboard closed, this records the row's on-screen bottom, marks the type as
         * edited, opens the keyboard with the formatted stake and its free-bet flag, and tells the
         * presenter. With the keyboard open, tapping a different type finishes the old type,
         * starts the new one, refreshes the arrows and rebinds the row. Tapping the same type does
         * nothing. If the open keyboard is not editing a system type, the edit is cancelled and
         * the row selection cleared.
         */
        @Override
        public void onStakeViewClicked(final StakeView view, final int itemPosition, final BetslipPresenter.SystemData type) {
            if (mKeyboardView == null) {
                Rect rect = new Rect();
                View parent = (View) view.getParent();
                parent.getGlobalVisibleRect(rect);
                // Captured before the keyboard opens, because the later scroll correction is
                // measured from the row's position before the layout shifts.
                final int bottomItemYPosition = rect.bottom;
                mSystemItem.setCurrentEditedType(type);

                openKeyboard(new KeyboardOpenListener(mMainView, getBottomOffsetForKeyboard()) {
                    @Override
                    public void onAnimationFinished() {
                        super.onAnimationFinished();
                        if (getActivity() != null) {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            float footerHeight = getResources().getDimensionPixelSize(R.dimen.main_footer_height);
                            // The visible height above the keyboard and footer. Example: a 2000 px
                            // screen, an 800 px keyboard and a 150 px footer leave 1050. A row
                            // bottom at 1300 with a hidden error (height 0) scrolls by 250, and a
                            // negative delta scrolls up.
                            int visibleDistance = (int) (displaymetrics.heightPixels - mKeyboardHeight - footerHeight);
                            int yDeltaFromVisibleBottom = (bottomItemYPosition - visibleDistance) + mGeneralError.getHeight();
                            mRecycler.getRecyclerView().smoothScrollBy(0, yDeltaFromVisibleBottom);
                        }

                        updateSystemTypes();
                    }
                }, Formatter.formatDisplayStake(type.stake.getStake()), type.stake.isFreeBet());

                // openKeyboard creates mKeyboardView at once when it is null, so by this point it
                // is set for the presenter.
                mPresenter.onSystemStakeEditClick(mKeyboardView, type.type);
            } else {
                BetslipPresenter.SystemData currentEditedData = mSystemItem.getCurrentEditedData();
                if (currentEditedData == null) {
                    mPresenter.onCancelClicked();
                    mSystemItem.setCurrentEditedType(null);
                } else if (currentEditedData.type != type.type) {
                    mSystemItem.setCurrentEditedType(type);
                    mPresenter.onFinishSystemStakeEditClick(BetslipFragment.this, mKeyboardView, currentEditedData.type);
                    mPresenter.onSystemStakeEditClick(mKeyboardView, type.type);
                    refreshSystemKeyboardArrows();
                    mRecycler.notifyItemChanged(itemPosition);
                }
            }
        }

        /**
         * When the system list changes size during an edit, the arrows are refreshed if the edited
         * row still exists, and otherwise the keyboard is closed.
         */
        @Override
        public void onSizeChanged(int prevSize) {
            if (mSystemItem.getCurrentEditedData() != null) {
                if (mSystemItem.isEditItemInList()) {
                    refreshSystemKeyboardArrows();
                } else {
                    closeKeyboard(null);
                }
            }
        }

        @Override
        public void onEWCheckboxChecked(BetType betType,  boolean isChecked) {
            mPresenter.updateSystemEW(betType, isChecked);
        }
    }

    /**
     * Alpha for the acca free bet button while it is disabled. The enabled state uses 1.
     */
    public static final float FREE_BET_DISABLED_ALPHA = 0.36f;

    private RVVerticalOverScrollTopBounceEffectDecorator mOverScrollDecorator;
    private TabsLayout mTabLayout;
    private ViewGroup  mAccaFreeBetButton;
    private TextView   mAccaFreeBetIcon;
    private TextView   mAccaFreeBetDescription;
    private CheckBoxContainer mAccaEWCheckbox;
    private View mFooter;
    private View mFooterModeInfoContainer;
    private TextView mFooterModeInfoLabel;
    private TextView mFooterModeInfoValue;
    private ViewGroup mMainStakeFieldLayout;
    private TextView mStakeTitleTextView;
    private TextView mPickCountTextView;
    private StakeView mMainStakeField;
    private View mMainStakeSeparator;

    /**
     * One instance reused across every list update. formingItemList removes it or re-appends it,
     * and it also holds which system type is under edit.
     */
    private RecyclerItemBetslipSystem mSystemItem;
    private RecyclerSubScroll mSubScroll;

    /**
     * Non-null only from openKeyboard until the default close animation ends. Many methods treat
     * null as keyboard closed.
     */
    private BetslipKeyboardView mKeyboardView;
    private ScrollingHeadersManager mScrollingHeadersManager;

    @Override
    protected BetslipPresenter createPresenter(IClientContext clientContext) {
        return new BetslipPresenter(clientContext);
    }

    /**
     * Fades the sliding panel from alpha 0 to 1 while the content slides up from its own height to
     * 0, both over the fragment duration. During the fade the dim overlay is drawn as the panel
     * background. At the end it moves to the covered-fade colour and the background becomes
     * transparent.
     */
    @Override
    Animator getEnterAnimator() {
        Animator listSlideAnimator = ObjectAnimator.ofFloat(mSlidingPanel, View.ALPHA, 0, 1);
        listSlideAnimator.setDuration(getFragmentAnimationDuration());
        listSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mSlidingPanel.setCoveredFadeColor(ContextCompat.getColor(getActivity(), R.color.black_transparent_overlay));
                mSlidingPanel.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSlidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
                mSlidingPanel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_transparent_overlay));
            }
        });

        Animator bottomSlideAnimator = ObjectAnimator.ofFloat(mSlidedContentView, View.TRANSLATION_Y,
                mSlidedContentView.getHeight(), 0).setDuration(getFragmentAnimationDuration());
        bottomSlideAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(listSlideAnimator, bottomSlideAnimator);
        return animatorSet;
    }

    /**
     * Animates the panel background from the overlay colour to transparent while the content
     * slides down by its height. The slide has a fixed 300 ms duration and the colour change uses
     * the fragment duration. The covered-fade colour is cleared on start so that only the animated
     * background dims.
     */
    @Override
    Animator getInternalExitAnimator() {
        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.black_transparent_overlay), Color.TRANSPARENT);
        backgroundColorAnimator.setDuration(getFragmentAnimationDuration());
        backgroundColorAnimator.addUpdateListener(animator -> mSlidingPanel.setBackgroundColor((Integer) animator.getAnimatedValue()));
        backgroundColorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSlidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
            }
        });

        Animator bottomSlideAnimator = ObjectAnimator.ofFloat(mSlidedContentView, View.TRANSLATION_Y,
                0, mSlidedContentView.getHeight()).setDuration(300);
        bottomSlideAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bottomSlideAnimator, backgroundColorAnimator);
        return animatorSet;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created here so that initTabs, run from onViewCreated, can register it and call
        // onInitTab.
        mSubScroll = new RecyclerSubScroll();
    }

    /**
     * The order matters: mSystemItem must exist before any list data arrives, and the tabs must be
     * inflated before the headers manager registers mTabLayout. The headers manager lets the tabs
     * scroll away with the list while the acca boost header stays fixed.
     */
    @Override
    public void onViewCreated(View rootView, Bundle bundle) {
        super.onViewCreated(rootView, bundle);

        mSlidingPanel.setCoveredFadeColor(ContextCompat.getColor(getActivity(), R.color.black_transparent_overlay));
        mSlidingPanel.setOnClickListener(this);

        mSystemItem = new RecyclerItemBetslipSystem();
        mSystemItem.setOnClickListener(new SystemStakeViewClickListener());

        mFooter = mRootView.findViewById(R.id.betslip_footer);
        mFooterModeInfoContainer = rootView.findViewById(R.id.betslip_info_n_of_bets_stub);

        mFooterModeInfoLabel = (TextView) rootView.findViewById(R.id.betslip_mode_info_label);
        mFooterModeInfoValue = (TextView) rootView.findViewById(R.id.betslip_mode_info_value);

        initTabs(rootView);

        mMainStakeFieldLayout = (ViewGroup) mMainView.findViewById(R.id.main_stake_layout);
        mMainStakeSeparator = mMainView.findViewById(R.id.main_stake_layout_separator);
        mMainStakeField = (StakeView) mMainStakeFieldLayout.findViewById(R.id.main_stake_layout_edit);
        mMainStakeField.setFreeBetBadgeBgColor(R.color.betslip_main_freebet_badge_background_color);
        mMainStakeField.setOnClickListener(this);

        mStakeTitleTextView = (TextView) mMainStakeFieldLayout.findViewById(R.id.main_stake_layout_title);
        mPickCountTextView = (TextView) mMainStakeFieldLayout.findViewById(R.id.main_stake_layout_number);

        // Replaces the main view's layout params so that it fills its parent.
        mMainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The bounce decorator is placed on the recycler and also passed to the sliding panel's
        // scrollable-view helper, together with the recycler itself.
        mOverScrollDecorator = new RVVerticalOverScrollTopBounceEffectDecorator(mRecycler.getRecyclerView());

        mSlidingPanel.setScrollableViewHelper(new RVScrollableViewHelper(null, mOverScrollDecorator));
        mSlidingPanel.setScrollableView(mRecycler.getRecyclerView());

        mAccaFreeBetButton = (ViewGroup) mMainView.findViewById(R.id.freebet_acca_button);
        mAccaFreeBetIcon = (TextView) mMainView.findViewById(R.id.freebet_icon);
        mAccaFreeBetDescription = (TextView) mAccaFreeBetButton.findViewById(R.id.freebet_description);

        // The acca each-way checkbox is made unclickable before the presenter handles the free bet
        // click.
        mAccaFreeBetButton.setOnClickListener(v -> {
            setAccaEWCheckboxClickable(false);
            mPresenter.onAccaFreeBetClicked(BetslipFragment.this);
        });

        mAccaBoostContainer = rootView.findViewById(R.id.betslip_acca_boost);
        mAccaBoostFooterContainer = rootView.findViewById(R.id.betslip_footer_acca_boost);
        mAccaEWCheckbox = (CheckBoxContainer) mMainView.findViewById(R.id.each_way_acca_checkbox);
        // A null pick marks an each-way change for the whole accumulator, not for one selection.
        mAccaEWCheckbox.setListener((checkBox, isChecked) -> onEachWayChecked(null, isChecked));
        mScrollingHeadersManager = new ScrollingHeadersManager((ScrollingHeadersParent) mRootView.findViewById(R.id.betslip_container), mRecycler.getRecyclerView()).
                registerHeaderLayout(mTabLayout, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_SCROLLABLE).
                registerHeaderLayout(mAccaBoostContainer, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_FIXED);
        mScrollingHeadersManager.attach();
    }

    /**
     * Inflates the tab strip from its ViewStub and adds the single and multi tabs, plus the system
     * tab only when multiples are enabled, so the indices are 0, 1 and possibly 2. mSubScroll is
     * registered before the fragment itself. The loop runs from the last tab down, sets the custom
     * view on each tab and lets mSubScroll find the system tab index.
     */
    private void initTabs(View rootView) {
        TabsLayout tabs = (TabsLayout) ((ViewStub) rootView.findViewById(R.id.betslip_mods_tabs_stub)).inflate();
        mTabLayout = tabs;
        tabs.addTab(tabs.newTab().setText(R.string.bs_mode_single));
        tabs.addTab(tabs.newTab().setText(R.string.bs_mode_multi));
        if (ClientContext.getInstance().getBetslip().isMultiplesEnabled()) {
            tabs.addTab(tabs.newTab().setText(R.string.bs_mode_system));
        }
        tabs.addOnTabSelectedListener(mSubScroll);
        tabs.addOnTabSelectedListener(this);
        for (int i = tabs.getTabCount() - 1; i >= 0 ; --i) {
            CustomTabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.betslip_tab);
                mSubScroll.onInitTab(tab, i);
            }
        }
    }

    /**
     * Passes free bet footer updates through only while no keyboard exists or the keyboard state
     * is CLOSED.
     */
    @Override
    public void setStakeFreeBetValue(String freeBetTitle, String freeBetValue) {
        if (mKeyboardView == null || mKeyboardView.getState() == IKeyboardView.State.CLOSED) {
            super.setStakeFreeBetValue(freeBetTitle, freeBetValue);
        }
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    /**
     * Unregisters both tab listeners and detaches the decorator and headers manager before the
     * base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        mTabLayout.removeOnTabSelectedListener(mSubScroll);
        mTabLayout.removeOnTabSelectedListener(this);
        if (mOverScrollDecorator != null) {
            mOverScrollDecorator.detach();
            mOverScrollDecorator = null;
        }
        mScrollingHeadersManager.detach();
        super.onDestroyView();
    }

    /**
     * The label wraps its content with no weight and sits at the bottom, so the value view created
     * below takes the remaining width.
     */
    @Override
    TextView onCreateFooterStakeLabelView() {
        TextView view = super.onCreateFooterStakeLabelView();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.weight = 0;
        return view;
    }

    /**
     * The value is one line that fills the rest of the row (width 0, weight 1) and shrinks
     * uniformly from 25 dip down to 1 dip in 1 dip steps so that long totals fit.
     */
    @Override
    TextView onCreateFooterStakeValueView() {
        BaseTextView result = new BaseTextView(getActivity());
        TextViewCompat.setAutoSizeTextTypeWithDefaults(result, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration (result, 1, 25, 1, TypedValue.COMPLEX_UNIT_DIP);
        result.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        result.setMaxLines(1);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        result.setTextColor(ContextCompat.getColor(getActivity(), R.color.betslip_info_title_text_color));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.BOTTOM;
        result.setLayoutParams(lp);
        return result;
    }

    /**
     * Swipe-to-remove support for rows. changeCheckableMode detaches it in checkable mode and
     * reattaches it afterwards.
     */
    @Override
    protected void setupItemSwipeListener() {
        mOnItemTouchListener = new ItemSwipeHelper(new CheckableRemovableItemSwipeListener(mRecycler), getContext());
    }

    /**
     * onSetListData runs after updateItems so that any sub-scroll uses the new items and
     * positions.
     */
    @Override
    public void setListData(@Nonnull Collection<AbsBetPlacementPresenter.PickData> multiples, Collection<BetslipPresenter.SystemData> systems) {
        List<RecyclerItem> items = formingItemList(multiples, systems);
        mRecycler.updateItems(items);
        mSubScroll.onSetListData();
    }

    /**
     * Works on the recycler's item list in three passes: it updates or appends picks matched by
     * selectionID, removes picks whose selectionID is absent and every BETSLIP_SYSTEM row, then
     * removes mSystemItem or appends it at the end. Example: [A, B, system] with multiples [B, C]
     * becomes [A, B, system, C], then [B, C], then [B, C, system] when systems is non-empty.
     * Matching is a nested scan, one pass over the items for each pick.
     */
    @Override
    List<RecyclerItem> formingItemList(Collection<AbsBetPlacementPresenter.PickData> multiples, Collection<BetslipPresenter.SystemData> systems) {
        List<RecyclerItem> items = mRecycler.getItems();

        // Adding new picks
        for (AbsBetPlacementPresenter.PickData betPurchase : multiples) {
            boolean isNewPick = true;
            for (RecyclerItem item : items) {
                if (item.getType() != RecyclerItemType.BETSLIP) {
                    continue;
                }

                RecyclerItemQuickBetslip recyclerItemBetslip = (RecyclerItemQuickBetslip) item;
                if (recyclerItemBetslip.getBet().selectionID.equals(betPurchase.selectionID)) {
                    recyclerItemBetslip.setBet(betPurchase);
                    isNewPick = false;
                    break;
                }
            }
            if (isNewPick) {
                items.add(new RecyclerItemBetslip(betPurchase, this, this));
            }
        }

        // Deleting outdated picks
        for (Iterator<RecyclerItem> iterator = items.iterator(); iterator.hasNext(); ) {
            RecyclerItem item = iterator.next();
            if (item.getType() == RecyclerItemType.BETSLIP) {
                RecyclerItemQuickBetslip recyclerItemBetslip = (RecyclerItemQuickBetslip) item;

                boolean isOutdated = true;
                for (AbsBetPlacementPresenter.PickData betPurchase : multiples) {
                    if (recyclerItemBetslip.getBet().selectionID.equals(betPurchase.selectionID)) {
                        isOutdated = false;
                        break;
                    }
                }

                if (isOutdated) {
                    iterator.remove();
                }
            } else if (item.getType() == RecyclerItemType.BETSLIP_SYSTEM) {
                iterator.remove();
            }
        }

        // Looked up before removal so that only a row actually present is removed.
        int position = items.indexOf(mSystemItem);
        // A null systems argument leaves the item's previous list untouched, although the row is
        // still removed below.
        if (systems != null) {
            mSystemItem.setSystemList(systems);
        }

        if (systems == null || systems.isEmpty()) {
            if (position > -1) {
                items.remove(position);
            }
        } else {
            items.add(mSystemItem);
        }

        return items;
    }

    /**
     * Selects the tab only when it differs from the current one, passing false to select.
     */
    @Override
    public void selectTab(int position) {
        if (position != mTabLayout.getSelectedTabPosition()) {
            CustomTabLayout.Tab tab = mTabLayout.getTabAt(position);
            if (tab != null) {
                tab.select(false);
            }
        }
    }

    @Override
    public void showModeInfoLabel(boolean show) {
        mFooterModeInfoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the mode label to total odds and the stake title to the to-win text, then shows or
     * hides the stake container.
     */
    @Override
    public void showToWin(boolean show) {
        mFooterModeInfoLabel.setText(R.string.bs_total_odds);
        mFooterStakeTitle.setText(R.string.acca_boost_my_bets_to_win);
        mFooterStakeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setModeInfoLineValue(String formattedValue) {
        mFooterModeInfoValue.setText(formattedValue);
    }

    /**
     * Sets the footer for system mode: number of bets and total stake.
     */
    @Override
    public void setModeInfoLabelNumberOfBets() {
        mFooterModeInfoLabel.setText(R.string.bs_number_of_bets);
        mFooterStakeTitle.setText(R.string.bs_total_stake);
    }

    /**
     * Total odds label. The stake line is shown with the plain stake title only when showStake is
     * true.
     */
    @Override
    public void setModeInfoLabelTotalOdds(boolean showStake) {
        mFooterModeInfoLabel.setText(R.string.bs_total_odds);
        if (showStake) {
            mFooterStakeTitle.setText(R.string.bs_stake);
            mFooterStakeContainer.setVisibility(View.VISIBLE);
        } else {
            mFooterStakeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the last row. When systems are present, formingItemList appends the system row last,
     * so this refreshes the system row.
     */
    @Override
    public void updateSystemTypes() {
        mRecycler.notifyItemChanged(mRecycler.getItemsCount() - 1);
    }

    @Override
    public void setAccaFreeBetVisibility(boolean visible) {
        mAccaFreeBetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAccaEWCheckboxVisibility(boolean visible) {
        mAccaEWCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAccaFreeBetEnabled(boolean enabled) {
        mAccaFreeBetButton.setEnabled(enabled);
        if (enabled) {
            mAccaFreeBetButton.setAlpha(1f);
        } else {
            mAccaFreeBetButton.setAlpha(FREE_BET_DISABLED_ALPHA);
        }
    }

    @Override
    public void setAccaEWCheckboxClickable(boolean clickable) {
        mAccaEWCheckbox.setClickable(clickable);
    }

    @Override
    public void setAccaEWCheckboxEnabled(boolean enabled) {
        mAccaEWCheckbox.setEnabled(enabled);
    }

    @Override
    public void setAccaEWCheckboxChecked(boolean checked) {
        mAccaEWCheckbox.setChecked(checked);
    }

    /**
     * A null or empty title falls back to the default voucher-available text.
     */
    @Override
    public void setAccaFreeBetButtonTitle(String title) {
        if (Strings.isNullOrEmpty(title)) {
            mAccaFreeBetDescription.setText(R.string.freebet_voucher_available);
        } else {
            mAccaFreeBetDescription.setText(title);
        }
    }

    @Override
    public IKeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    /**
     * In checkable mode a tap on a row goes to the subclass hook instead of the normal handling.
     */
    @Override
    public void onBetClicked(RecyclerItemQuickBetslip betslip) {
        if (((RecyclerItemBetslip) betslip).isInCheckableMode()) {
            onBetClickInCheckableMode();
        } else {
            super.onBetClicked(betslip);
        }
    }

    /**
     * Hooks for checkable mode. mainCheckBoxChecked is checked by mainStakeFieldClicked,
     * onBetInputClicked and onTabSelected to send taps to the matching hooks below.
     */
    protected abstract boolean mainCheckBoxChecked();

    protected abstract void onMainStakeFieldClickInCheckableMode();

    protected abstract void onBetClickInCheckableMode();

    protected abstract void onBetInputClickWithoutKeyboardInCheckableMode();

    protected abstract void onTabSelectedInCheckableMode();

    /**
     * Ignored while mAnimator is running. It sets the mode on every pick, flags the picks on
     * screen to animate on their next bind, removes the swipe listener in checkable mode and
     * restores it when leaving, then rebinds everything.
     */
    @Override
    public void changeCheckableMode(boolean mode) {
        if (mAnimator.isRunning()) {
            return;
        }

        for (RecyclerItem item : mRecycler.getItems()) {
            if (item.getType() == RecyclerItemType.BETSLIP) {
                ((RecyclerItemBetslip) item).setCheckableMode(mode);
            }
        }

        for (RecyclerItem item : mRecycler.getVisibleItems()) {
            if (item.getType() == RecyclerItemType.BETSLIP) {
                ((RecyclerItemBetslip) item).setAnimateOnBind(true);
            }
        }

        if (mode) {
            mRecycler.removeOnItemTouchListener(mOnItemTouchListener);
        } else {
            mRecycler.addOnItemTouchListener(mOnItemTouchListener);
        }

        mRecycler.notifyDataSetChanged();
    }

    /**
     * Sends the keyboard's current text to whichever target is being edited, checked in this
     * order: the main stake field, then the edited pick (as a temporary stake, with its row
     * rebound), then the system row, whose data object is updated through setStakeUserEntered and
     * stored again.
     */
    @Override
    public void showStakeUserEntered(String prefix) {
        if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
            mMainStakeField.setText(prefix);
        } else if (currentEditedItem != null) {
            ((RecyclerItemBetslip) currentEditedItem).setTempStake(prefix);
            mRecycler.notifyItemChanged(currentEditedItem.getPosition());
        } else if (mSystemItem.getCurrentEditedData() != null) {
            mSystemItem.setCurrentEditedType(mSystemItem.getCurrentEditedData().setStakeUserEntered(prefix));
            updateSystemTypes();
        }
    }

    /**
     * Applies the keyboard's free bet toggle to the target being edited, checked in the same order
     * as showStakeUserEntered.
     */
    @Override
    public void freeBetSwitcherChangedOn(boolean isOn) {
        if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
            mMainStakeField.setFreeBet(isOn);
        } else if (currentEditedItem != null) {
            mRecycler.notifyItemChanged(currentEditedItem.getPosition());
        } else if (mSystemItem.getCurrentEditedData() != null) {
            updateCurrentSystemEditingFreeBetStake(isOn);
        }
    }

    @Override
    public void keyboardSwitchFreeBetOn(boolean isOn) {}

    /**
     * Both setFreeBet and setStake return values that are written back through
     * setCurrentEditedType, and the row is then rebound.
     */
    @Override
    public void updateCurrentSystemEditingFreeBetStake(boolean isOn) {
        if (mSystemItem.getCurrentEditedData() != null) {
            Stake stake = mSystemItem.getCurrentEditedData().stake.setFreeBet(isOn);
            mSystemItem.setCurrentEditedType(mSystemItem.getCurrentEditedData().setStake(stake));
            updateSystemTypes();
        }
    }
    
    /**
     * Affects only the system row under edit, where it sets the minimum-stake error flag to the
     * opposite of valid.
     */
    @Override
    public void setEnteredStakeValid(boolean valid) {
        if (mSystemItem.getCurrentEditedData() != null) {
            mSystemItem.getCurrentEditedData().showMinStakeError = !valid;
            updateSystemTypes();
        }
    }

    /**
     * While the field is in EDIT mode, its text and mode are left as they are so that typing is
     * not overwritten, and disabled only closes the keyboard. Otherwise the mode becomes DISABLED
     * or DEFAULT and the value is shown. The free bet flag and the visibility of the layout and
     * separator are applied in both cases.
     */
    @Override
    public void showMainStakeField(String title, String pickCount, String value, boolean isFreeBet, boolean showStake, boolean disabled) {
        switch (mMainStakeField.getMode()) {
            case EDIT:
                if (disabled) {
                    closeKeyboard(null);
                }
                break;
            default:
                mMainStakeField.setMode(disabled ? StakeView.Mode.DISABLED : StakeView.Mode.DEFAULT);
                mMainStakeField.setText(value);
                break;
        }

        mMainStakeField.setFreeBet(isFreeBet);

        if (showStake) {
            mMainStakeFieldLayout.setVisibility(View.VISIBLE);
            mMainStakeSeparator.setVisibility(View.VISIBLE);
            mStakeTitleTextView.setText(title);
            mPickCountTextView.setText(pickCount);
        } else {
            mMainStakeFieldLayout.setVisibility(View.GONE);
            mMainStakeSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStakeViewHighlighted(boolean highlighted) {
        // Posted through mHandler, so the highlight is applied on a later pass of the message
        // loop, not during this call.
        mHandler.post(() -> mMainStakeField.setHighlighted(highlighted));
    }

    /**
     * Checkable mode goes to the subclass hook. From DEFAULT mode, every pick leaves edit mode
     * first. The pick edit is then dropped and the field enters EDIT. The keyboard opens with the
     * formatted stake only when the stake is above NO_STAKE, and with null text otherwise.
     */
    @Override
    public void mainStakeFieldClicked(Stake stake) {
        if (mainCheckBoxChecked()) {
            onMainStakeFieldClickInCheckableMode();
            return;
        }

        if (mMainStakeField.getMode() == StakeView.Mode.DEFAULT) {
            for (RecyclerItem item : mRecycler.getItems()) {
                if (item.getType() == RecyclerItemType.BETSLIP) {
                    ((RecyclerItemBetslip) item).setEditMode(false);
                }
            }
            mRecycler.notifyDataSetChanged();
        }

        currentEditedItem = null;
        mMainStakeField.setMode(StakeView.Mode.EDIT);
        String value = stake.getStake().compareTo(IBettingPresenter.NO_STAKE.getStake()) > 0 ? Formatter.formatDisplayStake(stake.getStake()) : null;
        openKeyboard(new KeyboardOpenListener(mMainView, getBottomOffsetForKeyboard()), value, stake.isFreeBet());
    }

    /**
     * Returns null when no system row is being edited.
     */
    @Override
    public BetType getCurrentSystemBetType() {
        BetslipPresenter.SystemData currentEditedData = mSystemItem.getCurrentEditedData();
        return currentEditedData != null ? currentEditedData.type : null;
    }
    
    /**
     * Entry i of the array sets whether tab i is enabled.
     */
    @Override
    public void setTabsEnabled(boolean[] enabled) {
        for (int i = 0; i < enabled.length; ++i) {
            mTabLayout.setTabEnabled(i, enabled[i]);
        }
    }

    /**
     * Rebinds only the first pick whose id matches.
     */
    @Override
    public void updateItem(String id) {
        for (int i = 0; i < mRecycler.getItemsCount(); ++i) {
            if (mRecycler.getItem(i).getType() == RecyclerItemType.BETSLIP && id.equals(mRecycler.getItem(i).getId())) {
                mRecycler.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Shows the error container. WRONG_PICKS_MIN_NUMBER needs singular or plural wording, and
     * every other error uses the generic lookup.
     */
    @Override
    public void showError(velnedex.corp.sportsbook.core.betting.Error.Type error, Map<String, String> params) {
        mGeneralError.setVisibility(View.VISIBLE);
        String message;
        switch (error) {
            case WRONG_PICKS_MIN_NUMBER:
                message = getPluralErrorString(params);
                break;
            default:
                message = getErrorString(error, params);
        }
        mGeneralErrorText.setText(message);
        mGeneralErrorText.requestLayout();
    }


    /**
     * Reads only the first map entry: its key is the placeholder in the template and its value is
     * the count. A count of 1 selects the singular string. Example: an entry K→"3" returns the
     * plural template with K replaced by 3. A null or empty map gives an empty string.
     */
    private String getPluralErrorString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        Map.Entry<String, String> entry = params.entrySet().iterator().next();
        String value = entry.getValue();
        if (Integer.parseInt(value) != 1) {
            return getString(R.string.bs_betslip_minimum_bets).replace(entry.getKey(), value);
        }
        return getString(R.string.bs_betslip_minimum_bet).replace(entry.getKey(), value);
    }

    @Override
    public void removeError() {
        mGeneralError.setVisibility(View.GONE);
    }

    /**
     * When a pick is being edited, this walks forward past expired picks to the next live one,
     * moves edit mode there through onBetInputClicked and scrolls to it. Example: editing position
     * 1 with position 2 expired and 3 live moves to 3, and with no live pick after it nothing
     * changes. Otherwise it moves focus to the next system row, finishes the old type, starts the
     * new one and scrolls the row into place.
     */
    @Override
    public void navigateToNextBet() {
        if (currentEditedItem != null) {
            int currentPosition = currentEditedItem.getPosition();
            int maxPosition = mRecycler.getItemsCount() - 1;
            if (currentPosition < maxPosition) {
                while (++currentPosition <= maxPosition) {
                    RecyclerItemBetslip next = (RecyclerItemBetslip) mRecycler.getItem(currentPosition);
                    if (!next.getBet().expired) {
                        ((RecyclerItemBetslip) currentEditedItem).setEditMode(false);
                        // The position is set before onBetInputClicked, which reads it for the
                        // arrows and for the rebind.
                        next.setPosition(currentPosition);
                        onBetInputClicked(next);
                        mRecycler.getRecyclerView().smoothScrollToPosition(currentPosition);
                        break;
                    }
                }
            }
        } else {
            BetslipPresenter.SystemData oldSystemType = mSystemItem.getCurrentEditedData();
            if (mSystemItem.switchFocusToNextItem()) {
                updateSystemTypes();
                if (oldSystemType != null) {
                    mPresenter.onFinishSystemStakeEditClick(this, mKeyboardView, oldSystemType.type);
                }
                BetslipPresenter.SystemData systemType = mSystemItem.getCurrentEditedData();
                if (systemType != null) {
                    mPresenter.onSystemStakeEditClick(mKeyboardView, systemType.type);
                }
                refreshSystemKeyboardArrows();
                // If the end of the list is off screen, it smooth-scrolls there first and runs the
                // precise scroll once scrolling is idle. The listener removes itself after one
                // use.
                if (mRecycler.getLayoutManager().findLastVisibleItemPosition() != mRecycler.getItemsCount() - 1) {
                    mRecycler.getRecyclerView().smoothScrollToPosition(mRecycler.getItemsCount() - 1);
                    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                systemItemPrecisionScroll();
                                recyclerView.removeOnScrollListener(this);
                            }
                        }
                    });
                } else {
                    systemItemPrecisionScroll();
                }
            }
        }
    }

    /**
     * Mirror of navigateToNextBet that walks backwards past expired picks, or moves to the
     * previous system row.
     */
    @Override
    public void navigateToPreviousBet() {
        if (currentEditedItem != null) {
            int currentPosition = currentEditedItem.getPosition();
            if (currentPosition > 0) {
                while (--currentPosition >= 0) {
                    RecyclerItemBetslip next = (RecyclerItemBetslip) mRecycler.getItem(currentPosition);
                    if (!next.getBet().expired) {
                        ((RecyclerItemBetslip) currentEditedItem).setEditMode(false);
                        next.setPosition(currentPosition);
                        onBetInputClicked(next);
                        mRecycler.getRecyclerView().smoothScrollToPosition(currentPosition);
                        break;
                    }
                }
            }
        } else {
            BetslipPresenter.SystemData oldSystemType = mSystemItem.getCurrentEditedData();
            if (mSystemItem.switchFocusToPreviousItem()) {
                updateSystemTypes();
                if (oldSystemType != null) {
                    mPresenter.onFinishSystemStakeEditClick(this, mKeyboardView, oldSystemType.type);
                }
                BetslipPresenter.SystemData systemType = mSystemItem.getCurrentEditedData();
                if (systemType != null) {
                    mPresenter.onSystemStakeEditClick(mKeyboardView, systemType.type);
                }
                refreshSystemKeyboardArrows();
                if (mRecycler.getLayoutManager().findLastVisibleItemPosition() != mRecycler.getItemsCount() - 1) {
                    mRecycler.getRecyclerView().smoothScrollToPosition(mRecycler.getItemsCount() - 1);
                    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                systemItemPrecisionScroll();
                                recyclerView.removeOnScrollListener(this);
                            }
                        }
                    });
                } else {
                    systemItemPrecisionScroll();
                }
            }
        }
    }

    /**
     * With the keyboard closed: checkable mode goes to the hook, a free-bet stake goes to the
     * presenter without a keyboard, and otherwise the row enters edit, becomes currentEditedItem
     * and opens the keyboard. With the keyboard open: a free-bet stake is handed over and the
     * keyboard closes, a tap on the edited row cancels the edit, and a tap on another row ends any
     * main-stake or earlier pick edit and switches the edit to this row.
     */
    @Override
    public void onBetInputClicked(RecyclerItemQuickBetslip betslip) {
        final RecyclerItemBetslip itemBetslip = (RecyclerItemBetslip) betslip;
        if (mKeyboardView == null) {
            if (mainCheckBoxChecked()) {
                onBetInputClickWithoutKeyboardInCheckableMode();
            } else if (betslip.getBet().stake.isFreeBet()) {
                mPresenter.onFreeBetInputClicked(this, betslip.getFreeBetId(), betslip.getBet().selectionID);
            } else {
                View view = mRecycler.getRecyclerView().getLayoutManager().findViewByPosition(itemBetslip.getPosition());
                Rect rect = new Rect();
                // The row's bottom on screen is captured before the keyboard moves the layout. The
                // finish callback uses it.
                view.getGlobalVisibleRect(rect);
                final int bottomItemYPosition = rect.bottom;
                itemBetslip.setEditMode(true);
                mRecycler.notifyItemChanged(itemBetslip.getPosition());
                currentEditedItem = itemBetslip;
                mPresenter.onBetInputClicked(this, itemBetslip.getBet());

                final View currentView = view;
                openKeyboard(new KeyboardOpenListener(mMainView, getBottomOffsetForKeyboard()) {
                    @Override
                    public void onAnimationStarted() {
                        super.onAnimationStarted();
                        LinearLayoutManager llm = mRecycler.getLayoutManager();
                        // When the animation starts, a row that is not completely visible is
                        // smooth-scrolled into view.
                        if (betslip.getPosition() < llm.findFirstCompletelyVisibleItemPosition()
                                || betslip.getPosition() > llm.findLastCompletelyVisibleItemPosition()) {
                            llm.smoothScrollToPosition(mRecycler.getRecyclerView(), null, betslip.getPosition());
                        }
                    }

                    @Override
                    public void onAnimationFinished() {
                        super.onAnimationFinished();
                        if (getActivity() != null) {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            // Here the footer also includes the main stake container, which the
                            // system-row path does not subtract.
                            float footerHeight = getResources().getDimensionPixelSize(R.dimen.main_footer_height) + getResources().getDimensionPixelSize(R.dimen.betslip_main_stake_container_height);
                            int visibleDistance = (int) (displaymetrics.heightPixels - mKeyboardHeight - footerHeight);
                            // If the row is taller than the visible area, the excess is taken off
                            // the scroll so the row's top stays on screen. Example: visible 400,
                            // row 500, bottom 900 gives diff 100 and a scroll of 400, which puts
                            // the row's top at 0.
                            int diff = 0;
                            if (visibleDistance < currentView.getHeight()) {
                                diff = currentView.getHeight() - visibleDistance;
                            }
                            int yDeltaFromVisibleBottom = bottomItemYPosition - visibleDistance - diff;
                            mRecycler.getRecyclerView().smoothScrollBy(0, yDeltaFromVisibleBottom);
                        }
                    }
                }, betslip.getStakeValueForEditing(), betslip.getBet().stake.isFreeBet());
            }
        } else {
            if (betslip.getBet().stake.isFreeBet()) {
                mPresenter.onFreeBetInputClicked(this, betslip.getFreeBetId(), betslip.getBet().selectionID);
                closeKeyboard(null);
            } else {
                if (currentEditedItem == betslip) {
                    mPresenter.onCancelClicked();
                    itemBetslip.setEditMode(false);
                    mRecycler.notifyDataSetChanged();
                    currentEditedItem = null;
                } else {
                    if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
                        setEnteredStakeValid(true);
                        mMainStakeField.setMode(StakeView.Mode.DEFAULT);
                        mPresenter.onFinishMainStakeEdit(this, mKeyboardView);
                    }
                    int currentPosition = betslip.getPosition();
                    // The arrows are computed from the new row's position before the edit switches
                    // to it.
                    mKeyboardView.setNavigationUpEnabled(isNavigationUpEnabled(currentPosition));
                    mKeyboardView.setNavigationDownEnabled(isNavigationDownEnabled(currentPosition));
                    if (currentEditedItem != null) {
                        // The previous pick's stake is finished with the presenter before that row
                        // leaves edit mode.
                        mPresenter.onFinishedPickStakeEdit(mKeyboardView, currentEditedItem.getBet());
                        ((RecyclerItemBetslip) currentEditedItem).setEditMode(false);
                        mRecycler.notifyItemChanged(currentEditedItem.getPosition());
                    }
                    itemBetslip.setEditMode(true);
                    mRecycler.notifyItemChanged(currentPosition);
                    currentEditedItem = itemBetslip;
                    mPresenter.onBetInputClicked(this, betslip.getBet());
                    mKeyboardView.setText(betslip.getStakeValueForEditing());
                }
            }
        }
    }

    @Override
    public void onBetPicked(RecyclerItemQuickBetslip betslip, boolean isPicked) {
        mPresenter.onBetPicked(this, betslip.getBet(), isPicked);
        // Picking or unpicking can change which neighbours the arrows lead to, so the arrows are
        // recomputed while a pick is being edited.
        if (mKeyboardView != null && currentEditedItem != null) {
            refreshSingleKeyboardArrows();
        }
    }

    /**
     * A null value hides the stake footer. Otherwise the prefix and value are shown, in the
     * regular font when the value is the placeholder "-" and in bold otherwise.
     */
    @Override
    public void setStakeValue(@Nonnull String totalStakePrefix, String value) {
        if (value == null) {
            mFooterStakeContainer.setVisibility(View.GONE);
        } else {
            mFooterStakeValue.setText(totalStakePrefix.concat(value));
            Typeface typeface;
            if (value.equals("-")) {
                typeface = Brand.getFontStyle().getRegularFont(getContext());
            } else {
                typeface = Brand.getFontStyle().getBoldFont(getContext());
            }
            mFooterStakeValue.setTypeface(typeface);
            mFooterStakeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When no keyboard exists, it creates one wired to the presenter, seeds its text, adds
     * navigation buttons unless tab 1 is selected, attaches it to the bottom of the slided
     * content, sets the arrows for the current target (both off for the main stake) and starts the
     * open animation. If a keyboard already exists, only a main-stake edit resets the arrows and
     * text, and the listener is not used.
     */
    @Override
    public void openKeyboard(IKeyboardView.OnAnimationProgressListener listener, CharSequence prevData, boolean isFreeBet) {
        if (mKeyboardView == null) {
            mKeyboardView = new BetslipKeyboardView(getActivity());
            mKeyboardView.addKeyboardListener(mPresenter);
            mKeyboardView.setText(prevData);
            if (mTabLayout.getSelectedTabPosition() != 1) {
                mKeyboardView.addNavigationButtons();
            }
            mSlidedContentView.addView(mKeyboardView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            if (currentEditedItem != null) {
                refreshSingleKeyboardArrows();
            } else if (mSystemItem.getCurrentEditedData() != null) {
                refreshSystemKeyboardArrows();
            } else if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
                mKeyboardView.setNavigationDownEnabled(false);
                mKeyboardView.setNavigationUpEnabled(false);
            }
            mKeyboardView.open(getFragmentAnimationDuration(), listener);
        } else {
            if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
                mKeyboardView.setNavigationDownEnabled(false);
                mKeyboardView.setNavigationUpEnabled(false);
                mKeyboardView.setText(prevData);
            }
        }
    }

    /**
     * A main-stake edit is first reset to valid and DEFAULT and the presenter refreshes the field.
     * The default close listener clears the pick or system edit state, detaches the keyboard and
     * nulls mKeyboardView when the animation ends. A caller-supplied listener is used instead of
     * that default, so this cleanup is left to it.
     */
    @Override
    public void closeKeyboard(@Nullable IKeyboardView.OnAnimationProgressListener listener) {
        if (mKeyboardView != null) {
            if (mMainStakeField.getMode() == StakeView.Mode.EDIT) {
                setEnteredStakeValid(true);
                mMainStakeField.setMode(StakeView.Mode.DEFAULT);
                mPresenter.updateMainStakeField();
            }
            // The current footer height is passed as the listener's footer height, which its
            // margin calculation subtracts.
            float height = mFooter.getHeight();
            IKeyboardView.OnAnimationProgressListener closeListener = listener == null ? new KeyboardCloseListener(mMainView, height) {
                @Override
                public void onAnimationFinished() {
                    if (currentEditedItem != null) {
                        ((RecyclerItemBetslip) currentEditedItem).setEditMode(false);
                        mRecycler.notifyItemChanged(currentEditedItem.getPosition());
                        currentEditedItem = null;
                    } else if (mSystemItem.getCurrentEditedData() != null) {
                        mSystemItem.setCurrentEditedType(null);
                        updateSystemTypes();
                    }
                    mSlidedContentView.removeView(mKeyboardView);
                    mKeyboardView = null;
                }
            } : listener;
            mKeyboardView.close(getFragmentAnimationDuration(), closeListener, mPresenter);
        }
    }

    @Override
    public void setKeyboardDoneEnabled(boolean enabled) {
        if (mKeyboardView != null) {
            mKeyboardView.enableDoneButton(enabled);
        }
    }

    @Override
    public PageType getType() {
        return PageType.BETSLIP;
    }

    /**
     * The presenter is told about the tab first. Checkable mode then goes to the hook, and
     * otherwise any open keyboard is closed.
     */
    @Override
    public void onTabSelected(CustomTabLayout.Tab tab, boolean callListener) {
        int position = tab.getPosition();
        mPresenter.onTabSelected(this, position);
        if (mainCheckBoxChecked()) {
            onTabSelectedInCheckableMode();
        } else {
            closeKeyboard(null);
        }
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {}

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {}

    /**
     * A tap on the sliding panel itself, outside the content, exits the screen. A tap on the main
     * stake field passes the current keyboard to the presenter, which may be null.
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);

        if (view == mSlidingPanel) {
            exit();
        }

        int id = view.getId();
        if (id == R.id.main_stake_layout_edit) {
            mPresenter.onMainStakeClicked(this, mKeyboardView);
        } else if (id == R.id.betslip_remove_all_button) {
            mPresenter.onRemoveAllClicked();
        }
    }

    @Override
    protected BetslipFragment getIView() {
        return this;
    }

    /**
     * Closes the keyboard only when the frozen pick is the one being edited.
     */
    @Override
    public void onBetInputFreezing(AbsBetPlacementPresenter.PickData pick, StakeView stakeView) {
        if (currentEditedItem.getBet().selectionID.equals(pick.selectionID)) {
            closeKeyboard(null);
        }
    }

    /**
     * The header is shown only when both the badge text and the message are non-null. An empty
     * badge uses neutral colours and a non-empty one uses accent colours. The message's
     * placeholders are filled with the minimum odds and with size, and a trailing " Details." link
     * opens the promotions portal. Headers are re-laid out only when the visibility actually
     * changes.
     */
    @Override
    public void setAccaBoostData(@Nonnegative int size, String badgeText, String minimumOdds, BetMessage messageTranslation) {
        boolean visible = badgeText != null && messageTranslation != null;
        if (visible) {
            TextView titleView = mAccaBoostContainer.findViewById(R.id.betslip_acca_boost_title);
            titleView.setText(getAccaBoostBadgeText(badgeText));
            int bgColorRes = Strings.isNullOrEmpty(badgeText) ? R.color.sb_colour11 : R.color.sb_colour_accent;
            int textColorRes = Strings.isNullOrEmpty(badgeText) ? R.color.sb_colour4 : R.color.sb_colour_primary;
            GradientDrawable bgDrawable = (GradientDrawable) titleView.getBackground();
            bgDrawable.setColor(ContextCompat.getColor(getContext(), bgColorRes));
            titleView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
            SpannableTextView textView = mAccaBoostContainer.findViewById(R.id.betslip_acca_boost_desc);
            String text = ResourceIdHolder.stringFromEnum(messageTranslation.getEnum(), getContext());
            text = text.replace("{minimum-odds}", minimumOdds);
            text = text.replace("{bonus-percentage} ", String.valueOf(size));
            text += " Details.";
            textView.setTextWithLink(text, " Details.", R.color.acca_boost_betslip_text_color)
                    .setOnLinkClickListener(link -> getNavigation().openPortal(PortalPath.PROMOTIONS));
        }

        int visibility = visible ? View.VISIBLE : View.GONE;
        if (visibility != mAccaBoostContainer.getVisibility()) {
            mAccaBoostContainer.setVisibility(visibility);
            mScrollingHeadersManager.layout(true);
        }
    }

    /**
     * The footer badge is shown only when both the badge text and the odds value are non-null. It
     * always uses the accent background.
     */
    @Override
    public void setAccaBoostFooterData(String badgeText, String oddsValue) {
        boolean visible = badgeText != null && oddsValue != null;
        if (visible) {
            mAccaBoostFooterContainer.setVisibility(View.VISIBLE);
            TextView titleView = mAccaBoostFooterContainer.findViewById(R.id.betslip_footer_acca_boost_title);
            titleView.setText(getAccaBoostBadgeText(badgeText));
            GradientDrawable bgDrawable = (GradientDrawable) titleView.getBackground();
            bgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour_accent));
            ((TextView) mAccaBoostFooterContainer.findViewById(R.id.betslip_footer_acca_boost_value)).setText(oddsValue);
        } else {
            mAccaBoostFooterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the upper-cased acca boost string directly to the badge text, with no separator.
     */
    private String getAccaBoostBadgeText(@Nonnull String badgeText) {
        return badgeText + getResources().getString(R.string.acca_boost).toUpperCase();
    }

    /**
     * True if any pick before the position is not expired. The loop casts every earlier item to a
     * pick row.
     */
    private boolean isNavigationUpEnabled(int currentPosition) {
        for (int i = 0; i < currentPosition; ++i) {
            if (!((RecyclerItemBetslip) mRecycler.getItem(i)).getBet().expired) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any item after the position, up to the end of the list, is not expired.
     */
    private boolean isNavigationDownEnabled(int currentPosition) {
        for (int i = currentPosition + 1; i < mRecycler.getItemsCount(); ++i) {
            if (!((RecyclerItemBetslip) mRecycler.getItem(i)).getBet().expired) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with 3 system rows: index 0 enables only the down arrow, index 2 enables only the up
     * arrow, and index 1 enables both.
     */
    private void refreshSystemKeyboardArrows() {
        int itemPosition = mSystemItem.getCurrentItemPosition();
        mKeyboardView.setNavigationUpEnabled(itemPosition != 0);
        mKeyboardView.setNavigationDownEnabled(itemPosition < mSystemItem.getCount() - 1);
    }

    private void refreshSingleKeyboardArrows() {
        int currentPosition = currentEditedItem.getPosition();
        mKeyboardView.setNavigationUpEnabled(isNavigationUpEnabled(currentPosition));
        mKeyboardView.setNavigationDownEnabled(isNavigationDownEnabled(currentPosition));
    }

    /**
     * The scroll range minus the offset minus the extent is the distance left to the bottom.
     * Subtracting the rows below the current one puts that row at the viewport bottom. Example:
     * range 3000, offset 1800, extent 1000, 4 rows, index 1, rows 100 px with a 2 px separator:
     * 200 - 204 scrolls up by 4 px.
     */
    private void systemItemPrecisionScroll() {
        int height = mRecycler.getRecyclerView().computeVerticalScrollRange();
        int scrollHeight = mRecycler.getRecyclerView().computeVerticalScrollOffset();
        int screenHeight = mRecycler.getRecyclerView().computeVerticalScrollExtent();
        int itemPosition = mSystemItem.getCurrentItemPosition();
        int separatorHeight = getResources().getDimensionPixelSize(R.dimen.separator_height);
        int systemItemHeight = getResources().getDimensionPixelSize(R.dimen.recycler_betslip_system_item_height);
        int systemHeight = (mSystemItem.getCount() - itemPosition - 1) * (systemItemHeight + separatorHeight);
        mRecycler.getRecyclerView().scrollBy(0, height - scrollHeight - (systemHeight + screenHeight));
    }

    @Override
    protected int getBottomOffsetForKeyboard() {
        // The base keyboard offset plus the footer height.
        return super.getBottomOffsetForKeyboard() + mFooter.getHeight();
    }

    @Override
    protected boolean isFlatHeaderSupported() {
        return true;
    }

    /**
     * Sets the view's bottom margin to the absolute value of (value minus keyboard height), minus
     * the footer height, and never below 0. Example: keyboard 800, footer 150 gives a margin of
     * 650 at value 0 and a margin of 0 at value 800.
     */
    private static class KeyboardOpenListener extends BetPlacementFragment.KeyboardListener {

        KeyboardOpenListener(View view, float footerBetslipFieldHeight) {
            super(view, footerBetslipFieldHeight);
        }

        @Override
        public void onAnimationProgressChanged(float value) {
            int margin = (int) (Math.abs(value - mKeyboardHeight) - mBetslipFooterHeight);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            lp.bottomMargin = margin > 0 ? margin : 0;
            mView.requestLayout();
        }
    }

    /**
     * Uses the same margin formula as the open listener, with negative results also clamped to 0.
     */
    private static class KeyboardCloseListener extends BetPlacementFragment.KeyboardListener {

        KeyboardCloseListener(View view, float footerBetslipFieldHeight) {
            super(view, footerBetslipFieldHeight);
        }

        @Override
        public void onAnimationProgressChanged(float value) {
            int margin = (int) (Math.abs(value - mKeyboardHeight) - mBetslipFooterHeight);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            lp.bottomMargin = margin >= 0 ? margin : 0;
            mView.requestLayout();
        }
    }
}
