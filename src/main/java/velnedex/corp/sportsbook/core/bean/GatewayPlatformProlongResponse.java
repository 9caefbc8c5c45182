/*
 * Carries the session id and the platform and betting tokens from a session prolong, read by a
 * streaming JSON parse. GatewayLoginResponse.update reads the package-visible fields directly.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class GatewayPlatformProlongResponse {
    final String sessionId;
    final String platformToken;
    final String bettingToken;

    public GatewayPlatformProlongResponse(String sessionId, String platformToken, String bettingToken) {
        this.sessionId = sessionId;
        this.platformToken = platformToken;
        this.bettingToken = bettingToken;
    }

    /**
     * Precondition: the parser is on START_OBJECT. Fields that are absent stay null, and unknown
     * ones are skipped whole. Example: {"sessionId":"s","extra":{}} yields sessionId "s" and null
     * tokens.
     */
    public static GatewayPlatformProlongResponse parse(JsonParser jp) throws IOException {
        JsonToken current = jp.nextToken();
        String sessionId = null;
        String platformToken = null;
        String bettingToken = null;

        while (current != JsonToken.END_OBJECT && current != null) {
            String fieldName = jp.getCurrentName();
            // Advances from the name to its value; the step after the switch moves on to the next
            // name or END_OBJECT.
            current = jp.nextToken();
            switch (fieldName) {
                case "sessionId":
                    sessionId = jp.getValueAsString();
                    break;
                case "platformToken":
                    platformToken = jp.getValueAsString();
                    break;
                case "bettingToken":
                    bettingToken = jp.getValueAsString();
                    break;
                default:
                    jp.skipChildren();
                    break;
            }
            current = jp.nextToken();
        }

        return new GatewayPlatformProlongResponse(sessionId, platformToken, bettingToken);
    }
}
