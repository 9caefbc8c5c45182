/*
 * Presenter for the bet details info page; it adds nothing to the base presenter beyond taking the
 * client context.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public class MyBetDetailsInfoPresenter extends BasePresenter<ISportsbookNavigationPage> {

    public MyBetDetailsInfoPresenter(IClientContext clientContext) {
        super(clientContext);
    }

}
