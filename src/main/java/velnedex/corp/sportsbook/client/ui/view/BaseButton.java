/*
 * AppCompatButton whose constructors each end by calling init, empty here, so subclasses can hook
 * setup into every constructor. attrs is null for the context-only constructor.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import javax.annotation.Nullable;

public class BaseButton extends AppCompatButton {

    public BaseButton(Context context) {
        super(context);
        init(context, null);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs before a subclass's own constructor body and field initialisers, so those fields are
     * not yet assigned here.
     */
    protected void init(Context context, @Nullable AttributeSet attrs) {
    }
}
