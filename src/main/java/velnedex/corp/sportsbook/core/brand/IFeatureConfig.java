/*
 * Lists the on/off switches a brand exposes for sportsbook features. Most take no arguments.
 * isMyBetsEnabled receives the client context so an implementation can consult runtime settings,
 * and isSpecialsMarket classifies a given market type string.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.IClientContext;

public interface IFeatureConfig {
    boolean isMyBetsEnabled(IClientContext clientContext);

    boolean isSevRotationEnabled();

    boolean isSevLsMediaEnabled();

    boolean isPinningEnabled();

    boolean isSpecialsMarket(String marketType);

    boolean isAutologinEnabled();

    boolean isTimeFiltersEnabled();

    boolean isFingerprintEnabled();

    boolean isStickyHeadersEnabled();

    boolean isCasinoGameItemsEnabled();

    boolean isVideoEnabled();

    boolean isStatisticEnabled();

    boolean isDatePickerEnabled();

    boolean isDatePickerSettingsEnabled();

    boolean isTeasersUpdateAvailable();

    boolean welcomeOfferRulesAvailable();

    boolean isInplayBlackJackEnabled();
}
