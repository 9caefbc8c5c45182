/*
 * Contract for betslip actions: selection mode, removing or picking bets, tab switching, and
 * editing the main, system and per-pick stakes.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBetslipPresenter {

    void onCheckedModeClicked(boolean allSelectionMode);

    /**
     * The keyboard view may be null when the main stake edit starts; onFinishMainStakeEdit
     * requires both the view and the keyboard.
     */
    void onMainStakeClicked(@Nonnull IBetslipView view, @Nullable IKeyboardView keyboardView);

    void onRemoveAllClicked();

    void onBetPicked(IBetslipView view, AbsBetPlacementPresenter.PickData data, boolean active);

    /**
     * pos is the index of the tab that was selected.
     */
    void onTabSelected(@Nonnull IBetPlacementView view, int pos);

    void updateMainStakeField();

    /**
     * System stake edits begin with a possibly null keyboard but must end with a non-null one,
     * through onFinishSystemStakeEditClick.
     */
    void onSystemStakeEditClick(@Nullable IKeyboardView keyboardView, @Nonnull BetType systemBetType);

    void onFinishSystemStakeEditClick(@Nonnull IBetslipView view, @Nonnull IKeyboardView keyboardView, @Nonnull BetType systemBetType);

    void onFinishMainStakeEdit(@Nonnull IBetslipView view, @Nonnull IKeyboardView keyboardView);

    /**
     * Ends a per-pick stake edit for the selection that was clicked.
     */
    void onFinishedPickStakeEdit(IKeyboardView mKeyboardView, AbsBetPlacementPresenter.PickData mCurrentClickedSelection);
}
