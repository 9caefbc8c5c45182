/*
 * AppCompatRadioButton whose constructors each end by calling an empty init hook that subclasses
 * can override; attrs is null for the context-only constructor.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class BaseRadioButton extends AppCompatRadioButton {

    public BaseRadioButton(Context context) {
        super(context);
        init(context, null);
    }

    public BaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs before a subclass's own constructor body and field initialisers.
     */
    protected void init(Context context, AttributeSet attrs) {

    }

}
