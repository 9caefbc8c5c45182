/*
 * Builds image asset URLs once, at class load, by appending file names to roots obtained from
 * ApiClient. Most paths use the SDK assets root. Those under "android/" also insert the density
 * bucket from ViewUtils2, so a process keeps one bucket's files for its whole life. The last three
 * entries use the shared assets root instead.
 */
package abbi.io.abbisdk;

/**
 * Image asset urls
 */

public class ImagePaths {

    /**
     * Declared before the fields that use them, because static initializers run in text order.
     */
    private static String sharedRoot = ApiClient.getAssetsUrl();
    private static String imageRoot = ApiClient.getSdkAssetsUrl();

    public static String walkmeLogo = imageRoot + "walkme_logo.png";
    public static String captureElementIcon = imageRoot + "capture_element.png";
    public static String previewIcon = imageRoot + "preview_icon.png";
    public static String simulateIcon = imageRoot + "simulate_icon.png";
    public static String checkmark = imageRoot + "checkmark.png";
    public static String airplaneBlue = imageRoot + "airplane-blue.png";
    public static String airplaneWhite = imageRoot + "airplane-white.png";
    public static String arrowBack = imageRoot + "arrow-back.png";
    public static String searchIcon = imageRoot + "search-icon.png";

    /**
     * Resolves to imageRoot + "android/" + bucket + "/walkme_logo_title.png"; getDensityBucket is
     * called again for each such field.
     */
    public static String walkmeLogoTitle = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/walkme_logo_title.png";
    public static String closeIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/close.png";
    public static String editIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/edit.png";
    public static String infoIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/info.png";
    public static String capturePlusIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_plus.png";
    public static String elementStateIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/element_state.png";
    public static String visibleIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/visible.png";
    public static String invisibleIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/invisible.png";
    public static String captureRegionMarker = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_region_marker.png";
    public static String captureRegionExpand = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_region_expand.png";
    public static String captureRegionNarrow = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_region_narrow.png";
    public static String cancelWhiteIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/cancel_white.png";
    public static String preciseIconActive = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/precise_icon_active.png";
    public static String preciseIconInactive = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/precise_icon_inactive.png";
	public static String captureRegionCancel = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_region_cancel.png";
    public static String captureRegionConfirm = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/capture_region_confirm.png";
    public static String stopCaptureIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/stop_capture.png";
    public static String dockUpIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/dock_up.png";
    public static String dockDownIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/dock_down.png";
    public static String launcherIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/launcher.png";
    public static String shoutoutIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/shoutout.png";
    public static String surveyIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/survey.png";
    public static String walkthruIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/walkthru.png";
    public static String filterListIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/ic_filter_list.png";
    public static String filterListActiveIcon = imageRoot + "android/" + ViewUtils2.getDensityBucket() + "/ic_filter_list_active.png";
    /**
     * Contains a %d placeholder, so callers must pass it through String.format with an int before
     * loading it. For example, rate_%d.png with 3 becomes rate_3.png.
     */
    public static String rateStarIcon =  sharedRoot + "android/" + ViewUtils2.getDensityBucket() + "/rate_%d.png";
    public static String rateFillStarIcon = sharedRoot + "android/" + ViewUtils2.getDensityBucket() + "/rate_fill_%d.png";
    /**
     * Sits directly under the shared root, with no android/ folder and no density bucket.
     */
    public static String xCloseIcon = sharedRoot + "Xclose.png";
}
