/*
 * Shows a warning dialog for a web page that couldn't be found, offering a go-back negative button
 * and a try-again positive button whose texts are filled in after the base dialog view is built. A
 * WebPageNotFoundPresenter made for each dialog handles the buttons; the listener given to
 * setListener is only held here and handed out through getListener. Back presses go to the
 * presenter's negative button handler, so pressing back acts like go back.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.IWebPageNotFoundView;
import velnedex.corp.sportsbook.core.web.WebPageNotFoundPresenter;

public class WebPageNotFoundDialog extends DialogAppAction<WebPageNotFoundPresenter, IWebPageNotFoundView> implements IWebPageNotFoundView {

    private WebPageNotFoundPresenter.Listener mListener;

    @Override
    protected WebPageNotFoundPresenter createPresenter(IClientContext clientContext) {
        return new WebPageNotFoundPresenter(clientContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIcon.setText(R.string.gs_icon_warning);

        // The bold title is made visible before its text is set.
        mBoldTitle.setVisibility(View.VISIBLE);
        mBoldTitle.setText(R.string.web_page_not_found_title);

        mTitle.setText(R.string.web_page_not_found_message);

        mNegativeButton.setText(R.string.web_page_not_found_go_back);

        mPositiveButton.setText(R.string.try_again);
    }

    public void setListener(WebPageNotFoundPresenter.Listener listener) {
        mListener = listener;
    }

    @Override
    public WebPageNotFoundPresenter.Listener getListener() {
        return mListener;
    }

    @Override
    public PageType getType() {
        return PageType.WEB_PAGE_NOT_FOUND;
    }

    @Override
    void handleBackPressed() {
        mPresenter.onNegativeButtonClick();
    }

    @Override
    protected IWebPageNotFoundView getIView() {
        return this;
    }
}
