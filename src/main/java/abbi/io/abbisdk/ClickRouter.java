/*
 * Turns a clicked call-to-action link into an action. handleClick records the click, then tests
 * the link against fixed scheme prefixes in a set order. Depending on the match it opens this
 * app's settings screen, shows a linked or safe-start promotion, moves a slide over the event bus,
 * moves a walkthrough step through the caller's ClickCallback, or opens the link as an external
 * URL. Branches that do not return early end with the callback's onAction, so slide, step,
 * promotion and none links never reach onAction. Failures inside the routing are logged, not
 * thrown.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

public class ClickRouter {
    /**
     * Outside bubble mode the click is recorded in CtaManager before anything else. The prefix
     * tests run in the order written, and a link that matches an earlier test never reaches a
     * later one. The prev-step test must stay ahead of the generic step test, because a prev-step
     * link also starts with the step prefix.
     */
    public static void handleClick(long ctaId, String clickType, WMPromotionObject object, ClickCallback clickCallback) {
        if (!SdkController.getInstance().isInBubbleMode()){
            CtaManager.getInstance().addTriggered(object.getPromotionId(), clickType);
        }

        try {
            // The current promotion is cleared for every link type, including the ones that return
            // early.
            CampaignManager.getInstance().setCurrentPromotion(null);

            long promotionId = object.getPromotionId();

            // The clicked link and CTA id are stored on the promotion before routing, so they are
            // set even for link types that return early.
            object.setLastCta(clickType);
            object.setLastCtaId(ctaId);

            if (isSettingsLink(clickType)) {
                Intent permissionsIntent = new Intent();
                permissionsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                permissionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Targets this app's own details screen in system settings. The intent is started
                // with request code 0 from the activity ActivityTracker2 reports as current.
                permissionsIntent.setData(Uri.parse("package:" + ABBI.getApp().getPackageName()));

                ActivityTracker2.getInstance().getCurrentActivity().startActivityForResult(permissionsIntent, 0);
            } else if (isPromotionLink(clickType)) {
                PromotionEventsData.PromotionEventsHolder holder = PromotionEventsData.PromotionEventsHolder.LINKED_PROMOTION;
                // Launcher promotions show their target under the LAUNCHER holder; all others use
                // LINKED_PROMOTION.
                if (object.isLauncher()) {
                    holder = PromotionEventsData.PromotionEventsHolder.LAUNCHER;
                }

                // The callback hears about the link before the target promotion is shown, and the
                // return below skips onAction.
                clickCallback.onPromotionLink(clickType);
                handleLinkedPromotion(clickType, holder, promotionId, object.getCls().getName() );
                return;
            } else if (isNextSlideLink(clickType)) {
                Bundle msg = new Bundle();
                msg.putString("Slide", "Next");
                // Slide navigation goes out over the event bus, with a Slide extra of Next or
                // Previous, rather than through the callback.
                EventBus.getInstance().send("walkme.sdk.NAVIGATE_BUTTON_PRESSED", msg);

                return;
            } else if (isPreviousSlideLink(clickType)) {
                Bundle msg = new Bundle();
                msg.putString("Slide", "Previous");
                EventBus.getInstance().send("walkme.sdk.NAVIGATE_BUTTON_PRESSED", msg);

                return;
            } else if (isSafeStartLink(clickType)) {
                // Unlike promotion links, safe-start links fall through to onAction after the
                // target is shown.
                handleSafeStart(clickType, PromotionEventsData.PromotionEventsHolder.SAFE_START, promotionId, object.getCls().getName());
            } else if (isPrevStepLink(clickType)) {
                clickCallback.onPreviousStep();

                return;
            } else if (isWtStepLink(clickType)) {
                clickCallback.onNextStep();

                return;
            } else if (isSubmitLink(clickType)) {
                // submit only reports the action below
            } else if (isNoneLink(clickType)) {
                // A none link does nothing at all, not even onAction.
                return;
            } else if (isCustomLink(clickType)) {
                handleCustomLink(clickType);
            } else {
                // The lowercased link is only parsed as a check; openUrl receives the link with
                // its original case.
                Uri uri = Uri.parse(clickType.toLowerCase());
                if (uri == null)
                    return;

                openUrl(clickType, null);
            }

            clickCallback.onAction(clickType);
        } catch (Exception ex) {
            Logger2.error("Could not process clk. error: %s", ex.getMessage());
        }
    }

    /**
     * Treats the text after "promotion/" as the target id, so a link ending in "promotion/42"
     * targets 42. A non-numeric id throws NumberFormatException, which is logged. In bubble mode
     * the promotion store's lookup replaces the campaign manager's. Nothing happens while in
     * action mode.
     */
    public static void handleLinkedPromotion(
            final String clickType,
            final PromotionEventsData.PromotionEventsHolder defaultHolder,
            final long promotionId,
            final String source) {

        if (SdkController.getInstance().isInActionMode()) {
            Logger2.debug("Do not handle linked promotion in edit state");
            return;
        }

        try {
            String[] linkSplited = clickType.split("promotion/");
            if (linkSplited.length > 1) {
                long linkedId = Long.valueOf(linkSplited[1]);
                WMPromotionObject linkedPromotion = CampaignManager.getInstance().findById(linkedId);

                if (SdkController.getInstance().isInBubbleMode()) {
                    linkedPromotion = PromotionStore.getInstance().findPromotionById(linkedId);
                }

                if (linkedPromotion != null) {
                    Logger2.info("Campaign %s was linked from campaign %s", linkedId, promotionId);

                    // Marks the target as triggered by the source promotion and raises its
                    // sequence id by one, so a sequence id of 2 becomes 3.
                    linkedPromotion.getPromotionEventsData().setTriggeringCampaignId(promotionId);
                    linkedPromotion.getPromotionEventsData().setTriggerSource(source);
                    linkedPromotion.getPromotionEventsData().setSequenceId(linkedPromotion.getPromotionEventsData().getSequenceId() + 1);

                    PromotionRefresher.refresh();

                    // The steps run in this order: the current overlay is hidden, the campaign
                    // lock is released, and then the target is shown.
                    OverlayManager manager = OverlayManager.getInstance();
                    manager.hide();
                    CampaignManager.getInstance().setLocked(false);
                    manager.show(linkedPromotion, defaultHolder);
                } else {
                    Logger2.error("Couldn't find promotion by id for linked promotion. click-type: %s", clickType);
                }
            }
        } catch (Exception e) {
            Logger2.error(e.toString());
        }
    }

    /**
     * Opens the link with ACTION_VIEW through ABBI.getApp(), with CLEAR_TOP and NEW_TASK. A null
     * or empty package leaves the intent open to any handler.
     */
    private static void openUrl(String deepLink, String internalPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (internalPackage != null && !internalPackage.isEmpty()) {
                intent.setPackage(internalPackage);
            }

            ABBI.getApp().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger2.debug("ActivityNotFoundException. message: %s. stacktrace: %s", ex.getMessage(), ex.getStackTrace());
            // When no activity handles the link, store-scheme links are retried once as http store
            // addresses, without a package. Other links are only logged.
            if (deepLink.startsWith("market://")) {
                // A details link keeps its tail after the new apps prefix, and a search link keeps
                // its tail after the store root. At most one of the two checks can match.
                if (deepLink.startsWith("market://details")) {
                    deepLink = deepLink.replace("market://", "http://play.google.com/store/apps/");
                }
                if (deepLink.startsWith("market://search")) {
                    deepLink = deepLink.replace("market://", "http://play.google.com/store/");
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ABBI.getApp().startActivity(intent);

            }
        }
    }

    static boolean isPromotionLink(String clickType) {
        return clickType.startsWith("abbi://promotion");
    }

    /**
     * Clears the overlay, opens the optional URL, then shows the target promotion at the given
     * step. A missing promotion_id is an empty string, not null, and is treated as absent.
     */
    public static void handleSafeStart(
            final String clickType,
            final PromotionEventsData.PromotionEventsHolder defaultHolder,
            final long promotionId,
            final String source) {

        try {
            SafeStartParams params = new SafeStartParams(clickType);
            // Nothing happens when the decoded link carries no promotion id, not even the overlay
            // clearing.
            if (!TextUtils.isEmpty(params.getPromotionId())) {

                OverlayManager.clearOverlay();
                EventBus.getInstance().send("walkme.sdk.BUS_KEY_SAFE_START_URL_EXECUTED", null);

                String url = params.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    openUrl(url, params.getCtaInternalPackage());
                }

                Logger2.info("Campaign %s was linked from campaign %s with deep link %s", params.getPromotionId(), promotionId, url);
                // Long.valueOf throws on a non-numeric promotion id. By then the overlay has
                // already been cleared and the URL opened; the exception is caught below and only
                // debug-logged.
                OverlayManager.getInstance().showPromotion(Long.valueOf(params.getPromotionId()),
                        defaultHolder, promotionId, source, params.getStepId());
            }
        } catch (Exception e) {
            String err = "ERR handlePendingPromotionAction" + ". message: %s. stacktrace: %s";
            Logger2.debug(err, e.getMessage(), e.getStackTrace());
        }
    }

    static boolean isSafeStartLink(String clickType) {
        return clickType.startsWith("abbi://safestart");
    }

    static boolean isNextSlideLink(String clickType) {
        return clickType.startsWith("abbi://nextSlide");
    }

    static boolean isPreviousSlideLink(String clickType) {
        return clickType.startsWith("abbi://previousSlide");
    }

    static boolean isCustomLink(String clickType) {
        return clickType.startsWith("abbi://custom");
    }

    /**
     * Decodes the base64 JSON after "custom/" and opens its url. When ctaInternalPackageEnabled is
     * true, the intent is pinned to ctaInternalPackage, falling back to this app's package when
     * that value is missing or empty. Otherwise the package stays empty, which openUrl treats as
     * no restriction.
     */
    static void handleCustomLink(final String clickType) {
        try {
            String[] splited = clickType.split("custom/");
            if (splited.length > 1) {
                JSONObject jObject = DimensionUtils.decodeBase64Json(splited[1]);
                String internalPackage = "";
                if (jObject.optBoolean("ctaInternalPackageEnabled", false)) {
                    internalPackage = jObject.optString("ctaInternalPackage", ABBI.getApp().getPackageName());

                    if (internalPackage.isEmpty()) {
                        internalPackage = ABBI.getApp().getPackageName();
                    }
                }
                openUrl(jObject.optString("url"), internalPackage);
            }
        } catch (Exception ex) {
            Logger2.error("Error: %s", ex.getMessage());
        }
    }

    private static boolean isNoneLink(String raw) {
        return raw.startsWith("abbi://none");
    }

    private static boolean isSettingsLink(String raw) {
        return raw.startsWith("abbi://settings");
    }

    private static boolean isPrevStepLink(String raw) {
        return raw.startsWith("abbi://wt/step/prev");
    }

    /**
     * This also matches prev-step links, which is why isPrevStepLink is tested first in
     * handleClick.
     */
    private static boolean isWtStepLink(String raw) {
        return raw.startsWith("abbi://wt/step");
    }

    private static boolean isSubmitLink(String raw) {
        return raw.startsWith("abbi://submit");
    }

    /**
     * Implemented by the caller of handleClick to react to step moves, promotion links and every
     * other link that reaches the end of the routing (onAction).
     */
    public interface ClickCallback {
        void onNextStep();
        void onPreviousStep();
        void onPromotionLink(String clickType);
        void onAction(String clickType);
    }
}
