/*
 * Binds the single-event horse racing summary on top of the shared summary binding. It adds the
 * racetrack short name followed by the race condition in bold, the track condition line when it
 * applies, and a badge row. The data arrives through setData rather than the constructor, so
 * setData must be called before the first bind.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.CustomTypefaceSpan;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingSEVSummaryData;

import javax.annotation.Nonnull;

public class RecyclerItemHorseRacingSEVSummary extends RecyclerItemHorseRacingSummary<RecyclerItemHorseRacingSEVSummary.Holder> {

    public static class Holder extends RecyclerItemHorseRacingSummary.Holder {
        private final RecyclerItemBadge.Holder badgeHolder;

        public Holder(View itemView) {
            super(itemView);
            badgeHolder = new RecyclerItemBadge.Holder(itemView.findViewById(R.id.badge_view));
            // Bottom padding added under the short description when the weather line is hidden.
            titlePaddingBottom = itemView.getResources().getDimensionPixelSize(R.dimen.padding_4);
            int yPadding = itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_home_race_off_padding_top_bottom);
            racePeriodTitle.setPadding(0, yPadding, 0, yPadding);
            racePeriodTitle.setGravity(Gravity.CENTER);
            // One span instance styles the condition part of the short description on every bind.
            span = new CustomTypefaceSpan("", Brand.getFontStyle().getBoldFont(itemView.getContext()));
        }

        private int titlePaddingBottom;
        private final TypefaceSpan span;

        /**
         * Applies the bold span only to the conditions part, which starts right after the event
         * text: with event "Track - " (8 chars) and conditions "Class 2" (7 chars), the span
         * covers positions 8 to 15.
         */
        private SpannableStringBuilder makeSpannableString(String event, String conditions) {
            SpannableStringBuilder str = new SpannableStringBuilder(event + conditions);
            int pos = event.length();
            int endPos = pos + conditions.length();
            int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            str.setSpan(span, pos, endPos, flag);
            return str;
        }

        public void bind(HorseRacingSEVSummaryData data, RecyclerItemHorseRacingSummary.SummaryListener listener) {
            super.bind(data.mEvent, listener);

            Event.HorseData horseData = data.mEvent.getHorseData();
            // All three default to empty, so the spannable and the checks below never see null.
            String eventDescription = "";
            String condition = "";
            String weather = "";

            if (horseData != null) {
                weather = horseData.getTrackCondition();
                weather = weather != null ? weather : "";

                eventDescription = horseData.getRacetrackShortDescr();
                eventDescription = eventDescription != null ? eventDescription : "";

                condition = horseData.getRaceCondition();
                condition = condition != null ? condition : "";

                // The separator is added only when both parts exist, so a name or condition on its
                // own shows without a trailing dash.
                if (!Strings.isNullOrEmpty(eventDescription) && !Strings.isNullOrEmpty(condition)) {
                    eventDescription += " - ";
                }
            }

            // The weather line is dropped when there is no track condition, for greyhounds and for
            // virtual sports; the short description then gets the extra bottom padding instead.
            boolean missRaceDescriptions = Strings.isNullOrEmpty(weather) || data.mEvent.getSport() == Sports.Greyhounds || Sports.isVirtualSport(data.mEvent.getSportId());

            shortDescription.setText(makeSpannableString(eventDescription, condition));
            shortDescription.setPadding(0, 0, 0, missRaceDescriptions ? titlePaddingBottom : 0);

            description.setVisibility(missRaceDescriptions ? View.GONE : View.VISIBLE);
            if(!missRaceDescriptions) {
                description.setText(weather);
            }

            boolean isBogAvailable = data.mEvent.isBOGAllowed() && !data.mEvent.isRaceResult();
            boolean isTrsAvailable = data.mEvent.isRaceResult() && (data.mEvent.isBOGAllowed() || data.mEvent.hasExtraPlaces());

            // The badge view is visible before the result with BOG allowed, or for race results
            // with BOG allowed or extra places.
            badgeHolder.itemView.setVisibility(isBogAvailable || isTrsAvailable ? View.VISIBLE : View.GONE);
            // The badge is bound with both flags even when it is hidden.
            badgeHolder.bind(data.mEvent.isBOGAllowed(), data.mEvent.hasExtraPlaces());
        }
    }

    private HorseRacingSEVSummaryData mSummaryData;

    /**
     * Passes a null event to the base; the event used at bind time comes from the summary data
     * given to setData.
     */
    public RecyclerItemHorseRacingSEVSummary(@Nonnull velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSummary.SummaryListener listener) {
        super(null, listener);
    }

    public void setData(HorseRacingSEVSummaryData summaryData) {
        mSummaryData = summaryData;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.bind(mSummaryData, mListener);
        holder.itemView.setBackgroundResource(R.color.horse_racing_sev_summary_background);
    }
}
