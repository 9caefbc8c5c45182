/*
 * Drives one login session through the shared step scripts and checks the screen text each script
 * returns, so every step starts from the state the one before left. Two wrong passwords leave no
 * captcha, and the third brings it. The right password plus the captcha code read back from the
 * server then logs in with automatic login on, which brings the bonus offer. With automatic login
 * on, logging out goes through two popups. A second login without automatic login checks the
 * Settings switch by drawing it into a bitmap and comparing pixels.
 */
package velnedex.corp.sportsbook.white.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;

import velnedex.corp.sportsbook.client.ui.view.SwitchToggleButton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Captcha after three wrong passwords, the bonus offer on login (its link opens its coupon), and the auto-login logout popups; once off, the automatic-login switch shows its knob. */
public class LoginCaptchaTest extends AccountJob {

    @Test
    public void captchaAfterThreeWrongPasswordsThenBonusOfferAndLogoutPopups() throws Exception {
        // Only two failures here, so the captcha must still be absent: it is meant to appear on
        // the third.
        String login = steps("tap:button_login;type:login_username=alice"
                + ";type:login_password=wrong1;tap:login_btn;type:login_password=wrong2;tap:login_btn");
        assertFalse(login, login.contains("#login_captcha_image"));
        login = steps("type:login_password=wrong3;tap:login_btn");
        assertTrue(login, login.contains("#login_captcha_image") && login.contains("\"Please enter the captcha\"")
                && login.contains("#login_captcha_refresh \"Refresh\"") && !FreeBetTest.dark(app.get(), "Remember username"));

        // The code is taken from the server's last captcha so the test can type it. Tapping
        // login_autologin turns automatic login on, and that is what later makes logout ask about
        // it.
        String offer = steps("type:login_password=Secret123;type:login_captcha=" + server.lastCaptcha()
                + ";tap:login_autologin;tap:login_btn");
        assertTrue(offer, offer.contains("#bonus_offer_title \"Acca boost\""));
        String coupon = steps("catch:bonus_offer_description");
        assertTrue(coupon, coupon.contains("#header_title \"Weekend Football\""));
        String more = steps("tap:bonus_offer_button_accept;tap:More");
        assertTrue(more, !more.contains("#bonus_offer_title") && more.contains("\"Hey Alice\"") && !more.contains("#more_promotions_see_all"));

        String settings = steps("tap:Settings");
        int autoLogin = settings.indexOf("#settings_auto_login_title \"Auto login\"");
        // An index above zero rules out the title being missing (-1), and it must come before the
        // switch in the dump.
        assertTrue(settings, autoLogin > 0 && autoLogin < settings.indexOf("#settings_auto_login_switch"));
        String logout = steps("back;tap:more_footer_logout");
        assertTrue(logout, logout.contains("#description \"You are logged in with Automatic login. Are you sure you want to log out?\"")
                && logout.contains("#button_left \"Log out\"") && logout.contains("#button_right \"Log out and review login option\""));
        String warning = steps("tap:button_right");
        assertTrue(warning, warning.contains("#title \"Disable Automatic login\"")
                && warning.contains("#button_left \"Yes\"") && warning.contains("#button_right \"No\""));
        String loggedOut = steps("tap:button_left");
        // Tapping Yes both disables automatic login and logs out, so the logged-out lobby parts
        // come back.
        assertTrue(loggedOut, loggedOut.contains("#button_login") && !loggedOut.contains("Hey Alice")
                && loggedOut.contains("#more_promotions_see_all \"See all\"") && loggedOut.contains("#sports_promotional_image"));

        // Logged in again without it, Settings shows the automatic-login switch off and disabled: its knob on the left
        // stands apart from the track.
        steps("tap:button_login;type:login_username=alice;type:login_password=Secret123;tap:login_btn");
        // The offer may or may not come on this second login; it is closed only when shown, so
        // More stays reachable.
        if (Launcher.find(app.get(), "bonus_offer_button_close") != null) {
            steps("tap:bonus_offer_button_close");
        }
        steps("tap:More;tap:Settings");
        SwitchToggleButton autoLoginSwitch = (SwitchToggleButton) Launcher.find(app.get(), "settings_auto_login_switch");
        // Asserting false on the OR requires the switch to be both disabled and unchecked.
        assertFalse(autoLoginSwitch.isEnabled() || autoLoginSwitch.isChecked());
        Bitmap drawn = Bitmap.createBitmap(autoLoginSwitch.getWidth(), autoLoginSwitch.getHeight(), Bitmap.Config.ARGB_8888);
        autoLoginSwitch.draw(new Canvas(drawn));
        int middle = drawn.getHeight() / 2;
        // Two points are sampled on the centre row, equally inset from each end. For a 100x40
        // switch, middle is 20, so the samples are x=20 and x=80. A luminance gap above 0.1 shows
        // the knob on the left stands apart from the track.
        assertTrue(Math.abs(Color.luminance(drawn.getPixel(middle, middle)) - Color.luminance(drawn.getPixel(drawn.getWidth() - middle, middle))) > 0.1f);
    }
}
