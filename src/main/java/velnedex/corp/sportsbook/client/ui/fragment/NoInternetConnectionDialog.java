/*
 * Dialog shown when there is no network connection. It reuses the base action dialog's views: the
 * icon and positive button are hidden, a bold title and subtitle explain the problem, and the
 * negative button is relabelled as a retry. The presenter is built from the client context alone.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.NoInternetConnectionPresenter;

import javax.annotation.Nonnull;

public class NoInternetConnectionDialog extends DialogAppAction<NoInternetConnectionPresenter, ISportsbookNavigationPage> {

    @Nonnull
    @Override
    protected NoInternetConnectionPresenter createPresenter(@Nonnull IClientContext context) {
        return new NoInternetConnectionPresenter(context);
    }

    @Nonnull
    @Override
    public PageType getType() {
        return PageType.NO_INTERNET_CONNECTION;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIcon.setVisibility(View.GONE);
        mBoldTitle.setText(R.string.network_not_available_title);
        mBoldTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.network_not_available_subtitle);
        mNegativeButton.setText(R.string.try_again);
        // Only the negative "try again" button remains visible, so it is the dialog's single
        // action.
        mPositiveButton.setVisibility(View.GONE);
    }

    @Nonnull
    @Override
    protected ISportsbookNavigationPage getIView() {
        return this;
    }
}
