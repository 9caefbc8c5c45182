package abbi.io.abbisdk;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link over the whole of a rich-text op. It spans the string it is built with, and a tap hands
 * the link, its action id and the message id to the click handler.
 */
public class LinkSpan extends ClickableSpan {

    private long actionId;
    private String link;
    private long messageId;
    private CtaEvent.ClickHandler clickHandler;

    public LinkSpan(SpannableString text) {
        text.setSpan(this, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setClickHandler(CtaEvent.ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Without a handler the tap does nothing.
     */
    @Override
    public void onClick(View widget) {
        if (clickHandler != null) {
            clickHandler.onEvent(actionId, link, messageId);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
