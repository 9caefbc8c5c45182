/*
 * Holds two event headers, left and right, in one frame and cross-fades between them as the user
 * scrolls from one event to the next. updateScrollingPosition swaps in headers for new event ids
 * and sets their alpha; updateHeader refreshes whichever slot shows the updated event. A presenter
 * must be attached first, because it supplies loaded events and receives header clicks.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.single_event.SingleEventBasePresenter;

public class SingleEventHeaderTitleViewContainer<P extends SingleEventBasePresenter> extends HeaderTitleView {

    private SingleEventHeaderTitleView mLeftHeaderView;
    private SingleEventHeaderTitleView mRightHeaderView;
    private P mPresenter;

    /**
     * Ids currently shown in each slot; null until the first scroll update.
     */
    private String mLeftEventId;
    private String mRightEventId;

    public SingleEventHeaderTitleViewContainer(Context context) {
        super(context);
    }

    public void updateHeader(String eventId, Event event) {
        // An id that sits in both slots updates both headers.
        if (eventId.equals(mLeftEventId)) {
            SingleEventHeaderTitleView view = updateHeaderView(mLeftEventId, mLeftHeaderView, event);

            if (view != null) {
                changeLeftHeader(view);
            }
        }

        if (eventId.equals(mRightEventId)) {
            SingleEventHeaderTitleView view = updateHeaderView(mRightEventId, mRightHeaderView, event);

            if (view != null) {
                changeRightHeader(view);
            }
        }
    }

    private void changeLeftHeader(SingleEventHeaderTitleView view) {
        if (mLeftHeaderView != null) {
            // Carrying the old alpha over keeps the fade level steady when the header class
            // changes mid-scroll.
            view.setAlpha(mLeftHeaderView.getAlpha());
        }
        removeView(mLeftHeaderView);
        mLeftHeaderView = view;
        // Index 0 keeps the left header beneath the right one, which is appended last.
        addView(view, 0);
    }

    private void changeRightHeader(SingleEventHeaderTitleView view) {
        if (mRightHeaderView != null) {
            view.setAlpha(mRightHeaderView.getAlpha());
        }
        removeView(mRightHeaderView);
        mRightHeaderView = view;
        addView(view);
    }

    /**
     * Returns a new header only when none exists or the event's Type differs from the current
     * header's; otherwise it updates the existing header in place and returns null.
     */
    private SingleEventHeaderTitleView updateHeaderView(String eventId, SingleEventHeaderTitleView header, Event event) {
        SingleEventHeaderTitleView result = null;

        SingleEventHeaderTitleView.Type type = SingleEventHeaderTitleView.typeFromEvent(event);

        if (header == null || type != header.getType()) {
            header = SingleEventHeaderTitleView.instantiate(type, getContext());
            // The listener reads mPresenter at click time, not when the header is built.
            header.setOnClickListener(v -> mPresenter.onHeaderClicked());
            result = header;
        }

        header.setEvent(event);

        return result;
    }

    public void updateScrollingPosition(String leftEventId, String rightEventId, float scrollPosition) {
        if (mPresenter == null) {
            return;
        }

        if (!leftEventId.equals(mLeftEventId)) {
            Event event = null;
            // An event that is not loaded yet is passed as null, which yields a DEFAULT header
            // with blank text until updateHeader delivers the event.
            if (mPresenter.isEventLoaded(leftEventId)) {
                event = mPresenter.getEvent(leftEventId);
            }

            SingleEventHeaderTitleView view = updateHeaderView(leftEventId, mLeftHeaderView, event);

            mLeftEventId = leftEventId;

            if (view != null) {
                changeLeftHeader(view);
            }
        }

        if (!rightEventId.equals(mRightEventId)) {
            Event event = null;
            if (mPresenter.isEventLoaded(rightEventId)) {
                event = mPresenter.getEvent(rightEventId);
            }
            SingleEventHeaderTitleView view = updateHeaderView(rightEventId, mRightHeaderView, event);

            mRightEventId = rightEventId;

            if (view != null) {
                changeRightHeader(view);
            }
        }

        // Left fades out over the first half of the scroll and right fades in over the second
        // half. Example: 0.25 gives left 0.5 and right -0.5; 0.75 gives left -0.5 and right 0.5.
        mLeftHeaderView.setAlpha(1 - scrollPosition * 2);
        mRightHeaderView.setAlpha(scrollPosition * 2 - 1);
    }

    public void attachPresenter(P presenter) {
        mPresenter = presenter;
    }

    public void detachPresenter() {
        mPresenter = null;
    }
}
