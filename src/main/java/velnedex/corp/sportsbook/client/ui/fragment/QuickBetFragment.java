/*
 * Runs the quick-bet variant of the betslip as a sliding panel that lists one recycler row per
 * pick and shows a footer stake field and a total stake line. Tapping a stake either hands a free
 * bet to the presenter or adds a numeric keyboard under the main view and slides the root view up
 * by the keyboard's height. Closing slides it back down, removes the keyboard and clears the
 * edited item. Error show and remove runnables that arrive while the keyboard is opening or
 * closing are queued and replayed once it settles. Panel slides and enter or exit animations are
 * reported to the shared small-betslip slide handler.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.ItemSwipeHelper;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.RemovableItemSwipeListener;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickBetslip;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.client.ui.view.keyboard.BetslipKeyboardView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.betting.QuickBetPresenter;
import velnedex.corp.sportsbook.core.betting.view.IQuickBetslipView;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class QuickBetFragment extends BetPlacementFragment<QuickBetPresenter, IQuickBetslipView> implements IQuickBetslipView
{
    /**
     * Text of the total stake line, filled by updateTotalStakeValue and shown or hidden through
     * totalStakeContainer.
     */
    private TextView        totalStakeValue;
    private LinearLayout    totalStakeContainer;
    /**
     * Starts CLOSED and is meant to be changed only through setKeyboardState, so that reaching
     * OPENED or CLOSED also flushes queued error actions.
     */
    private IKeyboardView.State mKeyboardState = IKeyboardView.State.CLOSED;
    /**
     * Error show and remove runnables that arrived while the keyboard was OPENING or CLOSING. They
     * run in arrival order and are then cleared by setKeyboardState.
     */
    private final List<Runnable>        mPendingErrorActions = new LinkedList<>();
    /**
     * Created in openKeyboard and set back to null when the close animation ends.
     * onBetInputClicked treats null as meaning no keyboard is shown.
     */
    private BetslipKeyboardView mKeyboardView;
    /**
     * Close animation built in closeKeyboard. exit pauses it if it is running, and onDetach
     * cancels it if it is paused.
     */
    private AnimatorSet         mAnimatorSetKB;

    @Override
    protected QuickBetPresenter createPresenter(IClientContext clientContext)
    {
        return new QuickBetPresenter(clientContext);
    }

    @Override
    public PageType getType()
    {
        return PageType.BETSLIP_QUICK;
    }

    @Override
    protected void setupItemSwipeListener()
    {
        mOnItemTouchListener = new ItemSwipeHelper(new RemovableItemSwipeListener<>(mRecycler), getActivity());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        // Gives the progress overlay full width and content height; the layout listener below then
        // stretches it to the main view.
        mProgress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Runs on every layout pass of the main view, so the progress view keeps the main view's
        // height and its bottom padding equals the footer height, which keeps its content above
        // the footer.
        mMainView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            mProgress.setMinimumHeight(mMainView.getHeight());
            View progress =mRootView.findViewById(R.id.betslip_progress_view);

            progress.getLayoutParams().height = mMainView.getHeight();
            progress.setPadding(progress.getPaddingLeft(),
                                progress.getPaddingTop(),
                                progress.getPaddingRight(),
                                mMainView.findViewById(R.id.betslip_footer).getHeight());
        });

        totalStakeContainer = (LinearLayout) rootView.findViewById(R.id.betslip_quick_total_stake_container);
        totalStakeValue = (TextView) rootView.findViewById(R.id.betslip_quick_total_stake_value);

        // This variant shows no separator above the footer.
        rootView.findViewById(R.id.betslip_footer_top_separator).setVisibility(View.GONE);
    }

    @Override
    protected void setupDraggingView()
    {
        // The whole fragment view acts as the drag handle of the sliding panel.
        mSlidingPanel.setDragView(getView());
    }

    @Override
    Animator getEnterAnimator()
    {
        // Shared singleton. During the enter animation it receives the container height together
        // with each animated value.
        RecyclerNavigationManager.SmallBetslipSlideHandler smallBetslipUpAnimation = RecyclerNavigationManager.SmallBetslipSlideHandler.getInstance();

        final Animator animator = BetslipFragmentAnimator.getEnterAnimator(mRootView,
                                                                          getFragmentAnimationDuration(), a -> {
                    float alpha = (float) a.getAnimatedValue();
                    smallBetslipUpAnimation.notifyPanelSlideUp(getContentView().getHeight(), alpha);
                });
        // Both cancel and end report finish, so the handler is notified whichever way the enter
        // animation stops.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                smallBetslipUpAnimation.notifySlideAnimFisnish();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                smallBetslipUpAnimation.notifySlideAnimFisnish();
            }
        });
        return animator;
    }

    @Override
    Animator getInternalExitAnimator()
    {
        // Only the animated value is reported on internal exit, with no height.
        return BetslipFragmentAnimator.onInternalExit(mRootView, a -> {
            final float alpha = (float) a.getAnimatedValue();
            RecyclerNavigationManager.SmallBetslipSlideHandler.getInstance().notifyPanelSlideDown(alpha);
        });
    }

    @Override
    protected int getBottomOffsetForKeyboard()
    {
        // The quick betslip adds no extra keyboard offset, so KeyboardOpenListener is given 0.
        return 0;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset)
    {
        super.onPanelSlide(panel, slideOffset);

        // Total travel of the panel. For example, a slide range of 600 and a panel height of 100
        // give 700, so an offset of 1 reports 0, 0.5 reports 350 and 0 reports 700, the distance
        // the panel has moved down.
        int slideRange      = mSlidingPanel.getSlideRange() +
                              mSlidingPanel.getPanelHeight();

        RecyclerNavigationManager.SmallBetslipSlideHandler.getInstance().notifyPanelSlideDown(slideRange * (1 - slideOffset));
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
    {
        super.onPanelStateChanged(panel, previousState, newState);
        // A fully expanded panel counts as a finished slide for the handler, the same as a
        // finished enter animation.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            RecyclerNavigationManager.SmallBetslipSlideHandler.getInstance().notifySlideAnimFisnish();
        }
    }

    @Override
    public boolean exit()
    {
        // While the keyboard is mid-transition, a running close animation is paused rather than
        // left running during exit. onDetach later cancels it.
        switch (mKeyboardState)
        {
            case OPENING:
            case CLOSING: {
                if (mAnimatorSetKB != null && mAnimatorSetKB.isRunning()) {
                    mAnimatorSetKB.pause();
                }
                break;
            }
        }
        return super.exit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling a paused Animator reports its end to listeners, so the cleanup in
        // closeKeyboard's onAnimationEnd still removes the keyboard and sets CLOSED.
        if (mAnimatorSetKB != null && mAnimatorSetKB.isPaused()) {
            mAnimatorSetKB.cancel();
        }
    }

    @Override
    TextView onCreateFooterStakeValueView()
    {
        // The theme wrapper applies the footer stake style. The id matches the case in
        // onViewClick, and clicks return to this fragment.
        StakeView stakeView = new StakeView(new ContextThemeWrapper(getContext(), R.style.BetslipFooterStake));
        stakeView.setFreeBetBadgeBgColor(R.color.betslip_main_freebet_badge_background_color);
        stakeView.setId(R.id.betslip_footer_stake_value);
        stakeView.setOnClickListener(this);

        return stakeView;
    }

    @Override
    protected void onBecomeActive()
    {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public void onViewClick(View v)
    {
        super.onViewClick(v);

        final int viewId = v.getId();

        switch (viewId)
        {
            case R.id.betslip_footer_stake_value:
                // A tap on the footer stake edits the first row. An empty list is ignored, and the
                // cast holds because formingItemList builds only RecyclerItemQuickBetslip items.
                if (mRecycler.getItems().size() > 0) {
                    onBetInputClicked((RecyclerItemQuickBetslip) mRecycler.getItem(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setStakeViewDefault()
    {
        // Posted through mHandler like the other view updates. Only FREEZE and DISABLED are reset
        // to DEFAULT, EDIT and other modes are kept, and the title colour and click listener are
        // always restored.
        mHandler.post(() -> {

            StakeView stakeView = (StakeView)mFooterStakeValue;
            StakeView.Mode mode = stakeView.getMode();

            switch (mode)
            {
                case FREEZE:
                case DISABLED: {
                    stakeView.setMode(StakeView.Mode.DEFAULT);
                    break;
                }
                default:
                    break;
            }

            mFooterStakeTitle.setTextColor(ContextCompat.getColor(stakeView.getContext(), R.color.betslip_info_title_text_color));
            stakeView.setOnClickListener(this);
        });
    }

    @Override
    public void showStakeUserEntered(final String userStake)
    {
        mHandler.post(() -> {
            // The entered stake is echoed only while a row is being edited.
            if (currentEditedItem != null) {
                mFooterStakeValue.setText(userStake);
            }
        });
    }

    @Override
    public void setStakeValue(@Nonnull final String fieldTitleText, final String betSlipStake)
    {
        mHandler.post(() -> {
            // Skipped in EDIT mode so that a value pushed by the presenter does not overwrite what
            // the user is typing.
            if (((StakeView) mFooterStakeValue).getMode() != StakeView.Mode.EDIT)
                mFooterStakeValue.setText(betSlipStake);
        });
    }

    @Override
    public void onBetPicked(final RecyclerItemQuickBetslip item, final boolean focusOnStake)
    {
    }

    @Override
    public void setListData(@Nonnull Collection<AbsBetPlacementPresenter.PickData> picks, Collection<BetslipPresenter.SystemData> systems)
    {
        // Systems are ignored here. The list is built on the calling thread, and only the recycler
        // update is posted.
        List<RecyclerItem> items = formingItemList(picks, null);

        mHandler.post(() -> {
            mRecycler.updateItems(items);
            if(mRecycler.getItemsCount()>0) {
                // Forces the first row to rebind even when the update leaves it in place.
                mRecycler.notifyItemChanged(0);
            }
        });
    }

    @Override
    public void onBetRemove(AbsBetPlacementPresenter.PickData pick)
    {
        // Before the pick is removed, the list is held at least as tall as its first row, measured
        // with decorations. This expects a visible first child.
        View child = mRecycler.getRecyclerView().getChildAt(0);
        int layoutHeight = 0;

        if(child.getLayoutParams() != null){
            layoutHeight = mRecycler.getRecyclerView().getLayoutManager().getDecoratedMeasuredHeight(child);
        }

        mRecycler.getRecyclerView().setMinimumHeight(layoutHeight);

        super.onBetRemove(pick);
    }

    @Override
    List<RecyclerItem> formingItemList(Collection<AbsBetPlacementPresenter.PickData> picks, Collection<BetslipPresenter.SystemData> systems)
    {
        // Creates one quick-bet row per pick in iteration order, with this fragment as the row's
        // view. systems is not read, and an empty collection gives an empty list.
        List<RecyclerItem> items = new ArrayList<>();

        for (AbsBetPlacementPresenter.PickData pick : picks)
            items.add(new RecyclerItemQuickBetslip(pick, this));

        return items;
    }

    @Override
    protected QuickBetFragment getIView()
    {
        return this;
    }

    @Override
    public IKeyboardView getKeyboardView()
    {
        return mKeyboardView;
    }

    @Override
    public void openKeyboard(@Nullable final IKeyboardView.OnAnimationProgressListener listener,
                             @Nullable final CharSequence input,
                             boolean isFreeBet)
    {
        // Only a CLOSED keyboard can open. Calls made while opening, opened or closing do nothing.
        if (getKeyboardState() == IKeyboardView.State.CLOSED)
        {
            setKeyboardState(IKeyboardView.State.OPENING);

            // A new keyboard is built on each open and placed below betslip_main inside the
            // container. The presenter is registered to receive its key input.
            mKeyboardView = new BetslipKeyboardView(getActivity());
            mKeyboardView.setText(input);
            RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            keyboardParams.addRule(RelativeLayout.BELOW, R.id.betslip_main);
            ((ViewGroup)mSlidedContentView.findViewById(R.id.betslip_container)).addView(mKeyboardView, keyboardParams);
            mKeyboardView.addKeyboardListener(mPresenter);
            mKeyboardView.open(0L, listener);
            // The keyboard's height is known only after its first layout. The listener removes
            // itself, so the slide animation is set up exactly once.
            mKeyboardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    mKeyboardView.removeOnLayoutChangeListener(this);

                    // Moves the root from keyboard height to 0 over 300 ms. With a 400 px keyboard
                    // the root starts 400 px lower and rises into place, revealing the keyboard.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, mKeyboardView.getHeight(), 0).setDuration(300);

                    if (listener != null) {
                        animator.addUpdateListener(animation -> listener.onAnimationProgressChanged(animation.getAnimatedFraction()));
                    }
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (listener != null) {
                                listener.onAnimationStarted();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onAnimationFinished();
                            }
                            // Setting OPENED at the end replays any error actions queued during
                            // the open.
                            setKeyboardState(IKeyboardView.State.OPENED);
                        }
                    });
                    animator.start();
                }
            });
        }
    }

    @Override
    public void closeKeyboard(@Nullable final IKeyboardView.OnAnimationProgressListener listener)
    {
        // Only an OPENED keyboard can close. Calls in any other state are ignored.
        if (getKeyboardState() == IKeyboardView.State.OPENED)
        {
            setKeyboardState(IKeyboardView.State.CLOSING);

            ((StakeView)mFooterStakeValue).setMode(StakeView.Mode.DEFAULT);
            // Returns the main view to content height, since showError may have shrunk it, then
            // waits for the resulting layout before measuring.
            mMainView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mMainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    mMainView.removeOnLayoutChangeListener(this);

                    // Width is exact, and a spec of 0 means UNSPECIFIED height, so the measured
                    // height is the main view's full content height.
                    mMainView.measure(View.MeasureSpec.makeMeasureSpec(mMainView.getWidth(), View.MeasureSpec.EXACTLY), 0);

                    // freeRoot is the space left in the root below the top margin, header, main
                    // content and keyboard. For example, 1800 - (100 + 150 + 900 + 700) = -50.
                    final int freeRoot = mRootView.getHeight() - (((ViewGroup.MarginLayoutParams)mSlidedContentView.getLayoutParams()).topMargin + getHeaderLayout().getHeaderHeight() + mMainView.getMeasuredHeight() + mKeyboardView.getHeight());
                    // A negative freeRoot shortens the slide. With the numbers above, 700 + (-50)
                    // = 650; when freeRoot is 0 or more the full keyboard height is used.
                    final float toAnimate = freeRoot < 0 ? (float)(mKeyboardView.getHeight() + freeRoot) : mKeyboardView.getHeight();

                    mAnimatorSetKB = new AnimatorSet();
                    // Slides the root down by toAnimate over 300 ms, the reverse of the opening
                    // slide.
                    mAnimatorSetKB.play(ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, 0, toAnimate).setDuration(300));
                    mAnimatorSetKB.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            // The keyboard's own close starts with the slide and is given the
                            // presenter. The null check covers a keyboard already removed.
                            if (mKeyboardView != null) {
                                mKeyboardView.close(0L, null, mPresenter);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            // Translation is reset before the keyboard is removed, and CLOSED is
                            // set last so that the queued error actions run against the final
                            // layout.
                            mRootView.setTranslationY(0);
                            ((ViewGroup)mSlidedContentView.findViewById(R.id.betslip_container)).removeView(mKeyboardView);
                            currentEditedItem = null;
                            mKeyboardView = null;
                            setKeyboardState(IKeyboardView.State.CLOSED);
                        }
                    });
                    mAnimatorSetKB.start();
                }
            });
            // Requests the layout that fires the listener above.
            mMainView.requestLayout();
        }
    }

    @Override
    public void onBetInputClicked(RecyclerItemQuickBetslip item)
    {
        // With no keyboard shown, a free bet goes to the presenter, and any other bet enters EDIT
        // mode and opens the keyboard with its formatted stake.
        if (mKeyboardView == null)
        {
            if (item.getBet().stake.isFreeBet()) {
                mPresenter.onFreeBetInputClicked(this, item.getFreeBetId(), item.getBet().selectionID);
            }
            else
            {
                ((StakeView) mFooterStakeValue).setMode(StakeView.Mode.EDIT);
                openKeyboard(new KeyboardOpenListener(mMainView, getBottomOffsetForKeyboard()),
                            Formatter.formatDisplayStake(item.getBet().stake.getStake()),
                            item.getBet().stake.isFreeBet());
                currentEditedItem = item;
                mPresenter.onBetInputClicked(this, item.getBet());
            }
        }
        else if (currentEditedItem != null)
        {
            mRecycler.notifyItemChanged(currentEditedItem.getPosition());
            mPresenter.onBetInputClicked(this, item.getBet());
            currentEditedItem = item;

            mKeyboardView.clearEnteredText();
        }
    }

    @Override
    public void setKeyboardDoneEnabled(boolean enabled)
    {
        // A local copy lets the null check and the call use the same reference.
        BetslipKeyboardView keyboardView = mKeyboardView;

        if (keyboardView != null) {
            keyboardView.enableDoneButton(enabled);
        }
    }

    @Override
    public void keyboardSwitchFreeBetOn(boolean isFreeBet)
    {
    }

    @Override
    public void freeBetSwitcherChangedOn(boolean isOn)
    {
        ((StakeView)mFooterStakeValue).setFreeBet(isOn);
    }

    @Override
    public void updateCurrentSystemEditingFreeBetStake(boolean isOn)
    {

    }

    @Override
    public void showError(final velnedex.corp.sportsbook.core.betting.Error.Type type, final Map<String, String> error)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error block is made visible at once, even when the layout work below is
                // deferred.
                mGeneralError.setVisibility(View.VISIBLE);

                // Layout work is done only when the keyboard is settled. Otherwise this same
                // runnable is queued and rerun by setKeyboardState.
                if (mKeyboardState == IKeyboardView.State.OPENED || mKeyboardState == IKeyboardView.State.CLOSED) {
                    if (getKeyboardState() == IKeyboardView.State.OPENED) {
                        mMainView.measure(View.MeasureSpec.makeMeasureSpec(mMainView.getWidth(), View.MeasureSpec.EXACTLY), 0);
                        // total is how far the content overflows the root with the keyboard open.
                        // For example, 100 + 150 + 700 + 900 - 1800 = 50, so the main view is
                        // capped at 900 - 50 = 850.
                        int total = ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin +
                                    getHeaderLayout().getHeaderHeight() +
                                    mKeyboardView.getHeight() + mMainView.getMeasuredHeight() - mRootView.getHeight();

                        if (total > 0) {
                            mMainView.getLayoutParams().height = mMainView.getMeasuredHeight() - total;
                            mMainView.requestLayout();
                        }
                    } else if (mMainView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        mMainView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mMainView.requestLayout();
                    }

                    String errorString = getErrorString(type, error);

                    mGeneralErrorText.setText(errorString);
                    mGeneralErrorText.requestLayout();

                } else {
                    // this is the anonymous Runnable, so the whole error display is replayed
                    // later.
                    mPendingErrorActions.add(this);
                }
            }
        });
    }

    @Override
    public void setStakeViewHighlighted(boolean isHighlighted)
    {
        mHandler.post(() -> ((StakeView)mFooterStakeValue).setHighlighted(isHighlighted));
    }

    @Override
    public void removeError()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGeneralError.setVisibility(View.GONE);
                if (mKeyboardState == IKeyboardView.State.OPENED || mKeyboardState == IKeyboardView.State.CLOSED) {
                    // The cap is removed only while a keyboard exists. Without one, closeKeyboard
                    // has already restored content height.
                    if (mKeyboardView != null && mMainView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        mMainView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mMainView.requestLayout();
                    }

                    mGeneralErrorText.setText("");
                    // The parent is laid out again so it can take up the space freed by the hidden
                    // error.
                    mMainView.getParent().requestLayout();
                } else {
                    mPendingErrorActions.add(this);
                }
            }
        });
    }

    private void setKeyboardState(IKeyboardView.State state)
    {
        // Assigns the state, then switches on it. On OPENED or CLOSED the queued actions run
        // synchronously in order and then the queue is cleared. They cannot requeue themselves,
        // because the state they check is already settled.
        switch (mKeyboardState = state)
        {
            case OPENED:
            case CLOSED:
                for (Runnable action : mPendingErrorActions) {
                    action.run();
                }
                mPendingErrorActions.clear();
                break;
            default:
                break;
        }
    }

    @Override
    public IKeyboardView.State getKeyboardState()
    {
        return mKeyboardState;
    }

    public View getContentView() {
        // The container that hosts the keyboard. Its height is what the enter animator reports.
        return mSlidedContentView.findViewById(R.id.betslip_container);
    }

    @Override
    public void showTotalStake(final boolean value)
    {
        mHandler.post(() -> totalStakeContainer.setVisibility(value ? View.VISIBLE : View.GONE));
    }

    @Override
    public void updateTotalStakeValue(final String value, final String currency)
    {
        // Value and currency are joined with no separator, so "10.00" and "EUR" are shown as
        // "10.00EUR".
        mHandler.post(() -> totalStakeValue.setText(value.concat(currency)));
    }

    /**
     * Keyboard progress listener that shrinks the given view when the space left in its parent
     * drops below the view's height. It never grows the view.
     */
    private static class KeyboardOpenListener extends KeyboardListener
    {
        /**
         * marginTop is passed to the superclass as given. From onBetInputClicked it is
         * getBottomOffsetForKeyboard, which is 0.
         */
        KeyboardOpenListener(View view, float marginTop)
        {
            super(view, marginTop);
        }

        @Override
        public void onAnimationProgressChanged(float progress)
        {
            // Turns the reported progress into a distance by comparing it with mKeyboardHeight.
            progress = Math.abs(progress - mKeyboardHeight);
            // freeSpace is the parent height minus that distance. For example, a parent of 1800
            // and a distance of 700 leave 1100.
            final int freeSpace = ((View)mView.getParent()).getHeight() - (int)progress;

            // The view is resized only when it is taller than freeSpace. With 1100 free, a 1200 px
            // view becomes 1100 and a 1000 px view is left alone.
            if (freeSpace < mView.getHeight()) {
                mView.getLayoutParams().height = freeSpace;
                mView.requestLayout();
            }
        }
    }
}
