/*
 * Declares the betting defaults a brand supplies: default and quick-pick stakes, odds format,
 * currency, and betting feature switches.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.Formatter;

import java.math.BigDecimal;

public interface IBettingConfig {

    BigDecimal getDefaultStake();

    BigDecimal[] getDefaultPredefinedStakes();

    Formatter.OddsType getDefaultOddsType();

    String getCurrencySymbol();

    String getDefaultCurrency();

    boolean isAccaBoostAvailable();

    boolean oddsFormatEnabledInSettings();
}
