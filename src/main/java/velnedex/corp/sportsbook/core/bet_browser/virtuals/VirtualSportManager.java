/*
 * Process-wide singleton, through its single enum constant, that relays virtual-sports
 * notifications. Tab listeners are called synchronously on the caller's thread for start, tab-list
 * and finish signals, while time listeners are called one second later on a background thread. It
 * also holds one nullable view reference for any code that needs the current virtual-sports view.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals;

import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public enum VirtualSportManager
{
    INSTANCE;

    public interface VirtualTabsListener
    {
        default void updateStarted()
        {
            // DO NOTHING
        }

        void updateTabs(Collection<VirtualSportsOverview.Section> sections);

        default void updateFinished()
        {
            // DO NOTHING
        }
    }

    public interface TimeListener
    {
        void onTimeReached(VirtualSportsOverview.Section tab);
    }

    /**
     * Plain HashSet: a tab listener must not add or remove tab listeners from inside a callback,
     * or the fail-fast iterator throws ConcurrentModificationException.
     */
    private Set<VirtualTabsListener> mTabsListeners = new HashSet<>();
    /**
     * Copy-on-write, so notifyTimeReached iterates a snapshot on its executor thread while
     * listeners may be added or removed concurrently.
     */
    private Set<TimeListener> mTimeListeners = new CopyOnWriteArraySet<>();
    private IVirtualSportView       mVirtualSportsCallback;

    public void addTabListener(VirtualTabsListener listener)
    {
        mTabsListeners.add(listener);
    }

    public void removeDataListener(VirtualTabsListener listener)
    {
        mTabsListeners.remove(listener);
    }

    public void notifyTabUpdate(List<VirtualSportsOverview.Section> virtualGroups) {
        for (VirtualTabsListener listener : mTabsListeners)
        {
            listener.updateTabs(virtualGroups);
        }
    }

    public void addTimeListener(TimeListener listener)
    {
        mTimeListeners.add(listener);
    }

    public void removeTimeListener(TimeListener listener)
    {
        mTimeListeners.remove(listener);
    }

    public void notifyUpdateStarted()
    {
        for (VirtualTabsListener listener : mTabsListeners)
        {
            listener.updateStarted();
        }
    }

    public void notifyUpdateFinished()
    {
        for (VirtualTabsListener listener : mTabsListeners)
        {
            listener.updateFinished();
        }
    }

    public void notifyTimeReached(VirtualSportsOverview.Section tab)
    {
        // A fresh single-thread executor is made per call; calling shutdown right after scheduling
        // still lets the delayed task run under the executor's default policy, and then lets its
        // thread end.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(() ->
        {
            for (TimeListener listener : mTimeListeners)
            {
                listener.onTimeReached(tab);
            }
        }, 1, TimeUnit.SECONDS);
        executor.shutdown();
    }

    public void setVirtualSportsView(@Nullable IVirtualSportView view)
    {
        mVirtualSportsCallback = view;
    }

    @Nullable
    public IVirtualSportView getVirtualSportsView()
    {
        return mVirtualSportsCallback;
    }
}
