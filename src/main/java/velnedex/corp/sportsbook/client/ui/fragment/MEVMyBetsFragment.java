/*
 * My-bets variant of the A-Z page, shown without its usual chrome. It builds the my-bets presenter
 * from the same page_description_key argument and hides the back button, swipe, header, filters,
 * tabs and header icons. It also drops the enter and exit animations, skips view caching and
 * leaves back presses to the host. Its list building can add a no-bets row and a league header
 * ahead of the rows the parent class produces.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemNoBets;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.sports.MEVMyBetsOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.MEVOverviewPresenter;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class MEVMyBetsFragment extends MEVFragment {

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBtnBackVisibility(false);
        setSwipeEnabled(false);
        mHeaderLayout.setVisibility(View.GONE);
        ProgressView progressView = mProgress.findViewById(R.id.progress_view);
        progressView.enableDelay(false);
    }

    /**
     * Reads the description the same way MEVFragment does but builds the my-bets presenter. The
     * declared return type stays MEVOverviewPresenter, so that subclass is used through the parent
     * type.
     */
    @Override
    protected MEVOverviewPresenter createPresenter(IClientContext clientContext) {
        Bundle arguments = getArguments();
        BetBrowserModel.PageDescription pageDescription = null;
        if (arguments != null) {
            pageDescription = (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key");
        }
        return new MEVMyBetsOverviewPresenter(clientContext, pageDescription);
    }

    @Override
    public void onCreateListItems(List<ListItemData> items, List<RecyclerItem> recyclerItems) {
        if (!items.isEmpty()) {
            recyclerItems.add(new RecyclerItemNoBets(getString(R.string.my_bets_no_bets_open_all),
                    getString(R.string.my_bets_no_bets_open_content)));
        }
        // A LEAGUE_HEADER_MEV item found here becomes a header row placed before the parent's
        // rows. The parent loop has no branch for that type, so the header is not added twice.
        ListItemData item = CollectionUtils.findItem(items, i -> i.getType() == ListItemData.Type.LEAGUE_HEADER_MEV);

        if (item != null) {
            recyclerItems.add(new RecyclerItemLeagueHeader((LeagueHeaderMevListItem) item, null));
        }
        super.onCreateListItems(items, recyclerItems);
    }


    @Override
    public void setFiltersVisibility(boolean visible) {
        // Ignores the requested visibility and always hides the filters; setTabsVisibility below
        // does the same for the tabs.
        mFiltersLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTabsVisibility(boolean visible) {
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    List<View> onCreateHeaderIcons() {
        return Collections.emptyList();
    }

    @Override
    void setEmptyView(View view) {
        // Ignores the view it is given and inflates its own empty layout with the subtitle hidden.
        // Because it inflates with a null parent, layout params from the XML root are not applied.
        final View openEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_dashboard_open_empty, null);
        openEmptyView.findViewById(R.id.my_dashboard_empty_subtitle).setVisibility(View.GONE);
        super.setEmptyView(openEmptyView);
    }

    @Override
    Animator getEnterAnimator() {
        // The bare animators here, together with the zero duration below, replace the parent's
        // transition animations for this page.
        return new ValueAnimator();
    }

    @Override
    Animator getInternalExitAnimator() {
        return new ValueAnimator();
    }

    @Override
    long getFragmentAnimationDuration() {
        return 0;
    }

    @Override
    public void putCachedView(String definitionKey, View view) {
        //do not cache this view
    }

    @Override
    public boolean onActivityBackPressed() {
        // do not handle this back click event
        return false;
    }

    @Override
    void onHeaderBackClick() {

    }
}
