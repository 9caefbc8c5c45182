/*
 * Holds a signed-in user's profile, balance, restrictions and KYC data, filled by streaming the
 * gateway's user JSON through parse and its two private helpers. parse hands the "balance" and
 * "kycStatus" objects to their own parsers, and hands "userProfile" and "userRestrictions" to the
 * helpers, which write straight into the instance's fields. mergeToUserInfo then copies the
 * collected values onto a UserInfo, and updateBalance can swap in a newer balance between merges.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Balance;

import java.io.IOException;

public class GatewayUserInfo {

	int mUserId;
	String mLastName = "";
	String mFirstName = "";
	String mEmail = "";
	String mUsername = "";

	Balance mBalance;

	/**
	 * Stays null unless the JSON has a "kycStatus" object.
	 */
	KycDataResponse kycDataResponse;


	public int getUserId() {
		return mUserId;
	}

	public KycDataResponse getKycDataResponse() {
		return kycDataResponse;
	}


	UserRestrictions mUserRestrictions;

	/**
	 * Restrictions are created up front so parseUserRestrictions can set flags on them directly; a
	 * flag missing from the JSON keeps the UserRestrictions default.
	 */
	public GatewayUserInfo() {
		mUserRestrictions = new UserRestrictions();

	}

	/**
	 * The username fills both the user name and the login name, and the numeric id becomes text
	 * (42 becomes "42"); the balance passes through even when it is null because none was parsed
	 * or set.
	 */
	public void mergeToUserInfo(UserInfo info) {
		info.setFirstName(mFirstName);
		info.setLastName(mLastName);
		info.setUserName(mUsername);
		info.setLoginName(mUsername);
		info.setUserId(String.valueOf(mUserId));
		info.setEmail(mEmail);
		info.setBalance(mBalance);
		info.setUserRestrictions(mUserRestrictions);

	}

	public void updateBalance(Balance mBalance) {
		this.mBalance = mBalance;

	}


	/**
	 * Expects the parser on the object's START_OBJECT and stops on its END_OBJECT or at end of
	 * input; unknown keys and their nested values are skipped.
	 */
	public static GatewayUserInfo parse(JsonParser jp) throws IOException {
		GatewayUserInfo info = new GatewayUserInfo();
		JsonToken t = jp.nextToken();
		while(t != JsonToken.END_OBJECT && t != null) {
			String name = jp.getCurrentName(); jp.nextToken();
			switch (name) {
				case "balance":
					info.mBalance = Balance.parse(jp);
					break;
				case "userProfile":
					parseProfileData(jp, info);
					break;
				case "userRestrictions":
					parseUserRestrictions(jp, info);
					break;
				case "kycStatus":
					KycDataResponse kycDataResponse = KycDataResponse.parse(jp);

					info.kycDataResponse =kycDataResponse;
					break;
				default:
					jp.skipChildren();
			}
			t = jp.nextToken();
		}
		return info;
	}

	private static void parseProfileData(JsonParser jp, GatewayUserInfo info) throws IOException {
		JsonToken t = jp.nextToken();
		while(t != JsonToken.END_OBJECT && t != null) {
			String name = jp.getCurrentName(); jp.nextToken();
			switch (name) {
				case "lastName":
					info.mLastName = jp.getValueAsString();
					break;
				case "firstName":
					info.mFirstName = jp.getValueAsString();
					break;
				case "email":
					info.mEmail = jp.getValueAsString();
					break;
				case "username":
					info.mUsername = jp.getValueAsString();
					break;
				case "userId":
					// A numeric string such as "42" converts to 42, and a value that can't be read
					// as a number leaves 0.
					info.mUserId = jp.getValueAsInt();
					break;

				default:
					jp.skipChildren();
			}
			t = jp.nextToken();
		}
	}

	private static void parseUserRestrictions(JsonParser jp, GatewayUserInfo info) throws IOException {
		JsonToken t = jp.nextToken();
		while(t != JsonToken.END_OBJECT && t != null) {
			String name = jp.getCurrentName(); jp.nextToken();
			switch (name) {
				case "betPlacementAllowed":
					// A value that can't be read as a boolean, such as an object or the string
					// "yes", yields true.
					info.mUserRestrictions.setBetPlacementAllowed(jp.getValueAsBoolean(true));
					break;
				case "depositAllowed":
					info.mUserRestrictions.setDepositAllowed(jp.getValueAsBoolean(true));
					break;
				case "withdrawAllowed":
					info.mUserRestrictions.setWithdrawAllowed(jp.getValueAsBoolean(true));
					break;
				default:
					jp.skipChildren();
			}
			t = jp.nextToken();
		}
	}
}
