package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;
import velnedex.corp.sportsbook.core.bean.MarketGroup;

import static org.junit.Assert.assertTrue;

/**
 * The bet builder from the event page's Bet Builder tab: Manchester City v Tottenham has the markets and
 * market groups (stubs/server/data.json) for the groups bar, and two prices picked on the tab are priced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class BetBuilderTabTest {

    @Test
    public void betBuilderFromTheEventPageTab() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            // The tab draws its own label: a finger on the group button whose group is the bet builder's.
            LargeDoubleTest.steps(app, "tap:Cancel;link:sportsbook://event?eventID=e3;wait");
            ViewGroup groups = (ViewGroup) Launcher.find(app.get(), "single_event_market_groups");
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (((MarketGroup) groups.getChildAt(i).getTag()).getType() == MarketGroup.Type.YOURBET) {
                    Launcher.touch(groups.getChildAt(i), 0, 0, 0);
                }
            }
            // 1.50 x 1.50 less the stand-in's 10% margin, in decimal or fractional odds.
            LargeDoubleTest.steps(app, "wait;tap:sev_multi_item_0;swipe:sev_page_recycler=0,-400;tap:No;wait");
            String tab = Launcher.screen(app.get());
            assertTrue(tab, tab.matches("(?s).*Bet builder 2 @ (2\\.03|1\\.03/1)\".*"));
        } finally {
            server.stop();
        }
    }
}
