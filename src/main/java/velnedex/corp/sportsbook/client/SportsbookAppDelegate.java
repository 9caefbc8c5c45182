package velnedex.corp.sportsbook.client;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.format.DateFormat;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.brand.BrandConfig;
import velnedex.corp.sportsbook.client.util.ClientUtils;
import velnedex.corp.sportsbook.client.web.CookieManagerImpl;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.ISportsbookCore;
import velnedex.corp.sportsbook.core.brand.BrandCoreConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.brand.IFeatureConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookDeepLinkConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookEnvironmentConfig;
import velnedex.corp.sportsbook.core.data.DataSources;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.network.DefaultCookieHandler;
import velnedex.corp.sportsbook.core.network.http.OkHttpClientImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.impl.LoggerFactory;

/**
 * Application bootstrap class. All bootstrap logic should be implemented and isolated by it.
 */
public abstract class SportsbookAppDelegate {

    /** SportsbookCore instance */
    private ISportsbookCore mCore;

    /** Listener */
    private Listener mListener;

    /** Application */
    final protected Application mApplication;

    /** Holds application build info */
    private SportsbookAppOptions mOptions;

    /** Logger */
    private Logger mLogger;

    /** Handler for core life cycle calls */
    private Handler mHandler;

    /** Delegate created method should not be called until init is completed.
     * So we wrap initialization and make it via handler. This queue holds details about life cycle call
     */
    private List<Runnable> mQueue = new ArrayList<>();

    /** Init complete */
    private AtomicBoolean isInitialized = new AtomicBoolean(false);

    /** Device information */
    private ClientUtils mClientUtils;

    /**
     * Constructor
     * @param application Sportsbook Application instance
     */
    public SportsbookAppDelegate(Application application) {
        mApplication = application;
        // Overridden config factories run here, before subclass fields are initialised.
        // createBrandCoreConfig reads mApplication, so its assignment must stay first.
        CoreConfig.getInstance().init(createBrandCoreConfig().build());
        Brand.getInstance().init(createBrandConfig().build());
        // The result is discarded; the call only makes sure the singleton exists before init.
        ClientContext.getInstance();
        // An Application that implements Listener receives onInitialized once the core is ready.
        if (mApplication instanceof Listener) {
            mListener = (Listener) mApplication;
        }
    }

    /**
     * Create default brand config. You may override this method to create your own instance.
     *
     * @return builder instance for chaining
     */
    protected BrandConfig.Builder createBrandConfig() {
        return new BrandConfig.Builder();
    }

    /**
     * Create default brand core config. You may override this method to create your own instance.
     *
     * @return builder instance for chaining
     */
    protected BrandCoreConfig.Builder createBrandCoreConfig() {
        return new BrandCoreConfig.Builder()
                .setEnvironmentConfig(new SportsBookEnvironmentConfig(R.raw.dev_environments, R.raw.beta_environments, R.raw.environments))
                .setDeepLinkConfig(new SportsBookDeepLinkConfig(mApplication.getString(R.string._deep_link_scheme))
                );
    }

    /**
     * Init delegate; the rest of the initialization continues on a background thread
     *
     * @param options config for application
     */
    public void init(final SportsbookAppOptions options) {
        mOptions = options;
        // Assumes the bound slf4j factory is org.slf4j.impl.LoggerFactory, otherwise this cast
        // throws. Logging is switched before the logger below is created.
        org.slf4j.impl.LoggerFactory logFactory = (org.slf4j.impl.LoggerFactory) org.slf4j.LoggerFactory.getILoggerFactory();
        logFactory.setLoggingEnabled(mOptions.mBuildInfo.mLoggingEnabled);


        mCore = getCore();
        mLogger = logFactory.getLogger(getClass().getSimpleName());
        // Must run on a thread with a Looper: new Handler() below binds to the calling thread's
        // Looper, and posted work returns to it. The WebView exists only to read the default user
        // agent, which gets " inApp" appended.
        WebView webView = new WebView(mApplication);
        String agent = webView.getSettings().getUserAgentString() + " inApp";
        mClientUtils = new ClientUtils(agent);
        mHandler = new Handler();
        // The persistent cache is installed synchronously, before the background thread starts.
        ClientContext.getInstance().onPreInitApplication(mOptions.mTrackers, mOptions.trackDispatchers, mOptions.mAuthApiDelegate, new PersistentCache(ClientContext.getInstance(), mApplication));
        // this::init resolves to the private no-argument overload.
        new Thread(this::init).start();
    }

    /**
     * Runs on the background thread started above. Everything here, including core init, happens
     * off the calling thread.
     */
    private void init() {
        initImageLoader(mApplication);
        NetworkTime.init(mApplication);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CookieManagerImpl cookieManager = new CookieManagerImpl(mApplication);
        DataSources dataSources = new DataSources.Builder()
                .setRamCache(new RamCache())
                .setConnectivityManager(new ConnectivityManagerImpl(mApplication))
                .setCookieManager(cookieManager)
                .setResourcesProvider(Brand.getUiFactory().createResourcesHolder(mApplication))
                .setFingerprintIdentifier(new FingerprintIdentifierImpl(mApplication))
                .setAutologin(new AutoLoginImpl(mApplication))
                .setNetworkTime(NetworkTime::get)
                .setClientUtils(mClientUtils)
                .setHttpClient(new OkHttpClientImpl(30L, new DefaultCookieHandler(cookieManager)))
                .build();
        onAppInitialized(dataSources);
    }
    /**
     * Attach navigation
     *
     * @param navigation navigation instance
     */
    public void attachNavigation(ISportsbookNavigation navigation) {
        mCore.attachNavigation(navigation);
    }

    /**
     * Override to supply another core. It is called from init, before the background thread
     * starts.
     */
    protected ISportsbookCore getCore() {
        return Core.getInstance();
    }

    /**
     * Listener. if application implements it then we invoke when core is loaded
     */
    public interface Listener {

        /**
         * Called when application is already startup.
         *
         * @param delegate delegate instance
         */
        void onInitialized(SportsbookAppDelegate delegate);
    }

    /**
     * The core is initialised on the background thread. The rest is posted back to the Handler's
     * thread: features, the flag, queued lifecycle calls, then the listener.
     */
    private void onAppInitialized(DataSources dataSources) {
        mCore.init(mOptions.mBuildInfo, mOptions.mLanguages, dataSources);
        mHandler.post(() -> {
            IFeatureConfig config = CoreConfig.getInstance().getConfig().getFeatureConfig();
            initFeatures(config);
            // Queued calls replay in the order they were received, so the core sees created before
            // started, resumed and so on.
            isInitialized.set(true);
            for (Runnable task : mQueue) {
                task.run();
            }
            mQueue.clear();
            if (mListener != null) {
                mListener.onInitialized(SportsbookAppDelegate.this);
            }
        });
    }

    /**
     * Additional features init
     */
    protected void initFeatures(IFeatureConfig config) {
        //intentionally empty. implement in child
    }

    // ////////////////////////////////////////////////////////////////
    //
    // Image Loader
    //
    // ////////////////////////////////////////////////////////////////

    private static void initImageLoader(Context context) {
        // Memory cache is 6 * 1024 * 1024 = 6291456 bytes, disk cache 10 * 1024 * 1024 = 10485760
        // bytes. Images in memory are decoded to at most 320x320, and only one size per image is
        // kept.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(6 * 1024 * 1024)
                .memoryCacheExtraOptions(320, 320)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(getDisplayImageOptions())
                .diskCacheSize(10 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    private static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    // ////////////////////////////////////////////////////////////////
    //
    // LIFECYCLE
    //
    // ////////////////////////////////////////////////////////////////

    public void onConfigurationChanged(Configuration newConfig) {
        mLogger.info(".onConfigurationChanged");
        // Locale and the 24-hour setting are re-read on every configuration change.
        Formatter.setSystemLocale(Locale.getDefault(), DateFormat.is24HourFormat(mApplication));
    }

    public void onCreated() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUICreated();
        } else {
            mQueue.add(() -> mCore.onUICreated());
        }
    }

    public void onStarted() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUIStarted();
        } else {
            mQueue.add(() -> mCore.onUIStarted());
        }
    }

    public void onResumed() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUIResumed();
        } else {
            mQueue.add(() -> mCore.onUIResumed());
        }
    }

    public void onPaused() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUIPaused();
        } else {
            mQueue.add(() -> mCore.onUIPaused());
        }
    }

    public void onStopped() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUIStopped();
        } else {
            mQueue.add(() -> mCore.onUIStopped());
        }
    }

    public void onDestroyed() {
        // If not initialized wait initialization else invoke immediately
        if (isInitialized.get()) {
            mCore.onUIDestroyed();
        } else {
            mQueue.add(() -> mCore.onUIDestroyed());
        }
    }
}
