/*
 * Holds a user's cash amount with its currency as an immutable value and reads one from a streamed
 * JSON object. Changes go through setCashAmount, which returns a new Balance instead of altering
 * this one.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;

public class Balance {
    public final BigDecimal cash;
    public final UserCurrency currency;

    public Balance(UserCurrency currency, BigDecimal cash) {
        this.cash = cash;
        this.currency = currency;
    }

    public Balance(String currencyCode) {
        this(new UserCurrency(Currency.getInstance(currencyCode)), BigDecimal.ZERO);
    }

    public Balance(Balance cloneFrom) {
        this(cloneFrom.currency, cloneFrom.cash);
    }

    Balance setCashAmount(BigDecimal cash) {
        return new Balance(currency, cash);
    }

    /**
     * Expects the parser to sit on the object's START_OBJECT, so each nextToken in the loop lands
     * on a field name, and the extra nextToken moves on to that field's value. Unknown fields are
     * skipped with skipChildren so that nested objects or arrays don't end the loop early. A
     * missing "balance" field leaves cash at zero.
     */
    public static Balance parse(JsonParser p) throws IOException {
        String name;
        String currencyCode = "";
        BigDecimal cash = BigDecimal.ZERO;

        for (JsonToken t = p.nextToken(); t != JsonToken.END_OBJECT && t != null; t = p.nextToken()) {
            name = p.getCurrentName();
            p.nextToken();
            switch (name) {
                case "balance":
                    cash = new BigDecimal(p.getValueAsString());
                    break;
                case "currency":
                    currencyCode = p.getValueAsString();
                    break;
                default:
                    p.skipChildren();
            }
        }

        UserCurrency currency = new UserCurrency(Currency.getInstance(currencyCode));
        return new Balance(currency, cash);
    }
}
