/*
 * Wraps a RecyclerView with a linear layout manager, an adapter wrapper and a recycled view pool
 * shared per Context, and exposes list updates, scrolling, headers and footers, drag reordering
 * and an empty view. List replacements arrive through updateItems. It moves to the main thread,
 * defers while updates are blocked or a layout pass is running, and queues behind a running
 * cascade animation. Otherwise it hands the list to the adapter wrapper and then checks the empty
 * view. Update blocking is counted through onBlockDataUpdates and flushed through
 * notifyDataSetChanged. Touch blocking swaps the registered item touch listeners for one that
 * intercepts everything.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.animation.utils.ChildViewsCascadeAnimator;
import velnedex.corp.sportsbook.client.ui.recycler.helper.ItemTouchHelperAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.UpdateAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RecyclerImpl
    implements ItemTouchHelperAdapter
{
    /**
     * With a zero-sized cache, views that scroll off go straight to the recycled pool rather than
     * the RecyclerView's own position-keyed cache, so the shared pool receives them.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 0;

    private final RecyclerView mRecyclerView;
    private final RecyclerImplLinearLayoutManager mLayoutManager;
    private final RecyclerAdapterWrapper mAdapter;

    private View mEmptyView;

    /**
     * Starts as a no-op listener so the empty-view check can call it without a null test;
     * setEmptyViewDisplayedListener restores the no-op when given null.
     */
    private OnEmptyViewDisplayedListener mEmptyViewDisplayedListener = new OnEmptyViewDisplayedListener.Simple();

    @Nullable
    private RecyclerNavigationManager.Type mType;

    /**
     * Shared by every instance and recreated only when a RecyclerView with a different Context
     * (compared by reference) is wrapped, so lists in the same Context reuse each other's view
     * holders.
     */
    private static RecyclerAsyncPool      sRecyclerPool;

    /**
     * Number of outstanding onBlockDataUpdates(true) calls; clamped so it never goes below zero.
     */
    private int updatesBlockersCount;
    /**
     * True from the start of a cascade update until its appear animation ends; while set, new
     * lists are parked in mPendingUpdateItems and only the newest is kept.
     */
    private boolean mIsUpdateAnimationRunning;
    private List<RecyclerItem> mPendingUpdateItems;

    /**
     * Consumes every touch stream by intercepting from the first event, so children and other
     * listeners get nothing while touches are blocked.
     */
    private RecyclerView.OnItemTouchListener mOnItemTouchListenerDisable = new RecyclerView.SimpleOnItemTouchListener()
    {
        @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            return true;
        }
    };
    /**
     * Listeners registered through this class, kept so onBlockTouches can detach and reattach
     * them; the internal fling-stopping listener added in the constructor is not in this list and
     * stays attached.
     */
    private final ArrayList<RecyclerView.OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();

    public RecyclerImpl(RecyclerView recyclerView)
    {
        this(recyclerView, new RecyclerAdapter(recyclerView, true), new RecyclerImplLinearLayoutManager(recyclerView.getContext()));
    }

    public RecyclerImplLinearLayoutManager getLayoutManager()
    {
        return mLayoutManager;
    }

    public RecyclerImpl(RecyclerView recyclerView, @Nonnull RecyclerNavigationManager.Type type)
    {
        this(recyclerView);
        mType = type;
    }

    public RecyclerImpl(RecyclerView recyclerView, RecyclerAdapter adapter, RecyclerImplLinearLayoutManager layoutManager,
                        @Nonnull RecyclerNavigationManager.Type type)
    {
        this(recyclerView, adapter, layoutManager);
        mType = type;
    }

    public RecyclerImpl(RecyclerView recyclerView, RecyclerAdapter adapter, RecyclerImplLinearLayoutManager layoutManager)
    {
        mRecyclerView = recyclerView;
        mLayoutManager = layoutManager;
        // Children are returned to the recycled pool when the view detaches, so the shared pool
        // can hand them to another list.
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);

        // Change animations are turned off so a changed item is rebound in place instead of
        // cross-fading a second holder; the cast assumes the animator is a DefaultItemAnimator.
        if (mRecyclerView.getItemAnimator() != null)
        {
            ((DefaultItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        mAdapter = new RecyclerAdapterWrapper(adapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRecyclerView.addOnItemTouchListener(new OnItemTouchListener());

        if(sRecyclerPool == null || sRecyclerPool.getContext() != recyclerView.getContext())
        {
            sRecyclerPool = new RecyclerAsyncPool(recyclerView.getContext());
            sRecyclerPool.createCachedHoldersAsync(RecyclerAsyncPool.PRE_CACHED_LOBBY_RECYCLER_ITEMS);
        }
        mRecyclerView.setRecycledViewPool(sRecyclerPool);
    }

    /**
     * Returns the wrapped adapter, not the wrapper that holds headers, footers and items.
     */
    public RecyclerAdapter getAdapter()
    {
        return mAdapter.adapter();
    }

    public synchronized void addOnItemTouchListener(RecyclerView.OnItemTouchListener l)
    {
        mOnItemTouchListeners.add(l);
        mRecyclerView.addOnItemTouchListener(l);
    }

    public synchronized void removeOnItemTouchListener(RecyclerView.OnItemTouchListener l)
    {
        mOnItemTouchListeners.remove(l);
        mRecyclerView.removeOnItemTouchListener(l);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener l)
    {
        mRecyclerView.addOnScrollListener(l);
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener l)
    {
        mRecyclerView.removeOnScrollListener(l);
    }

    /**
     * Only hides the outgoing empty view; the new one gets its visibility from the next
     * checkForEmptyView call, which runs after a list update or notifyDataSetChanged.
     */
    public void setEmptyView(View view)
    {
        if (mEmptyView == view) return;

        if (mEmptyView != null) mEmptyView.setVisibility(View.GONE);

        mEmptyView = view;
    }

    public void addFooter(RecyclerItem footerItem)
    {
        mAdapter.addFooter(footerItem);
    }

    public void removeFooter(String id)
    {
        mAdapter.removeFooter(id);
    }

    public void addHeader(RecyclerItem headerItem)
    {
        mAdapter.addHeader(headerItem);
    }

    public void removeHeader()
    {
        mAdapter.removeHeader();
    }

    public void setViewPool(RecyclerView.RecycledViewPool recycledViewPool)
    {
        mRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    public void setItemViewCacheSize(int size)
    {
        mRecyclerView.setItemViewCacheSize(size);
    }

    /**
     * Fills the current pool ahead of scrolling by creating count holders through the adapter,
     * with the type ordinal as view type; the pool's per-type limit still decides how many are
     * kept.
     */
    public void preCacheViewHolders(RecyclerItemType type, int count)
    {
        RecyclerView.RecycledViewPool viewPool = mRecyclerView.getRecycledViewPool();

        for (int i = 0; i < count; ++i)
            viewPool.putRecycledView(mRecyclerView.getAdapter().createViewHolder(mRecyclerView, type.ordinal()));
    }

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Call detachItemTouchHelper before attaching a new callback; this method only overwrites the
     * stored helper.
     */
    public void attachItemTouchHelper(ItemTouchHelper.Callback callback)
    {
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public void detachItemTouchHelper()
    {
        if (mItemTouchHelper != null)
        {
            mItemTouchHelper.attachToRecyclerView(null);
            mItemTouchHelper = null;
        }
    }

    /**
     * Does nothing unless a helper is attached.
     */
    public void startDragging(PinnedRecyclerItem.Holder holder)
    {
        if (mItemTouchHelper != null) mItemTouchHelper.startDrag(holder);
    }

    public interface SwapListener
    {
        void onItemsSwapped(PinnedRecyclerItem swappedItem1, PinnedRecyclerItem swappedItem2);
    }

    private SwapListener mSwapListener;

    private List<RecyclerItem> mCachedItems;

    public void updateItems(final List<RecyclerItem> items)
    {
        updateItems(items, UpdateAnimation.DEFAULT);
    }

    public void updateItems(final List<RecyclerItem> items, UpdateAnimation updateAnimation)
    {
        // Calls from other threads are re-posted to the RecyclerView's handler, which runs on the
        // main thread, so adapter state only changes there.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            mRecyclerView.post(() -> updateItems(items, updateAnimation));
            return;
        }

        // While blocked, only the newest list is remembered. A zero counter means the block comes
        // from a layout pass in progress, so a retry is posted; it runs only if no newer list has
        // replaced this one (reference check). A positive counter leaves the list to
        // notifyDataSetChanged on unblocking, which skips the animation choice.
        if (isUpdatesBlocked())
        {
            mCachedItems = items;
            if (updatesBlockersCount == 0)
            {
                mRecyclerView.post(() -> {
                    if (mCachedItems == items) updateItems(items, updateAnimation);
                });
            }
            return;
        }
        // Clearing here stops a later notifyDataSetChanged from re-applying an older cached list.
        mCachedItems = null;

        // A cascade is in flight; this list is applied after it ends with the default animation,
        // whatever animation was asked for here.
        if (mIsUpdateAnimationRunning)
        {
            mPendingUpdateItems = items;
            return;
        }

        // CASCADE checks the empty view itself once the fade-out ends; the other modes check it
        // right away.
        if(updateAnimation == UpdateAnimation.CASCADE)
        {
            updateItemsWithCascadeAnimationInternal(items);
        }
        else
        {
            updateItemsInternal(items, updateAnimation == UpdateAnimation.NONE);
            checkForEmptyView();
        }
    }

    /**
     * With withoutAnimation the item animator is removed so changes snap into place, and a
     * one-shot listener restores the saved animator on the next layout pass, after the changes are
     * laid out. Otherwise the animator is left as is.
     */
    private void updateItemsInternal(List<RecyclerItem> items, boolean withoutAnimation)
    {
        final RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (withoutAnimation)
        {
            mRecyclerView.setItemAnimator(null);
        }

        mAdapter.setItems(items);

        if (withoutAnimation)
        {
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                                     int oldBottom)
                {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    mRecyclerView.setItemAnimator(itemAnimator);
                }
            });
        }
    }

    /**
     * Runs in three stages. The current children's alpha goes from 1 to 0 over 250 ms, then the
     * new list is set with the item animator removed. After the next layout the old views get
     * alpha 1 back, since those View objects may be reused for new rows, and
     * ChildViewsCascadeAnimator plays over the children. Only when that ends are the animator
     * restored, the flag cleared and any pending list applied.
     */
    private void updateItemsWithCascadeAnimationInternal(List<RecyclerItem> items)
    {
        mIsUpdateAnimationRunning = true;
        final View[] fadeInAnimatorViews = getFadeInAnimatorViews();
        Animator itemViewFadeInAnimator = createItemViewFadeInAnimator(fadeInAnimatorViews);

        itemViewFadeInAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override public void onAnimationEnd(Animator animation)
            {
                // Captured here because updateItemsInternal(items, false) leaves the animator
                // alone, and it must stay null until the cascade ends.
                final RecyclerView.ItemAnimator savedItemAnimator = mRecyclerView.getItemAnimator();
                mRecyclerView.setItemAnimator(null);
                updateItemsInternal(items, false);
                checkForEmptyView();

                mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                                         int oldBottom)
                    {
                        mRecyclerView.removeOnLayoutChangeListener(this);
                        setAlphaForAll(fadeInAnimatorViews, 1.0f);
                        Animator cascadeAnimator = ChildViewsCascadeAnimator.onAppear(mRecyclerView);
                        cascadeAnimator.addListener(new AnimatorListenerAdapter()
                        {
                            @Override public void onAnimationEnd(Animator animation)
                            {
                                mRecyclerView.setItemAnimator(savedItemAnimator);
                                mIsUpdateAnimationRunning = false;

                                if (mPendingUpdateItems != null)
                                {
                                    List<RecyclerItem> pendingItems = mPendingUpdateItems;
                                    mPendingUpdateItems = null;
                                    updateItems(pendingItems, UpdateAnimation.DEFAULT);
                                }
                            }
                        });
                        cascadeAnimator.start();
                    }
                });
            }
        });

        itemViewFadeInAnimator.start();
    }

    /**
     * Snapshot of the children attached right now; the array is kept so the same views can have
     * their alpha reset after the new list is laid out.
     */
    private View[] getFadeInAnimatorViews()
    {
        View[] fadeViews = new View[mRecyclerView.getChildCount()];

        for (int i = 0; i < mRecyclerView.getChildCount(); i++)
        {
            View childAt = mRecyclerView.getChildAt(i);
            fadeViews[i] = childAt;
        }
        return fadeViews;
    }

    /**
     * Each animator takes its view's alpha from 1 to 0; all of them play together over 250 ms.
     */
    private Animator createItemViewFadeInAnimator(View[] views)
    {
        List<Animator> animatorList = new ArrayList<>();

        for (int i = 0; i < views.length; i++)
        {
            View childAt = views[i];
            Animator alphaAnim = ObjectAnimator.ofFloat(childAt, View.ALPHA, 1.f, 0.f);
            animatorList.add(alphaAnim);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.setDuration(250);
        return set;
    }

    private void setAlphaForAll(View[] views, float alpha)
    {
        for (int i = 0; i < views.length; i++)
        {
            views[i].setAlpha(alpha);
        }
    }

    /**
     * Does nothing while blocked. Otherwise it re-applies the last list stored during a block,
     * asks the wrapper for a full rebind and updates the empty view. onBlockDataUpdates(false)
     * relies on this to flush deferred lists.
     */
    public void notifyDataSetChanged()
    {
        if (isUpdatesBlocked())
        {
            return;
        }

        if (mCachedItems != null)
        {
            mAdapter.setItems(mCachedItems);
        }
        mAdapter.notifyDataSetChanged();

        checkForEmptyView();
    }

    /**
     * Shows or hides the empty view from the wrapper's isEmpty and calls the listener only when
     * visibility actually changes, so repeated updates with the same emptiness notify once.
     */
    private void checkForEmptyView()
    {
        if (mEmptyView == null) return;

        if (mAdapter.isEmpty())
        {
            if (mEmptyView.getVisibility() != View.VISIBLE)
            {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyViewDisplayedListener.onEmptyViewDisplayed(true);
            }
        }
        else
        {
            if (mEmptyView.getVisibility() != View.GONE)
            {
                mEmptyView.setVisibility(View.GONE);
                mEmptyViewDisplayedListener.onEmptyViewDisplayed(false);
            }
        }
    }

    /**
     * Negative indexes such as -1 are ignored; the list from getItems is edited and passed back
     * with the removal notice.
     */
    public void removeItem(int index)
    {
        if (index >= 0)
        {
            List<RecyclerItem> items = mAdapter.getItems();
            items.remove(index);
            mAdapter.notifyItemRemoved(index, items);
        }
    }

    public void addItem(RecyclerItem item)
    {
        List<RecyclerItem> items = mAdapter.getItems();
        if (items.add(item))
        {
            mAdapter.notifyItemInserted(items.size() - 1, items);
        }
    }

    /**
     * An index at or past the end appends: with 3 items, index 7 becomes 3. Negative indexes are
     * not adjusted.
     */
    public void addItem(int listIndex, RecyclerItem item)
    {
        List<RecyclerItem> items = mAdapter.getItems();
        if (items.size() <= listIndex)
        {
            listIndex = items.size();
        }
        items.add(listIndex, item);
        mAdapter.notifyItemInserted(listIndex, items);
    }

    /**
     * The layout-pass check matters because RecyclerView rejects adapter changes while it is
     * computing a layout.
     */
    private boolean isUpdatesBlocked()
    {
        return updatesBlockersCount > 0 || mRecyclerView.isComputingLayout();
    }

    /**
     * Dropped rather than deferred while blocked; the full rebind on unblocking covers the change.
     */
    public void notifyItemChanged(int index)
    {
        if (isUpdatesBlocked())
        {
            return;
        }
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Acts only when the row has a bound holder, that is, when it is laid out; it then scrolls the
     * smallest distance that brings the whole row into view. Vertical example: visible height
     * 1000, row height 200 and top 900 give my 800, so it scrolls by 100 and the row's bottom
     * meets the edge; a top of -50 scrolls back by 50.
     */
    public void makeItemVisible(int i)
    {
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(i);
        if (vh == null)
        {
            return;
        }

        View view = vh.itemView;
        Rect visibleRect = new Rect();
        mRecyclerView.getLocalVisibleRect(visibleRect);
        if (getLayoutManager().getOrientation() == LinearLayoutManager.HORIZONTAL)
        {
            int left = view.getLeft();
            int mx = visibleRect.width() - view.getWidth();
            if (left < 0)
            {
                mRecyclerView.smoothScrollBy(left, 0);
            }
            else if (left > mx)
            {
                mRecyclerView.smoothScrollBy(left - mx, 0);
            }
        }
        else
        {
            int top = view.getTop();
            int my = visibleRect.height() - view.getHeight();
            if (top < 0)
            {
                mRecyclerView.smoothScrollBy(0, top);
            }
            else if (top > my)
            {
                mRecyclerView.smoothScrollBy(0, top - my);
            }
        }
    }

    public List<RecyclerItem> getItems()
    {
        return mAdapter.getItems();
    }

    /**
     * Empty when nothing is laid out (both positions -1) or when the last visible position is not
     * below the wrapper's item count. Example: first 2 and last 5 with 10 items give items 2
     * through 5, partly visible ones included.
     */
    public List<RecyclerItem> getVisibleItems()
    {
        List<RecyclerItem> visibleItems = new ArrayList<>();

        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        if (mAdapter.getItemCount() <= lastItem)
        {
            return visibleItems;
        }

        int firstItem = mLayoutManager.findFirstVisibleItemPosition();

        if (firstItem != -1)
        {
            for (int i = firstItem; i <= lastItem; i++)
            {
                RecyclerItem item = mAdapter.getItems().get(i);
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    @Override public int getItemsCount()
    {
        return mAdapter.getItemCount();
    }

    @Override public RecyclerItem getItem(int index)
    {
        return mAdapter.getItem(index);
    }

    public RecyclerView getRecyclerView()
    {
        return mRecyclerView;
    }

    public void scrollToPosition(int index, int offset)
    {
        mLayoutManager.scrollToPositionWithOffset(index, offset);
    }

    public void smoothScrollToPosition(int index)
    {
        mLayoutManager.smoothScrollToPosition(mRecyclerView, null, index);
    }

    /**
     * The wrapper forwards both callbacks to listener and removes itself once scrolling goes idle,
     * so listener only hears about this scroll. It is added before the scroll starts so the first
     * movement is not missed.
     */
    public void smoothScrollToPosition(int index, @Nonnull RecyclerView.OnScrollListener listener)
    {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                listener.onScrolled(recyclerView, dx, dy);
            }

            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                listener.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    mRecyclerView.removeOnScrollListener(this);
                }
            }
        });

        mLayoutManager.smoothScrollToPosition(mRecyclerView, null, index);
    }

    public void stopScroll()
    {
        mRecyclerView.stopScroll();
    }

    public int findFirstCompletelyVisibleItemPosition()
    {
        return mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    public int findLastCompletelyVisibleItemPosition()
    {
        return mLayoutManager.findLastCompletelyVisibleItemPosition();
    }

    /**
     * Calls nest: two blocks need two unblocks before updates flow again. Each unblock calls
     * notifyDataSetChanged, which returns early until the count reaches zero and no layout pass is
     * running. Extra unblocks are clamped at zero.
     */
    @Override public void onBlockDataUpdates(final boolean block)
    {
        if (!block)
        {
            if (--updatesBlockersCount < 0) updatesBlockersCount = 0;
            notifyDataSetChanged();
        }
        else
        {
            //start blocking updates
            ++updatesBlockersCount;
        }
    }

    /**
     * Blocking detaches every listener added through addOnItemTouchListener and installs the
     * intercept-all listener; unblocking does the reverse. It is synchronized with add and remove
     * so the list is not edited mid-loop.
     */
    @Override public synchronized void onBlockTouches(final boolean block)
    {
        if (block)
        {
            //start blocking touches
            for (RecyclerView.OnItemTouchListener l : mOnItemTouchListeners)
            {
                mRecyclerView.removeOnItemTouchListener(l);
            }
            mRecyclerView.addOnItemTouchListener(mOnItemTouchListenerDisable);
        }
        else
        {
            //finish blocking touches
            mRecyclerView.removeOnItemTouchListener(mOnItemTouchListenerDisable);
            for (RecyclerView.OnItemTouchListener l : mOnItemTouchListeners)
            {
                mRecyclerView.addOnItemTouchListener(l);
            }
        }
    }

    /**
     * Moves the item by a chain of adjacent swaps, which shifts the rows in between by one: moving
     * 1 to 3 in [A,B,C,D] swaps 1-2 then 2-3, giving [A,C,D,B]. Both positions must hold
     * PinnedRecyclerItem or the casts throw. The swap listener gets the items that sat at the two
     * positions before the move.
     */
    @Override public void onItemMove(int fromPosition, int toPosition)
    {
        PinnedRecyclerItem swapFromItem = (PinnedRecyclerItem)mAdapter.getItem(fromPosition);
        PinnedRecyclerItem swapToItem = (PinnedRecyclerItem)mAdapter.getItem(toPosition);

        if (fromPosition < toPosition)
        {
            for (int i = fromPosition; i < toPosition; i++)
            {
                Collections.swap(mAdapter.getItems(), i, i + 1);
            }
        }
        else
        {
            for (int i = fromPosition; i > toPosition; i--)
            {
                Collections.swap(mAdapter.getItems(), i, i - 1);
            }
        }

        mAdapter.notifyItemMoved(fromPosition, toPosition);

        if (mSwapListener != null)
        {
            mSwapListener.onItemsSwapped(swapFromItem, swapToItem);
        }
    }

    @Override public void onItemDismiss(int position)
    {
        removeItem(position);
    }

    @Override public void onItemChanged(int position)
    {
        notifyItemChanged(position);
    }

    public void onDestroy()
    {

    }

    /**
     * On touch-down while a fling is still settling, stops the fling so a tap halts the list. It
     * always returns false, so it never takes the event from children.
     */
    private static class OnItemTouchListener extends RecyclerView.SimpleOnItemTouchListener
    {

        @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            final int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)
            {
                rv.requestDisallowInterceptTouchEvent(false);
                rv.stopScroll();
            }
            return false;
        }
    }

    public void setOrientation(int orientation)
    {
        mLayoutManager.setOrientation(orientation);
    }

    public void setSwapListener(SwapListener swapListener)
    {
        mSwapListener = swapListener;
    }

    public void setType(RecyclerNavigationManager.Type type)
    {
        mType = type;
    }

    @Nullable
    public RecyclerNavigationManager.Type getType()
    {
        return mType;
    }

    /**
     * With notifyState the listener is told the current state at once; this reads mEmptyView, so
     * an empty view must have been set first.
     */
    public void setEmptyViewDisplayedListener(@Nullable OnEmptyViewDisplayedListener listener, boolean notifyState)
    {
        if (listener != null)
        {
            mEmptyViewDisplayedListener = listener;
        }
        else
        {
            mEmptyViewDisplayedListener = new OnEmptyViewDisplayedListener.Simple();
        }

        if (notifyState)
        {
            mEmptyViewDisplayedListener.onEmptyViewDisplayed(mEmptyView.getVisibility() == View.VISIBLE);
        }
    }

    public void setEmptyViewDisplayedListener(@Nullable OnEmptyViewDisplayedListener listener)
    {
        setEmptyViewDisplayedListener(listener, false);
    }

    public interface OnEmptyViewDisplayedListener
    {
        void onEmptyViewDisplayed(boolean displayed);

        class Simple implements OnEmptyViewDisplayedListener
        {
            @Override public void onEmptyViewDisplayed(boolean displayed)
            {

            }
        }
    }
}
