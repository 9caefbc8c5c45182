/*
 * Common base for single-event pages, holding the root view, an empty view and the presenter. Each
 * subclass creates the empty view in initEmptyView during construction. setPresenter stores the
 * presenter and then calls the onPageBound hook; the lifecycle and swipe hooks do nothing by
 * default. The vertical recycler supplied by subclasses is the target of the adapter observer
 * methods and of attachSlidingPanel.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling.RVScrollableViewHelper;
import velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling.RVVerticalOverScrollTopBounceEffectDecorator;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.navigation.BaseView;
import velnedex.corp.sportsbook.core.single_event.ISingleEventBaseView;
import velnedex.corp.sportsbook.core.single_event.SingleEventBasePagePresenter;

import javax.annotation.Nullable;

public abstract class SingleEventBasePage<P extends SingleEventBasePagePresenter> extends BaseView implements ISingleEventBaseView.PageView {

    protected View mRootView;
    protected View mEmptyView;
    protected P mPresenter;

    SingleEventBasePage(ISportsbookView view, View rootView) {
        super(view);
        mRootView = rootView;
        // initEmptyView runs from this constructor, before subclass field initialisers, so it can
        // rely only on rootView and the fields already assigned here.
        mEmptyView = initEmptyView(rootView);
    }

    protected abstract View initEmptyView(View rootView);

    void onPageBound(P presenter) {}

    public void onPageSelected() {}

    public void onPageUnselected() {}

    public void onStart() {}

    public void onStop() {}

    @Override
    public void setSwipeOffset(int offsetX, float offsetY) {}

    public void switchToBetBuilder(String[] marketIds, @Nullable String selectionId) {}

    public abstract RecyclerImpl getVerticalPageRecycler();

    public void setPresenter(P presenter) {
        mPresenter = presenter;
        // The field is set before the hook runs, so onPageBound overrides may read either the
        // argument or mPresenter.
        onPageBound(mPresenter);
    }

    public View getScrollableEmptyView() {
        return mEmptyView;
    }

    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Goes to the vertical recycler's adapter, so one must already be set; pass the same
        // observer object that was registered, since the adapter throws for one it does not hold.
        getVerticalPageRecycler().getRecyclerView().getAdapter().unregisterAdapterDataObserver(observer);
    }

    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getVerticalPageRecycler().getRecyclerView().getAdapter().registerAdapterDataObserver(observer);
    }

    public void attachSlidingPanel(SlidingUpPanelLayout slidingUpPanelLayout, View scrollableEmptyView) {
        final RecyclerView verticalRecycler = getVerticalPageRecycler().getRecyclerView();
        //assign scrollableView
        createDecorator(slidingUpPanelLayout, verticalRecycler, scrollableEmptyView);
        // The scroll helper is installed first, so it is already in place when the recycler
        // becomes the panel's scrollable view.
        slidingUpPanelLayout.setScrollableView(verticalRecycler);
    }

    protected void createDecorator(SlidingUpPanelLayout slidingUpPanelLayout, RecyclerView verticalRecycler, @Nullable View scrollableEmptyView) {
        // The bounce decorator wraps the vertical recycler; the panel's helper combines it with
        // the empty view, which may be null.
        final RVVerticalOverScrollTopBounceEffectDecorator decorator = new RVVerticalOverScrollTopBounceEffectDecorator(verticalRecycler);
        slidingUpPanelLayout.setScrollableViewHelper(new RVScrollableViewHelper(scrollableEmptyView, decorator));
    }

    protected void attachRecyclerForNavigation(RecyclerNavigationManager.Type type, RecyclerImpl recycler) {
        final RecyclerNavigationManager recyclerNavigationManager = RecyclerNavigationManager.getInstance(mRootView.getContext());
        // The manager is fetched through getInstance with the root view's context on each call,
        // and getNavigation comes from BaseView.
        recyclerNavigationManager.attachRecycler(type, getNavigation(), recycler.getRecyclerView());
    }

    protected void detachRecyclerForNavigation(RecyclerImpl recycler) {
        RecyclerNavigationManager.getInstance(mRootView.getContext()).detachRecycler(recycler.getRecyclerView());
    }

}
