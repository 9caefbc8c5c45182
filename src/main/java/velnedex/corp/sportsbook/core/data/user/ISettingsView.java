package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.Collection;

/**
 * Settings page view; the presenter pushes each setting's current state into it.
 */
public interface ISettingsView extends ISportsbookNavigationPage {

    /**
     * Hides the listed sections; any section not listed stays shown.
     */
    void setHiddenSections(Collection<SubSection> subSections);

    void updateOddsFormat(Formatter.OddsType oddsFormat, boolean refresh);

    void updateTimeFilter(TimeFilter timeFilter, boolean refresh);

    void updateInPlayTimeFilter(InPlayTimeFilter inPlayTimeFilter);

    /**
     * The refresh flag comes first here, unlike updateAutoPlaySoundOnVideo and updateInPlayCasino,
     * where the state comes first.
     */
    void updateVisVideoAutoStart(boolean isRefresh, ISettings.VisVideoAutoStart autoStart);

    void updateAutoPlaySoundOnVideo(boolean isEnabled, boolean isRefresh);

    void updateInPlayCasino(boolean inPlayCasinoEnabled, boolean isRefresh);

    void updateAutoOpenQuickBet(boolean state);

    void updateBetplacementOddsChanges(ISettings.OddsAcceptance oddsAcceptance);

    void updateCashoutOddsChanges(ISettings.OddsAcceptance oddsAcceptance);

    void updateManualStake(String manualStake);

    void selectManualStake(boolean isSelected);

    void updatePredeterminedStake(int index, String label);

    void selectPredeterminedStake(int index, boolean isSelected);

    void updateDefaultBetType(ISettings.MultiBetType defaultBetType);

    void updateSuperWidget(ISettings.SuperWidgetTabs defaultTab, IDatePickerPopup.Tab timeFilter, boolean isRefresh);

    void openKeyboard();

    void closeKeyboard();

    void resetKeyboard();

    void updateCashoutAvailability(boolean enabled);

    void showCashOutSection(boolean show);

    void updateAutoLogin(boolean enabled, boolean animate);

    void updateLoginVisibility(boolean hidden);

    void setHeaderVisibility(boolean hidden);

    void showKeyboardMessage(String stakeMinMax, boolean b);

    void setAutoLoginEnabled(boolean enabled);

    void setFingerprintVisible(boolean supported);

    void setFingerprintEnabled(boolean enabled);

    void updateFingerprint(boolean fingerprintSelected, boolean isRefresh);

    /**
     * Settings sections that setHiddenSections can hide.
     */
    enum SubSection {
        ODDS_FORMAT,
        BET_BROWSER_TIME_FILTER,
        VIS_VIDEO_AUTO_START,
        AUTO_PLAY_SOUND_ON_VIDEO,
        IN_PLAY_CASINO,
        IN_PLAY_TIME_FILTER,
        ODDS_ACCEPTANCE,
        DEFAULT_STAKE,
        PREDEFINED_STAKES,
        DEFAULT_BETSLIP_TAB,
        QUICK_BET_AUTO_OPEN,
        CASH_OUT
    }
}
