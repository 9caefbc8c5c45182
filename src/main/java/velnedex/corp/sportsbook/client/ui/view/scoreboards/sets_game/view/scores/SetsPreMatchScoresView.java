/*
 * Pre-match panel that replaces the set grid with one centered text. It reports zero set columns
 * and the PREMATCH phase. Each update shows the event's period string.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public class SetsPreMatchScoresView extends BaseTextView implements ISetScoresView {

    public SetsPreMatchScoresView(Context context) {
        super(context);
        init();
    }

    public SetsPreMatchScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetsPreMatchScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so XML-inflated and code-built instances get the same style.
     * The layout params fill the parent. The 12 dp side padding is converted to pixels for the
     * current screen density.
     */
    private void init(){
        setGravity(Gravity.CENTER);
        // Allows two lines before the text stops growing, so a longer period string can wrap once.
        setMaxLines(2);
        setTextColor(ContextCompat.getColor(getContext(), R.color.sets_participant_text_color));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.default_text_size));
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = UiTools.getPixelForDp(getContext(), 12);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public Type getType() {
        return Type.PREMATCH;
    }

    @Override
    public void update(@Nonnull Event event) {
        // Replaces the whole text on every update, using the app-wide ClientContext.
        setText(event.getSEVPeriodString(ClientContext.getInstance()));
    }

    @Override
    public int getSetViewCount() {
        return 0;
    }
}
