/*
 * Immutable result of a platform login: the session token, the player id read from that token, and
 * a storable password that is null when absent.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import javax.annotation.Nullable;

public class SbTechPlatformLoginResponse {
    public final String token;
    public final long userId;
    public final String storablePassword;

    public SbTechPlatformLoginResponse(String token, final long userId, final @Nullable String storablePassword) {
        this.token = token;
        this.userId = userId;
        this.storablePassword = storablePassword;
    }
}
