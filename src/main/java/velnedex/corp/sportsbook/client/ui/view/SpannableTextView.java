/*
 * Text view that turns given substrings of its text into underlined, colored, clickable links,
 * each reporting its own substring to a LinkClickListener. setTextWithLinks builds the spans, sets
 * the text as spannable and installs LinkMovementMethod, without which taps on a ClickableSpan are
 * not delivered.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;

public class SpannableTextView extends BaseTextView {

    private LinkClickListener listener;

    public interface LinkClickListener {
        void onLinkClicked(String link);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView setTextWithLinks(final String text, final String[] links, @ColorRes int color) {
        setText(getTextWithLinks(text, links, color), TextView.BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Single-link form of setTextWithLinks; like it, returns this for chaining.
     */
    public SpannableTextView setTextWithLink(final String text, final String link, @ColorRes int color) {
        return setTextWithLinks(text, new String[] { link }, color);
    }

    public void setOnLinkClickListener(LinkClickListener listener) {
        this.listener = listener;
    }

    private SpannableString getTextWithLinks(final String text, final String[] links, @ColorRes int color) {
        SpannableString spannabledText = new SpannableString(text);
        for (final String link : links) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener field is read at click time, so a listener set after the text
                    // still gets clicks, and with none set a tap is ignored.
                    if (listener != null) {
                        listener.onLinkClicked(link);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            // Only the first occurrence of each link in text is spanned. Example: text "Read the
            // terms" with link "terms" gives start 9 and end 14. A link missing from text yields a
            // start of -1, which setSpan rejects, so every link must appear in text.
            int linkStart = text.indexOf(link), linkEnd = linkStart + link.length();
            spannabledText.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannabledText.setSpan(new ForegroundColorSpan(getResources().getColor(color)), linkStart, linkEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannabledText;
    }
}
