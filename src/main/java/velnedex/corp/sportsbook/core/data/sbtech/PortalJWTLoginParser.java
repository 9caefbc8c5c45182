/*
 * Turns the body of an AJAX login response into a UserInfo or a PortalLoginException. A JSON array
 * means a successful login: its positions, given by UserInfo.Mapper, hold the id, names, currency,
 * balances, login name, email, free bets and an optional JWT. Any other JSON is read as an error
 * object. The two balances are summed into one Balance in the currency whose symbol matches,
 * falling back to the configured default.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors.PortalLoginException;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.Nullable;

public class PortalJWTLoginParser {

	static UserInfo parseAjaxLoginResponse(final IClientContext clientContext, HttpResponse response) throws PortalLoginException, IOException {
		final ObjectMapper mapper = new ObjectMapper();
		final JsonNode node = mapper.readTree(response.body);
		if (node instanceof ArrayNode) {
			return parseUserInfo(clientContext, (ArrayNode) node);
		} else if (node.has("Error")) {
			final String value = node.get("Error").asText();
			// Checks run in this order and the first substring found in the Error text picks the
			// exception code. Text that matches none of them gets the code "Error".
			if (value.contains("restrictedLegalText")) {
				throw new PortalLoginException("restrictedLegalText", value);
			}
			if (value.contains("restrictedByCountryIP")) {
				throw new PortalLoginException("restrictedByCountryIP", value);
			}
			if (value.contains("restrictedCountry")) {
				throw new PortalLoginException("restrictedCountry", value);
			}
			if (value.contains("restrictedAccount:frozen")) {
				throw new PortalLoginException("restrictedAccount:frozen", value);
			}
			if (value.contains("tooManyLoginAttempts")) {
				throw new PortalLoginException("tooManyLoginAttempts", value);
			} else {
				throw new PortalLoginException("Error", value);
			}
		} else if(node.has("restrictedEmailIsVerified")){
			final String value = node.get("restrictedEmailIsVerified").asText();
			throw new PortalLoginException("restrictedEmailIsVerified", value);
		} else if (node.has("lockedUserAccount")) {
			final String value = node.get("lockedUserAccount").asText();
			throw new PortalLoginException("lockedUserAccount", value);
		} else {
			throw new PortalLoginException("errorUnknown", "");
		}
	}

	private static UserInfo parseUserInfo(final IClientContext clientContext, ArrayNode userInfo) {
		final UserInfo result = new UserInfo();
		result.setRawUserInfo(userInfo.toString());
		// The id is read as a number and rounded, so 12345.0 becomes "12345" rather than
		// "12345.0".
		result.setUserId(String.valueOf(Math.round(userInfo.get(UserInfo.Mapper.id).asDouble())));
		result.setUserName(userInfo.get(UserInfo.Mapper.first_name).asText() + " " + userInfo.get(UserInfo.Mapper.last_name).asText());
		result.setFirstName(userInfo.get(UserInfo.Mapper.first_name).asText());
		result.setLastName(userInfo.get(UserInfo.Mapper.last_name).asText());
		String currencyStr = userInfo.get(UserInfo.Mapper.currency_code).asText();
		BigDecimal casinoBalance = tryConvertStringToDoubleAndRoundToLower(userInfo.get(UserInfo.Mapper.balance_casino).asText());
		BigDecimal sportBalance = tryConvertStringToDoubleAndRoundToLower(userInfo.get(UserInfo.Mapper.balance_sport).asText());
		// currencyStr holds a symbol, not an ISO code, so it is matched against symbols. If no
		// symbol matches, the brand's configured default currency code is used.
		Currency currency = getCurrencyBySymbol(currencyStr);
		if (currency == null) {
			currency = Currency.getInstance(CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultCurrency());
		}
		// Casino and sport balances add into one total; for example, 10.50 and 5 give 15.50.
		result.setBalance(new Balance(new UserCurrency(currency), casinoBalance.add(sportBalance)));
		result.setLoginName(userInfo.get(UserInfo.Mapper.login_name).asText());
		result.setEmail(userInfo.get(UserInfo.Mapper.email).asText());
		List<Bonus> bonuses = parseBonuses(clientContext, userInfo.get(UserInfo.Mapper.free_bets));
		result.setBonuses(bonuses);
		// The JWT slot is optional and is stored only when present.
		if (userInfo.get(UserInfo.Mapper.jwt_token) != null) {
			result.setJwtToken(clientContext, userInfo.get(UserInfo.Mapper.jwt_token).asText());
		}
		return result;
	}

	private static List<Bonus> parseBonuses(final IClientContext clientContext, JsonNode jsonArray) {
		final List<Bonus> result = new ArrayList<>();
		if (jsonArray == null) {
			return result;
		}
		if (jsonArray instanceof ArrayNode) {
			ArrayNode arrayNode = (ArrayNode)jsonArray;
			// One calendar instance is shared by every Bonus.parse call in the loop.
			final GregorianCalendar calendar = new GregorianCalendar();
			for (int i = 0; i<arrayNode.size();i++) {
				// Each bonus is parsed on its own. One that throws is logged and left out while
				// the rest are kept. A missing or non-array node gives an empty list.
				try {
					Bonus b = Bonus.parse(clientContext, arrayNode.get(i), calendar);
					result.add(b);
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		}

		return result;
	}

	private static BigDecimal tryConvertStringToDoubleAndRoundToLower(String value) {
		try {
			// Parses the exact decimal text without rounding. Null, empty or non-numeric text
			// yields zero.
			return new BigDecimal(value);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private static @Nullable Currency getCurrencyBySymbol(String symbol) {
		// Symbols come from Currency.getSymbol for the default locale, and the first currency
		// found with an equal symbol wins. Null means no match.
		for (Currency currency : Currency.getAvailableCurrencies()) {
			if (currency.getSymbol().equals(symbol)) {
				return currency;
			}
		}
		return null;
	}
}
