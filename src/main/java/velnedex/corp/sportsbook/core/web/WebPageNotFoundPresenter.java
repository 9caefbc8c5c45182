/*
 * Drives the page-not-found screen shown over a web view. It takes a Listener from the view when
 * binding, and each button closes the screen and then asks the listener to go back, close, or
 * reload. If no listener was given, the buttons only close the screen.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.IClientContext;

import javax.annotation.Nonnull;

public class WebPageNotFoundPresenter extends AppActionPresenter<IWebPageNotFoundView> {

    private Listener mListener;

    public WebPageNotFoundPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IWebPageNotFoundView view) {
        super.onViewBound(view);
        mListener = view.getListener();
    }

    /**
     * Goes back in the web history when possible. Otherwise it closes the web content.
     */
    @Override
    public void onNegativeButtonClick() {
        runViewUIAction(view -> {
            view.exit();
            if (mListener != null) {
                if (mListener.canGoBack()) {
                    mListener.performGoBack();
                } else {
                    mListener.close();
                }
            }
        });
    }

    @Override
    public void onPositiveButtonClick() {
        runViewUIAction(view -> {
            view.exit();
            if (mListener != null) {
                mListener.reloadCurrentPage();
            }
        });
    }

    @Override
    public void onCloseCLicked() {
        runViewUIAction(view -> {
            if (mListener != null) {
                mListener.close();
            }
            view.exit();
        });
    }

    public interface Listener {
        boolean canGoBack();
        void performGoBack();
        void reloadCurrentPage();
        void close();
    }
}
