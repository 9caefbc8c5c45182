package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The terms interceptor on login; a restricted user's Deposit error popup, still there after the user info's refresh; cash out from bet details. */
public class TermsRestrictedUserTest extends AccountJob {

    @Test
    public void termsUserAcceptsTermsAndRestrictedUserGetsErrorPopupAndCashesOutFromBetDetails() throws Exception {
        String terms = steps("tap:button_login;type:login_username=carol;type:login_password=Carol123;tap:login_btn");
        assertTrue(terms, terms.contains("#tac_button2"));
        assertTrue(steps("catch:tac_button2;tap:More").contains("\"Hey Carol\""));

        String deposit = steps("tap:more_footer_logout;tap:button_login;type:login_username=dave;type:login_password=Dave1234"
                + ";tap:login_btn;tap:More;tap:more_button_deposit");
        long login = System.currentTimeMillis();
        assertTrue(deposit, deposit.contains("#title \"Deposit disabled\"") && deposit.contains("#button_right \"Contact us\""));

        String details = steps("catch:pop_up_close;tap:My bets;tap:my_bet_selection_name");
        assertTrue(details, details.contains("#my_bet_details_selection_name \"Liverpool\"")
                && details.contains("#my_bet_details_market_name \"Match Result\"") && details.contains("#my_bet_details_cashout"));
        String more = steps("tap:my_bet_details_cashout;tap:my_bet_details_cashout;wait;tap:More");
        // dave's balance (data.json) and what the cash out paid
        assertTrue(more, more.matches("(?s).*#more_balance_value \"\\s*£1[1-9]\\.\\d\\d\".*"));

        // The restrictions outlast the user info's refresh, 30 s after login by this machine's clock.
        Thread.sleep(Math.max(0, login + 35_000 - System.currentTimeMillis()));
        deposit = steps("wait;tap:more_button_deposit");
        assertTrue(deposit, deposit.contains("#title \"Deposit disabled\""));
    }
}
