/*
 * Shows the bet builder's selections in a sliding panel, with a footer stake field, a submit
 * button, a general error area and an on-screen stake keyboard, and acts as the view for
 * BetBuilderPresenter. The presenter drives the screen through the view methods, and most of them
 * post their change to mHandler. User clicks come in through onViewClick and are passed back to
 * the presenter. The footer StakeView mode decides whether incoming stake text is written. The
 * keyboard is created in openKeyboard and detached when its default close animation ends. Enter
 * and exit either grow or shrink the panel to the badge rectangle from the arguments, or slide the
 * whole root view, as isSimpleAnimation decides.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.ItemSwipeHelper;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.RemovableItemSwipeListener;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemBetBuilder;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.BetPlacementAnimator;
import velnedex.corp.sportsbook.client.ui.view.BaseRecyclerView;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.client.ui.view.Header;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetBuilder;
import velnedex.corp.sportsbook.client.ui.view.SubmitButton;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.client.ui.view.keyboard.BetslipKeyboardView;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Rectangle;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetBuilderPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.betting.OddsData;
import velnedex.corp.sportsbook.core.betting.view.IBetBuilderView;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This fragment shows current bets and controls to perform basic operations with the builder
 * like remove or edit selection. The whole view is a slidable panel.
 */
public class BetBuilderFragment
        extends SlidingDialogFragmentWithHeader<BetBuilderPresenter, IBetBuilderView>
        implements IBetBuilderView, RecyclerItemBetBuilder.Callback {

    RecyclerImpl mRecycler;
    View mBetBuilderFooter;
    TextView mFooterStakeTitle;
    StakeView mFooterStakeValue;
    ViewGroup mFooterStakeContainer;

    HeaderBetBuilder mHeaderContainer;
    ViewGroup mGeneralError;
    TextView mGeneralErrorButton;
    SubmitButton mSubmitButton;
    TextView mGeneralErrorText;

    View mProgress;
    TextView mProgressOddsChanged;

    private BetslipKeyboardView mKeyboardView;
    /**
     * Badge position from the "BADGE_RECTANGLE" argument, shifted up by the status bar height in
     * onCreate. It stays null when there are no arguments or no rectangle, and null forces the
     * simple enter and exit animations.
     */
    private Rect mBadgeRect = null;

    /**
     * Top offset of the panel content below the header: the expanded scoreboard header height,
     * plus header_top_margin only when no event widget page is open.
     */
    private int mHeaderPadding = 0;

    /**
     * Content top margin applied while bet placement progress is shown: header_top_margin plus
     * header_shadow_width, in pixels.
     */
    private int topMargin;
    private Drawable mProgressBackground;
    /**
     * Only assigned at its declaration, so getKeyboardState reports CLOSED whenever no keyboard
     * view exists.
     */
    private IKeyboardView.State mKeyboardState = IKeyboardView.State.CLOSED;
    protected BetPlacementAnimator mAnimator;
    protected RecyclerView.OnItemTouchListener mOnItemTouchListener;

    View mMainView;
    FontIconView mSettingIcon;
    FontIconView mDeleteAllIcon;
    View mChangeSelectionPreloadProgress;
    FontIconView mExpandCollapseIcon;
    /**
     * Z values of the bottom menu and footer captured in onCreate. The bottom-menu animators put
     * them back after raising them above the bet builder footer.
     */
    private float mBottomMenuZ = 0.0F;
    private float mFooterZ = 0.0F;

    @Override
    public void freeBetSwitcherChangedOn(boolean isOpened) {
        // Not used
    }

    @Override
    protected BetBuilderPresenter createPresenter(IClientContext clientContext) {
        return new BetBuilderPresenter(clientContext);
    }

    @Override
    protected Header createHeader(FragmentActivity activity) {
        // Each of the three header controls reports clicks to this fragment, and onViewClick
        // routes them to settings, delete-all or exit.
        mHeaderContainer = new HeaderBetBuilder(activity);
        mHeaderContainer.setViewOnClickListener(this, R.id.bet_builder_settings);
        mHeaderContainer.setViewOnClickListener(this, R.id.bet_builder_delete_all);
        mHeaderContainer.setViewOnClickListener(this, R.id.bet_builder_collapse_arrow);
        return mHeaderContainer;
    }

    @Override
    public PageType getType() {
        return PageType.BET_BUILDER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header margin plus shadow width, so a progress overlay stretched to full height starts
        // just under the header shadow.
        topMargin = getResources().getDimensionPixelSize(R.dimen.header_top_margin) +
            getResources().getDimensionPixelSize(R.dimen.header_shadow_width);
        mProgressBackground = getResources().getDrawable(R.drawable.bet_builder_progress_bkg);
        final int barHeight = UiTools.getActivityStatusBarHeight(getResources());
        if (getArguments() != null) {
            // The rectangle is shifted up by the status bar height so its coordinates count from
            // below the status bar. For example, a top of 300 with a 24 px bar becomes 276.
            Rectangle savedRect = (Rectangle) getArguments().getSerializable("BADGE_RECTANGLE");
            if (savedRect != null) {
                mBadgeRect = new Rect();
                mBadgeRect.set(savedRect.left, savedRect.top, savedRect.right, savedRect.bottom);
                mBadgeRect.bottom -= barHeight;
                mBadgeRect.top -= barHeight;
            }
        }
        boolean isEvWidgetOpened = getNavigation().getEventWidgetPage() != null;

        // With an event widget page open the extra header_top_margin is left out. For example, a
        // 200 px expanded header gives a padding of 200 in that case, and 200 plus the margin
        // otherwise.
        mHeaderPadding = (isEvWidgetOpened ? 0 : getResources().getDimensionPixelSize(R.dimen.header_top_margin))
                + getResources().getDimensionPixelSize(R.dimen.dialog_scoreboard_header_expanded_height);

        // Read once here so the bottom-menu animators can restore the original Z after temporarily
        // raising these views.
        mBottomMenuZ = getBottomMenuView().getZ();
        mFooterZ = getFooterView().getZ();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nonnull ViewGroup contentView, Bundle savedInstanceState) {
        // We need to put our progress view on a background before fragment content
        mProgress = inflater.inflate(R.layout.layout_betplacement_process, contentView, true).findViewById(R.id.betslip_betplacement_process);
        // attachToRoot true makes inflate return contentView itself, so the progress view is
        // looked up inside it. The fragment layout is inflated detached and returned for the base
        // class to place.
        mProgressOddsChanged = mProgress.findViewById(R.id.betslip_betplacement_process_odds_change);
        return inflater.inflate(R.layout.fragment_bet_builder, contentView, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In simple mode the root view sits mHeaderPadding below the top. getExitSimpleAnimator
        // starts its slide from that same offset.
        if (isSimpleAnimation()) {
            ((ViewGroup.MarginLayoutParams) mRootView.getLayoutParams()).topMargin = mHeaderPadding;
        }

        BaseRecyclerView recycleView = view.findViewById(R.id.bet_builder_recycler);
        recycleView.setSolidColor(ContextCompat.getColor(getActivity(), R.color.fading_edge_color_dark));
        mRecycler = new RecyclerImpl(recycleView);
        mMainView = view.findViewById(R.id.bet_builder_main);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0,0,0);
        // The badge gets fresh full-width params with zero margins and zero padding, overriding
        // whatever the layout gave it.
        view.findViewById(R.id.bet_builder_badge).setLayoutParams(params);
        view.findViewById(R.id.bet_builder_badge).setPadding(0, 0, 0, 0);

        mSettingIcon = view.findViewById(R.id.bet_builder_settings);
        mSettingIcon.setVisibility(View.VISIBLE);
        mDeleteAllIcon = view.findViewById(R.id.bet_builder_delete_all);
        mDeleteAllIcon.setVisibility(View.VISIBLE);
        mExpandCollapseIcon = view.findViewById(R.id.bet_builder_collapse_arrow);
        mExpandCollapseIcon.setText(getString(R.string.gs_icon_arrow01));
        mExpandCollapseIcon.setVisibility(View.VISIBLE);

        mBetBuilderFooter = view.findViewById(R.id.betslip_footer);
        mBetBuilderFooter.setBackgroundColor(getResources().getColor(R.color.sb_colour8_8));

        mFooterStakeContainer = view.findViewById(R.id.betslip_footer_stake_container);
        // The label and the stake value are created in code and added in that order, so the label
        // comes first in the container.
        mFooterStakeTitle = onCreateFooterStakeLabelView();
        mFooterStakeContainer.addView(mFooterStakeTitle);
        mFooterStakeValue = onCreateFooterStakeValueView();
        mFooterStakeValue.setFreeBetBadgeBgColor(R.color.betslip_main_freebet_badge_background_color);
        mFooterStakeContainer.addView(mFooterStakeValue);

        mGeneralError = view.findViewById(R.id.betslip_general_error_container);
        mGeneralErrorButton = mGeneralError.findViewById(R.id.betslip_general_error_btn);
        mGeneralErrorButton.setOnClickListener(this);
        mGeneralErrorText = mGeneralError.findViewById(R.id.betslip_general_error_text);

        mSubmitButton = view.findViewById(R.id.button_place_bet);
        mSubmitButton.setOnClickListener(this);

        mChangeSelectionPreloadProgress = view.findViewById(
                R.id.bet_builder_change_selection_preload_progress);

        // Item animator for the list. Once a removal animation finishes it tells the presenter, so
        // the presenter hears about a removed bet only after the row has animated out.
        mAnimator = new BetPlacementAnimator() {
            @Override
            public void onRemoveStarting(RecyclerView.ViewHolder item) {
            }

            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder item) {
                mPresenter.onBetRemovedWithAnimation();
            }
        };

        // Swipe gestures on rows go through RemovableItemSwipeListener on the same recycler. The
        // listener is removed again in onDestroyView.
        mOnItemTouchListener = new ItemSwipeHelper(new RemovableItemSwipeListener<>(mRecycler), getActivity());
        mRecycler.addOnItemTouchListener(mOnItemTouchListener);
        mRecycler.getRecyclerView().setItemAnimator(mAnimator);
    }

    TextView onCreateFooterStakeLabelView() {
        TextView view = new BaseTextView(getActivity());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        view.setText(R.string.bs_stake);
        view.setLines(1);
        view.setTextColor(getResources().getColor(R.color.text_colour11));
        view.setId(R.id.betslip_footer_stake_label);
        // Zero width with weight 1 lets the label take all the row space that the stake value view
        // leaves.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(lp);
        return view;
    }

    StakeView onCreateFooterStakeValueView() {
        StakeView view = new StakeView(getActivity());
        view.setType(StakeView.Type.DARK);
        view.setId(R.id.betslip_footer_stake_value);
        // The stake value routes its clicks to onViewClick. setStakeViewDisabled swaps this for a
        // no-op, and setStakeViewDefault restores it.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean onActivityBackPressed() {
        // Close keyboard as a first step if it's opened
        if (mKeyboardView != null && mKeyboardView.getState() == IKeyboardView.State.OPENED) {
            closeKeyboard(null);
            return true;
        } else {
            return super.onActivityBackPressed();
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // This prevents click when keyboard is in animation
        final IKeyboardView.State state = getKeyboardState();
        // Any click while the keyboard animates is dropped before the id checks, including submit
        // and error buttons.
        if (state == IKeyboardView.State.OPENING || state == IKeyboardView.State.CLOSING) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.button_place_bet) {
            SubmitButton submitBetBtn = (SubmitButton) v;
            // The submit state only selects which tracking event fires. The presenter's
            // onSubmitClicked is called in every state, including states with no tracking event.
            if (submitBetBtn.getSubmitState() == IBetPlacementPresenter.SubmitState.REMOVE_EXPIRED) {
                UITrackDispatcher.IMPL.onRemoveBetButtonClick();
            }else if (submitBetBtn.getSubmitState() == IBetPlacementPresenter.SubmitState.ACCEPT) {
                UITrackDispatcher.IMPL.onAcceptAndPlaceBetButtonClick();
            } else if (submitBetBtn.getSubmitState() == IBetPlacementPresenter.SubmitState.READY) {
                UITrackDispatcher.IMPL.onPlaceBetButtonClick();
            }
            mPresenter.onSubmitClicked(getIView());
            return;
        }

        // Process ErrorView button
        if (id == R.id.betslip_general_error_btn) {
            // The tag holds the string resource id last set by showGeneralErrorButton, so the same
            // button triggers different actions depending on which label it shows. A missing or
            // non-Integer tag does nothing.
            Object tag = mGeneralErrorButton.getTag();
            if (tag instanceof Integer) {
                int strId = (int) tag;
                if (strId == R.string.settings_settings) {
                    mPresenter.onBettingSettingsClicked(getIView());
                } else if (strId == R.string.deposit) {
                    mPresenter.onDepositClicked(getIView());
                } else if (strId == R.string.verify) {
                    mPresenter.onVerifyButtonClicked(getIView());
                } else if (strId == R.string.restrict_action_contact_us_button_title) {
                    mPresenter.onContactUsButtonClicked(getIView());
                }
            }
            return;
        }

        if (id == R.id.betslip_footer_stake_value) {
            mPresenter.onStakeClicked(this, mKeyboardView);
            return;
        }

        if (id == R.id.bet_builder_settings) {
            mPresenter.onBettingSettingsClicked(getIView());
            return;
        }

        if (id == R.id.bet_builder_delete_all) {
            mPresenter.onDeleteAllClicked(getIView());
            return;
        }

        if (id == R.id.bet_builder_collapse_arrow) {
            mPresenter.exit();
            return;
        }
    }

    @Override
    public void setListData(@Nonnull Collection<AbsBetPlacementPresenter.PickData> pickData, @Nullable Collection<BetslipPresenter.SystemData> systemsData) {
    }

    @Override
    public void setListData(Collection<BetBuilderPresenter.BetBuilderPickData> betBuilderPickData) {
        // The whole list is rebuilt on each call. Every item gets this fragment as its callback,
        // so row taps and removals arrive in onBetClick and onBetRemove.
        List<RecyclerItem> items = new ArrayList<>();
        for (BetBuilderPresenter.BetBuilderPickData betBuilderPickDatum : betBuilderPickData) {
            items.add(new RecyclerItemBetBuilder(betBuilderPickDatum, this));
        }
        mRecycler.updateItems(items);
    }

    @Override
    public void updateHeader(boolean isOdds, String from, String to, @Nullable OddsData.Trend trend) {
        mHeaderContainer.getBadgeView().updateHeader(isOdds, from, to, trend);
    }

    @Override
    public void showBetPlacementProgress(ISettings.OddsAcceptance acceptActions) {
        // Posted to mHandler like most presenter callbacks here, so the change is applied later
        // and not during the call.
        mHandler.post(() -> {
            // Stretch the sliding content to full height so the progress overlay covers it
            ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin = topMargin;
            mSlidedContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSlidedContentView.requestLayout();

            mHeaderContainer.setBackground(mProgressBackground);
            mHeaderContainer.getBadgeView().setBackground(mProgressBackground);

            mProgress.bringToFront();
            mProgress.setBackground(mProgressBackground);
            // An acceptance value not listed here leaves the previous odds-change text in place.
            switch (acceptActions) {
                case NOT:
                    mProgressOddsChanged.setText(R.string.bs_accepting_not_change_odds);
                    break;
                case HIGHER:
                    mProgressOddsChanged.setText(R.string.bs_accepting_higher_odds);
                    break;
                case ANY:
                    mProgressOddsChanged.setText(R.string.bs_accepting_any_odds);
                    break;
            }
            mProgress.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setToReturnValue(@Nonnull String toReturnText, @Nonnull String toReturnValue) {
        mHandler.post(() -> mSubmitButton.setBottomValue(toReturnText, toReturnValue));
    }

    @Override
    public void setStakeValue(@Nonnull String text, @Nullable String stake) {
        // This and showStakeUserEntered split the field by mode: presenter stake values are
        // written only outside EDIT, and typed input only inside EDIT, so the two never overwrite
        // each other.
        mHandler.post(() -> {
            // Update stake value only if stake is not in editing mode, if it is edited right now we do
            // not need to update its value
            if (mFooterStakeValue.getMode() != StakeView.Mode.EDIT) {
                mFooterStakeValue.setText(stake);
            }
        });
    }

    @Override
    public void showStakeUserEntered(String stake) {
        mHandler.post(() -> {
            // The typed stake is shown only while the footer stake is being edited.
            if (mFooterStakeValue.getMode() == StakeView.Mode.EDIT) {
                mFooterStakeValue.setText(stake);
            }
        });
    }

    @Override
    public void setEnteredStakeValid(boolean isValid) {
        // Not used
    }

    @Override
    public void showStakeField(String text, boolean disable) {
        // Read synchronously, unlike the posted stake setters, so the mode is checked at call
        // time.
        StakeView.Mode mode = mFooterStakeValue.getMode();
        switch (mode) {
            case EDIT: // We should not change stake field value if we are in editing mode right now
                // Disabling during an edit closes the keyboard. closeKeyboard sets the mode back
                // to DEFAULT and asks the presenter to refresh the field.
                if (disable) {
                    closeKeyboard(null);
                }
                break;
            default:
                // Outside EDIT, both the mode and the text are replaced. For example, disable true
                // with text "10" leaves a DISABLED field showing "10".
                mFooterStakeValue.setMode(disable ? StakeView.Mode.DISABLED : StakeView.Mode.DEFAULT);
                mFooterStakeValue.setText(text);
                break;
        }
    }

    @Override
    public void showBetslipProgress(boolean isInProgress) {
        // Not used
    }

    @Override
    public void showUpdateStakeButton() {
        // Not used
    }

    @Override
    public void hideUpdateStakeButton() {
        // Not used
    }

    @Override
    public void showUpdateStakeLoadingView() {
        // Not used
    }

    @Override
    public void hideUpdateStakeLoadingView() {
        // Not used
    }

    @Override
    public void setChangeSelectionPreloadProgressVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        mChangeSelectionPreloadProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void stakeFieldClicked(Stake stake) {
        // The mode switches to EDIT before the keyboard opens, so any presenter stake update that
        // arrives meanwhile goes only through showStakeUserEntered.
        mFooterStakeValue.setMode(StakeView.Mode.EDIT);
        String stakeStr = null;
        // Only a stake above NO_STAKE is formatted as the keyboard's starting text. Otherwise null
        // is passed.
        if (stake.getStake().compareTo(IBettingPresenter.NO_STAKE.getStake()) > 0) {
            stakeStr = Formatter.formatDisplayStake(stake.getStake());
        }

        // The open listener lifts mMainView by a bottom margin that follows the keyboard
        // animation.
        openKeyboard(new KeyboardOpenListener(mMainView, 0f), stakeStr, false);
    }

    @Override
    public void keyboardSwitchFreeBetOn(boolean isOn) {
        // Not used
    }

    @Override
    public void setStakeFreeBetValue(String stakeFreeBetTitle, String stakeValue) {
        // Not used
    }

    @Override
    public void openKeyboard(@Nullable IKeyboardView.OnAnimationProgressListener listener, CharSequence text, boolean isFreeBetActivated) {
        // Only one keyboard exists at a time. A call while mKeyboardView is set does nothing, and
        // the new text and listener are ignored.
        if (mKeyboardView == null) {
            mKeyboardView = new BetslipKeyboardView(getContext());
            mKeyboardView.setNavigationDownEnabled(false);
            mKeyboardView.setNavigationUpEnabled(false);
            // Key input is reported to the presenter, which answers through showStakeUserEntered
            // and setKeyboardDoneEnabled.
            mKeyboardView.addKeyboardListener(mPresenter);
            mKeyboardView.setText(text);
            // Added to the sliding content and anchored to its bottom edge, at its natural height.
            mSlidedContentView.addView(mKeyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mKeyboardView.open(getFragmentAnimationDuration(), listener);
        }
    }

    @Override
    public void closeKeyboard(@Nullable IKeyboardView.OnAnimationProgressListener listener) {
        if (mKeyboardView != null) {
            // Leaving EDIT before the presenter refresh lets setStakeValue and showStakeField
            // write the committed stake into the field again.
            if (mFooterStakeValue.getMode() == StakeView.Mode.EDIT) {
                mFooterStakeValue.setMode(StakeView.Mode.DEFAULT);
                mPresenter.updateStakeField();
            }
            if (listener == null) {
                // The default listener is the only path here that detaches the keyboard and clears
                // mKeyboardView, once the close animation finishes. With a caller-supplied
                // listener the view stays attached and the field stays set.
                listener = new KeyboardCloseListener(mMainView, 0f) {
                    @Override
                    public void onAnimationFinished() {
                        mSlidedContentView.removeView(mKeyboardView);
                        mKeyboardView = null;
                    }
                };
            }
            mKeyboardView.close(getFragmentAnimationDuration(), listener, mPresenter);
        }
    }

    /**
     * If we are editing stake right now - closes the keyboard. Make StakeView disabled.
     */
    @Override
    public void setStakeViewDisabled() {
        mHandler.post(() -> {
            // The mode is read before it is overwritten, so an active edit is still detected and
            // the keyboard is closed.
            StakeView.Mode mode = mFooterStakeValue.getMode();
            mFooterStakeValue.setMode(StakeView.Mode.DISABLED);
            if (mode == StakeView.Mode.EDIT) {
                closeKeyboard(null);
            }
            // An empty listener, rather than none, keeps taps on the disabled field from reaching
            // onViewClick until setStakeViewDefault puts this fragment back.
            mFooterStakeValue.setOnClickListener(v -> {
            });
        });
    }

    @Override
    public void setStakeViewDefault() {
        mHandler.post(() -> {
            StakeView.Mode mode = mFooterStakeValue.getMode();
            // Only FREEZE and DISABLED are reset. An EDIT mode survives, so an active edit is not
            // interrupted.
            switch (mode) {
                case FREEZE:
                case DISABLED:
                    mFooterStakeValue.setMode(StakeView.Mode.DEFAULT);
                    break;
                default:
                    break;
            }
            mFooterStakeTitle.setTextColor(ContextCompat.getColor(mFooterStakeValue.getContext(), R.color.text_colour11));
            mFooterStakeValue.setOnClickListener(BetBuilderFragment.this);
        });
    }

    @Override
    public void setKeyboardDoneEnabled(boolean isEnabled) {
        if (mKeyboardView != null) {
            mKeyboardView.enableDoneButton(isEnabled);
        }
    }

    @Override
    public void setEnabledSubmitButton(boolean isEnable) {
        mHandler.post(() -> mSubmitButton.setEnabled(isEnable));
    }

    @Override
    public void showError(Error.Type type, Map<String, String> params) {
        mHandler.post(() -> {
            mGeneralError.setVisibility(View.VISIBLE);
            String str = null;
            // Expired events and suspended markets or selections use fixed messages and ignore
            // params. The minimum-picks error chooses singular or plural, and every other type is
            // looked up by enum.
            switch (type) {
                case EVENT_EXPIRED:
                    str = getString(R.string.bs_event_has_finished);
                    break;
                case MARKET_SUSPENDED:
                case SELECTION_EXPIRED:
                    str = getString(R.string.bs_market_suspended_general_error);
                    break;
                case WRONG_PICKS_MIN_NUMBER:
                    str = getPluralErrorString(params);
                    break;
                default:
                    // Params are Key/Value pairs whose values get substituted for the key markers
                    // in the string that we got by type
                    str = getErrorString(type, params);
                    break;
            }
            mGeneralErrorText.setText(str);
        });
    }

    private int getCorrectedPointY(int screenPointY) {
        boolean isEvWidgetOpened = getNavigation().getEventWidgetPage() != null;
        // The container's top margin only counts when an event widget page is open. Otherwise
        // screen coordinates are used unchanged.
        int topMargin = isEvWidgetOpened ? ((ViewGroup.MarginLayoutParams) getContainerView().getLayoutParams()).topMargin : 0;
        // Example: a screen y of 500 with a 120 px container margin gives 380.
        return screenPointY - topMargin;
    }

    private String getPluralErrorString(Map<String, String> params) {
        // A null or empty map gives an empty message.
        if (params == null || params.isEmpty()) {
            return "";
        }
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // Only the first entry the iterator yields is used. Its value must parse as an int,
        // otherwise parseInt throws NumberFormatException.
        Map.Entry<String, String> entry = iterator.next();
        String valueStr = entry.getValue();
        int value = Integer.parseInt(valueStr);
        // Exactly 1 picks the singular text, and any other number the plural. For example, a value
        // of 3 selects bs_betslip_minimum_bets, and the entry's key is replaced by "3".
        int errorLongTextId = value == 1 ? R.string.bs_betslip_minimum_bet : R.string.bs_betslip_minimum_bets;
        return getString(errorLongTextId).replace(entry.getKey(), valueStr);
    }

    private String getErrorString(Error.Type type, Map<String, String> params) {
        String res = ResourceIdHolder.stringFromEnum(type, getActivity());
        if (params != null) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            // Every key is replaced literally by its value across the whole string. For example, a
            // key {n} with value 5 turns "at least {n}" into "at least 5".
            for (Map.Entry<String, String> entry : entries) {
                res = res.replace(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    private boolean isSimpleAnimation() {
        // The badge-based animations need mBadgeRect, and this check sends every case where it is
        // null to the simple slide. A visible progress overlay or an empty builder also takes the
        // simple path.
        return mProgress.getVisibility() == View.VISIBLE || mPresenter.isEmptyBetBuilder() || mBadgeRect == null;
    }

    @Override
    public void showDepositButton() {
        mHandler.post(() -> showGeneralErrorButton(R.string.deposit));
    }

    @Override
    public void hideDepositButton() {
        mHandler.post(() -> hideGeneralErrorButton(R.string.deposit));
    }

    private void showGeneralErrorButton(int resId) {
        mGeneralErrorButton.setVisibility(View.VISIBLE);
        mGeneralErrorButton.setText(resId);
        // The resource id is stored as the tag so onViewClick knows which action the button stands
        // for, and hideGeneralErrorButton knows which label it currently shows.
        mGeneralErrorButton.setTag(resId);
    }

    private void hideGeneralErrorButton(int resId) {
        Object tag = mGeneralErrorButton.getTag();
        // Hides only when the shown label matches. For example, hideDepositButton after
        // showSettingsButton leaves the settings button visible.
        if (tag instanceof Integer && (Integer) tag == resId) {
            mGeneralErrorButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeError() {
        mHandler.post(() -> mGeneralError.setVisibility(View.GONE));
    }

    @Override
    public void setSubmitState(@Nonnull IBetPlacementPresenter.SubmitState submitState, boolean enable, boolean isAnimated) {
        mHandler.post(() -> mSubmitButton.applySubmitButtonState(submitState, enable, isAnimated));
    }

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
    protected IBetBuilderView getIView() {
        return this;
    }

    @Override
    public void updateCurrentSystemEditingFreeBetStake(boolean isEditing) {

    }

    @Override
    public IKeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    @Override
    public IKeyboardView.State getKeyboardState() {
        // With no keyboard view this returns the field, which is CLOSED.
        return mKeyboardView != null ? mKeyboardView.getState() : mKeyboardState;
    }

    @Override
    public void updateStakeFreeBetTitle(@Nonnull String text) {

    }

    @Override
    public void onBetClick(BetBuilderPresenter.BetBuilderPickData builderData) {
        mPresenter.onBetClick(this, builderData);
    }

    @Override
    public void onBetRemove(BetBuilderPresenter.BetBuilderPickData builderData) {
        mPresenter.onBetRemove(this, builderData);
        // The keyboard is closed only while the fragment is still attached.
        if(isAdded()) {
            closeKeyboard(null);
        }
    }

    @Override
    public void onPanelStateChanged(View changedView, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(changedView, previousState, newState);
        // Only a drag that ends collapsed closes the fragment. Other transitions into COLLAPSED
        // are left to the base class.
        if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            exit();
        }
    }

    public void onSEVSlide(float offset) {
        // Moves the whole sliding panel vertically by the given offset, without changing its
        // layout.
        mSlidingPanel.setTranslationY(offset);
    }


    @Override
    Animator getEnterAnimator() {
        if (isSimpleAnimation()) {
            return getEnterSimpleAnimator();
        }

        final AnimatorSet animations = new AnimatorSet();
        // The current LayoutParams of each view are captured so normalizeViewLp can reapply them
        // and request layout when the enter animation ends.
        final Map<View, ViewGroup.LayoutParams> viewLpMap = new HashMap<>();
        viewLpMap.put(mMainView, mMainView.getLayoutParams());
        viewLpMap.put(mRootView, mRootView.getLayoutParams());
        viewLpMap.put(mSlidedContentView, mSlidedContentView.getLayoutParams());
        viewLpMap.put(mRecycler.getRecyclerView(), mRecycler.getRecyclerView().getLayoutParams());
        viewLpMap.put(mBetBuilderFooter, mBetBuilderFooter.getLayoutParams());
        viewLpMap.put(mGeneralError, mGeneralError.getLayoutParams());

        mExpandCollapseIcon.setAlpha(0f);
        mDeleteAllIcon.setAlpha(0f);
        mSettingIcon.setAlpha(0f);
        mMainView.setBackgroundColor(0x00000000);
        // The content starts near the badge. With the badge top at 400 and a padding of 150, the
        // preset is 250. The content animator's own start value then takes over once it runs.
        mSlidedContentView.setTranslationY(getCorrectedPointY(mBadgeRect.top) - mHeaderPadding);
        mRecycler.getRecyclerView().setAlpha(0f);
        mBetBuilderFooter.setAlpha(0f);
        mGeneralError.setAlpha(0f);

        // Header, content and bottom menu animate in parallel, sharing one interpolator and one
        // duration set on the outer set.
        animations.playTogether(getEnterHeaderAnimator(), getEnterContentAnimator(), getEnterBottomMenuAnimator());
        animations.setInterpolator(BezInterpolator.getCubicEaseOutInterpolator());
        animations.setDuration(getFragmentAnimationDuration());
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                normalizeViewLp(viewLpMap);
            }
        });
        return animations;
    }

    /**
     * The animators here edit the captured LayoutParams objects in place, so reapplying them sets
     * their end state and forces a fresh layout pass.
     */
    private void normalizeViewLp(Map<View, ViewGroup.LayoutParams> viewLpMap) {
        for (View view : viewLpMap.keySet()) {
            view.setLayoutParams(viewLpMap.get(view));
            view.requestLayout();
        }
    }

    private Animator getEnterSimpleAnimator() {
        final AnimatorSet animations = new AnimatorSet();
        animations.playTogether(
                getEnterBottomMenuAnimator(),
                ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, mRootView.getHeight(), 0));
        animations.setInterpolator(BezInterpolator.getCubicEaseOutInterpolator());
        animations.setDuration(getFragmentAnimationDuration());
        return animations;
    }

    private Animator getEnterHeaderAnimator() {
        final Collection<Animator> animations = new ArrayList<>();
        // The badge view builds its own width-based enter animation from the badge width, while
        // the three header icons fade in from the zero alpha set in getEnterAnimator.
        animations.add(mHeaderContainer.getBadgeView().getEnterAnimator(mBadgeRect.width()));
        animations.add(ObjectAnimator.ofFloat(mExpandCollapseIcon, View.ALPHA, 0, 1));
        animations.add(ObjectAnimator.ofFloat(mDeleteAllIcon, View.ALPHA, 0, 1));
        animations.add(ObjectAnimator.ofFloat(mSettingIcon, View.ALPHA, 0, 1));
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The solid header colour is applied as the header animation starts.
                mHeaderContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sb_colour8_8));
            }
        });
        return set;
    }

    private Animator getEnterContentAnimator() {
        final AnimatorSet animations = new AnimatorSet();
        // Top margin moves from the badge offset to the final padding. With the badge top at 400
        // and a padding of 150, it goes from 250 to 150 while the translation below goes from 400
        // to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(getCorrectedPointY(mBadgeRect.top) - mHeaderPadding, mHeaderPadding);
        valueAnimator.addUpdateListener(animation -> {
            ((ViewGroup.MarginLayoutParams) mSlidedContentView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            mSlidedContentView.requestLayout();
        });
        animations.playTogether(
                ObjectAnimator.ofFloat(mSlidedContentView, View.TRANSLATION_Y, getCorrectedPointY(mBadgeRect.top), 0),
                ObjectAnimator.ofFloat(mBetBuilderFooter, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(mGeneralError, View.ALPHA, 0, 1),
                valueAnimator);
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The list is shown at full alpha as soon as the animation starts, while the
                // footer and error area fade in.
                mRecycler.getRecyclerView().setAlpha(1f);
                mMainView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sb_colour8_85));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Footer and error alpha are forced to 1 at the end, so they end fully shown even
                // if the fade is cut short.
                mBetBuilderFooter.setAlpha(1f);
                mGeneralError.setAlpha(1f);
            }
        });
        return animations;
    }

    private Animator getEnterBottomMenuAnimator() {
        final AnimatorSet set = new AnimatorSet();
        final View bottomMenuView = getBottomMenuView();
        final View footerView = getFooterView();
        // The bottom menu and footer are raised above the bet builder footer so they draw over it
        // while the menu slides down by its own height.
        bottomMenuView.setZ(mBetBuilderFooter.getZ() + 1);
        footerView.setZ(mBetBuilderFooter.getZ() + 2);
        set.playTogether(ObjectAnimator.ofFloat(bottomMenuView, View.TRANSLATION_Y, 0, bottomMenuView.getHeight()));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After sliding out, the menu's translation is reset to 0 and both Z values return
                // to those captured in onCreate.
                bottomMenuView.setTranslationY(0);
                bottomMenuView.setZ(mBottomMenuZ);
                footerView.setZ(mFooterZ);
            }
        });
        return set;
    }

    @Override
    Animator getInternalExitAnimator() {
        if (isSimpleAnimation()) {
            return getExitSimpleAnimator();
        }

        final AnimatorSet animations = new AnimatorSet();
        // The header shrinks from its current width back to the badge width, and the content
        // shrinks to the badge height. Both update LayoutParams each frame.
        ValueAnimator headValAnim = ValueAnimator.ofInt(mHeaderContainer.getWidth(), mBadgeRect.width());
        headValAnim.addUpdateListener(animation -> {
            mHeaderContainer.getLayoutParams().width = (int) animation.getAnimatedValue();
            mHeaderContainer.requestLayout();
        });
        ValueAnimator contentValAnim = ValueAnimator.ofInt(mSlidedContentView.getHeight(), mBadgeRect.height());
        contentValAnim.addUpdateListener(animation -> {
            mSlidedContentView.getLayoutParams().height = (int) animation.getAnimatedValue();
            mSlidedContentView.requestLayout();
        });
        Collection<Animator> animatorList = new ArrayList<>();
        // The content moves back to the badge offset, and the header shifts right to the badge's
        // left edge, reversing the enter path.
        animatorList.add(ObjectAnimator.ofFloat(mSlidedContentView, View.TRANSLATION_Y, mSlidedContentView.getTranslationY(), getCorrectedPointY(mBadgeRect.top) - mHeaderPadding));
        animatorList.add(ObjectAnimator.ofFloat(mHeaderContainer, View.TRANSLATION_X, mHeaderContainer.getTranslationX(), mBadgeRect.left));
        animatorList.add(mHeaderContainer.getBadgeView().getExitChildAnimator(mBadgeRect.width()));

        animatorList.add(ObjectAnimator.ofFloat(mExpandCollapseIcon, View.ALPHA, 1, 0));
        animatorList.add(ObjectAnimator.ofFloat(mDeleteAllIcon, View.ALPHA, 1, 0));
        animatorList.add(ObjectAnimator.ofFloat(mSettingIcon, View.ALPHA, 1, 0));

        animatorList.add(headValAnim);
        animatorList.add(contentValAnim);
        animatorList.add(getExitBottomMenuAnimator());
        animations.playTogether(animatorList);

        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At the start, the list, footer and error area vanish and the header takes the
                // badge background, so only the header shape is seen shrinking.
                mMainView.setBackgroundColor(0x00000000);
                mHeaderContainer.setBackground(getResources().getDrawable(R.drawable.bet_builder_bkg));
                mRecycler.getRecyclerView().setAlpha(0f);
                mBetBuilderFooter.setAlpha(0f);
                mGeneralError.setAlpha(0f);
            }
        });

        animations.setInterpolator(BezInterpolator.getCubicEaseOutInterpolator());
        animations.setDuration(getFragmentAnimationDuration());
        return animations;
    }

    private Animator getExitSimpleAnimator() {
        final AnimatorSet animations = new AnimatorSet();
        animations.playTogether(
                getExitBottomMenuAnimator(),
                ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, mHeaderPadding, mRootView.getHeight()));
        animations.setInterpolator(BezInterpolator.getCubicEaseOutInterpolator());
        animations.setDuration(getFragmentAnimationDuration());
        return animations;
    }

    private Animator getExitBottomMenuAnimator() {
        final AnimatorSet set = new AnimatorSet();
        final View bottomMenuView = getBottomMenuView();
        final View footerView = getFooterView();
        // Z values are restored before this animation starts. The menu slides back up from one
        // height below to 0.
        bottomMenuView.setZ(mBottomMenuZ);
        footerView.setZ(mFooterZ);
        set.playTogether(ObjectAnimator.ofFloat(bottomMenuView, View.TRANSLATION_Y, bottomMenuView.getHeight(), 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomMenuView.setTranslationY(0);
                bottomMenuView.setZ(mBottomMenuZ);
                footerView.setZ(mFooterZ);
            }
        });
        return set;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the swipe helper added in onViewCreated.
        mRecycler.removeOnItemTouchListener(mOnItemTouchListener);
    }

    @Override
    public boolean exit() {
        final Runnable r = () -> super.exit();
        // While a row removal animates, the ItemAnimator calls r once its animations finish, and
        // this call returns false. The ItemAnimator also calls the listener right away when
        // nothing is running. super.exit() is called here only while isClosing() is false.
        if(!mAnimator.isRunning(r::run)) {
            return !isClosing() && super.exit();
        }
        return false;
    }

    private static class KeyboardOpenListener extends BetPlacementFragment.KeyboardListener {
        KeyboardOpenListener(View view, float heightValue) {
            super(view, heightValue);
        }

        @Override
        public void onAnimationProgressChanged(float progress) {
            // The margin follows the keyboard animation minus the inherited footer height, floored
            // at zero. With a keyboard height of 600 and a footer height of 150, progress 100
            // gives 350, and progress 550 gives -100, which is floored to 0.
            int bottomMargin = (int) (Math.abs(progress - mKeyboardHeight) - mBetslipFooterHeight);
            ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).bottomMargin = bottomMargin > 0 ? bottomMargin : 0;
            mView.requestLayout();
        }
    }

    private static class KeyboardCloseListener extends BetPlacementFragment.KeyboardListener {
        KeyboardCloseListener(View view, float heightValue) {
            super(view, heightValue);
        }

        @Override
        public void onAnimationProgressChanged(float progress) {
            // Same formula and zero floor as the open listener. With a keyboard height of 600 and
            // a footer height of 150, progress 300 gives |300 - 600| - 150 = 150.
            int bottomMargin = (int) (Math.abs(progress - mKeyboardHeight) - mBetslipFooterHeight);
            ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
            mView.requestLayout();
        }
    }
}
