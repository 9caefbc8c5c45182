/*
 * Wraps a java.util.Currency. The code always comes from it, while the symbol comes from the brand
 * betting config when that gives one, otherwise from the currency itself.
 */
package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.brand.CoreConfig;

import java.util.Currency;

public class UserCurrency {

    private final Currency mCurrency;

    public UserCurrency(Currency currency) {
        mCurrency = currency;
    }

    public String getSymbol() {
        String symbol = CoreConfig.getInstance().getConfig().getBettingConfig().getCurrencySymbol();
        return symbol == null ? mCurrency.getSymbol() : symbol;
    }

    public String getCurrencyCode() {
        return mCurrency.getCurrencyCode();
    }
}
