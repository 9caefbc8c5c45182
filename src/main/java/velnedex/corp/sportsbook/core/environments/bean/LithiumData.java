/*
 * Immutable data for the "lithium" node of Settings: a base URL, a portal base URL and an auth
 * token, mapped by Gson to the keys baseUrl, portalBaseUrl and authToken.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class LithiumData {
    @SerializedName("baseUrl")
    public final String baseUrl;
    @SerializedName("portalBaseUrl")
    public final String portalBaseUrl;
    @SerializedName("authToken")
    public final String authToken;

    public LithiumData(final String baseUrl, final String portalBaseUrl, final String authToken) {
        this.baseUrl = baseUrl;
        this.portalBaseUrl = portalBaseUrl;
        this.authToken = authToken;
    }
}
