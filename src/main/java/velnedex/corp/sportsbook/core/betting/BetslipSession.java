/*
 * Holds the betslip limits and flags for one session, taken from app config and user settings.
 * startNewSession takes a snapshot of the maximum bet count, the per-currency minimum stakes, the
 * multiples flag, acca boost availability and the user's default stake. The getters then resolve
 * stakes against the user's current balance currency and fall back to constants when no value
 * matches. The acca switch flag is set on each new session and is consumed by the first
 * switchToAcca call.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;

import java.math.BigDecimal;
import java.util.Map;

import javax.annotation.Nullable;

class BetslipSession {

    private final IClientContext mClientContext;
    /**
     * Set to true by startNewSession and cleared by the first switchToAcca call after it.
     */
    private boolean mSwitchToAcca;
    /**
     * Stays true if app config was never present, because startNewSession only overwrites it when
     * config is loaded.
     */
    private boolean mEnableMultiples = true;
    /**
     * Zero until a session starts with config; getMaxBetslipSize treats any non-positive value as
     * unset.
     */
    private int mMaxBetslipSize;
    private Map<String, BigDecimal> mMinStake;
    private Map<String, BigDecimal> mMinSystemStake;
    private BigDecimal defaultStake;
    private boolean mAccaBoost = false;

    BetslipSession(IClientContext clientContext) {
        mClientContext = clientContext;
    }

    void startNewSession() {
        mSwitchToAcca = true;
        mAccaBoost = CoreConfig.getInstance().getConfig().getBettingConfig().isAccaBoostAvailable();
        AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
        // With no config, the previous session's limits and flags (or the field defaults) stay in
        // effect.
        if (appConfig != null) {
            mMaxBetslipSize = appConfig.features.betslip.maxCountBets;
            mMinStake = appConfig.features.betslip.minStake;
            mMinSystemStake = appConfig.features.betslip.minSystemStake;
            mEnableMultiples = appConfig.features.betslip.enableMultiples;
        }
        defaultStake = mClientContext.getUserDataManager().getSettings().getDefaultStake();
    }

    int getMaxBetslipSize() {
        // For example, an unset 0 or a configured -1 gives 30, while a configured 12 gives 12.
        return mMaxBetslipSize <= 0 ? 30 : mMaxBetslipSize;
    }

    public BigDecimal getDefaultStake() {
        return defaultStake;
    }

    BigDecimal getMinStake() {
        UserCurrency currency = mClientContext.getUserDataManager().getBalance().currency;
        if (currency == null) {
            return Constants.MINIMUM_STAKE_SINGLE;
        }
        String currencyCode = currency.getCurrencyCode();
        // Looked up by the currency's code; a null map or a code with no entry falls back to the
        // single-bet constant.
        return mMinStake != null && mMinStake.containsKey(currencyCode) ? mMinStake.get(currencyCode) : Constants.MINIMUM_STAKE_SINGLE;
    }

    BigDecimal getMinSystemStake() {
        UserCurrency currency = mClientContext.getUserDataManager().getBalance().currency;
        if (currency == null) {
            return Constants.MINIMUM_STAKE_SYSTEM;
        }
        String currencyCode = currency.getCurrencyCode();
        // Same lookup as getMinStake, but on the system-bet map and falling back to the system-bet
        // constant.
        return mMinSystemStake != null && mMinSystemStake.containsKey(currencyCode) ? mMinSystemStake.get(currencyCode) : Constants.MINIMUM_STAKE_SYSTEM;
    }

    /**
     * Read live from the current config, not from the session snapshot; null when the currency or
     * the config is missing, or when the currency code has no entry in the map.
     */
    @Nullable
    BigDecimal getMaxNetWinnings() {
        UserCurrency currency = mClientContext.getUserDataManager().getBalance().currency;
        if (currency != null) {
            AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
            if (appConfig != null) {
                return appConfig.features.betslip.maxNetWinnings.get(currency.getCurrencyCode());
            }
        }
        return null;
    }

    /**
     * Returns true exactly once after each startNewSession, and false on every later call until
     * the next session starts.
     */
    boolean switchToAcca() {
        if (mSwitchToAcca) {
            mSwitchToAcca = false;
            return true;
        }
        return false;
    }

    public boolean isEnableMultiples() {
        return mEnableMultiples;
    }

    public boolean isAccaBoost() {
        return mAccaBoost;
    }
}
