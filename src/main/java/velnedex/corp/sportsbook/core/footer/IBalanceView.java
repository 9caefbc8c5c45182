package velnedex.corp.sportsbook.core.footer;

import velnedex.corp.sportsbook.core.IView;

public interface IBalanceView extends IView {

    /**
     * This receives the full display text. An empty string clears the balance.
     */
    void updateBalance(String value);

    void showSpinner(boolean show);
}
