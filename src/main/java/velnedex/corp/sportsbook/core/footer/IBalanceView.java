/*
 * Lets a presenter set the balance text and show or hide a loading spinner.
 */
package velnedex.corp.sportsbook.core.footer;

import velnedex.corp.sportsbook.core.ISportsbookView;

public interface IBalanceView extends ISportsbookView {

    void updateBalance(String value);

    void showSpinner(boolean show);
}
