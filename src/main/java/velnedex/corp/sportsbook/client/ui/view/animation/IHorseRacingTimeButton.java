package velnedex.corp.sportsbook.client.ui.view.animation;

/**
 * Title and optional indicator of a horse racing time button.
 */
public interface IHorseRacingTimeButton {
    /**
    * Set title of button
    *
    * @param title - Button's title
    */
    void setTitle(String title);

    /*
     Show indicator on the button
     @param show true - show indicator false - don't show
     */
    void showIndicator(boolean show);
}
