/*
 * Drives fragment navigation for one activity: it places pages into container views looked up per
 * PageType.Layer, swaps the main layer with one of several animated transitions, shows dialog
 * fragments, removes pages and routes back presses to the page on a layer. While a transition
 * animates, the isLocked flag and a LockExecutor action both stay held, so replaceMainLayer and
 * both open methods return null until the unlock is posted back to this main-thread handler after
 * the animation ends. Navigation entry points report the currently active page to TrackDispatcher
 * before changing it. Activity lifecycle callbacks keep the resumed flag current and drain the
 * queued resume tasks.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.NavigationOptions;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler bound to the main looper, so every runnable passed to post() here runs on the UI thread,
 * where fragment transactions and view changes are made.
 */
public final class FragmentationHandler extends Handler {

    private final ISportsbookNavigation mNavigation;
    private final NavigationOptions mOptions;
    private LockExecutor mLockExecutor;
    private FragmentActivity mActivity;
    /**
     * Set by onActivityResume and cleared by onActivityPause;
     * openDialog(SportsbookAbstractFragment) shows nothing while it is false.
     */
    private boolean mResumed = false;
    /**
     * True from the start of a main-layer transition or animated open until the posted unlock
     * runs; replaceMainLayer and open return null while it is set. removePage takes only the
     * LockExecutor lock and leaves this flag alone.
     */
    private boolean isLocked;
    /**
     * Tasks run in insertion order on the next onActivityResume and are then cleared. The
     * copy-on-write list lets a task be appended from another thread while the loop iterates.
     */
    private final List<Runnable> mResumeTasks = new CopyOnWriteArrayList<>();
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());


    public FragmentationHandler(FragmentActivity activity, ISportsbookNavigation navigation, LockExecutor lockExecutor, NavigationOptions options) {
        // Binding to the main looper means the posted unlock runs as a later UI-thread message,
        // after the animation callback that posted it has returned.
        super(Looper.getMainLooper());

        mNavigation = navigation;
        mActivity = activity;
        mLockExecutor = lockExecutor;
        mOptions = options;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mLogger.debug("handleMessage Message.what=" + msg.what + " Message.arg1=" + msg.arg1 + " Message.arg1=" + msg.arg1);
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        mLogger.debug("onActivityRestoreInstanceState");
    }

    public void onActivityResume() {
        mResumed = true;
        mLogger.debug("onActivityResume");
        // The loop iterates over a snapshot of the list, so a task added while these run is not
        // run in this pass, and the clear() that follows drops it as well.
        for (Runnable runnable : mResumeTasks) {
            runnable.run();
        }
        mResumeTasks.clear();
    }

    public void onActivityAttachFragment(ISportsbookView fragment) {
        mLogger.debug("onActivityAttachFragment(): fragment = [" + fragment + "]");
    }

    public void onActivityDetachFragment(ISportsbookView fragment) {
        mLogger.debug("onActivityDetachFragment(): fragment = [" + fragment + "]");
    }

    public void onActivityPause() {
        mResumed = false;
        mLogger.debug("onActivityPause");
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        mLogger.debug("onActivitySaveInstanceState");
    }

    public void onActivityStop() {
        mLogger.debug("onActivityStop");
    }

    /**
     * Returns null when the activity is missing or destroyed, when a transition is still locked,
     * or when the same class already shows and cannot be reopened. Only that last path runs the
     * callback; it first passes the new arguments to the existing page. When no animation applies,
     * the new fragment replaces the container contents at once with no lock. Otherwise a
     * dispatched helper adds the new fragment on top and removes the old one when the animation
     * ends.
     */
    public SportsbookAbstractFragment replaceMainLayer(@NonNull Class<? extends SportsbookAbstractFragment> replacementClass, @Nullable Bundle data, @NonNull AnimationType animationType, @Nullable Runnable callback) {
        if (mActivity == null || mActivity.isDestroyed()) return null;
        if (isLocked) {
            return null;
        }

        TrackDispatcher.IMPL.onUserLeavesPage(mNavigation.getActivePage());

        // The main container is expected to hold a SportsbookAbstractFragment, because this cast
        // is unchecked.
        SportsbookAbstractFragment currentFragment = (SportsbookAbstractFragment) mActivity.getSupportFragmentManager().findFragmentById(getLayerRes(PageType.Layer.MAIN));

        // The class is compared exactly, so a subclass of the current page counts as a different
        // page.
        if (currentFragment != null && currentFragment.getClass() == replacementClass) {
            // Only single instance is allowed
            if (!currentFragment.canBeReopened()) {
                currentFragment.onNewArguments(data);
                if (callback != null) {
                    callback.run();
                }
                return null;
            } else {
                // A page that can be reopened is swapped without any transition. For example,
                // SEQUENT becomes NONE here and falls through to replaceFragment below.
                animationType = AnimationType.NONE;
            }
        }

        // With an empty main container there is nothing to animate out, so even SIMULTANEOUSLY
        // falls through to a plain replace.
        if (currentFragment != null && animationType != AnimationType.NONE) {
            SportsbookAbstractFragment result = null;

            switch (animationType) {
                case SIMULTANEOUSLY:
                    result = replaceSimultaneously(currentFragment, replacementClass, data);
                    break;
                case SEQUENT:
                    result = replaceSequent(currentFragment, replacementClass, data);
                    break;
                case BELOW:
                    result = replaceBelow(currentFragment, replacementClass, data);
                    break;
                case ABOVE:
                    result = replaceAbove(currentFragment, replacementClass, data);
                    break;
            }

            return result;
        } else {
            return replaceFragment(replacementClass, data, getLayerRes(PageType.Layer.MAIN));
        }
    }

    /**
     * Adds the new page into the main container on top of the old one, so both views exist at the
     * same time. The new page stays at alpha 0 until its layout is ready. Then the exit, enter and
     * fade-in animators run as one AnimatorSet, and the old page is removed only when the whole
     * set has ended.
     */
    private SportsbookAbstractFragment replaceSimultaneously(SportsbookAbstractFragment removeFragment, Class<? extends SportsbookAbstractFragment> openFragment, Bundle data) {

        LockExecutor.LockAction lockAction = new LockExecutor.LockAction("replace " + removeFragment.getClass().getSimpleName() + " to " + openFragment.getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
        SportsbookAbstractFragment nextFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.MAIN));

        // addFragment has already executed its transaction synchronously, so the new root view is
        // expected to exist here.
        nextFragment.mRootView.setAlpha(0);
        nextFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
            @Override
            public void onLayoutReady() {
                nextFragment.removeLayoutReadyListener(this);
                // Unlike the other transitions, the LockExecutor lock is taken only once the
                // layout is ready. isLocked is still set straight away below.
                mLockExecutor.lock(lockAction);
                removeFragment.onStartExit();

                Animator exitAnimator = removeFragment.getExitAnimator();

                Animator alphaAnimator = ObjectAnimator.ofFloat(nextFragment.mRootView, View.ALPHA, 0f, 1f);
                alphaAnimator.setDuration(150);
                // The fade-in starts at 350 ms and lasts 150 ms, so the new page is fully opaque
                // at 500 ms. Its enter animator starts at 400 ms, partly overlapping the old
                // page's exit.
                alphaAnimator.setStartDelay(350);

                Animator enterAnimator = nextFragment.getEnterAnimator();
                enterAnimator.setStartDelay(400);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(exitAnimator, enterAnimator, alphaAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removePage(removeFragment);
                        // The removal is committed first, and both locks are released on a later
                        // main-thread message, so no new navigation can begin inside this
                        // animation callback.
                        post(() -> {
                            setLocked(false);
                            mLockExecutor.unlock(lockAction);
                        });
                    }
                });
                animatorSet.start();
            }
        });
        // Set synchronously so that a second navigation call made before the layout is ready is
        // rejected as well.
        setLocked(true);
        return nextFragment;
    }

    /**
     * Runs the transition in strict sequence: the new page stays INVISIBLE while the old page
     * plays its exit animation. The new page is then shown and plays its enter animation. The old
     * page is removed only after the enter animation ends.
     */
    private SportsbookAbstractFragment replaceSequent(SportsbookAbstractFragment removeFragment, Class<? extends SportsbookAbstractFragment> openFragment, Bundle data) {

        LockExecutor.LockAction lockAction = new LockExecutor.LockAction("replace " + removeFragment.getClass().getSimpleName() + " to " + openFragment.getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
        SportsbookAbstractFragment nextFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.MAIN));

        nextFragment.mRootView.setVisibility(View.INVISIBLE);
        nextFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
            @Override
            public void onLayoutReady() {
                nextFragment.removeLayoutReadyListener(this);
                removeFragment.onStartExit();

                Animator exitAnimator = removeFragment.getExitAnimator();
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        nextFragment.mRootView.setVisibility(View.VISIBLE);
                        Animator enterAnimator = nextFragment.getEnterAnimator();
                        enterAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removePage(removeFragment);
                                post(() -> {
                                    setLocked(false);
                                    mLockExecutor.unlock(lockAction);
                                });
                            }
                        });
                        enterAnimator.start();
                    }
                });
                exitAnimator.start();
            }
        });
        mLockExecutor.lock(lockAction);
        setLocked(true);
        return nextFragment;
    }

    /**
     * Keeps the new page beneath the old one by bringing the old root view to the front. Only the
     * old page's exit animation runs, which uncovers the new page. It has no enter animation, and
     * the old page is removed when the exit ends.
     */
    private SportsbookAbstractFragment replaceBelow(SportsbookAbstractFragment removeFragment, Class<? extends SportsbookAbstractFragment> openFragment, Bundle data) {

        LockExecutor.LockAction lockAction = new LockExecutor.LockAction("replace " + removeFragment.getClass().getSimpleName() + " to " + openFragment.getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
        SportsbookAbstractFragment nextFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.MAIN));

        nextFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
            @Override
            public void onLayoutReady() {
                nextFragment.removeLayoutReadyListener(this);
                removeFragment.mRootView.bringToFront();
                removeFragment.onStartExit();

                Animator exitAnimator = removeFragment.getExitAnimator();
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removePage(removeFragment);
                        post(() -> {
                            setLocked(false);
                            mLockExecutor.unlock(lockAction);
                        });
                    }
                });
                exitAnimator.start();
            }
        });
        mLockExecutor.lock(lockAction);
        setLocked(true);
        return nextFragment;
    }

    /**
     * The old page is told it is exiting before the new one is even added. The new page then plays
     * its enter animation over the old page, which stays in place and is removed when the enter
     * ends.
     */
    private SportsbookAbstractFragment replaceAbove(SportsbookAbstractFragment removeFragment, Class<? extends SportsbookAbstractFragment> openFragment, Bundle data) {
        removeFragment.onStartExit();

        LockExecutor.LockAction lockAction = new LockExecutor.LockAction("replace " + removeFragment.getClass().getSimpleName() + " to " + openFragment.getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
        SportsbookAbstractFragment nextFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.MAIN));

        nextFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
            @Override
            public void onLayoutReady() {
                nextFragment.removeLayoutReadyListener(this);
                Animator enterAnimator = nextFragment.getEnterAnimator();
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removePage(removeFragment);
                        post(() -> {
                            setLocked(false);
                            mLockExecutor.unlock(lockAction);
                        });
                    }
                });
                enterAnimator.start();
            }
        });
        mLockExecutor.lock(lockAction);
        setLocked(true);
        return nextFragment;
    }

    /**
     * Always adds, stacking on top of whatever the container id already holds. The layer argument
     * is attached only when the id appears in the layer map.
     */
    public SportsbookAbstractFragment open(@NonNull Class<? extends SportsbookAbstractFragment> openFragment, @Nullable Bundle data, @IdRes int layout, boolean animate) {
        if (mActivity == null || mActivity.isDestroyed()) return null;
        if (isLocked) {
            return null;
        }

        TrackDispatcher.IMPL.onUserLeavesPage(mNavigation.getActivePage());

        SportsbookAbstractFragment finalFragment = addFragment(openFragment, data, layout);
        animateOpen(animate, finalFragment);
        return finalFragment;
    }

    /**
     * EVENT_WIDGET, SINGLE_EVENT and SEV_STATISTICS replace their container's contents; the other
     * layers stack new pages by adding. MAIN is rejected, since it must go through
     * replaceMainLayer. A null result is returned, and animateOpen does nothing, when a FULLSCREEN
     * page is not created.
     */
    public SportsbookAbstractFragment open(@NonNull Class<? extends SportsbookAbstractFragment> openFragment, @Nullable Bundle data, @NonNull PageType.Layer layer, boolean animate) {
        if (mActivity == null || mActivity.isDestroyed()) return null;
        if (isLocked) {
            return null;
        }

        TrackDispatcher.IMPL.onUserLeavesPage(mNavigation.getActivePage());

        SportsbookAbstractFragment finalFragment = null;
        switch (layer) {
            case EVENT_WIDGET:
                finalFragment = replaceFragment(openFragment, data, getLayerRes(PageType.Layer.EVENT_WIDGET));
                break;
            case SINGLE_EVENT:
                finalFragment = replaceFragment(openFragment, data, getLayerRes(PageType.Layer.SINGLE_EVENT));
                break;
            case SEV_STATISTICS:
                finalFragment = replaceFragment(openFragment, data, getLayerRes(PageType.Layer.SEV_STATISTICS));
                break;
            case DIALOG:
                finalFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.DIALOG));
                break;
            case FULLSCREEN:
                // Fragments are tagged with their class name, so this finds an already shown
                // instance of the requested login class. That instance receives the new arguments
                // instead of a duplicate being added.
                if (AbstractLoginFragment.class.isAssignableFrom(openFragment) && findFragment(openFragment.getName()) != null) {
                    SportsbookAbstractFragment loginFragment = (SportsbookAbstractFragment) findFragment(openFragment.getName());
                    loginFragment.onNewArguments(data);
                }
                // Browser pages may be stacked many times on FULLSCREEN. Any other class is added
                // only when no fragment with its tag exists yet.
                if (BrowserFragment.class.isAssignableFrom(openFragment) || findFragment(openFragment.getName()) == null) {
                    finalFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.FULLSCREEN));
                }
                break;
            case BROWSER_WITH_FOOTER:
                finalFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.BROWSER_WITH_FOOTER));
                break;
            case FULLSCREEN_WITH_FOOTER:
                finalFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.FULLSCREEN_WITH_FOOTER));
                break;
            case BETSLIP:
                finalFragment = addFragment(openFragment, data, getLayerRes(PageType.Layer.BETSLIP));
                break;
            case MAIN:
                throw new IllegalArgumentException("For main layer operation use <replaceMainLayer> method");
        }

        animateOpen(animate, finalFragment);
        return finalFragment;
    }

    /**
     * Does nothing when animate is false, no fragment was created, or the fragment has no root
     * view. Otherwise both locks are taken at once, the enter animator starts on the root view's
     * first layout change, and the unlock is posted after the animation ends.
     */
    private void animateOpen(boolean animate, SportsbookAbstractFragment finalFragment) {
        if (animate && finalFragment != null && finalFragment.mRootView != null) {
            LockExecutor.LockAction lockAction = new LockExecutor.LockAction("Open " + finalFragment.getClass().getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
            finalFragment.mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    finalFragment.mRootView.removeOnLayoutChangeListener(this);
                    Animator animator = finalFragment.getEnterAnimator();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            post(() -> {
                                setLocked(false);
                                mLockExecutor.unlock(lockAction);
                            });
                        }
                    });
                    animator.start();
                }
            });
            setLocked(true);
            mLockExecutor.lock(lockAction);
        }
    }

    /**
     * Refuses to show when the fragment manager has saved its state, because DialogFragment.show
     * commits a normal transaction that would then throw. Only one dialog per class is allowed,
     * found by its class-name tag. The page-leave event is reported even when a duplicate causes
     * the null return.
     */
    public <F extends DialogFragment> F openDialog(@NonNull Class<F> dialogFragment, Bundle bundle) {
        if (mActivity == null || mActivity.isDestroyed() || mActivity.getSupportFragmentManager().isStateSaved()) return null;
        TrackDispatcher.IMPL.onUserLeavesPage(mNavigation.getActivePage());

        if (findFragment(dialogFragment.getName()) != null) {
            return null;
        }

        DialogFragment fragment = (DialogFragment) Fragment.instantiate(mActivity, dialogFragment.getName(), bundle);
        fragment.show(mActivity.getSupportFragmentManager(), dialogFragment.getName());
        // Runs the show transaction now, so the returned dialog is already added when the caller
        // gets it.
        mActivity.getSupportFragmentManager().executePendingTransactions();

        return (F) fragment;
    }

    /**
     * Shows the given instance only while the activity is resumed and no fragment with the same
     * class-name tag exists; otherwise the call is silently ignored. The transaction is committed
     * asynchronously, and isLocked is not checked.
     */
    public void openDialog(SportsbookAbstractFragment dialogFragment) {
        Fragment fragment = findFragment(dialogFragment.getClass().getName());
        if (mResumed && mActivity != null && !mActivity.isDestroyed() && fragment == null) {
            TrackDispatcher.IMPL.onUserLeavesPage(mNavigation.getActivePage());
            dialogFragment.show(mActivity.getSupportFragmentManager(), dialogFragment.getClass().getName());
        }
    }

    /**
     * replace removes every fragment in the container before adding the new one, which is tagged
     * with its class name. The transaction runs synchronously so the returned fragment is
     * attached. Because state loss is allowed, a call after state saving is not restored later.
     */
    private SportsbookAbstractFragment replaceFragment(Class<? extends SportsbookAbstractFragment> openFragment, @Nullable Bundle data, int layerId) {
        Bundle docks = addLayerToArguments(data, layerId);
        Fragment finalFragment = Fragment.instantiate(mActivity, openFragment.getName(), docks);
        mActivity.getSupportFragmentManager().beginTransaction().replace(layerId, finalFragment, openFragment.getName()).commitAllowingStateLoss();
        mActivity.getSupportFragmentManager().executePendingTransactions();

        return (SportsbookAbstractFragment) finalFragment;
    }

    /**
     * add leaves existing fragments in the container, so the new page draws over them. Neither
     * helper adds a back-stack entry, so popFragmentsBackStackImmediate does not undo these pages.
     */
    private SportsbookAbstractFragment addFragment(Class<? extends SportsbookAbstractFragment> openFragment, @Nullable Bundle data, int layerId) {
        Bundle docks = addLayerToArguments(data, layerId);
        Fragment finalFragment = Fragment.instantiate(mActivity, openFragment.getName(), docks);
        mActivity.getSupportFragmentManager().beginTransaction().add(layerId, finalFragment, openFragment.getName()).commitAllowingStateLoss();
        mActivity.getSupportFragmentManager().executePendingTransactions();

        return (SportsbookAbstractFragment) finalFragment;
    }

    /**
     * When data is non-null, it is the caller's own bundle that receives the entry. For example,
     * an id mapped to DIALOG stores "DIALOG" under "layer_arg". An id absent from the layer map
     * adds nothing.
     */
    private Bundle addLayerToArguments(@Nullable Bundle data, int layerId) {
        Bundle docks = data;
        if (docks == null) {
            docks = new Bundle();
        }

        PageType.Layer layer = getLayer(layerId);
        if (layer != null) {
            docks.putString("layer_arg", layer.name());
        }

        return docks;
    }

    public Fragment findFragment(String fragmentTag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    public Fragment findFragment(@IdRes int layerId) {
        return mActivity.getSupportFragmentManager().findFragmentById(layerId);
    }

    /**
     * An unmapped layer yields the -1 sentinel, which is treated as having no fragment rather than
     * being looked up.
     */
    public Fragment findFragment(PageType.Layer layer) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        int layerId = getLayerRes(layer);
        if (layerId == -1) {
            return null;
        }

        return fm.findFragmentById(layerId);
    }

    /**
     * Returns false only when the activity is missing or destroyed. With animate set and an exit
     * animator available, the caller's listener is attached before the internal one. That listener
     * is therefore notified of the end first, and the page is removed when the animation ends.
     * This path takes only the LockExecutor lock, not isLocked.
     */
    public boolean removePage(final ISportsbookNavigationPage fragment, boolean animate, Animator.AnimatorListener animatorListener) {
        if (mActivity == null || mActivity.isDestroyed()) return false;
        Animator exitAnimator = null;

        if (animate && fragment instanceof SportsbookAbstractFragment) {
            SportsbookAbstractFragment sportsbookUIFragment = (SportsbookAbstractFragment) fragment;
            sportsbookUIFragment.onStartExit();
            exitAnimator = sportsbookUIFragment.getExitAnimator();
        }

        if (exitAnimator != null) {

            if (animatorListener != null) {
                exitAnimator.addListener(animatorListener);
            }

            LockExecutor.LockAction lockAction = new LockExecutor.LockAction("Remove fragment: " + fragment.getClass().getSimpleName(), ISportsbookView.ACTION_PRIORITY_NAVIGATION);
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    removePage(fragment);
                    post(() -> mLockExecutor.unlock(lockAction));
                }
            });
            mLockExecutor.lock(lockAction);
            exitAnimator.start();
        } else {
            // Reached when animate is false, the page is not a SportsbookAbstractFragment, or no
            // exit animator was returned; the page is then removed straight away, and
            // animatorListener is never attached.
            if (fragment instanceof SportsbookAbstractFragment) {
                SportsbookAbstractFragment sportsbookUIFragment = (SportsbookAbstractFragment) fragment;
                sportsbookUIFragment.onStartExit();
            }
            removePage(fragment);
        }
        return true;
    }

    /**
     * Every navigation page passed in must also be a Fragment, because this cast is unchecked.
     */
    private void removePage(ISportsbookNavigationPage fragment) {
        removeFragment((Fragment) fragment);
    }

    /**
     * Removes whatever fragment currently occupies the given container id, and does nothing if the
     * container is empty.
     */
    public void removePage(@Nonnull Integer fragmentId) {
        Fragment fragment = findFragment(fragmentId.intValue());
        if (fragment != null) {
            removeFragment(fragment);
        }
    }

    /**
     * The removal is committed asynchronously rather than executed at once, so the fragment is
     * still findable until the queued transaction runs.
     */
    private void removeFragment(Fragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    private void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Counts subclasses of fragmentClass as a match. A page that is still playing its exit
     * animation is not treated as current. The container's fragment must be a
     * SportsbookAbstractFragment, because the cast is unconditional.
     */
    public boolean isCurrentFragment(Class fragmentClass, int layer) {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(layer);
        return fragment != null && fragmentClass.isAssignableFrom(fragment.getClass()) && !((SportsbookAbstractFragment) fragment).isExitAnimationRunning();
    }

    public boolean popFragmentsBackStackImmediate() {
        // Checking isStateSaved first avoids calling popBackStackImmediate after state saving,
        // when it would throw. The result is false when nothing was popped.
        return !mActivity.getSupportFragmentManager().isStateSaved() && mActivity.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * An unmapped layer reports true, as if the back press had been handled. Otherwise the result
     * is the page's own back handling.
     */
    public boolean goBackLayer(PageType.Layer layer) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        int layerId = getLayerRes(layer);
        if (layerId == -1) {
            return true;
        }

        return goBackLayer(fm, layerId);
    }

    private boolean goBackLayer(FragmentManager fm, int layer) {
        Fragment fragment = fm.findFragmentById(layer);
        // False when the container is empty or holds a fragment that is not a
        // SportsbookAbstractFragment.
        return fragment instanceof SportsbookAbstractFragment && ((SportsbookAbstractFragment) fragment).onActivityBackPressed();
    }

    public @IdRes
    int getLayerRes(PageType.Layer layer) {
        // Returns -1 for a layer missing from the options map; callers such as findFragment and
        // goBackLayer test for that sentinel.
        return mOptions.getLayersRes().containsKey(layer) ? mOptions.getLayersRes().get(layer) : -1;
    }

    /**
     * Reverse lookup by a linear scan of the layer map. If several layers share one container id,
     * the first entry the map yields wins, and an unknown id gives null.
     */
    public PageType.Layer getLayer(@IdRes int layerId) {
        for (Map.Entry<PageType.Layer, Integer> entry : mOptions.getLayersRes().entrySet()) {
            if (layerId == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Transition styles for replaceMainLayer. SIMULTANEOUSLY overlaps the exit and enter
     * animations, SEQUENT plays exit then enter, BELOW only animates the old page away, ABOVE only
     * animates the new page in, and NONE replaces the page without animation.
     */
    public enum AnimationType {
        SIMULTANEOUSLY,
        SEQUENT,
        BELOW,
        ABOVE,
        NONE
    }

}
