/*
 * Header for a single event. It builds a scoreboard title container and takes a fixed expanded
 * height from resources. On each updateHeader call it sets the background's in-play flag and
 * passes the team and event on to the title container.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SingleEventHeaderTitleViewContainer;
import velnedex.corp.sportsbook.core.bean.Event;

public class HeaderEvent extends HeaderBase {
    private SingleEventHeaderTitleViewContainer mHeaderTitleViewContainer;

    public HeaderEvent(Context context) {
        super(context);
    }

    public HeaderEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void createTitleView(Context context) {
        mHeaderTitleViewContainer = new SingleEventHeaderTitleViewContainer<>(context);
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_scoreboard_header_expanded_height);
    }

    @Override
    public SingleEventHeaderTitleViewContainer getTitleView() {
        return mHeaderTitleViewContainer;
    }

    /**
     * The background is marked in play only while the event is really live and not yet finished.
     * The view is then invalidated so the background repaints, and the same team and event go to
     * the title container; event must not be null.
     */
    public void updateHeader(String team, Event event) {
        background.setInPlay(event.inPlayReal() && !event.isFinished());
        invalidate();
        getTitleView().updateHeader(team, event);
    }
}
