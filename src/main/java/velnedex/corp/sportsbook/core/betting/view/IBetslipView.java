/*
 * Betslip view contract on top of the general placement view. It adds tabs, a checkable selection
 * mode, a mode info line, system types, navigation between bets, the acca free bet, acca boost
 * data and the acca each-way checkbox.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.BetMessage;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.data.Stake;

import javax.annotation.Nullable;

public interface IBetslipView extends IBetPlacementView {

    void setAccaFreeBetEnabled(boolean active);

    void updateItem(String item);

    void changeCheckableMode(boolean status);

    /**
     * Holds one enabled flag per tab, indexed by the same positions that selectTab uses.
     */
    void setTabsEnabled(boolean[] value);

    void selectTab(int position);

    void setModeInfoLineValue(String value);

    void showModeInfoLabel(boolean visible);

    void setModeInfoLabelTotalOdds(boolean value);

    void setModeInfoLabelNumberOfBets();

    void updateSystemTypes();

    /**
     * The view reports which system bet type it currently shows.
     */
    BetType getCurrentSystemBetType();

    void navigateToNextBet();

    void navigateToPreviousBet();

    void setAccaFreeBetButtonTitle(String title);

    void setAccaFreeBetVisibility(boolean visibility);

    void showToWin(boolean hasTotalOdds);

    void mainStakeFieldClicked(Stake stake);

    /**
     * Takes already-formatted strings together with flags for whether the total stake is valid and
     * whether the max-winnings line applies or is shown.
     */
    void showMainStakeField(String enterAmountString, String maxWinnings, String totalStake, boolean isTotalStakeValid, boolean maxWinningApplied, boolean showMaxWinnings);

    /**
     * The boost count is always given; the title, description and message may each be null.
     */
    void setAccaBoostData(int numberOfAccaBoostedBets, @Nullable String boostButtonTitle, @Nullable String boostButtonDescription, @Nullable BetMessage boostMessage);

    /**
     * Visibility, enabled state, clickability and checked state of the acca each-way checkbox are
     * set separately.
     */
    void setAccaEWCheckboxVisibility(boolean visible);

    void setAccaEWCheckboxEnabled(boolean enabled);

    void setAccaEWCheckboxClickable(boolean clickable);

    void setAccaEWCheckboxChecked(boolean eachWayMode);

    void setAccaBoostFooterData(@Nullable String title, @Nullable String description);
}
