/*
 * Terms-and-conditions page that notifies registered listeners when the user accepts or declines.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface ITermsAndConditionsView extends ISportsbookNavigationPage {

    void addListener(Listener listener);

    interface Listener {
        void onTacDeclined();

        void onTacAccepted();
    }
}
