/*
 * Runs the power-mode preview of one campaign. It fetches the campaign, starts it through
 * PromotionManager, and keeps the floating bubble in step by sending BubbleStyles events while the
 * walkthrough moves. Touching the bubble, or the overlay being shown, opens a preview menu. From
 * that menu the user can refresh, go to a step, change language, edit steps, pick another campaign
 * or stop. Broadcasts from the campaign list either choose one campaign to preview (state 1) or a
 * set of promotions and goals to simulate (state 2). The fields promotion, startingStepIndex,
 * autoPauseSteps and stepsShown are shared by the dialogs and callbacks, so each refresh reuses
 * the choices that earlier dialogs left behind.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Hears both the overlay's show/hide callbacks and the walkthrough player's step callbacks. It
 * joins the overlay in attach and the step listeners when a walkthrough starts, and leaves both in
 * detach.
 */
public class PowerModePreviewController extends LauncherBase
        implements
        TourVisibilityCallbacks,
        WalkThroughPlayer.StepListener {
    /**
     * The campaign under preview. A successful refresh replaces it with the fetched copy, and a
     * preview-chosen broadcast replaces it with the store's entry for the chosen id.
     */
    private WMPromotionObject promotion = null;
    /**
     * Labels of the menu currently shown. The click handler matches on label text, not position,
     * because the list changes with editability and multi-language support.
     */
    private String[] actionMenuItems;
    /**
     * Number of onStepReady calls since the last step exit or preview start. Reaching 20 for a
     * step whose target is not found triggers the not-found dialog.
     */
    private int                    stepsShown     = 0;
    /**
     * Taken once when the controller is built. Other methods call PromotionManager.getInstance()
     * directly.
     */
    private PromotionManager       previewManager = PromotionManager.getInstance();
    /**
     * The spotlight added over an automated, highlighted step. clearHighlight removes it and
     * resets this to null, so at most one is kept here at a time.
     */
    private SpotlightView highlightView = null;
    /**
     * Zero-based step picked in Go to Step, or null to start through startPromotion. It is only
     * ever assigned there, so once set, every later preview and refresh starts a walkthrough at
     * that step.
     */
    private Integer startingStepIndex = null;
    /**
     * The overlay was shown while the preview waited to start; its menu opens once it has.
     */
    private boolean menuPending = false;
    /**
     * Set by the AutoSteps dialog: true pauses automated steps, false lets them play. startPreview
     * copies it onto every automated step.
     */
    boolean autoPauseSteps = false;
    /**
     * Display name of the language to highlight in the language dialog. attach reads it from the
     * config, and choosing a language replaces it.
     */
    private String selectedLanguage;
    /**
     * Maps display names, used as dialog items, to language codes. It is filled from the languages
     * fetch.
     */
    private HashMap<String, String> languageMap;


    /**
     * Builds a controller with no campaign. openCampaignList pushes one of these, and it then
     * waits for the preview-chosen broadcast.
     */
    public PowerModePreviewController(SdkComponents dataProvider) {
        super(dataProvider);
    }

    /**
     * Shows the waiting bubble, then refreshes with editButtonPressed true. A campaign with
     * automated steps therefore asks for the AutoSteps mode before it plays.
     */
    public PowerModePreviewController(SdkComponents dataProvider, PromotionConfig promotion) {
        super(dataProvider);
        this.promotion = promotion;
        sendEvent(BubbleStyles.createWaiting());
        refreshCampaign(true);
    }

    /**
     * Starts the walkthrough directly at stepIndex without fetching it again. The filters are
     * applied first so that only this campaign is left to play.
     */
    public PowerModePreviewController(SdkComponents dataProvider, PromotionConfig promotion, int stepIndex){
        this(dataProvider);
        this.promotion = promotion;
        notifyPromotionSelected(promotion);
        selectStep(promotion, stepIndex);
       }


    /**
     * Builds the dialog subtitle: the quoted name, plus "(current+1/count) " for a walkthrough.
     * For example, current index 2 of 5 steps gives "\"Name\" (3/5) ". A failure on the
     * walkthrough part is logged and the name alone is returned.
     */
    private String describePromotion(WMPromotionObject promotion) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(promotion.getName()).append("\"");
        try {
            if (promotion.isWalkthrough()) {
                PromotionConfig wt = (PromotionConfig) promotion;

                sb.append(" (").append(wt.getCurrentIndex() + 1).append("/").append(wt.getStepCount()).append(") ");
            }
        } catch (Exception ex){
            Logger2.error(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Starts the walkthrough at a zero-based index through the manager's walkthrough entry point.
     */
    private void selectStep(PromotionConfig wt, int index) {
        PromotionManager.getInstance().startWalkThrough(wt, index);
    }


    /**
     * Starts the preview. It resets the step counter, clears any shown campaign, filters out this
     * campaign's id, copies the auto-pause choice, and starts either at the chosen step or
     * normally. For a walkthrough it then registers for step callbacks and sends a summary bubble.
     * shouldRestartPromo is only passed into that summary.
     */
    private void startPreview(final WMPromotionObject promotion, boolean shouldRestartPromo) {
        stepsShown = 0;
        previewManager.clearPromotion(); // the preview takes the place of a campaign on screen, as a refresh's does

        notifyPromotionSelected(promotion);
        boolean isSuccess;

        // The auto-pause flag is copied before starting, so the player sees it on the automated
        // steps from the first one.
        if (promotion instanceof PromotionConfig) {
            for (ProgressStep step : ((PromotionConfig) this.promotion).getSteps()) {
                if (step.isAutomate())
                    step.setAutoPause(autoPauseSteps);
            }
        }

        // The picked step is used only for walkthroughs. Every other type starts from its trigger
        // data.
        if (promotion instanceof PromotionConfig && startingStepIndex != null){
           isSuccess =  PromotionManager.getInstance().startWalkThrough((PromotionConfig) promotion, startingStepIndex);
        }
        else {
             isSuccess = PromotionManager.getInstance().startPromotion(promotion, promotion.getPromotionEventsData().getTriggerData());
        }

        PromotionSummary promotionSummary = null;

        // For a non-walkthrough the summary stays null, and the bubble gets the plain promotion
        // style.
        if (promotion.isWalkthrough()) {
            PromotionConfig wt = (PromotionConfig) promotion;
            // If the first start fails, the walkthrough is started again from step 0. The result
            // of this second start is not checked.
            if (!isSuccess)
                PromotionManager.getInstance().startWalkThrough(wt, 0);

            promotionSummary = new PromotionSummary(wt, false, true, shouldRestartPromo);

            // From here on, onStepExit, onStepIndexChanged and onStepReady drive the bubble.
            // detach removes the listener.
            PromotionManager.getInstance().addStepListener(this);
        }

        sendEvent(BubbleStyles.createForPromotion(promotionSummary));
    }

    /**
     * Shows the edit warning. Pressing "Got it" stores the acknowledgment, so editWalkthrough
     * skips this dialog from then on, and goes straight to the step actions. The dialog is posted
     * to the main looper so callers on any thread can use it.
     */
    private void showEditWarningDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Edit with Caution!");
        builder.setMessage("To avoid conflicts, review this Walk-Thru in the console as you edit.");
        builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    sdk.getDataStore().setEditWarningAcknowledged(true);
                    dialog.dismiss();
                    showStepActionsDialog(context);
                } catch (Exception ex) { Logger2.error(ex.getMessage()); }
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }


    /**
     * Replaces the picker's private selection-divider drawable with the accent color through
     * reflection. If the field cannot be read or set, the error is logged and the default divider
     * stays. The same assignment runs once per child, so a picker with no children is left as it
     * is.
     */
    private void tintNumberPicker(NumberPicker picker) {
        final int childCount = picker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            try {
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(BubbleColors.accentColor));
                dividerField.set(picker, colorDrawable);
                picker.invalidate();
            } catch (Exception e) {
                Logger2.error("Error while trying to access mSelectionDivider via Reflection. error: %s", e.getMessage());
            }
        }
    }



    /**
     * Stores the chosen promotion ids as one string in user settings. Cancel in the simulate
     * dialog removes this key.
     */
    private void saveSimulatePromotions(String promotions) {
        UserSettings.getInstance().writeString("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS", promotions);
    }


    /**
     * Builds a blacklist that holds only the chosen promotion's id and passes it to both the
     * promotion and goal filters. When no filter handler exists, nothing is filtered.
     */
    private void notifyPromotionSelected(WMPromotionObject promoToPlay) {
        Set<Long> promotionsBlackList = new HashSet<>();
        promotionsBlackList.add(promoToPlay.getPromotionId());

        if (CampaignManager.getInstance().getFilterHandler() == null)
            return;

        CampaignManager.getInstance().getFilterHandler().applyPromotionFilter(promoToPlay, promotionsBlackList);
        CampaignManager.getInstance().getFilterHandler().applyGoalFilter(promoToPlay, promotionsBlackList);
    }

    /**
     * Warns that edits to a published walkthrough go live. OK continues to the step actions and
     * Cancel only closes the dialog. No flag is stored, so the warning appears on every edit while
     * the walkthrough is active.
     */
    private void showPublishedWarningDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("This Walk-Thru is published.");
        builder.setMessage("Any edits you make to it will be available to end users as soon as you save them here.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    dialog.dismiss();
                    showStepActionsDialog(context);
                } catch (Exception ex) { Logger2.error(ex.getMessage()); }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    dialog.dismiss();
                } catch (Exception ex) { Logger2.error(ex.getMessage()); }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    /**
     * Stores the chosen goal ids as one string in user settings, next to the promotions string.
     */
    private void saveSimulateGoalIds(String messages) {
        UserSettings.getInstance().writeString("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS", messages);
    }

    /**
     * Reloads the current campaign. It tracks the action, hides the bubble, removes the spotlight,
     * clears the shown campaign and fetches the campaign by id behind a loader. On success it
     * swaps the new copy into the store and this field, then either asks for the AutoSteps mode or
     * restarts the preview. Go to Step and language change pass false, so they skip the prompt and
     * keep the earlier auto-pause choice.
     */
    private void refreshCampaign(final boolean editButtonPressed){
        // Without an sdk nothing is tracked, hidden or fetched.
        if (sdk == null)
            return;

        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put("action", "refresh_campaign");
            if (promotion != null) {
                actionObject.put("promotion_id", promotion.getPromotionId());
                actionObject.put("promotion_type", promotion.getCls().getName());
                actionObject.put("promotion_revision_id", promotion.getPromotionRevisionId());
            }
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
        }
        catch (Exception e){
            Logger2.error(e.getMessage());
        }
        // The bubble is hidden and the old campaign cleared before fetching, so the old step does
        // not stay on screen while the new copy loads.
        sendEvent(BubbleStyles.createHidden());
        clearHighlight();
        previewManager.clearPromotion();

        TokenService tokenService = new TokenService();
        // The loader stays up until one of the two callbacks removes it.
        addLoaderFragment();
        tokenService.fetchCampaigns(String.valueOf(promotion.getPromotionId()), sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.CampaignsCallback() {
            @Override
            public void onFailure() {
                // On failure the loader goes away, an error dialog shows, and the preview is not
                // restarted.
                removeLoaderFragment();
                showErrorDialog("Failed to get campaigns list");
            }

            @Override
            public void onSuccess(ArrayList<WMPromotionObject> campaignsList) {
                // Matches by id. If no fetched campaign matches, the old object stays and the
                // preview still restarts with it.
                for (final WMPromotionObject campaign : campaignsList) {
                    if (campaign.getPromotionId() == promotion.getPromotionId()) {
                        PromotionStore.getInstance().updatePromotion(campaign);
                        promotion = campaign;
                        break;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On the main thread, after the loader's own transaction has run.
                        removeLoaderFragment();
                        // The AutoSteps prompt appears only for campaigns with automated steps and
                        // only when the refresh came from the menu or the constructor. The prompt
                        // restarts the preview after the user chooses.
                        if (promotion.isCampaignHasAutoSteps() && editButtonPressed) {
                            showAutoStepsModeDialog(true);
                        }
                        else{
                            startPreview(promotion, true);
                        }
                    }
                });
                }
        });


                }

    /**
     * Offers recapture, add-before and add-after for the current step of the last started
     * promotion. The cast requires that promotion to be a walkthrough. The chosen action opens the
     * step capture screen.
     */
    private void showStepActionsDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

        final int stepIndex = ((PromotionConfig) previewManager.getLastPromotion()).getCurrentIndex();
        String[] stepsAction = new String[]{"Recapture step", "Add step before", "Add step after"};
        if (!previewManager.getLastPromotion().isCurrentStepWT()) //recapturing is offered only while the current step is a walk-thru step
        {
            // Drops the recapture item, leaving ["Add step before", "Add step after"].
            stepsAction = Arrays.copyOfRange(stepsAction, 1 , stepsAction.length);
        }
        builder.setItems(stepsAction, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Action codes are 1 for recapture, 2 for add before and 3 for add after. For
                    // example, with the current index 4 and "Add step after", the target becomes 5
                    // with code 3.
                    int actionCode = 0;
                    int selectedStepIndex = stepIndex;
                    // align the index with the full list when the recapture item is hidden
                    if (!previewManager.getLastPromotion().isCurrentStepWT() ){
                        ++which;
                    }
                    switch (which) {
                        case 0: {
                            Logger2.debug("Recapture step");
                            actionCode = 1;
                            break;
                        }
                        case 1: {
                            Logger2.debug("Add step before");
                            actionCode = 2;
                            break;
                        }
                        case 2: {
                            Logger2.debug("Add step after");
                            // Adding after places the new step one past the current index.
                            // Recapture and add-before keep the current index.
                            selectedStepIndex++;
                            actionCode = 3;
                            break;
                        }
                    }

                    final int finalSelectedStepIndex = selectedStepIndex;
                    final int finalActionCode = actionCode;

                    // The capture screen receives both the current index and the target index,
                    // along with the action code.
                    final int currentStepIndex = stepIndex;

                    dialog.dismiss();
                    // The capture screen works on this controller's promotion, while the step
                    // index came from the manager's last promotion.
                    pushScreen(new StepCaptureLauncher(sdk, (PromotionConfig) promotion,currentStepIndex ,finalSelectedStepIndex, finalActionCode));
                    sendEvent(BubbleStyles.createHidden());
                    // As the edit menu does: the previewed step goes, so the edited walk-thru
                    // starts as soon as the step is captured.
                    dismissAllCampaigns();
                } catch (Exception ex) { Logger2.error(ex.getMessage()); }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog.Builder finalBuilder = builder;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is titled "Edit", with the campaign description as subtitle, and is
                // posted to the main looper.
                showDialog(finalBuilder, "Edit", describePromotion(promotion));
            }
        });
    }

    /**
     * Shows a title-only error with an OK button on the current activity. It is called straight
     * from callbacks and also posted from openCampaignList.
     */
    private void showErrorDialog(final String error) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(error);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(builder);
    }

    /**
     * Asks whether automated steps play through or pause. Either choice sets autoPauseSteps,
     * tracks it and starts the preview. The Cancel button is added only when shouldRestartPromo is
     * true. A campaign just chosen from the list gets no Cancel, so a mode must be picked there.
     */
    private void showAutoStepsModeDialog(final boolean shouldRestartPromo) {
        try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setItems(new String[]{"AutoSteps mode: Play automatically", "AutoSteps mode: Auto pause"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Item 0 means play automatically and item 1 means auto pause. Any
                            // other position leaves the previous value.
                            switch (which) {
                                case 0:
                                    autoPauseSteps = false;
                                    break;
                                case 1:
                                    autoPauseSteps = true;
                                    break;
                            }
                            try {
                                JSONObject autoStepsActionObject = new JSONObject();
                                autoStepsActionObject.put("action", autoPauseSteps ? "preview_auto_step_pause" : "preview_auto_step_dont_pause");
                                autoStepsActionObject.put("promotion_id", promotion.getPromotionId());
                                PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, autoStepsActionObject);
                            } catch (Exception ex) {
                                Logger2.error(ex.getMessage());
                            }

                            dialog.dismiss();
                            startPreview(promotion, shouldRestartPromo);

                        }
                    });

                    if (shouldRestartPromo) {
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    showDialog(builder, "Choose AutoSteps preview mode", "");
          }  catch (Exception  ex) { Logger2.error(ex.getMessage()); }
    }

    /**
     * Detaches the spotlight from its parent and drops the reference, so a second call does
     * nothing.
     */
    private void clearHighlight(){
        if (highlightView != null){
            ViewUtils2.removeViewFromParent(highlightView);
            highlightView = null;
        }
    }

    /**
     * Returns true only when the last started promotion is a walkthrough that is not edit-locked.
     * It also returns false when the config restricts editing published content and that
     * walkthrough is active. Any exception is logged and gives false.
     */
    private boolean isWalkthroughEditable(){
         try {
             boolean authoringSet = false;
             WMPromotionObject promotion = previewManager.getLastPromotion();
             if (promotion != null)
                 if (promotion.isWalkthrough()) {
                     if (!((PromotionConfig) promotion).getPromotionEventsData().isEditLocked()) {
                         if ((ActivityTracker2.getInstance().getConfig().isPublishedEditRestricted()) && (isWalkthroughActive())) {
                             return false;
                         }
                         authoringSet = true;
                     }
                 }

             return authoringSet;
         }
         catch (Exception e){
              Logger2.error(e.getLocalizedMessage());
         }
        return false;
    }

    /**
     * Returns true only when the last started promotion is a walkthrough marked active. A null
     * promotion or any exception gives false.
     */
    private boolean isWalkthroughActive(){
        try {
            boolean activeSet = false;
            WMPromotionObject promotion = previewManager.getLastPromotion();
            if (promotion != null)
                if (promotion.isWalkthrough()) {
                    if (promotion.isActive())
                        activeSet = true;
                }
            return activeSet;
        }
        catch (Exception e){
            Logger2.error(e.getLocalizedMessage());
        }
        return false;
    }


    /**
     * Tracks that the menu opened, builds the item list for the current state and shows it. Each
     * item runs its action and then closes the menu.
     */
    private void showPreviewMenu() {
        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put("action", "open_preview_menu");
            if (promotion != null) {
                actionObject.put("promotion_type", promotion.getCls().getName());
                if (promotion.isWalkthrough()){
                    actionObject.put("wt_edit_available", isWalkthroughEditable());
                }
            }
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
        }
        catch (Exception e){
            Logger2.error(e.getMessage());
        }

        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);

            if (ActivityTracker2.getInstance().getConfig().isMultiLanguageEnabled()) {
                // With a picked step, the refresh label carries it one-based. For example,
                // startingStepIndex 2 gives "Refresh Campaign (step 3)".
                actionMenuItems = new String[]{"Edit Walk-Thru", "Refresh Campaign" + (startingStepIndex !=null ? " (step " + (startingStepIndex + 1) + ")":""), "Go to Step", "Change Language", "Preview Another Campaign", "Stop Preview"};
            } else {
                actionMenuItems = new String[]{"Edit Walk-Thru", "Refresh Campaign" + (startingStepIndex !=null ? " (step " + (startingStepIndex + 1) + ")":""), "Go to Step", "Preview Another Campaign", "Stop Preview"};
            }

            // When the walkthrough cannot be edited, both "Edit Walk-Thru" and "Go to Step" are
            // left out, and only refresh, optional language, another campaign and stop remain.
            if (!isWalkthroughEditable()) {
                if (ActivityTracker2.getInstance().getConfig().isMultiLanguageEnabled()) {
                    actionMenuItems = new String[]{"Refresh Campaign" + (startingStepIndex !=null ? " (step " + (startingStepIndex + 1) + ")":""), "Change Language", "Preview Another Campaign", "Stop Preview"};
                } else {
                    actionMenuItems = new String[]{"Refresh Campaign" + (startingStepIndex !=null ? " (step " + (startingStepIndex + 1) + ")":""), "Preview Another Campaign", "Stop Preview"};
                }
            }

            builder.setItems(actionMenuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The switch is on the label at the clicked position. The refresh label
                        // varies, so it falls through to the default branch.
                        switch (actionMenuItems[which]) {
                            case "Edit Walk-Thru": {
                                try {
                                    JSONObject actionObject = new JSONObject();
                                    actionObject.put("action", "edit_wt");
                                    if (promotion != null && promotion.isWalkthrough()) {
                                        PromotionConfig wt = (PromotionConfig) promotion;
                                        actionObject.put("promotion_id", wt.getPromotionId());
                                        actionObject.put("promotion_revision_id", wt.getPromotionRevisionId());
                                        actionObject.put("step_idx", wt.getCurrentIndex());
                                        actionObject.put("origin", "preview_menu");
                                    }
                                    PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                                }
                                catch (Exception e){
                                    Logger2.error(e.getMessage());
                                }
                                // Editing runs after the tracking event, whether or not that event
                                // could be built.
                                editWalkthrough();
                                break;
                            }
                            case "Preview Another Campaign": {
                                Logger2.debug("showSelectAdminActionDialog - Back to Campaigns");
                                // The bubble is hidden and then focused before the campaign list
                                // is fetched and opened.
                                sendEvent(BubbleStyles.createHidden());
                                sendEvent(BubbleStyles.createFocused());
                                openCampaignList();
                                break;
                            }
                            case "Go to Step": {
                                showGoToStepDialog();
                                break;
                            }
                            case "Change Language": {
                                Logger2.debug("Change Language");
                                showLanguageDialog();
                                break;
                            }
                            case "Stop Preview": {
                                try {
                                    JSONObject actionObject = new JSONObject();
                                    actionObject.put("action", "stop_preview");
                                    if (promotion != null) {
                                        actionObject.put("promotion_id", promotion.getPromotionId());
                                        actionObject.put("promotion_type", promotion.getCls().getName());
                                        actionObject.put("promotion_revision_id", promotion.getPromotionRevisionId());
                                    }
                                    PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                                }
                                catch (Exception e){
                                    Logger2.error(e.getMessage());
                                }

                                Logger2.debug("Stop preview");
                                sendEvent(BubbleStyles.createHidden());
                                // Stop returns to the main screen after hiding the bubble.
                                pushScreen(new MainScreen(sdk));
                                break;
                            }
                            default: {
                                // the refresh item may carry a "(step N)" suffix
                                if (actionMenuItems[which].startsWith("Refresh Campaign")) {
                                    Logger2.debug("showSelectAdminActionDialog - Refresh campaign");
                                    refreshCampaign(true);
                                }
                                break;
                            }
                        }
                        // The menu is dismissed after every handled item. An exception in an
                        // action skips this and is logged.
                        dialog.dismiss();
                    } catch (Exception ex) {
                        Logger2.error(ex.getMessage());
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The menu is titled "Preview", with the campaign description as subtitle.
            showDialog(builder, "Preview", describePromotion(promotion));
        } catch (Exception ex) { Logger2.error(ex.getMessage()); }
    }

    /**
     * Offers a one-based step picker for walkthroughs only. OK stores the zero-based choice and
     * refreshes without the AutoSteps prompt. For example, picking 3 stores 2, and the preview
     * restarts at the third step.
     */
    private void showGoToStepDialog(){
        try {
            if (promotion instanceof PromotionConfig) {
                final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

                final NumberPicker picker = new NumberPicker(activity);
                picker.setMaxValue(((PromotionConfig) promotion).getStepCount());
                picker.setMinValue(1);
                // Without wrapping, scrolling past the last step does not roll over to step 1.
                picker.setWrapSelectorWheel(false);
                // Keeps the picker's inner text field from taking focus, so values are chosen by
                // scrolling.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                tintNumberPicker(picker);

                FrameLayout frameLayout = new FrameLayout(activity);
                // The picker's width comes from a "200px" dimension spec, and the picker is
                // centered in the frame.
                int picWidth = DimensionUtils.parseDimension("width", "200px", 1);
                FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(picWidth , FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                frameLayout.addView(picker, framelayoutParams);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setView(frameLayout);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Converts the picker's one-based value to the zero-based index that
                            // startWalkThrough takes.
                            startingStepIndex = picker.getValue() - 1;
                            PowerModePreviewController.this.refreshCampaign(false);
                            dialog.dismiss();
                        }
                        catch (Exception e){
                            Logger2.error(e.getMessage());
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                showDialog(builder,"Go to Step", null);
            }
        }
        catch (Exception e){
            Logger2.error("failed to createStartingStepDialog " + e.getMessage());
        }
    }

    /**
     * Fetches the supported languages, then on the main thread lists them with the current one in
     * the accent color. Choosing one fetches its translation map and refreshes the preview without
     * the AutoSteps prompt. Items follow the HashMap's key order, so the order is not fixed.
     */
    private void showLanguageDialog(){
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
            TokenService tokenService = new TokenService();
            tokenService.fetchLanguages(sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.LanguagesCallback() {
                @Override
                public void onFailure() {
                    showErrorDialog("Failed to get languages");
                }

                @Override
                public void onSuccess(final HashMap<String, String> supportedLanguages) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            languageMap = supportedLanguages;

                            // The array is sized to the map and filled in key iteration order. The
                            // click handler indexes into the same array.
                            final SpannableString[] strings = new SpannableString[languageMap.size()];
                            int counter = 0;
                            Iterator<String> iterator = languageMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String element = iterator.next();
                                strings[counter] = new SpannableString(element);
                                if (element.equals(selectedLanguage)) {
                                    strings[counter].setSpan(new ForegroundColorSpan(Color.parseColor(BubbleColors.accentColor)), 0, strings[counter].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                counter++;
                            }

                            builder.setItems(strings, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Looks up the language code by the clicked display name.
                                        final String languageCode = languageMap.get(strings[which].toString());
                                        // The selection is recorded before the translation fetch
                                        // finishes, so it is highlighted next time even if that
                                        // fetch fails.
                                        selectedLanguage = strings[which].toString();
                                        AppContext.getInstance().fetchLanguageMap(languageCode, new ResponseCallback() {
                                            // This one-argument callback is treated as the error
                                            // path: it only logs and does not refresh.
                                            @Override
                                            public void onResponse(JSONObject responseJSON) {
                                                Logger2.error("Fetching multi language map - httpCallCompletedWithError");
                                            }

                                            @Override
                                            public void onResponse(JSONObject responseJSON, Map<String, List<String>> headers) {
                                                Logger2.debug("Fetching multi language map - httpCallCompletedWithOk");
                                                if (responseJSON != null) {
                                                    // Translations load only when a body came back, but
                                                    // the refresh below runs in both cases.
                                                    LanguageMap.getInstance().loadTranslations(responseJSON);
                                                }
                                                PowerModePreviewController.this.refreshCampaign(false);
                                            }
                                        });
                                        dialog.dismiss();
                                    } catch (Exception e) { Logger2.error(e.getMessage()); }
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            showDialog(builder, "Change Language", null);
                        }
                    });
                }
            });

        }
        catch (Exception e){
            Logger2.error("");
        }
    }

    /**
     * Asks how to simulate. "New user" stores a fresh simulate device id and restarts the app 150
     * ms later. "Past activity" restarts at once. Cancel tracks the action, removes the stored
     * promotion and goal lists, saves, and returns to the main screen.
     */
    private void showSimulateDialog() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setItems(new String[]{"Simulate as new user", "Simulate my past activity"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {

                            try {
                                JSONObject actionObject = new JSONObject();
                                actionObject.put("action", "simulate_as_new_user");
                                PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                            }
                            catch (Exception e){
                                Logger2.error(e.getMessage());
                            }

                            Logger2.debug("Simulate as new user");
                            // Each new-user choice produces a new random id prefixed with
                            // "simulate_".
                            String simulateDeviceId = "simulate_" + UUID.randomUUID().toString();
                            UserSettings.getInstance().writeString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID", simulateDeviceId);

                            // This handler uses the looper of the thread running the click, which
                            // is where the dialog delivers it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restartApp(ActivityTracker2.getInstance().getCurrentActivity());
                                }
                            }, 150);
                            break;
                        }
                        case 1: {
                            try {
                                JSONObject actionObject = new JSONObject();
                                actionObject.put("action", "simulate_past_activity");
                                PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                            }
                            catch (Exception e){
                                Logger2.error(e.getMessage());
                            }

                            Logger2.debug("Simulate my past activity");
                            restartApp(ActivityTracker2.getInstance().getCurrentActivity());
                            break;
                        }
                    }

                    dialog.dismiss();
                    return;
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject actionObject = new JSONObject();
                        actionObject.put("action", "cancel_simulate");
                        PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                    }
                    catch (Exception e){
                        Logger2.error(e.getMessage());
                    }

                    // Both simulate lists are removed and then saved together, so a later restart
                    // does not find them.
                    UserSettings.getInstance().remove("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS");
                    UserSettings.getInstance().remove("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS");
                    UserSettings.getInstance().save();
                    dialog.dismiss();
                    pushScreen(new MainScreen(sdk));
                }
            });

            // The notice as subtitle tells the user the mode stays on until it is stopped from the
            // menu.
            showDialog(builder,"Simulate", "Notice: The mode will be on until you select \"Stop Simulate\" from the menu.");

        } catch (Exception ex) { Logger2.error(ex.getMessage()); }
    }

    /**
     * Goes to the step actions through the warnings. An active walkthrough gets the published
     * warning first. Otherwise the edit warning shows until it has been acknowledged. Each warning
     * continues to the step actions itself, which is why both branches return. Without an sdk the
     * step actions open directly.
     */
    private void editWalkthrough(){
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

        if (sdk != null) {
            if (isWalkthroughActive()){
                showPublishedWarningDialog(activity);
                return;
                    }

                if (!(sdk.getDataStore().isEditWarningAcknowledged())) {
                    showEditWarningDialog(activity);
                    return;
                }
            }

        showStepActionsDialog(activity);
        }

    /**
     * Shown when a step's target keeps failing to appear. The title gives the one-based step, and
     * the message gives the step's screen and clicked element text. The edit button appears only
     * when the walkthrough is editable and repeats editWalkthrough's warning checks with this
     * dialog's context.
     */
    private void showStepNotFoundDialog(){
        final Context context = ActivityTracker2.getInstance().getCurrentActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // The title uses one-based numbering. For example, current index 4 gives "Can't Find Step
        // - 5".
        builder.setTitle("Can't Find Step - " + (((PromotionConfig) previewManager.getLastPromotion()).getCurrentIndex() + 1 ));
        ProgressStep promo = (((PromotionConfig) previewManager.getLastPromotion()).getCurrentStep());
        // Screen and text are shown only when a current step exists. Otherwise the dialog has a
        // title only.
        if (promo != null) {
            String screenName = "Screen: " + promo.getStepData().getScreen();
            screenName += "\nText: " + promo.getSettings().getClickedElement().getText();
            builder.setMessage(screenName);
        }

        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put("action", "step_cant_be_found");
            if (promotion != null) {
                actionObject.put("promotion_id", promotion.getPromotionId());
                actionObject.put("promotion_type", promotion.getCls().getName());
                actionObject.put("promotion_revision_id", promotion.getPromotionRevisionId());
                actionObject.put("wt_edit_available", isWalkthroughEditable());
            }
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
        }
        catch (Exception e){
            Logger2.error(e.getMessage());
        }

        if (isWalkthroughEditable()) {
            builder.setPositiveButton("Edit Walk-thru", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject actionObject = new JSONObject();
                        actionObject.put("action", "edit_wt");
                        if (promotion != null && promotion.isWalkthrough()) {
                            PromotionConfig wt = (PromotionConfig) promotion;
                            actionObject.put("promotion_id", wt.getPromotionId());
                            actionObject.put("promotion_revision_id", wt.getPromotionRevisionId());
                            actionObject.put("step_idx", wt.getCurrentIndex());
                            actionObject.put("origin", "cant_find_step_dialog");
                        }
                        PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                    } catch (Exception ex) {
                        Logger2.error(ex.getMessage());
                    }


                    if (sdk != null) {
                        if (isWalkthroughActive()){
                            showPublishedWarningDialog(context);
                            return;
                        }

                        if (!(sdk.getDataStore().isEditWarningAcknowledged())) {
                            showEditWarningDialog(context);
                            return;
                        }
                    }

                    showStepActionsDialog(context);
                        }
                    });
        }
        // This button adds nothing beyond the dialog's default dismiss.
        builder.setNegativeButton("ok, got it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        showDialog(builder);
    }


    /**
     * Fetches every campaign (a null id), stores them, then on the main thread opens the campaign
     * list activity and pushes a fresh controller with no campaign. The bubble items are fetched
     * into the store in parallel, and a failure there is ignored.
     */
    private void openCampaignList(){
        if (sdk == null)
            return;

        TokenService tokenService = new TokenService();
        tokenService.fetchCampaigns(null, sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.CampaignsCallback() {
            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("Failed to get campaigns");
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<WMPromotionObject> campaignsList) {
                // The store is filled before the list activity opens, so the list and the later
                // lookup by id both read it.
                PromotionStore.getInstance().setPromotions(campaignsList);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = ActivityTracker2.getInstance().getCurrentActivity();
                        Intent intent = new Intent(context, WMPromotionsActivity.class);
                        intent.putExtra("activity_state", 1);
                        context.startActivity(intent);
                        // The new controller has no promotion and waits for the list's
                        // preview-chosen broadcast to start one.
                        pushScreen(new PowerModePreviewController(sdk));
                    }
                });
            }
        });


        tokenService.fetchItems(sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.ItemsCallback() {
            @Override
            public void onFailure() {}

            @Override
            public void onSuccess(ArrayList<BubbleItem> places) {
                PromotionStore.getInstance().setBubbleList(places);
            }
        });

    }



    /// OVERRIDES ///

    /**
     * A finger lifted over the bubble opens the preview menu.
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        // The menu opens only on a lifted finger that handleTouch accepts.
        if (e.getAction() == MotionEvent.ACTION_UP && handleTouch(e)) {
            showPreviewMenu();
        }
    }

    @Override
    public void attach() {
        super.attach();

        // The overlay listener is added only when a controller is present. detach removes it only
        // while the sdk is active.
        if (getController() != null) {
            sdk.getOverlay().addListener(this);
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (promotion != null) {
                // The campaign list activity keeps its own screen, so the bubble style is sent
                // only outside it.
                if (!(activity instanceof WMPromotionsActivity))  {
                    sendEvent(BubbleStyles.createForPromotion(null));
                }
            }
        }

        // The highlighted language is reset from the config on every attach.
        selectedLanguage = ActivityTracker2.getInstance().getConfig().getLanguage();
    }



    @Override
    public void detach() {
        // A stopped preview no longer hears the overlay (its menu would open over the next screen)
        // nor the walkthrough's steps.
        if (isSdkActive()) {
            sdk.getOverlay().removeListener(this);
        }
        // The step listener is removed whether or not the sdk is still active.
        PromotionManager.getInstance().removeStepListener(this);
        super.detach();
        // The spotlight is removed after the base class detaches.
        clearHighlight();

        // Restores the translations kept in the config store, replacing any language loaded during
        // the preview. Nothing is reloaded when none are kept.
        if (ConfigStore.getInstance().get("TRANSLATION_DATA") != null)
            LanguageMap.getInstance().loadTranslations(ConfigStore.getInstance().get("TRANSLATION_DATA"));
    }


    // Promotion Callbacks for Preview

    @Override
    public void onPromoShown(PromotionConfig promotion) {

    }


    @Override
    public void onPromoStopped(PromotionConfig promotion) {

    }

    /**
     * Runs the manager's post-completion actions only when the post action type is 0. Failures are
     * logged.
     */
    @Override
    public void onPromoCompleted(PromotionConfig promotion) {
        try {
            if (promotion.getPostActionType() == 0)
                PromotionManager.getInstance().checkActions(promotion);
        } catch (Exception ex){
            Logger2.error("Failed to handle post actions: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void onPromoFinished(PromotionConfig wt) {

    }


     /**
      * Called as the player leaves a step. It resets the not-found counter and dims the bubble.
      * For an automated, highlighted next step it draws a spotlight over the clicked element.
      * Touches inside the spotlit area advance the walkthrough, and touches elsewhere are
      * swallowed.
      */
     @Override
     public void onStepExit(final PromotionConfig wt, ProgressStep prevStep, ProgressStep nextStep, ClickedElement stepWrapper) {
         stepsShown = 0;
         sendEvent(BubbleStyles.createDimmed());

         try {
             // Only automated steps get a spotlight here. Other steps leave any existing one in
             // place.
             if (nextStep.isAutomate()){
                 if (nextStep.isHighlighted()) {
                     clearHighlight();
                     final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                     final Rect rect = new Rect();
                     // Rect-based elements take their rounded stored bounds. Others take the found
                     // view's visible rect in screen coordinates.
                     if (stepWrapper.isRectBased()) {
                         stepWrapper.getElementData().getBounds().round(rect);
                     }
                     else {
                         stepWrapper.getViewFinder().getView().getGlobalVisibleRect(rect );
                     }

                     final boolean hasOverlay = ViewUtils2.hasOverlayView();
                     // The spotlight goes on the overlay view when one exists, otherwise on the
                     // activity's content view.
                     ViewGroup attachViewGroup = hasOverlay ? (ViewGroup) ViewUtils2.getOverlayView() : ViewUtils2.getContentView(activity);

                     // With an overlay, the rect is shifted into the root view's frame. For
                     // example, a root at window y 80 moves a top of 300 to 220. The spotlight is
                     // then sized to that root.
                     if (hasOverlay) {
                         View content = ViewUtils2.findRootView(stepWrapper.getViewFinder().getView());

                         int[] location = new int[2];
                         content.getLocationInWindow(location);
                         rect.left -= location[0];
                         rect.right -= location[0];

                         rect.top -= location[1];
                         rect.bottom -= location[1];

                         highlightView = new SpotlightView(activity, rect, content.getWidth(), content.getHeight(), null, true);

                         highlightView.setLayoutParams(new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight()));
                     } else {
                         highlightView = new SpotlightView(activity, rect, attachViewGroup.getWidth(), attachViewGroup.getHeight(), null, true);
                     }

                     attachViewGroup.addView(highlightView);

                     highlightView.setOnTouchListener(new View.OnTouchListener() {
                         @Override
                         public boolean onTouch(View view, MotionEvent motionEvent) {
                             // A touch inside the element's rect (raw screen coordinates, or local
                             // coordinates when there is an overlay) clears the spotlight and
                             // advances. It returns false so the element still gets the touch,
                             // while true swallows touches outside.
                             if ((rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) || (hasOverlay && rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                                 clearHighlight();
                                 PromotionManager.getInstance().advanceWalkThrough();
                                 return false;
                             }
                             return true;
                         }
                     });
                 }
             }
         } catch (Exception ex){
             Logger2.error(ex.getMessage());
         }
     }

    /**
     * Posts the summary bubble for the new step to the main looper, so the bubble is updated there
     * whatever thread reports the change.
     */
    @Override
    public void onStepIndexChanged(PromotionConfig wt, final int newStepIndex) {
        final PromotionSummary promotionSummary = new PromotionSummary(wt, false, true,false);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendEvent(BubbleStyles.createForPromotion(promotionSummary));
            }
        });
    }

    /**
     * Counts readiness reports for the current step. When a target is still missing and not
     * skipped, the 20th report dims the bubble and opens the not-found dialog once. The 21st and
     * later reports do nothing until onStepExit resets the count. A found or skipped step
     * highlights the bubble.
     */
    @Override
    public void onStepReady(PromotionConfig wt, ProgressStep step) {
        stepsShown++;

        if (isSdkActive()) {
            if (!step.isTargetFound() && !step.isSkipped() && stepsShown >= 20) {
               if (stepsShown == 20){
                   sendEvent(BubbleStyles.createDimmed());
                   showStepNotFoundDialog();
               }
            } else {
                sendEvent(BubbleStyles.createHighlighted());
            }
        }
    }

    /**
     * Restarts the app. It schedules the package's launch intent 100 ms ahead with an RTC alarm,
     * finishes all activities, and ends the process. A null activity, package manager or launch
     * intent leaves the app running. FLAG_CANCEL_CURRENT replaces any pending intent made earlier
     * with the same request code and intent.
     */
    public void restartApp(Activity activity) {
        if (activity == null) {
            return;
        }
        try {

            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {

                Intent activityIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
                if (activityIntent != null) {
                    activityIntent = activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 223344, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

                    activity.finishAffinity();
                    // Ending the process here is why the alarm is set first. The alarm then
                    // launches the app again.
                    System.exit(0);
                }
            }

        } catch (Exception e) {
            Logger2.error("Error reset app for simulate: " + e.getMessage());
        }
    }

    /**
     * Handles broadcasts after the base class does. A chosen campaign from the list starts a
     * preview or a simulation, a started campaign updates the bubble and any pending menu, and the
     * list going away returns to the main screen.
     */
    @Override
    public void onBroadcast(String broadcastId, Bundle data) {
        super.onBroadcast(broadcastId, data);

        try {
            switch (broadcastId) {
                case "walkme.sdk.BUS_KEY_PROMOTION_CHOSEN": {
                    long[] roles = data.getLongArray("promotions");
                    long[] goalsIds = data.getLongArray("goals");
                    int state = data.getInt("state");

                    // State 1 means one campaign picked for preview, and state 2 means promotions
                    // and goals picked for simulation. Other states do nothing.
                    switch (state) {
                        case 1: {
                            // A preview needs exactly one chosen id. No ids or several ids do
                            // nothing.
                            if (roles != null && roles.length == 1) {

                                CampaignManager campaignManager = CampaignManager.getInstance();
                                // This return leaves onBroadcast entirely when no filter handler
                                // exists.
                                if (campaignManager.getFilterHandler() == null)
                                    return;

                                final long[] promotionIds = roles;
                                // The waiting bubble covers the 500 ms before the chosen campaign
                                // is looked up.
                                this.sendEvent(BubbleStyles.createWaiting());

                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        promotion = PromotionStore.getInstance().findPromotionById(promotionIds[0]);

                                        try {
                                            JSONObject actionObject = new JSONObject();
                                            actionObject.put("action", "preview_selected");
                                            if (promotion != null) {
                                                actionObject.put("promotion_id", promotion.getPromotionId());
                                                actionObject.put("promotion_type", promotion.getCls().getName());
                                                actionObject.put("promotion_revision_id", promotion.getPromotionRevisionId());
                                            }
                                            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                                        }
                                catch (Exception e){
                                    Logger2.error(e.getMessage());
                                }

                                        // A campaign with automated steps first gets the AutoSteps
                                        // dialog without Cancel. Others start at once with
                                        // shouldRestartPromo false.
                                        if (promotion.isCampaignHasAutoSteps()) {
                                            showAutoStepsModeDialog(false);
                                        } else {
                                            startPreview(promotion, false);
                                        }
                                    }
                                }, 500);
                            }

                            break;
                        }
                        // After 500 ms it tracks the counts, stores each id list as a
                        // comma-terminated string, and opens the simulate dialog. For example,
                        // promotions {12, 34} are stored as "12,34,". A null list is stored as an
                        // empty string.
                        case 2: {
                            final long[] promotionIds = roles;
                            final long[] goalsIdsFinal = goalsIds;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        JSONObject actionObject = new JSONObject();
                                        actionObject.put("action", "start_simulate");
                                        actionObject.put("num_of_promotions", promotionIds.length);
                                        actionObject.put("num_of_available_promotions", PromotionStore.getInstance().getPromotions().size());
                                        actionObject.put("num_of_goals", goalsIdsFinal.length);
                                        actionObject.put("num_of_available_goals", PromotionStore.getInstance().getPrimaryList().size());
                                        PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                                    }
                                    catch (Exception e){
                                        Logger2.error(e.getMessage());
                                    }

                                    StringBuilder selectedPromosBuilder = new StringBuilder();
                                    if (promotionIds != null) {
                                        for (long p : promotionIds) {
                                            selectedPromosBuilder.append(p).append(",");
                                        }
                                    }
                                    saveSimulatePromotions(selectedPromosBuilder.toString());

                                    StringBuilder goalsBuilders = new StringBuilder();
                                    if (goalsIdsFinal != null) {
                                        for (long g : goalsIdsFinal) {
                                            goalsBuilders.append(g).append(",");
                                        }
                                    }
                                    saveSimulateGoalIds(goalsBuilders.toString());

                                    showSimulateDialog();
                                }
                            }, 500);
                            break;
                        }
                    }
                    break;
                }

                // An id of 0 is ignored. A walkthrough gets the step listener and a summary
                // bubble. Anything else, including an id not in the store, gets the plain style.
                case "walkme.sdk.KEY_SHOUTOUT_STARTED": {

                    long promotionId = data.getLong("walkme.sdk.PROMOTION_ID");
                    if (promotionId == 0)
                        return;

                    WMPromotionObject promotion = PromotionStore.getInstance().findPromotionById(promotionId);
                    BubbleStyle product;
                    if (promotion != null && promotion.isWalkthrough()) {
                        PromotionManager.getInstance().addStepListener(this);
                        product = BubbleStyles.createForPromotion(new PromotionSummary((PromotionConfig) promotion, false, true, true));
                    } else {
                        product = BubbleStyles.createForPromotion(null);
                    }
                    sendEvent(product);
                    // A menu requested by onShown before anything was running opens now, once.
                    if (menuPending) {
                        menuPending = false;
                        showPreviewMenu();
                    }
                    break;
                }

                case "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE": {
                    try {
                        int state = data.getInt("state");
                        JSONObject actionObject = new JSONObject();
                        // State 1 is tracked as leaving the preview screen, and any other state as
                        // leaving the simulate screen. Both return to the main screen.
                        actionObject.put("action", state == 1 ? "preview_screen_exit" : "simulate_screen_exit");
                        PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                    }
                    catch (Exception e){
                        Logger2.error(e.getMessage());
                    }
                    pushScreen(new MainScreen(sdk));

                    break;
                }

            }

        } catch (Exception ex) {
            Logger2.error(ex.getMessage());
        }
    }

    /**
     * Opens the preview menu when the overlay appears, except on the campaign list activity. If
     * nothing has been started yet, the menu waits for the campaign-started broadcast.
     */
    @Override
    public void onShown() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity instanceof WMPromotionsActivity)
            return;

        if (previewManager.getLastPromotion() == null) {
            menuPending = true;
            return;
        }
        showPreviewMenu();
       }

       /**
        * When the overlay hides during a walkthrough, it tracks the current step's type and index
        * and sends a summary bubble that carries the step counter. Non-walkthroughs send nothing.
        */
       @Override
        public void onHidden(){
            WMPromotionObject promotion = PromotionManager.getInstance().getLastPromotion();
            if (promotion != null && promotion.isWalkthrough()){
                PromotionConfig promotionObject = (PromotionConfig) promotion;
                try {
                    JSONObject actionObject = new JSONObject();
                    actionObject.put("action", "wt_step_info");
                    actionObject.put("promotion_id", promotion.getPromotionId());
                    actionObject.put("promotion_revision_id", promotion.getPromotionRevisionId());
                    actionObject.put("step_type", promotionObject.getCurrentStep().getType());
                    actionObject.put("step_idx", promotionObject.getCurrentIndex());
                    actionObject.put("origin", "preview");
                    PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, actionObject);
                }catch (Exception e){
                    Logger2.error(e.getMessage());
                }

                // This summary is built with flags different from the ones startPreview uses, and
                // it also carries stepsShown.
                PromotionSummary promotionSummary = new PromotionSummary(promotionObject, true, false, false);
                promotionSummary.setStepsShown(stepsShown);
                sendEvent(BubbleStyles.createForPromotion(promotionSummary));
    }
       }
}
