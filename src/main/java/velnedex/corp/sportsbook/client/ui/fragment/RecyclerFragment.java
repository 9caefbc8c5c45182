/*
 * Base for tab fragments whose content is a RecyclerView wrapped in RecyclerImpl. It reuses a
 * recycler already present in the container layout, or inflates a default one into it. The
 * IRecyclerView calls from the presenter (refresh, scroll and visible-position queries) are
 * forwarded to that wrapper. The recycler is attached for navigation between onStart and onStop
 * and destroyed with the view. The progress indicator and the empty-view container are switched
 * together, so the empty view is withheld while progress is showing.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.TabsPresenter;

import javax.annotation.Nonnull;

public abstract class RecyclerFragment<P extends TabsPresenter<V, T>, V extends ITabsView<T>, T extends HeaderTab> extends TabsFragment<P, V, T> implements ITabsView<T>, IRecyclerView {

    View mProgress;
    RecyclerImpl mRecycler;
    FrameLayout mEmptyViewContainer;

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass layout may already contain a recycler with this id. Only when none is found
        // is the default container inflated into mContainerLayout and searched again.
        RecyclerView recyclerView = mContainerLayout.findViewById(R.id.fragment_recycler);
        if (recyclerView == null) {
            LayoutInflater.from(getActivity()).inflate(R.layout.recycler_container, mContainerLayout);
            recyclerView = mContainerLayout.findViewById(R.id.fragment_recycler);
        }

        mRecycler = new RecyclerImpl(recyclerView);
        mProgress = view.findViewById(R.id.fragment_progress);
        // Moving the progress view to the top of its parent's child order keeps it drawn above the
        // list.
        mProgress.bringToFront();
        mEmptyViewContainer = view.findViewById(R.id.fragment_recycler_empty_container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach and detach mirror each other in onStart and onStop, so the recycler takes part in
        // navigation only while the fragment is started.
        attachRecyclerForNavigation(mRecycler);
    }

    @Override
    public void onStop() {
        super.onStop();
        detachRecyclerForNavigation(mRecycler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecycler.onDestroy();
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        // While loading, the empty container is withdrawn from the recycler so it cannot appear
        // next to the progress indicator.
        showEmptyView(false);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        // Once loading ends, the empty container is handed back to the recycler as its empty view.
        showEmptyView(true);
    }

    @Override
    public void refreshRecyclerView() {
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public void refreshRecyclerItem(int position) {
        mRecycler.notifyItemChanged(position);
    }

    @Override
    public void scrollToPosition(int position, int difference) {
        mRecycler.scrollToPosition(position, difference);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        mRecycler.smoothScrollToPosition(position);
    }

    @Override
    public void stopScroll() {
        mRecycler.stopScroll();
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return mRecycler.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        return mRecycler.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait forces a full rebind of the current adapter; a change to
        // landscape leaves the bound items untouched. The adapter must already be set here.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecyclerView.Adapter currentAdapter = mRecycler.getAdapter();
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any previous empty view is removed first. A non-null view is installed and offered to the
     * recycler; null leaves the container empty and detaches it from the recycler.
     */
    void setEmptyView(View view) {
        mEmptyViewContainer.removeAllViews();
        if (view != null) {
            mEmptyViewContainer.addView(view);
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
    }

    private void showEmptyView(boolean visible) {
        // Passing null tells the recycler it has no empty view.
        mRecycler.setEmptyView(visible? mEmptyViewContainer : null);
    }

}
