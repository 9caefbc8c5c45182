/*
 * Holds one user's profile, restriction, token, balance and bonus data as mutable fields filled in
 * through setters. Balance and restrictions are created on first read when absent, so their
 * getters never return null. Equality and hash code depend only on the user id and user name.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.UserRestrictions;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Objects;

public class UserInfo {

	private String rawUserInfo;
	private String userId;
	/**
	 * equals calls userName.equals directly, so it relies on this non-null default unless a setter
	 * passes null.
	 */
	private String userName = "";
	private String firstName = "";
	private String lastName = "";
	private String loginName;
	private String email;
	private UserRestrictions userRestrictions = new UserRestrictions();
	private String jwtToken = "";
	private Balance balance;
	/**
	 * Collections.emptyList() is immutable, so callers must not add to the list returned before
	 * setBonuses supplies one.
	 */
	private List<Bonus> bonuses = Collections.emptyList();

	/**
	 * Public static int slots named by index. The numbers are not contiguous: 4, 7 and 8, among
	 * others, have no name.
	 */
	public static class Mapper {
		public static int id = 0;
		public static int first_name = 1;
		public static int last_name = 2;
		public static int balance_sport = 3;
		public static int balance_casino = 5;
		public static int open_bets = 6;
		public static int currency_code = 9;
		public static int currency_format = 10;
		public static int free_bets = 12;
		public static int login_name = 16;
		public static int is_self_excluded = 20;
		public static int self_excluded_date = 21;
		public static int is_timeouted = 22;
		public static int timeouted_date = 23;
		public static int merchant_code = 24;
		public static int email = 28;
		public static int jwt_token = 31;
		public static int registration_date = 33;
		public static int is_externally_verified = 34;
		public static int is_id_verified = 42;
	}
	
	public String getRawUserInfo() {
		return rawUserInfo;
	}

	public void setRawUserInfo(String rawUserInfo) {
		this.rawUserInfo = rawUserInfo;
	}
	
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLoginName() {
		return loginName;
	}
	
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJwtToken() {
		return jwtToken;
	}
	
	public void setJwtToken(IClientContext clientContext, String jwtToken) {
		this.jwtToken = jwtToken;
	}

	public Balance getBalance() {
		// Lazily create a zero balance in the default currency
		if (balance == null) {
			// Currency.getInstance throws IllegalArgumentException if the configured default is
			// not a valid ISO 4217 code. The zero balance is cached, so later calls return the
			// same object until setBalance replaces it.
			Currency currency = Currency.getInstance(CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultCurrency());
			balance = new Balance(new UserCurrency(currency), BigDecimal.ZERO);
		}

		return balance;
	}

	public void setBalance(Balance balance) {
		this.balance = balance;
	}
	
	public void setUserRestrictions(UserRestrictions userRestrictions) {
        this.userRestrictions = userRestrictions;
    }
	
	public UserRestrictions getUserRestrictions() {
	    // A null passed to setUserRestrictions is replaced here by default restrictions, which are
	    // then kept.
	    if (userRestrictions == null) {
	        userRestrictions = new UserRestrictions();
	    }
	    return userRestrictions;
	}

	public List<Bonus> getBonuses() {
		return bonuses;
	}

	void setBonuses(List<Bonus> bonuses) {
		this.bonuses = bonuses;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (this == obj) return true;
		if (!(obj instanceof UserInfo)) return false;

		UserInfo that = (UserInfo) obj;
		// Objects.equals treats two null ids as equal. The name check follows, so records match
		// only when id and name both agree; for example, id "7" with names "a" and "b" is unequal.
		if (!Objects.equals(that.getUserId(), this.getUserId())) return false;
		if (!that.getUserName().equals(this.getUserName())) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects give equal hashes.
		return Objects.hash(userId, userName);
	}
}
