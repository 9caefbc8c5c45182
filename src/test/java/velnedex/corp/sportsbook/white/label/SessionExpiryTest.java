package velnedex.corp.sportsbook.white.label;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * hank's session ends 24 s after login (data.json): with the slider open, the app finds it ended, closes the slider
 * and reopens login, and after the next login the slider opens again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionExpiryTest extends AccountJob {

    @Test
    public void expiredSessionReopensLoginThenTheSlider() throws Exception {
        SliderGameTest.steps(app, "tap:button_login;type:login_username=hank;type:login_password=Hank1234;tap:login_btn;swipe:slider_handler_view=-300,0");
        String slider = Launcher.screen(app.get());
        assertTrue(slider, slider.contains("\"Play\""));

        String login = waitFor("#login_btn");
        assertTrue(login, login.contains("#login_username") && !login.contains("\"Play\""));
        SliderGameTest.steps(app, "type:login_username=hank;type:login_password=Hank1234;tap:login_btn;wait;wait");
        String again = Launcher.screen(app.get());
        assertTrue(again, again.contains("\"Play\"") && !again.contains("#login_btn"));
    }
}
