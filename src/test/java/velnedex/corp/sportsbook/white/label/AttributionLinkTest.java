package velnedex.corp.sportsbook.white.label;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * An install from a campaign: AppsFlyer's conversion data (the start's -Dappsflyer.conversion) carry a link to
 * Liverpool v Everton, which the app opens at its first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class AttributionLinkTest {

    @BeforeClass
    public static void attribution() {
        System.setProperty("appsflyer.conversion", "af_status=Non-organic,media_source=partner_ads,af_dp=sportsbook://event?eventID=e2");
    }

    @Test
    public void conversionLinkOpensItsEventAtFirstStart() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            String screen = Launcher.screen(Launcher.start().get());
            assertTrue(screen, screen.contains("#sev_page_recycler") && screen.contains("#sev_header_title \"Match Result\"")
                    && screen.contains("#participant_2 \"Everton\""));
        } finally {
            server.stop();
        }
    }
}
