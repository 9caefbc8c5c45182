/*
 * Binds one upcoming race card in a horizontal next-off strip. The card shows the race title, a
 * short track description, a video icon, a sport icon, and the best-odds and extra-places badges.
 * Each bind resizes the item to the width computed by the strip's adapter. It also wires a click
 * that passes the event, the data's id collection and the position to the listener. The badge
 * views come from a nested badge holder built on the badge container.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.NextOffPersentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.NextOffListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

import java.util.Collection;

public class RecyclerItemNextOff implements RecyclerItem<RecyclerItemNextOff.Holder> {

    private NextOffListItem mData;
    /**
     * The listener is called directly on click, so it must be non-null.
     */
    private Listener mListener;

    public RecyclerItemNextOff(NextOffListItem data, Listener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        // The width is written into the existing layout params on every bind, using the adapter's
        // value for the current context.
        holder.itemView.getLayoutParams().width = NextOffPersentageWidthRecyclerAdapter.itemWidth(holder.itemView.getContext());
        holder.itemView.setOnClickListener(v -> mListener.onNextOffClicked(mData.event, mData.eventIds, position));

        String raceTitle = HorseRacingDataFormatter.formatRaceTrackNextOffName(mData.event);
        holder.raceTitle.setText(raceTitle);
        // With no horse data or no short description, the distance line is hidden and its text is
        // set to null.
        String racetrackShortDescr = mData.event.getHorseData() != null ? mData.event.getHorseData().getRacetrackShortDescr() : null;
        holder.distanceInfo.setVisibility(racetrackShortDescr != null ? View.VISIBLE : View.GONE);
        holder.distanceInfo.setText(racetrackShortDescr);

        if (mData.event.isVideoAvailable()) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        // Greyhounds get the greyhound icon, and every other sport falls back to the horse racing
        // icon.
        if (mData.event.getSport() == Sports.Greyhounds) {
            holder.icon.setText(R.string.gs_icon_sport_greyhound);
        } else {
            holder.icon.setText(R.string.gs_icon_sport_horse_racing);
        }

        // With extra places the short best-odds label is used, otherwise the full one. The text is
        // set before the badge visibility is bound.
        String bestOdds = holder.itemView.getResources().getString(mData.event.hasExtraPlaces() ? R.string.horse_racing_best_odds_guaranteed_short : R.string.horse_racing_best_odds_guaranteed);
        holder.badgeHolder.bestOddsGuaranteed.setText(bestOdds);
        // The best-odds badge follows whether BOG is allowed, and the extra-places badge follows
        // whether the event has extra places.
        holder.badgeHolder.bindBestOdds(mData.event.isBOGAllowed(), true);
        holder.badgeHolder.bindExtraPlaces(mData.event.hasExtraPlaces(), false);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.NEXT_OFF;
    }

    @Override
    public String getId() {
        // The id joins the type name with the data id, which keeps it apart from the ids of other
        // item types built on the same data.
        return getType() + mData.getId();
    }

    static class Holder extends TypedViewHolder {
        final FontIconView icon;
        final TextView raceTitle;
        final View videoContainer;
        final FontIconView videoIcon;
        final TextView distanceInfo;
        final RecyclerItemBadge.Holder badgeHolder;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            icon = itemView.findViewById(R.id.horse_icon);
            raceTitle = itemView.findViewById(R.id.event_race_title);
            videoContainer = itemView.findViewById(R.id.video_container);
            videoIcon = itemView.findViewById(R.id.video_button);
            distanceInfo = itemView.findViewById(R.id.distance_info);
            badgeHolder = new RecyclerItemBadge.Holder(itemView.findViewById(R.id.badge_container));

            // The background is set once when the holder is created, so it carries over to every
            // card that reuses this holder.
            itemView.setBackgroundResource(R.drawable.sport_item_default);
        }
    }

    /**
     * Receives the clicked event, the ids from the same list item, and the position captured when
     * the card was bound.
     */
    public interface Listener {
        void onNextOffClicked(Event event, Collection<String> eventIds, int selectedPosition);
    }
}
