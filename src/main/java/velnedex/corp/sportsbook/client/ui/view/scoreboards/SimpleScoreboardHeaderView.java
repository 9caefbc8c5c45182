/*
 * Default single-event header with the event name on top and a period/time line below it, both
 * centred horizontally. The constructor builds both text views and stacks them in a
 * RelativeLayout; setEvent fills them from an event or blanks them, and recolours the time line by
 * in-play state. Only the one-argument constructor exists, so the view is created in code.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public class SimpleScoreboardHeaderView extends SingleEventHeaderTitleView {

    private TextView headerTextView;
    private TextView timeTextView;

    /**
     * Views are built here after the superclass constructor, so the base init has already run and
     * set the weighted layout params.
     */
    public SimpleScoreboardHeaderView(Context context) {
        super(context);

        headerTextView = makeHeaderTextView(context);
        timeTextView = makeTimeTextView(context);

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(headerTextView);
        layout.addView(timeTextView);

        addView(layout);
    }

    @Override
    public Type getType() {
        return Type.DEFAULT;
    }

    @Override
    protected void refresh() {
    }

    private TextView makeHeaderTextView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 3dp top gap converted to pixels for the current screen density.
        params.topMargin = UiTools.getPixelForDp(getContext(), 3);
        BaseTextView textView = new BaseTextView(context);
        textView.setMaxLines(1);
        textView.setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        textView.setTextColor(ContextCompat.getColor(context, R.color.scoreboard_header_text_color));
        // getDimension already returns pixels, so the unit is PX to avoid scaling twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scoreboard_header_title_text_size));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
        textView.setIncludeFontPadding(false);
        // The time view's BELOW rule refers to this id; changing it breaks the stacking.
        textView.setId(R.id.scoreboard_simple_header_title);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        return textView;
    }

    private TextView makeTimeTextView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = UiTools.getPixelForDp(getContext(), 3);
        // Places this view under the header text, which must carry the matching id before layout.
        params.addRule(RelativeLayout.BELOW, R.id.scoreboard_simple_header_title);
        BaseTextView textView = new BaseTextView(context);
        textView.setLines(1);
        textView.setIncludeFontPadding(false);
        textView.setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        textView.setTextColor(ContextCompat.getColor(context, R.color.scoreboard_header_text_color));
        // Uses the pixel-rounded size, unlike the header, which keeps the fractional dimension.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.scoreboard_header_time_text_size));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
        textView.setId(R.id.scoreboard_simple_header_subtitle);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setHeaderText(String text) {
        headerTextView.setText(text);
    }

    public void setTimeText(String text) {
        timeTextView.setText(text);
    }

    @Override
    public void setEvent(@Nullable Event event) {
        // Shows content when the event exists and is either not removed or already finished; a
        // removed, unfinished event or a null event blanks both lines. Example: removed=true with
        // finished=true still shows the name and period.
        if (event != null && (!event.isRemoved() || event.isFinished())) {
            setHeaderText(event.getName());
            // The period text comes from the shared ClientContext instance.
            setTimeText(event.getSEVPeriodString(ClientContext.getInstance()));
        } else {
            setHeaderText("");
            setTimeText("");
        }
        // Colour is set in both branches, so a blanked line still gets the non-in-play colour when
        // the event is null.
        timeTextView.setTextColor(ContextCompat.getColor(getContext(), event != null && event.inPlay() ? R.color.scoreboard_football_period_view_text_color_inplay : R.color.scoreboard_football_period_view_text_color));
    }
}
