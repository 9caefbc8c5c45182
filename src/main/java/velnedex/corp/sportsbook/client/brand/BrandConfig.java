package velnedex.corp.sportsbook.client.brand;

/**
 * Immutable bundle of the client's per-brand parts. Instances come only from Builder.build(),
 * which fills every unset part with its default, so the getters never return null.
 */
public class BrandConfig {

    private final BaseFontStyle fontStyle;
    private final BaseUiFactory uiFactory;

    private BrandConfig(Builder builder) {
        fontStyle = builder.fontStyle;
        uiFactory = builder.uiFactory;
    }

    public BaseFontStyle getFontStyle() {
        return fontStyle;
    }

    public BaseUiFactory getUiFactory() {
        return uiFactory;
    }

    /**
     * Builds the config with each part's default.
     */
    public static class Builder {
        private BaseFontStyle fontStyle;
        private BaseUiFactory uiFactory;

        public BrandConfig build() {
            if (fontStyle == null) {
                fontStyle = new BaseFontStyle();
            }
            if (uiFactory == null) {
                uiFactory = new BaseUiFactory();
            }
            return new BrandConfig(this);
        }
    }
}
