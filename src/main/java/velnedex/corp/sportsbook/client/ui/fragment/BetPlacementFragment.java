/*
 * Base fragment for a sliding bet placement panel. It inflates the betslip layout and wires up the
 * list, the submit button, the footer stake row, the free bet line and a general error box. It
 * sends clicks and list-item callbacks to the presenter. Most view methods called by the presenter
 * post their UI changes through mHandler, so they run in order on the handler's thread. The
 * general error button stores the string resource it shows as its tag; the show, hide and click
 * code all read that tag. Subclasses supply the footer stake value view, the swipe listener and
 * the list items.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickBetslip;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.BetPlacementAnimator;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.LoadingView;
import velnedex.corp.sportsbook.client.ui.view.SubmitButton;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.betting.view.IBettingView;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * P is a presenter bound to the view type V, so mPresenter calls can take getIView() and this.
 */
public abstract class BetPlacementFragment<P extends AbsBetPlacementPresenter<V>, V extends IBetPlacementView> extends SlidingDialogFragmentWithHeader<P, V> implements IBetPlacementView, RecyclerItemQuickBetslip.Callback {

    View mMainView;
    RecyclerImpl mRecycler;
    TextView mGeneralErrorText;
    TextView mGeneralErrorButton;
    ViewGroup mGeneralError;
    SubmitButton mSubmitButton;
    View mProgress;
    TextView mProgressOddsChanged;
    /**
     * Set by setupItemSwipeListener, added to the list in onViewCreated and removed in
     * onDestroyView.
     */
    protected RecyclerView.OnItemTouchListener mOnItemTouchListener;
    RecyclerItemQuickBetslip currentEditedItem;
    protected BetPlacementAnimator mAnimator;

    View mAccaBoostContainer;
    View mAccaBoostFooterContainer;

    ViewGroup mFooterStakeContainer;
    TextView mFooterStakeTitle;
    TextView mFooterStakeValue;
    View mFooterStakeFreeBetContainer;
    TextView mFooterStakeFreeBetValue;
    TextView mFreeBetTitleLeft;
    TextView mFreeBetTitleRight;
    /**
     * Holds the last free bet title template, including its {free_bet} placeholder.
     * updateStakeFreeBetTitle compares against it so an unchanged title is not split again.
     */
    String mFooterFreeBetTitle = "";

    /**
     * Spinner inside the general error box, shown while a stake update is in progress.
     */
    private LoadingView mGeneralErrorLoadingView;

    /**
     * Keeps content the keyboard covers above the footer by offsetting it by the footer's height.
     */
    protected int getBottomOffsetForKeyboard() {
        return getFooterLayout().getFooterHeight();
    }

    @Override
    public IKeyboardView.State getKeyboardState() {
        final IKeyboardView keyboardView = getKeyboardView();
        // A missing keyboard view counts as CLOSED, so clicks and back presses are not ignored.
        return keyboardView != null ? keyboardView.getState() : IKeyboardView.State.CLOSED;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_betslip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMainView = view.findViewById(R.id.betslip_main);
        mSubmitButton = view.findViewById(R.id.button_place_bet);
        mRecycler = new RecyclerImpl(view.findViewById(R.id.betslip_recycler));
        mProgress = view.findViewById(R.id.betslip_betplacement_process);
        // Anonymous animator that routes removal animation start and end to the fragment's hooks;
        // the end hook notifies the presenter.
        mAnimator = new BetPlacementAnimator() {
            @Override
            public void onRemoveStarting(RecyclerView.ViewHolder item) {
                BetPlacementFragment.this.onBetRemoveWithAnimationStarting();
            }

            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder item) {
                BetPlacementFragment.this.onBetRemoveWithAnimationFinished();
            }
        };
        mRecycler.getRecyclerView().setItemAnimator(mAnimator);
        mProgressOddsChanged = mProgress.findViewById(R.id.betslip_betplacement_process_odds_change);

        mFooterStakeContainer = view.findViewById(R.id.betslip_footer_stake_container);
        // Each assignment happens inside addView, so the label is added before the value. Both
        // views come from the factory methods, the value view from a subclass.
        mFooterStakeContainer.addView(mFooterStakeTitle = onCreateFooterStakeLabelView());
        mFooterStakeContainer.addView(mFooterStakeValue = onCreateFooterStakeValueView());

        mFooterStakeFreeBetContainer = view.findViewById(R.id.betslip_footer_stake_free_bet_container);
        mFooterStakeFreeBetValue = mFooterStakeFreeBetContainer.findViewById(R.id.betslip_footer_stake_free_bet_value);
        mFreeBetTitleLeft = mFooterStakeFreeBetContainer.findViewById(R.id.bet_placement_footer_free_bet_title_left);
        mFreeBetTitleRight = mFooterStakeFreeBetContainer.findViewById(R.id.bet_placement_footer_free_bet_title_right);
        // Sets the initial split title from the resource. The template must contain {free_bet}:
        // otherwise indexOf gives -1 and substring(0, -1) throws.
        updateFreeBetTitle(getResources().getString(R.string.bs_stake_free_bet));

        mGeneralError = view.findViewById(R.id.betslip_general_error_container);
        mGeneralErrorButton = mGeneralError.findViewById(R.id.betslip_general_error_btn);
        mGeneralErrorText = mGeneralError.findViewById(R.id.betslip_general_error_text);

        // The fragment handles both clicks, and onViewClick tells them apart by view id.
        mSubmitButton.setOnClickListener(this);
        mGeneralErrorButton.setOnClickListener(this);
        mGeneralErrorLoadingView = mGeneralError.findViewById(R.id.betslip_general_error_loading);

        // Must run before the next line, which registers mOnItemTouchListener on the list.
        setupItemSwipeListener();

        mRecycler.addOnItemTouchListener(mOnItemTouchListener);

        // Draws the betslip separator drawable between vertical list rows.
        final DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.betslip_recycler_separator));
        mRecycler.getRecyclerView().addItemDecoration(itemDecoration);
    }

    /**
     * Splits the template around {free_bet} into the two side labels, leaving the value to be
     * shown between them. For "Use {free_bet} now", left becomes "Use " and right becomes " now".
     * A side that ends up empty is set to GONE, for example the left side when the placeholder
     * starts the string.
     */
    private void updateFreeBetTitle(@Nonnull String freeBetTitle) {
        this.mFooterFreeBetTitle = freeBetTitle;
        final String freebetValuePlaceholder = "{free_bet}";

        final int startIndex = mFooterFreeBetTitle.indexOf(freebetValuePlaceholder);
        String titlePartLeft = mFooterFreeBetTitle.substring(0, startIndex);
        String titlePartRight = mFooterFreeBetTitle.substring(startIndex + freebetValuePlaceholder.length());

        mFreeBetTitleLeft.setVisibility(Strings.isNullOrEmpty(titlePartLeft) ? View.GONE : View.VISIBLE);
        mFreeBetTitleRight.setVisibility(Strings.isNullOrEmpty(titlePartRight) ? View.GONE : View.VISIBLE);

        mFreeBetTitleLeft.setText(titlePartLeft);
        mFreeBetTitleRight.setText(titlePartRight);
    }

    /**
     * The label is 15dip and one line long. Width 0 with weight 1 makes it fill whatever space the
     * value view leaves in the row, centred vertically.
     */
    TextView onCreateFooterStakeLabelView() {
        final TextView result = new BaseTextView(getActivity());
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        result.setText(R.string.bs_stake);
        result.setLines(1);
        result.setTextColor(ContextCompat.getColor(getActivity(), R.color.betslip_info_title_text_color));
        result.setId(R.id.betslip_footer_stake_label);

        LinearLayout.LayoutParams stakeViewLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        stakeViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        result.setLayoutParams(stakeViewLayoutParams);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated.
        mRecycler.removeOnItemTouchListener(mOnItemTouchListener);
    }

    @Override
    public void showBetPlacementProgress(final ISettings.OddsAcceptance oa) {
        mHandler.post(() -> {
            // An OddsAcceptance with no case here leaves the previous text, but the progress view
            // is still shown.
            switch (oa) {
                case ANY:
                    mProgressOddsChanged.setText(R.string.bs_accepting_any_odds);
                    break;
                case HIGHER:
                    mProgressOddsChanged.setText(R.string.bs_accepting_higher_odds);
                    break;
                case NOT:
                    mProgressOddsChanged.setText(R.string.bs_accepting_not_change_odds);
                    break;
                default:
                    break;
            }
            mProgress.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setToReturnValue(@Nonnull final String toReturnText,
                                 @Nonnull final String toReturnValue) {
        mHandler.post(() -> mSubmitButton.setBottomValue(toReturnText, toReturnValue));
    }

    @Override
    public final void setStakeViewDisabled() {
        mHandler.post(() -> {
            // Assumes the subclass's value view is a StakeView, or the cast fails. The mode is
            // read before it changes, so the keyboard is closed only if the user was editing the
            // stake.
            final StakeView.Mode lastMode = ((StakeView) mFooterStakeValue).getMode();
            ((StakeView) mFooterStakeValue).setMode(StakeView.Mode.DISABLED);
            if (lastMode == StakeView.Mode.EDIT) {
                closeKeyboard(null);
            }
            // An empty listener replaces any earlier one, so taps on the disabled stake do
            // nothing.
            mFooterStakeValue.setOnClickListener(v -> {});
        });
    }

    @Override
    public abstract void showStakeUserEntered(final String newStake);

    @Override
    public void setStakeFreeBetValue(final String freeBetTitle, final String freeBetValue) {
        mHandler.post(() -> {
            // A null or empty value hides the row. Otherwise the title and value are joined with
            // no separator, so "Free bet: " and "5.00" show as "Free bet: 5.00".
            if (Strings.isNullOrEmpty(freeBetValue)) {
                mFooterStakeFreeBetContainer.setVisibility(View.GONE);
            } else {
                mFooterStakeFreeBetValue.setText(freeBetTitle.concat(freeBetValue));
                mFooterStakeFreeBetContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateStakeFreeBetTitle(@Nonnull String freeBetTitle) {
        // The check runs on the calling thread, but the field only changes when the posted split
        // runs.
        if (!mFooterFreeBetTitle.equals(freeBetTitle)) {
            mHandler.post(() -> updateFreeBetTitle(freeBetTitle));
        }
    }

    @Override
    public void setEnabledSubmitButton(final boolean isEnabled) {
        mHandler.post(() -> mSubmitButton.setEnabled(isEnabled));
    }

    @Override
    public final void setSubmitState(@Nonnull final IBetPlacementPresenter.SubmitState submitState, final boolean enabled, final boolean accaBoostActive) {
        mHandler.post(() -> mSubmitButton.applySubmitButtonState(submitState, enabled, accaBoostActive));
    }

    /**
     * Several callbacks are empty here; subclasses may override them.
     */
    @Override
    public void showUpdateStakeButton() {}

    @Override
    public void hideUpdateStakeButton() {}

    @Override
    public void showSettingsButton() {
        mHandler.post(() -> showGeneralErrorButton(R.string.settings_settings));
    }

    @Override
    public void hideSettingsButton() {
        mHandler.post(() -> hideGeneralErrorButton(R.string.settings_settings));
    }

    @Override
    public void showVerifyButton() {
        mHandler.post(() -> showGeneralErrorButton(R.string.verify));
    }

    @Override
    public void hideVerifyButton() {
        mHandler.post(() -> hideGeneralErrorButton(R.string.verify));
    }

    @Override
    public void showContactUsButton() {
        mHandler.post(() -> showGeneralErrorButton(R.string.restrict_action_contact_us_button_title));
    }

    @Override
    public void hideContactUsButton() {
        mHandler.post(() -> hideGeneralErrorButton(R.string.restrict_action_contact_us_button_title));
    }

    @Override
    public void showDepositButton() {
        mHandler.post(() -> showGeneralErrorButton(R.string.deposit));
    }

    @Override
    public void hideDepositButton() {
        mHandler.post(() -> hideGeneralErrorButton(R.string.deposit));
    }

    @Override
    public void showUpdateStakeLoadingView() {
        mHandler.post(() -> mGeneralErrorLoadingView.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideUpdateStakeLoadingView() {
        mHandler.post(() -> mGeneralErrorLoadingView.setVisibility(View.GONE));
    }

    /**
     * The tag records which action the shared button currently stands for; onViewClick dispatches
     * on it.
     */
    private void showGeneralErrorButton(int stringId) {
        mGeneralErrorButton.setVisibility(View.VISIBLE);
        mGeneralErrorButton.setText(stringId);
        mGeneralErrorButton.setTag(stringId);
    }

    /**
     * Hides only if the button still shows this same action. So hideVerifyButton after
     * showDepositButton leaves the deposit button visible.
     */
    private void hideGeneralErrorButton(int stringId) {
        Object tag = mGeneralErrorButton.getTag();

        if (tag instanceof Integer && ((Integer)tag) == stringId) {
            mGeneralErrorButton.setTag(null);
            mGeneralErrorButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStakeViewDefault() {}

    protected abstract void setupItemSwipeListener();

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Clicks are ignored while the keyboard is animating, so taps during a transition have no
        // effect.
        switch (getKeyboardState()) {
            case OPENING:
            case CLOSING:
                return;
            default:
                break;
        }

        final int id = view.getId();
        if (id == R.id.button_place_bet) {
            final SubmitButton submitButton = (SubmitButton)view;

            // Sends a tracking event matching the button's state. The presenter is told about the
            // submit in every state, including states with no event.
            if (submitButton.getSubmitState() == IBetPlacementPresenter.SubmitState.REMOVE_EXPIRED) {
                UITrackDispatcher.IMPL.onRemoveBetButtonClick();
            } else if (submitButton.getSubmitState() == IBetPlacementPresenter.SubmitState.ACCEPT) {
                UITrackDispatcher.IMPL.onAcceptAndPlaceBetButtonClick();
            } else if (submitButton.getSubmitState() == IBetPlacementPresenter.SubmitState.READY) {
                UITrackDispatcher.IMPL.onPlaceBetButtonClick();
            }
            mPresenter.onSubmitClicked(getIView());
        } else if (id == R.id.betslip_general_error_btn) {
            // Without an Integer tag nothing happens; each known resource id maps to one presenter
            // action.
            Object object = mGeneralErrorButton.getTag();

            if (object instanceof Integer) {
                int stringId = (Integer) object;
                if (stringId == R.string.settings_settings) {
                    mPresenter.onBettingSettingsClicked(getIView());
                } else if (stringId == R.string.deposit) {
                    mPresenter.onDepositClicked(getIView());
                    UITrackDispatcher.IMPL.onDepositButtonClicked(PageType.BETSLIP);
                } else if (stringId == R.string.bs_update_max_stake_button) {
                    mPresenter.onUpdateStakeClicked(getIView());
                } else if (stringId == R.string.verify) {
                    mPresenter.onVerifyButtonClicked(getIView());
                } else if (stringId == R.string.restrict_action_contact_us_button_title) {
                    mPresenter.onContactUsButtonClicked(getIView());
                }
            }
        } else if (id == R.id.header_icon_betslip_settings) {
            mPresenter.onBettingSettingsClicked(getIView());
        } else if (id == R.id.header_icon_collapse) {
            exit();
        }
    }

    @Override
    public void onBetRemove(AbsBetPlacementPresenter.PickData data) {
        // The presenter is told first. The keyboard is closed only while the fragment is still
        // attached to its activity.
        mPresenter.onBetRemove(this, data);
        if (isAdded()) {
            closeKeyboard(null);
        }
    }

    public void onBetRemoveWithAnimationStarting() {}

    /**
     * Called from the animator's onRemoveFinished once a removal animation ends.
     */
    public void onBetRemoveWithAnimationFinished() {
        mPresenter.onBetRemovedWithAnimation();
    }

    @Override
    public void onRecyclerViewBlocked(boolean block) {
        // Lets a list item pause or resume data updates to the list, for example while it is being
        // interacted with.
        mRecycler.onBlockDataUpdates(block);
    }

    @Override
    public void onBetClicked(RecyclerItemQuickBetslip item) {
        mPresenter.onBetClicked(item.getBet());
    }

    @Override
    public boolean onActivityBackPressed() {
        // With the keyboard OPENED, back cancels through the presenter. With no keyboard view, the
        // superclass handles back. In every other case the press is only consumed, and true is
        // always returned.
        final IKeyboardView.State kbdState = getKeyboardState();
        if (kbdState == IKeyboardView.State.OPENED) {
            mPresenter.onCancelClicked();
        } else if (getKeyboardView() == null) {
            super.onActivityBackPressed();
        }
        return true;
    }

    /**
     * Resolves the text for the error type, then replaces each params key literally with its
     * value. For example, {"{stake}": "10"} turns "Max {stake}" into "Max 10".
     */
    protected final String getErrorString(Error.Type type, Map<String, String> params) {
        String errorString = ResourceIdHolder.stringFromEnum(type, getActivity());
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entity : entrySet) {
                errorString = errorString.replace(entity.getKey(), entity.getValue());
            }
        } else if (Error.Type.STAKE_ADJUSTED_ONE_BET == type) {
            // With no params, this error type's placeholder is removed so it never shows raw.
            errorString = errorString.replace("{max_stake_value_with_currency}", "");
        }
        return errorString;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);

        // The content moves down as the panel closes. With a panel height of 800, an offset of 1
        // gives 0, 0.5 gives 400, and 0 gives 800.
        final float contentViewY = (1f - slideOffset) * mSlidingPanel.getPanelHeight();
        mSlidedContentView.setTranslationY(contentViewY);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);

        // A fully collapsed panel removes this page from navigation, but only while the fragment
        // is attached.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && isAdded()) {
            mNavigation.removePage(this, false);
        }
    }

    @Override
    void onPanelCollapsedWithSwipe() {
        // Only swipe-driven collapses reach here, reported with this page's type.
        mPresenter.onCollapsedWithSwipe(getType());
    }

    @Override
    public void onFreeBetClicked(AbsBetPlacementPresenter.PickData data) {
        mPresenter.onFreeBetButtonClicked(this, data);
    }

    @Override
    public void setEnteredStakeValid(boolean valid) {}

    @Override
    public void onEachWayChecked(AbsBetPlacementPresenter.PickData data, boolean found) {
        // A null pick is passed as a null selection id.
        mPresenter.eachWayChecked(data != null ? data.selectionID : null, found);
    }

    @Override
    public void showBetslipProgress(boolean isShown) {
        // Not posted through mHandler, so callers must already be on the UI thread, as Android
        // requires for view changes. The view is looked up in mRootView on each call.
        mRootView.findViewById(R.id.betslip_progress_view).setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean exit() {
        // mAnimator is asked first and is given super::exit. If it reports an animation running,
        // or the panel is already closing, this returns false without exiting here.
        if (!mAnimator.isRunning(super::exit)) {
            if (!isClosing()) {
                return super.exit();
            }
        }
        return false;
    }

    /**
     * Subclasses supply the footer stake value view; setStakeViewDisabled needs it to be a
     * StakeView.
     */
    abstract TextView onCreateFooterStakeValueView();

    /**
     * Subclasses turn the presenter's picks and system bets into list items.
     */
    abstract List<RecyclerItem> formingItemList(Collection<AbsBetPlacementPresenter.PickData> picks, Collection<BetslipPresenter.SystemData> systems);

    /**
     * Keeps the target view, the footer height and the keyboard height in pixels for subclasses to
     * use. Its animation callbacks do nothing here.
     */
    protected static class KeyboardListener implements IKeyboardView.OnAnimationProgressListener {

        final View mView;
        final float mBetslipFooterHeight;
        final float mKeyboardHeight;

        KeyboardListener(final View view, final float betslipFooterHeight) {
            mView = view;
            mKeyboardHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_height);
            mBetslipFooterHeight = betslipFooterHeight;
        }

        @Override
        public void onAnimationStarted() {

        }

        @Override
        public void onAnimationProgressChanged(float progress) {

        }

        @Override
        public void onAnimationFinished() {

        }
    }
}
