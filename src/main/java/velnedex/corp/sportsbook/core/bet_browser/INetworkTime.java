/*
 * Declares a single source that returns a Date when asked.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import java.util.Date;

public interface INetworkTime {
    Date get();
}
