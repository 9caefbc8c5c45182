/*
 * Drives screen navigation for one Android activity: the animated splash screen, the main-layer
 * pages (lobby, A-Z bet browser, in-play, My Bets), popups and dialogs, back handling, and the
 * reactions to login, logout and session expiry. Most open methods put their arguments into a
 * Bundle and pass a page class, layer and animation to openMainLayerPage or the
 * FragmentationHandler. mAzStack holds the trail of A-Z page descriptions and is shared by the
 * A-Z, in-play and back-navigation methods, while the inherited mMainLayerStack records the
 * main-layer pages. The splash methods hold a "SplashScreen" lock on the LockExecutor while their
 * animations run. Listeners are added when the activity starts or resumes and removed when it
 * pauses or stops.
 */
package velnedex.corp.sportsbook.client.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.chat.ZChat;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractLoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetBrowserFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetContentFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetslipFreeBetWarningDialog;
import velnedex.corp.sportsbook.client.ui.fragment.BettingHistoryHiddenPortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BettingHistoryPortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BottomMenuFragment;
import velnedex.corp.sportsbook.client.ui.fragment.CasinoGameFragment;
import velnedex.corp.sportsbook.client.ui.fragment.DatePickerPopup;
import velnedex.corp.sportsbook.client.ui.fragment.EventGroupsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.FivesFragment;
import velnedex.corp.sportsbook.client.ui.fragment.FragmentationHandler;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayLeagueFilterFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InternalBrowserFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LobbyFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MarketFilterPopup;
import velnedex.corp.sportsbook.client.ui.fragment.MarketSortOrderPopup;
import velnedex.corp.sportsbook.client.ui.fragment.MoreFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MyBetDetailsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MyBetDetailsInfoFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MyBetsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.client.ui.fragment.NoInternetConnectionDialog;
import velnedex.corp.sportsbook.client.ui.fragment.OutrightEventSwitcherPopup;
import velnedex.corp.sportsbook.client.ui.fragment.SimpleMessageDialog;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragmentGreyhounds;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragmentHorseRacing;
import velnedex.corp.sportsbook.client.ui.fragment.SportRadarFootballStatisticFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.UserMenuFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VirtualGreyhoundsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VirtualHorseRacingFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VirtualSportsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.WebPageNotFoundDialog;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.client.ui.view.animation.CustomAnimationDrawable;
import velnedex.corp.sportsbook.client.ui.view.animation.VirginDrawable;
import velnedex.corp.sportsbook.client.util.AndroidPreconditions;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.IBetContentView;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMarketFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMarketSortOrderPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.IOutrigthEventSwitcherPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.betting.BetslipFreeBetWarningPresenter;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.BonusManager;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferData;
import velnedex.corp.sportsbook.core.dialog.PendingDialog;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterPresenter;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterView;
import velnedex.corp.sportsbook.core.in_play.InPlayView;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.ILobbySportsView;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.navigation.DeepLink;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.ISevLayerView;
import velnedex.corp.sportsbook.core.single_event.ISingleEventBaseView;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.WebPageNotFoundPresenter;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Besides navigation, it receives bonus-offer updates, which open a popup, and user settings
 * updates, which rewrite the time filters kept in the A-Z trail.
 */
public class NavigationImpl extends SportsbookNavigation implements Navigation, BonusManager.BonusOffersListener,
		UserDataManager.SettingsListener {
	/**
	 * Milliseconds for both splash-hiding animations; they play together, so the whole
	 * fade-and-slide takes 400 ms.
	 */
	private static final int SPLASH_SCREEN_DISAPPEARANCE_DURATION = 400;

	/**
	 * Process-wide context used for user data, authorization, caches, events storage and bonus
	 * offers throughout this class.
	 */
	protected static final ClientContext sClientContext = ClientContext.getInstance();

	/**
	 * Set to true by showLogo and back to false by onSplashScreenHidden; isSplashScreenDisplayed
	 * reports it.
	 */
	protected boolean mIsSplashScreenDisplayed;

	/**
	 * Trail of A-Z pages, top = current A-Z page. An entry whose id is "inPlay" marks an in-play
	 * page opened from A-Z. Back navigation pops entries, a reopen clears the stack, and a
	 * settings change rewrites the time filters of all entries.
	 */
	private Stack<BetBrowserModel.PageDescription> mAzStack = new Stack<>();
	/**
	 * One instance serves both the login and the prolong-session callbacks, so the same object
	 * that was added is the one removed in the pause and stop handlers.
	 */
	private AuthListener mLoginListener = new AuthListener();
	private DisplayTargetImpl mDialogDisplayTarget;
	private StatusBarStateManager mStatusBarStateManager;
	/**
	 * Set by showStartupFingerprintDialog. Run and cleared in onDetachPage when the startup
	 * fingerprint login page goes away, so it runs at most once.
	 */
	private Runnable mStartupFingerprintFinishedAction;
	/**
	 * Lobby sports view remembered through setLobbySportsView; openLobby drops it when scroll
	 * positions are to be reset.
	 */
	private ILobbySportsView mLobbySportsPage;
	private final SliderGameHandler mSliderGames;

	/**
	 * Creates the dialog target and the status bar manager around the activity, then subscribes to
	 * settings changes so onSettingsUpdated can keep mAzStack in step with the default time
	 * filter.
	 */
	public NavigationImpl(@Nonnull AppCompatActivity activity, NavigationOptions navigationOptions) {
		super(activity, navigationOptions);
		mDialogDisplayTarget = new DisplayTargetImpl(activity, this);
		mStatusBarStateManager = new StatusBarStateManager(activity, this);
		mSliderGames = navigationOptions.mSliderGameHandler;
		sClientContext.getUserDataManager().addSettingsListener(this);
	}

	@Override
	public Navigation getNavigation() {
		// The class is both the navigation host and the Navigation implementation, so it returns
		// itself.
		return this;
	}

	@Override
	public void showLogo() {
		// The splash counts as an attached page while its frames play; the finish listener
		// detaches this same handler.
		final LogoPage pageHandler = new LogoPage(this);
		onAttachPage(pageHandler);

		mIsSplashScreenDisplayed = true;

		final Resources res = getActivity().getResources();
		getActivity().getWindow().setBackgroundDrawableResource(R.drawable.background);
		// Navigation-priority actions wait on this lock until the last frame is shown; the finish
		// listener unlocks the same action object.
		final LockExecutor.LockAction action = new LockExecutor.LockAction("SplashScreen", ISportsbookView.ACTION_PRIORITY_NAVIGATION);
		getLockExecutor().lock(action);
		final int logoAreaTopPadding = res.getDimensionPixelSize(R.dimen.splash_logo_padding_top);

		final CustomAnimationDrawable frames = new CustomAnimationDrawable();
		// The integer resource is passed to addFrame below as the display time of every frame.
		final int LOGO_ANIMATION_FRAME_COUNT = res.getInteger(
				R.integer.splash_screen_frame_duration);
		// Decoding size keeps a 1.7 height-to-width ratio. For example, a 200 px logo width gives
		// (int)(200 * 1.7) = 340 px of height.
		final float INITIAL_ASPECT_RATIO = 1.7f;
		final int logoWidth = res.getDimensionPixelSize(R.dimen.splash_logo_width);
		final int logoHeight = (int) (logoWidth * INITIAL_ASPECT_RATIO);
		// Builds 60 frames, looked up by name from drawable/logo_frame0 to drawable/logo_frame59,
		// so the animation lasts 60 times the per-frame duration.
		for (int i = 0; i < 60; i++) {
			int id = res.getIdentifier("drawable/logo_frame" + i, "drawable", getActivity().getPackageName());

			BitmapDrawable d = new BitmapDrawable(res, GraphicUtils.decodeBitmapFromResource(getActivity(), id, logoWidth, logoHeight));
			// Pins each frame to the top of its bounds so the top inset set below decides where
			// the logo sits.
			d.setGravity(Gravity.TOP);
			frames.addFrame(d, LOGO_ANIMATION_FRAME_COUNT);
		}
		// One-shot makes the animation stop on its last frame, which is when the finish listener
		// fires.
		frames.setOneShot(true);

		// The listener first unhooks itself and the drawable callback so the animation keeps no
		// references, then detaches the splash page and releases the lock.
		frames.setAnimationFinishedListener(() -> {
			frames.setAnimationFinishedListener(null);
			frames.setCallback(null);
			onDetachPage(pageHandler);
			getLockExecutor().unlock(action);
		});

		// Layer 0 is the plain splash colour and layer 1 the frame animation, pushed down by the
		// logo padding.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ res.getDrawable(R.color.splash_screen_background), frames });
		layerDrawable.setLayerInset(1, 0, logoAreaTopPadding, 0, 0);
		// The decor view background draws behind any content view, so the splash shows before
		// showContent sets a layout.
		getActivity().getWindow().getDecorView().setBackground(layerDrawable);

		frames.start();
	}

	@Override
	public boolean isSplashScreenDisplayed() {
		return mIsSplashScreenDisplayed;
	}

	@Override
	public void showToolBar() {
		final ActionBar supportActionBar = getActivity().getSupportActionBar();
		if (supportActionBar != null) supportActionBar.show();
	}

	@Override
	public void hideToolBar() {
		final ActionBar supportActionBar = getActivity().getSupportActionBar();
		if (supportActionBar != null) supportActionBar.hide();
	}

	/**
	 * Hides the splash by sliding the logo off to the left while the progress background fades.
	 * The splash lock is held during the animation and released 50 ms after it ends, just before
	 * onSplashScreenHidden. It expects the layout set in showContent, since it looks up the same
	 * splash_screen_progress view.
	 */
	public void hideSplashScreenView(final Runnable splashScreenHiddenAction) {
		final LockExecutor.LockAction unlockAction = new LockExecutor.LockAction("SplashScreen", ISportsbookView.ACTION_PRIORITY_NAVIGATION);
		AnimatorSet animatorSet = new AnimatorSet();

		final View progressView = getActivity().findViewById(R.id.splash_screen_progress);
		// The progress indicator vanishes at once; only the background and the logo are animated.
		progressView.findViewById(R.id.splash_screen_progress_view).setVisibility(View.GONE);

		// showContent installs a VirginDrawable as this view's background, which makes this cast
		// hold.
		final VirginDrawable bg = (VirginDrawable) progressView.getBackground();
		// Values run from 1.0 down to 0.0 and are handed to updateProgress on every frame.
		final ValueAnimator alphaAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
		alphaAnimation.addUpdateListener(animation -> {
			float val = (float) animation.getAnimatedValue();
			bg.updateProgress(val);
		});
		alphaAnimation.setDuration(SPLASH_SCREEN_DISAPPEARANCE_DURATION);
		alphaAnimation.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		final View logoView = progressView.findViewById(R.id.splash_screen_logo);
		// The logo moves by the full window width; on a 1080 px wide window it ends at
		// translationX -1080, fully off screen.
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_X, 0, -getActivity().getWindow().getDecorView().getWidth());
		translationAnimator.setDuration(SPLASH_SCREEN_DISAPPEARANCE_DURATION);
		translationAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		animatorSet.playTogether(alphaAnimation, translationAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the animation ends, the overlay is removed from layout and the logo
				// drawable is dropped.
				progressView.setVisibility(View.GONE);
				logoView.setBackground(null);
				// The unlock and the post-splash action wait 50 ms after the view has been hidden.
				logoView.postDelayed(() -> {
					getLockExecutor().unlock(unlockAction);
					onSplashScreenHidden(splashScreenHiddenAction);
				}, 50L);
			}
		});

		// Locked before start so no navigation action runs while the splash is moving.
		getLockExecutor().lock(unlockAction);
		animatorSet.start();

		mStatusBarStateManager.onHideSplashScreen();
	}

	/**
	 * Skips the hide animation: it hides the progress view and opens the fingerprint login. The
	 * post-splash work is stored and only runs when that login page detaches (see onDetachPage).
	 */
	public void showStartupFingerprintDialog(final Runnable splashScreenHiddenAction) {
		mStartupFingerprintFinishedAction = () -> onSplashScreenHidden(splashScreenHiddenAction);
		getActivity().findViewById(R.id.splash_screen_progress).setVisibility(View.GONE);
		openStartupFingerprintLogin();
	}

	/**
	 * Runs the caller's action when one is given, then reapplies the stored activity state now
	 * that the splash is gone.
	 */
	void onSplashScreenHidden(Runnable splashScreenHiddenAction) {
		mIsSplashScreenDisplayed = false;

		if(splashScreenHiddenAction != null)
			splashScreenHiddenAction.run();

		ActivityStateManager.getInstance().applyCurrentState(getActivity());
	}

	public void showContent() {
		// A destroyed activity cannot take a new content view, so nothing is set up.
		if (getActivity().isDestroyed()) {
			return;
		}

		getActivity().setContentView(R.layout.activity_main);
		final View progressView = getActivity().findViewById(R.id.splash_screen_progress);

		// The slider game container only exists in the layout set just above, so it must be set up
		// after setContentView.
		mSliderGames.initSliderGame(R.id.layer_2_container);

		// When the system animator duration scale is not 1, the static
		// ValueAnimator.setDurationScale(1f) is called by reflection (null receiver) so this app's
		// animations run at normal speed. Any failure is swallowed and the system scale stays as
		// it is.
		if (UiTools.getAnimatorDurationScale(getActivity()) != 1) {
			// reset the animator duration scale to 1 through reflection
			try {
				Class<?> aClass = Class.forName("android.animation.ValueAnimator");
				Method setDurationScaleMethod = aClass.getMethod("setDurationScale", float.class);
				setDurationScaleMethod.invoke(null, 1.0f);
			}
			catch (final Throwable ignored) {
			}
		}

		// A lobby is opened only when the main layer has no fragment yet, so a main page that
		// already exists, for example one restored with the activity, is kept.
		Fragment lobbyFragment = getFragmentationHandler().findFragment(PageType.Layer.MAIN);
		if (lobbyFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("highlight_bottom", true);
			openMainLayerPage(PageType.LOBBY, LobbyFragment.class, bundle, FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
		}

		// Replaces the splash layer drawable set by showLogo with the normal activity background.
		getActivity().getWindow().getDecorView().setBackground(null);
		getActivity().getWindow().setBackgroundDrawableResource(R.color.activity_background);

		// This background is what hideSplashScreenView later fades through updateProgress.
		progressView.setBackground(new VirginDrawable(getActivity(), 1, R.color.splash_screen_background));
		final View logoView = progressView.findViewById(R.id.splash_screen_logo);
		BitmapDrawable d = (BitmapDrawable) getActivity().getResources().getDrawable(Brand.getUiFactory().getSplashScreenLogo());
		d.setGravity(Gravity.TOP);
		Drawable[] layers = {d};
		LayerDrawable drawable = new LayerDrawable(layers);
		// The top inset is the logo padding plus the status bar height. For example, 100 px of
		// padding and a 24 px status bar put the logo 124 px from the top.
		drawable.setLayerInset(0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.splash_logo_padding_top) +
				UiTools.getStatusBarHeight(getActivity()), 0, 0);
		logoView.setBackground(drawable);
		logoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void openPromotions(String promotionId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("highlight_bottom", true);
		bundle.putInt("required_tab", LobbyTabs.PROMOTIONS.ordinal());
		bundle.putString("promotionID", promotionId);
		bundle.putBoolean("reset_all_scroll_positions", false);
		openMainLayerPage(PageType.LOBBY, LobbyFragment.class, bundle, FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
	}

	@Override
	public void openLobby() {
		// The default lobby opens the Sports tab, resets scroll positions and uses no animation.
		openLobby(true, FragmentationHandler.AnimationType.NONE);
	}

	@Override
	public void openLobby(LobbyTabs initialTab, boolean resetAllScrollPositions) {
		openLobby(initialTab, resetAllScrollPositions, FragmentationHandler.AnimationType.NONE);
	}

	private void openLobby(boolean resetAllScrollPositions, FragmentationHandler.AnimationType animationType) {
		// A reset also forgets the cached lobby sports view, so it is not reused with old scroll
		// state.
		if (getLobbySportsView()!=null && resetAllScrollPositions) {
			setLobbySportsView(null);
		}
		openLobby(LobbyTabs.SPORTS, resetAllScrollPositions, animationType);
	}

	private void openLobby(LobbyTabs initialTab, boolean resetAllScrollPositions, FragmentationHandler.AnimationType animationType) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("highlight_bottom", true);
		// The tab is passed by ordinal, so the lobby must map it back using the same LobbyTabs
		// order.
		bundle.putInt("required_tab", initialTab.ordinal());
		bundle.putBoolean("reset_all_scroll_positions", resetAllScrollPositions);
		openMainLayerPage(PageType.LOBBY, LobbyFragment.class, bundle, animationType, MainPageOpeningMode.DEFAULT);
	}

	/**
	 * Chooses how to show A-Z. If the current main page is an A-Z page reached from A-Z, the trail
	 * is cleared and the page opens in place (DEFAULT). If it is an A-Z page not reached from A-Z,
	 * NEXT is used and the trail is kept. On any other page DEFAULT is used, and the trail is
	 * cleared only when reopen is set. The top of the trail, if any, is then reopened.
	 */
	private void openAZSports(boolean reopen, boolean isFromVirtual) {
		BetBrowserModel.OpeningType openingType = BetBrowserModel.OpeningType.NEXT;

		ISportsbookNavigationPage currentPage = getCurrentMainPage();
		if (currentPage != null && currentPage.getType() == PageType.AZ) {
			BetBrowserModel.PageDescription currentDescription = ((IBetContentView) currentPage).getCurrentDescription();
			if (currentDescription != null && currentDescription.isFromAZ()) {
				openingType = BetBrowserModel.OpeningType.DEFAULT;
				mAzStack.clear();
			}
		} else {
			if (reopen) {
				mAzStack.clear();
			}
			openingType = BetBrowserModel.OpeningType.DEFAULT;
		}

		BetBrowserModel.PageDescription currentDescription = null;
		if (!mAzStack.isEmpty()) {
			// The popped entry is handed to openBetBrowser, which pushes it back when its id
			// differs from the new top. For example, with [root, football], "football" is popped
			// and then re-added, because the top "root" has a different id.
			currentDescription = mAzStack.pop();
			currentDescription.setScrollPosition(0);
			// An "inPlay" marker means the user was last on in-play from A-Z, so the marker is put
			// back and in-play reopens on its sport.
			if ("inPlay".equals(currentDescription.dataDescription.mId)) {
				mAzStack.push(currentDescription);
				openInPlay(currentDescription.dataDescription.sportId);
				return;
			}
		}

		// A null description here makes openBetBrowser build and push the A-Z root page.
		openBetBrowser(currentDescription, openingType, reopen, isFromVirtual);
	}

	@Override
	public void openAZSports(boolean reopen) {
		openAZSports(reopen, false);
	}

	/**
	 * Replaces the first trail entry that has the same from-A-Z flag and data id. If nothing
	 * matches, the trail is left unchanged.
	 */
	@Override
	public void updateAzDescription(BetBrowserModel.PageDescription newDescription) {
		for (int i = 0; i < mAzStack.size(); i++) {
			BetBrowserModel.PageDescription description = mAzStack.get(i);
			if (description.isFromAZ() == newDescription.isFromAZ() &&
					description.dataDescription.mId.equals(newDescription.dataDescription.mId)) {
				mAzStack.set(i, newDescription);
				break;
			}
		}
	}

	@Override
	public IBetContentView openBetBrowser(@Nullable BetBrowserModel.PageDescription description, BetBrowserModel.OpeningType openingType) {
		return openBetBrowser(description, openingType, false);
	}

	@Override
	public IBetContentView openBetBrowser(@Nullable BetBrowserModel.PageDescription description, BetBrowserModel.OpeningType openingType, boolean reopen) {
		return openBetBrowser(description, openingType, reopen, false);
	}

	/**
	 * Opens a bet browser page and maintains mAzStack. PREVIOUS never pushes. NEXT and DEFAULT
	 * push the description only when it comes from A-Z and differs in id from the current top, so
	 * repeated opens of the same page do not stack duplicates.
	 */
	@Override
	public IBetContentView openBetBrowser(BetBrowserModel.PageDescription description, BetBrowserModel.OpeningType openingType, boolean reopen, boolean isFromVirtual) {
		if (reopen) {
			mAzStack.clear();
		}

		// A null description means the A-Z entry point. It is replaced by the root page with id
		// "0" and the user's default time filter, and that root is pushed at once.
		final boolean fromHeader = (description == null);

		if (fromHeader) {
			final TimeFilter timeFilter = sClientContext.getUserDataManager().getSettings().getDefaultTimeFilter();
			description = new BetBrowserModel.PageDescription(sClientContext, new BetBrowserModel.DataDescription("0", null, null,
					timeFilter, BetBrowserModel.DataDescription.Type.AZ_SPORTS)).setFromAZ(true);
			mAzStack.add(description);
		}

		BetBrowserModel.PageDescription lastItemInStack = null;
		if (!mAzStack.isEmpty()) {
			lastItemInStack = mAzStack.peek();
		}

		// Example: with "football" on top, opening "football" again gives false, while opening
		// "tennis" gives true. Header opens never qualify because they were pushed above.
		boolean stackToBeUpdated = !fromHeader && description.isFromAZ() && (lastItemInStack == null || !lastItemInStack.dataDescription.mId.equals(description.dataDescription.mId));

		ISportsbookNavigationPage activePage = getCurrentMainPage();

		Bundle bundle = new Bundle();
		bundle.putSerializable("page_description_key", description);
		// The bottom menu is highlighted only for pages that belong to the A-Z flow.
		bundle.putBoolean("highlight_bottom", description.isFromAZ());
		// Stored as the string "true" or "false"; isCollapseSEV reads it back with
		// Boolean.valueOf.
		bundle.putString("is_from_virtual", String.valueOf(isFromVirtual));

		// The fragment class follows from the data description, so different content types get
		// different fragments.
		Class<? extends BetContentFragment> clazz = BetBrowserFragment.getFragmentClass(description.dataDescription);

		SportsbookAbstractFragment openedPage = null;
		// Going back uses the BELOW animation only if the page being left is a bet content page,
		// which is also told to animate its removal. An INPLAY description comes back as an
		// in-play page type rather than A-Z.
		if (openingType == BetBrowserModel.OpeningType.PREVIOUS) {
			FragmentationHandler.AnimationType animationType = FragmentationHandler.AnimationType.NONE;
			if (activePage instanceof BetContentFragment) {
				animationType = FragmentationHandler.AnimationType.BELOW;
				((BetContentFragment) activePage).setAnimateInternalPageRemoving(true);
			}
			bundle.putBoolean("next_page_key", false);
			openedPage = openMainLayerPage(description.dataDescription.type == BetBrowserModel.DataDescription.Type.INPLAY ?
					PageType.IN_PLAY : PageType.AZ, clazz, bundle, animationType, MainPageOpeningMode.PREVIOUS);
		} else if (openingType == BetBrowserModel.OpeningType.NEXT) {
			bundle.putBoolean("next_page_key", true);
			// Forward navigation slides the new page in above the current one.
			openedPage = openMainLayerPage(PageType.AZ, clazz, bundle, FragmentationHandler.AnimationType.ABOVE, MainPageOpeningMode.NEXT);
			if (stackToBeUpdated) {
				mAzStack.add(description);
			}
		} else {
			bundle.putBoolean("next_page_key", false);
			// Any other opening type opens in place without animation.
			openedPage = openMainLayerPage(PageType.AZ, clazz, bundle, FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
			if (stackToBeUpdated) {
				mAzStack.add(description);
			}
		}

		// Callers receive the page as IBetContentView, so every fragment class chosen above has to
		// implement it.
		return (IBetContentView) openedPage;
	}

	@Override
	public IMarketFilterPopup openMarketFilterPopup(MarketFilter selected, List<MarketFilter> allFilters, Point position) {
		Bundle bundle = new Bundle();
		bundle.putString("all_filter", getGson().toJson(allFilters));
		bundle.putString("selected_filter", getGson().toJson(selected));
		bundle.putFloat("positionX", position.getX());
		bundle.putFloat("positionY", position.getY());
		return (IMarketFilterPopup) getFragmentationHandler().open(MarketFilterPopup.class, bundle, PageType.POPUP.layer, false);
	}

	@Override
	public IMyBetsTimeFilterPopup openMyBetsTimeFilterPopup(MyBetsTimeFilter selected, Point position) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected_filter", selected);
		bundle.putFloat("positionX", position.getX());
		bundle.putFloat("positionY", position.getY());
		return (IMyBetsTimeFilterPopup) getFragmentationHandler().open(MyBetsTimeFilterPopup.class,
				bundle, PageType.PROFIT_LOSS_FILTER_POPUP.layer, false);
	}

	@Override
	public IMarketSortOrderPopup openMarketSortOrderPopup(List<MarketSortOrder> allFilters, MarketSortOrder selectedOrder, Point popupPosition) {
		Bundle bundle = new Bundle();
		bundle.putString("all_filter", getGson().toJson(allFilters));
		bundle.putString("selected_filter", getGson().toJson(selectedOrder));
		// This popup also gets the flag to match its width to the anchor view.
		bundle.putBoolean("align-width-by-anchor-view", true);
		bundle.putFloat("positionX", popupPosition.getX());
		bundle.putFloat("positionY", popupPosition.getY());
		return (IMarketSortOrderPopup) getFragmentationHandler().open(MarketSortOrderPopup.class, bundle, PageType.POPUP.layer, false);
	}

	@Override
	public IOutrigthEventSwitcherPopup openOutrightEventSwitcherPopup(List<String> events, String selectedOutrightEvent, Point popupPosition) {
		Bundle bundle = new Bundle();
		bundle.putString("all_filter", getGson().toJson(events));
		bundle.putString("selected_filter", getGson().toJson(selectedOutrightEvent));
		bundle.putBoolean("align-width-by-anchor-view", true);
		bundle.putFloat("positionX", popupPosition.getX());
		bundle.putFloat("positionY", popupPosition.getY());
		return (IOutrigthEventSwitcherPopup) getFragmentationHandler().open(OutrightEventSwitcherPopup.class, bundle, PageType.POPUP.layer, false);
	}

	@Override
	public IDatePickerPopup openDatePickerPopup(IDatePickerPopup.Tab tab, Point popupPosition) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected_filter", tab);
		bundle.putBoolean("align-width-by-anchor-view", true);
		bundle.putFloat("positionX", popupPosition.getX());
		bundle.putFloat("positionY", popupPosition.getY());
		return (IDatePickerPopup) getFragmentationHandler().open(DatePickerPopup.class, bundle, PageType.POPUP.layer, false);
	}

	@Override
	public void openInPlaySports() {
		// Defaults to no bottom-menu change and a page with a back button.
		openInPlaySports(null, true);
	}

	/**
	 * If in-play is not the current main page, it opens with the Highlights description. With
	 * hasPreviousState it gets a back button and slides in above; otherwise it opens in place. If
	 * in-play is already shown, its description is reset and it selects "Highlights". Neither path
	 * touches mAzStack.
	 */
	@Override
	public void openInPlaySports(@Nullable PageType newBottomHighlightedItem, boolean hasPreviousState) {
		final ISportsbookNavigationPage currentPage = getCurrentMainPage();

		if (currentPage == null || currentPage.getType() != PageType.IN_PLAY) {
			Bundle bundle = new Bundle();
			final BetBrowserModel.PageDescription pageDescription = getInitialInPlayDescription();
			bundle.putBoolean("back_button_visibility", hasPreviousState);
			bundle.putSerializable("page_description_key", pageDescription);
			openInPlayPage(bundle, hasPreviousState ? FragmentationHandler.AnimationType.ABOVE : FragmentationHandler.AnimationType.NONE,
					hasPreviousState ? MainPageOpeningMode.NEXT : MainPageOpeningMode.DEFAULT);
		} else {
			BetBrowserModel.PageDescription description = (BetBrowserModel.PageDescription) currentPage.getSerializable("page_description_key");
			if (description != null) {
				InPlayView inPlayView = (InPlayView) currentPage;
				currentPage.setSerializable("page_description_key", getInitialInPlayDescription());
				inPlayView.selectSport("Highlights", getInitialInPlayDescription());
			}
		}

		if (newBottomHighlightedItem != null) {
			highlightBottom(newBottomHighlightedItem);
		}
	}

	/**
	 * A new object on each call, with id "inPlay" but not marked as from A-Z, so it differs from
	 * the markers pushed by openInPlay.
	 */
	private BetBrowserModel.PageDescription getInitialInPlayDescription() {
		return new BetBrowserModel.PageDescription(sClientContext, new BetBrowserModel.DataDescription("inPlay", "inPlay", null,
				null, BetBrowserModel.DataDescription.Type.INPLAY));
	}

	/**
	 * Opens in-play as part of the A-Z flow. If in-play is already shown with an A-Z description,
	 * A-Z is reopened from its root. If the trail top is an "inPlay" marker, the sport is switched
	 * in place. Otherwise a new in-play page slides in above, and a marker is pushed unless one is
	 * already on top.
	 */
	@Override
	public void openInPlay(@Nullable String initialSportId) {
		BetBrowserModel.PageDescription currentDescription = null;

		final ISportsbookNavigationPage currentPage = getCurrentMainPage();
		if (currentPage != null && currentPage.getType() == PageType.IN_PLAY) {
			BetBrowserModel.PageDescription pageDescription = (BetBrowserModel.PageDescription) currentPage.getSerializable("page_description_key");
			if (pageDescription!=null) {
				if (pageDescription.isFromAZ()) {
					// The current page is in-play rather than A-Z, so openAZSports(true) clears
					// the trail and opens the A-Z root in place.
					openAZSports(true);
				} else {
					currentDescription = mAzStack.isEmpty() ? null : mAzStack.peek();
					if (currentDescription!=null && "inPlay".equals(currentDescription.dataDescription.mId)) {
						if (currentDescription.dataDescription.sportId != null) {
							InPlayView inPlayView = (InPlayView) currentPage;
							inPlayView.selectSport(currentDescription.dataDescription.sportId, currentDescription);
						}
						// The page's description is stored again flagged as from A-Z, and the A-Z
						// item is lit, because this in-play view now belongs to the A-Z trail.
						currentPage.setSerializable("page_description_key", pageDescription.setFromAZ(true));
						highlightBottom(PageType.AZ);
					}
				}
			}
		} else {
			Bundle bundle = new Bundle();
			// Without a sport id the bundle has no filter key and in-play opens unfiltered.
			if (initialSportId != null) {
				bundle.putString("required_filter_id", initialSportId);
			}
			currentDescription = mAzStack.isEmpty() ? null : mAzStack.peek();
			// A marker is created only when the top is not one already. An existing marker is
			// reused and only the A-Z highlight is set.
			if (currentDescription == null || !"inPlay".equals(currentDescription.dataDescription.mId)) {
				currentDescription = new BetBrowserModel.PageDescription(sClientContext, new BetBrowserModel.DataDescription("inPlay", "inPlay", initialSportId,
						null, BetBrowserModel.DataDescription.Type.INPLAY)).setFromAZ(true);
				mAzStack.push(currentDescription);
			} else {
				highlightBottom(PageType.AZ);
			}
			bundle.putSerializable("page_description_key", currentDescription);
			openInPlayPage(bundle, FragmentationHandler.AnimationType.ABOVE, MainPageOpeningMode.NEXT);
		}
	}

	private void openInPlayPage(Bundle bundle, FragmentationHandler.AnimationType animationType, MainPageOpeningMode mainPageOpeningMode) {
		openMainLayerPage(PageType.IN_PLAY, InPlayFragment.class, bundle, animationType, mainPageOpeningMode);
	}

	/**
	 * Finds the bottom menu by its container id; without one, nothing is highlighted.
	 */
	public void highlightBottom(PageType type) {
		BottomMenuFragment bottom = (BottomMenuFragment) getFragmentationHandler().findFragment(R.id.bottom_menu);
		if (bottom != null) {
			bottom.highlightItem(type);
		}
	}

	@Override
	public InPlayLeagueFilterView openInPlayLeagueFilter(List<InPlayLeagueFilterPresenter.LeagueFilter> filters) {
		Bundle bundle = new Bundle();
		// The cast requires the list's runtime class to be Serializable, otherwise it throws
		// ClassCastException.
		bundle.putSerializable("league_filters", (Serializable) filters);
		return (InPlayLeagueFilterView) getFragmentationHandler().open(InPlayLeagueFilterFragment.class, bundle,
				PageType.IN_PLAY_LEAGUE_FILTER.layer, true);
	}


	@Override
	public void openDashboard() {
		// With no tab, openDashboard always goes to the betting history portal.
		openDashboard(null);
	}

	@Override
	public void openDashboard(MyBetsTabs initialTab) {
		// My Bets is used only when a tab is given and the feature is enabled; otherwise the
		// betting history portal opens.
		if (initialTab != null && isMyBetsEnabled()) {
			openMyBets(initialTab);
		} else {
			openPortal(PortalPath.BETTING_HISTORY);
		}
	}

	@Override
	public void openMyBets() {
		// Starts null and is always set by one of the two branches below.
		MyBetsTabs tabToOpen = null;
		ISportsbookNavigationPage page = getCurrentMainPage();
		if (page != null && page.getType() == PageType.MY_BETS) {
			// reopening "My Bets" while it is shown switches to the OPEN tab
			tabToOpen = MyBetsTabs.OPEN;
		} else {
			// Returns to the tab the user last used, the same value openMyBets(tab) stores before
			// sending the user to login.
			tabToOpen = sClientContext.getMyBetsDataManager().getLastUserTab();
		}
		openMyBets(tabToOpen);
	}

	@Override
	public void openMyBets(MyBetsTabs tab) {
		// Partial authorization is enough here; otherwise login opens and My Bets is reopened
		// afterwards on this tab, kept as the last tab.
		if (sClientContext.getAuthorization().isAuthorizedPartially()) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("highlight_bottom", true);
			// The tab travels as its ordinal under "key_tab".
			bundle.putInt("key_tab", tab.ordinal());
			this.openMainLayerPage(PageType.MY_BETS, MyBetsFragment.class, bundle,
					FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
		} else {
			sClientContext.getMyBetsDataManager().setLastUserTab(tab);
			openLogin(new PostLoginData[] {new PostLoginData(PageType.MY_BETS)});
		}
	}

	@Override
	public boolean isMyBetsEnabled() {
		return CoreConfig.getInstance().getConfig().getFeatureConfig().isMyBetsEnabled(sClientContext);
	}

	/**
	 * Partial authorization is enough. Otherwise login opens, with the bet id in the post-login
	 * arguments so the details page can open with it afterwards.
	 */
	@Override
	public void openMyBetDetails(String betId) {
		if (sClientContext.getAuthorization().isAuthorizedPartially()) {
			Bundle bundle = new Bundle();
			bundle.putString("param_betslip_id", betId);
			this.openMainLayerPage(PageType.MY_BET_DETAILS, MyBetDetailsFragment.class, bundle,
					FragmentationHandler.AnimationType.ABOVE, MainPageOpeningMode.NEXT);
		} else {
			Map<String, String> args = Collections.singletonMap("param_betslip_id", betId);
			openLogin(new PostLoginData[]{new PostLoginData(PageType.MY_BET_DETAILS, args)});
		}
	}

	@Override
	public void openMyBetDetailsInfo(MyBetDetailsInfoData.InfoType infoType) {
		Bundle bundle = new Bundle();
		// The info type travels as its ordinal.
		bundle.putInt("info_type_arg", infoType.ordinal());
		getFragmentationHandler().open(MyBetDetailsInfoFragment.class, bundle, PageType.MY_BET_DETAILS_INFO.layer, true);
	}

	@Override
	public void openCasinoHistory() {
		// When My Bets is on, casino history is its GAMES_HISTORY tab, which may still go through
		// login first.
		if (isMyBetsEnabled()) {
			openMyBets(MyBetsTabs.GAMES_HISTORY);
		} else {
			openPortal(PortalPath.CASINO_HISTORY);
		}
	}

	@Override
	public void openMore(boolean openingFlagBelow) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("highlight_bottom", true);
		bundle.putBoolean("opening_flag_below", openingFlagBelow);
		openMainLayerPage(PageType.MORE, MoreFragment.class, bundle,
				openingFlagBelow ? FragmentationHandler.AnimationType.BELOW : FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
	}

	@Override
	public void openUserMenu(@Nonnull UserMenuStringIds drawerStringIds) {
		Bundle bundle = new Bundle();
		// The enum is stored by name under the UserMenuStringIds class name, the same key
		// openUserHistoryMenu puts in its post-login arguments.
		bundle.putString(UserMenuStringIds.class.getName(), drawerStringIds.name());
		openMainLayerPage(PageType.USER_MENU, UserMenuFragment.class, bundle, FragmentationHandler.AnimationType.ABOVE, MainPageOpeningMode.NEXT);
	}

	/**
	 * Needs full authorization, unlike My Bets. Otherwise login opens with arguments that reopen
	 * the same history menu.
	 */
	@Override
	public void openUserHistoryMenu() {
		if (sClientContext.getAuthorization().isAuthorizedFully()) {
			openUserMenu(UserMenuStringIds.HISTORY);
		} else {
			Map<String, String> args = new HashMap<>();
			args.put(UserMenuStringIds.class.getName(), UserMenuStringIds.HISTORY.name());
			openLogin(new PostLoginData[]{new PostLoginData(PageType.USER_MENU, args)});
		}
	}

	@Override
	public void openSingleEvent(Event event, Collection<String> marketIds, @Nullable String initialMarketId, @Nullable String initialMarketSelectionId, BetBrowserModel.OpeningType openingType, boolean isOpenedFromAZ) {
		openSingleEvent(event, marketIds, initialMarketId, initialMarketSelectionId, null, openingType, isOpenedFromAZ);
	}

	/**
	 * Routes an event by kind. Virtual greyhound or horse events open the virtual sports browser
	 * focused on the event's category and id. Outrights and specials go to openOutrightEvent as
	 * outright selections. Events from grouped sports open event groups by league. Everything else
	 * goes to the superclass single-event page.
	 */
	@Override
	public void openSingleEvent(Event event, Collection<String> marketIds, @Nullable String initialMarketId, @Nullable String initialMarketSelectionId, @Nullable String initialOutcomeId, BetBrowserModel.OpeningType openingType, boolean isOpenedFromAZ) {
		final ISportsbookNavigationPage activePage = getCurrentMainPage();
		if (Sports.isVirtualSport(event.getSportId()) && ("VIRTUAL_GREYHOUNDS".equals(event.getSubSportId()) || "VIRTUAL_HORSES".equals(event.getSubSportId()))) {
			// This branch always opens with NEXT and works out its own A-Z flag, so the
			// openingType and isOpenedFromAZ arguments are not used here.
			BetBrowserModel.DataDescription dataDescription = new BetBrowserModel.DataDescription("VIRTUAL_SPORTS", getActivity().getResources().getString(R.string.virtual_sports),
					event.getSportId(), TimeFilter.ALL, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION);
			// Counts as opened from A-Z only when the current main page is A-Z and the A-Z page is
			// not the virtual sports page itself.
			boolean isOpenedFromAz = activePage != null && activePage.getType() == PageType.AZ && !(getPage(PageType.AZ) instanceof VirtualSportsFragment);
			String categoryId = event.getCategoryId();
			// A null category gives no section, so the overview opens without a preselected
			// section.
			BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(sClientContext,
					dataDescription, categoryId != null ? new VirtualSportsOverview.Section(categoryId) : null, event.getId(), 0, isOpenedFromAz, false);
			pageDescription.setBackToAzIfEmpty(false);
			openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT);
		} else if (event.isOutright() || event.isSpecials()) {
			BetBrowserModel.DataDescription.Type type = BetBrowserModel.DataDescription.Type.OUTRIGHT_SELECTIONS;

			openOutrightEvent(event, type, isOpenedFromAZ, openingType);
		} else if (event.isFromGroupedSport()) {
			openEventGroups(event.getCategory(Category.Type.LEAGUE).getId(), event.getId());
		} else {
			super.openSingleEvent(event, marketIds, initialMarketId, initialMarketSelectionId, initialOutcomeId, openingType, isOpenedFromAZ);
		}
	}

	/**
	 * Opens an outright or specials browser page for the event and keeps the time filter of the
	 * current A-Z page, or ALL on any other page.
	 */
	@Override
	public void openOutrightEvent(Event event, BetBrowserModel.DataDescription.Type type, boolean isOpenedFromAZ, BetBrowserModel.OpeningType openingType) {

		// Grouped-sport events go to event groups unless specials selections were asked for.
		if ((type != BetBrowserModel.DataDescription.Type.SPECIALS_SELECTIONS) && event.isFromGroupedSport()) {
			openEventGroups(event.getCategory(Category.Type.LEAGUE).getId(), event.getId());
			return;
		}

		ISportsbookNavigationPage activePage = getCurrentMainPage();
		// Reads the filter from the A-Z page's current description, which therefore must not be
		// null when an A-Z page is showing.
		TimeFilter timeFilter = (activePage != null && activePage.getType() == PageType.AZ) ? ((IBetContentView) activePage).getCurrentDescription().dataDescription.timeFilter : TimeFilter.ALL;
		BetBrowserModel.DataDescription dataDescription = new BetBrowserModel.DataDescription(event.getId(), event.getName(), event.getSportId(),
				timeFilter, type);
		BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(ClientContext.getInstance(), dataDescription).setFromAZ(isOpenedFromAZ);
		pageDescription.setBackToAzIfEmpty(false);

		openBetBrowser(pageDescription, openingType);
	}

	/**
	 * Reuses an open event-groups fragment when its category matches: it is expanded and, if an
	 * event id is given, receives new arguments. A different or missing fragment leads to a fresh
	 * open with both arguments.
	 */
	@Override
	public void openEventGroups(@Nonnull String categoryKey, @Nullable String eventId) {
		String key = EventGroupsFragment.class.getName();
		FragmentationHandler handler = getFragmentationHandler();
		EventGroupsFragment fragment = (EventGroupsFragment) handler.findFragment(key);
		if (fragment != null && categoryKey.equals(fragment.getArgument("categoryId"))) {
			fragment.expand();
			if (eventId != null) {
				// The fragment's own arguments Bundle is updated and passed back through
				// onNewArguments.
				Bundle args = fragment.getArguments();
				args.putString("categoryId", categoryKey);
				args.putString("eventId", eventId);
				fragment.onNewArguments(args);
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("categoryId", categoryKey);
			bundle.putString("eventId", eventId);
			handler.open(EventGroupsFragment.class, bundle, PageType.EVENT_GROUPS.layer, true);
		}
	}

	@Override
	public IBrowserView openFives(IClientContext clientContext) {
		// Opens Fives from the environment's configured URL only when no Fives page is on its
		// layer. Otherwise it returns null, so callers must handle the already-open case.
		if (getPage(PageType.FIVES, PageType.FIVES.layer) == null) {
			return openBrowser(clientContext.getCurrentEnvironment().getSettings().getAppConfigUrl().fivesUrl,
					FivesFragment.class, getActivity().getResources().getString(R.string.fives), getLayerForOpeningBrowser(PageType.FIVES.layer));
		}
		return null;
	}

	@Override
	public void openSliderGame(@Nullable String gameId) {
		// Needs full authorization. Otherwise login opens and carries the game id under "gameID"
		// so the game can start after login.
		if (sClientContext.getAuthorization().isAuthorizedFully()) {
			mSliderGames.openSliderGame(gameId);
		} else {
			openLogin(true, new PostLoginData[]{new PostLoginData(PageType.SLIDER_GAME, Collections.singletonMap("gameID", gameId))});
		}
	}

	@Override
	public void closeSliderGame() {
		// Closing is skipped when no slider game is open.
		if (mSliderGames.isSliderGameOpened()) {
			mSliderGames.closeSliderGame();
		}
	}

	@Override
	public void showDialogMessage(Class<? extends Enum> titleStringId, Enum message) {
		// The dialog is built on the UI thread. A null title or message is simply left out of the
		// bundle.
		postUIThread(() -> {
			Bundle bundle = new Bundle();
			if (titleStringId != null) {
				bundle.putString("title", ResourceIdHolder.titleStringFromEnum(titleStringId, getActivity()));
			}
			if (message != null) {
				bundle.putString("message", ResourceIdHolder.stringFromEnum(message, getActivity()));
			}
			getFragmentationHandler().openDialog(SimpleMessageDialog.class, bundle);
		});
	}

	@Override
	public void openCasinoGame(@Nullable String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// Opened on the browser layer; a null URL is passed through as it is.
		getFragmentationHandler().open(CasinoGameFragment.class, bundle, PageType.BROWSER.layer, false);
	}

	@Override
	public void openSliderGamesBrowser(String url, @Nullable String title) {
		Bundle bundle = new Bundle();
		// This flag lets navigateBackSliderGamesAndChat recognise the page and exit it on back.
		bundle.putBoolean("is_slider_games_url", true);
		bundle.putString("url", url);
		// A null or empty title leaves the key out of the bundle.
		if (!Strings.isNullOrEmpty(title)) {
			bundle.putString("web_view_title", title);
		}
		openBrowser(getPortalFragmentClass(url), bundle, PageType.PORTAL_BROWSER.layer, true);
	}

	@Override
	public IBrowserView openInternalBrowser(String url, PageType.Layer layer) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		return openBrowser(InternalBrowserFragment.class, bundle, layer, true);
	}

	@Override
	public void openWebPageNotFoundDialog(WebPageNotFoundPresenter.Listener listener) {
		// Created here instead of by class so the listener is set before the dialog opens.
		WebPageNotFoundDialog dialog = new WebPageNotFoundDialog();
		dialog.setListener(listener);
		getFragmentationHandler().openDialog(dialog);
	}

	@Override
	public void openNoInternetConnectionDialog() {
		getFragmentationHandler().openDialog(NoInternetConnectionDialog.class, null);
	}

	/**
	 * Needs full authorization. When My Bets is the current main page, its own arguments Bundle is
	 * reused and extended, so the details page keeps that page's settings. The details replace the
	 * main page in place under the MY_BETS type. Without authorization, login opens with the id
	 * under "wagerid".
	 */
	@Override
	public void openDashboardDetails(String id, boolean highlight) {
		if (sClientContext.getAuthorization().isAuthorizedFully()) {
			ISportsbookNavigationPage currentMainPage = getCurrentMainPage();
			Bundle bundle = null;
			if (currentMainPage != null && currentMainPage.getType() == PageType.MY_BETS) {
				bundle = ((Fragment) currentMainPage).getArguments();
			}
			if (bundle == null) bundle = new Bundle();
			bundle.putString("param_betslip_id", id);
			bundle.putBoolean("highlight_bottom", highlight);
			this.openMainLayerPage(PageType.MY_BETS, MyBetDetailsFragment.class, bundle, FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
		} else {
			Map<String, String> args = Collections.singletonMap("wagerid", id);
			openLogin(true, new PostLoginData[]{new PostLoginData(PageType.MY_DASHBOARD_DETAILS, args)});
		}
	}

	@Override
	public void openChat() {
		Activity activity = getActivity();
		// Without an activity nothing starts. Otherwise chat opens as its own activity with a
		// scene transition.
		if (activity != null) {
			activity.startActivity(ZChat.INSTANCE.chatIntent(activity.getApplicationContext()),
					ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
		}
	}

	/**
	 * See {@link #navigateBack()}.
	 */
	@Override
	public void navigateBack(final CollectionUtils.Runnable<Boolean> callback) {
		// Back handling is queued through the LockExecutor as "onBackPressed" with priority 2, so
		// it waits for held locks. The callback gets true when back was consumed.
		getLockExecutor().executeAction("onBackPressed", 2, () -> callback.run(navigateBack()));
	}

	@Override
	protected boolean navigateBackSliderGamesAndChat() {
		// Only the topmost portal browser page is checked. If it was opened as a slider games
		// page, it exits and consumes back.
		List<ISportsbookNavigationPage> browserPages = getCurrentPages().get(PageType.PORTAL_BROWSER.layer);
		if (browserPages != null && !browserPages.isEmpty()) {
			ISportsbookNavigationPage browserPage = browserPages.get(browserPages.size() - 1);
			if (browserPage.getBoolArgument("is_slider_games_url", false)) {
				browserPage.exit();
				return true;
			}
		}

		// Then an open slider game is closed. Returning false leaves back to the remaining
		// handlers.
		if (mSliderGames.isSliderGameOpened()) {
			mSliderGames.closeSliderGame();
			return true;
		}
		return false;
	}

	/**
	 * Back on the main layer. The fragment handler may first go back inside the layer. Then the
	 * current entry is popped from mMainLayerStack, and the A-Z trail, in-play markers and time
	 * filters are restored as needed. Finally the page below is reopened, or the lobby when
	 * nothing is below. It returns false only on the lobby with no page beneath.
	 */
	@Override
	public boolean navigateBackMainLayer() {
		if (getFragmentationHandler().goBackLayer(PageType.Layer.MAIN)) {
			return true;
		}

		ISportsbookNavigationPage activePage = getCurrentMainPage();

		if (activePage == null) {
			return false;
		}

		// The entry under the current one, which is the page to return to. For example, with
		// [LOBBY, AZ, MY_BETS] it is AZ.
		FragmentDesc nextNextFragment = mMainLayerStack.size() < 2 ? null : mMainLayerStack.get(mMainLayerStack.size() - 2);
		// Popped before the branches below. It is pushed back only if reopening the previous page
		// fails.
		FragmentDesc currentFragment = !mMainLayerStack.isEmpty() ? mMainLayerStack.pop() : null;

		if (nextNextFragment != null && nextNextFragment.pageType == PageType.AZ) {
			((SportsbookAbstractFragment) activePage).setAnimateInternalPageRemoving(true);
		} else if (activePage.getType() == PageType.IN_PLAY) {
			// in-play opened from A-Z: go back to the previous A-Z page
			BetBrowserModel.PageDescription description = mAzStack.isEmpty() ? null : mAzStack.peek();
			// When the trail top is the marker of this in-play page, it is removed. If A-Z pages
			// remain, the one under it is reopened with PREVIOUS and back is done.
			if (description!= null && "inPlay".equals(description.dataDescription.mId)) {
				mAzStack.pop();
				((SportsbookAbstractFragment) activePage).setAnimateInternalPageRemoving(true);
				if (!mAzStack.isEmpty()) {
					openBetBrowser(mAzStack.peek(), BetBrowserModel.OpeningType.PREVIOUS);
					return true;
				}
			}
		} else if (nextNextFragment == null && currentFragment != null &&
				(currentFragment.pageType == PageType.AZ)) {
			((SportsbookAbstractFragment) activePage).setAnimateInternalPageRemoving(true);
		} else if (activePage.getType() == PageType.AZ && ((IBetContentView) activePage).getCurrentDescription().isFromAZ()) {
			// Both the current and the previous A-Z descriptions are popped. The previous one is
			// pushed back, possibly rebuilt, before being reopened, so the trail ends with it on
			// top.
			BetBrowserModel.PageDescription currentDescription = mAzStack.isEmpty() ? null : mAzStack.pop();
			BetBrowserModel.PageDescription previousDescription = mAzStack.isEmpty() ? null : mAzStack.pop();
			if (previousDescription != null) {
				TimeFilter timeFilter = null;
				if (currentDescription != null) {
					// The current page's filter carries back. If it is null and the previous page
					// is not animal racing, the previous page keeps its own filter. If the current
					// page used the first available filter, the previous description is left as it
					// was. For example, leaving a page filtered to ALL rebuilds the previous page
					// with ALL.
					TimeFilter currentTimeFilter = currentDescription.dataDescription.timeFilter;
					timeFilter = currentTimeFilter;
					if (currentTimeFilter == null && previousDescription.getAnimalRacingDescription() == null) {
						timeFilter = previousDescription.dataDescription.timeFilter;
					}

					if (!currentDescription.dataDescription.firstAvailableTimeFilter) {
						previousDescription = updateDescriptionTimeFilter(previousDescription, timeFilter);
					}

				}
				mAzStack.add(previousDescription);
				openBetBrowser(previousDescription, BetBrowserModel.OpeningType.PREVIOUS);
				return true;
			} else if (currentDescription != null && !currentDescription.dataDescription.mId.equals("0")) {
				openBetBrowser(null, BetBrowserModel.OpeningType.PREVIOUS);
			}
		}

		if (nextNextFragment != null) {
			// A null result means the page did not open, so the popped entry is restored and the
			// stack stays as it was.
			if (openMainLayerPage(nextNextFragment.pageType, nextNextFragment.clazz, nextNextFragment.args, FragmentationHandler.AnimationType.BELOW, MainPageOpeningMode.PREVIOUS) == null) {
				mMainLayerStack.push(currentFragment);
			}
			return true;
		}

		// Any main page with nothing beneath it goes back to the lobby, keeping its scroll
		// positions. Only the lobby lets back pass on.
		if (activePage.getType() != PageType.LOBBY) {
			openLobby(false, FragmentationHandler.AnimationType.BELOW);
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds a description with a new time filter and re-applies its animal racing description
	 * and selected outrights to the copy, so neither is lost.
	 */
	private BetBrowserModel.PageDescription updateDescriptionTimeFilter(BetBrowserModel.PageDescription description, TimeFilter newTimeFilter) {
		BetBrowserModel.AnimalRacingDescription animalDescription = description.getAnimalRacingDescription();
		Map<String, String> selectedOutrights = description.getSelectedOutrights();
		description = new BetBrowserModel.PageDescription(description, newTimeFilter);
		description.setAnimalRacingDescription(animalDescription);
		description.getSelectedOutrights().putAll(selectedOutrights);
		return description;
	}

	@Override
	public void postTransition(String name) {
		// Runs every Transition whose name equals the given one; an unknown name does nothing.
		for (Navigation.Transition transition : Navigation.Transition.values()) {
			if (transition.mName.equals(name)) {
				transition.transit(this);
			}
		}
	}

	@Override
	protected ISportsbookNavigationPage calculateActivePage() {
		final SingleEventFragment sevFragment = getSevFragment();
		ISportsbookNavigationPage activeFragment = sevFragment;

		final SingleEventFragmentHorseRacing horsingSevFragment = getHorsingSevFragment();
		final SingleEventFragmentGreyhounds greyhoundsSevFragment = getGreyhoundsSevFragment();

		if (activeFragment == null || sevFragment.isCollapsed()) {
			if (horsingSevFragment != null && !horsingSevFragment.isCollapsed()) {
				activeFragment = horsingSevFragment;
			} else if (greyhoundsSevFragment != null && !greyhoundsSevFragment.isCollapsed()) {
				activeFragment = greyhoundsSevFragment;
			} else {
				activeFragment = super.calculateActivePage();
			}
		}

		return activeFragment;
	}

	@Override
	public void openFreeBetWarningDialog(BetslipFreeBetWarningPresenter.Listener listener) {
		// The listener is attached only if the dialog actually opened.
		BetslipFreeBetWarningDialog warningDialog = openDialog(BetslipFreeBetWarningDialog.class, null);
		if (warningDialog != null) {
			warningDialog.setListener(listener);
		}
	}

	/**
	 * Closes every page that needs login, ordered by layer, each as its own queued "closePage"
	 * action with priority 2. Only the last one gets finishAll set to true.
	 */
	private void applyLogoutState() {
		List<ISportsbookNavigationPage> loginRequiredPages = findLoginRelatedPages();
		if (!loginRequiredPages.isEmpty()) {
			for (int i = 0; i < loginRequiredPages.size(); i++) {
				ISportsbookNavigationPage page = loginRequiredPages.get(i);
				boolean isLastItem = (i == loginRequiredPages.size() - 1);
				getLockExecutor().executeAction("closePage", 2,
						() -> closePage(page, isLastItem));
			}
		}
	}

	/**
	 * On session expiry, the pages that ask to be reopened, plus any open slider game, are
	 * recorded as post-login targets. Every login page is queued for closing, and login is queued
	 * after them with those targets, only when there is something to restore.
	 */
	private void handleSessionExpired() {
		List<ISportsbookNavigationPage> loginRequiredPages = findLoginRelatedPages();
		boolean isSliderGameOpened = mSliderGames.isSliderGameOpened();
		if (!loginRequiredPages.isEmpty() || isSliderGameOpened) {
			ArrayList<PostLoginData> postLoginData = new ArrayList<>();
			for (ISportsbookNavigationPage page : loginRequiredPages) {
				if (page.isOpenAfterSessionExpired())
					postLoginData.add(new PostLoginData(page.getType(), page.getArgumentsMap()));
			}

			if (isSliderGameOpened) {
				postLoginData.add(new PostLoginData(PageType.SLIDER_GAME));
			}

			for (final ISportsbookNavigationPage page : loginRequiredPages) {
				postUIAction("closePage", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
						() -> closePage(page, true));
			}

			if (!postLoginData.isEmpty()) {
				postUIAction("openLogin", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
						() -> openLogin(postLoginData.toArray(new PostLoginData[0])));
			}
		}
	}

	private List<ISportsbookNavigationPage> findLoginRelatedPages() {
		List<ISportsbookNavigationPage> loginRequiredPages = new ArrayList<>();
		// Collects login-required pages from every layer, then sorts them by layer ordinal, lowest
		// first. The sort is stable, so pages on the same layer keep the order in which they were
		// collected.
		for (Map.Entry<PageType.Layer, List<ISportsbookNavigationPage>> set : getCurrentPages().entrySet()) {
			for (ISportsbookNavigationPage page : set.getValue()) {
				if (page.isLoginRequired()) {
					loginRequiredPages.add(page);
				}
			}
		}
		Collections.sort(loginRequiredPages, (o1, o2) -> Integer.valueOf(o1.getType().layer.ordinal())
				.compareTo(o2.getType().layer.ordinal()));
		return loginRequiredPages;
	}

	/**
	 * A main-layer page is never just removed: the lobby opens in its place, so the main layer
	 * always has a page. Pages on other layers close through the superclass.
	 */
	@Override
	protected void closePage(ISportsbookNavigationPage page, boolean finishAll) {
		PageType pageType = page.getType();

		if (pageType.layer == PageType.Layer.MAIN) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("highlight_bottom", true);
			openMainLayerPage(PageType.LOBBY, LobbyFragment.class, bundle,
					FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
		} else {
			super.closePage(page, finishAll);
		}
	}

	public void onActivitySaveInstanceState(Bundle outState) {
		getFragmentationHandler().onActivitySaveInstanceState(outState);
	}

	public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
		getFragmentationHandler().onActivityRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Adds the recycler navigation listener, both auth callbacks and the bonus listener.
	 * onActivityStop removes each of them again.
	 */
	@Override
	public void onActivityStarted() {
		super.onActivityStarted();
		addNavigationListener(RecyclerNavigationManager.getInstance(getActivity()));
		ClientContext.getInstance().getAuthorization().addListener(mLoginListener);
		ClientContext.getInstance().getAuthorization().addProlongSessionListener(mLoginListener);
		ClientContext.getInstance().getBonusManager().addBonusOffersListener(this);
	}

	@Override
	public void onActivityStop() {
		super.onActivityStop();
		ClientContext.getInstance().getAuthorization().removeListener(mLoginListener);
		ClientContext.getInstance().getAuthorization().removeProlongSessionListener(mLoginListener);
		ClientContext.getInstance().getBonusManager().removeBonusOffersListener(this);
		removeNavigationListener(RecyclerNavigationManager.getInstance(getActivity()));
		// The fragment handler is told about the stop after the listeners are gone.
		getFragmentationHandler().onActivityStop();
	}

	/**
	 * Removing before adding keeps the auth listener from being registered twice, since
	 * onActivityStarted has already added it. A fully authorized session tries to prolong itself
	 * after coming back from background, and without even partial authorization any login-only
	 * pages left open are closed.
	 */
	public void onActivityResume() {
		Authorization auth = sClientContext.getAuthorization();
		auth.removeListener(mLoginListener);
		auth.addListener(mLoginListener);
		if (auth.isAuthorizedFully()) {
			auth.tryProlongSessionOnRestoringFromBackground();
		}

		getFragmentationHandler().onActivityResume();

		if (!auth.isAuthorizedPartially()) {
			applyLogoutState();
		}
	}

	public void onActivityPause() {
		// Only the login listener is dropped here; the prolong and bonus listeners stay until
		// onActivityStop.
		sClientContext.getAuthorization().removeListener(mLoginListener);
	}

	@Override
	protected void handleActivityAttachFragment(@Nonnull ISportsbookNavigationPage page) {
		super.handleActivityAttachFragment(page);

		// Every attached page is reported to tracking and then logged with the current page map.
		TrackDispatcher.IMPL.onPageAttached(page);
		mLogger.debug("onActivityAttachFragment(" + page.getClass().getSimpleName() + "). CurrentPages: " + getCurrentPages().toString());
	}

	/**
	 * On attach, a UI task runs isCollapseSEV, which can itself exit or reopen pages, for every
	 * page type. For main-layer pages other than the hidden betting history, it then collapses the
	 * single-event view when allowed and closes football statistics. When an A-Z page detaches,
	 * the cached overview for its data description has its state cleared.
	 */
	@Override
	protected void onActivityAttachStateChanged(@Nonnull ISportsbookNavigationPage page, boolean attached) {
		super.onActivityAttachStateChanged(page, attached);
		PageType pageType = page.getType();

		if (attached) {
			postUIThread(() -> {
				boolean wasAttached = isCollapseSEV(page);
				if (pageType.layer == PageType.Layer.MAIN && pageType != PageType.PORTAL_BETTING_HISTORY_HIDDEN) {
					if (wasAttached) {
						collapseSEV();
					}
					closeFootballStatistic();

				}
			});
		} else if (pageType == PageType.AZ) {
			BetBrowserModel.PageDescription currentDescription = ((IBetContentView) page).getCurrentDescription();
			final BetBrowserOverview sportsBrowserContent = sClientContext.getRamCache().getSportsBrowserContent(currentDescription.dataDescription);
			if (sportsBrowserContent != null) {
				sportsBrowserContent.clearState();
			}
		}
	}

	/**
	 * Pages opened with "is_from_virtual" set to "true" never collapse the single-event view. A
	 * missing value reads as false through Boolean.valueOf.
	 */
	private boolean isCollapseSEV(@Nonnull ISportsbookNavigationPage page) {
		if ((page.getArgumentsMap() != null) && (Boolean.valueOf(page.getArgumentsMap().get("is_from_virtual")))) {
			return false;
		}
		return checkVirtualSports(page);
	}

	@Override
	protected void handleActivityDetachFragment(ISportsbookView page) {
		super.handleActivityDetachFragment(page);
		// Only navigation pages are reported to tracking, but every detached page is logged.
		if (page instanceof ISportsbookNavigationPage) {
			TrackDispatcher.IMPL.onPageDetached((ISportsbookNavigationPage) page);
		}

		mLogger.debug("onDetachPage(" + page.getClass().getSimpleName() + "). CurrentPages: " + getCurrentPages().toString());
	}

	@Override
	public void onPageReopened(@Nonnull ISportsbookNavigationPage page) {
		// A reopened main page collapses any single-event view and closes statistics before the
		// superclass handles the reopen.
		if (page.getType().layer == PageType.Layer.MAIN) {
			collapseSEV();
			closeFootballStatistic();
		}

		super.onPageReopened(page);
		mLogger.debug("onPageReopened(" + page.getClass().getSimpleName() + ")");
	}

	/**
	 * Keeps virtual and non-virtual views apart. When a single-event page attaches while the
	 * single-event view shows a non-virtual event and A-Z shows the virtual sports page, A-Z is
	 * queued to reopen from its root and false blocks the collapse. When a virtual A-Z page
	 * attaches, the event widget exits at once and a non-virtual single-event view exits.
	 */
	private boolean checkVirtualSports(@Nonnull ISportsbookNavigationPage page) {
		PageType pageType = page.getType();
		if (pageType == PageType.SINGLE_EVENT || pageType == PageType.RACING_SINGLE_EVENT) {
			if (isSevNotVirtual(false) && getPage(PageType.AZ) instanceof VirtualSportsFragment) {
				postUIAction("checkVirtualSports", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> openAZSports(true, true));
				return false;
			}
		} else if (isAzOpenedVirtual(page)) {
			IEventWidgetsView eventWidgetPage = getEventWidgetPage();
			if (eventWidgetPage != null) {
				eventWidgetPage.exitInstantly();
			}
			if (isSevNotVirtual(false)) {
				ISportsbookNavigationPage sevPage = getSevPage();
				sevPage.exit();
			}
		}
		return true;
	}

	/**
	 * True only when the single-event page has an event id whose stored event is not a virtual
	 * sport. A missing id or unknown event gives false. With collapsed set, the view must also be
	 * collapsed, but every call here passes false.
	 */
	private boolean isSevNotVirtual(boolean collapsed) {
		ISportsbookNavigationPage sevPage = getSevPage();
		if (sevPage instanceof ISingleEventBaseView) {
			ISingleEventBaseView sevView = (ISingleEventBaseView) sevPage;
			String eventId = sevView.getEventId();
			if (eventId != null) {
				Event event = sClientContext.getEventsStorage().getEvent(eventId);
				boolean notVirtual = event != null && !Sports.isVirtualSport(event.getSportId());
				return collapsed ? (notVirtual && sevView.isCollapsed()) : notVirtual;
			}
		}
		return false;
	}

	/**
	 * Null pages and pages on the IGNORED layer are never virtual. The three virtual fragment
	 * classes count as virtual even without a description; otherwise the description's sport id
	 * decides.
	 */
	private boolean isAzOpenedVirtual(ISportsbookNavigationPage page) {
		if (page == null || page.getType().layer == PageType.Layer.IGNORED) {
			return false;
		}
		BetBrowserModel.PageDescription pageDescription = (BetBrowserModel.PageDescription) page.getSerializable("page_description_key");
		if (pageDescription == null && ((page instanceof VirtualSportsFragment) || (page instanceof VirtualHorseRacingFragment) || (page instanceof VirtualGreyhoundsFragment))) {
			return true;
		}
		return (pageDescription != null) && (Sports.isVirtualSport(pageDescription.dataDescription.sportId));
	}

	/**
	 * Collapses SEV if opened
	 */
	private void collapseSEV() {
		// Only the first attached page on the single-event layer is collapsed, and it must
		// implement ISevLayerView.
		List<ISportsbookNavigationPage> sevPages = getAttachedPages().get(PageType.Layer.SINGLE_EVENT);
		if (sevPages != null && !sevPages.isEmpty()) {
			ISevLayerView sevLayerView = (ISevLayerView) sevPages.get(0);
			sevLayerView.collapse();
		}
	}

	private SingleEventFragmentHorseRacing getHorsingSevFragment() {
		// Fragments are found by their class name used as a tag, so these return null when none is
		// attached.
		return (SingleEventFragmentHorseRacing) getFragmentationHandler().findFragment(SingleEventFragmentHorseRacing.class.getName());
	}

	private SingleEventFragmentGreyhounds getGreyhoundsSevFragment() {
		return (SingleEventFragmentGreyhounds) getFragmentationHandler().findFragment(SingleEventFragmentGreyhounds.class.getName());
	}

	private SingleEventFragment getSevFragment() {
		return (SingleEventFragment) getFragmentationHandler().findFragment(SingleEventFragment.class.getName());
	}

	private void closeFootballStatistic() {
		SportRadarFootballStatisticFragment statisticFragment = (SportRadarFootballStatisticFragment) getFragmentationHandler().findFragment(SportRadarFootballStatisticFragment.class.getName());
		if (statisticFragment != null) {
			statisticFragment.exit();
		}
	}

	@Override
	public void onRequestConnectionError() {
		// The no-internet dialog is posted only when it is not already on screen.
		if (!isPageOpened(PageType.NO_INTERNET_CONNECTION)) {
			postUIThread((Runnable) this::openNoInternetConnectionDialog);
		}
	}

	@Override
	public boolean runDeepLink(@Nonnull URI uri) {
		// The callback returns DeepLink.go's result, or false when the URI could not be parsed as
		// a deep link.
		return detectDeepLinkFromUri(uri, (parsedUri, args) -> {
			if (parsedUri != null) {
				return DeepLink.go(parsedUri, this, args);
			} else {
				return false;
			}
		});
	}

	@Override
	public void handleUrlWithDeepLink(@Nonnull URI uri, PageType.Layer layer) {
		// The deep link result is ignored here, and the URL always opens in the browser on the
		// given layer as well.
		detectDeepLinkFromUri(uri, (parsedUri, args) -> {
			if (parsedUri != null) {
				return DeepLink.go(parsedUri, this, args);
			} else {
				return false;
			}
		});
		openBrowser(uri.toString(), layer);
	}

	@Override
	public boolean tryRunDeeplink(@Nonnull URI parsedUri, Map<String, List<String>> args) {
		return DeepLink.go(parsedUri, this, args);
	}

	@Override
	public void openMailClient(String[] internalBetaEmailAddresses, String message) {
		// SENDTO with a bare "mailto:" URI matches only mail apps. The addresses, subject and body
		// go in as extras.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, internalBetaEmailAddresses);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Int Beta: Short Desc");
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		// Without a matching app, nothing starts and the call returns quietly.
		if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivity(emailIntent);
		}
	}

	@Nullable
	@Override
	public PageType getPreviousMainPageFromStack() {
		// The page type just under the top of the main stack, or null with fewer than two entries.
		// For example, [LOBBY, AZ] gives LOBBY.
		return mMainLayerStack.size() < 2 ? null : mMainLayerStack.get(mMainLayerStack.size() - 2).pageType;
	}

	@Override
	public void openCallApp(@Nonnull String phoneNumber) {
		String scheme = "tel";
		Uri uri = Uri.fromParts(scheme, phoneNumber, null);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		getActivity().startActivity(intent);
	}

	@Override
	public ILobbySportsView getLobbySportsView() {
		return mLobbySportsPage;
	}

	@Override
	public void setLobbySportsView(ILobbySportsView page) {
		mLobbySportsPage = page;
	}

	@Override
	public boolean showDialog(PendingDialog dialog) {
		// Dialog display is handed to DisplayTargetImpl, which was created in the constructor.
		return mDialogDisplayTarget.showDialog(dialog);
	}

	@Override
	public void updateDialog(PendingDialog dialog) {
		mDialogDisplayTarget.updateDialog(dialog);
	}

	@Override
	public boolean hideDialog(PendingDialog dialog) {
		return mDialogDisplayTarget.hideDialog(dialog);
	}

	@Override
	public void onFavouritesUpdated(ISettings settings) {
	}

	@Override
	public void updateFooterFreeBetIcons(boolean firstLoginAfterExpired) {
	}

	@Override
	public void onBonusOffersUpdated(BonusOfferData offerData) {
		// The popup is queued only for offers that carry bonus offer info, whose id is passed
		// along with the header and description.
		if ((offerData != null) && (offerData.getBonusOfferInfo() != null)) {
			postUIAction("OpenBonusOfferPopUp", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () ->
					openBonusOfferPopUp(offerData.getHeader(), offerData.getDescription(), offerData.getBonusOfferInfo().getCustomerBonusOfferID()));
		}
	}

	@Override
	protected Class<? extends AbstractLoginFragment> getLoginFragmentClass() {
		return LoginFragment.class;
	}

	@Override
	public void onDetachPage(ISportsbookNavigationPage page) {
		super.onDetachPage(page);
		// Only the detach of a login page opened with "fingerprint_startup" runs the stored
		// post-splash action, which is then cleared so a later detach cannot run it again.
		if (page.getType() == PageType.LOGIN && page.getBoolArgument("fingerprint_startup", false)) {
			if (mStartupFingerprintFinishedAction != null) {
				mStartupFingerprintFinishedAction.run();
				mStartupFingerprintFinishedAction = null;
			}
		}
	}

	@Override
	public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
		// When the default time filter changes, every entry of the A-Z trail is rebuilt with the
		// new filter, keeping its racing description and selected outrights.
		if (oldSettings.getDefaultTimeFilter() != newSettings.getDefaultTimeFilter()) {
			for (int i = 0; i < mAzStack.size(); i++) {
				BetBrowserModel.PageDescription description = updateDescriptionTimeFilter(mAzStack.get(i), newSettings.getDefaultTimeFilter());
				mAzStack.set(i, description);
			}
		}
	}

	@Override
	protected void onClosePagesOnUpperLayers(ISportsbookNavigationPage page) {
		super.onClosePagesOnUpperLayers(page);
		// An open slider game is closed when pages are closed above a layer at or below
		// FULLSCREEN_WITH_FOOTER in layer order.
		if (mSliderGames.isSliderGameOpened() && page.getLayer().ordinal() <= PageType.Layer.FULLSCREEN_WITH_FOOTER.ordinal()) {
			mSliderGames.closeSliderGame();
		}
	}

	/**
	 * Reacts to login, logout and session changes.
	 */
	private class AuthListener implements Authorization.Listener, Authorization.ProlongSessionListener {

		@Override
		public final void onStartLogin() {
			// Only checks that login starts on the UI thread.
			AndroidPreconditions.requireUiThread();
		}

		@Override
		public final void onLogout() {
			// Logout work runs on the UI thread: login-only pages close, the cached betting
			// history web view is destroyed and the hidden betting history page is removed.
			postUIThread(() -> {
				applyLogoutState();

				clearCachedBettingHistoryPage();
				tryRemoveHiddenBettingHistory();
			});
		}

		@Override
		public final void onSessionExpired() {
			// handleSessionExpired is called on the callback's thread because it queues its own UI
			// actions; only the betting history cleanup is posted here.
			handleSessionExpired();
			postUIThread(() -> {
				clearCachedBettingHistoryPage();
				tryRemoveHiddenBettingHistory();
			});
		}

		private void clearCachedBettingHistoryPage() {
			// The betting history page keeps a cached view under this key. If that view is a
			// BaseWebView it is destroyed, so a later session cannot reuse it.
			View view = SportsbookAbstractFragment.getCachedView("betting_history_webview",
					NavigationImpl.this.getActivity());
			if (view instanceof BaseWebView) {
				((BaseWebView) view).destroy();
			}
		}

		@Override
		public void onFinishFullLoginWithSuccess(Authorization.Mode initialMode, @Nonnull LoginResponseFull response) {
			// A full login and a session prolong both queue the same hidden betting history setup.
			postUIAction("openHiddenBettingHistory", ISportsbookView.ACTION_PRIORITY_NAVIGATION, this::tryAddHiddenBettingHistory);
		}

		@Override
		public void onProlongSessionFinished(@Nonnull LoginResponseFull mLastLogonResponse) {
			postUIAction("openHiddenBettingHistory", ISportsbookView.ACTION_PRIORITY_NAVIGATION, this::tryAddHiddenBettingHistory);
		}

		/**
		 * Always drops the cached betting history view first. When My Bets is off, it preloads the
		 * betting history portal into the hidden container, but only if neither the visible nor
		 * the hidden betting history fragment already exists, so no duplicate is opened.
		 */
		private void tryAddHiddenBettingHistory() {
			clearCachedBettingHistoryPage();
			if (CoreConfig.getInstance().getConfig().getFeatureConfig().isMyBetsEnabled(sClientContext)) {
				return;
			}
			Fragment betHistory = getFragmentationHandler().findFragment(BettingHistoryPortalFragment.class.getName());
			BettingHistoryHiddenPortalFragment historyHidden = (BettingHistoryHiddenPortalFragment) getFragmentationHandler().
					findFragment(BettingHistoryHiddenPortalFragment.class.getName());
			if (betHistory == null && historyHidden == null) {
				Bundle bundle = new Bundle();
				bundle.putString("path", PortalPath.BETTING_HISTORY.name());
				getFragmentationHandler().open(BettingHistoryHiddenPortalFragment.class, bundle, R.id.layer_hidden_container, false);
			}
		}

		@Override
		public final void onFinishPartialLoginWithSuccess(Authorization.Mode initialMode, @Nonnull LoginResponsePartial response) {
			// do nothing.
		}

		@Override
		public final void onFinishLoginWithError(Authorization.Mode initialMode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception exception) {
			// do nothing.
		}
	}
}
