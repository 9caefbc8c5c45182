/*
 * Default feature switches for the sportsbook, most of which return a fixed value. My Bets is
 * decided at runtime from the app config and the environment settings. Specials markets are
 * recognised by lookup in a fixed set of market type strings.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.IFeatureConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SportsBookFeatureConfig implements IFeatureConfig {

    /**
     * Static set of market type strings counted as specials; since it is a HashSet lookup, a match
     * must be exactly equal, including case and whitespace.
     */
    private static final Set<String> specialMarketTypes = new HashSet<>(Arrays.asList(
            "4111"
    ));

    @Override
    public boolean isMyBetsEnabled(IClientContext clientContext) {
        // The app config may be null, and that case counts as native My Bets being off rather than
        // failing.
        AppConfig appConfig = clientContext.getAppConfigManager().getAppConfig();
        boolean isNativeMyBetsEnabled = appConfig != null && appConfig.features.myBets.enable;
        boolean isPortalMyBetsEnabled = clientContext.getCurrentEnvironment().getSettings().isMyBetsEnabled();
        // Either source is enough: native off but the portal setting on still returns true, and
        // only both off returns false.
        return isNativeMyBetsEnabled || isPortalMyBetsEnabled;
    }

    @Override
    public boolean isSevRotationEnabled() {
        return true;
    }

    @Override
    public boolean isSevLsMediaEnabled() {
        return false;
    }

    @Override
    public boolean isPinningEnabled() {
        return true;
    }

    @Override
    public boolean isSpecialsMarket(String marketType) {
        // A null market type returns false without reaching the set lookup; only strings equal to
        // an entry in the set return true.
        return marketType!=null && specialMarketTypes.contains(marketType);
    }

    @Override
    public boolean isAutologinEnabled() {
        return true;
    }

    @Override
    public boolean isTimeFiltersEnabled() {
        return true;
    }

    @Override
    public boolean isFingerprintEnabled() {
        return true;
    }

    @Override
    public boolean welcomeOfferRulesAvailable() {
        return true;
    }

    @Override
    public boolean isStickyHeadersEnabled() {
        return false;
    }

    @Override
    public boolean isStatisticEnabled() {
        return true;
    }

    @Override
    public boolean isCasinoGameItemsEnabled() {
        return true;
    }

    @Override
    public boolean isVideoEnabled() {
        return true;
    }

    @Override
    public boolean isDatePickerEnabled() {
        return true;
    }

    @Override
    public boolean isDatePickerSettingsEnabled() {
        return false;
    }

    @Override
    public boolean isTeasersUpdateAvailable() {
        return true;
    }

    @Override
    public boolean isInplayBlackJackEnabled() {
        return false;
    }
}
