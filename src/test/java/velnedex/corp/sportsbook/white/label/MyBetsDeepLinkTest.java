package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * A link on the brand's web address opens its event in the app; the mybets filter link opens its tab
 * after login; the mybetdetails link opens the bet after login; an inapp link to a page of a white-listed
 * host (the stand-in's) opens it inside the app; a category link opens its competition (an unknown one
 * says the link is not available).
 */
public class MyBetsDeepLinkTest extends AccountJob {

    @Test
    public void deepLinksOpenSettledBetsAndBetDetailsAfterLogin() throws Exception {
        String event = steps("link:http://localhost:8990/dl/event?eventID=e3");
        assertTrue(event, event.contains("#participant_1 \"Manchester City\""));

        String settled = steps("tap:button_close;link:sportsbook://mybets?filter=settled;type:login_username=alice"
                + ";type:login_password=Secret123;tap:login_btn;catch:bonus_offer_button_accept");
        assertTrue(settled, settled.contains("#my_bets_settled_result") && settled.contains("#my_bet_selection_name")
                && settled.contains("#time_filter_title \"Last week\"") && settled.contains("#time_filter_arrow \"⌄\""));

        String details = steps("tap:my_bet_selection_name");
        Matcher id = Pattern.compile("\"Bet ID\"\\s+\\S+ #bet_details_summary_value \"(\\w+)\"").matcher(details);
        assertTrue(details, id.find());
        String selection = details.replaceAll("(?s).*#my_bet_details_selection_name \"([^\"]+)\".*", "$1");

        String login = steps("tap:More;tap:more_footer_logout;link:sportsbook://mybetdetails?PlacedBetID=" + id.group(1));
        assertTrue(login, login.contains("#login_username"));
        String opened = steps("type:login_username=alice;type:login_password=Secret123;tap:login_btn");
        assertTrue(opened, opened.contains("#my_bet_details_selection_name \"" + selection + "\"")
                && opened.contains("#bet_details_summary_value \"" + id.group(1) + "\""));

        String page = steps("link:sportsbook://inapp?link=http://127.0.0.1:8990/web/help");
        assertTrue(page, page.contains("#web_view_container") && page.contains("<http://127.0.0.1:8990/web/help>"));

        // The guidance popup 502 closed whenever it has come.
        String category = LobbyBrowsingTest.run(app, "link:sportsbook://category?categoryId=c201");
        assertTrue(category, category.contains("#header_title \"ATP Paris\"") && category.contains("#recycler_event_participant1 \"Novak Djokovic\""));
        String unknown = LobbyBrowsingTest.run(app, "link:sportsbook://category?categoryId=c999");
        assertTrue(unknown, unknown.contains("#dialog_title \"Link not available\""));
    }
}
