/*
 * Hooks that receive the app config before and after an update or a feature toggle change; both do
 * nothing by default.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.bean.AppConfig;

public interface AppConfigEvents {

    default void onAppConfigUpdate(AppConfig before, AppConfig after) {

    }

    default void onFeatureToggleChanges(AppConfig before, AppConfig after) {

    }

}
