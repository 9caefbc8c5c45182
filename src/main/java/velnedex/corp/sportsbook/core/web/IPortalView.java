/*
 * Browser page bound to a PortalPath, whose cache clearing does nothing by default.
 */
package velnedex.corp.sportsbook.core.web;

public interface IPortalView extends IBrowserView {

    PortalPath getPortalPath();

    default void clearCache() {
    }
}
