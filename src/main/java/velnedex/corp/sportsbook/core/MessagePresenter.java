/*
 * Presenter for a plain navigation page; it only forwards the client context to BasePresenter.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

public class MessagePresenter extends BasePresenter<NavigationPage>
{
    public MessagePresenter(IClientContext context)
    {
        super(context);
    }
}
