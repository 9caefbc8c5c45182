package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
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
            LargeDoubleTest.steps(app, "tap:Cancel;link:sportsbook://event?eventID=e3;wait;tap:Goals;wait");
            ViewGroup groups = (ViewGroup) Launcher.find(app.get(), "single_event_market_groups");
            // Expand/collapse-all shows one glyph, the one for what a tap does: collapse, with every market open.
            String page = Launcher.screen(app.get());
            assertTrue(page, page.contains("#expand_collapse_button_up \"›\"") && !page.contains("#expand_collapse_button_down"));
            // The groups bar in one row above the markets; Both Teams To Score's Yes shown whole above its price.
            Rect bar = new Rect(), markets = new Rect(), yes = new Rect();
            View name = Launcher.find(app.get(), "Yes");
            assertTrue(groups.getGlobalVisibleRect(bar) && Launcher.find(app.get(), "sev_page_recycler").getGlobalVisibleRect(markets)
                    && bar.bottom <= markets.top && groups.getChildAt(0).getTop() == groups.getChildAt(groups.getChildCount() - 1).getTop());
            assertTrue(name.getGlobalVisibleRect(yes) && yes.height() == name.getHeight());
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (((MarketGroup) groups.getChildAt(i).getTag()).getType() == MarketGroup.Type.YOURBET) {
                    Launcher.touch(groups.getChildAt(i), 0, 0, 0);
                }
            }
            // Manchester City 1.50 x Both Teams To Score No 2.00 less the stand-in's 10% margin, in decimal or fractional odds.
            LargeDoubleTest.steps(app, "wait;tap:sev_multi_item_0;swipe:sev_page_recycler=0,-400;tap:No;wait");
            String tab = Launcher.screen(app.get());
            assertTrue(tab, tab.matches("(?s).*Bet builder 2 @ (2\\.70|1\\.7/1)\".*"));
        } finally {
            server.stop();
        }
    }
}
