package velnedex.corp.sportsbook.client.brand;

/**
 * Process-wide holder of the client's brand configuration (fonts and brand specific UI parts),
 * the client counterpart of CoreConfig. Each init() replaces the previous config; until the first
 * init() the defaults of BrandConfig.Builder are used.
 */
public class Brand {

    private static final Brand sInstance = new Brand();
    private BrandConfig mConfig;

    private Brand() {
    }

    public static Brand getInstance() {
        return sInstance;
    }

    public void init(BrandConfig config) {
        mConfig = config;
    }

    public BrandConfig getConfig() {
        if (mConfig == null) {
            mConfig = new BrandConfig.Builder().build();
        }
        return mConfig;
    }

    public static BaseFontStyle getFontStyle() {
        return sInstance.getConfig().getFontStyle();
    }

    public static BaseUiFactory getUiFactory() {
        return sInstance.getConfig().getUiFactory();
    }
}
