/*
 * Default betting values: a stake of 10, quick stakes of 10, 20, 50 and 100, UK odds, GBP as
 * currency, no acca boost, and the odds format offered in settings.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.brand.IBettingConfig;

import java.math.BigDecimal;

public class SportsBookBettingConfig implements IBettingConfig {

    @Override
    public BigDecimal getDefaultStake() {
        return new BigDecimal("10");
    }

    @Override
    public BigDecimal[] getDefaultPredefinedStakes() {
        // A new array is built on each call, so a caller that changes its copy does not alter what
        // later callers receive.
        return new BigDecimal[]{new BigDecimal("10"), new BigDecimal("20"), new BigDecimal("50"), new BigDecimal("100")};
    }

    @Override
    public Formatter.OddsType getDefaultOddsType() {
        return Formatter.OddsType.UK;
    }

    @Override
    public String getCurrencySymbol() {
        // No currency symbol is defined here, so callers receive null.
        return null;
    }

    @Override
    public String getDefaultCurrency() {
        return "GBP";
    }

    @Override
    public boolean isAccaBoostAvailable() {
        return false;
    }

    @Override
    public boolean oddsFormatEnabledInSettings() {
        return true;
    }
}
