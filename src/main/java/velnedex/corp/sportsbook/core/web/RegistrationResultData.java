/*
 * Serializable holder for a successful registration: the player id, the access token and a refresh
 * token, which the two-argument constructor leaves null.
 */
package velnedex.corp.sportsbook.core.web;

import java.io.Serializable;

public class RegistrationResultData implements Serializable {
    public final long playerId;
    public final String token;
    public final String refToken;

    public RegistrationResultData(final long playerId, final String accessToken) {
        this(playerId, accessToken, null);
    }

    public RegistrationResultData(final long playerId, final String accessToken, final String refreshToken) {
        this.playerId = playerId;
        this.token = accessToken;
        this.refToken = refreshToken;
    }
}
