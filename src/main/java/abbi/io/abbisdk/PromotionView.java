/*
 * Abstract base for promotion containers. It holds the promotion model, the interactive flag
 * (which isDismissible reports) and a creation-success flag that starts true and can be cleared
 * through its setter. The constructor makes the view non-clickable and tags it. It then centres
 * the view in its parent with the screen width and a height from ViewUtils2.calcRelativeY applied
 * to the screen height.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

public abstract class PromotionView extends RelativeLayout {


    protected final WMPromotionObject promotion;
    private final boolean interactive;
    private boolean createdSuccessfully = true;

    public boolean wasCreatedSuccessfully() {
        return createdSuccessfully;
    }

    public boolean isDismissible() {
        return interactive;
    }

    public void setWasCreatedSuccessfully(boolean val) {
        createdSuccessfully = val;
    }

    public PromotionView(Context context, WMPromotionObject promotion, boolean interactive) {
        super(context);
        this.promotion = promotion;
        this.interactive = interactive;
        setClickable(false);
        setTag("WALKME_NON_CLICKABLE_VIEW");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Point screenSize = ViewUtils2.getScreenSize();
        // Fixed pixel sizes replace the MATCH_PARENT values just set, so the view does not follow
        // its parent's size.
        params.width = screenSize.x;
        params.height = ViewUtils2.calcRelativeY(screenSize.y);
        params.addRule(CENTER_IN_PARENT, -1);
        setLayoutParams(params);
    }
}
