/*
 * Base presenter for pages that offer close, positive and negative actions. Close asks the bound
 * view to exit, and subclasses decide what the two buttons do.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public abstract class AppActionPresenter<V extends ISportsbookNavigationPage> extends BasePresenter<V> {

    public AppActionPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    public void onCloseCLicked() {
        // The view exits only when one is present and still bound, as runViewAction checks.
        runViewAction(ISportsbookView::exit);
    }

    public abstract void onNegativeButtonClick();
    public abstract void onPositiveButtonClick();
}
