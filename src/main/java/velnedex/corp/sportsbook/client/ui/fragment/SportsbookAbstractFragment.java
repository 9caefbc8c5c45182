/*
 * Base class for sportsbook pages shown as DialogFragments. It pairs each page with a presenter,
 * registers the page with the shared navigation, and tracks started, active and closing state. The
 * lifecycle runs in a fixed order: onAttach resets state and gets the navigation, onCreate
 * restores or creates the presenter, onViewCreated keeps the root view and fires layout-ready
 * listeners after the first layout, onStart binds the presenter and runs any deferred activation,
 * and onStop unbinds the presenter, drops queued handler work and reports inactivity. Typed
 * accessors read and write the fragment's argument Bundle, and enter and exit animators are chosen
 * by page layer.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.ForceUpdatablePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IPresenter;
import velnedex.corp.sportsbook.core.PresenterUtils;
import velnedex.corp.sportsbook.core.SportsbookCore;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class SportsbookAbstractFragment<P extends IPresenter<V>, V extends ISportsbookNavigationPage> extends DialogFragment implements ISportsbookNavigationPage, View.OnClickListener {

    /**
     * Shared by every page instance; getCachedView removes the entry it reads, so each stored view
     * is handed out at most once.
     */
    private static final Map<String, View> sViewCache = new HashMap<>();

    protected boolean mIsClosing;
    /**
     * Set by becomeActive when the page is not started; run once and cleared at the next onStart.
     */
    protected Runnable mOnStartPendingAction;
    protected boolean mIsStarted;
    protected boolean mIsActive;

    Handler mHandler;
    ISportsbookNavigation mNavigation;
    protected P mPresenter;
    protected ViewGroup mRootView;
    /**
     * Set by onNewArguments; only getActualArguments prefers it over getArguments().
     */
    protected Bundle mUpdatedArguments;
    long mFragmentAnimationDuration;
    protected boolean mAnimateInternalPageRemoving;

    /**
     * True from getExitAnimator until that animator ends, which keeps isClosing true during the
     * exit.
     */
    private boolean mExitAnimationRunning = false;

    /**
     * A copy-on-write set ignores duplicate listeners and lets a listener remove itself while
     * onFragmentReady iterates.
     */
    private final Collection<LayoutReadyListener> mLayoutListeners = new CopyOnWriteArraySet<>();
    public SportsbookAbstractFragment() {
        // Keeps this instance, with its presenter and flags, when the activity is recreated for a
        // configuration change.
        setRetainInstance(true);
    }

    protected Bundle getActualArguments() {
        // May still be null when neither onNewArguments nor setArguments supplied a bundle.
        return mUpdatedArguments != null ? mUpdatedArguments : getArguments();
    }

    @Override
    public PageType.Layer getLayer() {
        // A "layer_arg" argument overrides the type's own layer; valueOf throws
        // IllegalArgumentException if the name matches no Layer constant.
        String layerArgName = getArgument("layer_arg");
        if (layerArgName != null) {
            return PageType.Layer.valueOf(layerArgName);
        }
        return getType().layer;
    }

    /**
     * Runs on every attach, so a retained instance that is attached again starts with all flags
     * cleared and a Handler on the current thread's looper.
     */
    private void init(Context context) {
        mHandler = new Handler();
        mFragmentAnimationDuration = context.getResources().getInteger(R.integer.fragment_change_animation_duration);
        mAnimateInternalPageRemoving = false;

        mIsStarted = mIsActive = mIsClosing = false;
        mOnStartPendingAction = null;
        initNavigation();
    }

    /**
     * Overridable hook; the default takes the navigation from the core singleton.
     */
    protected void initNavigation(){
        mNavigation = SportsbookCore.getInstance().getNavigation();
    }

    @Nullable
    @Override
    public final String getArgument(@Nonnull String name) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString(name);
        }
        return null;
    }

    @Override
    public final int getIntArgument(@Nonnull String key, int def) {
        Bundle arguments = getArguments();
        // The containsKey check makes a missing key return def rather than Bundle's own zero
        // default, e.g. getIntArgument("dialog_id", -1) gives -1 with no such key.
        if (arguments != null && arguments.containsKey(key)) {
            return arguments.getInt(key);
        }
        return def;
    }

    @Override
    public final long getLongArgument(@Nonnull String key, long def) {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(key)) {
            return arguments.getLong(key);
        }
        return def;
    }

    @Override
    public boolean getBoolArgument(@Nonnull String key, boolean def) {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(key)) {
            return arguments.getBoolean(key);
        }
        return def;
    }

    protected int getDialogId(){
        return getIntArgument("dialog_id", -1);
    }

    @Nullable
    @Override
    public final String[] getArgumentsArray(@Nonnull String name) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getStringArray(name);
        }
        return null;
    }

    @Nullable
    @Override
    public final Serializable getSerializable(@Nonnull String name) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getSerializable(name);
        }
        return null;
    }

    @Override
    public void setSerializable(@Nonnull String tag, Serializable serializable) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putSerializable(tag, serializable);
        }
    }

    @Override
    public final boolean removeArgument(@Nonnull String key) {
        // Returns true only when the key was present and removed.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(key)) {
            arguments.remove(key);
            return true;
        }
        return false;
    }

    @Override
    public final boolean setArgument(@Nonnull String key, @Nonnull String value) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString(key, value);
            return true;
        }
        return false;
    }

    @Override
    public boolean setIntArgument(@Nonnull String key, int value) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putInt(key, value);
            return true;
        }
        return false;
    }

    @Override
    public Map<String, String> getArgumentsMap() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return Collections.emptyMap();
        }

        final Map<String, String> argsMap = new HashMap<>();

        // Only String values are copied; a bundle of {a:"x", b:5} yields {a:"x"}.
        for (String key : arguments.keySet()) {
            Object value = arguments.get(key);
            if (value instanceof String) {
                argsMap.put(key, (String) value);
            }
        }

        return argsMap;
    }

    /**
     * Called from onCreate only when no presenter was restored.
     */
    protected abstract P createPresenter(IClientContext context);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        init(context);

        // Registration comes after init, which is what sets mNavigation.
        mNavigation.onAttachPage(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Child fragments that are pages are registered with the same navigation.
        if (fragment instanceof ISportsbookNavigationPage) {
            mNavigation.onAttachPage((ISportsbookNavigationPage) fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id was written by onSaveInstanceState; if restoring yields null, the check below
        // creates a fresh presenter.
        if (savedInstanceState != null) {
            mPresenter = (P) PresenterUtils.restorePresenter(savedInstanceState.getInt("presenter_id_key"));
        }

        if (mPresenter == null) {
            mPresenter = createPresenter(ClientContext.getInstance());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getCachedView(String pageTag, Context context) {
        // The entry is removed even when it is rejected, so a view built for another context is
        // dropped; a null context skips the check.
        View view = sViewCache.remove(pageTag);
        if (view != null && view.getContext() != context && context != null) { return null; }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getCachedView(String pageTag) {
        return (T) getCachedView(pageTag, getActivity());
    }

    public void putCachedView(String tag, View view) {
        sViewCache.put(tag, view);
    }

    protected void attachRecyclerForNavigation(RecyclerImpl recycler) {
        // Uses mNavigation directly, while attachViewForNavigation goes through getNavigation,
        // which also marks this page as current.
        RecyclerNavigationManager.getInstance(getActivity()).attachRecycler(RecyclerNavigationManager.Type.DEFAULT, mNavigation, recycler.getRecyclerView());
    }

    protected void attachViewForNavigation(RecyclerNavigationManager.Type type, View view) {
        // Needs mRootView, so call only after onViewCreated.
        RecyclerNavigationManager.getInstance(mRootView.getContext()).attachRecycler(type, getNavigation(), view);
    }

    protected void detachViewForNavigation(View view) {
        RecyclerNavigationManager.getInstance(mRootView.getContext()).detachRecycler(view);
    }

    protected void detachRecyclerForNavigation(RecyclerImpl recycler) {
        RecyclerNavigationManager.getInstance(getActivity()).detachRecycler(recycler.getRecyclerView());
    }

    public View getContainerView() {
        // Looks the view up in the host activity, not in this fragment's layout.
        return getActivity().findViewById(R.id.activity_content);
    }

    public View getFooterView() {
        return getActivity().findViewById(R.id.info_footer);
    }

    public View getBottomMenuView() {
        return getActivity().findViewById(R.id.bottom_menu);
    }

    public View getBottomMenuDividerView() {
        return getActivity().findViewById(R.id.bottom_menu_divider);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = (ViewGroup) view;
        // Restores full opacity, since the MAIN-layer exit animator fades the root view to 0.
        mRootView.setAlpha(1f);
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so onFragmentReady fires only on the first layout
                // of each root view.
                mRootView.removeOnLayoutChangeListener(this);
                onFragmentReady();
            }
        });
    }


    @Override
    public final void onClick(View view) {
        // Clicks during closing are ignored, so close or back cannot be triggered twice.
        if (isClosing()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.button_close) {
            onButtonCloseClick();
        } else if (id == R.id.button_back) {
            onActivityBackPressed();
        } else {
            // Any other clickable view goes to the onViewClick hook.
            onViewClick(view);
        }
    }

    public void onButtonCloseClick() {
        //USE onStartExit to provide extra actions on exit.
        mPresenter.onCloseClick(getIView());
        // Closing is left to the presenter; this only reports the click to the tracker.
        UITrackDispatcher.IMPL.onCloseButtonClick();
    }

    public void onViewClick(View view) {
    }

    boolean isExitAnimationRunning() {
        return mExitAnimationRunning;
    }

    @Override
    public boolean isClosing() {
        // A page counts as closing if its exit animation runs, the fragment is being removed, or
        // onStartExit was called.
        return isExitAnimationRunning() || isRemoving() || mIsClosing;
    }

    void onFragmentReady() {
        // Listeners stay registered after notification.
        for (LayoutReadyListener listener : mLayoutListeners) {
            listener.onLayoutReady();
        }
    }

    Animator getEnterAnimator() {
        Animator animator;

        // MAIN fades in, BETSLIP delegates to BetslipFragmentAnimator, and any other layer slides
        // up by the root height, e.g. from translationY 800 to 0 for an 800-pixel root.
        switch (getType().layer) {
            case MAIN:
                animator = ObjectAnimator.ofFloat(mRootView, View.ALPHA, 0, 1).setDuration(getFragmentAnimationDuration());
                break;

            case BETSLIP:
                animator = BetslipFragmentAnimator.getEnterAnimator(mRootView, getFragmentAnimationDuration());
                break;

            default:
                animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, mRootView.getHeight(), 0);
                animator.setDuration(mFragmentAnimationDuration);
                break;
        }

        return animator;
    }

    final Animator getExitAnimator() {
        // The flag is set before the animator is built; if getInternalExitAnimator returns null it
        // is cleared at once, otherwise when the animation ends.
        mExitAnimationRunning = true;
        Animator animator = getInternalExitAnimator();
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mExitAnimationRunning = false;
                }
            });
        } else {
            mExitAnimationRunning = false;
        }
        return animator;
    }

    Animator getInternalExitAnimator() {
        Animator animator;
        switch (getType().layer) {
            case MAIN:
                animator = getAlphaAnimation();
                break;
            case BETSLIP:
                animator = BetslipFragmentAnimator.onInternalExit(mRootView);
                break;
            default:
                // Slides the root down by its own height with cubic ease-in-out.
                animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_Y, 0f, mRootView.getHeight());
                animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
                animator.setDuration(mFragmentAnimationDuration);
                break;
        }
        return animator;
    }

    Animator getAlphaAnimation() {
        // Fades the root from fully opaque to fully transparent.
        return ObjectAnimator.ofFloat(mRootView, View.ALPHA, 1, 0).setDuration(getFragmentAnimationDuration());
    }

    public void setAnimateInternalPageRemoving(boolean val) {
        mAnimateInternalPageRemoving = val;
    }
    public boolean getAnimateInternalPageRemoving() {
        return mAnimateInternalPageRemoving;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page is marked started and the presenter bound before the deferred action runs, so
        // onBecomeActive sees a bound presenter.
        mIsStarted = true;
        checkAnimationArguments();
        onBindPresenter();
        if (mOnStartPendingAction != null) {
            mOnStartPendingAction.run();
            mOnStartPendingAction = null;
        }
    }

    private void checkAnimationArguments() {
        // Only an explicit false for "dialog_animation_enabled" clears the dialog window's
        // animations, and only when a dialog window exists.
        if (getArguments() != null && getArguments().containsKey("dialog_animation_enabled")) {
            if (!getArguments().getBoolean("dialog_animation_enabled")) {
                Dialog dialog = getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setWindowAnimations(0);
                }
            }
        }
    }
    void onBindPresenter() {
        mPresenter.bindView(getIView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // PresenterUtils keeps the presenter and returns an id that onCreate uses to restore it.
        outState.putInt("presenter_id_key", PresenterUtils.savePresenter(mPresenter));
    }

    @Override
    public void onStop() {
        // Unbinds first, then drops every queued Handler callback (a null token removes all),
        // reports inactivity only if the page was active, and clears the started flag last.
        unbindPresenter();
        mHandler.removeCallbacksAndMessages(null);
        if (mIsActive) {
            mIsActive = false;
            onBecomeInactive();
        }
        mIsStarted = false;
        super.onStop();
    }

    void unbindPresenter() {
        mPresenter.unbindView();
    }

    void onStartExit() {
        // Makes isClosing true before the navigation is told the exit began.
        mIsClosing = true;
        mNavigation.notifyOnStartExit(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the registration done in onAttach.
        mNavigation.onDetachPage(this);
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public final void becomeActive() {
        Runnable r = () -> {
            mIsActive = true;
            onBecomeActive();
        };
        // When not started, activation is deferred to onStart; a later call replaces an earlier
        // deferred one.
        if (mIsStarted) {
            r.run();
        } else {
            mOnStartPendingAction = r;
        }
    }

    public final void becomeInactive() {
        // This only notifies when the page is started, and clears mIsActive then so that onStop
        // does not notify again.
        if (mIsStarted) {
            mIsActive = false;
            onBecomeInactive();
        }
    }

    protected void onBecomeActive() {
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    protected void onBecomeInactive() {
        UITrackDispatcher.IMPL.onFragmentBecomeInActive(this);
    }

    /**
     * The page interface handed to the presenter in bind, close and new-argument calls.
     */
    protected abstract V getIView();

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        return false;
    }

    @Override
    public boolean requireFullscreenActivity() {
        return false;
    }

    @Override
    public boolean requireActivityRotation() {
        return false;
    }

    public boolean onActivityBackPressed() {
        //USE onStartExit to provide extra actions on exit.
        mPresenter.onCloseClick(getIView());
        return false;
    }

    @Override
    public boolean canBeReopened() { return false; }

    long getFragmentAnimationDuration() {
        return mFragmentAnimationDuration;
    }

    @Override
    public void postUIThread(Runnable runnable) {
        // Callbacks posted here are dropped in onStop.
        mHandler.post(runnable);
    }

    @Override
    public void postUIThread(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void cancelUIThreadAction(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void postUIAction(String actionId, int priority, Runnable runnable) {
        mNavigation.postUIAction(actionId, priority, runnable);
    }

    @Override
    public ISportsbookNavigation getNavigation() {
        // Each call also marks this page as the navigation's current active page.
        mNavigation.setCurrentActivePage(this);
        return mNavigation;
    }

    @Override
    public boolean exit() {
        // A page not added to a host counts as exited without asking the navigation.
        return !isAdded() || mNavigation.removePage(this, true);
    }

    @Override
    public void addLayoutReadyListener(LayoutReadyListener listener) {
        mLayoutListeners.add(listener);
    }

    @Override
    public void removeLayoutReadyListener(LayoutReadyListener listener) {
        mLayoutListeners.remove(listener);
    }

    public void onNewArguments(Bundle arguments) {
        // The bundle is stored before the presenter is notified, then the navigation learns the
        // page was reopened.
        mUpdatedArguments = arguments;
        mPresenter.onNewArguments(getIView());
        mNavigation.onPageReopened(this);
    }

    @Override
    public void forceUpdate() {
        // Only presenters implementing ForceUpdatablePresenter react; for others this does
        // nothing.
        if (mPresenter instanceof ForceUpdatablePresenter) {
            ((ForceUpdatablePresenter) mPresenter).forceUpdate();
        }
    }
}
