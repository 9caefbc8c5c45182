/*
 * Tabbed statistic view that is refreshed with an event; the shown presenter may pass null when
 * the event is not in storage.
 */
package velnedex.corp.sportsbook.core.statistic;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.bean.Event;

public interface IStatisticView<T extends HeaderTab> extends ITabsView<T> {
    void updateContent(Event event);
}
