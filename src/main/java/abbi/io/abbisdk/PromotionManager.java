/*
 * Chooses and shows in-app promotions (launchers, static, dynamic, walkthroughs) in response to
 * event bus broadcasts, which run on a shared executor. A broadcast without a case of its own, or
 * decideAsync, runs decide(). decide() syncs the launcher, then tries a deferred walkthrough, a
 * pending promotion, static campaigns and finally the top dynamic one, and starts the winner
 * through startPromotion. Plain promotions go to ABPromotionLoader and walkthroughs to a
 * WalkThroughPlayer, whose step callbacks come back here to place each step. Widget and spotlight
 * taps are routed through ClickRouter in onPromotionAction. All of this shares the singleton's
 * mutable fields, which clearPromotion resets.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.bl.promotions.ABPromotionLoader;
import abbi.io.abbisdk.info.WMCampaignInfo;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton that listens to three sources at once: walkthrough player step events, bus broadcasts
 * and widget actions. All of them read and write the same fields below, so a change to one
 * callback can affect how the others behave.
 */
public class PromotionManager implements
        WalkThroughPlayer.StepListener,
        EventBus.BroadcastListener,
        BaseWidgetView.PromotionListener {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can also be
     * created.
     */
    private static PromotionManager instance;
    /**
     * Static, but replaced each time a PromotionManager is constructed; the static
     * stopSnapshots/startSnapshots do nothing until the first construction.
     */
    private static SnapshotWatcher snapshotWatcher;

    /**
     * Non-null means a walkthrough is running, and decide() returns early while it is set. It is
     * created only in startWalkThrough and cleared by clearPromotion, onPromotionDismissed and
     * checkActions.
     */
    private WalkThroughPlayer walkThroughPlayer;
    /**
     * Last non-launcher widget shown, or the launcher fragment adopted in checkLauncherDismiss;
     * dismissWidget dismisses it and sets it back to null.
     */
    private BaseWidgetView currentWidget;
    /**
     * Set by startWalkThrough and, for non-launcher promotions, by startPromotion; startPending
     * reads it to report a cancel, and clearPromotion resets it.
     */
    private WMPromotionObject lastPromotion;
    /**
     * Walkthrough that startWalkThrough could not start because a widget was showing; decide()
     * retries it first and clears it only once tryStartWalkThrough succeeds.
     */
    private PromotionConfig deferredWalkThrough;
    /**
     * Step index to start a pending walkthrough from; null or a negative value means search for a
     * relevant step instead (see hasStepIndex).
     */
    private Integer pendingStepIndex = null;
    /**
     * Zero means no pending promotion; any other value is retried on each decide cycle until it
     * starts or fails.
     */
    private long pendingPromotionId;
    private long pendingSourceId = 0L;
    private String pendingCta = null;
    /**
     * Trigger handed to startPromotion when the pending promotion is finally started.
     */
    private PromotionEventsData.PromotionEventsHolder pendingTrigger;
    /**
     * Client callback notified when a shoutout with a CLIENT_CALLBACK action is dismissed, or when
     * a post action asks for it.
     */
    private ABBI.WMCampaignInfoListener campaignInfoListener;
    /**
     * While true, decide() returns right away; it is cleared only by the DATA_FETCHED broadcast or
     * when the store already exists at construction.
     */
    private boolean dataNotFetched;
    /**
     * Cleared by the SAFE_START_URL_EXECUTED broadcast and set again by FINISHED_TRANSITION;
     * decide() stops before pending, static or dynamic work while it is false.
     */
    private boolean screenStatic = true;
    /**
     * Set by the CONFIGURATION_CHANGED broadcast and consumed by the next decide() that gets past
     * its early returns, which then flushes campaign caches.
     */
    private boolean configChanged = false;
    /**
     * Executor taken from IdleTimer; broadcast handling and decideAsync both run their work on it.
     */
    private final TaskExecutor executor = IdleTimer.getInstance().getExecutor();
    /**
     * Whether the launcher fragment was found on the current activity at the last sync, or set
     * when a launcher is started; ACTIVITY_PAUSED resets it.
     */
    private boolean launcherVisible = false;
    /**
     * Id of the launcher that syncLauncher checks against PromotionRules to decide whether it must
     * be destroyed.
     */
    private long launcherPromotionId;

    /**
     * Set this to 'true' each time we try to present campaign. Turns to 'false' when there is a scroll,
     * done with transitioning, Rotation, check-once or when showing happy-moment campaign
     **/
    private boolean drawingPromotion = false;

    // Represents the Spotlight window (how we show ElementActions)
    private SpotlightController spotlight = null;


    /**
     * Subscribes to the bus before anything else, so broadcasts may arrive before the remaining
     * fields below are set.
     */
    public PromotionManager() {
        subscribeToBus();
        // If the campaign store already exists, decide() can run without waiting for a
        // DATA_FETCHED broadcast.
        dataNotFetched = CampaignManager.getInstance().getCampaignStore() == null;
        snapshotWatcher = new SnapshotWatcher();
    }

    /**
     * Synchronized so concurrent first calls create only one instance through this path.
     */
    public synchronized static PromotionManager getInstance() {
        if (null == instance) {
            instance = new PromotionManager();
        }
        return instance;
    }

    /**
     * Looks for a relevant step on the current screen
     *
     * @param walkThrough the walkthrough to check
     * @return Step's index
     */
    private Integer findRelevantStep(final PromotionConfig walkThrough, final boolean validateActionElements) {
        // Returns the index of the first step that qualifies, or null when none does or any
        // exception is thrown. A step qualifies when it has a defined action target (only if
        // validateActionElements is true), its condition is met, or it has a screen condition that
        // matches; it must then pass the window check. Example: step 0 fails every test, step 1
        // has no action target but its condition is met and it has no window type, so 1 is
        // returned.
        try {

            // Make sure the views will be available
            AppContext.getInstance().collectViews();

            // Steps are scanned in order, so the earliest qualifying step wins even if a later one
            // also matches.
            for (int i = 0; i < walkThrough.getStepCount(); i++) {
                final ProgressStep step = walkThrough.getStep(i);

                // Find relevant step based on dynamic conditions for this campaign
                boolean hasActionElement = step != null
                        && step.getStepData() != null
                        && step.getStepData().getAction() != null
                        && step.getStepData().getAction().getTarget() != null
                        && step.getStepData().getAction().getTarget().isDefined();

                // && binds tighter than ||, so this reads as three alternatives, and any one of
                // them is enough once step is non-null.
                if (step != null && (
                        (validateActionElements && hasActionElement) ||
                                step.getCondition() != null && AppContext.getInstance().isConditionMet(step.getCondition()) ||
                                step.hasScreenCondition() && step.getStepData().isScreenMatched())
                ) {
                    // If we know in which window it should be shown, make sure we are on it
                    if (!step.hasWindowType() || step.getStepData().getDisplaySettings() != null
                            && ViewUtils2.hasOverlayView() == step.getStepData().getDisplaySettings().isOverlay()) {
                        // The window check passes when the step has no window type, or when its
                        // overlay flag equals whether an overlay view exists right now; a step
                        // with a window type but no display settings is skipped.
                        return i;
                    }
                }
            }

        } catch (Exception e) {
            // Swallowed so callers see null, which they treat the same as finding no relevant
            // step.
            Logger2.error(e.getMessage());
        }

        return null;
    }

    /**
     * Copies the found view, its list, scroll container, list position and wrapper onto the
     * walkthrough so the widget shown next can read them. A step that is not an overlay goes
     * through presentPromotion; an overlay step gets a spotlight on the found view.
     */
    private void startFromViewFinder(final PromotionConfig walkThrough, ViewFinder result) {
        try {
            View touchedView = result.getView();
            ViewGroup relevantViewGroup = result.getList();
            ViewGroup relevantParent = result.getScrollContainer();
            // The list item position of the wrapper is stored as the walkthrough's view index.
            int collectedIndex = result.getWrapper().getListItemPosition();
            ClickedElement clickedElement = result.getWrapper();

            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            walkThrough.setHighlightShape(new HighlightShape(activity, touchedView));
            walkThrough.setViewGroup(relevantViewGroup);
            walkThrough.setViewIndex(collectedIndex);
            walkThrough.setClickedElement(clickedElement);
            walkThrough.setParentViewGroup(relevantParent);

            // The step's overlay setting alone decides between a regular widget and a spotlight
            // window.
            if (!walkThrough.getDisplaySettings().isOverlay()) {
                presentPromotion(walkThrough);
            } else {
                showSpotlight(walkThrough, result.getView());
            }

        } catch (Exception e) {
            // On any failure the step is not shown and nothing here advances or stops the
            // walkthrough.
            Logger2.error(e.toString());
        }
    }

    /**
     * Used for rect-based elements: the highlight shape is built from the element's view together
     * with its stored shape rect rather than from the view bounds alone.
     */
    private void startFromElement(final PromotionConfig walkThrough, ClickedElement clickedElement) {
        try {
            // Create Highlight Shape
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            walkThrough.setClickedElement(clickedElement);
            ElementData elementData = clickedElement.getElementData();
            // The view is reached through the element's view finder, so an element without one
            // fails here and is only logged.
            walkThrough.setHighlightShape(new HighlightShape(activity, clickedElement.getViewFinder().getView(), elementData.getShapeRect()));
            presentPromotion(walkThrough);

        } catch (Exception e) {
            Logger2.error(e.toString());
        }
    }

    private void showStepAtElement(final PromotionConfig walkThrough, final ProgressStep step, final ClickedElement element) {

        if (!step.isDisabled() && !step.isAutoPause()) {
            // The step runs on the calling thread's Looper after the step's own delay. A disabled
            // or auto-paused step does nothing, and the walkthrough does not advance.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Both coordinates start as screen coordinates and are shifted to the
                        // overlay's frame only in the overlay wave branch.
                        float bubblePointX;
                        float bubblePointY;
                        // The element to point the bubble at

                        if (element.isRectBased()) {
                            // Rect-based elements use the centre of their stored shape rect; for a
                            // rect (100,200)-(300,400) the tap point is (200,300).
                            bubblePointX = element.getElementData().getShapeRect().centerX();
                            bubblePointY = element.getElementData().getShapeRect().centerY();

                        } else {
                            // Other elements use the centre of their view's global visible rect.
                            Rect rect = new Rect();
                            element.getViewFinder().getView().getGlobalVisibleRect(rect);
                            bubblePointX = rect.centerX();
                            bubblePointY = rect.centerY();
                        }

                        // The parent that receives the simulated tap is the activity's content
                        // view, or the overlay view for overlay steps.
                        boolean isOverlay = step.getStepData().getDisplaySettings().isOverlay();
                        final View parentView = !isOverlay ? ViewUtils2.getContentView(
                                ActivityTracker2.getInstance().getCurrentActivity()
                        ) : ViewUtils2.getOverlayView();

                        // With no parent view nothing is tapped and the walkthrough does not
                        // advance.
                        if (parentView != null) {
                            // With a wave, the animation plays first and the tap and advance
                            // happen 600 ms later on the main looper.
                            if (step.hasWave()) { // show animation wave for tooltip and view

                                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

                                final WaveView waveView = new WaveView(activity, (int) bubblePointX, (int) bubblePointY);
                                if (isOverlay) {
                                    // In the overlay case the wave lives in the overlay view
                                    // group, so the point is moved into the host root view's
                                    // window frame.
                                    final ViewGroup sdkParentViewGroup = (ViewGroup) ViewUtils2.getOverlayView();
                                    View hostView = ViewUtils2.findRootView(element.getViewFinder().getView());

                                    int[] location = new int[2];
                                    hostView.getLocationInWindow(location);

                                    // Example: a point at (500,800) with the host root at window
                                    // location (0,100) becomes (500,700).
                                    bubblePointX -= (float) location[0];
                                    bubblePointY -= (float) location[1];

                                    waveView.setCenter((int) bubblePointX, (int) bubblePointY);

                                    // The wave view is sized to cover the whole host root view.
                                    waveView.setLayoutParams(new RelativeLayout.LayoutParams(hostView.getWidth(), hostView.getHeight()));
                                    sdkParentViewGroup.addView(waveView);

                                } else {
                                    // Outside overlays the wave is added to the activity's decor
                                    // instead.
                                    ViewUtils2.addViewToDecor(activity, waveView, true);
                                }

                                waveView.play();

                                // Final copies so the delayed runnable taps the same adjusted
                                // point the wave was centred on.
                                final float finalBubblePointX = bubblePointX;
                                final float finalBubblePointY = bubblePointY;
                                // The 600 ms delay leaves time for the wave to play before it is
                                // removed and the tap is sent.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewUtils2.removeViewFromParent(waveView);
                                        // Removing the wave before tapping keeps it from being
                                        // part of the view tree that receives the simulated tap.
                                        TouchSimulator.tap(parentView, finalBubblePointX, finalBubblePointY);
                                        if (walkThroughPlayer != null) {
                                            // The click is reported before advance(), while the
                                            // player's previous step still refers to the step
                                            // before this one.
                                            EventTracker.sendStepClick(walkThrough, step, walkThroughPlayer.getPreviousStep(), 5);
                                        }
                                        if (walkThroughPlayer != null) {
                                            walkThroughPlayer.advance();
                                        }
                                    }
                                }, 600);
                            } else {
                                // Without a wave the tap happens as soon as the step delay has
                                // passed, using the unshifted screen point even for overlay steps.
                                TouchSimulator.tap(parentView, bubblePointX, bubblePointY);
                                if (walkThroughPlayer != null) {
                                    EventTracker.sendStepClick(walkThrough, step, walkThroughPlayer.getPreviousStep(), 5);
                                }
                                if (walkThroughPlayer != null) {
                                    walkThroughPlayer.advance();
                                }
                            }
                        }

                    } catch (Exception e) {
                        // On failure the walkthrough is not advanced and is left waiting on this
                        // step.
                        Logger2.error(e.getMessage());
                    }
                }
            }, step.getDelay());
        }
    }

    /**
     * Only one spotlight exists at a time; an existing one is dismissed before the new controller
     * replaces the field.
     */
    private void showSpotlight(final PromotionConfig walkThrough, final View highlightView) {

        // Stop Spotlight If Exists
        if (spotlight != null) spotlight.dismiss();

        spotlight = new SpotlightController(
                walkThrough,
                highlightView,
                new SpotlightController.SpotlightListener() {

                    // Stays false until the spotlight is tapped, so isDismissable reports false
                    // for any earlier dismissal check.
                    private boolean finished = false;

                    @Override
                    public void onSpotlightTap() {
                        // A tap counts as the current step's CTA and goes through
                        // onPromotionAction with no fragment, the same path a widget button takes.
                        try {
                            // Make the user know the Spotlight has stopped
                            finished = true;
                            final StepData stepData = walkThrough.getCurrentStep().getStepData();
                            // onPromotionAction clears drawingPromotion and resets widget state
                            // before ClickRouter picks the matching callback.
                            onPromotionAction(null, walkThrough, stepData.getCta(), stepData.getCtaId());
                            if (spotlight != null) {
                                spotlight.dismiss();
                                spotlight = null;
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onSpotlightHide() {
                        // Make the user know the Spotlight has stopped (clicked ESC)

                        // Stop the walkthrough silently
                        if (walkThroughPlayer != null) walkThroughPlayer.stop();

                        // Unlike onPromotionDismissed, the player is stopped here but its
                        // reference is kept; the spotlight field is nulled so the next
                        // showSpotlight finds nothing to dismiss.
                        if (spotlight != null) {
                            spotlight.dismiss();
                            spotlight = null;
                        }
                    }

                    // Any show event from the controller dismisses and drops the spotlight.
                    @Override
                    public void onSpotlightShow() {
                        // The host app has stopped
                        if (spotlight != null) {
                            spotlight.dismiss();
                            spotlight = null;
                        }
                    }

                    @Override
                    public boolean isDismissable() {
                        // Lets the controller know whether the spotlight ended through a tap.
                        return finished;
                    }
                }
        );
    }

    /**
     * Launcher fragments are not stored in currentWidget, so dismissWidget leaves the launcher
     * alone; every fragment still gets this manager as its listener.
     */
    private void trackWidget(final BaseWidgetView fragment) {
        if (!fragment.getTag().equals(ABPromotionLoader.WALKME_FRAGMENT_LAUNCHER)) {
            currentWidget = fragment;
        }
        fragment.setListener(this);
    }

    /**
     * Launcher widget tracker - make sure our static variable is up to do.
     * Check if something happened to the launcher Fragment, if yes - send STOP event.
     */
    private void syncLauncher() {

        // Runs at the start of every decide() that has data. When launchers exist or bubble mode
        // is on, launcherVisible is re-read from the current activity. If no launcher is visible,
        // the bubble walkthrough or the first presentable launcher is started. If one is visible
        // and is no longer allowed and not filtered, it is marked dismissed and destroyed over the
        // bus. Any exception, such as a missing store, ends the sync silently.
        try {

            List<WMPromotionObject> launchers = CampaignManager.getInstance().getCampaignStore().getLaunchers();

            // With no launchers and bubble mode off, launcherVisible keeps whatever value it
            // already had.
            if (!launchers.isEmpty() || SdkController.getInstance().isInBubbleMode()) {

                launcherVisible = hasLauncher(ActivityTracker2.getInstance().getCurrentActivity());

                if (!launcherVisible) {

                    // WT with Bubble is always launcher
                    if (isBubbleWalkthrough()) {
                        WMPromotionObject promotion = CampaignManager.getInstance().getBubbleWalkthrough();
                        // The bubble walkthrough is restarted with the trigger already stored on
                        // it, not with STATIC.
                        startPromotion(promotion, promotion.getPromotionEventsData().getTrigger());
                    } else {
                        // Try to find a launcher that can be visible
                        for (int i = 0; i < launchers.size(); i++) {

                            // Launchers are tried in list order, and only the first one
                            // PromotionRules allows is started; its id is recorded first so later
                            // syncs check that launcher.
                            WMPromotionObject promotion = launchers.get(i);
                            if (PromotionRules.getInstance().canPresent(promotion.getPromotionId())) {
                                launcherPromotionId = promotion.getPromotionId();
                                // The launcher id is set again in startPromotion, and
                                // launcherVisible becomes true there.
                                startPromotion(promotion, PromotionEventsData.PromotionEventsHolder.STATIC);
                                break;
                            }
                        }
                    }

                } else if (!isBubbleWalkthrough()) { // cant invalidate a bubble after it presented

                    // Check if the launcher should be stopped; one a preview plays by hand (filtered) stays
                    if (!PromotionRules.getInstance().canPresent(launcherPromotionId)
                            && !CampaignManager.getInstance().getFilterHandler().isPromotionFiltered(launcherPromotionId)) {
                        // Resetting the flag lets the next sync look for a replacement launcher.
                        launcherVisible = false;
                        // so static campaign can present
                        CampaignManager.getInstance().setLauncherDismissed(true);
                        // The destroy broadcast carries the launcher id under PROMOTION_ID.
                        Bundle bundle = new Bundle();
                        bundle.putLong("PROMOTION_ID", launcherPromotionId);
                        EventBus.getInstance().send("walkme.sdk.DESTROY_LAUNCHER_PROMOTION", bundle);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Check if a bubble walkthrough exists and bubble mode is on
     *
     * @return True if the main WT has a bubble
     */
    private boolean isBubbleWalkthrough() {
        // Both conditions are needed: a bubble walkthrough outside bubble mode is treated as a
        // normal launcher case.
        return CampaignManager.getInstance().getBubbleWalkthrough() != null && SdkController.getInstance().isInBubbleMode();
    }

    /**
     * Validate that a walkthrough is running now
     *
     * @return True if a WT is running now
     */
    private boolean isWalkthroughRunning() {
        // Only reflects whether a player reference is held, not whether it is still showing a
        // step.
        return walkThroughPlayer != null;
    }

    /**
     * Can't decide before data fetched successfully
     */
    private synchronized void decide(IdleTimer.DecideData decideData) {

        // The order of checks matters and each early return ends the cycle: data fetched, launcher
        // sync, deferred walkthrough, running walkthrough, static screen, pending promotion, cache
        // flush, then static before dynamic campaigns. Synchronized so a broadcast-driven run and
        // decideAsync cannot interleave on this instance.
        if (dataNotFetched) {
            Logger2.debug("decide() stopped. data wasn't fetched yet.");
            return;
        }
        // Launcher sync happens even while a walkthrough runs or the screen is moving, since those
        // checks come after it.
        syncLauncher();

        /* check for deferred shoutout walkthrough */
        if (!BaseWidgetView.isShowing() && hasDeferredWalkThrough()) {
            // The cycle returns whether or not the deferred walkthrough started, so nothing else
            // is tried while one is deferred and no widget is showing.
            if (tryStartWalkThrough(deferredWalkThrough)) {
                deferredWalkThrough = null;
            }
            return;
        }

        // Check if there are walkthroughs pending on current activity, stop anything if there is!
        if (isWalkthroughRunning()) {
            // A running player blocks pending, static and dynamic promotions alike.
            Logger2.debug("decide() stopped. walkthrough running.");
            return;
        }

        // Check screen is static, otherwise process cant continue
        if (!screenStatic) {
            // Set false by the safe start broadcast, so nothing new is shown until the transition
            // finishes.
            Logger2.debug("decide() stopped. screen is not static.");
            return;
        }

        /* check for deferred campaign state */
        if (!BaseWidgetView.isShowing() && hasPendingPromotion() && checkPendingPromotion()) {
            // Pending state is cleared only after a successful start; a false result lets the
            // cycle fall through to static and dynamic campaigns and keeps the pending promotion
            // for the next cycle.
            pendingPromotionId = 0;
            pendingStepIndex = null;
            return;
        }


        /*if we added or removed a promotion - flush caches and data*/
        if (configChanged) {
            // The flush runs only after the earlier checks pass, so a change can wait several
            // cycles before it is applied.
            CampaignManager.getInstance().flushCaches();
            configChanged = false;
        }


        /* we try to show static promotions first,
           after that we try to show dynamic promotions
         */
        if (!BaseWidgetView.isShowing()) {
            // Dynamic campaigns are tried only when no static campaign was started in this cycle.
            if (!tryStaticCampaigns()) {
                if (tryDynamicCampaigns(decideData)) {
                    Logger2.debug("Dynamic promotion shown");
                }
            }
        }
    }

    private boolean hasPendingPromotion() {
        // Zero doubles as the "nothing pending" marker, so a promotion id of 0 can never be
        // pending.
        return pendingPromotionId != 0;
    }

    private boolean hasDeferredWalkThrough() {
        // Null means nothing is deferred.
        return deferredWalkThrough != null;
    }

    private boolean hasStepIndex() {
        // Example: null or -1 means search for a relevant step; 0 means start from the first step.
        return pendingStepIndex != null && pendingStepIndex >= 0;
    }

    /**
     * @return Return if we should return 'true' from decide() method after checking which promotions can be presented
     */
    private boolean checkPendingPromotion() {

        // Looks the promotion up by id (through PromotionStore in bubble mode), copies the pending
        // source id and CTA onto its events data and starts it with the pending trigger. If the
        // lookup yields null, the resulting exception clears the pending id, step index and
        // drawing flag and false is returned.
        try {
            if (pendingPromotionId != 0) {

                WMPromotionObject deferredPromotion =
                        CampaignManager.getInstance().getPromotion(pendingPromotionId);

                if (SdkController.getInstance().isInBubbleMode()) {
                    // In bubble mode the PromotionStore lookup replaces the CampaignManager one
                    // even when that one found something.
                    deferredPromotion = PromotionStore.getInstance().findPromotionById(pendingPromotionId);
                }

                // Source id and CTA are written before startPromotion so the events it sends carry
                // them.
                deferredPromotion.getPromotionEventsData().setSourceId(pendingSourceId);
                deferredPromotion.getPromotionEventsData().setCta(pendingCta);

                return startPromotion(deferredPromotion, pendingTrigger);
            }

        } catch (Exception e) {
            Logger2.error("Error: " + e.getMessage());
            pendingPromotionId = 0;
            drawingPromotion = false;
            pendingStepIndex = null;
        }

        return false;
    }

    /**
     * Iterate on Static Campaigns List and try to showcase one as long as we have a valid one
     */
    private boolean tryStaticCampaigns() {

        // Walks the static promotions in list order and starts the first one that is within limits
        // and allowed. A visible fragment, keyboard or drawing in progress ends the whole scan
        // with false. A plain promotion is started straight away; a walkthrough must first show a
        // relevant step on screen. An empty list or any exception gives false, which lets decide()
        // try dynamic campaigns.
        try {
            List<WMPromotionObject> staticLocalPromotions =
                    CampaignManager.getInstance().getCampaignStore().getStaticPromotions();

            if (staticLocalPromotions.isEmpty()) {
                return false;
            }

            for (int i = 0; i < staticLocalPromotions.size(); i++) {

                WMPromotionObject promotion = staticLocalPromotions.get(i);

                // Reads fresh decide data from IdleTimer rather than the data decide() received.
                if (!isWithinLimits(promotion, IdleTimer.getInstance().getDecideData())) {
                    Logger2.debug("tryPresentingStaticCampaigns() skip promotion. isLessThenMaxPromotionsAllowedInSession()='false'. pass conditions but exceeded position decide limit.");
                    continue;
                }

                if (PromotionRules.getInstance().canPresent(promotion.getPromotionId())) {

                    boolean isKeyboardVisible = ActivityTracker2.getInstance().isKeyboardVisible();
                    // Returning false here, not continuing, stops lower-priority static promotions
                    // from being shown over the blocker.
                    if (isPromotionFragmentRunning()
                            || isKeyboardVisible
                            || drawingPromotion) {
                        Logger2.verbose("decide() stopped. %s is set to true.", "ABPromotionFragment.isRunning()"
                                + " || mIsKeyboardVisible = " + isKeyboardVisible
                                + " || mIsInProcessOfDrawingPromotion = " + drawingPromotion);
                        return false;
                    }


                    if (!promotion.isWalkthrough()) {

                        // Set before starting so later cycles stop at the check above until the
                        // widget is acted on, cleared, or fails to show.
                        drawingPromotion = true;
                        // The result of startPromotion is ignored; true is returned once it has
                        // been called.
                        startPromotion(promotion, PromotionEventsData.PromotionEventsHolder.STATIC);
                        return true;

                    } else {

                        PromotionConfig walkThrough = (PromotionConfig) promotion;

                        boolean promotionPresented = false;

                        // A walkthrough with no steps is skipped and the scan moves on to the next
                        // promotion.
                        if (walkThrough.getStepCount() > 0) {
                            //search for relevant steps only if there are steps on walkthrough
                            // Search steps on page
                            Integer step = findRelevantStep(walkThrough, false);
                            // This search ignores action elements, while tryStartWalkThrough
                            // searches again with them (or uses pendingStepIndex), so the start
                            // index can differ from the step found here.
                            if (step != null && tryStartWalkThrough(walkThrough)) {
                                promotionPresented = true;
                            }
                        }

                        // Remove from array and don't show again once the walkthrough was started
                        if (promotionPresented) {
                            // The started walkthrough is removed from the list getStaticPromotions
                            // returned before the scan ends.
                            staticLocalPromotions.remove(i);
                            return true;
                        }
                    }

                } else {
                    // Promotions PromotionRules rejects are skipped and the scan goes on.
                    Logger2.verbose("tryPresentingStaticCampaigns() stopped. unsuccessful result.");
                }
            }
        } catch (Exception e) {
            Logger2.error("tryPresentingStaticCampaigns() error: " + e.getMessage());
        }

        return false;
    }

    /**
     * highest dynamic campaign priority that matches conditions
     */
    private boolean tryDynamicCampaigns(IdleTimer.DecideData decideData) {
        // Only the top dynamic promotion is considered, and every check below must pass before it
        // starts with the HAPPY_MOMENT trigger. Any failed check or exception returns false and
        // waits for the next cycle.
        try {
            if (isPromotionFragmentRunning()) {
                Logger2.verbose("decide() stopped. %s is set to true.", "ABPromotionFragment.isRunning()");
                return false;
            }

            WMPromotionObject promotion =
                    CampaignManager.getInstance().getTopDynamicPromotion();

            if (promotion == null) {
                return false;
            }

            if (!isWithinLimits(promotion, decideData)) {
                Logger2.debug("tryPresentingDynamicCampaigns() stopped. isLessThenMaxPromotionsAllowedInSession()='false'. pass conditions but exceeded position decide limit.");
                return false;
            }

            // See isSettled: both the last transition and the last keyboard dismissal must be
            // recent enough to count as settled.
            boolean isScreenSettled = isSettled(decideData.getKeyboardDismissedTime(), decideData.getLastTransitionTime());

            if (!isScreenSettled) {
                Logger2.debug("tryPresentingDynamicCampaigns() stopped. hadNoActivityAtAll=%s.", isScreenSettled);
                return false;
            }

            int viewRootCount = ActivityTracker2.getInstance().getViewRootCount();
            // A dynamic promotion starts only when the activity has at most one view root.
            int maxViewRootCount = 1;
            if (viewRootCount > maxViewRootCount) {
                Logger2.debug("tryPresentingDynamicCampaigns() stopped. viewRootCount=%s. max allowed is %s", viewRootCount, maxViewRootCount);
                return false;
            }

            if (!PromotionRules.getInstance().canPresent(promotion.getPromotionId())) {
                Logger2.debug("tryPresentingDynamicCampaigns() stopped. unsuccessful result.");
                return false;
            }

            // Time in app must exceed the IdleTimer minimum unless IdleTimer asks to bypass the
            // check.
            boolean didUserSpendEnoughTimeInApp = SdkState.getInstance().getTimeInApp() > IdleTimer.MIN_TIME_IN_APP;
            if (!didUserSpendEnoughTimeInApp && !IdleTimer.getInstance().shouldBypassAlgo()) {
                Logger2.verbose("startSampling() stopped before sampling. didUserSpentEnoughTimeInApp='false' && mShouldBypassAlgo='false'.");
                return false;
            }

            // With the keyboard visible the cycle ends with false after all the checks have
            // passed; the next cycle tries again.
            if (!ActivityTracker2.getInstance().isKeyboardVisible()) {
                startPromotion(promotion, PromotionEventsData.PromotionEventsHolder.HAPPY_MOMENT);
                return true;
            }

        } catch (Exception e) {

            Logger2.error("tryPresentingDynamicCampaigns() error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Checks a session-wide count for the promotion's trigger type and its own impression position
     * against limits from the config JSON. Static: type count and position both limited by
     * max_session_static_imps (default 3). Happy moment: type limit max_session_happy_moment_imps
     * (default 1). Other types have a count of 0 against a limit of 1, so only the position limit
     * applies, which is max_session_api_imps (default 100000) for the API trigger and 1 otherwise.
     */
    private boolean isWithinLimits(WMPromotionObject promotion, IdleTimer.DecideData decideData) {

        // Starts true, so any exception below lets the promotion through.
        boolean result = true;
        PromotionTypes.Trigger promotionType = promotion.getTrigger();
        // The trigger is the one stored on the promotion by its last startPromotion, not the one
        // it is about to be started with.
        PromotionEventsData.PromotionEventsHolder trigger = promotion.getPromotionEventsData().getTrigger();

        try {

            /* We keep limits here on the clientside */
            long differentTypeStatic = 0;
            // Types other than static and happy moment keep a count of 0.
            if (promotionType == PromotionTypes.Trigger.STATIC) {
                differentTypeStatic = decideData.getStaticCount();
            } else if (promotionType == PromotionTypes.Trigger.HAPPY_MOMENT) {
                differentTypeStatic = decideData.getHappyMomentCount();
            }

            /* Check proper limit on promotion instance per session */
            int currentPositionPerSessionDecide =
                    decideData.getImpressionPositions().containsKey(promotion.getPromotionId()) ?
                            decideData.getImpressionPositions().get(promotion.getPromotionId()) : 0;

            JSONObject settings = ActivityTracker2.getInstance().getConfig().getJson();

            /* We may have each limit set to a different value by admin */
            long maxTypeImpressionsInSession = 1;
            // Example: a static promotion with staticCount 2 and position 3, and no settings,
            // gives 2 < 3 and 3 <= 3, so it passes; with staticCount 3 it fails.
            long maxPositionsAllowedInSession = trigger == PromotionEventsData.PromotionEventsHolder.TRIGGER_API ?
                    (long) settings.optInt("max_session_api_imps", 100000) : 1;
            if (promotionType == PromotionTypes.Trigger.STATIC) {
                maxTypeImpressionsInSession =
                        settings.optInt("max_session_static_imps", 3);
                maxPositionsAllowedInSession = maxTypeImpressionsInSession;
            } else if (promotionType == PromotionTypes.Trigger.HAPPY_MOMENT) {
                maxTypeImpressionsInSession = settings.optInt("max_session_happy_moment_imps", 1);
            }

            // The type count uses a strict comparison and the position an inclusive one, so a
            // promotion may sit one position past what the count limit would suggest.
            result = differentTypeStatic < maxTypeImpressionsInSession
                    && currentPositionPerSessionDecide <= maxPositionsAllowedInSession;

        } catch (Exception e) {
            // Logged only; result keeps its earlier value.
            Logger2.error("error for promotion type: %s. error: %s", promotion.getCls(), e.getMessage());
        }

        return result;
    }

    private boolean hasLauncher(Activity activity) {
        // A null activity counts as having no launcher.
        return activity != null &&
                activity.getFragmentManager().findFragmentByTag(
                        ABPromotionLoader.WALKME_FRAGMENT_LAUNCHER) != null;
    }

    private void checkLauncherDismiss(String cta, WMPromotionObject actualPromotion) {
        try {
            // check if dismiss launcher is requested
            if (currentWidget == null && launcherVisible && cta.equals("abbi://close")) {
                currentWidget = (BaseWidgetView) ActivityTracker2
                        .getInstance()
                        .getCurrentActivity()
                        .getFragmentManager()
                        .findFragmentByTag(ABPromotionLoader.WALKME_FRAGMENT_LAUNCHER);
                // The closed launcher is removed from the campaign store before CampaignManager is
                // told it was closed.
                CampaignManager.getInstance().getCampaignStore().remove(actualPromotion.getPromotionId());
                CampaignManager.getInstance().onLauncherClosed();
            }
        } catch (Exception e) {
            Logger2.error("Can't check If Need To Dismiss Launcher, error is: " + e.getMessage());
        }
    }

    private void resetWidgetStates(WMPromotionObject promo) {
        // Clears selections and entered values on every component of the promotion, or of every
        // step of a walkthrough, so a promotion shown again starts empty. Other promotion types
        // are left unchanged.
        try {
            if (promo instanceof ProgressStep) {
                resetWidgets(((ProgressStep) promo).getComponents());
            } else if (promo instanceof PromotionConfig) {
                for (ProgressStep step : ((PromotionConfig) promo).getSteps())
                    resetWidgets(step.getComponents());
            }
        } catch (Exception e) {
            Logger2.error("failed to getPromotion widgets " + e.getMessage());
        }

    }

    private void resetWidgets(List<StepComponent> stepComponents) {

        // A null component list is skipped; an exception stops the reset of that list at the
        // failing component.
        if (stepComponents != null) {

            try {
                for (StepComponent com : stepComponents) {
                    // A component can be both selectable and a callback widget, so both resets may
                    // apply to it.
                    if (com instanceof SelectableComponent) {
                        ((SelectableComponent) com).setSelectedIndex(0);
                    }

                    if (com instanceof WidgetCallback) {
                        ((WidgetCallback) com).setValue("");
                    }

                    // Groups are reset recursively, so nested components are cleared at any depth.
                    if (com.getType().equals("group")) {
                        resetWidgets(((GroupComponent) com).getComponents());
                    }
                }
            } catch (Exception e) {
                Logger2.error("failed to clean Widget State " + e.getMessage());
            }
        }
    }


    private boolean isPromotionFragmentRunning() {
        // True while a fragment with the promotion-or-walkthrough tag is attached to the current
        // activity.
        return ActivityTracker2.getInstance().getCurrentActivity().getFragmentManager()
                .findFragmentByTag(ABPromotionLoader.WALKME_FRAGMENT_PROMOTION_OR_WALKTHROUGH) != null;
    }

    private boolean isSettled(long keyboardDismissedTime, long lastFinishedTransitionTime) {
        // Both timestamps must be non-zero and at least 1.5 seconds old. Since the values are
        // whole seconds, this needs a gap of 2: with current time 100, a transition at 99 fails
        // and one at 98 passes.
        long currentTime = ViewUtils2.currentTimeSeconds();
        return 0 != lastFinishedTransitionTime
                && 0 != keyboardDismissedTime
                && currentTime - lastFinishedTransitionTime >= 1.5
                && currentTime - keyboardDismissedTime >= 1.5;
    }

    private void presentPromotion(final WMPromotionObject promotion) {
        /* decide to which fragment type to present our promotion*/
        ABPromotionLoader.showPromotionIfPossible(promotion, new ABPromotionLoader.ShowCallback() {
            @Override
            public void onShown(BaseWidgetView fragment, WMPromotionObject promotion) {
                // The fragment is tracked and gets its listener even when the callback's promotion
                // is null.
                trackWidget(fragment);

                if (null != promotion) {

                    // Manually triggered promotions are not marked presented, so they do not count
                    // toward presentation rules.
                    if (!promotion.getPromotionEventsData().isManualTrigger()) {
                        CampaignManager.getInstance().getCampaignStore()
                                .markPresented(promotion.getPromotionId());
                    }

                    /* broadcast to the world that promotion was shown */
                    Bundle bundle = new Bundle();
                    bundle.putLong("walkme.sdk.PROMOTION_ID", promotion.getPromotionId());
                    EventBus.getInstance().send("walkme.sdk.KEY_SHOUTOUT_STARTED", bundle);

                    // Walkthroughs are left out here because their impression comes through
                    // onPromoShown from the player.
                    if (!promotion.isWalkthrough()) {
                        recordImpression(promotion);
                    }

                    /* We need to update seen_ promotions data in order to implement frequency*/
                    saveSeenTimestamp(promotion);
                }
            }

            @Override
            public void onNotShown() {
                drawingPromotion = false;
            }
        });
    }


    /**
     * Walkthroughs and launchers are impressed only once, all other promotions on every call
     */
    private void recordImpression(WMPromotionObject promo) {
        // A walkthrough or launcher sends one impression at most, guarded by its impression-sent
        // flag; other promotions send one on every call. Errors are swallowed.
        try {
            if (promo.isWalkthrough() || promo.isLauncher()) {
                if (promo.wasImpressionSent()) {
                    return;
                }
                promo.setImpressionSent();
            }
            EventTracker.sendPromoImpression(promo);
        } catch (Exception ex) {
        }
    }

    /**
     * save seen_promotion timestamp
     */
    private void saveSeenTimestamp(WMPromotionObject promotion) {
        // Stored in milliseconds under the promotion id as a string, so each promotion keeps only
        // its latest time.
        long unixTime = System.currentTimeMillis();

        UserSettings.getInstance().put("ABBI_SDK_PROMOS_SEEN_TIMESTAMP",
                String.valueOf(promotion.getPromotionId()),
                unixTime);
    }

    private void subscribeToBus() {
        // Each of these keys has its own case in onBroadcast; a key delivered without one falls to
        // the default branch, which runs decide().
        EventBus.getInstance().registerListener(this, "walkme.sdk.UI_CHANGED", "walkme.sdk.WALKTHROUGH_CALL_DISMISS",
                "walkme.sdk.DATA_FETCHED", "walkme.sdk.BUS_KEY_SAFE_START_URL_EXECUTED",
                "walkme.sdk.BUS_KEY_FINISHED_TRANSITION", "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED",
                "walkme.sdk.ACTIVITY_PAUSED", "walkme.sdk.DESTROY_ALL_CAMPAIGNS", "walkme.sdk.PROMOTION_DESTROYED");
    }

    public void setCampaignInfoListener(ABBI.WMCampaignInfoListener listener) {
        // Only one listener is kept; setting a new one replaces the old one, and null disables the
        // client callbacks.
        campaignInfoListener = listener;
    }

    /**
     * Add listener for promotion events on walkthrough player
     */
    public void addStepListener(WalkThroughPlayer.StepListener stepListener) {
        // Listeners attach only to the current player; with no player the listener is dropped, and
        // a player created later will not have it.
        if (null != walkThroughPlayer) {
            walkThroughPlayer.addListener(stepListener);
        }
    }

    public void removeStepListener(WalkThroughPlayer.StepListener stepListener) {
        // Does nothing when no player exists.
        if (null != walkThroughPlayer) {
            walkThroughPlayer.removeListener(stepListener);
        }
    }

    @Override
    public void onPromoShown(PromotionConfig walkThrough) {
        // The walkthrough's single impression is recorded when the player reports it as shown.
        recordImpression(walkThrough);
    }

    @Override
    public void onStepReady(PromotionConfig walkThrough, ProgressStep step) {
    }

    @Override
    public void onStepExit(PromotionConfig walkThrough, ProgressStep previous, final ProgressStep current, final ClickedElement element) {


        // With no element, only a step whose location type is 2 is shown as a plain widget with an
        // impression; any other step is ignored. With an element, the step is placed by tapping,
        // by rect, or by view finder, and its show count and impression are updated in every case,
        // even when it could not be played.
        if (element == null) {

            if (current.getLocationType() == 2) {
                EventTracker.sendStepImpression(walkThrough, current, previous);
                presentPromotion(walkThrough);
            }

        } else {

            if (current.isAutomate()) {
                //The step is an automate steps, we need to run current presented element and resume only when done
                current.getPromotionEventsData().setEntryType(PromotionEventsData.EntryType.AUTOMATE_STEP);
                showStepAtElement(walkThrough, current, element);

            } else if (element.isRectBased()) {
                // Rect-based elements wait 300 ms on the main looper before the highlight is
                // built, so the step appears after that delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFromElement(walkThrough, element);
                    }
                }, 300);

            } else if (element.getViewFinder() != null) {
                // This also has element data
                startFromViewFinder(walkThrough, element.getViewFinder());

            } else {
                Logger2.error("onMoveFromStepToStepWithElement(): failed to play step !!!");
            }

            // Show count is incremented here regardless of which placement branch ran above.
            current.getPromotionEventsData().setShowCount(
                    current.getPromotionEventsData().getShowCount() + 1);

            EventTracker.sendStepImpression(walkThrough, current, previous);

        }
    }

    @Override
    public void onStepIndexChanged(PromotionConfig walkThrough, int i) {
        // Only logs; index changes trigger no other work.
        Logger2.info("WT onTryPlayingStep");
    }

    @Override
    public void onPromoFinished(PromotionConfig walkThrough) {
        // Finishing and stopping send the same dismiss click code.
        EventTracker.sendPromoClick(walkThrough, "DISMISS_602");
    }

    @Override
    public void onPromoStopped(PromotionConfig walkThrough) {
        // Outside bubble mode a stop also clears the widget and destroys the player; in bubble
        // mode both stay.
        if (!SdkController.getInstance().isInBubbleMode()) {
            // in bubble mode the main wt stays on screen
            clearPromotion();
        }
        EventTracker.sendPromoClick(walkThrough, "DISMISS_602");
    }


    @Override
    public void onPromoCompleted(PromotionConfig walkThrough) {
        try {

            // Post actions run only outside bubble mode; the completion click is sent in both
            // modes.
            if (!SdkController.getInstance().isInBubbleMode()) {
                // in bubble mode the main wt has no post actions
                checkActions(walkThrough);
            }
        } catch (Exception e) {
            Logger2.error("Failed to handle post actions: " + e.getLocalizedMessage());
        }
        EventTracker.sendPromoClick(walkThrough, "abbi://ok");
    }

    /* PROMOTION LISTENER CALLBACKS */

    /**
     * triggered when a fragment is shown on the screen.
     */
    @Override
    public void onPromotionShown(BaseWidgetView promotionFragment, WMPromotionObject promotion) {
    }

    /**
     * triggered when an action taken on a visible fragment.
     */
    @Override
    public void onPromotionAction(final BaseWidgetView promotionFragment, final WMPromotionObject promotion, final String cta, final long ctaId) {

        // Clearing the drawing flag first lets static campaigns be considered again once this
        // action is handled.
        drawingPromotion = false;
        resetWidgetStates(promotion);
        // ClickRouter picks which of the callbacks below runs for this CTA.
        ClickRouter.handleClick(ctaId, cta, promotion, new ClickRouter.ClickCallback() {
            @Override
            public void onPromotionLink(String url) {
                try {
                    if (promotion.isWalkthrough()) {
                        // If the player is null the exception is caught and only the step click is
                        // lost; the promotion click below is still sent.
                        EventTracker.sendStepClick((PromotionConfig) promotion, walkThroughPlayer.getCurrentStep(), walkThroughPlayer.getPreviousStep(), 0);
                    }
                } catch (Exception ex) {
                    Logger2.error("Failed to send Step Clk " + ex.getMessage());
                }
                EventTracker.sendPromoClickWithCta(promotion, ctaId, url);
                // A link closes the widget but keeps the walkthrough player.
                dismissWidget(true);
            }

            @Override
            public void onAction(String url) {
                try {
                    if (promotion.isWalkthrough()) {
                        EventTracker.sendStepClick((PromotionConfig) promotion, walkThroughPlayer.getCurrentStep(), walkThroughPlayer.getPreviousStep(), 0);
                    }
                } catch (Exception ex) {
                    Logger2.error("Failed to send Step Clk " + ex.getMessage());
                }

                // The launcher check must run before clearPromotion so the launcher it adopts as
                // currentWidget is dismissed there.
                if (promotionFragment != null && promotionFragment.getTag().equals(ABPromotionLoader.WALKME_FRAGMENT_LAUNCHER)) {
                    checkLauncherDismiss(url, promotion);
                }

                clearPromotion();

                EventTracker.sendPromoClickWithCta(promotion, ctaId, url);

                if (!promotion.getPromotionEventsData().isManualTrigger() && (url.equals("abbi://never") || url.equals("abbi://maybe"))) {
                    CampaignManager.getInstance().getCampaignStore()
                            .markPresented(promotion.getPromotionId());
                }

                // The client is notified once for each CLIENT_CALLBACK action, so two such actions
                // produce two notifications.
                if ((campaignInfoListener != null) && promotion.isShoutout()) {
                    // promotion can have action URLs, looking for client callback
                    if (promotion.getActions() != null && !promotion.getActions().isEmpty()) {
                        for (CampaignAction action : promotion.getActions()) {
                            if (action.getName().equals("CLIENT_CALLBACK")) {
                                notifyCampaignDismissed(promotion);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPreviousStep() {
                //on click element action
                if (promotion.isWalkthrough()) {
                    try {
                        // Step click errors are swallowed so the previous-step move still happens.
                        EventTracker.sendStepClick((PromotionConfig) promotion, walkThroughPlayer.getCurrentStep(), walkThroughPlayer.getPreviousStep(), 0);
                    } catch (Exception ex) {
                    }
                    if (walkThroughPlayer != null) {
                        walkThroughPlayer.previousStep();
                    }
                    // The widget is dismissed after the player has been told to go back.
                    dismissWidget(true);
                }
            }


            @Override
            public void onNextStep() {
                //onClickNext
                if (promotion.isWalkthrough()) {
                    try {

                        ProgressStep currentStep = walkThroughPlayer.getCurrentStep();

                        // The last argument is 1 when the current step was clicked, otherwise 0.
                        EventTracker.sendStepClick((PromotionConfig) promotion, currentStep, walkThroughPlayer.getPreviousStep(),
                                (currentStep.getPromotionEventsData().wasClicked() ? 1 : 0));
                    } catch (Exception ex) {
                    }
                    if (walkThroughPlayer != null) {
                        walkThroughPlayer.advance();
                    }
                    // The widget is dismissed after advancing, so the old widget is closed last.
                    dismissWidget(true);
                }
            }
        });
    }

    /**
     * Handle client-facing callbacks
     */
    private void notifyCampaignDismissed(WMPromotionObject promotion) {

        // The attribute maps are copied into new HashMaps, so the listener gets a snapshot that
        // later attribute changes do not alter.
        if (null != campaignInfoListener) {

            WMCampaignInfo campaignCallbackObject = new WMCampaignInfo(
                    SdkState.getInstance().getSessionId(),
                    promotion.getLastCta(),
                    String.valueOf(promotion.getLastCtaId()),
                    String.valueOf(promotion.getPromotionId()),
                    new HashMap<>(SdkState.getInstance().getAttributes().getUserAttributes()),
                    new HashMap<>(SdkState.getInstance().getAttributes().getCampaignAttributes()));
            campaignInfoListener.onCampaignDismissed(campaignCallbackObject);
        }
    }

    /**
     * Handle Post Campaigns Actions
     */
    public void checkActions(final WMPromotionObject promotion) {

        // Runs 500 ms later on the Looper of the thread that calls it. Only actions of type
        // post_action count: SAFE_START hands its URL to ClickRouter, and CLIENT_CALLBACK notifies
        // the client when a listener is set. If no SAFE_START was handled, the player reference
        // for this walkthrough is dropped so decide() can run again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != promotion) {
                        boolean wasUserActionHandled = false;

                        // The action list is read again on each pass, so a promotion with no
                        // actions ends the loop at once.
                        for (int i = 0; i < promotion.getActions().size(); i++) {
                            CampaignAction action = promotion.getActions().get(i);

                            if (action.getType().equals("post_action")) {
                                long promotionID = promotion.getPromotionId();


                                if (action.getName().equals("SAFE_START")) {
                                    String url = action.getUrl();
                                    Logger2.info("Campaign %s has post action CTA %s", promotionID, url);

                                    // Before either link type is handled, the current promotion is
                                    // cleared so the new navigation or campaign starts from a
                                    // clean state.
                                    if (ClickRouter.isSafeStartLink(url)) {
                                        clearPromotion();
                                        ClickRouter.handleSafeStart(url, PromotionEventsData.PromotionEventsHolder.CONNECT_TO_CAMPAIGN, promotionID, promotion.getCls().getName());
                                    } else if (ClickRouter.isCustomLink(url)) {
                                        clearPromotion();
                                        ClickRouter.handleCustomLink(url);
                                    }

                                    // Marked handled even when the URL was neither a safe start
                                    // nor a custom link.
                                    wasUserActionHandled = true;

                                } else if (action.getName().equals("CLIENT_CALLBACK") && null != campaignInfoListener) {
                                    notifyCampaignDismissed(promotion);
                                }
                            }
                        }

                        // Release the player of a finished walkthrough when no post action took over
                        if (!wasUserActionHandled && walkThroughPlayer != null &&
                                promotion.isWalkthrough() &&
                                promotion.getPromotionId() == walkThroughPlayer.getPromotionId()) {
                            // The reference is only dropped, not stopped or destroyed, and only
                            // when the player still belongs to this walkthrough.
                            walkThroughPlayer = null;
                        }
                    }

                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                }
            }
        }, 500);
    }


    public void sendSlideImpression(WMPromotionObject promotion, int ctaId, int slidePosition, int ctaPosition) {

        // Both indices are null for non-walkthroughs or when no player exists; otherwise they are
        // positions in the step list, or -1 for a step not found.
        final Integer indexOfDismissedStep;
        final Integer indexOfCurrentStep;
        // determined by position in collection

        if (promotion.isWalkthrough()) {

            PromotionConfig walkThrough = (PromotionConfig) promotion;
            if (walkThroughPlayer != null) {
                // The player's current step fills the dismissed index and its previous step fills
                // the current index.
                indexOfDismissedStep = walkThrough.getSteps().indexOf(walkThroughPlayer.getCurrentStep());
                indexOfCurrentStep = walkThrough.getSteps().indexOf(walkThroughPlayer.getPreviousStep());
            } else {
                indexOfDismissedStep = null;
                indexOfCurrentStep = null;
            }
        }
        else {
            indexOfDismissedStep = null;
            indexOfCurrentStep = null;
        }

        // The CTA id and slide and CTA positions are passed through unchanged.
        EventTracker.sendSlideImpression(promotion, indexOfDismissedStep, indexOfCurrentStep, ctaId, slidePosition, ctaPosition);
    }

    public void sendSlideClick(WMPromotionObject promotion, int ctaId, int slidePosition, int ctaPosition) {

        // Same index rules as sendSlideImpression: null without a walkthrough player, -1 for a
        // step not in the list.
        final Integer indexOfDismissedStep;
        final Integer indexOfCurrentStep;
        // determined by position in collection

        if (promotion.isWalkthrough()) {

            PromotionConfig walkThrough = (PromotionConfig) promotion;
            if (walkThroughPlayer != null) {
                // As in sendSlideImpression, the current step fills the dismissed index and the
                // previous step fills the current index.
                indexOfDismissedStep = walkThrough.getSteps().indexOf(walkThroughPlayer.getCurrentStep());
                indexOfCurrentStep = walkThrough.getSteps().indexOf(walkThroughPlayer.getPreviousStep());
            } else {
                indexOfDismissedStep = null;
                indexOfCurrentStep = null;
            }
        }
        else {
            indexOfDismissedStep = null;
            indexOfCurrentStep = null;
        }

        // Passed through with the same arguments as the impression, only through sendSlideClick.
        EventTracker.sendSlideClick(promotion, indexOfDismissedStep, indexOfCurrentStep, ctaId, slidePosition, ctaPosition);
    }


    @Override
    public void onPromotionDismissed(BaseWidgetView promotionFragment, WMPromotionObject promotion) {

        // The widget is dismissed first; then the player is stopped and dropped so decide() is no
        // longer blocked.
        dismissWidget(true);

        if (walkThroughPlayer != null) {

            walkThroughPlayer.stop();
            walkThroughPlayer = null;
        }
    }


    @Override
    public void onBroadcast(final String key, final Bundle values) {
        //events gathered when we need to decide on what campaign to show to the user

        executor.execute(new Runnable() {
            @Override
            public void run() {

                Logger2.verbose("onBroadcastEvent() run() = called with key: %s", key);

                // Each broadcast is handled on the executor, so the sender returns before any of
                // these branches run.
                switch (key) {
                    /* Indicates transition animation is over */
                    case "walkme.sdk.BUS_KEY_FINISHED_TRANSITION":
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_FINISHED_TRANSITION");
                        // The screen counts as static again, which lets decide() continue past its
                        // screen check.
                        screenStatic = true;
                        if (null != snapshotWatcher) {
                            snapshotWatcher.stop();
                        }
                        break;

                    case "walkme.sdk.PROMOTION_DESTROYED":
                        // Received but handled as a no-op.
                        break;

                    case "walkme.sdk.UI_CHANGED":
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_UI_CHANGED");
                        // Only logged; this key does not run decide().
                        break;

                    /* We will destroy campaigns if activity decides to call hide */
                    case "walkme.sdk.DESTROY_ALL_CAMPAIGNS":
                        /*
                         * If the HA is trying to hide the SDK, Spotlights will stop it too
                         */
                        try {
                            // Blocks the executor thread for 100 ms before the spotlight is
                            // dismissed; the field itself is not nulled here.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        if (spotlight != null) {
                            spotlight.dismiss();
                        }
                        break;

                    /* We want to wait for data instead of decide constantly. */
                    case "walkme.sdk.DATA_FETCHED":
                        // Unblocks decide(), but this branch does not run a decide cycle itself.
                        dataNotFetched = false;
                        break;

                    /* Main window navigation check */
                    case "walkme.sdk.BUS_KEY_SAFE_START_URL_EXECUTED":
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_SAFE_START_URL_EXECUTED");
                        // Blocks new promotions until FINISHED_TRANSITION sets the flag again.
                        screenStatic = false;
                        break;

                    /* Apply any configuration changes when possible */
                    case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                        // A running walkthrough is stopped, otherwise campaigns are reloaded; the
                        // cache flush waits for the next decide().
                        configChanged = true;
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_CONFIGURATION_CHANGE");
                        if (walkThroughPlayer != null) {
                            walkThroughPlayer.stop();
                        } else {
                            CampaignManager.getInstance().reload();
                        }
                        break;

                    /* Indicates platform activity is paused */
                    case "walkme.sdk.ACTIVITY_PAUSED":
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_ACTIVITY_PAUSED");
                        // The next syncLauncher re-reads launcher visibility from the activity
                        // that is current then.
                        launcherVisible = false;
                        break;

                    case "walkme.sdk.WALKTHROUGH_CALL_DISMISS":
                        Logger2.verbose("onBroadcastEvent() called with event: Events.BUS_KEY_WALKTHROUGH_CALL_DISMISS");
                        // Clears the widget and destroys any player.
                        clearPromotion();
                        break;


                /* Call decide that actually decides on of static or dynamic promotions */
                    default:
                        Logger2.verbose("onBroadcastEvent() called with event: Events.DEFAULT");
                        // Uses fresh decide data from IdleTimer and ignores the broadcast bundle.
                        decide(IdleTimer.getInstance().getDecideData());
                        break;
                }
            }
        });
    }

    /**
     * Remove reference to the last promotion fragment that was shown (keep reference as long as the fragment was displayed).
     *
     * @param immediate passed on to the fragment's dismiss.
     */
    public void dismissWidget(boolean immediate) {
        // Null is kept after dismissal, so repeated calls are harmless.
        if (currentWidget != null) {
            currentWidget.dismiss(immediate);
            currentWidget = null;
        }
    }

    /**
     * Construct the walkthrough player and start walkthrough sequence from index given.
     *
     * @param walkThroughConfiguration - the WalkThrough to play
     * @param index                    - the index of the walkthrough step to start playing
     * @return true if walkthrough was started successfully, false otherwise
     */
    public boolean startWalkThrough(PromotionConfig walkThroughConfiguration, int index) {

        // If a widget is showing, the current promotion is cleared and this walkthrough is
        // deferred for decide() to retry; false is returned. Otherwise a player is created only
        // when none exists; an existing player means the request is ignored and false is returned.
        if (BaseWidgetView.isShowing()) {
            // We are trying to start a new Walkthrough, while another is running
            clearPromotion();
            // clearPromotion has already dropped any player, so the deferred walkthrough can start
            // on a later cycle.
            deferredWalkThrough = walkThroughConfiguration;
            return false;
        }

        if (walkThroughPlayer == null) {
            // This manager is the player's step listener, so player events arrive in the callbacks
            // above.
            walkThroughPlayer = new WalkThroughPlayer(this);
            walkThroughPlayer.startWalkThrough(walkThroughConfiguration, index);
            // lastPromotion is set only when a new player was actually created.
            lastPromotion = walkThroughConfiguration;
            return true;
        }
        return false;
    }


    /**
     * This method starts promotion which can be a walkthrough or regular shoutout.
     *
     * @param wmPromotionObject - the promotion to start showing
     */
    public boolean startPromotion(WMPromotionObject wmPromotionObject, PromotionEventsData.PromotionEventsHolder trigger) {

        // The trigger is stored first because isWithinLimits and the event tracking read it from
        // the promotion later.
        wmPromotionObject.getPromotionEventsData().setTrigger(trigger);

        if (wmPromotionObject.isWalkthrough()) {

            PromotionConfig walkThrough = (PromotionConfig) wmPromotionObject;

            // If can't start by step skip, start from beginning.
            boolean result = tryStartWalkThrough(walkThrough);
            // A manually triggered walkthrough with no relevant step falls back to step 0.
            if (!result && wmPromotionObject.getPromotionEventsData().isManualTrigger()) {
                return startWalkThrough(walkThrough, 0);
            }
            return result;
        }

        if (wmPromotionObject.isLauncher()) {
            // A launcher becomes CampaignManager's launcher and is marked visible; it does not
            // replace lastPromotion.
            CampaignManager.getInstance().setLauncher(wmPromotionObject);
            launcherPromotionId = wmPromotionObject.getPromotionId();
            launcherVisible = true;
        } else {
            CampaignManager.getInstance().setActivePromotion(wmPromotionObject);
            lastPromotion = wmPromotionObject;
        }

        // true is returned once the promotion is handed to the loader, even if the loader later
        // reports it was not shown.
        presentPromotion(wmPromotionObject);
        return true;
    }

    /**
     * Tries to start a walkthrough sequence by looking for the most relevant step based on current activity,
     * or try to start by specific step ID. Will update the entry type of the started step.
     *
     * @param walkThrough - the Walkthrough PromotionConfig configuration needs to be started
     * @return true if a step to start a specific step in Walkthrough or showing a relevant step in it
     */
    private boolean tryStartWalkThrough(PromotionConfig walkThrough) {

        // A pending step index takes priority over searching for a relevant step. true is returned
        // once startWalkThrough has been called, whatever it returned.
        if (hasStepIndex()) {
            try {
                // Logged 1-based: a pending index of 0 is logged as 1.
                Logger2.info("Walkthrough will start from specific step index (%s)", pendingStepIndex + 1);
                // Any exception here clears pendingStepIndex, so the next attempt falls back to
                // the relevant-step search.
                walkThrough.getStep(pendingStepIndex).getPromotionEventsData().setEntryType(PromotionEventsData.EntryType.SELECTED_STEP);
                startWalkThrough(walkThrough, pendingStepIndex);
                return true;
            } catch (Exception e) {
                Logger2.error("cant start from stepId, error is: " + e);
                pendingStepIndex = null;
                return false;
            }
        }

        Integer relevantStepIndex = findRelevantStep(walkThrough, true);
        if (null != relevantStepIndex) {
            Logger2.info("Walkthrough will start from relevant step index (%s)", relevantStepIndex + 1);
            // Example: a relevant index of 2 is tagged RELEVANT and logged as 3; index 0 is tagged
            // DEFAULT.
            walkThrough.getStep(relevantStepIndex).getPromotionEventsData()
                    .setEntryType(relevantStepIndex > 0 ?
                            PromotionEventsData.EntryType.RELEVANT :
                            PromotionEventsData.EntryType.DEFAULT);
            startWalkThrough(walkThrough, relevantStepIndex);
            return true;
        }
        return false;
    }

    /**
     * Runs a decide cycle on the executor
     */
    public void decideAsync() {
        // The same decide cycle a broadcast's default branch runs, using fresh decide data.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                decide(IdleTimer.getInstance().getDecideData());
            }
        });
    }

    /**
     * Stores the promotion to be started on the next decide cycle and clears the current one.
     *
     * @param walkThrough - the id of the promotion to start
     * @param trigger     - the trigger the promotion is started with
     * @param sourceId    - sent with the promotion's events
     * @param cta         - sent with the promotion's events
     * @param stepId      - the step index to start from
     */
    public void startPending(long walkThrough, PromotionEventsData.PromotionEventsHolder trigger, long sourceId, String cta, Integer stepId) {
        // All pending values are stored before clearPromotion so the next decide(), with no widget
        // showing, starts the pending promotion; a null stepId means search for a relevant step.
        pendingPromotionId = walkThrough;
        pendingTrigger = trigger;
        pendingSourceId = sourceId;
        pendingCta = cta;
        pendingStepIndex = stepId;

        // For the API trigger, a plain promotion still shown is reported as cancelled with a CTA
        // id of -1 before it is cleared.
        if (trigger == PromotionEventsData.PromotionEventsHolder.TRIGGER_API) {
            if (lastPromotion != null && !lastPromotion.isWalkthrough()) {
                // Indicates cancelled
                EventTracker.sendPromoClickWithCta(lastPromotion, -1, "abbi://cancel");
            }
        }

        clearPromotion();
    }


    /**
     * Dismisses the current widget and stops the running walkthrough.
     */
    public void clearPromotion() {
        // Unlike stop() in other paths, the player is destroyed here before its reference is
        // dropped.
        dismissWidget(true);
        lastPromotion = null;
        drawingPromotion = false;

        if (walkThroughPlayer != null) {
            walkThroughPlayer.destroy();
            walkThroughPlayer = null;
        }
    }

    public void clearDeferred() {
        // Drops a deferred walkthrough so decide() no longer retries it.
        deferredWalkThrough = null;
    }

    public void advanceWalkThrough() {
        // Does nothing when no walkthrough is running.
        if (walkThroughPlayer != null) {
            walkThroughPlayer.advance();
        }
    }

    public WMPromotionObject getLastPromotion() {
        // May be null after clearPromotion or before anything was started.
        return lastPromotion;
    }

    public boolean isWidgetVisible() {
        // A widget counts as visible only when its view exists and is shown.
        return (currentWidget != null && currentWidget.getView() != null && currentWidget.getView().isShown());
    }

    public boolean isLauncherVisible() {
        // Reflects the value from the last sync, launcher start or pause broadcast.
        return launcherVisible;
    }

    public void stopSnapshotWatcher() {
        // Instance method acting on the shared static watcher.
        if (null != snapshotWatcher) {
            snapshotWatcher.stop();
        }
    }

    static void stopSnapshots() {
        // Does nothing before a PromotionManager has been constructed.
        if (null != snapshotWatcher) {
            snapshotWatcher.stop();
        }
    }

    static void startSnapshots() {
        // Does nothing before a PromotionManager has been constructed.
        if (null != snapshotWatcher) {
            snapshotWatcher.start();
        }
    }
}
