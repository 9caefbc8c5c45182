/*
 * Defines the main screen view as a slider-game view and a dialog display target that also toggles
 * chat buttons, the splash, progress and content.
 */
package velnedex.corp.sportsbook.core.main_screen;

import velnedex.corp.sportsbook.core.dialog.DisplayTarget;
import velnedex.corp.sportsbook.core.slidergame.ISliderGameView;

public interface IMainScreenView extends ISliderGameView, DisplayTarget {
    void hideChatButtons();
    void showChatButtons();
    void hideSplashScreenView();
    void showContent();
    void showProgressView();
    void showStartupFingerprintDialog();
}
