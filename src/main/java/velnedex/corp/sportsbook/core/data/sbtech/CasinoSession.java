/*
 * Immutable pair of a casino session token and member id, held in public fields.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

public class CasinoSession {
	public final String mSessionToken;
	public final String mMemberId;

	public CasinoSession(String sessionToken, String memberId) {
		this.mSessionToken = sessionToken;
		this.mMemberId = memberId;
	}
}
