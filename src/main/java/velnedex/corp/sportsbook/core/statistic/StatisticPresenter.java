/*
 * Base presenter for tabbed statistic views. On binding it looks up the event named by the view's
 * eventId argument, subscribes to that event's data changes and records whether it is in play,
 * then pushes the event to the view. Unbinding removes the subscription again.
 */
package velnedex.corp.sportsbook.core.statistic;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TabsPresenter;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;
import javax.validation.constraints.NotNull;

public abstract class StatisticPresenter<V extends IStatisticView<T>, T extends HeaderTab> extends TabsPresenter<V, T> implements Event.EventDataChangedListener {
    /**
     * Snapshot of inPlay() taken at bind time, so subclasses can tell when the in-play state
     * flips.
     */
    protected boolean isInPlayEvent;
    @NotNull
    protected Event mEvent = new Event();

    public StatisticPresenter(IClientContext context) {
        super(context);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        mEvent = mClientContext.getEventsStorage().getEvent(view.getArgument("eventId"));
        if (mEvent != null) {
            mEvent.addEventDataChangedListener(this);
            isInPlayEvent = mEvent.inPlay();
        }
        view.updateContent(mEvent);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        if (mEvent != null) {
            mEvent.removeEventDataChangedListener(this);
        }
    }
}
