/*
 * Shows the outcome of a bet placement in a sliding panel and plays a success animation over it.
 * The IBetPlacementSummaryView methods (setData, updateItemList, updateEvent,
 * showBetPlacementSuccess) rebuild or refresh a recycler list of warning, section header, summary
 * and pick rows built from BetPlacementSummaryData. Row and switch callbacks are forwarded to the
 * SummaryPresenter. A success overlay is inflated next to the content view, attached in
 * onViewCreated and resized after each layout so it sits under the header shadow. Collapsing the
 * panel notifies the presenter and removes the page from navigation.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.ItemSwipeHelper;
import velnedex.corp.sportsbook.client.ui.recycler.helper.swipe.RemovableItemSwipeListener;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryInfoRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickFailedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickSingleFailRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickSingleRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionHeaderFailRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionHeaderSuccessRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionHeaderWarningRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionSubHeaderFailRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionSubHeaderSuccessRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.YourBetSummaryInfoRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.YourBetSummaryRecyclerItem;
import velnedex.corp.sportsbook.client.ui.view.BetPlacementSuccessBackground;
import velnedex.corp.sportsbook.client.ui.view.animation.VirginDrawable;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.SummaryPresenter;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementSummaryView;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.List;

public class BetPlacementSummaryFragment extends SlidingDialogFragmentWithHeader<SummaryPresenter, IBetPlacementSummaryView> implements
		IBetPlacementSummaryView, SummaryInfoRecyclerItem.Listener, SummaryPickRecyclerItem.Listener, SummarySectionHeaderWarningRecyclerItem.Listener,
        ISportsbookNavigation.Listener {
	private static final long TOOLTIP_LOCK_DELAY_MS = 500;
	private RecyclerImpl mRecycler;
	private ItemSwipeHelper mItemSwipeListener;
	private BetPlacementSuccessBackground successBackground;
	private LinearLayout successContent;
	private TextView successIcon;
	private TextView mProgressTitleView;
	private TextView mProgressOddsChanged;
	private View successView;
	/**
	 * Summary row chosen by setData according to the mode; updateItemList inserts it exactly once,
	 * right after the first section's headers.
	 */
	private RecyclerItem mSummaryItem;
	/**
	 * Wall-clock time in milliseconds of the latest retain-switch toggle or page attach/detach.
	 */
	private long mTooltipDisplayingDelay;

	public BetPlacementSummaryFragment() {
		super();
	}

	@Override
	protected IBetPlacementSummaryView getIView() {
		return this;
	}

	@Override
	protected SummaryPresenter createPresenter(IClientContext context) {
		return new SummaryPresenter(context);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// The success overlay is inflated here but not returned; onViewCreated adds it to
		// mSlidedContentView, so it relies on this running first.
		successView = inflater.inflate(R.layout.layout_betplacement_success, container, false);
		return inflater.inflate(R.layout.fragment_bet_placement_summary, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecycler = new RecyclerImpl((RecyclerView) view.findViewById(R.id.recycler_background));
		// Swipe handling is built over the same recycler wrapper and registered as a touch
		// listener; onDestroyView unregisters it.
		mItemSwipeListener = new ItemSwipeHelper(new RemovableItemSwipeListener<>(mRecycler), getContext());
		mRecycler.addOnItemTouchListener(mItemSwipeListener);
		// Lets the sliding panel tell list scrolling apart from panel dragging.
		mSlidingPanel.setScrollableView(mRecycler.getRecyclerView());

		final Switch retainSwitch = (Switch) view.findViewById(R.id.bet_placement_retain_placed_bet);
		retainSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// The toggle time is stored before the new checked state goes to the presenter.
			mTooltipDisplayingDelay = System.currentTimeMillis();
			mPresenter.onRetainPlacedBetClicked(isChecked);
		});
		// Tapping the label clicks the switch, which flips its state and fires the listener above.
		view.findViewById(R.id.bet_placement_retain_placed_bet_text).setOnClickListener(v -> retainSwitch.performClick());

		// The overlay is only used for the success state, so its progress indicator stays hidden.
		successView.findViewById(R.id.betslip_betplacement_process_progress).setVisibility(View.GONE);
		successBackground = (BetPlacementSuccessBackground)successView.findViewById(R.id.betslip_betplacement_process_success_bg);
		successContent = (LinearLayout)successView.findViewById(R.id.betslip_betplacement_success_content);
		successIcon = (TextView)successView.findViewById(R.id.betslip_betplacement_process_success_icon);
		mProgressTitleView = (TextView)successView.findViewById(R.id.betslip_betplacement_process_title);
		mProgressOddsChanged = (TextView)successView.findViewById(R.id.betslip_betplacement_process_odds_change);

		mSlidedContentView.addView(successView);
		// Keeps the overlay sized on every layout of the slided content; removed again in
		// onDestroyView.
		mSlidedContentView.addOnLayoutChangeListener(mSuccessBackgroundChangeListener);
	}

	@Override
	protected void onBecomeActive() {
		super.onBecomeActive();
		UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
	}

	private View.OnLayoutChangeListener mSuccessBackgroundChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Height is the slided content's measured height minus the header shadow, pinned to
			// the bottom; with 1200 px and an 8 px shadow the overlay is 1192 px tall and leaves
			// the shadow strip uncovered.
			final FrameLayout.LayoutParams params =
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							mSlidedContentView.getMeasuredHeight() - getHeaderLayout().getShadowHeight(), Gravity.BOTTOM);
			successView.setLayoutParams(params);
		}
	};

	@Override
	public void onDestroyView() {
		// Both listeners added in onViewCreated are detached before the base class tears the views
		// down.
		mRecycler.removeOnItemTouchListener(mItemSwipeListener);
		mSlidedContentView.removeOnLayoutChangeListener(mSuccessBackgroundChangeListener);
		super.onDestroyView();
	}

	@Override
	public void onRecyclerViewBlocked(boolean block) {
		// Data updates and touches are always blocked or released together.
		mRecycler.onBlockDataUpdates(block);
		mRecycler.onBlockTouches(block);
	}

	@Override
	public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
		super.onPageDetached(navigation, page);
		mTooltipDisplayingDelay = System.currentTimeMillis();
	}

	@Override
	public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
		super.onPageAttached(navigation, page);
		mTooltipDisplayingDelay = System.currentTimeMillis();
	}

	@Override
	public void setData(BetPlacementSummaryData data, boolean updateItemsOnFinish, Runnable onFinishUpdateAction) {
		// In YOUR_BET mode the summary row has no listener; other modes pass this fragment to
		// receive its callbacks.
		if (data.mode == BetPlacementMode.YOUR_BET) {
			mSummaryItem = new YourBetSummaryInfoRecyclerItem(data.summaryInfo);
		} else {
			mSummaryItem = new SummaryInfoRecyclerItem(data.summaryInfo, this);
		}
		updateItemList(data);
		if(updateItemsOnFinish) {
			// One-shot listener: after the next layout of the slided content it posts
			// onFinishUpdateAction to the handler and unregisters itself, so the action runs once
			// after the new rows are laid out. When updateItemsOnFinish is false the action is not
			// run here.
			mSlidedContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					mHandler.post(onFinishUpdateAction);
					mSlidedContentView.removeOnLayoutChangeListener(this);
				}
			});
		}
	}

	@Override
	public void showBetPlacementSuccess(boolean alternateMessage, ISettings.OddsAcceptance accept) {
		AnimatorSet animatorSet = new AnimatorSet();

		successView.setVisibility(View.VISIBLE);

		// With alternateMessage set the title is cleared instead of showing the success text.
		mProgressTitleView.setText(alternateMessage ? "" : getString(R.string.bs_bet_placement_success_msg));

		// No default branch, so any other acceptance value keeps the previous odds text.
		switch (accept) {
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

		// Held from just before the animation starts until the outer phase ends, with navigation
		// priority.
		final LockExecutor.LockAction lock = new LockExecutor.LockAction("BetPlacement.showBetPlacementSuccess", ISportsbookView.ACTION_PRIORITY_NAVIGATION);

		final AnimatorSet inner = new AnimatorSet();

		final VirginDrawable drawable = new VirginDrawable(getActivity(), 1);

		successBackground.setBackground(drawable);
		successBackground.setCornerRadius(getHeaderLayout().getHeaderRadius());
		successBackground.setVisibility(View.VISIBLE);
		ObjectAnimator rippleAnimation = ObjectAnimator.ofFloat(successBackground, View.ALPHA, 0.0f, 1.0f)
				.setDuration(300);
		ObjectAnimator successAnimationAlpha = ObjectAnimator.ofFloat(successIcon, View.ALPHA, 0.0f, 1.0f).setDuration(300);
		// The icon grows from 1.2 to 1.4 with overshoot tension 3, starting 150 ms in and lasting
		// 800 ms, so the inner phase ends at 950 ms; with the 500 ms delay and 300 ms outer phase
		// the whole sequence takes 1750 ms.
		final ObjectAnimator successAnimationScaleX = ObjectAnimator.ofFloat(successIcon, View.SCALE_X, 1.2f, 1.4f);
		successAnimationScaleX.setDuration(800).setStartDelay(150);
		successAnimationScaleX.setInterpolator(new OvershootInterpolator(3));
		successAnimationScaleX.setDuration(800);
		final ObjectAnimator successAnimationScaleY = ObjectAnimator.ofFloat(successIcon, View.SCALE_Y, 1.2f, 1.4f).setDuration(800);
		successAnimationScaleY.setInterpolator(new OvershootInterpolator(3));
		successAnimationScaleY.setStartDelay(150);
		inner.playTogether(rippleAnimation, successAnimationAlpha, successAnimationScaleX, successAnimationScaleY);

		rippleAnimation.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
		successAnimationAlpha.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		final AnimatorSet outter = new AnimatorSet();
		// Drives the ripple drawable's progress from 1 down to 0 while the content slides away.
		ValueAnimator rippleRadiusAnimation = ValueAnimator.ofFloat(1, 0);
		rippleRadiusAnimation.addUpdateListener(animation -> drawable.updateProgress((float) animation.getAnimatedValue()));
		rippleRadiusAnimation.setDuration(300);
		rippleRadiusAnimation.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		// Slides the content left by the full window width, read at call time, so it leaves the
		// screen entirely.
		ObjectAnimator successFadeOutAnimation = ObjectAnimator.ofFloat(successContent, View.TRANSLATION_X, 0,
				-getActivity().getWindow().getDecorView().getWidth()).setDuration(300);
		successFadeOutAnimation.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		outter.playTogether(rippleRadiusAnimation, successFadeOutAnimation);
		outter.setStartDelay(500);
		outter.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Unlocking and hiding are posted to the handler rather than done inside the
				// animator callback.
				mHandler.post(() -> {
					LockExecutor.getInstance().unlock(lock);
					successView.setVisibility(View.GONE);
				});
			}
		});

		// The fade-in phase finishes before the slide-out phase begins.
		animatorSet.playSequentially(inner, outter);

		LockExecutor.getInstance().lock(lock);
		animatorSet.start();
	}

	@Override
	public void updateEvent(Event event) {
		// Every pick row whose event id matches gets the regular scoreboard and is redrawn in
		// place, so several rows for the same event all update.
		final List<RecyclerItem> items = mRecycler.getItems();
		for (int i = 0; i < items.size(); i++) {
			final RecyclerItem item = items.get(i);
			if (item instanceof SummaryPickRecyclerItem) {
				SummaryPickRecyclerItem pickRecyclerItem = (SummaryPickRecyclerItem) item;
				if (pickRecyclerItem.getEventId().equals(event.getId())) {
					pickRecyclerItem.updateScoreboard(event.getSummaryScoreboard(ClientContext.getInstance(), Scoreboard.ViewType.REGULAR));
					mRecycler.notifyItemChanged(i);

				}
			}
		}
	}

	@Override
	void onStartExit() {
		super.onStartExit();
		mPresenter.onStartExit();
	}

	@Override
	public void updateItemList(BetPlacementSummaryData data) {
		final List<BetPlacementSummaryData.SectionItemData> sectionDataList = data.sectionDataList;
		// Any error means some bets were ignored, which turns on the warning and the section
		// headers.
		final boolean hasIgnoredBets = !data.errors.isEmpty();
		final List<RecyclerItem> items = new ArrayList<RecyclerItem>();
		boolean itemInhibited = false;
		// The warning row needs both errors and an error message.
		if (hasIgnoredBets && data.errorMessage != null) {
			items.add(new SummarySectionHeaderWarningRecyclerItem(getErrorMessage(data.errorMessage), data.errors, this));
		}
		// False only when the data has both failed and successful bets; then success sub-headers
		// are dropped while fail sub-headers still show.
		final boolean hasSuccessSubHeader = !(data.hasFailedBet() && data.hasSuccessfulBet());
		for (BetPlacementSummaryData.SectionItemData sectionData : sectionDataList) {
			if (sectionData.header != null) {
				// Section headers appear only when some bets were ignored.
				if (hasIgnoredBets) {
					final String headerString = formingHeaderString(sectionData.header);
					if (sectionData.success) {
						items.add(new SummarySectionHeaderSuccessRecyclerItem(headerString));
					} else {
						items.add(new SummarySectionHeaderFailRecyclerItem(headerString));
					}

				}
				if (!sectionData.systemTypes.isEmpty()) {
					if (sectionData.success) {
						if (hasSuccessSubHeader) {
							items.add(new SummarySectionSubHeaderSuccessRecyclerItem(sectionData.systemTypes, sectionData.header.pickCounts));
						}
					} else {
						items.add(new SummarySectionSubHeaderFailRecyclerItem(sectionData.systemTypes, sectionData.header.pickCounts));
					}
				}
			}
			// If sectionDataList is empty the summary row is never added.
			if (mSummaryItem != null && !itemInhibited) {
				items.add(mSummaryItem);
				itemInhibited = true;
			}
			// Sections without picks contribute only their headers, plus the summary row if it is
			// still due.
			if (sectionData.picks == null) {
				continue;
			}
			if (data.mode == BetPlacementMode.YOUR_BET) {
				// All picks of a YOUR_BET section form one row, with an empty acca value when no
				// acca info is present.
				final String accaValue = data.summaryInfo.accaSummaryInfo == null ? "" : data.summaryInfo.accaSummaryInfo.accaSummaryValue;
				items.add(new YourBetSummaryRecyclerItem(sectionData.picks, accaValue));
			} else {
				for (BetPlacementSummaryData.PickData pick : sectionData.picks) {
					// A pick with both stake and possible winnings gets a single-bet row,
					// otherwise a plain pick row; each has a success and a fail variant.
					if (!Strings.isNullOrEmpty(pick.stake) && !Strings.isNullOrEmpty(pick.possibleWinnings)) {
						if (sectionData.success) {
							items.add(new SummaryPickSingleRecyclerItem(pick, this));
						} else {
							items.add(new SummaryPickSingleFailRecyclerItem(pick, this));
						}
					} else {
						if (sectionData.success) {
							items.add(new SummaryPickRecyclerItem(pick, this));
						} else {
							items.add(new SummaryPickFailedRecyclerItem(pick, this));
						}
					}
				}
			}
		}
		mRecycler.updateItems(items);
	}

	private String getErrorMessage(BetPlacementSummaryData.ErrorMessage errorMessage) {
		// Fills the placeholders in the header text; a text "{error_count} of {bets_count}" with 2
		// failed of 5 bets becomes "2 of 5".
		return ResourceIdHolder.stringFromEnum(errorMessage.getHeaderMessage(), getActivity())
				.replace("{error_count}", String.valueOf(errorMessage.failBetsCount))
				.replace("{bets_count}", String.valueOf(errorMessage.betsCount));
	}

	private String formingHeaderString(BetPlacementSummaryData.Header header) {
		return ResourceIdHolder.stringFromEnum(header.headerMessage, getActivity());
	}

	@Override
	public boolean onActivityBackPressed() {
		super.onActivityBackPressed();
		// The back press is always reported as consumed, whatever the base class returned.
		return true;
	}

	@Override
	public boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onLiveButtonClicked(SummaryPickRecyclerItem item, String id) {
		mPresenter.onLiveIconClicked(id);
	}

	@Override
	public void onFavoriteButtonClicked(SummaryPickRecyclerItem item, String id) {
		mPresenter.onFavoriteIconClicked(this, id);
	}

	@Override
	public void onRemoveButtonClicked(SummaryPickRecyclerItem item, String id) {
		mPresenter.onRemoveIconClicked(this, id);
	}

	@Override
	void onPanelCollapsedWithSwipe() {
		TrackDispatcher.IMPL.onBetConfirmationCollapsedWithSwipe();
	}

	@Override
	public PageType getType() {
		return PageType.BETPLACEMENT_SUMMARY;
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
		// The root moves down by panel height times (1 - offset); an 800 px panel at offset 0.5
		// sits 400 px lower, and at offset 1 it is not moved.
		mRootView.setTranslationY(mSlidingPanel.getPanelHeight() * (1 - slideOffset));
	}

	@Override
	public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
									SlidingUpPanelLayout.PanelState newState) {
		super.onPanelStateChanged(panel, previousState, newState);
		// Once collapsed by sliding, the presenter is told first and then this page is removed
		// from navigation.
		if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			mPresenter.onClosedWithSliding();
			mNavigation.removePage(this, false);
		}
	}

	@Override
	public void onBackToBetSlipClicked() {
		mPresenter.onBackToBetslipButtonClicked(this);
	}

}
