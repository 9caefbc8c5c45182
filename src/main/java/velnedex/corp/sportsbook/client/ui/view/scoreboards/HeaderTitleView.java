/*
 * A FrameLayout base for scoreboard header titles: each constructor calls the matching FrameLayout
 * constructor and then init, which subclasses override to build their children.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HeaderTitleView extends FrameLayout {
    public HeaderTitleView(Context context) {
        super(context);
        init(context);
    }

    public HeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HeaderTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs inside the constructor, so an override executes before the subclass's own field
     * initializers; a subclass field set here must have no initializer, or that initializer
     * overwrites it.
     */
    protected void init(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        setLayoutParams(params);
    }
}
