/*
 * Casino lobby tab page: a portal web page for PortalPath.CASINO that puts a centred ProgressView
 * over its container. It shows progress by swapping between that spinner and the WebView instead
 * of using the delegate's progress handling.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.virtuals.LobbyCasinoPresenter;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.Map;

public class LobbyCasinoPage extends LobbyWebPage<LobbyCasinoPresenter> {

    private ProgressView mProgress;

    /**
     * Runs after the superclass constructor, so mProgress is null until this body assigns it; the
     * spinner is sized from progress_size, centred with FrameLayout params and starts invisible.
     */
    LobbyCasinoPage(LobbyFragment fragment, ViewGroup view) {
        super(fragment, view);
        Context context = fragment.getActivity();
        mProgress = new ProgressView(context);
        mProgress.setVisibility(View.INVISIBLE);
        mProgress.setColor(ContextCompat.getColor(view.getContext(), R.color.sb_colour8));
        int size = fragment.getResources().getDimensionPixelSize(R.dimen.progress_size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        mProgress.setLayoutParams(layoutParams);
        view.addView(mProgress);
    }

    @Override
    public LobbyTabs getTabType() {
        return LobbyTabs.CASINO;
    }

    /**
     * Incoming arguments are ignored for casino tabs.
     */
    @Override
    public void onNewArguments(Map<String, String> extra_args) {

    }

    @Override
    protected LobbyCasinoPresenter createPresenter() {
        return new LobbyCasinoPresenter(ClientContext.getInstance(), PortalPath.CASINO);
    }

    @Override
    public void onBindPresenter() {
        super.onBindPresenter();
        // Binding leaves the WebView hidden; it becomes visible only when hideProgress runs.
        mWebViewDelegate.getWebView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        // Showing the spinner removes the WebView from layout; hideProgress reverses both views.
        mWebViewDelegate.getWebView().setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mWebViewDelegate.getWebView().setVisibility(View.VISIBLE);
    }
}
