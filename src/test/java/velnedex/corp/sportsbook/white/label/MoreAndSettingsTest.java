/*
 * Starts the app as an install with an older version code, so the server's config offers an
 * update, then walks the app shell on one running app. It checks that the update dialog's button
 * starts a store intent and that the dialog stays away once put off. It checks More's regulator
 * icons and links, a portal page's header, the Contact us dial intent, and the Settings keypad
 * error for a zero minimum stake. External links are never opened. Each is checked through
 * Robolectric's record of the next started activity, and each check takes one intent off that
 * record.
 */
package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell's jobs that crashed or hid: an older install is offered the update the stand-in's
 * config names, and it opens the store or is put off; More shows its quick links and footer links;
 * Contact us dials the support number shown; a minimum stake of 0 in Settings shows its error and
 * the app goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MoreAndSettingsTest.Older.class, qualifiers = "w400dp-h800dp")
public class MoreAndSettingsTest {

    /** The manifest's app installed at version code 725, older than the 726 the stand-in's config names as current. */
    public static class Older extends Launcher.Installed {
        @Override
        public void onCreate() {
            // The version code is set before super.onCreate, so any version check made while the
            // app starts already reads 725.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).setLongVersionCode(725);
            super.onCreate();
        }
    }

    @Test
    public void updateOfferMorePageContactAndMinimumStake() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            String screen = Launcher.screen(app.get());
            // The title must also come before its description in the dump's order.
            assertTrue(screen, screen.contains("\"A new version is available\"") && screen.contains("\"Update now\"")
                    && screen.indexOf("\"A new version is available\"") < screen.indexOf("\"Please update the app to the latest version\""));
            Launcher.find(app.get(), "Update now").performClick();
            // getNextStartedActivity removes the intent it returns, so a later check cannot see
            // this one again.
            assertEquals("market://details?id=velnedex.corp.sportsbook.white.label", shadowOf(app.get()).getNextStartedActivity().getDataString());
            Launcher.step(app, "catch:Remind me later");
            Launcher.step(app, "tap:Cancel");
            Launcher.step(app, "tap:More");
            screen = Launcher.screen(app.get());
            // After Remind me later the update dialog must not come back on the next screens.
            assertFalse(screen, screen.contains("\"A new version is available\""));
            assertTrue(screen, screen.contains("#sports_category_item_title \"Contact us\"") && screen.contains("#cookie_policy_regulatory_item \"Cookie policy\""));
            assertFalse(screen, screen.contains("\"Test settings\""));
            // Each row holds the icon's view id, the address it must open, and its label text.
            String[][] regulators = {{"ecogra_icon", "https://www.ecogra.org/ata/dispute.php", "eCOGRA"}, {"essa_icon", "https://ibia.bet", "ESSA"},
                    {"game_care_icon", "https://www.gamcare.org.uk/", "GamCare"}, {"gamble_aware_icon", "https://www.begambleaware.org/", "GambleAware"},
                    {"gam_stop_icon", "https://www.gamstop.co.uk/", "GAMSTOP"}};
            for (String[] regulator : regulators) {
                // The (?s) flag lets .* span newlines. The pattern needs the icon id followed by a
                // MaterialTextView carrying the label, so the icon is that text view.
                assertTrue(screen, screen.matches("(?s).*#" + regulator[0] + "\\s+MaterialTextView \"" + regulator[2] + "\".*"));
                // The view found by id must be at least as wide as the view found by its label, so
                // the label is not cut.
                assertTrue(regulator[2], Launcher.find(app.get(), regulator[0]).getWidth() >= Launcher.find(app.get(), regulator[2]).getWidth());
                Launcher.find(app.get(), regulator[0]).performClick();
                // If the click started nothing, the call returns null and getDataString fails the
                // test.
                assertEquals(regulator[1], shadowOf(app.get()).getNextStartedActivity().getDataString());
            }

            // A portal page's header reads the app's own name for it.
            Launcher.step(app, "tap:Play responsibly");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#page_title \"Play responsibly\""));
            Launcher.step(app, "back");

            Launcher.step(app, "tap:Contact us");
            Launcher.find(app.get(), "contact_us_call_by_phone").performClick();
            Intent dial = shadowOf(app.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // getSchemeSpecificPart drops the tel: scheme, leaving the number as shown on the
            // page.
            assertEquals("020 7946 0123", dial.getData().getSchemeSpecificPart());

            // Four backspaces clear the stake already shown; typing 0 then sets a zero stake,
            // below the minimum.
            for (String step : ("tap:Settings;tap:settings_betslip_manual_stake;tap:keyboard_back_spc_button"
                    + ";tap:keyboard_back_spc_button;tap:keyboard_back_spc_button;tap:keyboard_back_spc_button;tap:0").split(";")) {
                Launcher.step(app, step);
            }
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#betslip_general_error_text \"Minimum stake is 0.10\""));
            // Cancelling the keypad must leave Settings on screen: the app goes on after the
            // error.
            Launcher.step(app, "tap:keyboard_cancel_button");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#settings_betslip_manual_stake_title"));
            // each section's title comes above its controls
            for (String group : "settings_offer_odds_format settings_in_play_time_filter settings_betslip_odds_changing".split(" ")) {
                // The pattern "#group\n" matches only the control's own id at a line end, not
                // "#group_title ". The check that the title index is above zero makes sure the
                // title is present.
                assertTrue(screen, screen.indexOf("#" + group + "_title ") < screen.indexOf("#" + group + "\n")
                        && screen.indexOf("#" + group + "_title ") > 0);
            }
            // the switches are titled too; logged out, no login options show
            assertTrue(screen, !screen.contains("#settings_fingerprint") && !screen.contains("#settings_auto_login"));
            for (String[] title : new String[][]{{"settings_in_play_casino", "In-play casino"}, {"settings_auto_open_quick_betslip", "Quick bet"}}) {
                int at = screen.indexOf("#" + title[0] + "_title \"" + title[1] + "\"");
                // The switch is searched from the title's position onward, so it must come after
                // its title.
                assertTrue(screen, at > 0 && at < screen.indexOf("SwitchToggleButton #" + title[0], at));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
