/*
 * Matches requests sent to the page script with the page's answers, and routes the page's other
 * messages to registered listeners. request gives each call a new id and stores its handler in
 * pending; onMessage removes the handler by the id echoed back and runs it, so each handler runs
 * at most once. Page-wide events go to the view listeners, visibility reports go to the bounds
 * callbacks of each reported id, and step reports go to the listeners registered for the element's
 * id. The shared maps, the lists and currentTour are changed under the instance monitor. Listeners
 * are called outside the monitor, on copies of the lists.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;

import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Finds elements of web pages through the page script (see {@link BrowserBridge}). Each lookup is
 * a request the page answers with {"type":"element","request":n,"element":{ElementData}|null,
 * "within_stop":true}; step reports ({"type":"step_shown",..,"element":{..}}) go to the listeners
 * registered for the element's id, visibility, click, screen, bridge and slide reports (see
 * WMJsBridgeInterface) to the view listeners, and {"type":"tour_finished"} ends the running tour.
 */
public class ElementLoader {
    private static ElementLoader instance;

    /**
     * Ids start at 1, so a message without "request" (read as 0 by optInt) matches no handler.
     */
    private int nextRequest = 1;
    /**
     * An entry leaves this map only when an "element" message carrying its id arrives.
     */
    private final Map<Integer, RequestHandler> pending = new HashMap<>();
    /**
     * Keyed by ElementData id; register skips a listener already in the list.
     */
    private final Map<String, List<WMJsBridgeInterface.BridgeListener>> stepListeners = new HashMap<>();
    /**
     * Unlike stepListeners, duplicates are kept, so a callback registered twice runs twice per
     * report.
     */
    private final Map<String, List<Callback<RectF>>> boundsListeners = new HashMap<>();
    /**
     * Null means no tour is running; startTour sets it, and a failed send or a "tour_finished"
     * message clears it. loadNextStep sends it to the page.
     */
    private String currentTour;
    private final List<WMJsBridgeInterface.ViewListener> viewListeners = new ArrayList<>();

    private interface RequestHandler {
        void onAnswer(JSONObject message);
    }

    public interface WebTourListener {
        void onResult(PageElement result);

        void onFailed();
    }

    public interface WebLoadListener {
        void onNoSteps();

        void onLoaded(PageElement loaded);
    }

    public interface Listener {
        void onFailure();

        void onLoaded(PageElement element);
    }

    public interface Callback<T> {
        void onLoaded(T value);
    }

    public static synchronized ElementLoader getInstance() {
        if (instance == null) {
            instance = new ElementLoader();
        }
        return instance;
    }

    private WebView currentWebView() {
        // May return null when there is no current activity or WebView; request then reports that
        // nothing was sent.
        return BrowserBridge.findWebView(ActivityTracker2.getInstance().getCurrentActivity());
    }

    /**
     * Sends a request to the page; false when there is no page to ask.
     */
    private synchronized boolean request(WebView webView, String function, JSONObject args, RequestHandler handler) {
        // Returning false lets each caller report failure at once, on the caller's thread.
        if (webView == null) {
            return false;
        }
        // Taking the id and storing the handler under the same lock, before the call, means an
        // answer that arrives quickly still finds its handler.
        int id = nextRequest++;
        pending.put(id, handler);
        try {
            // The page echoes this id in the answer's "request" field, which onMessage uses to
            // find the handler.
            args.put("request", id);
        } catch (Exception ignored) {
        }
        BrowserBridge.getInstance().call(webView, function, args);
        return true;
    }

    private static PageElement toPageElement(JSONObject element, PageElement base) {
        // With a base element, its other fields are kept and only the clicked element's data is
        // replaced by the found one. Without a base, a fresh PageElement is filled.
        PageElement result = base != null ? base : new PageElement();
        ClickedElement clicked = result.getClickedElement() != null ? result.getClickedElement() : new ClickedElement();
        clicked.setElementData(new ElementData(element));
        result.setClickedElement(clicked);
        return result;
    }

    private static JSONObject describe(PageElement element, boolean scroll) {
        JSONObject args = new JSONObject();
        try {
            // A missing element is sent as an explicit JSON null, so the page still receives the
            // "element" key.
            args.put("element", element != null ? element.toJson() : JSONObject.NULL);
            args.put("scroll", scroll);
        } catch (Exception ignored) {
        }
        return args;
    }

    /**
     * Starts the web tour and looks for the page element of its first step.
     */
    public void startTour(String tourId, final PageElement element, boolean scroll, final WebTourListener listener) {
        // Set before sending, so isTourActive is already true while the answer is pending.
        currentTour = tourId;
        JSONObject args = describe(element, scroll);
        try {
            args.put("tour", tourId);
        } catch (Exception ignored) {
        }
        boolean sent = request(currentWebView(), "startTour", args, new RequestHandler() {
            @Override
            public void onAnswer(JSONObject message) {
                JSONObject found = message.optJSONObject("element");
                // An answer without an element object means the page could not find the first
                // step.
                if (found == null) {
                    listener.onFailed();
                } else {
                    listener.onResult(toPageElement(found, element));
                }
            }
        });
        // No WebView to ask, so the tour is cleared again and the listener fails synchronously.
        if (!sent) {
            synchronized (this) {
                currentTour = null;
            }
            listener.onFailed();
        }
    }

    /**
     * Looks for the element with the id in the current page.
     */
    public void load(long elementId, final PageElement element, boolean scroll, final Listener listener) {
        JSONObject args = describe(element, scroll);
        try {
            args.put("id", elementId);
        } catch (Exception ignored) {
        }
        boolean sent = request(currentWebView(), "findElement", args, new RequestHandler() {
            @Override
            public void onAnswer(JSONObject message) {
                JSONObject found = message.optJSONObject("element");
                if (found == null) {
                    listener.onFailure();
                } else {
                    listener.onLoaded(toPageElement(found, element));
                }
            }
        });
        if (!sent) {
            // Called on the caller's thread, before this method returns.
            listener.onFailure();
        }
    }

    /**
     * Asks for the element of the current tour's next step.
     */
    public void loadNextStep(final TourNavigator.StepListener listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("tour", currentTour);
        } catch (Exception ignored) {
        }
        boolean sent = request(currentWebView(), "nextStep", args, new RequestHandler() {
            @Override
            public void onAnswer(JSONObject message) {
                // A missing element means the tour has no further step. "within_stop" defaults to
                // true when the page leaves it out.
                JSONObject found = message.optJSONObject("element");
                if (found == null) {
                    listener.onFinished();
                } else {
                    listener.onStepLoaded(new ElementData(found), message.optBoolean("within_stop", true));
                }
            }
        });
        if (!sent) {
            listener.onFinished();
        }
    }

    /**
     * Asks the page in the WebView for the element at the point (in the WebView's coordinates).
     */
    public void loadWebSteps(int x, int y, View webView, final WebLoadListener listener) {
        JSONObject args = new JSONObject();
        try {
            // These are WebView-relative coordinates; ElementDescriber subtracts the view's screen
            // location from the touch point. For example, a touch at (300, 500) on a WebView at
            // (0, 200) sends x=300, y=300.
            args.put("x", x);
            args.put("y", y);
        } catch (Exception ignored) {
        }
        // The && short-circuits, so a view that is not a WebView sends nothing and falls through
        // to onNoSteps below.
        boolean sent = webView instanceof WebView && request((WebView) webView, "elementAt", args, new RequestHandler() {
            @Override
            public void onAnswer(JSONObject message) {
                JSONObject found = message.optJSONObject("element");
                if (found == null) {
                    listener.onNoSteps();
                } else {
                    listener.onLoaded(toPageElement(found, null));
                }
            }
        });
        if (!sent) {
            listener.onNoSteps();
        }
    }

    /**
     * True while a web tour is running.
     */
    public synchronized boolean isTourActive() {
        return currentTour != null;
    }

    /**
     * The listener hears which page elements are shown and which one was clicked.
     */
    public synchronized void addViewListener(WMJsBridgeInterface.ViewListener listener) {
        // Uses equals; adding the same listener again has no effect.
        if (!viewListeners.contains(listener)) {
            viewListeners.add(listener);
        }
    }

    /**
     * The listener hears the step reports of the element with the id.
     */
    public synchronized void register(String elementId, WMJsBridgeInterface.BridgeListener listener) {
        List<WMJsBridgeInterface.BridgeListener> list = stepListeners.get(elementId);
        if (list == null) {
            list = new ArrayList<>();
            stepListeners.put(elementId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * The callback hears the element's rectangle each time the page reports it.
     */
    public synchronized void register(String elementId, Callback<RectF> callback) {
        List<Callback<RectF>> list = boundsListeners.get(elementId);
        if (list == null) {
            list = new ArrayList<>();
            boundsListeners.put(elementId, list);
        }
        list.add(callback);
    }

    /**
     * Page-wide events for the view listeners; false for other messages.
     */
    private boolean dispatchPageEvent(String type, JSONObject message, View source) {
        // Boxed so listeners can tell a missing index (null) from 0. For example,
        // {"type":"slide_clicked","promotion_id":5,"widget":2} calls onSlideClicked(5, null, 2).
        Integer index = message.has("index") ? message.optInt("index") : null;
        switch (type) {
            case "screen":
                for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                    listener.onScreenChange(message.optString("name"));
                }
                return true;
            case "ready":
                for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                    listener.onViewReady(source);
                }
                return true;
            case "unloaded":
                for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                    listener.onBridgeUnloaded();
                }
                return true;
            case "slide_clicked":
                for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                    listener.onSlideClicked(message.optInt("promotion_id"), index, message.optInt("widget"));
                }
                return true;
            case "slide_transferred":
                for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                    listener.onSlideTransferred(message.optInt("promotion_id"), index, message.optInt("transition"));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The copy is taken under the lock so callbacks can run without holding it, and can add
     * listeners without breaking the iteration.
     */
    private synchronized List<WMJsBridgeInterface.ViewListener> viewListenersSnapshot() {
        return new ArrayList<>(viewListeners);
    }

    /**
     * A message from the page (see the class comment).
     */
    void onMessage(JSONObject message, View source) {
        // The order of checks: page-wide events, request answers, clicks, tour end, visibility,
        // then per-element step reports.
        String type = message.optString("type");
        if (dispatchPageEvent(type, message, source)) {
            return;
        }
        if ("element".equals(type)) {
            RequestHandler handler;
            synchronized (this) {
                // Removing the handler makes a repeated answer with the same id do nothing; an
                // unknown id is ignored.
                handler = pending.remove(message.optInt("request"));
            }
            if (handler != null) {
                // Runs outside the lock, so the handler may start another request.
                handler.onAnswer(message);
            }
            return;
        }
        if ("clicked".equals(type)) {
            for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                listener.onScreenElementClicked(message.optString("id"));
            }
            return;
        }
        if ("tour_finished".equals(type)) {
            synchronized (this) {
                currentTour = null;
            }
            return;
        }
        if ("visibility".equals(type)) {
            // "elements" maps each element id to its data; a report without it reaches no
            // listener.
            JSONObject elements = message.optJSONObject("elements");
            if (elements == null) {
                return;
            }
            HashMap<String, WMJsBridgeInterface.ScreenElement> screenElements = new HashMap<>();
            Iterator<String> ids = elements.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                WMJsBridgeInterface.ScreenElement screenElement = new WMJsBridgeInterface.ScreenElement(id, elements.optJSONObject(id));
                screenElements.put(id, screenElement);
                List<Callback<RectF>> callbacks;
                synchronized (this) {
                    // The callbacks run for each id as it is read; the view listeners get the full
                    // map only once, after every id has been handled.
                    callbacks = boundsListeners.get(id) == null ? null : new ArrayList<>(boundsListeners.get(id));
                }
                if (callbacks != null) {
                    for (Callback<RectF> callback : callbacks) {
                        callback.onLoaded(screenElement.getRect());
                    }
                }
            }
            for (WMJsBridgeInterface.ViewListener listener : viewListenersSnapshot()) {
                listener.onScreenElementsChangedVisibility(screenElements);
            }
            return;
        }
        // Every remaining type needs an element object; a message without one is dropped.
        JSONObject element = message.optJSONObject("element");
        if (element == null) {
            return;
        }
        ElementData data = new ElementData(element);
        List<WMJsBridgeInterface.BridgeListener> listeners;
        synchronized (this) {
            // Only listeners registered for this element's id are told. A type not listed in the
            // switch below reaches none of them.
            listeners = stepListeners.get(data.getId()) == null ? null : new ArrayList<>(stepListeners.get(data.getId()));
        }
        if (listeners == null) {
            return;
        }
        for (WMJsBridgeInterface.BridgeListener listener : listeners) {
            switch (type) {
                case "step_shown":
                    listener.onStepShown(data);
                    break;
                case "step_hidden":
                    listener.onStepHidden(data);
                    break;
                case "step_started":
                    listener.onStepStarted(data);
                    break;
                case "step_finished":
                    listener.onStepFinished(data);
                    break;
                case "step_skipped":
                    listener.onStepSkipped(data);
                    break;
                default:
                    break;
            }
        }
    }
}
