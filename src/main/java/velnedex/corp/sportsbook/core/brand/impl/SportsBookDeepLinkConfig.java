/*
 * Keeps the deep-link scheme given at construction and reports time filters as supported; the
 * one-link values come from the interface defaults.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.brand.IDeepLinkConfig;

public class SportsBookDeepLinkConfig implements IDeepLinkConfig {

    private final String deepLinkScheme;

    public SportsBookDeepLinkConfig(String deepLinkScheme) {
        this.deepLinkScheme = deepLinkScheme;
    }

    @Override
    public boolean isTimeFilterSupported() {
        return true;
    }

    @Override
    public String getDeepLinkScheme() {
        return deepLinkScheme;
    }
}
