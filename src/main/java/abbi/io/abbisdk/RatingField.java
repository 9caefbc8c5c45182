/*
 * Wraps one of three rating inputs as a form field of type "rate". createRatingView picks the
 * input by type and registers this field as its listener. Each user choice then goes through
 * onRatingChanged, which marks the field answered and forwards the value from getValue to the form
 * listener and the widget callback, both held weakly. Until createRatingView runs with a known
 * type there is no input, and getValue returns null.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.ref.WeakReference;

public class RatingField extends LinearLayout implements FormField, RatingBar.OnRatingBarChangeListener {

    private WeakReference<FormListener> listenerRef;
    private WeakReference<WidgetCallback> widgetRef;
    private boolean mandatory = false;
    private boolean answered = false;
    private long ctaId;
    private RatingInput ratingView;

    public RatingField(Context context) {
        super(context);
    }

    /**
     * itemSize and maxSize are passed on as the available width and height. "stars" always builds
     * five stars and ignores min and max, "smileys" passes max as the smiley mode, and an unknown
     * type creates nothing.
     */
    public void createRatingView(String type, int min, int max, int itemSize, int maxSize, WidgetConfig config) {
        switch (type) {
            case "stars":
                ratingView = new StarRatingView(getContext(), config);
                ((StarRatingView) ratingView).buildStars(5, itemSize, maxSize);
                addView((StarRatingView) ratingView);
                break;
            case "numeric":
                ratingView = new NumericRatingView(getContext(), config);
                addView((NumericRatingView) ratingView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((NumericRatingView) ratingView).layoutButtons(min, max, itemSize, maxSize);
                break;
            case "smileys":
                ratingView = new SmileyRatingView(getContext(), max);
                addView((SmileyRatingView) ratingView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
        }
        if (ratingView != null) {
            ratingView.setListener(this);
        }
    }

    public void setMandatory(boolean required) {
        mandatory = required;
    }

    @Override
    public boolean isValid() {
        return (!mandatory || answered);
    }

    public void setListener(FormListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    @Override
    public String getType() {
        return "rate";
    }

    @Override
    public void setValue(String value) {
        try {
            int valueNum = Integer.parseInt(value);
            // answered is updated before the input is touched; if no input was created, the
            // resulting exception is logged. The inputs do not notify on setValue, so no listener
            // is called here.
            answered = (valueNum != -1);
            ratingView.setValue(valueNum);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    @Override
    public String getValue() {
        return (ratingView != null) ? String.valueOf(ratingView.getValue()) : null;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The inputs report with a null RatingBar, so any choice counts as an answer; the rating >
        // 0 test applies only to a real RatingBar.
        answered = (ratingBar == null || rating > 0);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAnswerChanged(this);
        }
        if (widgetRef != null && widgetRef.get() != null) {
            widgetRef.get().onValueChanged(getValue());
        }
    }

    public void setWidget(WidgetCallback callback) {
        widgetRef = new WeakReference<>(callback);
    }
}
