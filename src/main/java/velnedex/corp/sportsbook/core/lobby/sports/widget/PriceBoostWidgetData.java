/*
 * Home lobby widget for price-boost events. It passes its events and ids to the base, reports
 * PRICE_BOOST and keeps every inherited behaviour.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.bean.Event;

import java.util.Collection;
import java.util.List;

public class PriceBoostWidgetData extends HomeWidgetData {
    public PriceBoostWidgetData(final String id, final String title, final List<Event> events, final Collection<String> eventIds) {
        super(id, title, events, eventIds);
    }

    @Override
    public Type getType() {
        return Type.PRICE_BOOST;
    }
}
