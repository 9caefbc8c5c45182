/*
 * Text cell showing one side's score for a single set, in bold or regular brand font.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.vo.Set;

public class SetView extends BaseTextView {

    public SetView(Context context) {
        super(context);
    }

    public SetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null set or a null value clears the text but leaves the previous typeface in place.
     */
    public void setSet(Set set){
        if (set != null && set.setValue != null) {
            setText(set.setValue);
            setTypeface(set.bold ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
        } else {
            setText("");
        }
    }
}
