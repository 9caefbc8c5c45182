/*
 * Immutable data for the "sbtech" node of Settings: a base URL, a portal base URL and an operator
 * id kept as a String, mapped by Gson under keys matching their field names.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class SBTechData {
    @SerializedName("baseUrl")
    public final String baseUrl;
    @SerializedName("portalBaseUrl")
    public final String portalBaseUrl;

    @SerializedName("operatorId")
    public final String operatorId;


    public SBTechData(final String baseUrl, final String portalBaseUrl, final String operatorId) {
        this.baseUrl = baseUrl;
        this.portalBaseUrl = portalBaseUrl;
        this.operatorId = operatorId;
    }
}
