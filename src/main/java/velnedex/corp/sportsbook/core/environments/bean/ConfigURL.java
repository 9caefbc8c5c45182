/*
 * Immutable set of URLs and identifiers read from the "config" node of an environment's settings.
 * Gson maps each field through @SerializedName, and several keys differ from the field names. When
 * Gson builds the object from JSON, it sets the final fields by reflection rather than through the
 * constructor.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class ConfigURL {

    /**
     * The JSON key is "url", not the field name, so code that reads the raw JSON tree must use
     * "url".
     */
    @SerializedName("url")
    public final String fullUrl;
    @SerializedName("deeplink_base_url")
    public final String deeplinkBaseUrl;
    @SerializedName("help_url")
    public final String helpUrl;
    @SerializedName("multiples_max_return_help_url")
    public final String multiples_max_return_help_url;
    @SerializedName("slider_games_base_url")
    public final String sliderGamesBaseUrl;
    @SerializedName("slider_games_history_url")
    public final String sliderGamesHistoryUrl;
    @SerializedName("casino_launch_url") public final String casinoLaunchUrl;
    @SerializedName("web_portal_static_url") @Nullable public final String webPortalStaticUrl;
    @SerializedName("hs_product_id") @Nullable public final String hsProductId;
    @SerializedName("ls_media_host") @Nullable public final String lsMediaHost;
    @SerializedName("web_portal_url") public final String webPortalUrl;
    @SerializedName("fives_url") public final String fivesUrl;

    /**
     * The twelve String parameters follow the field order; because they all share one type,
     * swapping two of them still compiles, so keep argument order in step with this list.
     */
    public ConfigURL(final String fullUrl, final String deeplinkBaseUrl, final String helpUrl, final String multiples_max_return_help_url, final String sliderGamesBaseUrl, final String sliderGamesHistoryUrl, final String casinoLaunchUrl, @Nullable final String webPortalStaticUrl, @Nullable final String hsProductId, @Nullable final String lsMediaHost, final String webPortalUrl, final String fivesUrl) {
        this.fullUrl = fullUrl;
        this.deeplinkBaseUrl = deeplinkBaseUrl;
        this.helpUrl = helpUrl;
        this.multiples_max_return_help_url = multiples_max_return_help_url;
        this.sliderGamesBaseUrl = sliderGamesBaseUrl;
        this.sliderGamesHistoryUrl = sliderGamesHistoryUrl;
        this.casinoLaunchUrl = casinoLaunchUrl;
        this.webPortalStaticUrl = webPortalStaticUrl;
        this.hsProductId = hsProductId;
        this.lsMediaHost = lsMediaHost;
        this.webPortalUrl = webPortalUrl;
        this.fivesUrl = fivesUrl;
    }
}
