package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A call to action: the button or link id, its URL (e.g. "abbi://next") and its click type.
 */
public class CtaEvent {
    private final long ctaId;
    private final String cta;
    private final String clickType;

    public CtaEvent(long ctaId, String cta) {
        this(ctaId, cta, cta);
    }

    public CtaEvent(long ctaId, String cta, String clickType) {
        this.ctaId = ctaId;
        this.cta = cta;
        this.clickType = clickType;
    }

    /**
     * {"id":1,"url":"abbi://next","click_type":"abbi://next"}; click_type defaults to the url.
     */
    public static CtaEvent fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = json.optString("url", "abbi://next");
        return new CtaEvent(json.optLong("id"), url, json.optString("click_type", url));
    }

    public long getCtaId() {
        return ctaId;
    }

    public String getCta() {
        return cta;
    }

    public String getClickType() {
        return clickType;
    }

    /**
     * Told about clicks on CTAs: a whole CTA, or a link's button id and URL within a slide.
     */
    public interface ClickHandler {
        void onCtaClicked(CtaEvent event);

        void onEvent(long buttonId, String url, long slideId);
    }
}
