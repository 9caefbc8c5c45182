/*
 * Keeps a recycler view in step with the event widget page (video, web content or visualization).
 * Icon clicks toggle a widget for an event through the view's navigation and then refresh the
 * list. Page attach and detach callbacks hook a change listener onto the widget page, so widget
 * changes also refresh the list. isWidgetOpened lets rows ask whether a given widget type is open
 * for their event.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideoCallbacksHandler extends BasePresenter<IRecyclerView> implements ISportsbookNavigation.Listener {

    /**
     * A single shared instance, so the object added on attach is the same one removed on detach.
     */
    private final AbsEventWidgetsPresenter.OnChangeListener mWidgetChangeListener = new AbsEventWidgetsPresenter.OnChangeListener() {
        @Override
        public void onEventWidgetTypeChanged(String eventId, AbsEventWidgetsPresenter.Type oldType, AbsEventWidgetsPresenter.Type newType) {
            runViewUIAction(IRecyclerView::refreshRecyclerView);
        }

        @Override
        public void onEventWidgetChanged(@Nullable String newEventId, String newTransitionName) {
            runViewUIAction(view -> {
                // Refreshes only while a widget page is present in the navigation.
                if (null != view.getNavigation().getEventWidgetPage()) {
                    view.refreshRecyclerView();
                }
            });
        }
    };

    public VideoCallbacksHandler(IClientContext clientContext) {
        super(clientContext);
    }

    public boolean isWidgetOpened(AbsEventWidgetsPresenter.Type widgetType, @Nonnull String eventId) {
        // Stays false when no view is bound, no widget page exists, or its type differs; an open
        // VIDEO page for event 7 gives true only for VIDEO with eventId 7.
        boolean isOpened = false;
        ISportsbookView view = view();
        if (null != view) {
            IEventWidgetsView eventWidgetPage = view.getNavigation().getEventWidgetPage();
            if (null != eventWidgetPage && eventWidgetPage.getWidgetType() == widgetType) {
                isOpened = eventId.equals(eventWidgetPage.getCurrentEventId());
            }
        }
        return isOpened;
    }

    public void onVideoIconClicked(@Nonnull Event event, EventWidgetsPresenter.UIElement uiElement, PageType from) {
        runViewUIAction(view -> {
            final IEventWidgetsView eventWidgetPage = view.getNavigation().getEventWidgetPage();
            // Video and web content count as the same toggle for this icon.
            boolean isWebOrVideoOpened = null != eventWidgetPage && (eventWidgetPage.getWidgetType() == AbsEventWidgetsPresenter.Type.VIDEO || eventWidgetPage.getWidgetType() == AbsEventWidgetsPresenter.Type.WEB_CONTENT);
            // Hides the page only when it already shows this event as video or web content;
            // otherwise it opens this event's own video content type, even while a visualization
            // for the same event is showing.
            if (view.getNavigation().isEventWidgetOpened(event.getId()) && isWebOrVideoOpened) {
                eventWidgetPage.hideWidgetView(uiElement);
            } else {
                view.getNavigation().openEventWidgetsView(event, event.getVideoContentType(), uiElement, true, from);
            }

            view.refreshRecyclerView();
        });
    }

    public void onVizIconClicked(@Nonnull Event event, EventWidgetsPresenter.UIElement uiElement, PageType from) {
        runViewUIAction(view -> {
            final IEventWidgetsView eventWidgetPage = view.getNavigation().getEventWidgetPage();
            // Counts as open only when the navigation reports this event open and the page type is
            // VISUALIZATION.
            boolean isVizOpened = view.getNavigation().isEventWidgetOpened(event.getId()) && eventWidgetPage.getWidgetType() == AbsEventWidgetsPresenter.Type.VISUALIZATION;
            if (isVizOpened) {
                eventWidgetPage.hideWidgetView(uiElement);
            } else {
                view.getNavigation().openEventWidgetsView(event, AbsEventWidgetsPresenter.Type.VISUALIZATION, uiElement, true, from);
            }

            view.refreshRecyclerView();
        });
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (page.getType() == PageType.EVENT_WIDGETS) {
            // The change listener is added only once the page's layout is ready, and the list is
            // then refreshed.
            page.addLayoutReadyListener(() -> {
                ((IEventWidgetsView) page).addEventChangeListener(mWidgetChangeListener);
                runViewUIAction(IRecyclerView::refreshRecyclerView);
            });
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (page.getType() == PageType.EVENT_WIDGETS) {
            // Any widget page detach refreshes the list, and the listener is removed so the
            // detached page stops calling back.
            runViewUIAction(IRecyclerView::refreshRecyclerView);
            ((IEventWidgetsView) page).removeEventChangeListener(mWidgetChangeListener);
        }
    }
}
