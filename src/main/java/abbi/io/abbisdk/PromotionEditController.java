/*
 * Runs the edit mode of a walkthrough promotion. The constructor that takes a step records the
 * promotion as shown and clicked, starts the walkthrough at the given bubble and subscribes to its
 * step callbacks. On each step event the controller switches the capture-mode bubble style. On a
 * highlighted step with a target it places a SpotlightView over the clicked element that lets
 * touches inside the target through. Lifting a finger over the bubble, or showing the overlay,
 * opens an edit menu with recapture, step insertion, save and discard. attach turns action mode on
 * and registers with the overlay, and detach reverses both, drops the step listener and removes
 * the spotlight.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PromotionEditController extends LauncherBase implements WalkThroughPlayer.StepListener, TourVisibilityCallbacks {
    /**
     * The spotlight built in onStepExit, or null; removeOverlay detaches it and clears the field.
     */
    private SpotlightView overlay;
    private PromotionConfig step = null;
    /**
     * Counts onStepReady calls over this controller's whole life; it is never reset in this class,
     * so the threshold of 20 counts calls across all steps.
     */
    private int viewCount = 0;
    private PromotionManager manager;

    public PromotionEditController(SdkComponents sdk) {
        super(sdk);
        manager = PromotionManager.getInstance();
        overlay = null;
    }

    /**
     * step must also be a WMPromotionObject, otherwise the cast in trackPromotion throws.
     */
    public PromotionEditController(SdkComponents sdk, PromotionConfig step, int bubble) {
        this(sdk);
        this.step = step;
        trackPromotion((WMPromotionObject) step);
        attachStep(step, bubble);
    }

    private void attachStep(PromotionConfig step, int bubble) {
        step.setCurrentIndex(bubble); // the step edited, also while its start waits for a shown campaign
        PromotionManager.getInstance().startWalkThrough(step, bubble);
        PromotionManager.getInstance().addStepListener(this);
    }

    /**
     * Records the promotion as both shown and clicked, keyed by a one-id set; nothing is recorded
     * when no tracker exists.
     */
    private void trackPromotion(WMPromotionObject promo) {
        Set<Long> promotionIds = new HashSet<>();
        promotionIds.add(promo.getPromotionId());
        if (CampaignManager.getInstance().getTracker() != null) {
            CampaignManager.getInstance().getTracker().recordShown(promo, promotionIds);
            CampaignManager.getInstance().getTracker().recordClicked(promo, promotionIds);
        }
    }

    /**
     * Builds the edit menu around the last promotion's step index, which is 0 when there is no
     * last promotion.
     */
    private void showEditMenu(final Context context) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

            int stepIndex = 0;
            if (manager.getLastPromotion() != null)
                stepIndex = ((PromotionConfig) manager.getLastPromotion()).getStepIndex();
            final int bubble = stepIndex;

            String[] cases = {
                    "Recapture step",
                    "Add step before",
                    "Add step after",
                    "Save all edits",
                    "Discard all edits"
            };

            // Without a current walk-through step the recapture item is dropped, leaving four
            // items.
            if (manager.getLastPromotion() == null || !manager.getLastPromotion().isCurrentStepWT()) {
                cases = Arrays.copyOfRange(cases, 1, 5);
            }

            dialogBuilder.setItems(cases, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // the recapture item is left out of the list when the current step isn't a walk-through step
                    int offset = 0;
                    if (manager.getLastPromotion() == null || !manager.getLastPromotion().isCurrentStepWT())
                        offset = 1;

                    // For example, in the four-item list "Add step before" arrives as which 0 and,
                    // with offset 1, runs case 1.
                    switch(which + offset) {
                        case 0:
                            Logger2.debug("Recapture step");
                            sendAction("recapture_step");
                            pushScreen(new StepCaptureLauncher(sdk, step, bubble, bubble, 1));
                            break;
                        case 1:
                            Logger2.debug("Add step before");
                            sendAction("add_step_before");
                            pushScreen(new StepCaptureLauncher(sdk, step, bubble, bubble, 2));
                            break;
                        case 2:
                            Logger2.debug("Add step after");
                            sendAction("add_step_after");
                            // The step is inserted after the edited one: editing bubble 2 captures
                            // the new step at index 3. The last argument is 1, 2 or 3 for
                            // recapture, before and after.
                            pushScreen(new StepCaptureLauncher(sdk, step, bubble, bubble + 1, 3));
                            break;
                        case 3:
                            Logger2.debug("Save all edits");
                            saveEdits();
                            dismissAllCampaigns();
                            break;
                        case 4:
                            Logger2.debug("Discard all edits");
                            dismissAllCampaigns();
                            confirmUnsavedEdits();
                            break;
                    }

                    // Whatever the choice, campaigns are dismissed and the spotlight removed
                    // afterwards; for discard this dismisses campaigns a second time.
                    dialog.dismiss();

                    dismissAllCampaigns();
                    removeOverlay();
                }
            });


            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject cancel = new JSONObject();
                        cancel.put("action", "cancel_pm_menu");
                        cancel.put("origin", "edit");
                        PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, cancel);
                    } catch(Exception e) {
                        Logger2.error(e.getMessage());
                    }

                    dialog.dismiss();
                }
            });

            final AlertDialog.Builder finalDialogBuilder = dialogBuilder;
            // The dialog is shown through a main-looper post, titled "Edit", with
            // describePromotion's text.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialog(finalDialogBuilder, "Edit", describePromotion((WMPromotionObject) step));
                }
            });
        } catch(Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Builds a power-mode event from the action; the promotion id, type, revision, step index and
     * edit count are added only when a step is set. Failures are logged, not thrown.
     */
    private void sendAction(String action) {
        try {
            JSONObject evt = new JSONObject();
            evt.put("action", action);

            if (step != null) {
                evt.put("promotion_id", step.getPromotionId());
                evt.put("promotion_type", step.getCls().getName());
                evt.put("promotion_revision_id", step.getPromotionRevisionId());
                evt.put("step_idx", step.getStepIndex());
                evt.put("num_of_edits", step.getEditCount());
            }

            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, evt);
        } catch(Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Builds a label such as "\"Tour\" (2/4) " for step index 1 of 4 steps. A promotion that is
     * not a walkthrough yields only the opening quote.
     */
    private String describePromotion(WMPromotionObject promotion) {
        StringBuilder summary = new StringBuilder();
        summary.append("\"");
        try {
            if (promotion.isWalkthrough()) {
                PromotionConfig pw = (PromotionConfig) promotion;

                summary.append(promotion.getName());
                summary.append("\"");
                summary.append(" (");
                summary.append(pw.getStepIndex() + 1);
                summary.append("/");
                summary.append(pw.getStepCount());
                summary.append(") ");
            }
        } catch(Exception e) {
            Logger2.error(e.getLocalizedMessage());
        }

        return summary.toString();
    }

    private void showStepNotFound() {
        final Context context = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // The title shows the step number counting from 1, so step index 4 reads "Can't Find Step
        // - 5".
        dialogBuilder.setTitle("Can't Find Step - " + (((PromotionConfig) manager.getLastPromotion()).getStepIndex() + 1));

        ProgressStep step = ((PromotionConfig)manager.getLastPromotion()).getCurrentStep();
        // The screen and text lines are added only when a current step exists.
        if (step != null) dialogBuilder.setMessage("Screen: " + step.getStepData().getScreen() + "\nText: " + step.getSettings().getClickedElement().getText());

        // "Edit Walk-thru" reopens the edit menu; "ok, got it" does nothing beyond closing the
        // dialog.
        dialogBuilder.setPositiveButton("Edit Walk-thru", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showEditMenu(context);
            }
        });

        dialogBuilder.setNegativeButton("ok, got it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        showDialog(dialogBuilder);
    }

    private void removeOverlay() {
        if (overlay != null) {
            ViewUtils2.removeViewFromParent(overlay);
            overlay = null;
        }
    }

    /**
     * Sends the save event, then pushes the save screen with the step's name, id and the step
     * itself; a failure to push is only logged.
     */
    private void saveEdits() {
        sendAction("save_edits");

        try {
            pushScreen(new SaveEditsAction(sdk, step.getName(), step.getPromotionId(), step));
        } catch (Exception e) {
            Logger2.error("Failed to save edits: %s", e.getMessage());
        }
    }

    /**
     * Asks before discarding edits: saving runs saveEdits, while discarding sends its event and
     * opens a preview of the step. The dialog is shown through a main-looper post.
     */
    private void confirmUnsavedEdits() {
        final Activity context = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setTitle("You Have Unsaved Edits");
        dialogBuilder.setMessage("Save your changes before you go. Unsaved changes will be lost");
        dialogBuilder.setPositiveButton("save edits", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveEdits();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("discard edits", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                //discard edits and preview
                sendAction("discard_edits");
                pushScreen(new PowerModePreviewController(sdk, step));
                dialog.dismiss();
            }
        });
        final AlertDialog.Builder finalDialogBuilder = dialogBuilder;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(finalDialogBuilder);
            }
        });
    }

    private void showCurrentEditMenu() {
        showEditMenu(ActivityTracker2.getInstance().getCurrentActivity());
    }

    /**
     * A finger lifted over the bubble opens the edit menu.
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        // Only a finger lifted over the bubble, as handleTouch judges it, opens the menu.
        if (e.getAction() == MotionEvent.ACTION_UP && handleTouch(e)) {
            showCurrentEditMenu();
        }
    }

    @Override
    public void attach() {
        super.attach();
        // Turned off again in detach.
        SdkController.getInstance().setActionMode(true);

        // Overlay callbacks are registered only when a controller exists. The summary style, with
        // the edit panel on the step, is skipped on the promotions list activity.
        if (getController() != null) {
            sdk.getOverlay().addListener(this);

            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (step != null && !(activity instanceof WMPromotionsActivity)) {
                BubbleStyle style= BubbleStyles.createWalkthroughStyle(new PromotionSummary(step, true, true, false));
                sendEvent(style);
            }
        }
    }

    @Override
    public void detach() {
        // A detached editor no longer hears the overlay (its menu would open over the next screen)
        // nor the walkthrough's steps.
        if (isSdkActive()) {
            sdk.getOverlay().removeListener(this);
        }
        PromotionManager.getInstance().removeStepListener(this);
        super.detach();
        // Action mode is turned off only after the base class has detached.
        SdkController.getInstance().setActionMode(false);

        removeOverlay();

    }

    @Override
    public void onPromoShown(PromotionConfig promotion) {

    }

    /**
     * Each call counts, even while the SDK is inactive, because the count is incremented before
     * that check.
     */
    @Override
    public void onStepReady(PromotionConfig promotion, ProgressStep step) {
        ++viewCount;

        if (!isSdkActive())
            return;

        //stop showing the recording bubble after 20 attempts on a step that isn't actionable
        if (!step.getSettings().isInteractive() && !step.getSettings().isAutoAdvance() && viewCount >= 20) {
            // The failure style and the "not found" dialog appear once, on exactly the 20th call;
            // from the 21st call the method returns without sending any style.
            if (viewCount == 20) {
                BubbleStyle style= BubbleStyles.createForCaptureMode(false);
                sendEvent(style);

                showStepNotFound();
            }

            return;
        }

        // Any step that is interactive or auto-advancing, or any call before the 20th, shows the
        // active capture style.
        BubbleStyle style= BubbleStyles.createForCaptureMode(true);
        sendEvent(style);
    }

    @Override
    public void onStepExit(PromotionConfig promotion, ProgressStep oldStep, ProgressStep currentStep, ClickedElement clicked) {

        // Leaving a step always resets the capture style before any spotlight is placed.
        BubbleStyle style= BubbleStyles.createForCaptureMode(false);
        sendEvent(style);

        try {

            if (currentStep.isHighlighted() && currentStep.hasTarget()) {
                Activity context = ActivityTracker2.getInstance().getCurrentActivity();
                final Rect bounds = new Rect();

                // Stored bounds from the element data are used when present; otherwise the live
                // view's visible rectangle on screen is used.
                if (clicked.hasBounds()) {
                    clicked.getElementData().getRect().round(bounds);
                } else {
                    clicked.getViewFinder().getView().getGlobalVisibleRect(bounds);
                }

                removeOverlay();
                final ViewGroup sourceView;
                boolean hasOverlay = ViewUtils2.hasOverlayView();
                // With an overlay view, the bounds are shifted into the clicked view's root
                // coordinates: for a root at (0,100), bounds (10,150,60,200) become
                // (10,50,60,100), and the spotlight takes the root's size.
                if (hasOverlay) {
                    sourceView = (ViewGroup) ViewUtils2.getOverlayView();
                    View otherDecoractor = ViewUtils2.findRootView(clicked.getViewFinder().getView());

                    int offset[] = new int[2];
                    otherDecoractor.getLocationInWindow(offset);

                    bounds.left -= offset[0];
                    bounds.right -= offset[0];
                    bounds.top -= offset[1];
                    bounds.bottom -= offset[1];

                    overlay = new SpotlightView(context, bounds, otherDecoractor.getWidth(), otherDecoractor.getHeight(), null, true);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(otherDecoractor.getWidth(),
                            otherDecoractor.getHeight());
                    overlay.setLayoutParams(params);
                } else {
                    // Without an overlay view, the spotlight covers the activity's decor view
                    // using the screen bounds unchanged.
                    sourceView = (ViewGroup) ViewUtils2.findTargetDecorView(context);
                    overlay = new SpotlightView(context, bounds,
                        sourceView.getWidth(), sourceView.getHeight(),
                    null, true);
                }

                sourceView.addView(overlay);
                overlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // A touch inside the target, tested with screen coordinates or, with an
                        // overlay view, with the view's own coordinates, removes the spotlight,
                        // clears the promotion and is passed on by returning false; touches
                        // elsewhere are consumed by returning true.
                        if (bounds.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()) ||
                                (hasOverlay && bounds.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                            removeOverlay();

                            PromotionManager.getInstance().clearPromotion();
                            return false;
                        }

                        return true;
                    }
                });
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    @Override
    public void onPromoFinished(PromotionConfig promotion) {
    }

    @Override
    public void onBroadcast(String event, Bundle args) {
        super.onBroadcast(event, args);
    }

    @Override
    public void onStepIndexChanged(PromotionConfig promo, int step) {
        //update summary

        BubbleStyle style= BubbleStyles.createWalkthroughStyle(new PromotionSummary(promo, false, true, false));
        sendEvent(style);
    }

    @Override
    public void onShown() {
        showCurrentEditMenu();
    }

    @Override
    public void onHidden() {
        // Sends a step-info event for the current walkthrough step, then shows a summary with that
        // step selected; promotions that are not walkthroughs are ignored.
        WMPromotionObject promo = manager.getLastPromotion();

        if (promo.isWalkthrough()) {
            PromotionConfig step = (PromotionConfig)promo;

            try {
                JSONObject evt = new JSONObject();
                evt.put("action", "wt_step_info");
                evt.put("promotion_id", promo.getPromotionId());
                evt.put("promotion_revision_id", promo.getPromotionRevisionId());
                evt.put("step_type", step.getCurrentStep().getType());
                evt.put("step_idx", step.getStepIndex());
                evt.put("origin", "edit");
                PowerModeTracker.getInstance().sendPowerModeEvent("pm_action",sdk, evt);
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }

            PromotionSummary summary = new PromotionSummary(step, true, false, false);
            summary.setSelectedIndex(step.getStepIndex());

            BubbleStyle style = BubbleStyles.createWalkthroughStyle(summary);
            sendEvent(style);
        }
    }

    @Override
    public void onPromoStopped(PromotionConfig promotion) {}

    @Override
    public void onPromoCompleted(final PromotionConfig promotion) {
        try {
            // When the completed promotion has no edits, the last promotion is started again with
            // its own trigger; failures are logged.
            if (promotion.getEditCount() == 0) PromotionManager.getInstance().startPromotion(manager.getLastPromotion(), manager.getLastPromotion().getPromotionEventsData().getTrigger());
        } catch (Exception e) {
            Logger2.error("Failed to handle post actions: " + e.getLocalizedMessage());
        }
    }
}
