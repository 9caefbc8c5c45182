/*
 * Keeps the listeners that follow the event widget and sends them two kinds of notice: a move to a
 * different event, and a change of widget type for one event. Subclasses in this package send
 * these through the package-private notify methods. Every listener is dropped when the view
 * detaches, so listeners must register again after the next attach.
 */
package velnedex.corp.sportsbook.core.videostream;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbsEventWidgetsPresenter extends BasePresenter<IEventWidgetsView> implements ISportsbookNavigation.IOnStreamUrlChanged {

    public static final String KEY_TYPE = "EventVideoStreamType";
    public static final String KEY_MANUAL_OPENING = "EventWidgetManualOpening";
    public static final String KEY_UI_ELEMENT = "EventWidgetStreamUIElement";
    public static final String KEY_OPENING_PAGE = "EventWidgetOpeningPage";

    public interface OnChangeListener {
        void onEventWidgetChanged(@Nullable String previousEventId, String newEventId);

        void onEventWidgetTypeChanged(String eventId, Type oldType, Type newType);
    }

    public enum Type {
        VIDEO,
        VISUALIZATION,
        WEB_CONTENT
    }

    /**
     * ArrayList keeps registration order and allows duplicates, so a listener added twice is
     * called twice, and one remove drops only one copy.
     */
    private List<OnChangeListener> mListeners = new ArrayList<>();

    /**
     * The constructor is package-private, so only classes in this package can extend this base.
     */
    AbsEventWidgetsPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    public void onViewDetached(@Nonnull IEventWidgetsView view) {
        mListeners.clear();
    }

    public void addListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Loops over the live list, so a callback must not add or remove listeners while the loop
     * runs.
     */
    void notifyEventWdgetTypeChanged(String eventId, Type oldType, Type newType) {
        for (OnChangeListener listener : mListeners) {
            listener.onEventWidgetTypeChanged(eventId, oldType, newType);
        }
    }


    void notifyEventWidgetChanged(String previousEventId, String newEventId) {
        for (OnChangeListener listener : mListeners) {
            listener.onEventWidgetChanged(previousEventId, newEventId);
        }
    }

}
