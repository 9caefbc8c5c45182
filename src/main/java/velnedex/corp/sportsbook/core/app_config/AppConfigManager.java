/*
 * Holds the current AppConfig and tells registered listeners when it changes. init loads a
 * starting config from the brand's provider and notifies listeners with a null old config.
 * startConfigUpdateCycle then schedules the gateway load task on PeriodicTasks; each successful
 * result is swapped in, written to local storage and passed to listeners. Each listener is paired
 * with an AppConfigUpdateTrigger that filters which old/new pairs reach it. The listener map is
 * only touched under mInternalStateLock, and callbacks run outside that lock on a copy of the map.
 */
package velnedex.corp.sportsbook.core.app_config;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The class responsible for providing {@link AppConfig} updates to its {@link Listener}s.
 * Starts {@link AppConfig} data update as {@link velnedex.corp.sportsbook.core.tasks.PeriodicTasks} task.
 */
public class AppConfigManager implements AbstractBackgroundTask.Listener<AppConfig>
{
    private final IClientContext mClientContext;
    private final AbstractBackgroundTask<AppConfig> mLoadTask;
    private final IAppConfigProvider mAppConfigProvider;

    private final Object mInternalStateLock;
    private final Map<Listener, AppConfigUpdateTrigger> mListeners;

    /**
     * Volatile because init writes it without taking mInternalStateLock. It stays null until the
     * provider returns a stored config or a load succeeds.
     */
    private volatile AppConfig mAppConfig;

    public AppConfigManager(IClientContext clientContext)
    {
        mClientContext = clientContext;
        // Created once here and reused for every scheduled run and by stopConfigUpdateCycle.
        mLoadTask = mClientContext.getGateway().getAppConfig(null);

        mInternalStateLock = new Object();
        mListeners = new HashMap<>();
        mAppConfigProvider = CoreConfig.getInstance().getConfig().getAppConfigProvider();
    }

    /**
     * If the provider returns null, the config stays null and no listener is called. Otherwise
     * every listener whose trigger accepts a null old config is called, and each shown trigger
     * factory accepts that case.
     */
    public void init()
    {
        mAppConfig = mAppConfigProvider.initConfig(mClientContext);

        if (mAppConfig != null)
        {
            notifyListeners(null, mAppConfig);
        }
    }

    /**
     * Obtain currently used {@link AppConfig} value
     * @return AppConfig value or 'null', if config cannot be obtain now
     */
    @Nullable
    public AppConfig getAppConfig()
    {
        synchronized (mInternalStateLock)
        {
            return mAppConfig;
        }
    }

    public void startConfigUpdateCycle()
    {
        // When the provider disables updates, start and stop both leave the task alone, so the
        // config stays whatever init loaded.
        if (mAppConfigProvider.isConfigUpdateEnabled())
        {
            mLoadTask.setListener(this);
            mClientContext.getPeriodicTasks().schedule(mLoadTask, 0, PeriodicTasks.UPDATE_APP_CONFIG_INTERVAL);
        }
    }

    public void stopConfigUpdateCycle()
    {
        if (mAppConfigProvider.isConfigUpdateEnabled())
        {
            // Unschedules the task by its id, then stops the task itself.
            mClientContext.getPeriodicTasks().stop(mLoadTask.getId());
            mLoadTask.stop();
        }
    }

    public interface Listener
    {
        void onAppConfigUpdate(@Nullable AppConfig currentAppConfig, @Nonnull AppConfig newAppConfig);
    }

    /**
     * Adds {@link Listener} to the list of listeners.
     * @param listener new listener
     * @param updateTrigger decides which config changes are passed to {@code listener}
     * @param triggerUpdate defines whether to trigger update for newly added listener {@code listener}.
     */
    public void addConfigListener(@Nonnull Listener listener, @Nonnull AppConfigUpdateTrigger updateTrigger, boolean triggerUpdate)
    {
        AppConfig config;

        synchronized (mInternalStateLock)
        {
            // The map is keyed by listener, so adding the same listener again replaces its trigger
            // instead of adding a second entry.
            mListeners.put(listener, updateTrigger);
            config = mAppConfig;
        }

        if (triggerUpdate && config != null)
        {
            // The replay passes the current config as both old and new and skips the trigger, so
            // the listener is called even though nothing changed.
            listener.onAppConfigUpdate(config, config);
        }
    }

    public void removeConfigListener(@Nonnull Listener listener)
    {
        synchronized (mInternalStateLock)
        {
            mListeners.remove(listener);
        }
    }

    private void notifyListeners(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
    {
        Map<Listener, AppConfigUpdateTrigger> listeners;

        synchronized (mInternalStateLock)
        {
            // The copy is taken under the lock, so callbacks can add or remove listeners without
            // changing the map being iterated, and no callback runs while the lock is held.
            listeners = new HashMap<>(mListeners);
        }

        for (Map.Entry<Listener, AppConfigUpdateTrigger> listenerEntry : listeners.entrySet())
        {
            AppConfigUpdateTrigger trigger = listenerEntry.getValue();
            Listener listener = listenerEntry.getKey();
            if (trigger.triggerUpdate(oldConfig, newConfig))
            {
                listener.onAppConfigUpdate(oldConfig, newConfig);
            }
        }
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull AppConfig appConfig)
    {
        // Results other than SUCCESS are ignored, and the current config stays in place.
        if (resultType == AbstractBackgroundTask.ResultType.SUCCESS)
        {
            AppConfig old = applyNewAppConfig(appConfig);
            notifyListeners(old, appConfig);
        }
    }

    @Override
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception appStateException)
    {

    }

    /**
     * Returns the previous config so notifyListeners can pass both old and new values to each
     * trigger. The swap and the local-storage write happen together while the lock is held.
     */
    private AppConfig applyNewAppConfig(@Nonnull AppConfig appConfig)
    {
        synchronized (mInternalStateLock)
        {
            AppConfig oldConfig = mAppConfig;
            mAppConfig = appConfig;

            mClientContext.getLocalStorage().writeAppConfig(appConfig);

            return oldConfig;
        }
    }
}
