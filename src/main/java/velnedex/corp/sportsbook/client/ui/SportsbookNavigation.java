/*
 * Drives screen navigation for one Android activity. It opens, replaces and closes fragment pages
 * through a FragmentationHandler and keeps a per-layer record of which pages are attached. Pages
 * report back through onAttachPage and onDetachPage, which update that record, move the active
 * state to the new topmost page, manage rotation and fullscreen requests, and notify registered
 * navigation listeners. Each open request (events, betslips, bet builder, portals, login, popups)
 * builds a Bundle of arguments and hands it to the handler on a chosen layer, often reusing a page
 * that is already open instead. Betslip, bet placement and login option events from the shared
 * client context arrive through listeners added in the constructor and removed in
 * onActivityDestroy. Back presses are resolved layer by layer from the top down, with overridable
 * hooks for the main layer.
 */
package velnedex.corp.sportsbook.client.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractAnimalRacingSingleEventFragment;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractLoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetBuilderChangeSelectionFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetBuilderFailBettingFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetBuilderFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetBuilderMaxReachedDialog;
import velnedex.corp.sportsbook.client.ui.fragment.BetPlacementFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetslipMaxReachedDialog;
import velnedex.corp.sportsbook.client.ui.fragment.BettingHistoryHiddenPortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BettingHistoryPortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BonusOfferPopUpFragment;
import velnedex.corp.sportsbook.client.ui.fragment.ContactUsDialog;
import velnedex.corp.sportsbook.client.ui.fragment.EmptyBetSlipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.EnvironmentsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.ErrorPopup;
import velnedex.corp.sportsbook.client.ui.fragment.EventWidgetsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.FragmentationHandler;
import velnedex.corp.sportsbook.client.ui.fragment.FreeBetSelectionPopUpFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LoginWarningPopUpFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LogoutPopUpFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MarketsPinningFragment;
import velnedex.corp.sportsbook.client.ui.fragment.PortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.RealityCheckPopUp;
import velnedex.corp.sportsbook.client.ui.fragment.RegistrationFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SbTechPortalFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SbTechTACFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SettingsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragmentGreyhounds;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragmentHorseRacing;
import velnedex.corp.sportsbook.client.ui.fragment.SportRadarFootballStatisticFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsBookLoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBBetslipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBBetslipSummaryFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBFailBettingFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBQuickBetFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBQuickBetslipSummaryFragment;
import velnedex.corp.sportsbook.client.web.WebViewManager;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Rectangle;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.betting.BetBuilderChangeSelectionPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.FailBettingPresenter;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;
import velnedex.corp.sportsbook.core.data.user.ISettingsView;
import velnedex.corp.sportsbook.core.data.user.LoginOptionsManager;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves three roles at once: navigation, the connectivity request listener and the stream URL
 * listener. getNavigation, getRequestErrorListener and getStreamURLChangedListener all return this
 * same object.
 */
public class SportsbookNavigation implements ISportsbookNavigation,
        IConnectivityManager.RequestConnectionListener, ISportsbookNavigation.IOnStreamUrlChanged {

    final Logger mLogger = LoggerFactory.getLogger(NavigationImpl.class);
    /**
     * Process-wide client context, read once when the class loads. It supplies the betslip,
     * authorization, user data, event storage and environments used by the open and close methods
     * below.
     */
    private static final ClientContext sClientContext = ClientContext.getInstance();
    /**
     * Turns post-login data arrays and bet placement summaries into JSON strings, because Bundle
     * arguments here carry them as plain strings.
     */
    final Gson mGson = new Gson();
    /**
     * Shared singleton executor that runs named, prioritised UI actions. It is handed to the
     * FragmentationHandler as well, so both queue work through the same instance.
     */
    private final LockExecutor mLockExecutor;
    private final FragmentationHandler mFragmentationHandler;
    /**
     * Descriptors of pages opened on the main layer, maintained only by openMainLayerPage
     * according to its MainPageOpeningMode.
     */
    Stack<FragmentDesc> mMainLayerStack = new Stack<>();

    private WebViewManager mWebViewManager;


    /**
     * Tells openMainLayerPage how to update mMainLayerStack. DEFAULT resets the stack to just the
     * new page, NEXT pushes the new page on top, and PREVIOUS replaces the current top entry with
     * the new page.
     */
    protected enum MainPageOpeningMode {
        DEFAULT,
        NEXT,
        PREVIOUS
    }

    private final AppCompatActivity mActivity;

    /**
     * Last page chosen by getCurrentActivePage. It is a cached pick, set whenever that method or
     * setCurrentActivePage runs, and is not refreshed on attach or detach.
     */
    private ISportsbookNavigationPage mActivePage;

    /**
     * Copy-on-write list, so a listener can add or remove listeners while the attach and detach
     * loops are iterating without disturbing the running notification.
     */
    private List<ISportsbookNavigation.Listener> mNavigationListeners = new CopyOnWriteArrayList<>();
    /**
     * Stream listeners grouped by container id. Each group is a HashSet, so registering the same
     * listener twice for one container keeps a single entry.
     */
    private Map<String, Set<IOnStreamUrlChanged>> mOnStreamUrlChangedListeners = new HashMap<>();

    /**
     * Attached pages per layer in attach order; the last element of each list is the topmost page
     * of that layer. Pages on the IGNORED layer are never stored, and a layer's entry is removed
     * once its list becomes empty on detach.
     */
    @Nonnull
    private Map<PageType.Layer, List<ISportsbookNavigationPage>> mCurrentPages = new EnumMap<>(PageType.Layer.class);

    /**
     * The navigation subscribes to bet placement, betslip state and login option changes until its
     * activity is destroyed.
     */
    public SportsbookNavigation(AppCompatActivity activity, NavigationOptions navigationOptions) {
        mActivity = activity;
        mLockExecutor = LockExecutor.getInstance();
        // The handler is built with this navigation and the shared executor. It must exist before
        // the listeners below are registered, because their callbacks post through it.
        mFragmentationHandler = new FragmentationHandler(activity, this, mLockExecutor, navigationOptions);
        sClientContext.getBetslip().addBetPlacementListener(mBetPlacementListener);
        sClientContext.getBetslip().addListener(mBetslipListener);
        mWebViewManager = WebViewManager.getInstance();
        // All three subscriptions stay active until onActivityDestroy removes them; skipping that
        // call keeps this navigation and its activity reachable from the shared singletons.
        LoginOptionsManager.getInstance().subscribeLoginOptionChange(mLoginOptionListener);
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public FragmentationHandler getFragmentationHandler() {
        return mFragmentationHandler;
    }

    public LockExecutor getLockExecutor() {
        return mLockExecutor;
    }

    protected Gson getGson(){
        return mGson;
    }

    public Map<PageType.Layer, List<ISportsbookNavigationPage>> getCurrentPages() {
        return mCurrentPages;
    }

    @Override
    public boolean exit() {
        // Finishing the activity always counts as handled, so the method returns true
        // unconditionally.
        mActivity.finish();
        return true;
    }

    @Override
    public void postUIThread(final Runnable runnable) {
        // Runs the runnable on the handler's thread; it is used to hop onto the UI thread from
        // listener callbacks.
        mFragmentationHandler.post(runnable);
    }

    @Override
    public void postUIThread(final Runnable runnable, final long delay) {
        mFragmentationHandler.postDelayed(runnable, delay);
    }

    @Override
    public void cancelUIThreadAction(final Runnable runnable) {
        // Cancelling needs the same Runnable instance that was given to postUIThread, since the
        // lookup is by that object.
        mFragmentationHandler.removeCallbacks(runnable);
    }

    @Override
    public void postUIAction(final String name, final int actionType, final Runnable action) {
        // On the main thread the action goes straight to the lock executor. From any other thread
        // it is first posted to the handler, so executeAction is always called on the UI thread.
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            mLockExecutor.executeAction(name, actionType, action);
        } else {
            mFragmentationHandler.post(() -> mLockExecutor.executeAction(name, actionType, action));
        }
    }

    @Override
    public void addNavigationListener(ISportsbookNavigation.Listener listener) {
        mNavigationListeners.add(listener);
    }

    @Override
    public void removeNavigationListener(ISportsbookNavigation.Listener listener) {
        mNavigationListeners.remove(listener);
    }

    @Override
    public void notifyOnStartExit(ISportsbookNavigationPage page){
        // Notifies every registered listener that the given page is starting its exit, before any
        // detach is reported.
        CollectionUtils.iterate(mNavigationListeners,
                item -> item.onStartExit(SportsbookNavigation.this, page));
    }

    @Nullable
    @Override
    public ISportsbookNavigationPage getPage(PageType pageType) {
        // Checks every layer and returns the first page of that type it finds. EnumMap iterates in
        // enum declaration order, so lower layers win when the type is attached more than once.
        for (Map.Entry<PageType.Layer, List<ISportsbookNavigationPage>> entry : mCurrentPages.entrySet()) {
            for (ISportsbookNavigationPage page : entry.getValue()) {
                if (page.getType() == pageType) {
                    return page;
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public ISportsbookNavigationPage getPage(PageType pageType, PageType.Layer layer) {
        // Looks only in the given layer; a layer with no entry yields null rather than an
        // exception.
        List<ISportsbookNavigationPage> pages = mCurrentPages.get(layer);
        return pages != null ? CollectionUtils.findItem(pages, item -> item.getType() == pageType) : null;
    }

    @Override
    public void closePage(@Nonnull PageType pageType) {
        // Only the page type's own layer is searched, and only the first match is told to exit;
        // further pages of the same type stay open.
        List<ISportsbookNavigationPage> pages = getAttachedPages().get(pageType.layer);
        if (pages != null) {
            for (ISportsbookNavigationPage page : pages) {
                if (page.getType() == pageType) {
                    page.exit();
                    break;
                }
            }
        }
    }

    /**
     * Checks if layer empty
     * @param layer from {@link PageType.Layer}
     * @return true if empty and false otherwise
     */
    @Override
    public boolean isLayerEmpty(@Nonnull PageType.Layer layer) {
        List<ISportsbookNavigationPage> pages = mCurrentPages.get(layer);
        // Detach removes emptied layer lists, so a null list is the usual empty case; an empty
        // list is also treated as empty.
        return pages == null || pages.isEmpty();
    }

    @Override
    public boolean isPageOpened(PageType pageType) {
        // Only the topmost page of the layer counts. A page of this type that sits under another
        // page on the same layer is reported as not opened.
        List<ISportsbookNavigationPage> pages = mCurrentPages.get(pageType.layer);
        ISportsbookNavigationPage page = null;
        if (pages != null && !pages.isEmpty()) {
            page = pages.get(pages.size() - 1);
        }
        return page != null && page.getType() == pageType;
    }

    @Override
    public void onAttachPage(ISportsbookNavigationPage fragment) {
        // The topmost visible page is captured before and after the attach. Only when it changes
        // is the old one made inactive and the new one active, so attaching a page below the top
        // leaves active state untouched.
        final ISportsbookNavigationPage previousPage = getTopVisiblePage();
        handleActivityAttachFragment(fragment);
        final ISportsbookNavigationPage newPage = getTopVisiblePage();
        if (previousPage != newPage) {
            if (previousPage instanceof SportsbookAbstractFragment) {
                ((SportsbookAbstractFragment) previousPage).becomeInactive();
            }

            if (newPage instanceof SportsbookAbstractFragment) {
                ((SportsbookAbstractFragment) newPage).becomeActive();
            }
        }
        if (fragment.requireActivityRotation()) {
            // Requests are keyed by the page's class name. onDetachPage removes the same key, so
            // both calls must see the same requireActivityRotation answer for the request to be
            // released.
            ActivityStateManager.getInstance().addRotationRequester(mActivity, fragment.getClass().getName());
        }
        if (fragment.requireFullscreenActivity()) {
            ActivityStateManager.getInstance().addFullScreenRequester(mActivity, fragment.getClass().getName());
        }
    }

    public void onActivityStarted() {
        // Forwards the activity start to the shared WebViewManager together with this activity,
        // paired with onActivityStop below.
        mWebViewManager.onActivityStarted(getActivity());
    }

    public void onActivityStop() {
        mWebViewManager.onActivityStopped();
    }

    public void onActivityDestroy() {
        // Undoes the three subscriptions made in the constructor; these removals are what stop bet
        // and login callbacks from reaching a destroyed activity.
        sClientContext.getBetslip().removeBetPlacementListener(mBetPlacementListener);
        sClientContext.getBetslip().removeListener(mBetslipListener);
        LoginOptionsManager.getInstance().unSubscribeLoginOptionChange(mLoginOptionListener);
    }

    protected void handleActivityAttachFragment(@Nonnull ISportsbookNavigationPage page) {
        // The handler is told about the page first, then the page is added to its layer list;
        // listeners are told last, so they already see the page in getPage and getTopVisiblePage.
        mFragmentationHandler.onActivityAttachFragment(page);
        PageType.Layer layer = page.getLayer();
        // IGNORED pages are never stored in the layer map, yet they still pass through the state
        // hook and the listeners.
        if (layer != PageType.Layer.IGNORED) {
            if (mCurrentPages.get(layer) == null) {
                mCurrentPages.put(layer, new ArrayList<>());
            }
            mCurrentPages.get(layer).add(page);
        }
        onActivityAttachStateChanged(page, true);
        PageType pageType = page.getType();
        // Page types flagged this way close closable pages on the fullscreen layers above them as
        // soon as they attach.
        if (pageType.needCloseUpperFragmentsWhenOpened()){
            onClosePagesOnUpperLayers(page);
        }

        for (ISportsbookNavigation.Listener navigationListener : mNavigationListeners) {
            navigationListener.onPageAttached(this, page);
        }
    }

    protected void handleActivityDetachFragment(ISportsbookView fragment) {
        // The handler is updated even for views that are not navigation pages; everything after
        // the type check applies only to navigation pages.
        mFragmentationHandler.onActivityDetachFragment(fragment);
        if (fragment instanceof ISportsbookNavigationPage) {
            ISportsbookNavigationPage sportsbookNavigationPage = (ISportsbookNavigationPage) fragment;
            PageType.Layer layer = sportsbookNavigationPage.getLayer();
            if (mCurrentPages.get(layer) != null) {
                // The close hook runs while the page is still in its layer list, before it is
                // removed.
                notifyPageClose(sportsbookNavigationPage);
                mCurrentPages.get(layer).remove(sportsbookNavigationPage);
                // Dropping the emptied list keeps the rule that a stored layer list has at least
                // one page, which the lookups that read index 0 depend on.
                if (mCurrentPages.get(layer).isEmpty()) {
                    mCurrentPages.remove(layer);
                }
            }
            // Runs with false even when the page was never in the map, for example a page on the
            // IGNORED layer.
            onActivityAttachStateChanged(sportsbookNavigationPage, false);
            for (ISportsbookNavigation.Listener navigationListener : mNavigationListeners) {
                navigationListener.onPageDetached(this, sportsbookNavigationPage);
            }
        }
    }

    /**
     * Maps betslip, quick betslip and placement summary page types to their close hooks; any other
     * type does nothing.
     */
    private void notifyPageClose(ISportsbookNavigationPage sportsbookNavigationPage){
        switch (sportsbookNavigationPage.getType()) {
            case BETSLIP:
                closeFullBetslip();
                break;

            case BETSLIP_QUICK:
                closeQuickBetslip();
                break;
            case BETPLACEMENT_SUMMARY:
                closeConfirmationBetslip();
                break;
        }
    }

    /**
     * Overridable hook with an empty default. It is called with true after a page is added and
     * with false after it is removed.
     */
    protected void onActivityAttachStateChanged(@Nonnull ISportsbookNavigationPage fragment, boolean aAttached) {

    }


    protected void onClosePagesOnUpperLayers(ISportsbookNavigationPage fragment) {
        // Scans the layers from the higher of (the page's own layer + 1) and
        // FULLSCREEN_WITH_FOOTER up to FULLSCREEN inclusive. For instance, with ordinals page = 1,
        // FULLSCREEN_WITH_FOOTER = 4 and FULLSCREEN = 6, layers 4, 5 and 6 are scanned. A page
        // already at or above FULLSCREEN closes nothing.
        int layerIntValue = fragment.getLayer().ordinal();
        if (layerIntValue < PageType.Layer.FULLSCREEN.ordinal()) {
            layerIntValue++;
            layerIntValue = Math.max(layerIntValue, PageType.Layer.FULLSCREEN_WITH_FOOTER.ordinal());
            for (int layer = layerIntValue; layer <= PageType.Layer.FULLSCREEN.ordinal(); layer++) {
                List<ISportsbookNavigationPage> pages = getAttachedPages().get(PageType.Layer.values()[layer]);
                if (pages != null) {
                    for (ISportsbookNavigationPage opennedPage : pages) {
                        // Only pages that agree to close when something opens beneath them are
                        // closed. Each close goes through the lock executor as a "closePage"
                        // action with action type 2 and animation on.
                        if (opennedPage.canBeClosedWhenFragmentBelowOpened()) {
                            mLockExecutor.executeAction("closePage", 2,
                                    () -> closePage(opennedPage, true));
                        }
                    }
                }
            }
        }
    }

    protected void closePage(ISportsbookNavigationPage sportsbookNavigationPage, boolean animated) {
        // Removal is animated on request and passes no completion callback.
        mFragmentationHandler.removePage(sportsbookNavigationPage, animated, null);
    }

    @Override
    public void onDetachPage(ISportsbookNavigationPage fragment) {
        // Mirrors onAttachPage: active state moves only if the topmost visible page changes, and
        // the rotation and fullscreen requesters added on attach are released.
        final ISportsbookNavigationPage previousPage = getTopVisiblePage();
        handleActivityDetachFragment(fragment);
        final ISportsbookNavigationPage newPage = getTopVisiblePage();
        if (previousPage != newPage) {
            if (previousPage instanceof SportsbookAbstractFragment) {
                ((SportsbookAbstractFragment) previousPage).becomeInactive();
            }

            if (newPage instanceof SportsbookAbstractFragment) {
                ((SportsbookAbstractFragment) newPage).becomeActive();
            }
        }
        if (fragment.requireActivityRotation()) {
            ActivityStateManager.getInstance().removeRotationRequester(mActivity, fragment.getClass().getName());
        }
        if (fragment.requireFullscreenActivity()) {
            ActivityStateManager.getInstance().removeFullScreenRequester(mActivity, fragment.getClass().getName());
        }

        // When the no-connection page goes away, every attached page is force-refreshed, the
        // session is prolonged for a fully authorized user, and the config, teaser and betslip
        // update cycles are restarted.
        if (fragment.getType() == PageType.NO_INTERNET_CONNECTION) {
            ClientContext instance = ClientContext.getInstance();
            for (Map.Entry<PageType.Layer, List<ISportsbookNavigationPage>> entry : getAttachedPages().entrySet()) {
                for (ISportsbookNavigationPage page : entry.getValue()) {
                    page.forceUpdate();
                }
            }
            if (instance.getAuthorization().isAuthorizedFully()) {
                instance.getAuthorization().prolongSession();
            }
            // Each cycle is stopped before it is started, so it restarts even if it was still
            // running.
            instance.getAppConfigManager().stopConfigUpdateCycle();
            instance.getAppConfigManager().startConfigUpdateCycle();
            instance.getTeaserDataManager().restartTeaserUpdate();
            instance.getBetslip().stopUpdates();
            instance.getBetslip().startUpdates();
        }
    }

    @Override
    public void onPageReopened(@Nonnull ISportsbookNavigationPage fragment) {
        // A page that comes back to the front applies the same upper-layer closing as a newly
        // attached one.
        onClosePagesOnUpperLayers(fragment);
    }

    @Override
    public Map<PageType.Layer, List<ISportsbookNavigationPage>> getAttachedPages() {
        // Returns the live layer map, the same object as getCurrentPages, not a copy; callers see
        // later attaches and detaches and must not edit it.
        return mCurrentPages;
    }

    @Override
    public ISportsbookNavigationPage getActivePage() {
        return mActivePage;
    }

    @Override
    public boolean removePage(ISportsbookNavigationPage page, boolean isAnimated) {
        // Returns the handler's result, with no completion callback.
        return mFragmentationHandler.removePage(page, isAnimated, null);
    }

    @Override
    public void removePage(@Nonnull Integer layerRes) {
        mFragmentationHandler.removePage(layerRes);
    }

    @Override
    public void removeBetslip() {
        // Clears whatever sits in the betslip container, found by the container resource that the
        // handler maps to the BETSLIP layer.
        removePage(mFragmentationHandler.getLayerRes(PageType.Layer.BETSLIP));
    }

    @Override
    public void setCurrentActivePage(ISportsbookNavigationPage sportsbookNavigationPage) {
        // Stores whatever getCurrentActivePage picks; that method already assigns the field
        // itself.
        mActivePage = getCurrentActivePage(sportsbookNavigationPage);
    }

    @Override
    public ISportsbookNavigationPage getCurrentActivePage(ISportsbookNavigationPage sportsbookNavigationPage) {
        // A null argument selects the topmost visible page; a NONE type defers to
        // calculateActivePage, which by default is the top main-layer page; any other page is used
        // as given. Each branch also overwrites mActivePage.
        if (sportsbookNavigationPage == null) {
            mActivePage = getTopVisiblePage();
        } else if (sportsbookNavigationPage.getType() == PageType.NONE) {
            mActivePage = calculateActivePage();
        } else {
            mActivePage = sportsbookNavigationPage;
        }
        return mActivePage;
    }

    @Override
    public ISportsbookNavigationPage getCurrentMainPage() {

        // The main page is the last one on the MAIN layer, or null when that layer has no pages.
        List<ISportsbookNavigationPage> sportsbookNavigationPages = mCurrentPages.get(PageType.Layer.MAIN);
        if (sportsbookNavigationPages != null && !sportsbookNavigationPages.isEmpty()) {
            return sportsbookNavigationPages.get(sportsbookNavigationPages.size() - 1);
        }
        return null;
    }

    @Override
    @Nullable
    public ISportsbookNavigationPage getTopVisiblePage() {
        // Walks layers from the last enum constant down to the first, so declaration order defines
        // what is on top. The first non-empty layer's last page is returned.
        PageType.Layer[] layers = PageType.Layer.values();
        for (int layerIndex = layers.length - 1; layerIndex >= 0; layerIndex--) {
            PageType.Layer layerTo = layers[layerIndex];
            List<ISportsbookNavigationPage> layerPageList = mCurrentPages.get(layerTo);
            if (layerPageList != null && !layerPageList.isEmpty()) {
                return layerPageList.get(layerPageList.size() - 1);
            }
        }

        return null;
    }

    protected ISportsbookNavigationPage calculateActivePage() {
        // Overridable choice for the page type NONE; the default is the current main page.
        return getCurrentMainPage();
    }

    @Override
    public boolean navigateBack() {
        // A reality check on top swallows the back press completely, so nothing below it can be
        // closed by back.
        ISportsbookNavigationPage topPage = getTopVisiblePage();
        if (topPage != null && topPage.getType() == PageType.REALITY_CHECK) {
            return true;
        }
        if (navigateBackSliderGamesAndChat()) {
            return true;
        }
        // Portal browsers on the dialog layer are asked newest-first whether they handle back
        // themselves, for example for in-page navigation. The cast assumes each such page is a
        // SportsbookAbstractFragment.
        List<ISportsbookNavigationPage> dialogs = getAttachedPages().get(PageType.Layer.DIALOG);
        if (dialogs != null) {
            for (int index = dialogs.size() - 1; index >= 0; index--) {
                ISportsbookNavigationPage dialog = dialogs.get(index);
                if (dialog.getType() == PageType.PORTAL_BROWSER) {
                    if (((SportsbookAbstractFragment) dialog).onActivityBackPressed()) {
                        return true;
                    }
                }
            }
        }
        FragmentationHandler fragmentationHandler = getFragmentationHandler();
        // Layers are tried in this fixed top-down order and the first one that goes back ends the
        // search; only when none consumes the press does the main-layer hook decide.
        if (fragmentationHandler.goBackLayer(PageType.Layer.FULLSCREEN)
                || fragmentationHandler.goBackLayer(PageType.Layer.BROWSER_WITH_FOOTER)
                || fragmentationHandler.goBackLayer(PageType.Layer.FULLSCREEN_WITH_FOOTER)
                || fragmentationHandler.goBackLayer(PageType.Layer.EVENT_WIDGET)
                || fragmentationHandler.goBackLayer(PageType.Layer.BETSLIP)
                || fragmentationHandler.goBackLayer(PageType.Layer.SEV_STATISTICS)
                || fragmentationHandler.goBackLayer(PageType.Layer.SINGLE_EVENT)) {
            return true;
        } else {
            return navigateBackMainLayer();
        }
    }

    /**
     * Handles the back action for the games slider and chat
     *
     * @return {@code true} if the back action is consumed; {@code false}
     * otherwise
     */
    protected boolean navigateBackSliderGamesAndChat() {
        return false;
    }

    /**
     * Go back in the main layer
     *
     * @return Return {@code true} if the back action is consumed; {@code false}
     * otherwise
     */
    @Override
    public boolean navigateBackMainLayer() {
        return false;
    }

    @Nullable
    @Override
    public ISportsbookNavigationPage getBetslipPage() {
        // The newest page in the betslip layer is taken as the betslip page.
        List<ISportsbookNavigationPage> betslipLayer = getCurrentPages().get(PageType.Layer.BETSLIP);
        return (betslipLayer != null && !betslipLayer.isEmpty()) ? betslipLayer.get(betslipLayer.size() - 1) : null;
    }

    @Override
    public ISportsbookNavigationPage getSevPage() {
        List<ISportsbookNavigationPage> sevLayer = getCurrentPages().get(PageType.Layer.SINGLE_EVENT);
        // Takes the first, oldest page of the single event layer. A missing layer gives null;
        // stored lists are never empty because detach removes them when they empty.
        return sevLayer != null ? sevLayer.get(0) : null;
    }

    @Nullable
    @Override
    public IEventWidgetsView getEventWidgetPage() {
        List<ISportsbookNavigationPage> footer = getAttachedPages().get(PageType.Layer.EVENT_WIDGET);
        // The cast assumes the first page on the event widget layer implements IEventWidgetsView.
        return (footer != null && !footer.isEmpty()) ? (IEventWidgetsView) footer.get(0) : null;
    }

    @Override
    public boolean isEventWidgetOpened(String aEventId) {
        IEventWidgetsView widgetPage = getEventWidgetPage();
        // Only true when the widget page exists and shows exactly this event id; aEventId must not
        // be null.
        return widgetPage != null && aEventId.equals(widgetPage.getCurrentEventId());
    }

    @Override
    public boolean isFrontViewActive() {
        // A widget page that is in the middle of closing no longer counts as active.
        IEventWidgetsView widgetPage = getNavigation().getEventWidgetPage();
        return widgetPage != null && !widgetPage.isClosing();
    }

    @Override
    public void onStreamUrlChanged(@Nonnull String aContainerId, @Nonnull String aStreamUrl) {
        // Fans the new URL out only to listeners registered for that container id; other
        // containers' listeners are not called.
        Set<IOnStreamUrlChanged> listeners = mOnStreamUrlChangedListeners.get(aContainerId);
        if (listeners != null) {
            for (IOnStreamUrlChanged listener : listeners) {
                listener.onStreamUrlChanged(aContainerId, aStreamUrl);
            }
        }
    }

    @Override
    public boolean addOnStreamUrlChanged(String aContainerId, IOnStreamUrlChanged listener) {
        // Creates the set for a container on first use. Returns false when the listener was
        // already registered there.
        Set<IOnStreamUrlChanged> listeners = mOnStreamUrlChangedListeners.get(aContainerId);
        if (listeners == null) {
            mOnStreamUrlChangedListeners.put(aContainerId, listeners = new HashSet<>());
        }
        return listeners.add(listener);
    }

    @Override
    public boolean removeOnStreamUrlChanged(String aContainerId, IOnStreamUrlChanged listener) {
        boolean result = false;
        // Returns false if the container has no set or the listener was not in it. An emptied set
        // stays in the map.
        Set<IOnStreamUrlChanged> listeners = mOnStreamUrlChangedListeners.get(aContainerId);
        if (listeners != null) {
            result = listeners.remove(listener);
        }
        return result;
    }

    @Override
    public void openLogin(PostLoginData... postLoginData) {
        openLogin(false, postLoginData);
    }

    @Override
    public void openLogin(boolean myBets, PostLoginData... postLoginData) {
        // The opening is tracked as a web browser opened with the name "Login" before the fragment
        // is opened.
        TrackDispatcher.IMPL.onWebBrowserOpened("Login");

        Bundle loginArgs = new Bundle();
        // The varargs array is stored as one JSON string; myBets becomes the "wait_full_login"
        // flag. The login page opens modally on the LOGIN page type's layer.
        loginArgs.putString("post_login_data", mGson.toJson(postLoginData));
        loginArgs.putBoolean("wait_full_login", myBets);

        getFragmentationHandler().open(getLoginFragmentClass(),
                loginArgs,
                PageType.LOGIN.layer, true);
    }

    @Override
    public void openSuccessRegistrationLogin(RegistrationResultData registrationResultData, PostLoginData... postLoginData) {
        // If a login page is already attached it is removed without animation, and the whole call
        // is posted again so the new login page opens on a later handler turn. The other branch
        // always uses LoginFragment and always waits for a full login.
        if (tryCloseLoginFragment()) {
            getFragmentationHandler().post(() -> openSuccessRegistrationLogin(registrationResultData, postLoginData));
        } else {
            Bundle loginArgs = new Bundle();
            loginArgs.putSerializable("registration_success_data_id", registrationResultData);
            loginArgs.putBoolean("wait_full_login", true);
            // Post-login data is optional here; with a null array the key is simply left out.
            if (postLoginData != null) {
                loginArgs.putString("post_login_data", mGson.toJson(postLoginData));
            }
            getFragmentationHandler().open(LoginFragment.class,
                    loginArgs,
                    PageType.LOGIN.layer, true);
        }
    }

    private boolean tryCloseLoginFragment() {
        // Searches the LOGIN page type's layer for the first LOGIN page and removes only that one,
        // reporting whether anything was removed.
        List<ISportsbookNavigationPage> fullscreenWithoutFooter = getCurrentPages().get(PageType.LOGIN.layer);
        if (fullscreenWithoutFooter != null && !fullscreenWithoutFooter.isEmpty()) {
            for (ISportsbookNavigationPage page : fullscreenWithoutFooter) {
                if (page.getType() == PageType.LOGIN) {
                    getFragmentationHandler().removePage(page, false, null);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openStartupFingerprintLogin() {
        // Same opening path as openLogin, but the only argument is the startup fingerprint flag.
        TrackDispatcher.IMPL.onWebBrowserOpened("Login");
        Bundle loginArgs = new Bundle();
        loginArgs.putBoolean("fingerprint_startup", true);
        getFragmentationHandler().open(getLoginFragmentClass(),
                loginArgs,
                PageType.LOGIN.layer, true);
    }

    @Override
    public void openFAQ() {
        // Takes the help URL from the current environment's app config and the title from
        // resources, then follows the ordinary browser rules, so it may end up in an external
        // browser.
        String url = ClientContext.getInstance().getCurrentEnvironment().getSettings().getAppConfigUrl().helpUrl;
        String title = getActivity().getResources().getString(R.string.portal_page_faq_title);
        this.openBrowser(url, title);
    }

    @Override
    public void openFailedLogin(
            Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception errorMessage) {
        TrackDispatcher.IMPL.onWebBrowserOpened("Login");

        Bundle loginArgs = new Bundle();
        // Mode and error type travel as enum ordinals, so the login page must decode them against
        // the same enum order; reordering either enum changes what is shown. The exception and
        // input data go in as Serializable.
        loginArgs.putInt("failed_login_mode", mode.ordinal());
        loginArgs.putInt("failed_login_error_type", errorType.ordinal());
        loginArgs.putSerializable("failed_login_error", errorMessage);
        loginArgs.putSerializable("failed_login_input_data", inputData);
        getFragmentationHandler().open(getLoginFragmentClass(),
                loginArgs,
                PageType.LOGIN.layer, true);
    }

    @Override
    public boolean detectDeepLinkFromUri(@Nonnull URI uri, Navigation.DeeplinkDetectCallback callback) {
        // A URI already using the configured deep-link scheme is passed through unchanged; any
        // other URI is mapped onto that scheme through the environments' deep-link base URLs.
        String deepLinkScheme = CoreConfig.getInstance().getConfig().getDeepLinkConfig().getDeepLinkScheme();
        if (!deepLinkScheme.equals(uri.getScheme())) {
            String deeplinkBaseUrl = uri.toString();
            if (uri.getHost() != null) {
                String newHost = uri.getHost().replaceFirst("www.", "");
                deeplinkBaseUrl = uri.toString().replaceFirst(uri.getHost(), newHost);
            }
            URI deepLinkUri = null;
            for (Environment environment : sClientContext.getAllEnvironments()) {
                String baseUrl = environment.getSettings().getAppConfigUrl().deeplinkBaseUrl;
                baseUrl = baseUrl.replaceFirst("www.", "");
                if (deeplinkBaseUrl.startsWith(baseUrl)) {
                    try {
                        deepLinkUri = URI.create(deeplinkBaseUrl.replace(baseUrl, deepLinkScheme + "://"));
                    } catch (Exception e) {
                        mLogger.error("That's not deepLink", e);
                    }
                    break;
                }
            }
            // When no environment matches, or URI creation fails, uri becomes null and the method
            // returns false without calling the callback.
            uri = deepLinkUri;
        }

        if (uri != null && callback != null) {
            // The Java URI is reparsed as an Android Uri only to collect the path segments and
            // query parameters handed to the callback, whose answer becomes the result.
            Map<String, List<String>> queryParameters = getUriQueryParameters(Uri.parse(uri.toString()));
            return callback.onDeeplinkDetected(uri, queryParameters);
        }
        return false;
    }

    public Map<String, List<String>> getUriQueryParameters(Uri uri) {
        // The map keeps insertion order: "path" with the path segments comes first, then each
        // query key.
        Map<String, List<String>> queryParameters = new LinkedHashMap<>();
        queryParameters.put("path", uri.getPathSegments());
        try {
            for (String key : uri.getQueryParameterNames()) {
                List<String> values = uri.getQueryParameters(key);
                // Keys are lower-cased with the formatter's default locale, so "EventId" and
                // "eventid" end up under the same key; a parsing failure leaves the map with
                // whatever was added before it.
                queryParameters.put(key.toLowerCase(Formatter.DEFAULT_LOCALE), values);
            }
        } catch (Exception ignored) {
        }
        return queryParameters;
    }

    @Override
    public void openSingleEvent(@Nonnull Event event, Collection<String> eventIds) {
        openSingleEvent(event, eventIds, null, null, BetBrowserModel.OpeningType.NEXT, false);
    }

    @Override
    public void openSingleEvent(Event event, Collection<String> eventIds, @Nullable String targetMarketGroupId, @Nullable String targetMarketId, BetBrowserModel.OpeningType openingType, boolean showRunnersStatistic) {
        openSingleEvent(event, eventIds, targetMarketGroupId, targetMarketId, null, openingType, showRunnersStatistic);
    }

    @Override
    public void openSingleEvent(@Nonnull Event event, Collection<String> eventIds, @Nullable String targetMarketGroupId,
                                @Nullable String targetMarketId, @Nullable String targetSelectionId, BetBrowserModel.OpeningType openingType, boolean showRunnersStatistic) {
        // The short event is cached before either branch runs, so the page that opens can find it
        // in the events storage by id.
        sClientContext.getEventsStorage().putShortEvent(event);
        // Animal racing sports go to the racing page with the market group and runner statistics
        // flag; the market, selection and sibling event ids are not passed on that path.
        if (event.getSport().isAnimalRacing) {
            openRacingSingleEvent(event.getSport(), event.getId(), targetMarketGroupId, showRunnersStatistic);
        } else {
            openSingleEvent(event.getId(), eventIds, targetMarketGroupId, targetMarketId, targetSelectionId);
        }
    }

    @Override
    public void openSingleEvent(@Nullable String eventId, Collection<String> eventIds, @Nullable String targetMarketGroupId, @Nullable String targetMarketId, @Nullable String targetSelectionId) {
        SingleEventFragment singleEventFragment = (SingleEventFragment) getFragmentationHandler().findFragment(SingleEventFragment.class.getName());
        // An open single event page already showing this event is expanded and reused instead of
        // opening a second one; a null eventId always leads to a new page.
        if (singleEventFragment != null && eventId != null && eventId.equals(singleEventFragment.getCurrentEventId())) {
            singleEventFragment.expand();
            if (targetMarketId != null || targetMarketGroupId != null || targetSelectionId != null) {
                // Any target at all triggers a switch. When only a market or selection is given,
                // the group id "-1" is passed in place of a group.
                if (targetMarketGroupId == null) {
                    targetMarketGroupId = "-1";
                }
                singleEventFragment.switchToMarketGroup(eventId, targetMarketGroupId, targetMarketId, targetSelectionId);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("eventId", eventId);
            // eventIds is only read on this branch and must be non-null here, since it is copied
            // into a String array for the bundle.
            bundle.putStringArray("eventIds", eventIds.toArray(new String[0]));
            bundle.putString("market_group_id", targetMarketGroupId);
            bundle.putString("marketId", targetMarketId);
            bundle.putString("selectionId", targetSelectionId);

            getFragmentationHandler().open(SingleEventFragment.class, bundle, PageType.SINGLE_EVENT.layer, true);
        }
    }

    @Override
    public void openRacingSingleEvent(
            Sports sports, @Nonnull Event event
    ) {
        sClientContext.getEventsStorage().putShortEvent(event);
        openRacingSingleEvent(sports, event.getId());
    }

    @Override
    public void openRacingSingleEvent(
            Sports sports, @Nonnull String eventId
    ) {
        openRacingSingleEvent(sports, eventId, null, false);
    }


    @Override
    public void openRacingSingleEvent(
            Sports sports, @Nonnull String eventId, @Nullable String targetMarketGroupId, boolean showRunnersStatistic
    ) {
        // Greyhounds get the greyhound page; every other sport, including any other racing type,
        // gets the horse racing page.
        Class<? extends AbstractAnimalRacingSingleEventFragment> aClass = sports == Sports.Greyhounds ? SingleEventFragmentGreyhounds.class : SingleEventFragmentHorseRacing.class;
        AbstractAnimalRacingSingleEventFragment singleEvent = (AbstractAnimalRacingSingleEventFragment) getFragmentationHandler().findFragment(aClass.getName());
        // An open page of that class is reused only if it already holds this event id among its
        // loaded events; otherwise a new page opens.
        if (singleEvent != null && singleEvent.getEvents().containsKey(eventId)) {
            singleEvent.expand();
            singleEvent.toggleRacingPost(eventId, showRunnersStatistic);
            // Switching happens only when another event is shown or a specific market group is
            // requested; toggling the racing post runs in both cases.
            if (!eventId.equals(singleEvent.getCurrentEventId()) || targetMarketGroupId != null) {
                singleEvent.switchToEvent(eventId, targetMarketGroupId);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("eventId", eventId);
            bundle.putString("market_group_id", targetMarketGroupId);
            bundle.putBoolean("event-toggle-racing-post", showRunnersStatistic);


            getFragmentationHandler().open(
                    aClass,
                    bundle,
                    PageType.RACING_SINGLE_EVENT.layer,
                    true
            );
        }
    }

    @Override
    public void openEventWidgetsView(@Nonnull Event event, AbsEventWidgetsPresenter.Type videoType, EventWidgetsPresenter.UIElement widgetStyle, boolean isManual, PageType pageType) {
        Bundle args = new Bundle();
        // Video type, widget style and opening page are stored as enum ordinals, so the widget
        // page decodes them against the same enum order.
        args.putInt("EventVideoStreamType", videoType.ordinal());
        args.putBoolean("EventWidgetManualOpening", isManual);
        args.putInt("EventWidgetStreamUIElement", widgetStyle.ordinal());
        args.putInt("EventWidgetOpeningPage", pageType.ordinal());
        args.putString("eventId", event.getId());
        PageType.Layer layer = PageType.EVENT_WIDGETS.layer;
        final List<ISportsbookNavigationPage> eventWidgetsLayer = getCurrentPages().get(layer);
        // When the layer already holds pages, every EVENT_WIDGETS page on it gets the new
        // arguments and is told to reload them, and no new page opens. If that layer only holds
        // other page types, nothing opens at all.
        if (eventWidgetsLayer != null && !eventWidgetsLayer.isEmpty()) {
            for (ISportsbookNavigationPage eventWidgetPage : eventWidgetsLayer) {
                if (eventWidgetPage.getType() == PageType.EVENT_WIDGETS) {
                    EventWidgetsFragment widgetsFragment = (EventWidgetsFragment) eventWidgetPage;
                    widgetsFragment.setArguments(args);
                    widgetsFragment.onNewArguments(args);
                }
            }
        } else {
            getFragmentationHandler().open(EventWidgetsFragment.class,
                    args,
                    layer,
                    true);
        }
    }

    @Override
    public void openFootballStatistic(@Nonnull Event event, FootballStatisticTabs tabType, PageType pageType) {
        // Caches the short event, then sends the two statistics tracking calls before the
        // statistics page opens with the event id, opening page and tab ordinals.
        ClientContext.getInstance().getEventsStorage().putShortEvent(event);

        UITrackDispatcher.IMPL.onOpenStatistics(event.getId());
        UITrackDispatcher.IMPL.onStatisticsOpened(pageType, true, event.getId());

        Bundle args = new Bundle();
        args.putString("eventId", event.getId());
        args.putInt("OPENING_PAGE_KEY", pageType.ordinal());
        args.putInt("requiredTab", tabType.ordinal());
        getFragmentationHandler().open(SportRadarFootballStatisticFragment.class,
                args,
                PageType.FOOTBALL_STATISTIC.layer, true);

    }

    @Override
    public void openBetBuilder(@Nonnull String eventId, Set<String> selectionIds, @Nullable String teaserId) {
        SingleEventFragment singleEventFragment = (SingleEventFragment) getFragmentationHandler().findFragment(SingleEventFragment.class.getName());
        // Same reuse rule as the single event page: if it already shows this event, it is expanded
        // and switched to the bet builder.
        if (singleEventFragment != null && eventId.equals(singleEventFragment.getCurrentEventId())) {
            singleEventFragment.expand();
            if (selectionIds != null) {
                singleEventFragment.switchToBetBuilder(selectionIds.toArray(new String[selectionIds.size()]), teaserId);
            } else {
                // With no selection ids the bet builder opens without preselected selections, and
                // the teaser id is dropped as well.
                singleEventFragment.switchToBetBuilder(null, null);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("eventId", eventId);
            // A new single event page gets this one event as its whole event list. The teaser id
            // is stored under the "stake" key, and only when selection ids are given.
            bundle.putStringArray("eventIds", new String[]{eventId});
            bundle.putBoolean("showBetBuilder", true);
            if (selectionIds != null) {
                bundle.putStringArray("selectionIds", selectionIds.toArray(new String[selectionIds.size()]));
                bundle.putString("stake", teaserId);
            }
            getFragmentationHandler().open(SingleEventFragment.class, bundle, PageType.SINGLE_EVENT.layer, true);
        }
    }

    @Override
    public void openBetBuilderDirectly(String eventID, Rectangle badgeRectangle) {
        Bundle args = new Bundle();
        // The rectangle goes into the arguments; the open itself is queued as a
        // navigation-priority UI action so it runs on the UI thread through the lock executor.
        args.putSerializable("BADGE_RECTANGLE", badgeRectangle);
        postUIAction("OpenBetBuilder", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () ->
                getFragmentationHandler().open(BetBuilderFragment.class,
                        args,
                        PageType.BET_BUILDER.layer,
                        true)
        );
    }

    @Override
    public void closeBetBuilder(@Nullable Rectangle rectangle) {
        Bundle args = new Bundle();
        if (rectangle != null) {
            args.putSerializable("BADGE_RECTANGLE", rectangle);
        }
        // The lookup runs inside the queued action, so it sees the pages attached at run time, not
        // at call time; every BET_BUILDER page on that layer is told to exit.
        postUIAction("CloseBetBuilder", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
            List<ISportsbookNavigationPage> betBuilder = getAttachedPages().get(PageType.BET_BUILDER.layer);
            if (betBuilder != null) {
                CollectionUtils.iterate(betBuilder, input -> {
                    if (input.getType() == PageType.BET_BUILDER) {
                        input.exit();
                    }
                });
            }
        });

    }

    @Override
    public void openBetBuilderChangeSelection(String eventId, String marketId, String selectionId, @Nullable Set<String> eligibleSelectionsIds) {
        // Does nothing if this change-selection page is already the top page of its layer, which
        // prevents stacking duplicates.
        if (isPageOpened(PageType.BET_BUILDER_CHANGE_SELECTION)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        args.putString("marketId", marketId);
        args.putString("selectionId", selectionId);
        // Eligible selections are optional; without them the key is simply absent.
        if (eligibleSelectionsIds != null) {
            args.putStringArray(BetBuilderChangeSelectionPresenter.ELIGIBLE_SELECTIONS_KEY, eligibleSelectionsIds.toArray(new String[0]));
        }
        getFragmentationHandler().open(BetBuilderChangeSelectionFragment.class,
                args,
                PageType.BET_BUILDER_CHANGE_SELECTION.layer,
                true);

    }

    public void openFullBetslip() {
        // Each of these three opens its page only when it is not already the top page of its
        // layer, through openPage.
        openPage(PageType.BETSLIP, VBBetslipFragment.class);
    }

    public void openQuickBetslip() {
        openPage(PageType.BETSLIP_QUICK, VBQuickBetFragment.class);
    }

    public void openEmptyBetslip() {
        openPage(PageType.BETSLIP_EMPTY, EmptyBetSlipFragment.class);
    }

    @Override
    public void openBetslip() {
        openBetslip(null);
    }

    @Override
    public void openBetslip(@Nullable PageType pageType) {
        // While a placement summary that is not closing sits on the betslip layer, any request to
        // open a betslip is ignored.
        if (isYouMayAlsoLikeOpened()) {
            return;
        }

        BetslipState state = sClientContext.getBetslip().state();
        // A request specifically for the quick betslip is dropped unless the betslip is in QUICK
        // state at the time this runs.
        if (pageType == PageType.BETSLIP_QUICK && state != BetslipState.QUICK) {
            return;
        }
        switch (state) {
            case EMPTY:
                openEmptyBetslip();
                break;

            case REGULAR:
                // A REGULAR betslip first tries to switch to QUICK. If the switch is refused, the
                // full betslip opens. States not listed in the switch open nothing.
                if (!sClientContext.getBetslip().setState(BetslipState.QUICK)) {
                    openFullBetslip();
                    break;
                }
                // switched to quick state: falls through to open the quick betslip
            case QUICK:
                openQuickBetslip();
                break;
        }
    }

    private boolean isYouMayAlsoLikeOpened() {
        // Looks through the whole betslip layer, not only its top, for a placement summary that is
        // not already closing.
        final List<ISportsbookNavigationPage> footer = getCurrentPages().get(PageType.Layer.BETSLIP);
        if (footer != null && !footer.isEmpty()) {
            for (ISportsbookNavigationPage page : footer) {
                if (page.getType() == PageType.BETPLACEMENT_SUMMARY && !page.isClosing()){
                    return true;
                }
            }
        }
        return false;
    }

    protected void openPage(PageType pageType, Class<? extends SportsbookAbstractFragment> aClass) {
        // The guard only looks at the top of the target layer, so the same page type lower down
        // does not stop a new open.
        if (!isPageOpened(pageType)) {
            getFragmentationHandler().open(aClass, null, pageType.layer, true);
        }
    }

    @Override
    public void closeBetslip() {
        // Only betslip-type and bet builder pages on the betslip layer are asked to exit; a
        // placement summary there stays open.
        final List<ISportsbookNavigationPage> footer = getAttachedPages().get(PageType.Layer.BETSLIP);
        if (footer != null) {
            for (ISportsbookNavigationPage page : footer) {
                switch (page.getType()) {
                    case BETSLIP:
                    case BETSLIP_QUICK:
                    case BETSLIP_EMPTY:
                    case BET_BUILDER:
                        page.exit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean isBetslipOpened() {
        // Asks the handler whether the fragment currently in the betslip container is of the bet
        // placement fragment class.
        return getFragmentationHandler().isCurrentFragment(BetPlacementFragment.class,
                getFragmentationHandler().getLayerRes(PageType.Layer.BETSLIP));
    }

    public void openConfirmationFullBetslip(String summaryData, @Nonnull BetslipState fromState) {
        // Both confirmation variants open on the placement summary layer with the same arguments,
        // built by createConfirmationArgs; the fromState parameter is not read by either.
        getFragmentationHandler().open(VBBetslipSummaryFragment.class,
                createConfirmationArgs(summaryData),
                PageType.BETPLACEMENT_SUMMARY.layer,
                true);
    }

    public void openConfirmationQuickBetslip(String summaryData, @Nonnull BetslipState fromState) {
        getFragmentationHandler().open(VBQuickBetslipSummaryFragment.class,
                createConfirmationArgs(summaryData),
                PageType.BETPLACEMENT_SUMMARY.layer,
                true);
    }

    protected Bundle createConfirmationArgs(@Nonnull String summaryData) {
        // The summary arrives already serialized to JSON and is passed through unchanged under
        // "SUMMARY_DATA_KEY".
        Bundle args = new Bundle();
        args.putString("SUMMARY_DATA_KEY", summaryData);

        return args;
    }

    @Override
    public void openConfirmationBetslip(@Nonnull String summaryData, @Nonnull BetslipState fromState) {
        // The old betslip page is captured before the summary opens, because the summary lands on
        // the same layer and would otherwise become the betslip page.
        ISportsbookNavigationPage betslipPage = getBetslipPage();
        // Only REGULAR and QUICK open a confirmation; any other state opens nothing, but the old
        // betslip is still closed below.
        switch (fromState) {
            case REGULAR:
                openConfirmationFullBetslip(summaryData, fromState);
                break;

            case QUICK:
                openConfirmationQuickBetslip(summaryData, fromState);
                break;
        }
        if (betslipPage != null) {
            // The old betslip's view is moved to the front of its parent and exits 100 ms later; a
            // page without a view is left open.
            View view = ((SportsbookAbstractFragment) betslipPage).getView();
            if (view != null) {
                view.bringToFront();
                view.postDelayed(betslipPage::exit, 100L);
            }
        }
    }

    @Override
    public void openFailBettingDialog(@Nullable String summaryData, @Nonnull BetslipState state, int numberOfBets) {
        // Open betslip pages are closed first. The state travels by enum name rather than ordinal,
        // together with the number of bets.
        closeBetslip();
        Bundle args = new Bundle();
        args.putString(FailBettingPresenter.BETSLIP_STATE, state.name());
        args.putInt(FailBettingPresenter.NUMBER_OF_BETS, numberOfBets);
        putSummaryToBundle(summaryData, args);

        getFragmentationHandler().open(VBFailBettingFragment.class,
                args,
                PageType.BETPLACEMENT_SUMMARY.layer,
                true);
    }

    @Override
    public void openFailBetBuilderDialog(String eventId, @Nullable String summaryData) {
        // Same pattern as the betting failure dialog, with a bet builder flag and the event id in
        // place of state and bet count.
        closeBetslip();
        Bundle args = new Bundle();
        args.putBoolean(FailBettingPresenter.BET_BUILDER, true);
        args.putString("eventID", eventId);
        putSummaryToBundle(summaryData, args);
        getFragmentationHandler().open(BetBuilderFailBettingFragment.class,
                args,
                PageType.BETPLACEMENT_SUMMARY.layer,
                true
        );
    }

    private void putSummaryToBundle(@Nullable String summaryData, @NotNull Bundle args) {
        // A null summary leaves the key absent, which is the case when placement returned no
        // summary at all.
        if (summaryData != null) {
            args.putString(FailBettingPresenter.BETPLACEMENT_DATA_KEY, summaryData);
        }
    }

    @Override
    public void openBetslipMaxReachedDialog() {
        // Both max-reached notices open as plain dialogs without arguments.
        getFragmentationHandler().openDialog(BetslipMaxReachedDialog.class, null);
    }

    @Override
    public void openBetBuilderMaxReachedDialog() {
        getFragmentationHandler().openDialog(BetBuilderMaxReachedDialog.class, null);
    }

    @Override
    public ISettingsView openSettings() {
        // Returns the opened fragment cast to ISettingsView; the cast assumes SettingsFragment
        // implements it.
        return (ISettingsView) getFragmentationHandler().open(
                SettingsFragment.class, null, PageType.SETTINGS.layer, true);
    }

    @Override
    public void showToastMessage(String aMessage, boolean aIsShort) {
        // Posted to the UI thread, so callers on background threads can show a toast.
        postUIThread(() -> {
            Toast toast = Toast.makeText(getActivity(), aMessage, aIsShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
        });
    }

    @Override
    public void openFreeBetPopUp(String eventID, String selectionID, BonusBetType type) {
        Bundle bundle = new Bundle();
        // The event id is stored under "SELECTED_FREE_BET_ID" and the selection id under "BET_ID";
        // the bonus type travels as its numeric value.
        bundle.putString("SELECTED_FREE_BET_ID", eventID);
        bundle.putString("BET_ID", selectionID);
        bundle.putInt("BONUS_TYPE", type.getValue());
        getFragmentationHandler().openDialog(FreeBetSelectionPopUpFragment.class, bundle);
    }

    @Override
    public void openBonusOfferPopUp(@Nonnull String title, @Nonnull String description, @Nonnull String offerId) {
        // The offer popup is dropped entirely, not deferred, while any of the betslip, summary,
        // bet builder or login pages is on top or another offer popup exists.
        if (skipBonusOfferPopup()) {
            return;
        }
        final Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("DESCRIPTION", description);
        args.putString("CUSTOMER_BONUS_OFFER_ID", offerId);
        // Popups in this group open with false as the last open argument, unlike the other pages
        // here, which pass true.
        mFragmentationHandler.open(BonusOfferPopUpFragment.class,
                args,
                PageType.BONUS_OFFER_POP_UP.layer,
                false);
    }

    @Override
    public void openRealityCheckPopUp() {
        mFragmentationHandler.open(RealityCheckPopUp.class,
                null,
                PageType.REALITY_CHECK.layer,
                false);
    }

    @Override
    public void openLoginWarningPopUp(@Nonnull Authorization.Mode mode) {
        // Login warning and logout popups share one builder that passes the mode as its ordinal.
        openLoginPopUp(LoginWarningPopUpFragment.class, PageType.LOGIN_WARNING_POP_UP, mode);
    }

    @Override
    public void openLogOutPopUp(@Nonnull Authorization.Mode mode) {
        openLoginPopUp(LogoutPopUpFragment.class, PageType.LOG_OUT_POP_UP, mode);
    }

    @Override
    public void openErrorPopup(ErrorPopupPresenter.ErrorType errorType) {
        Bundle args = new Bundle();
        // The error type travels as its ordinal and must be decoded against the same enum order.
        args.putInt("error_type_arg", errorType.ordinal());
        mFragmentationHandler.open(ErrorPopup.class, args, PageType.COMMON_POPUP_ERROR.layer, false);
    }

    private void openLoginPopUp(Class<? extends SportsbookAbstractFragment> aClass, PageType pageType, @Nonnull Authorization.Mode mode) {
        final Bundle args = new Bundle();
        args.putInt("LOG_IN_OPTION", mode.ordinal());
        mFragmentationHandler.open(aClass, args, pageType.layer, false);
    }

    private boolean skipBonusOfferPopup() {
        // Most checks only look at the top of each page type's layer; the bonus offer check
        // instead searches for the fragment by class name anywhere.
        return isBetslipOpened() ||
                isBonusOfferOpened() ||
                isPageOpened(PageType.BETSLIP_EMPTY) ||
                isPageOpened(PageType.BETSLIP_QUICK) ||
                isPageOpened(PageType.BETPLACEMENT_SUMMARY) ||
                isPageOpened(PageType.BET_BUILDER) ||
                isPageOpened(PageType.LOGIN);
    }

    private boolean isBonusOfferOpened() {
        return mFragmentationHandler.findFragment(BonusOfferPopUpFragment.class.getName()) != null;
    }

    private boolean isNativeRegistrationOpened() {
        return mFragmentationHandler.findFragment(RegistrationFragment.class.getName()) != null;
    }

    @Nullable
    public <T extends DialogFragment> T openDialog(Class<T> aClass, Bundle aArgs) {
        // When the handler opens nothing, for example because the dialog already exists, the
        // existing instance is looked up by class name instead; both results are unchecked casts
        // to T.
        DialogFragment dialogFragment = getFragmentationHandler().openDialog(aClass, aArgs);
        return dialogFragment == null ? (T) getFragmentationHandler().findFragment(aClass.getName()) : (T) dialogFragment;
    }

    protected Class<? extends PortalFragment> getPortalFragmentClass(PortalPath portalPath) {
        final AppConfig appConfig = sClientContext.getAppConfigManager().getAppConfig();
        // Only registration can go native, and only when the portal config enables native
        // registration for the current app config; every other path uses the SbTech portal page.
        if (portalPath == PortalPath.REGISTRATION && CoreConfig.getInstance().getConfig().getPortalConfig().nativeRegistration(appConfig)) {
            return RegistrationFragment.class;
        }
        return SbTechPortalFragment.class;
    }

    protected Class<? extends PortalFragment> getPortalFragmentClass(String url) {
        // The URL variant ignores its argument and always picks the SbTech portal page; subclasses
        // can override it.
        return SbTechPortalFragment.class;
    }

    /**
     * Overridable choices of login and terms interceptor pages used by the open methods above.
     */
    protected Class<? extends AbstractLoginFragment> getLoginFragmentClass() {
        return SportsBookLoginFragment.class;
    }

    protected Class<? extends PortalFragment> getTACInterceptorFragmentClass() {
        return SbTechTACFragment.class;
    }

    @Nullable
    protected IBrowserView openBrowser(Class<? extends SportsbookAbstractFragment> aClass, Bundle args,
                                       PageType.Layer pageLayer, boolean isModal) {
        // Both variants cast whatever the handler opens to IBrowserView, so the class given must
        // implement it. One targets a layer, the other a container id.
        return (IBrowserView) getFragmentationHandler().open(aClass, args, pageLayer, isModal);
    }

    @Nullable
    protected IBrowserView openBrowser(Class<? extends SportsbookAbstractFragment> aClass, Bundle args,
                                       int newContainerId, boolean isModal) {
        return (IBrowserView) getFragmentationHandler().open(aClass, args, newContainerId, isModal);
    }

    protected void openBettingHistory(PortalPath path, Bundle args) {
        // When My Bets is enabled the portal arguments are not used at all; otherwise any hidden
        // history page is removed before the history replaces the main layer.
        if (isMyBetsEnabled()) {
            openMyBets();
        } else {
            tryRemoveHiddenBettingHistory();
            openMainLayerPage(path.pageType, BettingHistoryPortalFragment.class, args, FragmentationHandler.AnimationType.NONE, MainPageOpeningMode.DEFAULT);
        }
    }

    @Override
    public void tryRemoveHiddenBettingHistory() {
        // Finds the hidden history page by class name and removes it without animation, so only
        // one history page remains.
        BettingHistoryHiddenPortalFragment hiddenFragment = (BettingHistoryHiddenPortalFragment) getFragmentationHandler().findFragment(BettingHistoryHiddenPortalFragment.class.getName());
        if (hiddenFragment != null) {
            getFragmentationHandler().removePage(hiddenFragment, false, null);
        }
    }

    protected SportsbookAbstractFragment openMainLayerPage(PageType type, Class<? extends SportsbookAbstractFragment> cls, Bundle args, FragmentationHandler.AnimationType animationType, MainPageOpeningMode mode) {
        // args must not be null because it is read at once; "highlight_bottom" selects the
        // stack-clearing branch below for AZ and IN_PLAY.
        boolean highlightBottom = args.getBoolean("highlight_bottom", false);
        // The type of the main page being replaced is recorded as the new entry's openedFrom.
        final PageType prevPageType = getCurrentMainPage() == null ? null : getCurrentMainPage().getType();
        // Whenever the handler runs this callback, the stack's top entry is replaced with this
        // page.
        final SportsbookAbstractFragment fragment = getFragmentationHandler().replaceMainLayer(cls, args, animationType, () -> {
            if (!mMainLayerStack.isEmpty())
                mMainLayerStack.pop();
            mMainLayerStack.push(new FragmentDesc(type, prevPageType, cls, args));
        });
        // The mode only applies when the handler returned a fragment. Example: stack [A], then B
        // with NEXT gives [A, B], C with PREVIOUS gives [A, C], and D with DEFAULT gives [D].
        if ((type != PageType.AZ && type != PageType.IN_PLAY) || !highlightBottom) {
            if (fragment != null) {
                switch (mode) {
                    case DEFAULT:
                        mMainLayerStack.clear();
                        mMainLayerStack.push(new FragmentDesc(type, prevPageType, cls, args));
                        break;
                    case NEXT:
                        mMainLayerStack.push(new FragmentDesc(type, prevPageType, cls, args));
                        break;
                    case PREVIOUS:
                        if (!mMainLayerStack.isEmpty())
                            mMainLayerStack.pop();
                        mMainLayerStack.push(new FragmentDesc(type, prevPageType, cls, args));
                        break;
                }
            }
        } else
            mMainLayerStack.clear();
        return fragment;
    }

    @Override
    public IBrowserView openBrowser(String url) {
        // The plain URL variants choose the browser layer through getLayerForOpeningBrowser,
        // starting from the portal browser's layer.
        PageType.Layer layerForOpeningBrowser = getLayerForOpeningBrowser(PageType.PORTAL_BROWSER.layer);
        return openBrowser(url, getPortalFragmentClass(url), null, layerForOpeningBrowser);
    }

    @Override
    public IBrowserView openBrowser(String url, String title) {
        PageType.Layer layerForOpeningBrowser = getLayerForOpeningBrowser(PageType.PORTAL_BROWSER.layer);
        return openBrowser(url, getPortalFragmentClass(url), title, layerForOpeningBrowser);
    }

    protected PageType.Layer getLayerForOpeningBrowser(PageType.Layer pageLayer) {
        // If the fullscreen layer already holds a portal browser, terms and conditions or FIVES
        // page, the new browser also opens on FULLSCREEN so it lands above them; otherwise the
        // given layer is kept.
        List<ISportsbookNavigationPage> openedPages = getAttachedPages().get(PageType.Layer.FULLSCREEN);
        if (openedPages != null) {
            for (ISportsbookNavigationPage openedPage : openedPages) {
                if (openedPage.getType() == PageType.PORTAL_BROWSER
                        || openedPage.getType() == PageType.TERMS_AND_CONDITIONS
                        || openedPage.getType() == PageType.FIVES) {
                    pageLayer = PageType.Layer.FULLSCREEN;
                    break;
                }
            }
        }
        return pageLayer;
    }

    @Override
    public IBrowserView openBrowser(String url, PageType.Layer layer) {
        // Opens on exactly the layer given, with the SbTech portal page and no title, still
        // subject to the internal or external check.
        return openBrowser(url, SbTechPortalFragment.class, null, layer);
    }

    @Override
    public void openExternalBrowser(@Nonnull String url) {
        // Hands the URL to any activity that can view it; with none installed the failure is
        // logged and nothing opens.
        final Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            getActivity().startActivity(mainIntent);
        } catch (ActivityNotFoundException e) {
            mLogger.error("FAILED to open external browser", e);
        }
    }

    @Override
    public void openPortal(@Nullable PortalPath portalPath) {
        openPortal(portalPath, null);
    }

    @Override
    public boolean isDocumentUploadAvailable(){
        return CoreConfig.getInstance().getConfig().getPortalConfig().isPortalLinkAvailable(PortalPath.UPLOAD_DOCUMENTS);
    }

    @Override
    public void openDocumentUpload() {
        openPortal(PortalPath.UPLOAD_DOCUMENTS);
    }

    @Override
    public void openPortal(PortalPath path, String link) {
        // A null path only chooses the layer as if for a portal browser; the private overload then
        // opens nothing for it.
        PageType pageType = path == null ? PageType.PORTAL_BROWSER : path.pageType;
        PageType.Layer layer = getLayerForOpeningBrowser(pageType.layer);
        // Public portal opens always pass the container of the chosen layer, add to the back stack
        // and are not embedded.
        openPortal(path, mFragmentationHandler.getLayerRes(layer), true, false, link);
    }


    @Override
    public void openPortal(PortalPath path, String link, Map<String, String> extras) {
        // Same as the overload above, with extra string arguments copied into the portal bundle.
        PageType pageType = path == null ? PageType.PORTAL_BROWSER : path.pageType;
        PageType.Layer layer = getLayerForOpeningBrowser(pageType.layer);
        openPortal(path, mFragmentationHandler.getLayerRes(layer), true, false, link, extras);
    }

    /**
     * These shorter overloads fill in a null link and null extras.
     */
    private void openPortal(PortalPath portalPath, @Nullable Integer containerId, boolean addToBackStack, boolean embedded) {
        openPortal(portalPath, containerId, addToBackStack, embedded, null);
    }

    private void openPortal(PortalPath portalPath, @Nullable Integer containerId, boolean addToBackStack, boolean embedded, String link) {
        openPortal(portalPath, containerId, addToBackStack, embedded, link, null);
    }

    private void openPortal(PortalPath portalPath, @Nullable Integer containerId, boolean addToBackStack, boolean embedded, String link, @Nullable Map<String, String> extras) {
        if (portalPath != null) {
            final Authorization authorization = sClientContext.getAuthorization();
            // Paths that need authorization send a user who is not even partially authorized to
            // login first, with the path and link kept as post-login data.
            if (portalPath.needAuth && !authorization.isAuthorizedPartially()) {
                openLoginForPortal(portalPath, link);
            } else {
                final UserInfo userInfo = sClientContext.getUserDataManager().getUserInfo();
                final AuthorizationData authorizationData = authorization.getAuthorizationData();
                // Deposit and withdrawal restrictions are checked only when both user info and
                // authorization data are loaded. A blocked user gets an error popup chosen by KYC
                // verification status, and no portal opens.
                if (userInfo != null && authorizationData != null) {
                    if (portalPath == PortalPath.DEPOSIT_FUNDS) {
                        if (!userInfo.getUserRestrictions().isDepositAllowed()) {
                            openErrorPopup((authorizationData.isKycFullyVerified()) ? ErrorPopupPresenter.ErrorType.DEPOSIT_DISABLE :
                                    ErrorPopupPresenter.ErrorType.DEPOSIT_KYC_UNVERIFIED);
                            return;
                        }
                    } else if (portalPath == PortalPath.WITHDRAWAL) {
                        if (!userInfo.getUserRestrictions().isWithdrawAllowed()) {
                            openErrorPopup((authorizationData.isKycFullyVerified()) ? ErrorPopupPresenter.ErrorType.WITHDRAW_DISABLE :
                                    ErrorPopupPresenter.ErrorType.WITHDRAW_KYC_UNVERIFIED);
                            return;
                        }
                    }
                }
                Bundle args = new Bundle();
                args.putString("path", portalPath.name());
                if (extras != null && !extras.isEmpty()) {
                    // Each extra becomes a string argument of the bundle under its own key.
                    for (String key : extras.keySet()) {
                        args.putString(key, extras.get(key));
                    }
                }
                args.putBoolean("req_landscape_orientation", portalPath.requireLandscapeOrientation());
                if (link != null) {
                    args.putString("link", link);
                }

                // Betting history is always flagged to highlight the bottom and goes to the main
                // layer through openBettingHistory, ignoring the container.
                if (portalPath == PortalPath.BETTING_HISTORY) {
                    args.putBoolean("highlight_bottom", true);
                    openBettingHistory(portalPath, args);
                } else if (portalPath == PortalPath.REGISTRATION && isNativeRegistrationOpened()) {
                    Fragment newFragment = mFragmentationHandler
                            .findFragment(RegistrationFragment.class.getName());
                    if (newFragment != null) {
                        ((RegistrationFragment) newFragment).loadInitialUrl();
                    }
                } else if (containerId != null) {
                    args.putBoolean("embedded_in_container", embedded);
                    openBrowser(getPortalFragmentClass(portalPath), args,
                            containerId, addToBackStack);
                } else {
                    openBrowser(getPortalFragmentClass(portalPath), args, portalPath.pageType.layer, addToBackStack);
                }
            }
        }
    }

    private void openLoginForPortal(final PortalPath portalPath, String link) {
        List<ISportsbookNavigationPage> fullscreenPages = getAttachedPages().get(PageType.Layer.FULLSCREEN);
        if (fullscreenPages != null && !fullscreenPages.isEmpty()) {
            // The loop stops before the last index, so only a login page below the top of the
            // fullscreen layer is found. It is removed and the call is retried on the next UI
            // turn.
            for (int index = 0; index < fullscreenPages.size() - 1; index++) {
                ISportsbookNavigationPage page = fullscreenPages.get(index);
                if (page.getType() == PageType.LOGIN && page instanceof SportsbookAbstractFragment) {
                    removePage(page, false);
                    postUIThread(() -> openLoginForPortal(portalPath, link));
                    return;
                }
            }
        }

        // The path name and optional link become post-login extras, so the portal can be reopened
        // once login completes; login opens waiting for a full login.
        final Map<String, String> extras = new HashMap<>();
        extras.put("path", portalPath.name());
        if (link != null) {
            extras.put("link", link);
        }

        openLogin(true, new PostLoginData(portalPath.pageType, extras));
    }

    @Override
    public void openEmbeddedPortal(PortalPath portalPath, @Nullable Integer containerId, boolean addToBackStack) {
        // Embedded portals go into the caller's container and skip the layer choice used by the
        // public openPortal.
        openPortal(portalPath, containerId, addToBackStack, true);
    }

    @Override
    public void openRegistration(PostLoginData... extras) {
        // Builds the registration arguments directly and serializes the post-login extras array as
        // one JSON string, bypassing the auth and restriction checks of openPortal.
        Bundle args = new Bundle();
        args.putString("path", PortalPath.REGISTRATION.name());
        args.putBoolean("req_landscape_orientation",
                PortalPath.REGISTRATION.requireLandscapeOrientation());
        args.putString("post_login_data", mGson.toJson(extras));
        openBrowser(getPortalFragmentClass(PortalPath.REGISTRATION), args,
                PortalPath.REGISTRATION.pageType.layer, true);
    }

    @Override
    public void openContactUsDialog() {
        getFragmentationHandler().openDialog(ContactUsDialog.class, null);
    }

    @Nullable
    protected IBrowserView openBrowser(final String url, Class<? extends SportsbookAbstractFragment> aClass, String title, PageType.Layer pageLayer) {
        // A URL that cannot be turned into a URI opens nothing. A URL not allowed in the internal
        // browser goes to the external browser, and null is returned then too.
        final URI uri = WebPresenter.createURI(sClientContext, url);
        if (uri != null) {
            if (WebPresenter.allowToOpenInInternalBrowser(sClientContext, uri)) {
                return openBrowserInternal(url, aClass, title, pageLayer);
            } else {
                openExternalBrowser(url);
            }
        }
        return null;
    }

    private IBrowserView openBrowserInternal(final String url, Class<? extends SportsbookAbstractFragment> aClass, String title, PageType.Layer pageLayer) {
        Bundle args = new Bundle();
        args.putString("url", url);
        // The title is only added when it is non-empty.
        if (!Strings.isNullOrEmpty(title)) {
            args.putString("web_view_title", title);
        }
        return openBrowser(aClass, args, pageLayer, true);
    }

    @Override
    public void openMarketsPinningPage(@Nonnull String eventId, @Nonnull String sportId, @Nonnull String marketGroupId, SingleEventTrackingData trackingData) {
        // Market group, sport id and tracking data are passed through for the pinning page, with
        // tracking data as a Serializable.
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        args.putString("market_group_id", marketGroupId);
        args.putString("sportID", sportId);
        args.putSerializable("tracker_data_key", trackingData);
        getFragmentationHandler().open(MarketsPinningFragment.class, args, PageType.MARKETS_PINNING.layer, true);
    }

    @Override
    public ITermsAndConditionsView openTermsAndConditionsInterceptor() {
        // Returns the opened interceptor cast to ITermsAndConditionsView, so the configured class
        // must implement it.
        Bundle args = new Bundle();
        args.putString("path", PortalPath.TERMS_CONDITIONS.name());
        args.putBoolean("req_landscape_orientation",
                PortalPath.TERMS_CONDITIONS.requireLandscapeOrientation());
        return (ITermsAndConditionsView) getFragmentationHandler()
                .open(getTACInterceptorFragmentClass(), args, PageType.TERMS_AND_CONDITIONS.layer, true);
    }

    @Override
    public void openTestSettings() {
        // Opens the environments screen through the dialog helper, which reuses an existing
        // instance.
        openDialog(EnvironmentsFragment.class, null);
    }

    @Override
    public ISportsbookNavigation getNavigation() {
        return this;
    }

    @Nonnull
    @Override
    public IConnectivityManager.RequestConnectionListener getRequestErrorListener() {
        return this;
    }


    @Override
    public ISportsbookNavigation.IOnStreamUrlChanged getStreamURLChangedListener() {
        return this;
    }

    private final IBetplacementObservable.SimpleListener mBetPlacementListener = new IBetplacementObservable.SimpleListener() {
        // Runs on whatever thread placement finishes on, so all handling is posted to the UI
        // thread.
        @Override
        public void onBetPlacementFinished(@Nullable BetPlacementSummaryData betPlacementSummaryData, @Nonnull BetslipState fromState, int numberOfBets) {
            postUIThread(() -> {
                // A missing summary and a summary without any successful bet both open the failure
                // dialog, the latter with its JSON. A success opens the confirmation only while
                // the betslip is open; otherwise nothing opens.
                if (betPlacementSummaryData == null) {
                    openFailBettingDialog(null, fromState, numberOfBets);
                } else if (!betPlacementSummaryData.hasSuccessfulBet()) {
                    Gson gson = new Gson();
                    openFailBettingDialog(gson.toJson(betPlacementSummaryData), fromState, numberOfBets);
                } else if (isBetslipOpened()) {
                    Gson gson = new Gson();
                    openConfirmationBetslip(gson.toJson(betPlacementSummaryData), fromState);
                }
            });
        }
    };

    private final IBetslipObservable.Listener mBetslipListener = new IBetslipObservable.SimpleListener() {
        @Override
        public void onStateChanged(BetslipState newState, BetslipState oldState) {
            super.onStateChanged(newState, oldState);
            // Going from EMPTY to QUICK with auto-open enabled replaces the empty betslip with the
            // quick one. openBetslip still checks that the state is QUICK when the action runs.
            if (newState == BetslipState.QUICK && oldState == BetslipState.EMPTY) {
                if (sClientContext.getUserDataManager().getSettings().isAutoOpenQuickBetslip()) {
                    postUIAction("openQBS", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                        closePage(PageType.BETSLIP_EMPTY);
                        openBetslip(PageType.BETSLIP_QUICK);
                    });
                }
            }
        }

        @Override
        public void onAttemptToAddWithMaxSize() {
            super.onAttemptToAddWithMaxSize();
            // The max-size notice is queued as a navigation-priority UI action, so it is safe to
            // trigger from any thread.
            postUIAction("openBetslipMaxReachedDialog", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () ->
                    openBetslipMaxReachedDialog());
        }
    };

    private LoginOptionsManager.LoginOptionListener mLoginOptionListener = new LoginOptionsManager.LoginOptionListener() {
        @Override
        public void onLoginOptionDisabled(Authorization.Mode disabledMode) {
            // While the settings page is attached on any layer, disabling a login option changes
            // nothing here.
            if (getPage(PageType.SETTINGS) != null) {
                return;
            }
            // A null mode logs the user out; AUTOLOGIN and FINGERPRINT clear their stored password
            // before logging out, and any other mode is ignored.
            if (disabledMode == null) {
                sClientContext.getAuthorization().logout();
                return;
            }
            switch (disabledMode) {
                case AUTOLOGIN:
                    sClientContext.getAutoLogin().clearPassword();
                    sClientContext.getAuthorization().logout();
                    break;
                case FINGERPRINT:
                    sClientContext.getFingerprintIdentifier().clearPassword();
                    sClientContext.getAuthorization().logout();
                    break;
            }
        }
    };

    /**
     * Class for cached {@link ISportsbookView} on main layer
     */
    static class FragmentDesc {
        final PageType pageType;
        /**
         * Page type of the main page that was showing when this one opened, or null when the main
         * layer was empty.
         */
        @Nullable
        final PageType openedFrom;
        final Class<? extends SportsbookAbstractFragment> clazz;
        /**
         * Class and arguments are kept so the entry holds what is needed to open the page again.
         */
        final Bundle args;

        FragmentDesc(PageType pageType, @Nullable PageType openedFrom, Class<? extends SportsbookAbstractFragment> clazz, Bundle args) {
            this.pageType = pageType;
            this.openedFrom = openedFrom;
            this.clazz = clazz;
            this.args = args;
        }
    }

    /**
     * Called from notifyPageClose when a placement summary page detaches; the full and quick
     * betslip hooks below are called the same way for their page types.
     */
    public void closeConfirmationBetslip() {
        // no-op by default
    }

    public void closeFullBetslip() {
        // no-op by default
    }

    public void closeQuickBetslip() {
        // no-op by default
    }
}
