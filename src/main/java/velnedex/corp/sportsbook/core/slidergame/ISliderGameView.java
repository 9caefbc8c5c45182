/*
 * View contract for the slider game: loading games, showing or hiding the slider, error popups,
 * opening and closing a game by type, the handler's expand state and the registration of slider
 * event listeners.
 */
package velnedex.corp.sportsbook.core.slidergame;

import com.velnedex.slidergamelib.SliderEventListener;
import com.velnedex.slidergamelib.SliderGameDisplayable;

import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;

public interface ISliderGameView extends IView {

    void loadSliderGames();

    void updateSliderVisibility(SliderGameDisplayable displayable);

    /**
     * Argument-free form, with the same shape as the method of SliderGameModel.Callback.
     */
    void updateSliderVisibility();

    void showError();

    void showInternalError(ErrorPopupPresenter.ErrorType errorType);

    void hideInternalError();

    boolean isSliderGameOpened();

    void changeSliderHandlerState(boolean expand);

    boolean isSliderHandlerCollapsed();

    void openSliderGame(String type);

    void closeSliderGame();

    void addSliderEventListener(SliderEventListener listener);

    void removeSliderEventListener(SliderEventListener listener);

    void showSliderPromotion();

    String getPromoGameType();

    String getLastGameType();

}
