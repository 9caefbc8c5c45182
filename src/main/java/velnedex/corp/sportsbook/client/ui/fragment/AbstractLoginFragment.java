/*
 * Builds the login screen as two overlays inside one empty root frame: a form for manual login and
 * a fingerprint screen, each created on first request and then reused. The presenter drives the
 * screen through the view interface, showing or hiding either overlay and running actions on them.
 * User input flows back to the presenter through the form's listeners and the ManualLoginListener
 * callbacks. Both overlays play a two-phase success animation that runs a finish action at its
 * end, and the opening, closing and success animations each hold a LockExecutor lock while they
 * run. Registered UiActionsListeners hear when the fingerprint view opens or closes and when the
 * success view shows or disappears.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.client.ui.view.LoginButton;
import velnedex.corp.sportsbook.client.ui.view.animation.VirginDrawable;
import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AbstractLoginPresenter;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Generic over the presenter and view types, but most presenter calls below cast mPresenter to the
 * raw AbstractLoginPresenter, which is what the suppressed warnings cover.
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "unused", "rawtypes"})
public abstract class AbstractLoginFragment<P extends AbstractLoginPresenter<V>, V extends ISportsBookLoginView>
		extends SportsbookAbstractFragment<P, V> implements ISportsBookLoginView, ISportsBookLoginView.ManualLoginListener {

	@Override
	public boolean canBeClosedWhenFragmentBelowOpened() {
		// The argument defaults to -1, so the fragment may be closed unless a positive
		// failed-login error type was passed. For example, 2 gives false and a missing argument
		// gives true.
		return !(getIntArgument("failed_login_error_type", -1) > 0);
	}

	private static final float 		LOGO_SIZE_RATIO = 1.7F;
	// Minimum input lengths that updateLoginButtonState checks before it enables the login button.
	private static final int        USERNAME_MIN_CHARACTERS_COUNT = 4;
	private static final int        PASSWORD_MIN_CHARACTERS_COUNT = 6;
	private static final int        CAPTCHA_MIN_CHARACTERS_COUNT = 4;
	// Success animation timings in milliseconds. The appear delay is the pause between the
	// scale-in phase and the exit phase.
	private static final int        SUCCESS_ANIM_APPEAR_DELAY = 400;
	private static final int        SUCCESS_ANIM_EXIT_DURATION = 400;
	private static final int        SUCCESS_ANIM_APPEAR_DURATION = 200;
	private static final int		SUCCESS_ANIM_SCALE_ICON_DURATION = 800;
	private static final int        FIELDS_ANIM_ALPHA_DURATION = 200;

	// Both overlays stay null until the presenter first asks for them. The run*ViewAction methods
	// and hideFingerprintView do nothing while they are null.
	private FingerprintView mFingerprintView;
	private IManualLoginView mManualLoginView;


	// Notified in registration order on fingerprint open and close and on success view shown and
	// disappearing. Duplicates are not filtered, so a listener added twice is called twice.
	private List<UiActionsListener> mUiActionListeners = new ArrayList<>();

	@Override
	public PageType getType() {
		return PageType.LOGIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		// Starts empty; the manual and fingerprint overlays are added to mRootView later, on
		// demand.
		FrameLayout root = new FrameLayout(inflater.getContext());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onNewArguments(Bundle args) {
		// The presenter gets the raw "post_login_data" string, which is null when the bundle lacks
		// that key.
		super.onNewArguments(args);
		((AbstractLoginPresenter)mPresenter).readPostLoginDataArgs(args.getString("post_login_data"));
	}

	@Override
	protected void onBecomeActive() {
		super.onBecomeActive();
		// The tracker is told after the superclass has finished its own activation work.
		UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
	}

	@Override
	protected void onBecomeInactive(){
		super.onBecomeInactive();
	}


	@Override
	public void onDestroyView() {
		// The keyboard layout listener is detached before the view tree goes away, so it cannot
		// fire against a dead hierarchy.
		if (mManualLoginView != null) {
			mManualLoginView.removeKeyboardListener();
		}
		// The presenter is told after the keyboard is hidden and before the superclass tears down
		// the view.
		UiTools.hideSystemKeyboard(getActivity());
		((AbstractLoginPresenter)mPresenter).onViewDestroyed();
		super.onDestroyView();
	}

	@Override
	public boolean onActivityBackPressed() {
		// The superclass back handling runs only in manual mode with no login in flight. In every
		// other case, such as the fingerprint mode or a pending request, the press is swallowed.
		if (!((AbstractLoginPresenter) mPresenter).isLoginInProgress() && ((AbstractLoginPresenter) mPresenter).getCurrentMode() == AbstractLoginPresenter.Mode.MANUAL) {
			super.onActivityBackPressed();
		}

		// Always true, so the activity never applies its own back handling to this screen.
		return true;
	}

	@Override
	public boolean isClosing() {
		// The fragment counts as closing if either the base fragment or the presenter says so.
		return super.isClosing() || ((AbstractLoginPresenter) mPresenter).isClosing();
	}


	@Override
	Animator getEnterAnimator() {
		// Animating alpha from 1 to 1 yields an enter animator with no visible change, so the
		// screen appears at once at full opacity.
		return ObjectAnimator.ofFloat(mRootView, "alpha", 1.0f, 1.0f);
	}

	@Override
	Animator getInternalExitAnimator() {
		// In manual mode a partly authorized session leaves with a zero-length animator and
		// otherwise uses the base exit. Every other mode fades the root out over the fragment
		// animation duration.
		if(((AbstractLoginPresenter)mPresenter).getCurrentMode() == AbstractLoginPresenter.Mode.MANUAL) {
			boolean partiallyAuthorized = ClientContext.getInstance().getAuthorization().isAuthorizedPartially();
			if (partiallyAuthorized) {
				return ValueAnimator.ofFloat(0f, 0f); //no animation on manual login
			}

			return super.getInternalExitAnimator();
		}
		return ObjectAnimator.ofFloat(mRootView, "alpha", 1.0f, 0.0f).setDuration(mFragmentAnimationDuration);
	}

	@Override
	public IManualLoginView showManualLoginView(boolean withAnimation) {
		// The form is built once and reused. showContent resets its logo and button positions on
		// every call.
		if (mManualLoginView == null) {
			mManualLoginView = createManualLoginView(mRootView);
		}
		mManualLoginView.showContent(withAnimation);
		return mManualLoginView;
	}

	@Override
	public IFingerprintView showFingerprintView(IFingerprintView.Type type, boolean withKeyboard) {
		// Created on first use and appended last, so it draws above the manual form, which is
		// inserted at index 0.
		if (mFingerprintView == null) {
			mFingerprintView = new FingerprintView(mRootView);
			mRootView.addView(mFingerprintView.view);
		}
		mFingerprintView.view.setVisibility(View.VISIBLE);
		if (withKeyboard) {
			// The opening animation needs measured sizes, so it waits for the next layout pass and
			// then unregisters itself so that it runs only once. Without the keyboard flag the
			// view just becomes visible with no animation.
			mFingerprintView.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					mFingerprintView.view.removeOnLayoutChangeListener(this);
					animateFingerprintViewOpening(type);
				}
			});

		}

		for (UiActionsListener action : mUiActionListeners) {
			action.onFingerprintViewOpened();
		}

		return mFingerprintView;
	}

	// Slides the brand logo from its splash position to the progress position while fading in the
	// fingerprint content. It also installs the VirginDrawable on startupBackground that the
	// closing and success animations later cast and drive.
	private void animateFingerprintViewOpening(IFingerprintView.Type type) {
		mFingerprintView.background.setBackground(null);

		VirginDrawable virginDrawable = new VirginDrawable(getActivity(), 1f, R.color.login_success_background);
		mFingerprintView.startupBackground.setBackground(virginDrawable);

		View fingerprintBackgroundLogo = mFingerprintView.view.findViewById(R.id.fingerprint_background_logo);
		BitmapDrawable logo = (BitmapDrawable)getActivity().getResources().getDrawable(Brand.getUiFactory().getSplashScreenLogo());
		logo.setGravity(Gravity.TOP);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{logo});
		// Status bar height plus the splash padding, so the logo sits where the splash screen drew
		// it. For example, 40 px padding and a 24 px status bar give a topInset of 64.
		int topInset = getResources().getDimensionPixelSize(R.dimen.splash_logo_padding_top) + UiTools.getStatusBarHeight(getActivity());
		layerDrawable.setLayerInset(0, 0, topInset, 0, 0);
		fingerprintBackgroundLogo.setBackground(layerDrawable);
		fingerprintBackgroundLogo.setVisibility(View.VISIBLE);

		// Moving by -topInset cancels the layer inset, so the logo ends up exactly the progress
		// margin below the view top. With topInset 64 and a margin of 100, translateY is 36, and
		// the logo's top lands at 64 + 36 = 100.
		int translateY = -topInset + getResources().getDimensionPixelSize(R.dimen.login_fingerprint_progress_margin);
		fingerprintBackgroundLogo.setTranslationY(translateY);

		LockExecutor.LockAction lockAction = new LockExecutor.LockAction("Fingerprint", ISportsbookView.ACTION_PRIORITY_NAVIGATION);

		// The animator starts from 0, so the logo first shows at its inset position and then moves
		// to translateY over 400 ms.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fingerprintBackgroundLogo, View.TRANSLATION_Y, 0f, translateY);
		int duration = 400;

		objectAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
		objectAnimator.setDuration(duration);

		mFingerprintView.content.setAlpha(0); //set icon to invisible state to animate between
		Animator contentAnimator = ObjectAnimator.ofFloat(mFingerprintView.content, View.ALPHA, 0f, 1f).setDuration(FIELDS_ANIM_ALPHA_DURATION);
		// Fades in between 300 ms and 500 ms, near the end of the 400 ms logo move.
		contentAnimator.setStartDelay(300);

		List<Animator> animatorList = new ArrayList<>();
		animatorList.add(objectAnimator);
		animatorList.add(contentAnimator);

		// Only the DEFAULT type also fades the whole overlay in. Other types show it at full
		// opacity at once.
		if(type == IFingerprintView.Type.DEFAULT) {
			final ObjectAnimator fullscreenAnimator = ObjectAnimator.ofFloat(mFingerprintView.view, View.ALPHA, 0f, 1f).setDuration(mFragmentAnimationDuration);
			animatorList.add(fullscreenAnimator);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The lock taken below lasts for the whole opening animation and is released when
				// the set ends.
				LockExecutor.getInstance().unlock(lockAction);
			}
		});
		animatorSet.start();

		LockExecutor.getInstance().lock(lockAction);
	}

	// Fades the content out over 300 ms. Then, after a 300 ms delay, it drives the startup
	// drawable's progress from 1 to 0 and slides the background left by its own width over 400 ms,
	// so the whole closing takes 700 ms.
	private void animateFingerprintViewClosing(final IFingerprintView.Type type, final Runnable finishAction) {
		AnimatorSet animatorSet = new AnimatorSet();
		LockExecutor.LockAction lockAction = new LockExecutor.LockAction("fingerprint_startup_exit", ISportsbookView.ACTION_PRIORITY_NAVIGATION);

		final ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mFingerprintView.content, View.ALPHA, 1f, 0f).setDuration(300);

		// This cast relies on animateFingerprintViewOpening having set a VirginDrawable on
		// startupBackground.
		VirginDrawable virginDrawable = (VirginDrawable)mFingerprintView.startupBackground.getBackground();
		ValueAnimator virginAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(SUCCESS_ANIM_EXIT_DURATION);
		virginAnimator.setStartDelay(300);
		virginAnimator.addUpdateListener(animation -> virginDrawable.updateProgress((float) animation.getAnimatedValue()));
		virginAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

		ObjectAnimator backgroundTranslateAnimator = ObjectAnimator.ofFloat(mFingerprintView.background, View.TRANSLATION_X, 0, -mFingerprintView.background.getWidth());
		backgroundTranslateAnimator.setDuration(SUCCESS_ANIM_EXIT_DURATION);
		backgroundTranslateAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
		backgroundTranslateAnimator.setStartDelay(300);

		animatorSet.playTogether(contentAnimator, virginAnimator, backgroundTranslateAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				LockExecutor.getInstance().unlock(lockAction);
				// Restores visibility, alpha and translation so that the next showFingerprintView
				// starts from the normal layout. finishAction runs only after that reset.
				mFingerprintView.view.setVisibility(View.GONE);
				mFingerprintView.content.setVisibility(View.VISIBLE);
				mFingerprintView.content.setAlpha(1f);

				mFingerprintView.background.setTranslationX(0);
				mFingerprintView.progressText.setVisibility(View.GONE);
				if (finishAction != null) {
					finishAction.run();
				}
			}
		});

		// Progress indicators are hidden at once rather than animated, so only the content fade is
		// seen.
		mFingerprintView.progress.setVisibility(View.GONE);
		mFingerprintView.progressText.setVisibility(View.GONE);

		notifyFingerprintViewClosing();

		animatorSet.start();

		LockExecutor.getInstance().lock(lockAction);
	}

	@Override
	public void hideFingerprintView(final IFingerprintView.Type type, boolean withKeyboard, Runnable finishAction) {
		// Listeners are told before the null check, so they hear of the closing even when the
		// fingerprint view was never created. In that case finishAction never runs.
		notifyFingerprintViewClosing();
		if (mFingerprintView != null) {
			if (withKeyboard) {
				animateFingerprintViewClosing(type, finishAction);
			} else {
				// Without the keyboard flag, the view is hidden at once and finishAction runs
				// straight after.
				mFingerprintView.view.setVisibility(View.GONE);
				if (finishAction != null) {
					finishAction.run();
				}
			}
		}
	}

	@Override
	public void runManualLoginViewAction(BasePresenter.ActionRunnable<IManualLoginView> action) {
		// Actions sent before the form exists are dropped, not queued.
		if (mManualLoginView != null) {
			action.run(mManualLoginView);
		}
	}

	@Override
	public void runFingerprintLoginViewAction(BasePresenter.ActionRunnable<IFingerprintView> action) {
		if (mFingerprintView != null) {
			action.run(mFingerprintView);
		}
	}

	@Override
	public void closeOnSuccessLogin() {
		((AbstractLoginPresenter)mPresenter).closeOnSuccessLogin();
	}

	public ManualLoginView createManualLoginView(ViewGroup container) {
		ManualLoginView result = new ManualLoginView(container, this);
		// Index 0 places the form beneath any overlay that is already in the container, such as
		// the fingerprint view.
		container.addView(result.view, 0);
		return result;
	}

	@Override
	public void onLoginButtonClicked(String login, String password, String captcha, boolean rememberLogin, boolean withFingerprint, boolean withAutologin) {
		((AbstractLoginPresenter)mPresenter).onLoginButtonClicked(login, password, captcha, rememberLogin, withFingerprint, withAutologin);
	}

	@Override
	public void onSignUpClicked() {
		((AbstractLoginPresenter)mPresenter).onSignUpClicked();
	}

	@Override
	public void onForgottenDetailsClicked() {
		((AbstractLoginPresenter)mPresenter).onForgottenDetailsClicked();
	}

	@Override
	public void onRefreshCaptchaClicked() {
		((AbstractLoginPresenter)mPresenter).onRefreshCaptchaClicked();
	}

	@Override
	public void addUiActionsListener(UiActionsListener listener) {
		mUiActionListeners.add(listener);
	}

	@Override
	public void removeUiActionsListener(UiActionsListener listener) {
		mUiActionListeners.remove(listener);
	}

	private void notifyFingerprintViewClosing() {
		for (UiActionsListener action : mUiActionListeners) {
			action.onFingerprintViewClosing();
		}
	}

	private void notifySuccessViewDisappearing() {
		for (UiActionsListener action : mUiActionListeners) {
			action.onSuccessViewDisappearing();
		}
	}

	// Adds two animators, one for X scale and one for Y scale. Each lasts 800 ms after a 100 ms
	// delay and uses an overshoot tension of 4, so the view grows past `to` and settles back to
	// it. Both go into the caller's list, which the caller plays together.
	private static void animateSuccessIconScaling(List<Animator> result, View logoSuccess, float from, float to) {
		ObjectAnimator logoScaleXAnimator = ObjectAnimator.ofFloat(logoSuccess, View.SCALE_X, from, to).setDuration(SUCCESS_ANIM_SCALE_ICON_DURATION);
		logoScaleXAnimator.setStartDelay(100);
		logoScaleXAnimator.setInterpolator(new OvershootInterpolator(4f));
		result.add(logoScaleXAnimator);
		ObjectAnimator logoScaleYAnimator = ObjectAnimator.ofFloat(logoSuccess, View.SCALE_Y, from, to).setDuration(SUCCESS_ANIM_SCALE_ICON_DURATION);
		logoScaleYAnimator.setInterpolator(new OvershootInterpolator(4f));
		logoScaleYAnimator.setStartDelay(100);
		result.add(logoScaleYAnimator);
	}

	// Empty hook that subclasses can override. The form calls it on every focus change of the
	// username field.
	protected void onUsernameFocusChanged(EditText username, boolean hasFocus) {
	}

	// Holds the inflated login form and its widgets. It turns edits and clicks into presenter or
	// listener calls and exposes the form state changes the presenter asks for.
	public class ManualLoginView implements IManualLoginView, View.OnClickListener {


		final View view;
		final View successBackground;
		final ImageView logo;
		final EditText username;
		final EditText password;
		final TextInputLayout passwordInputLayout;
		final TextView errorBox;
		final LinearLayout errorBoxLayout;
		final LoginButton loginBtn;
		final CheckBoxContainer loginFingerprint;
		final CheckBoxContainer autologin;
		final ImageView clearUsername;
		final ImageView clearPassword;
		final TextView forgetCredentials;
		final TextView signUp;
		final View progress;
		final View successIcon;
		final LinearLayout passwordContainer;
		final LinearLayout usernameContainer;
		final CheckBoxContainer rememberUsername;
		final View captchaContainer;
		final ImageView captchaImage;
		final EditText  captchaInput;
		final View captchaRefresh;
		final View captchaProgress;
		final View close;
		final ScrollView scrollView;
		final RelativeLayout container;

		/**
		 * Shared by the password and captcha fields. showCaptcha and hideCaptcha move it on and
		 * off the password field.
		 */
		private TextView.OnEditorActionListener mInputDoneActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false in these two cases leaves the key to the default IME handling.
				if(!isAdded()){
					return false;
				}

				if(!loginBtn.isEnabled()) {
					return false;
				}

				// Only Enter or the Done action submit. Any other action is still consumed,
				// because true is returned below.
				if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
					loginBtn.performClick();
				}
				return true;
			}
		};

		private CompoundButton.OnCheckedChangeListener mFingerprintCheckboxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Fingerprint login and autologin are kept mutually exclusive: checking this box
				// clears the autologin box before the presenter is told.
				if (isChecked && autologin.isChecked()) {
					autologin.setChecked(false);
				}
				((AbstractLoginPresenter) mPresenter).onFingerprintToggleChecked(ManualLoginView.this, isChecked);
			}
		};

		private CompoundButton.OnCheckedChangeListener mAutoLoginCheckboxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The mirror rule: checking autologin clears the fingerprint box.
				if (isChecked && loginFingerprint.isChecked()) {
					loginFingerprint.setChecked(false);
				}
				((AbstractLoginPresenter) mPresenter).onAutologinToggleChecked(ManualLoginView.this, isChecked);
			}
		};

		private TextWatcher mUsernameTextWatcher = new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The base watcher re-checks the button and hides the error first; only then is
				// the presenter given the new username.
				super.afterTextChanged(s);
				((AbstractLoginPresenter) mPresenter).onUsernameInputChanges(ManualLoginView.this);
			}
		};

		private TextWatcher mPasswordTextWatcher = new BaseTextWatcher();
		private TextWatcher mCaptchaTextWatcher = new BaseTextWatcher();

		/**
		 * Receives the login, sign-up, forgotten-details and captcha-refresh clicks. In the
		 * fragment this is the fragment itself.
		 */
		protected final ManualLoginListener listener;

		/**
		 * Inflates without attaching; the caller adds the view to the parent.
		 */
		ManualLoginView(ViewGroup parent, ManualLoginListener listener) {
			this.listener = listener;
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_login, parent, false);
			successBackground = view.findViewById(R.id.login_success_background);
			logo = view.findViewById(R.id.login_logo);
			username = view.findViewById(R.id.login_username);
			password = view.findViewById(R.id.login_password);
			passwordInputLayout = view.findViewById(R.id.login_password_input);
			errorBox = view.findViewById(R.id.login_error_box);
			errorBoxLayout = view.findViewById(R.id.login_error_box_layout);
			loginBtn = view.findViewById(R.id.login_btn);
			loginFingerprint = view.findViewById(R.id.login_fingerprint);
			loginFingerprint.setText(getString(R.string.login_fingerprint));
			autologin = view.findViewById(R.id.login_autologin);
			autologin.setText(getString(R.string.settings_auto_login));
			clearUsername = view.findViewById(R.id.login_clear_username);
			clearPassword = view.findViewById(R.id.login_clear_password);
			forgetCredentials = view.findViewById(R.id.login_forget_credentials);
			signUp = view.findViewById(R.id.login_sign_up);
			progress = view.findViewById(R.id.login_progress);
			successIcon = view.findViewById(R.id.login_success_icon);
			passwordContainer = view.findViewById(R.id.password_container);
			usernameContainer = view.findViewById(R.id.username_container);
			rememberUsername = view.findViewById(R.id.login_remember_username);
			rememberUsername.setText(getString(R.string.login_remember_username));
			captchaContainer = view.findViewById(R.id.login_captcha_container);
			captchaImage = view.findViewById(R.id.login_captcha_image);
			captchaInput = view.findViewById(R.id.login_captcha);
			captchaRefresh = view.findViewById(R.id.login_captcha_refresh);
			captchaProgress = view.findViewById(R.id.login_captcha_progress);
			close = view.findViewById(R.id.button_close);
			scrollView = view.findViewById(R.id.scroll_view);
			container = view.findViewById(R.id.container);

			forgetCredentials.setPaintFlags(forgetCredentials.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			loginFingerprint.setListener(mFingerprintCheckboxListener);
			autologin.setListener(mAutoLoginCheckboxListener);

			// The button stays disabled until updateLoginButtonState sees valid input lengths.
			loginBtn.setEnabled(false);
			loginBtn.setAnimationAllowed(true);

			username.addTextChangedListener(mUsernameTextWatcher);
			password.addTextChangedListener(mPasswordTextWatcher);
			captchaInput.addTextChangedListener(mCaptchaTextWatcher);

			// At first only the password and captcha fields submit on Done. The username field has
			// no editor action listener.
			password.setOnEditorActionListener(mInputDoneActionListener);
			captchaInput.setOnEditorActionListener(mInputDoneActionListener);

			username.setOnFocusChangeListener((v, hasFocus) -> onUsernameFocusChanged(username, hasFocus));
			password.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					((AbstractLoginPresenter)mPresenter).onPasswordInputFocused(ManualLoginView.this);
				}
			});

			container.setOnClickListener(this);
			loginBtn.setOnClickListener(this);
			forgetCredentials.setOnClickListener(this);
			signUp.setOnClickListener(this);
			captchaRefresh.setOnClickListener(this);
			close.setOnClickListener(this);

			// The constructor already applies the initial colour, logo and positions, so the form
			// looks right even before showContent is called.
			showContentInitialState();
		}

		/**
		 * Calls addKeyboardListener on every invocation. onDestroyView is where the listener is
		 * removed again.
		 */
		public void showContent(boolean animate){
			view.setVisibility(View.VISIBLE);

			showContentInitialState();
			addKeyboardListener();

			if (animate) {
				// Waits for layout so that the height is known, then slides the form up from one
				// full height below its final position.
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						view.removeOnLayoutChangeListener(this);
						ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
						animator.setDuration(mFragmentAnimationDuration);
						animator.start();
					}
				});
			}
		}

		/**
		 * Puts back the primary background, the non-success logo and the zero X offsets that the
		 * success animation changes.
		 */
		private void showContentInitialState() {
			view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.sb_colour_primary));
			Brand.getUiFactory().createLoginLogo(logo, false);

			logo.setTranslationX(0);
			successIcon.setTranslationX(0);
			loginBtn.setTranslationX(0);
		}

		// scrolls the login button into view when the soft keyboard appears
		final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			// Reused on every layout to avoid allocating a new Rect each time.
			final Rect windowVisibleDisplayFrame = new Rect();
			int lastVisibleDecorViewHeight;

			@Override
			public void onGlobalLayout() {
				container.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
				final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

				// The code takes a gap of more than 500 px between the root height and the visible
				// frame as an open keyboard, and it acts only when the visible height has changed
				// since the last pass. For example, a root of 2000 and a visible height of 1200
				// give a gap of 800, which counts.
				if (lastVisibleDecorViewHeight != visibleDecorViewHeight && container.getRootView().getHeight() - visibleDecorViewHeight > 500) {
					int[] location = new int[2];
					loginBtn.getLocationInWindow(location);
					int y = location[1];
					if (y > visibleDecorViewHeight) {
						// Scrolls just far enough to show the button's bottom edge. With the
						// button at y 1300, a visible height of 1200 and a button height of 120,
						// it scrolls to 220.
						scrollView.smoothScrollTo(0, y - visibleDecorViewHeight + loginBtn.getHeight());
					}
				}

				lastVisibleDecorViewHeight = visibleDecorViewHeight;
			}
		};

		public void addKeyboardListener() {
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		}

		public void removeKeyboardListener() {
			scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}

		@Override
		public void onClick(View v) {
			if (v == container) {
				hideKeyboard();
			} else if (v == loginBtn) {
				// Clicks are ignored unless the user is fully logged out.
				if (ClientContext.getInstance().getAuthorization().getState() == Authorization.State.LOGGED_OUT) {
					hideKeyboard();
					loginBtn.animateLogin(LoginButton.ANIM_DURATION, new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// The fields are read when the button animation ends, so edits made
							// during the animation are included. The captcha is passed as null
							// when its field is not on screen.
							listener.onLoginButtonClicked(
									username.getText().toString(),
									password.getText().toString(),
									captchaInput.isShown() ? captchaInput.getText().toString() : null,
									rememberUsername.isChecked(),
									loginFingerprint.isChecked(),
									autologin.isChecked()
									);
						}
					});
				}
			} else if (v == forgetCredentials) {
				listener.onForgottenDetailsClicked();
			} else if (v == signUp) {
				listener.onSignUpClicked();
			} else if (v == captchaRefresh) {
				listener.onRefreshCaptchaClicked();
			} else if (v == close) {
				((AbstractLoginPresenter) mPresenter).onCloseClick(getIView());
			}
		}

		@Override
		public void setProgressVisibility(boolean visible) {
			// Set visible first so that a fade-out is seen. The view goes GONE only after the fade
			// ends.
			progress.setVisibility(View.VISIBLE);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(progress, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f);
			alphaAnimator.setDuration(FIELDS_ANIM_ALPHA_DURATION);
			if (!visible) {
				alphaAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						progress.setVisibility(View.GONE);
					}
				});
			}
			alphaAnimator.start();

			if (visible) {
				// Showing progress clears any earlier error message.
				hideError();
			}
		}

		@Override
		public void showError(AuthorizationErrors.ErrorType errorType, Exception exception) {
			errorBoxLayout.setVisibility(View.VISIBLE);
			errorBox.setText(getErrorMessage(errorType, exception));

			final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(errorBoxLayout, View.ALPHA, 0.f, 1.f).setDuration(FIELDS_ANIM_ALPHA_DURATION);
			alphaAnimator.start();

			Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				if (Build.VERSION.SDK_INT >= 26) {
					// Vibrates for 300 ms at amplitude 10 on API 26 and later; older devices use
					// the duration-only call.
					vibrator.vibrate(VibrationEffect.createOneShot(300, 10));
				} else {
					vibrator.vibrate(300);
				}
			}
		}

		/**
		 * Picks the error text. TAC_INTERCEPTOR shows empty text. A self exclusion shows a generic
		 * string when it has no end date, or otherwise puts the date into "{DATE}". An
		 * authentication error with code -1 shows the unknown-error string; any other code shows
		 * the server's message. All remaining cases fall back to the resources provider's string
		 * for the enum.
		 */
		private String getErrorMessage(AuthorizationErrors.ErrorType errorType, Exception exception) {
			switch (errorType) {
				case TAC_INTERCEPTOR:
					return "";
				case SELF_EXCLUSION:{
					if (exception instanceof AuthorizationErrors.SelfExclusionException) {
						String date = ((AuthorizationErrors.SelfExclusionException) exception).getFormattedEndDate();
						return date == null ? AbstractLoginFragment.this.getString(R.string.login_error_self_excluded) :
								AbstractLoginFragment.this.getString(R.string.login_error_self_exclusion).replace("{DATE}", date);
					}
				}
				case AUTHENTICATION_ERROR: {
					if (exception instanceof AuthorizationErrors.AuthenticationException) {
						AuthorizationErrors.AuthenticationException authenticationException = (AuthorizationErrors.AuthenticationException) exception;
						return authenticationException.code == -1 ?
								AbstractLoginFragment.this.getString(R.string.login_error_unknown)
								:
								authenticationException.message;
					}
					break;
				}
				default:
					break;
			}
			return ClientContext.getInstance().getResourcesProvider().stringFromEnum(errorType);
		}

		@Override
		public void hideError() {
			errorBoxLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void showCaptcha(String encodedImage) {
			// With a captcha on screen, the password field's action becomes Next and no longer
			// submits, so the user moves on to the captcha field.
			password.setOnEditorActionListener(null);
			password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			captchaContainer.setVisibility(View.VISIBLE);

			Bitmap captchaBmp = null;
			try {
				// A failed decode is only logged. The container stays visible and keeps whatever
				// image it had before.
				byte[] arrByte = Base64.decode(encodedImage, Base64.DEFAULT);
				captchaBmp = BitmapFactory.decodeByteArray(arrByte, 0, arrByte.length);
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).error("Captcha decode exception", e);
			}

			if (captchaBmp != null) {
				// Scales to the fixed dimension height and keeps the aspect ratio. For example, a
				// 300x100 bitmap with a height of 60 px becomes 180x60.
				final float aspectRatio = (float) captchaBmp.getWidth() / captchaBmp.getHeight();
				int height = captchaImage.getResources().getDimensionPixelSize(R.dimen.login_captcha_height);
				captchaImage.setImageBitmap(Bitmap.createScaledBitmap(captchaBmp, (int) (height * aspectRatio), height, false));
			}
		}

		@Override
		public void hideCaptcha() {
			// Reverses showCaptcha, so the password field submits on Done again.
			password.setOnEditorActionListener(mInputDoneActionListener);
			password.setImeOptions(EditorInfo.IME_ACTION_DONE);
			captchaContainer.setVisibility(View.GONE);
		}

		@Override
		public void showActivatedLoginButton() {
			// Puts the button straight into its activated look with zero duration and no listener.
			loginBtn.animateLogin(0L, null);
		}

		@Override
		public void showInProgressLoginButton() {
			loginBtn.setWarmingUpState();
		}

		@Override
		public void updateCaptchaProgress(boolean inProgress) {
			captchaProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
			captchaRefresh.setVisibility(inProgress ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setUsername(String login) {
			// The watcher is detached so that filling the field from code does not reach the
			// presenter or hide the current error. The button state is then updated by hand.
			username.removeTextChangedListener(mUsernameTextWatcher);
			username.setText(login == null ? "" : login);
			username.addTextChangedListener(mUsernameTextWatcher);

			updateLoginButtonState();
		}

		@Override
		public void setPassword(String password1) {
			// Same pattern as setUsername. The base watcher is detached so that the error stays
			// visible.
			password.removeTextChangedListener(mPasswordTextWatcher);
			password.setText(password1 == null ? "" : password1);
			password.addTextChangedListener(mPasswordTextWatcher);

			// A non-empty value set from code switches the button to its default path colour.
			if (!Strings.isNullOrEmpty(password1)) {
				loginBtn.useDefaultPathColor();
			}

			updateLoginButtonState();
		}

		@Override
		public void clearPassword() {
			setPassword("");
		}

		@Override
		public void setEyeButtonEnabled(boolean enabled) {
			passwordInputLayout.setPasswordVisibilityToggleEnabled(enabled);
		}

		@Override
		public void clearCaptcha() {
			// The captcha watcher stays attached here, so clearing re-checks the button and hides
			// the error.
			captchaInput.setText("");
		}

		@Override
		public void scrollToTop() {
			view.scrollTo(0, 0);
		}

		@Override
		public void hideKeyboard() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Each field's window token is tried, since the one holding focus is not known.
				imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(captchaInput.getWindowToken(), 0);
			}
		}

		@Override
		public void updateFingerprintToggle(boolean visible, boolean showFingerprintChecked) {
			loginFingerprint.setVisibility(visible ? View.VISIBLE : View.GONE);
			// The listener is removed while the state is set from code, so the presenter is not
			// called back and the mutual-exclusion rule does not clear the other toggle.
			loginFingerprint.setListener(null);
			loginFingerprint.setChecked(showFingerprintChecked);
			loginFingerprint.setListener(mFingerprintCheckboxListener);
		}

		@Override
		public void updateAutoLoginToggle(boolean visible, boolean showAutologinChecked) {
			autologin.setVisibility(visible ? View.VISIBLE : View.GONE);
			autologin.setListener(null);
			autologin.setChecked(showAutologinChecked);
			autologin.setListener(mAutoLoginCheckboxListener);
		}

		/**
		 * Re-enabling restores the form after a failed or cancelled login. Disabling dims the
		 * fields, or hides them fully when isHideFingerprintSwitch is set, and fades the toggles
		 * and captcha out.
		 */
		@Override
		public void setLoginFieldsEnabled(boolean enabled, boolean isHideFingerprintSwitch) {
			view.setEnabled(enabled);
			// Containers are forced visible first because getViewAlphaAnimator skips any view that
			// is not VISIBLE.
			usernameContainer.setVisibility(View.VISIBLE);
			passwordContainer.setVisibility(View.VISIBLE);
			close.setVisibility(View.VISIBLE);
			rememberUsername.setVisibility(View.VISIBLE);
			signUp.setVisibility(View.VISIBLE);
			forgetCredentials.setVisibility(View.VISIBLE);

			username.setEnabled(enabled);
			password.setEnabled(enabled);
			signUp.setEnabled(enabled);
			forgetCredentials.setEnabled(enabled);
			close.setEnabled(enabled);
			if (!enabled) {
				setEyeButtonEnabled(false);
			}

			// The captcha returns only if an image was loaded before.
			if (enabled && captchaImage.getDrawable() != null) {
				captchaContainer.setVisibility(View.VISIBLE);
			}
			// Only INVISIBLE toggles, which an earlier fade hid, are restored. Toggles the
			// presenter set to GONE stay hidden.
			if (enabled && loginFingerprint.getVisibility() == View.INVISIBLE) {
				loginFingerprint.setVisibility(View.VISIBLE);
			}
			if (enabled && autologin.getVisibility() == View.INVISIBLE) {
				autologin.setVisibility(View.VISIBLE);
			}
			if (enabled) {
				successIcon.setVisibility(View.GONE);
				loginBtn.resetState();
				updateLoginButtonState();
			}

			// Disabled alpha is 0.5, or 0 when the switch is hidden. Enabling fades from that
			// value back to 1, and disabling fades from 1 down to it.
			float textFieldsDisabledAlpha = isHideFingerprintSwitch ? 0f : 0.5f;
			getViewAlphaAnimator(
					FIELDS_ANIM_ALPHA_DURATION,
					enabled ? textFieldsDisabledAlpha : 1f,
					enabled ? 1f : textFieldsDisabledAlpha,
					usernameContainer, passwordContainer, close, signUp, forgetCredentials
			).start();
			getViewAlphaAnimator(
					FIELDS_ANIM_ALPHA_DURATION,
					enabled ? 0f : 1f,
					enabled ? 1f : 0f,
					loginFingerprint, autologin, rememberUsername, captchaContainer
			).start();
		}

		/**
		 * Builds one set that fades every VISIBLE view from `from` to `to` and leaves the others
		 * untouched. Views that reach 0 are made INVISIBLE; all others end VISIBLE.
		 */
		private Animator getViewAlphaAnimator(int animTime, float from, final float to, final View... views) {
			AnimatorSet animatorSet = new AnimatorSet();
			List<Animator> viewsAnimators = new ArrayList<>();
			for (final View v : views) {
				if (v.getVisibility() == View.VISIBLE) {
					Animator animator = ObjectAnimator.ofFloat(v, View.ALPHA, from, to).setDuration(animTime);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							v.setVisibility(to == 0f ? View.INVISIBLE : View.VISIBLE);
						}
					});
					viewsAnimators.add(animator);
				}
			}
			animatorSet.playTogether(viewsAnimators);
			animatorSet.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
			return animatorSet;
		}

		@Override
		public void setRememberUsernameChecked(boolean checked) {
			rememberUsername.setChecked(checked);
		}

		/**
		 * Runs the success sequence. Phase one lasts 900 ms: the success background fades in over
		 * 200 ms while the icon scales for 100 + 800 ms. After a 400 ms pause, the drawable
		 * progress goes from 1 to 0 while the logo, icon and button slide off to the left over 400
		 * ms. finishAction runs at about 1700 ms.
		 */
		@Override
		public void showLoginSuccessView(final Runnable finishAction) {
			progress.setVisibility(View.GONE);
			successIcon.setVisibility(View.VISIBLE);
			loginBtn.setBackgroundColor(Color.TRANSPARENT);
			loginBtn.setSuccessState();

			final VirginDrawable successVirginDrawable = new VirginDrawable(progress.getContext(), 1f, R.color.login_success_background);
			successBackground.setBackground(successVirginDrawable);
			Brand.getUiFactory().createLoginLogo(logo, true);

			// The input fields fade out 80 ms faster than the usual field fade, while the success
			// state begins.
			getViewAlphaAnimator(FIELDS_ANIM_ALPHA_DURATION - 80, 1f, 0f, usernameContainer, passwordContainer, close, signUp, forgetCredentials).start();

			AnimatorSet animatorSet = new AnimatorSet();
			AnimatorSet firstSetAppearAnims = new AnimatorSet(); //scaling in
			List<Animator> firstSetAppearAnimList = new ArrayList<>();

			ObjectAnimator successBackgroundAlpha = ObjectAnimator.ofFloat(successBackground, View.ALPHA, 0f, 1f).setDuration(SUCCESS_ANIM_APPEAR_DURATION);
			successBackgroundAlpha.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
			firstSetAppearAnimList.add(successBackgroundAlpha);

			animateSuccessIconScaling(firstSetAppearAnimList, successIcon, 1.2f, 1.4f);

			firstSetAppearAnims.playTogether(firstSetAppearAnimList);
			firstSetAppearAnims.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Once the success background is fully shown, the primary colour behind it is
					// dropped.
					AbstractLoginFragment.ManualLoginView.this.view.setBackgroundColor(Color.TRANSPARENT);
				}
			});

			AnimatorSet secondSetExitAnims = new AnimatorSet(); // closing
			ValueAnimator virginAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(SUCCESS_ANIM_EXIT_DURATION);
			virginAnimator.addUpdateListener(animation -> successVirginDrawable.updateProgress((float) animation.getAnimatedValue()));
			virginAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

			//Move ui items to the left
			List<View> viewsToExit = new ArrayList<>();
			viewsToExit.add(logo);

			viewsToExit.add(successIcon);
			viewsToExit.add(loginBtn);

			Animator exitAnims = createViewExitAnimator(SUCCESS_ANIM_EXIT_DURATION, viewsToExit.toArray(new View[viewsToExit.size()]));

			secondSetExitAnims.playTogether(virginAnimator, exitAnims);
			secondSetExitAnims.setStartDelay(SUCCESS_ANIM_APPEAR_DELAY);
			secondSetExitAnims.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					final AbstractLoginFragment f = AbstractLoginFragment.this;
					// The post delay equals the exit set's start delay, so listeners are told when
					// the slide actually starts rather than when the set is started.
					f.postUIThread(() -> f.notifySuccessViewDisappearing(), SUCCESS_ANIM_APPEAR_DELAY);
				}
			});

			LockExecutor.LockAction lockAction = new LockExecutor.LockAction("showLoginSuccessView", ISportsbookView.ACTION_PRIORITY_NAVIGATION);

			animatorSet.playSequentially(firstSetAppearAnims, secondSetExitAnims);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// finishAction runs first; the lock is released on a later UI-thread pass.
					finishAction.run();
					AbstractLoginFragment.this.postUIThread(() -> LockExecutor.getInstance().unlock(lockAction));
				}
			});
			LockExecutor.getInstance().lock(lockAction);
			animatorSet.start();

			// Listeners are told right away, at the start of the animation rather than at its end.
			for (UiActionsListener action : mUiActionListeners) {
				action.onSuccessViewShown();
			}
		}

		private Animator createViewExitAnimator(int animTime, View... icons) {
			AnimatorSet animatorSet = new AnimatorSet();
			List<Animator> viewsAnimators = new ArrayList<>();
			for (final View icon : icons) {
				// Each view moves left by the full form width, for example from 0 to -1080 on a
				// 1080 px wide form, which takes it fully off screen.
				viewsAnimators.add(ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, 0f, -1 * view.getWidth()).setDuration(animTime));
			}
			animatorSet.playTogether(viewsAnimators);
			animatorSet.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
			return animatorSet;
		}

		@Override
		public void updateLoginButtonState() {
			boolean usernameValid = validateMinCharactersCount(username, USERNAME_MIN_CHARACTERS_COUNT);
			boolean passwordValid = validateMinCharactersCount(password, PASSWORD_MIN_CHARACTERS_COUNT);
			// The captcha counts only while it is shown on screen. For example, "abcd" with a
			// 6-character password and no captcha enables the button, but "abc" does not.
			boolean captchaValid = !captchaInput.isShown() || validateMinCharactersCount(captchaInput, CAPTCHA_MIN_CHARACTERS_COUNT);
			loginBtn.setEnabled(usernameValid && passwordValid && captchaValid);
		}

		private boolean validateMinCharactersCount(EditText editText, int min) {
			return editText.getText().toString().length() >= min;
		}

		/**
		 * Default watcher for all three fields. It ignores the intermediate callbacks and acts
		 * only after each change.
		 */
		class BaseTextWatcher implements TextWatcher {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-validates the button and clears any shown error.
				updateLoginButtonState();
				hideError();
			}
		}
	}

	// Holds the inflated fingerprint overlay. The presenter drives it for errors, startup progress
	// and the success animation.
	class FingerprintView implements IFingerprintView {

		final View      view;
		final View    	startupBackground;
		final View		background;
		final View 		content;
		final ImageView image;
		final TextView 	status;
		final View 		cancel;
		final View 		progress;
		final View 		successIcon;
		final TextView  progressText;

		/**
		 * How long an error stays on screen before the prompt comes back.
		 */
		final static long ERROR_TIMEOUT_MILLIS = 2000;

		FingerprintView(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fingerprint, parent, false);
			startupBackground = view.findViewById(R.id.fingerprint_startup_background);
			background = view.findViewById(R.id.fingerprint_background);
			content = view.findViewById(R.id.fingerprint_container);
			image = view.findViewById(R.id.fingerprint_icon);
			status = view.findViewById(R.id.fingerprint_status);
			cancel = view.findViewById(R.id.cancel_button);
			progress = view.findViewById(R.id.login_fingerprint_progress);
			successIcon = view.findViewById(R.id.login_fingerprint_icon_success);
			progressText = view.findViewById(R.id.login_fingerprint_progress_text);

			cancel.setOnClickListener(v -> {
				((AbstractLoginPresenter) mPresenter).onFingerprintCancelClicked();
			});
		}

		/**
		 * Puts back the normal status colour, the touch prompt and the fingerprint icon after an
		 * error.
		 */
		Runnable mResetErrorTextRunnable = new Runnable() {
			@Override
			public void run() {
				status.setTextColor(status.getResources().getColor(R.color.fingerprint_status));
				status.setText(status.getResources().getString(R.string.touch_sensor));
				image.setImageResource(R.drawable.ic_fingerprint_24dp);
			}
		};

		@Override
		public void showError(String error) {
			image.setImageResource(R.drawable.ic_fingerprint_error);
			// A null error shows the not-recognized text.
			status.setText(error == null ? status.getResources().getString(R.string.fingeprint_not_recognized) : error);
			status.setTextColor(status.getResources().getColor(R.color.fingerprint_status_error));

			// Any pending reset is cancelled first, so every new error gets a full 2000 ms on
			// screen.
			status.removeCallbacks(mResetErrorTextRunnable);
			status.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
		}

		@Override
		public void showStartupProgress() {
			// Swaps the fingerprint content for the spinner and the warming-up text.
			content.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressText.setTextColor(ContextCompat.getColor(AbstractLoginFragment.this.getContext(), R.color.login_fingerprint_progress_text));
			progressText.setText(AbstractLoginFragment.this.getResources().getString(R.string.login_warming_up));
		}

		/**
		 * Runs for 900 ms while the icon and progress text scale up, then holds for 400 ms with a
		 * constant animator, then takes 400 ms to drive the startup drawable from 1 to 0 while
		 * sliding the background left. finishAction runs after about 1700 ms.
		 */
		@Override
		public void showLoginSuccessView(final Runnable finishAction) {
			progressText.setTextColor(ContextCompat.getColor(AbstractLoginFragment.this.getContext(), R.color.login_fingerprint_default_text));
			progressText.setText(progressText.getResources().getString(R.string.login_here_we_go));
			progress.setVisibility(View.GONE);
			successIcon.setVisibility(View.VISIBLE);

			AnimatorSet animatorSet = new AnimatorSet();
			AnimatorSet firstSetAppearAnims = new AnimatorSet(); //scaling in

			List<Animator> firstSetAppearAnimList = new ArrayList<>();

			animateSuccessIconScaling(firstSetAppearAnimList, successIcon, 1.2f, 1.4f);
			animateSuccessIconScaling(firstSetAppearAnimList, progressText, 1f, 1.06f);

			firstSetAppearAnims.playTogether(firstSetAppearAnimList);

			AnimatorSet secondSetExitAnims = new AnimatorSet(); // closing
			// This cast relies on animateFingerprintViewOpening having set a VirginDrawable on
			// startupBackground.
			VirginDrawable drawable = (VirginDrawable)startupBackground.getBackground();
			ValueAnimator virginAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(SUCCESS_ANIM_EXIT_DURATION);
			virginAnimator.addUpdateListener(animation -> drawable.updateProgress((float) animation.getAnimatedValue()));

			virginAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

			ObjectAnimator backgroundTranslateAnimator = ObjectAnimator.ofFloat(background, View.TRANSLATION_X, 0, -background.getWidth());
			backgroundTranslateAnimator.setDuration(SUCCESS_ANIM_EXIT_DURATION);
			backgroundTranslateAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

			secondSetExitAnims.playTogether(virginAnimator, backgroundTranslateAnimator);
			backgroundTranslateAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// Listeners are told when the background starts to slide, which is the start
					// of the exit phase.
					notifySuccessViewDisappearing();
				}
			});

			LockExecutor.LockAction lockAction = new LockExecutor.LockAction("fingerprint_startup_success", ISportsbookView.ACTION_PRIORITY_NAVIGATION);

			animatorSet.playSequentially(firstSetAppearAnims, ValueAnimator.ofFloat(1f, 1f).setDuration(SUCCESS_ANIM_EXIT_DURATION), secondSetExitAnims);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// As in the manual form, finishAction runs before the lock is released on a
					// later UI-thread pass.
					finishAction.run();
					postUIThread(() -> LockExecutor.getInstance().unlock(lockAction));
				}
			});
			animatorSet.start();

			LockExecutor.getInstance().lock(lockAction);

		}
	}
}
