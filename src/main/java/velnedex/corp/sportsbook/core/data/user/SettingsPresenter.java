/*
 * Drives the settings screen over the shared settings object from the user data manager. The
 * constructor syncs the auto-login and fingerprint flags with the current login mode and keeps a
 * copy as a baseline. onViewBound fills the view and registers config, keyboard and login-option
 * listeners, and onViewUnbound removes them. Change handlers write into the settings at once, and
 * onDetached commits them only if they differ from the baseline. Stake amounts are edited with an
 * on-screen keyboard, and mCurrentEditingProperty records which field is open.
 */
package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.brand.BrandCoreConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.brand.IFeatureConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SettingsPresenter extends BasePresenter<ISettingsView> implements ISettingsPresenter,
        AppConfigManager.Listener, KeyboardManager.KeyboardCloseListener {

    /**
     * Values of mCurrentEditingProperty: 0 to 3 are predefined stake slots, used directly as
     * indexes into getPredefinedStakes and setPredefinedStake. 10 is the manual stake and -1 means
     * nothing is being edited.
     */
    private static final int PROPERTY_PREDEFINED_STAKE_FIRST = 0;
    private static final int PROPERTY_PREDEFINED_STAKE_LAST = 3;
    private static final int PROPERTY_MANUAL_STAKE = 10;
    private static final int PROPERTY_NONE = -1;
    /**
     * Edited in place by every handler; mOldSettings is the only record of the values before this
     * screen.
     */
    private final ISettings mSettings;
    private final Authorization.Mode mAuthorizationMode;
    /**
     * Copied after the login flags are set in the constructor, so syncing those flags alone does
     * not count as a change in onDetached.
     */
    private final ISettings mOldSettings;
    private int mCurrentEditingProperty;
    /**
     * Currency symbol, set in onViewBound and used as the prefix of every stake text; it is null
     * until a view is bound.
     */
    private String currency;

    /**
     * Reacts when a login option is turned off elsewhere: the matching flag is cleared and the
     * toggle redrawn. A null mode or any other mode is ignored.
     */
    private LoginOptionsManager.LoginOptionListener mLoginOptionListener = new LoginOptionsManager.LoginOptionListener() {
        @Override
        public void onLoginOptionDisabled(Authorization.Mode mode) {
            if (mode == null) {
                return;
            }
            switch (mode) {
                case AUTOLOGIN:
                    mSettings.setAutoLoginSelected(false);
                    runViewAction(view -> view.updateAutoLogin(false, true));
                    break;
                case FINGERPRINT:
                    mSettings.setFingerprintSelected(false);
                    runViewAction(view -> view.updateFingerprint(false, true));
                    break;
            }
        }
    };

    public SettingsPresenter(IClientContext context) {
        super(context);
        mSettings = context.getUserDataManager().getSettings();
        mAuthorizationMode = mClientContext.getAuthorization().getCurrentLoginMode();
        mSettings.setAutoLoginSelected(mAuthorizationMode == Authorization.Mode.AUTOLOGIN);
        mSettings.setFingerprintSelected(mAuthorizationMode == Authorization.Mode.FINGERPRINT);
        mOldSettings = mSettings.copy();
        mCurrentEditingProperty = PROPERTY_NONE;
    }

    @Override
    protected void onViewBound(@Nonnull final ISettingsView view) {
        super.onViewBound(view);
        // Starts the timing that is reported through onOpenSettings at the end of this method.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
        // Listens for feature-toggle changes so the cash-out section can be redrawn; the listener
        // is removed in onViewUnbound.
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAppUpdateFeatureToggleChanges(), false);

        // Must be set before the stake texts below are formatted and before any keyboard handler
        // runs.
        currency = mClientContext.getUserDataManager()
                                 .getBalance()
                                 .currency
                                 .getSymbol();

        BrandCoreConfig brandCoreConfig = CoreConfig.getInstance().getConfig();

        view.updateOddsFormat(mSettings.getOddsFormat(), brandCoreConfig.getBettingConfig().oddsFormatEnabledInSettings());

        final IFeatureConfig featureConfig = brandCoreConfig.getFeatureConfig();

        view.updateTimeFilter(mSettings.getDefaultTimeFilter(), featureConfig.isTimeFiltersEnabled());

        boolean hasVideoFeature = featureConfig.isVideoEnabled();
        view.updateVisVideoAutoStart(hasVideoFeature, mSettings.getVisVideoAutoStart());

        view.updateSuperWidget(mSettings.getSuperWidgetDefaultTab(), mSettings.getSuperWidgetDefaultTimeFilter(), featureConfig.isDatePickerEnabled() && featureConfig.isDatePickerSettingsEnabled());

        view.updateAutoPlaySoundOnVideo(hasVideoFeature, mSettings.isAutoPlaySoundOnVideo());

        AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
        // The in-play casino option is offered only when an app config is loaded and its slider
        // games feature is enabled.
        view.updateInPlayCasino(appConfig != null && appConfig.features.sliderGames.enable, mSettings.isInPlayCasinoEnabled());
        view.updateInPlayTimeFilter(mSettings.getDefaultInPlayTimeFilter());

        view.updateBetplacementOddsChanges(mSettings.getOddsChangeAcceptance());

        BigDecimal[] predefinedStakes = mSettings.getPredefinedStakes();
        // Each stake's array index doubles as its field index, matching the 0 to 3 editing values.
        for (int predefinedStakeIndex = 0; predefinedStakeIndex < predefinedStakes.length; predefinedStakeIndex++) {
            BigDecimal stake = predefinedStakes[predefinedStakeIndex];
            view.updatePredeterminedStake(predefinedStakeIndex, currency + Formatter.formatNumber(stake));
        }

        view.updateManualStake(currency + Formatter.formatNumber(mSettings.getDefaultStake()));
        view.updateDefaultBetType(mSettings.getMultibetType());
        view.updateAutoOpenQuickBet(mSettings.isAutoOpenQuickBetslip());

        cashOutUpdated(view);

        KeyboardManager.getInstance().setKeyboardCloseListener(this);
        // The login options are shown only to a fully authorised user. Each toggle is enabled only
        // when the current login mode is the matching one.
        boolean isAuthorizedFully = mClientContext.getAuthorization().isAuthorizedFully();
        view.updateLoginVisibility(isAuthorizedFully);
        if (isAuthorizedFully) {
            view.setAutoLoginEnabled(mAuthorizationMode == Authorization.Mode.AUTOLOGIN);
            view.setFingerprintEnabled(mAuthorizationMode == Authorization.Mode.FINGERPRINT);
            view.setFingerprintVisible(mClientContext.getFingerprintIdentifier().isEnabled());
            view.updateAutoLogin(mSettings.isAutoLoginSelected(), false);
            view.updateFingerprint(mSettings.isFingerprintSelected(), false);
        }

        LoginOptionsManager.getInstance().subscribeLoginOptionChange(mLoginOptionListener);

        TrackDispatcher.IMPL.onOpenSettings(getTrackPerformanceData());
    }

    @Override
    protected void onViewUnbound(ISettingsView view) {
        super.onViewUnbound(view);
        mClientContext.getAppConfigManager().removeConfigListener(this);
        KeyboardManager.getInstance().removeKeyboardCloseListener();
        LoginOptionsManager.getInstance().unSubscribeLoginOptionChange(mLoginOptionListener);
    }

    /**
     * The cash-out section is shown only when an app config exists, its cash-out toggle is on and
     * my bets is enabled. The odds-acceptance row is refreshed only while cash out is available.
     */
    private void cashOutUpdated(@Nonnull ISettingsView view) {
        AppConfig currentConfig = mClientContext.getAppConfigManager().getAppConfig();
        if (currentConfig != null && currentConfig.featureToggles.cashout && CoreConfig.getInstance().getConfig().getFeatureConfig().isMyBetsEnabled(mClientContext)) {
            boolean isCashoutEnabled = mClientContext.getMyBetsDataManager().isCashOutAvailable();
            view.updateCashoutAvailability(isCashoutEnabled);
            if (isCashoutEnabled) {
                view.updateCashoutOddsChanges(mSettings.getCashOutOddsChangeAcceptance());
            }
            view.showCashOutSection(true);
        } else {
            view.showCashOutSection(false);
        }
    }

    /**
     * Compares hash codes only, so equal hashes mean nothing is committed. Stored passwords are
     * cleared only when something changed and the matching login option ended up deselected.
     */
    public void onDetached() {
        if (mSettings.hashCode() != mOldSettings.hashCode()) {
            mClientContext.getUserDataManager().commitSettings(mOldSettings, mSettings, null);
            if (!mSettings.isAutoLoginSelected()) {
                mClientContext.getAutoLogin().clearPassword();
            }
            if (!mSettings.isFingerprintSelected()) {
                mClientContext.getFingerprintIdentifier().clearPassword();
            }
        }
    }

    public void onOddsFormatChanged(Formatter.OddsType oddsType) {
        mSettings.setOddsFormat(oddsType);
    }

    public void onTimeFilterChanged(TimeFilter option) {
        // Stores the option's minutesFromNow value rather than the option itself.
        mSettings.setDefaultTimeFilter(option.minutesFromNow);
    }

    public void onVisVideoAutoStartChanged(ISettings.VisVideoAutoStart option) {
        mSettings.setVisVideoAutoStart(option);
    }

    public void onSuperWidgetTimeFilterChanged(IDatePickerPopup.Tab option) {
        mSettings.setSuperWidgetDefaultTimeFilter(option);
    }

    public void onSuperWidgetDefaultTabChanged(ISettings.SuperWidgetTabs option) {
        mSettings.setSuperWidgetDefaultTab(option);
    }


    public void onInPlayTimeFilterChanged(InPlayTimeFilter option) {
        mSettings.setDefaultInPlayTimeFilter(option.minutes);
    }

    public void onBetslipOddsAcceptanceChanged(ISettings.OddsAcceptance oddsChangeAcceptance) {
        mSettings.setOddsChangeAcceptance(oddsChangeAcceptance);
    }

    public void onBetslipMultiModeChanged(ISettings.MultiBetType betType) {
        mSettings.setMultibetType(betType);
    }

    public void onAutoOpenQuickBetslipChanged(boolean newValue) {
        mSettings.setAutoOpenQuickBetslip(newValue);
    }

    public void onAutoPlaySoundOnVideo(boolean newValue) {
        mSettings.setAutoPlaySoundOnVideo(newValue);
    }

    public void onInPlayCasinoChanged(boolean newValue) {
        mSettings.setInPlayCasinoEnabled(newValue);
    }

    /**
     * Turning the option on takes effect at once and returns true. Turning it off does not change
     * the flag here; it opens the warning popup and returns false.
     */
    public boolean onAutoLoginToggle(boolean newValue) {
        if (newValue) {
            mSettings.setAutoLoginSelected(true);
            return true;
        }
        mClientContext.getNavigation().openLoginWarningPopUp(Authorization.Mode.AUTOLOGIN);
        return false;
    }

    public boolean onFingerprintToggle(boolean newValue) {
        if (newValue) {
            mSettings.setFingerprintSelected(true);
            return true;
        }
        mClientContext.getNavigation().openLoginWarningPopUp(Authorization.Mode.FINGERPRINT);
        return false;
    }

    /**
     * The odds-acceptance row is redrawn only when cash out is switched on.
     */
    public void onCashoutAvailabilityChanged(boolean availability) {
        mSettings.setCashoutEnabled(availability);
        runViewAction(view -> {
            if (availability) {
                view.updateCashoutOddsChanges(mSettings.getCashOutOddsChangeAcceptance());
            }
        });
    }

    public void onCashoutOddsAcceptanceChanged(ISettings.OddsAcceptance oddsChangeAcceptance) {
        mSettings.setCashoutOddsChangeAcceptance(oddsChangeAcceptance);
    }

    /**
     * Ends any editing and asks the view to deselect the manual stake and hide the keyboard.
     */
    @Override
    public void closeKeyboard() {
        mCurrentEditingProperty = PROPERTY_NONE;
        runViewAction(view -> {
            view.selectManualStake(false);
            view.closeKeyboard();
        });
    }

    /**
     * Echoes the typed text with the currency prefix into whichever field is open, then checks it
     * against the betslip's minimum single stake. Empty text counts as zero. Example: with a
     * minimum of 0.10, typing 0.05 shows the message with {amount} filled in, while typing 1
     * clears it.
     */
    @Override
    public void onEnteredTextChanged(String text) {
        runViewAction(view -> {
            String textToDisplay = text;
            if (!text.isEmpty()) {
                textToDisplay = currency + text;
            }

            if (mCurrentEditingProperty == PROPERTY_MANUAL_STAKE) {
                view.updateManualStake(textToDisplay);
            } else if (mCurrentEditingProperty >= PROPERTY_PREDEFINED_STAKE_FIRST && mCurrentEditingProperty <= PROPERTY_PREDEFINED_STAKE_LAST) {
                view.updatePredeterminedStake(mCurrentEditingProperty, textToDisplay);
            }
            BigDecimal stake = BigDecimal.ZERO;
            if (!text.isEmpty()) {
                stake = Formatter.parseLocaleDependentDouble(text);
            }
            if (stake.compareTo(mClientContext.getBetslip().stakeMinimalSingle()) < 0) {
                view.showKeyboardMessage(mClientContext.getResourcesProvider().stringFromEnum(StringIds.MINIMUM_BET_NOT_REACHED)
                        .replace("{amount}", Formatter.formatDisplayStake(mClientContext.getBetslip().stakeMinimalSingle())), false);
            } else {
                view.showKeyboardMessage(null, true);
            }
        });
    }

    @Override
    public void onNavigationUpClicked(BigDecimal value) {
    }

    @Override
    public void onNavigationDownClicked(BigDecimal value) {
    }

    /**
     * The cancel flag makes processLastValue redraw the stored value instead of saving one; the
     * keyboard is then closed.
     */
    @Override
    public void onCancelClicked() {
        processLastValue(true, Constants.INVALID_STAKE);
        closeKeyboard();
    }

    @Override
    public void onKeyboardOpened(IKeyboardView keyboardView) {
    }

    @Override
    public void onKeyboardClosed(IKeyboardView keyboardView) {
    }

    /**
     * A valid value is saved and shown for the open field; an invalid one makes the field redraw
     * its stored value. closeKeyboard afterwards resets the editing state.
     */
    @Override
    public void onDoneClicked(IKeyboardView keyboardView, BigDecimal value) {
        runViewAction(settingsView -> {
            switch (mCurrentEditingProperty) {
                case PROPERTY_MANUAL_STAKE:
                    if (Stake.isStakeValid(value)) {
                        mSettings.setDefaultStake(value);
                        settingsView.updateManualStake(currency + Formatter.formatNumber(value));
                    } else {
                        settingsView.updateManualStake(currency + Formatter.formatNumber(mSettings.getDefaultStake()));
                    }
                    break;
                case PROPERTY_PREDEFINED_STAKE_FIRST:
                // FIRST + 1 and LAST - 1 are 1 and 2, so these four labels cover slots 0 through
                // 3.
                case PROPERTY_PREDEFINED_STAKE_FIRST + 1:
                case PROPERTY_PREDEFINED_STAKE_LAST - 1:
                case PROPERTY_PREDEFINED_STAKE_LAST:
                    if (Stake.isStakeValid(value)) {
                        mSettings.setPredefinedStake(mCurrentEditingProperty, value);
                        settingsView.updatePredeterminedStake(mCurrentEditingProperty, currency + Formatter.formatNumber(value));
                    } else {
                        BigDecimal[] predefinedStakes = mSettings.getPredefinedStakes();
                        BigDecimal currentStake = predefinedStakes[mCurrentEditingProperty];
                        settingsView.updatePredeterminedStake(mCurrentEditingProperty, currency + Formatter.formatNumber(currentStake));
                    }
                    break;
                case PROPERTY_NONE:
                    break;
            }
        });
        closeKeyboard();
    }

    @Override
    public void onManualStakeClicked(ISettingsView view, BigDecimal currentValue) {
        // If another field is open, its edit is finished with currentValue before switching.
        if (mCurrentEditingProperty != PROPERTY_MANUAL_STAKE && mCurrentEditingProperty != PROPERTY_NONE) {
            processLastValue(false, currentValue);
        }

        // Opens the keyboard only once nothing is being edited; processLastValue resets to
        // PROPERTY_NONE inside its view action. Clicking the manual stake while it is already open
        // does nothing.
        if (mCurrentEditingProperty == PROPERTY_NONE) {
            view.openKeyboard();
            mCurrentEditingProperty = PROPERTY_MANUAL_STAKE;
            view.selectManualStake(true);
        }
    }

    @Override
    public void onPredeterminedStakeClicked(ISettingsView view, int stakeIndex, BigDecimal currentValue) {
        // Clicking the slot already being edited does nothing; a different open field is finished
        // first with currentValue.
        if (mCurrentEditingProperty != stakeIndex && mCurrentEditingProperty != PROPERTY_NONE) {
            processLastValue(false, currentValue);
        }

        if (mCurrentEditingProperty == PROPERTY_NONE) {
            view.openKeyboard();
            mCurrentEditingProperty = stakeIndex;
            view.selectPredeterminedStake(stakeIndex, true);
        }
    }

    /**
     * A value is stored unless this is a cancel or the value is not a valid stake. In
     * those cases the stored value is redrawn and the field deselected. Either way, editing ends
     * at PROPERTY_NONE with the message cleared.
     */
    private void processLastValue(boolean cancel, BigDecimal value) {
        // Resets the keyboard before the field is saved or restored.
        runViewAction(view -> {
            view.resetKeyboard();
            switch (mCurrentEditingProperty) {
                case PROPERTY_MANUAL_STAKE:
                    // Constants.INVALID_STAKE is what onCancelClicked passes, so it is never
                    // stored even if cancel were false.
                    if (!cancel && value.compareTo(Constants.INVALID_STAKE) != 0 && Stake.isStakeValid(value)) {
                        mSettings.setDefaultStake(value);
                        view.updateManualStake(currency + Formatter.formatNumber(value));
                    } else {
                        view.updateManualStake(currency + Formatter.formatNumber(mSettings.getDefaultStake()));
                        view.selectManualStake(false);
                    }
                    break;
                case PROPERTY_PREDEFINED_STAKE_FIRST:
                case PROPERTY_PREDEFINED_STAKE_FIRST + 1:
                case PROPERTY_PREDEFINED_STAKE_LAST - 1:
                case PROPERTY_PREDEFINED_STAKE_LAST:
                    if (!cancel && value.compareTo(Constants.INVALID_STAKE) != 0 && Stake.isStakeValid(value)) {
                        mSettings.setPredefinedStake(mCurrentEditingProperty, value);
                        view.updatePredeterminedStake(mCurrentEditingProperty, currency + Formatter.formatNumber(value));
                    } else {
                        BigDecimal[] predefinedStakes = mSettings.getPredefinedStakes();
                        BigDecimal currentStake = predefinedStakes[mCurrentEditingProperty];
                        view.updatePredeterminedStake(mCurrentEditingProperty, currency + Formatter.formatNumber(currentStake));
                        view.selectPredeterminedStake(mCurrentEditingProperty, false);
                    }
                    break;
                case PROPERTY_NONE:
                    break;
            }
            view.showKeyboardMessage(null, true);
            // Set inside the view action, so the field stays marked as open until the action runs.
            mCurrentEditingProperty = PROPERTY_NONE;
        });
    }

    /**
     * Redraws the cash-out section on the first config and whenever the cash-out toggle flips;
     * other config changes are ignored.
     */
    @Override
    public void onAppConfigUpdate(@Nullable AppConfig prevConfig, @Nonnull AppConfig newConfig) {
        if (prevConfig == null || prevConfig.featureToggles.cashout != newConfig.featureToggles.cashout) {
            runViewUIAction(this::cashOutUpdated);
        }
    }
}
