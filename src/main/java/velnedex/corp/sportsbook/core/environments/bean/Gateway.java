/*
 * Immutable gateway endpoints, an HTTP base URL and a WebSocket URL, mapped by Gson to the keys
 * baseUrl and webSocketUrl.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class Gateway {
    @SerializedName("baseUrl")
    public final String baseUrl;
    @SerializedName("webSocketUrl")
    public final String webSocketUrl;

    /**
     * The sportsWebSocketUrl argument is stored in webSocketUrl, under the JSON key
     * "webSocketUrl".
     */
    public Gateway(final String baseUrl, String sportsWebSocketUrl) {
        this.baseUrl = baseUrl;
        this.webSocketUrl = sportsWebSocketUrl;
    }
}
