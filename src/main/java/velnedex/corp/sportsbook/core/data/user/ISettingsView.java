/*
 * Lists the display operations the settings presenter calls to render each settings section. Most
 * update methods take the current value together with a visibility or enabled flag.
 * setHiddenSections uses the SubSection enum to hide whole sections at once. The keyboard methods
 * serve stake entry.
 */
package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.Collection;

public interface ISettingsView extends ISportsbookNavigationPage {

    /**
     * Takes a collection of SubSection values, so several sections can be hidden in one call.
     */
    void setHiddenSections(Collection<SubSection> subSections);

    void updateOddsFormat(Formatter.OddsType oddsFormat, boolean isVisible);

    void updateTimeFilter(TimeFilter timeFilter, boolean isVisible);

    void updateInPlayTimeFilter(InPlayTimeFilter inPlayTimeFilter);

    /**
     * The video flag comes first here, as the visibility flag does in updateAutoPlaySoundOnVideo
     * and updateInPlayCasino.
     */
    void updateVisVideoAutoStart(boolean isVideoEnabled, ISettings.VisVideoAutoStart autoStart);

    void updateAutoPlaySoundOnVideo(boolean isVisible, boolean isEnabled);

    void updateInPlayCasino(boolean isVisible, boolean inPlayCasinoEnabled);

    void updateAutoOpenQuickBet(boolean state);

    void updateBetplacementOddsChanges(ISettings.OddsAcceptance oddsAcceptance);

    void updateCashoutOddsChanges(ISettings.OddsAcceptance oddsAcceptance);

    void updateManualStake(String manualStake);

    void selectManualStake(boolean isSelected);

    /**
     * The index is the position of a predefined stake, and the label is text that has already been
     * formatted.
     */
    void updatePredeterminedStake(int index, String label);

    void selectPredeterminedStake(int index, boolean isSelected);

    void updateDefaultBetType(ISettings.MultiBetType defaultBetType);

    void updateSuperWidget(ISettings.SuperWidgetTabs defaultTab, IDatePickerPopup.Tab timeFilter, boolean isVisible);

    void openKeyboard();

    void closeKeyboard();

    void resetKeyboard();

    void updateCashoutAvailability(boolean enabled);

    void showCashOutSection(boolean show);

    /**
     * The animate flag controls whether the switch animates to its new state.
     */
    void updateAutoLogin(boolean checked, boolean animate);

    void updateLoginVisibility(boolean isVisible);

    void setHeaderVisibility(boolean isVisible);

    /**
     * Shows a message on the stake keyboard. The flag decides whether its done button can be used.
     */
    void showKeyboardMessage(String message, boolean enableDoneButton);

    void setAutoLoginEnabled(boolean enabled);

    void setFingerprintVisible(boolean supported);

    void setFingerprintEnabled(boolean enabled);

    void updateFingerprint(boolean fingerprintSelected, boolean animate);

    /**
     * Sections that can be passed to setHiddenSections.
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
