/*
 * View contract for single-event screens reporting the shown event, possibly null.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public interface AbstractSingleEventView extends ISevLayerView {
    @Nullable
    Event getCurrentEvent();
}
