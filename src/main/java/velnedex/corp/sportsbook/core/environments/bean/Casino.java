/*
 * Holds one immutable base URL, which Gson maps to and from the JSON key baseUrl.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class Casino {
    @SerializedName("baseUrl")
    public final String baseUrl;
    public Casino(final String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
