/*
 * Adapts the shared horse-racing summary row for multi-event lists. The holder trims the short
 * description and race name to one ellipsised line and adds a top margin to the race period title.
 * On bind it shows the racetrack short name and forwards taps on either text to the summary
 * listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public class RecyclerItemHorseRacingMEVSummary extends RecyclerItemHorseRacingSummary<RecyclerItemHorseRacingMEVSummary.Holder> {

    public RecyclerItemHorseRacingMEVSummary(Event event, @Nonnull velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSummary.SummaryListener listener) {
        super(event, listener);
    }

    public static class Holder extends RecyclerItemHorseRacingSummary.Holder {
        public Holder(View itemView) {
            super(itemView);
            setTextInOneLine(shortDescription);
            setTextInOneLine(raceName);
            //shift race period title
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) racePeriodTitle.getLayoutParams();
            // The layout params are changed in place, so this margin is set once per holder and
            // stays across binds.
            marginLayoutParams.topMargin = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.horse_racing_summary_text_padding);
        }

        private void setTextInOneLine(TextView v){
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
        }

        @Override
        public void bind(Event event, @Nonnull RecyclerItemHorseRacingSummary.SummaryListener listener) {
            super.bind(event, listener);
            // With no horse data the text is set to null, which leaves the view empty.
            String racetrackShortDescr = event.getHorseData() != null ? event.getHorseData().getRacetrackShortDescr() : null;
            shortDescription.setText(racetrackShortDescr);
            // The listener is marked @Nonnull, so these clicks call it without a null check.
            shortDescription.setOnClickListener(v -> listener.onEventDescriptionClicked(event));
            raceName.setOnClickListener(v -> listener.onEventNameClicked(event));
        }
    }
}
