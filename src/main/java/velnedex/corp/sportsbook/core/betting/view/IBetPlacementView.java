/*
 * Base view contract for every bet placement screen. It covers the pick list, the submit button
 * state, the stake and free-bet fields, the to-return value, errors, action buttons, the on-screen
 * keyboard and progress indicators.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBetPlacementView extends IBettingView {

    void setKeyboardDoneEnabled(boolean enabled);

    /**
     * The pick collection must not be null; systemData may be null when there is no system bet
     * data to show.
     */
    void setListData(@Nonnull Collection<AbsBetPlacementPresenter.PickData> data, @Nullable Collection<BetslipPresenter.SystemData> systemData);

    /**
     * enabled and isBoosted are passed beside the state, so the same state can be shown as
     * disabled or boosted.
     */
    void setSubmitState(@Nonnull IBetPlacementPresenter.SubmitState state, boolean enabled, boolean isBoosted);

    void setEnabledSubmitButton(boolean toState);

    /**
     * The field title is required, but the stake may be null for an empty field.
     */
    void setStakeValue(@Nonnull String fieldTitleText, @Nullable String stake);

    void setStakeFreeBetValue(String fieldTitleText, String freeBet);

    void setStakeViewDefault();

    void setStakeViewDisabled();

    /**
     * Has a no-op default body, so implementers need not override it.
     */
    default void setStakeViewHighlighted(boolean highlighted) {}

    void setEnteredStakeValid(boolean isValid);

    IKeyboardView getKeyboardView();

    void showBetPlacementProgress(ISettings.OddsAcceptance accepted);

    void showBetslipProgress(boolean visible);

    /**
     * Error is fully qualified here, because an unqualified Error in this package would resolve to
     * java.lang.Error.
     */
    void showError(velnedex.corp.sportsbook.core.betting.Error.Type type, Map<String, String> errorMap);

    void removeError();

    void hideContactUsButton();

    void showContactUsButton();

    void hideDepositButton();

    void showDepositButton();

    void hideSettingsButton();

    void showSettingsButton();

    void updateStakeFreeBetTitle(@Nonnull String title);

    void freeBetSwitcherChangedOn(boolean isOn);

    void showStakeUserEntered(String stake);

    /**
     * Currency and amount are passed separately, and neither may be null.
     */
    void setToReturnValue(@Nonnull String currency, @Nonnull String value);

    void hideUpdateStakeButton();

    void hideUpdateStakeLoadingView();

    void showUpdateStakeLoadingView();

    void showUpdateStakeButton();

    /**
     * The animation listener may be null. The text is the keyboard's starting input, and
     * isForSystem marks editing for a system bet.
     */
    void openKeyboard(@Nullable IKeyboardView.OnAnimationProgressListener keyboardAnimationProgressListener, CharSequence text, boolean isForSystem);

    /**
     * The animation listener may be null here as well.
     */
    void closeKeyboard(@Nullable IKeyboardView.OnAnimationProgressListener keyboardAnimationProgressListener);

    IKeyboardView.State getKeyboardState();

    void keyboardSwitchFreeBetOn(boolean isOn);

    void showVerifyButton();

    void hideVerifyButton();

    void updateCurrentSystemEditingFreeBetStake(boolean freeBetUsedForSystems);
}
