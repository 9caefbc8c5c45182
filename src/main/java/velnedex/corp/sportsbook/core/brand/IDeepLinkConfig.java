/*
 * Describes a brand's deep-link scheme; the one-link values default to empty strings unless an
 * implementation overrides them.
 */
package velnedex.corp.sportsbook.core.brand;

public interface IDeepLinkConfig {

    String getDeepLinkScheme();

    boolean isTimeFilterSupported();

    default String getOneLinkScheme() {
        return "";
    }

    default String getOneLinkPathPrefix() {
        return "";
    }
}
