/*
 * onTokenRefresh has no default body, so every implementer must define it.
 */
package velnedex.corp.sportsbook.client.trackers.events;

public interface SystemEvents {
    void onTokenRefresh(String token);
}
