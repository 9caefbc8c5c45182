/*
 * Drives a single-choice list popup: it holds the items and the selected one, pushes them to the
 * view on bind, reports a new choice to one listener and closes the view. While bound it listens
 * to the view's full navigation and closes the popup whenever any page is attached. updateContent
 * replaces the items later with the selected one moved to the front, and redraws only when the
 * selection or the set of items changed.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class PopupPresenter<V extends IPopup<T>, T> extends BasePresenter<V> implements ISportsbookNavigation.Listener {

    /**
     * With needsSorting false this is a fixed-size list backed by the constructor's array, in the
     * caller's order.
     */
    private List<T> mAllSortedItems;
    private T mSelectedItem;
    private OnItemSelectListener<T> mOnItemSelectListener;
    private OnViewDetachListener mOnViewDetachListener;

    public PopupPresenter(IClientContext clientContext, T[] allItems, T selectedItem) {
        this(clientContext, allItems, selectedItem, false);
    }

    public PopupPresenter(IClientContext clientContext, T[] allItems, T selectedItem, boolean needsSorting) {
        super(clientContext);
        List<T> allItemsList = Arrays.asList(allItems);
        mAllSortedItems = needsSorting ? sortItems(allItemsList, selectedItem) : allItemsList;
        mSelectedItem = selectedItem;
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        view.getFullNavigation().addNavigationListener(this);
        // Every bind pushes the stored items, so a rebound view shows the latest content.
        view.updatePopupContent(mAllSortedItems, mSelectedItem);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        view.getFullNavigation().removeNavigationListener(this);
    }

    public void onRootViewTouch() {
        runViewAction(ISportsbookView::exit);
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> listener) {
        mOnItemSelectListener = listener;
    }

    public void dispatchItemSelect(T item) {
        // The identity check means picking the very instance already selected skips the listener;
        // the view closes either way.
        if (item != mSelectedItem && mOnItemSelectListener != null) {
            mOnItemSelectListener.onPopupItemSelect(item);
        }
        runViewAction(ISportsbookView::exit);
    }

    public void setOnViewDetachListener(OnViewDetachListener listener) {
        mOnViewDetachListener = listener;
    }

    public void dispatchViewDetached() {
        if (mOnViewDetachListener != null) {
            mOnViewDetachListener.onPopupViewDetached();
        }
    }

    public void updateContent(List<T> allItems, T selectedItem) {
        List<T> newSortedItems = sortItems(allItems, selectedItem);
        // The two containsAll checks compare contents regardless of order or duplicates, so old
        // [A, B] and new [B, A] with the same selection cause no redraw; selectedItem must be
        // non-null here.
        if (!selectedItem.equals(mSelectedItem) || !newSortedItems.containsAll(mAllSortedItems) || !mAllSortedItems.containsAll(newSortedItems)) {
            mSelectedItem = selectedItem;
            mAllSortedItems = newSortedItems;
            runViewAction(view -> view.updatePopupContent(allItems, selectedItem));
        }
    }

    // Moves the selected item to the top, keeping the order of the others
    private List<T> sortItems(List<T> items, T selectedItem) {
        List<T> sortedItems = new ArrayList<>(items);
        // Collections.sort is stable, so items comparing as 0 keep their relative order: [B, A, C]
        // with A selected becomes [A, B, C].
        Collections.sort(sortedItems, (o1, o2) -> {
            if (o1.equals(selectedItem)) {
                return -1;
            } else if (o2.equals(selectedItem)) {
                return 1;
            }
            return 0;
        });
        return sortedItems;
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        runViewAction(ISportsbookView::exit);
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {

    }

    public interface OnViewDetachListener {
        void onPopupViewDetached();
    }

    public interface OnItemSelectListener<A> {
        void onPopupItemSelect(A item);
    }
}
