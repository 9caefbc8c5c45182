package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ElementData;
import abbi.io.abbisdk.Logger2;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The object web pages talk to (added to WebViews as "AbbiAndroid"). The page posts JSON
 * messages: {"type":"element","request":3,"element":{ElementData}} answers a lookup,
 * {"type":"step_shown"|"step_hidden"|"step_started"|"step_finished"|"step_skipped","element":{..}}
 * reports a step, {"type":"visibility","elements":{"id":{"visible":true,"rect":{..}}}} reports
 * which elements are shown, {"type":"clicked","id":"e1"} a click on one, and
 * {"type":"captured","element":{..}} an element tapped while capturing, {"type":"screen","name":..}
 * a new page screen, {"type":"ready"} and {"type":"unloaded"} the page's bridge state, and
 * {"type":"slide_clicked"|"slide_transferred","promotion_id":1,"index":0,"widget":2} a carousel
 * slide. Messages are handed to the receiver, with the WebView they came from, on the main
 * thread.
 */
public class WMJsBridgeInterface {
    public static final String NAME = "AbbiAndroid";

    private final Receiver receiver;
    private final WeakReference<View> source;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told about the steps of a web walkthrough.
     */
    public interface BridgeListener {
        void onStepShown(ElementData step);

        void onStepHidden(ElementData step);

        void onStepStarted(ElementData step);

        void onStepFinished(ElementData step);

        void onStepSkipped(ElementData step);
    }

    /**
     * Told which page elements are shown and which one was clicked.
     */
    public interface ViewListener {
        void onScreenElementsChangedVisibility(HashMap<String, ScreenElement> screenElements);

        void onScreenElementClicked(String element);

        void onScreenChange(String newScreen);

        void onViewReady(View view);

        void onBridgeUnloaded();

        void onSlideClicked(int promotionId, Integer index, int widget);

        void onSlideTransferred(int promotionId, Integer index, int transitionType);
    }

    /**
     * Marker interface of a web walkthrough step's view; it has no members.
     */
    public interface Listener {
    }

    /**
     * Told about elements tapped in a page while capturing.
     */
    public interface JsBridgeListener {
        void onWebStepReceived(ElementData elementData);
    }

    /**
     * Where the bridge's messages go.
     */
    public interface Receiver {
        void onMessage(JSONObject message, View source);
    }

    /**
     * A page element's visibility and rectangle.
     */
    public static class ScreenElement {
        private final String id;
        private final boolean visible;
        private final RectF rect;

        public ScreenElement(String id, JSONObject json) {
            this.id = id;
            visible = json.optBoolean("visible");
            JSONObject rectJson = json.optJSONObject("rect");
            rect = rectJson == null ? new RectF() : new RectF((float) rectJson.optDouble("left", 0), (float) rectJson.optDouble("top", 0),
                    (float) rectJson.optDouble("right", 0), (float) rectJson.optDouble("bottom", 0));
        }

        public String getId() {
            return id;
        }

        public boolean isVisible() {
            return visible;
        }

        public RectF getRect() {
            return rect;
        }
    }

    public WMJsBridgeInterface(Receiver receiver, View source) {
        this.receiver = receiver;
        this.source = new WeakReference<>(source);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        try {
            final JSONObject json = new JSONObject(message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onMessage(json, source.get());
                }
            });
        } catch (Exception e) {
            Logger2.error("Bridge message is not JSON: %s", message);
        }
    }
}
