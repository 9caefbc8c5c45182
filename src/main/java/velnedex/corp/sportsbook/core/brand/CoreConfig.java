/*
 * Holds one eagerly created, process-wide reference to the BrandCoreConfig. getConfig returns null
 * until init is called, and each init replaces the previous value.
 */
package velnedex.corp.sportsbook.core.brand;

public class CoreConfig {

    private static CoreConfig sInstance = new CoreConfig();
    private BrandCoreConfig mConfig;

    private CoreConfig() {
    }

    public static CoreConfig getInstance() {
        return sInstance;
    }

    public void init(BrandCoreConfig config) {
        mConfig = config;
    }

    public BrandCoreConfig getConfig() {
        return mConfig;
    }
}
