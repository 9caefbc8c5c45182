/*
 * Base for race summary banner items: the item keeps an event and a listener, which setData can
 * swap on an existing item, and passes both to the holder on each bind. Holder is abstract, so a
 * subclass supplies the concrete holder. On bind the holder writes the formatted track name and
 * styles a race period title from the event's period id. It also sets the video icon's visibility,
 * enabled and selected states, wires its click to the listener and toggles an awaiting-results
 * disclaimer.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.BaseFontStyle;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base recycler view item which shows the horse race summary banner.
 */
public abstract class RecyclerItemHorseRacingSummary<T extends RecyclerItemHorseRacingSummary.Holder> implements RecyclerItem<T> {
    @Nullable protected SummaryListener mListener;
    private Event mEvent;

    public RecyclerItemHorseRacingSummary(Event event, @Nonnull SummaryListener listener) {
        setData(event, listener);
    }

    /**
     * Replaces the event and listener without creating a new item; the views change only at the
     * next bind.
     */
    public void setData(Event event, @Nonnull SummaryListener listener) {
        mEvent = event;
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SUMMARY_ITEM;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(T holder, int position, RecyclerView recyclerView) {
        holder.bind(mEvent, mListener);
    }

    /**
     * Its view type is fixed to the summary item type instead of being passed in by the caller.
     */
    public static abstract class Holder extends TypedViewHolder {
        final TextView raceName;
        final TextView shortDescription;
        final TextView description;
        final View videoIcon;
        final TextView racePeriodTitle;
        final View awaitingResultsDisclaimer;

        public Holder(View itemView) {
            super(itemView, RecyclerItemType.HORSE_RACING_SUMMARY_ITEM);
            raceName = itemView.findViewById(R.id.horse_racing_summary_name);
            shortDescription = itemView.findViewById(R.id.horse_racing_summary_track_short_desc_container);
            description = itemView.findViewById(R.id.horse_racing_summary_track_description);
            videoIcon = itemView.findViewById(R.id.race_summary_video_icon);
            racePeriodTitle = itemView.findViewById(R.id.race_summary_race_period_title);
            awaitingResultsDisclaimer = itemView.findViewById(R.id.race_summary_awaiting_results_disclaimer);
        }

        public void bind(Event event, @Nonnull SummaryListener listener) {
            String description = HorseRacingDataFormatter.formatRaceTrackName(event, true);
            raceName.setText(description);
            bindRacePeriodTitle(event);

            // Set the video icon state.
            if (event.getHorseData() != null) {
                videoIcon.setVisibility(View.VISIBLE);
                if (event.isVideoAvailable()) {
                    videoIcon.setEnabled(true);
                    // The tag holds the event only while video is available; the disabled and
                    // hidden cases clear it so no earlier event stays on a recycled view.
                    videoIcon.setTag(event);
                } else {
                    videoIcon.setEnabled(false);
                    videoIcon.setTag(null);
                }

            } else {
                videoIcon.setVisibility(View.GONE);
                videoIcon.setTag(null);
            }
            // Reads the enabled state written just above, so the icon is selected only when it is
            // enabled and navigation reports the widget for this event id as open.
            boolean widgetOpened = videoIcon.isEnabled() && ClientContext.getInstance().getNavigation().isEventWidgetOpened(event.getId());
            videoIcon.setSelected(widgetOpened);
            // Re-set on every bind so the lambda captures this bind's event rather than one from
            // an earlier item that used the holder.
            videoIcon.setOnClickListener(v -> listener.onSummaryVideoIconClicked(event));
            bindAwaitingResultsDisclaimer(event);
        }

        private void bindAwaitingResultsDisclaimer(Event event) {
            awaitingResultsDisclaimer.setVisibility(event.isAwaitingResultsPeriod() ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows the title of the event's current race period.
         */
        private void bindRacePeriodTitle(Event event) {
            String racePeriodId = event.getRacePeriodId();
            // Constant-first equals keeps a null period id from throwing; null or any unlisted id
            // falls to the last branch.
            final boolean isRaceOff = "RACE_OFF".equals(racePeriodId);
            final boolean isFullResult = "GAME_OVER".equals(racePeriodId);
            final String title;
            final int backgroundColor, fontColor;
            boolean visiblePeriod = true;
            if (isRaceOff) {
                backgroundColor = itemView.getResources().getColor(R.color.horse_racing_race_period_background);
                fontColor = itemView.getResources().getColor(R.color.sb_colour_accent);
                title = itemView.getResources().getString(R.string.horse_racing_race_off_upper);
            } else if ("WINNER_RESULT".equals(racePeriodId)) {
                backgroundColor = itemView.getResources().getColor(R.color.horse_racing_race_period_background);
                fontColor = itemView.getResources().getColor(R.color.sb_colour8);
                title = itemView.getResources().getString(R.string.horse_racing_winner_result);
            } else if ("QUICK_RESULT".equals(racePeriodId)) {
                backgroundColor = itemView.getResources().getColor(R.color.horse_racing_race_period_background);
                fontColor = itemView.getResources().getColor(R.color.sb_colour8);
                title = itemView.getResources().getString(R.string.horse_racing_quick_result);
            } else if (isFullResult) {
                backgroundColor = itemView.getResources().getColor(R.color.horse_racing_full_result_background);
                fontColor = itemView.getResources().getColor(R.color.sb_colour8);
                title = itemView.getResources().getString(R.string.horse_racing_full_result);
            } else {
                // Background 0 is a fully transparent colour, and the title is hidden in this
                // branch.
                backgroundColor = 0;
                fontColor = itemView.getResources().getColor(R.color.sb_colour8);
                title = "";
                visiblePeriod = false;
            }
            racePeriodTitle.setText(title);
            racePeriodTitle.setTextColor(fontColor);
            racePeriodTitle.setBackgroundColor(backgroundColor);
            racePeriodTitle.setVisibility(visiblePeriod ? View.VISIBLE : View.GONE);
            // Both style updates run for every period, hidden ones included, so gravity, font,
            // padding, margins and size are reset on recycled holders. For GAME_OVER the title is
            // bold, centred and padded, with no margins and the 22 size. For RACE_OFF it is
            // regular, vertically centred and unpadded, with padding_12 margins and the 14 size.
            updateRaceOffStatus(isRaceOff);
            updateFullResultStatus(isFullResult);
        }

        /**
         * Updates Race period style depending on whether that race is in state race off, or not.
         */
        protected void updateRaceOffStatus(boolean isRaceOff) {
            // Protected so subclasses can change the race-off styling; bindRacePeriodTitle calls
            // it on every bind.
            racePeriodTitle.setGravity(isRaceOff ? Gravity.CENTER_VERTICAL : Gravity.CENTER);

            BaseFontStyle fontStyle = Brand.getFontStyle();
            racePeriodTitle.setTypeface(isRaceOff ? fontStyle.getRegularFont(racePeriodTitle.getContext()) : fontStyle.getBoldFont(racePeriodTitle.getContext()));

            // Race off removes the vertical padding; every other period uses the same pixel size
            // top and bottom.
            int paddingVerticalId = isRaceOff ? 0 : itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_home_race_off_padding_top_bottom);
            racePeriodTitle.setPadding(0, paddingVerticalId, 0, paddingVerticalId);
        }

        /**
         * Full result gets a larger text size and no top and bottom margins.
         */
        private void updateFullResultStatus(boolean isFullResult) {
            int verticalMargin = isFullResult ? 0 : itemView.getResources().getDimensionPixelSize(R.dimen.padding_12);
            // The cast requires the title's parent to supply margin layout params; any other type
            // would throw ClassCastException.
            ViewGroup.MarginLayoutParams fullResultParams = (ViewGroup.MarginLayoutParams) racePeriodTitle.getLayoutParams();
            fullResultParams.setMargins(fullResultParams.leftMargin, verticalMargin, fullResultParams.rightMargin, verticalMargin);
            // Handing the params back makes the view request a new layout with the changed
            // margins.
            racePeriodTitle.setLayoutParams(fullResultParams);
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            racePeriodTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        racePeriodTitle.getResources().getDimension(isFullResult ?
                                                                                            R.dimen.text_size_22 :
                                                                                            R.dimen.text_size_14));
        }
    }

    /**
     * Only the video click must be implemented; the name and description callbacks default to
     * doing nothing, and bind calls only the video one.
     */
    public interface SummaryListener {
        void onSummaryVideoIconClicked(Event event);

        default void onEventNameClicked(Event event) {
        }

        default void onEventDescriptionClicked(Event event) {
        }
    }

}
