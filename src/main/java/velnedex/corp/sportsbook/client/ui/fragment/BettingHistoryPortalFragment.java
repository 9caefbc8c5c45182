/*
 * Shows the betting history portal in a web view, with a "my bets" header and a presenter opened
 * at the betting history path. After the superclass builds the view, the inherited header is
 * swapped for a common header that can carry a brand account menu. One empty view serves two
 * states, no settled bets and content unavailable, and the visibility checks tell them apart by
 * its title text. The web view delegate created here keeps the browser cached when the view is
 * recreated.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.BettingHistoryPortalPresenter;
import velnedex.corp.sportsbook.core.web.IBettingHistoryPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;

/**
 * Betting History
 */
public class BettingHistoryPortalFragment extends SbTechPortalFragment<BettingHistoryPortalPresenter, IBettingHistoryPortalView> implements IBettingHistoryPortalView {

    /**
     * Looked up in onViewCreated. The title text is what the two visibility checks compare
     * against.
     */
    private TextView mEmptyViewTitle;
    private ProgressView mEmptyViewProgress;

    @Override
    public PageType getType() {
        return PageType.MY_BETS;
    }

    @Override
    protected BettingHistoryPortalPresenter createPresenter(IClientContext pClientContext) {
        return new BettingHistoryPortalPresenter(pClientContext, PortalPath.BETTING_HISTORY);
    }

    /**
     * A value animator with a single value and no target, so entering and exiting animate no view.
     */
    @Override
    Animator getEnterAnimator() {
        return ObjectAnimator.ofInt(0);
    }

    @Override
    Animator getInternalExitAnimator() {
        return ObjectAnimator.ofInt(0);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the inherited header in place: its index is recorded before removal so the new
        // header lands in the same slot among its siblings.
        final ViewGroup root = (ViewGroup) mHeader.getParent();
        final int index = root.indexOfChild(mHeader);
        root.removeViewAt(index);
        // Inflated with attachToRoot false so that root.addView below can insert it at the
        // recorded index.
        View header = LayoutInflater.from(view.getContext()).inflate(R.layout.common_fragment_header, root, false);
        ((TextView)header.findViewById(R.id.header_title)).setText(getString(R.string.my_bets));
        final View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        // The brand may supply no account menu, in which case the icons container stays empty.
        if (accountMenu != null) {
            ((ViewGroup) header.findViewById(R.id.header_icons_container)).addView(accountMenu);
        }
        root.addView(header, index);

        mEmptyViewTitle = mEmptyView.findViewById(R.id.my_dashboard_empty_title);
        mEmptyViewProgress = mEmptyView.findViewById(R.id.empty_view_progress);
    }

    @Override
    protected WebViewDelegate<BettingHistoryPortalPresenter, IBettingHistoryPortalView, PortalBrowser> instantiateWebViewDelegate() {
        return new BettingHistoryWebViewDelegate(this, mPresenter, this);
    }

    @Override
    public boolean isAnyUrlLoaded() {
        // Non-null once the web view has a page loaded.
        return mWebViewDelegate.getWebView().getOriginalUrl() != null;
    }

    @Override
    public boolean isEmptyViewVisible() {
        // Visibility alone is not enough: the title must also match the no-settled-bets text,
        // because the unavailable state shares this view.
        return mEmptyView.getVisibility() == View.VISIBLE && mEmptyViewTitle.getText().equals(mEmptyView.getContext().getString(R.string.my_bets_no_bets_settled_all));
    }

    @Override
    public void showEmptyView(boolean visible) {
        // The title is set even when hiding, and this state never shows the progress spinner.
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mEmptyViewTitle.setText(R.string.my_bets_no_bets_settled_all);
        mEmptyViewProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean isContentUnavailableViewVisible() {
        return mEmptyView.getVisibility() == View.VISIBLE && mEmptyViewTitle.getText().equals(mEmptyView.getContext().getString(R.string.my_bets_currently_unavailable));
    }

    @Override
    public void showContentUnavailableView(boolean visible, boolean progressVisible) {
        // Unlike the empty state, this state can show progress. For example, (true, true) shows
        // the unavailable title together with the spinner.
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mEmptyViewTitle.setText(R.string.my_bets_currently_unavailable);
        mEmptyViewProgress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideRealityCheckDialog() {
        getWebViewInteraction().hideRealityCheckDialog();
    }

    /**
     * Returns false, so this fragment does not claim the back press.
     */
    @Override
    public boolean onActivityBackPressed() {
        return false;
    }
}
