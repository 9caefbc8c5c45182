/*
 * Header for animal-racing events that shows one bold line with the racetrack name. init builds
 * the text view inside a centred RelativeLayout during construction, and setEvent later fills or
 * clears that text; refresh does nothing.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public class HorseRacingScoreboardHeaderView extends SingleEventHeaderTitleView {

    /**
     * Assigned in init, which runs during the superclass constructor; the field has no
     * initializer, so that value survives.
     */
    private TextView mHeaderTextView;

    public HorseRacingScoreboardHeaderView(Context context) {
        super(context);
    }

    public HorseRacingScoreboardHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorseRacingScoreboardHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorseRacingScoreboardHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mHeaderTextView = new BaseTextView(context);
        mHeaderTextView.setMaxLines(1);
        mHeaderTextView.setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        mHeaderTextView.setTextColor(ContextCompat.getColor(context, R.color.scoreboard_header_text_color));
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        mHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scoreboard_header_title_text_size));
        mHeaderTextView.setEllipsize(TextUtils.TruncateAt.END);
        mHeaderTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Drops the extra font padding above and below the glyphs.
        mHeaderTextView.setIncludeFontPadding(false);
        // Uses the same id as the simple header's title view.
        mHeaderTextView.setId(R.id.scoreboard_simple_header_title);
        mHeaderTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(mHeaderTextView);

        addView(layout);
    }

    @Override
    public Type getType() {
        return Type.DEFAULT;
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void setEvent(@Nullable Event event) {
        // A removed event that has not finished shows blank text; every other case, including a
        // null event, goes to the else branch.
        if (event != null && event.isRemoved() && !event.isFinished()) {
            mHeaderTextView.setText("");
        } else {
            // A null event, or an event without horse data, leaves the text empty instead of
            // keeping the previous event's name.
            Event.HorseData horseData = event != null ? event.getHorseData() : null;
            mHeaderTextView.setText(horseData != null ? horseData.getRacetrackName() : "");
        }
    }
}
