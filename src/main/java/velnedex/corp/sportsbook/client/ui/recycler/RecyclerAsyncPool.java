/*
 * Recycled view pool that builds view holders ahead of need and then adds them to the pool on the
 * main thread. Building happens either on the calling thread or on a shared task executor. A
 * private RecyclerAdapter on a throwaway RecyclerView serves only as a factory, so holders come
 * from the same per-type creation path as in live lists. The two static lists name the item types
 * and counts to warm up for a lobby screen and for common lists.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.ClientContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Recycled view pool that can pre-create view holders in the background
 */
public class RecyclerAsyncPool extends RecyclerView.RecycledViewPool {

    /**
     * Each pair is an item type and the number of holders of that type to create, and both lists
     * are unmodifiable.
     */
    public static final Collection<Pair<RecyclerItemType, Integer>> PRE_CACHED_LOBBY_RECYCLER_ITEMS;
    public static final Collection<Pair<RecyclerItemType, Integer>> PRE_CACHED_COMMON_RECYCLER_ITEMS;

    static {
        List<Pair<RecyclerItemType, Integer>> sportLobbyTypes = new ArrayList<>();
        sportLobbyTypes.add(new Pair<>(RecyclerItemType.HOME_WIDGETS_EVENTS_TITLE, 5));
        sportLobbyTypes.add(new Pair<>(RecyclerItemType.EVENT_H2H, 15));
        sportLobbyTypes.add(new Pair<>(RecyclerItemType.LEAGUE_HEADER, 4));
        sportLobbyTypes.add(new Pair<>(RecyclerItemType.MARKET_FILTER, 4));
        sportLobbyTypes.add(new Pair<>(RecyclerItemType.BETSLIP_QUICK, 1));
        PRE_CACHED_LOBBY_RECYCLER_ITEMS = Collections.unmodifiableList(sportLobbyTypes);

        List<Pair<RecyclerItemType, Integer>> commonTypes = new ArrayList<>();
        commonTypes.add(new Pair<>(RecyclerItemType.CATEGORY, 15));
        commonTypes.add(new Pair<>(RecyclerItemType.EVENT_COMMON, 5));
        commonTypes.add(new Pair<>(RecyclerItemType.EVENT_TENNIS, 5));
        commonTypes.add(new Pair<>(RecyclerItemType.EVENT_VOLLEYBALL, 5));
        commonTypes.add(new Pair<>(RecyclerItemType.LEAGUE_HEADER_COLLAPSED, 4));
        PRE_CACHED_COMMON_RECYCLER_ITEMS = Collections.unmodifiableList(commonTypes);

    }

    private final Context mContext;
    private final RecyclerAdapter mAdapter;

    public RecyclerAsyncPool(Context context) {
        mContext = context;
        // Stable ids are off because this adapter never binds items; it only creates holders.
        mAdapter = new RecyclerAdapter(new RecyclerView(context), false);
        // This runs in the constructor, so RecyclerItemType can configure this pool before any
        // holders are added.
        RecyclerItemType.initRecyclerPoolSize(this);
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Create view holders for specific view types
     */
    public void createCachedHolders(Collection<Pair<RecyclerItemType, Integer>> viewTypes) {
        for (final Pair<RecyclerItemType, Integer> pair : viewTypes) {
            final List<RecyclerView.ViewHolder> viewHolders = new ArrayList<>();
            // The Integer count is unboxed for the comparison. A count of 15 builds 15 holders,
            // and a count of 0 builds none.
            while (viewHolders.size() != pair.second) {
                // The parent is null, so holders are built without a parent view group, using the
                // throwaway RecyclerView's context.
                viewHolders.add(mAdapter.createViewHolder(null, pair.first.ordinal()));
            }
            // Creation may run off the main thread, but the holders enter the pool only on the
            // main thread. They go in as one posted batch per type, after every holder of that
            // type has been built.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (RecyclerView.ViewHolder holder : viewHolders) {
                    putRecycledView(holder);
                }
            });
        }
    }

    /**
     * Asynchronously create view holders for the given view types
     */
    public void createCachedHoldersAsync(Collection<Pair<RecyclerItemType, Integer>> viewTypes) {
        // The whole creation runs on ClientContext's periodic task executor, so this call returns
        // before any holder exists.
        ClientContext.getInstance().getPeriodicTasks().execute(
                new CreateViewHoldersRunnable(viewTypes));
    }

    private class CreateViewHoldersRunnable implements Runnable {
        private final Collection<Pair<RecyclerItemType, Integer>> mTypes;

        private CreateViewHoldersRunnable(Collection<Pair<RecyclerItemType, Integer>> types) {
            mTypes = types;
        }

        @Override
        public void run() {
            createCachedHolders(mTypes);
        }
    }
}
