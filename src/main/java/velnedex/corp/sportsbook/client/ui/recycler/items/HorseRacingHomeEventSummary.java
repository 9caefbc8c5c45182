/*
 * Horse racing home summary card with three runner rows under a header, a racing post panel and a
 * badge panel; its width comes from PercentageWidthRecyclerAdapter. On bind, it shows either the
 * racing post or the BOG and extra places badge. When the post is hidden behind a badge, the
 * badge's height includes the post's measured height.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;

public class HorseRacingHomeEventSummary extends AnimalRacingHomeEventSummary<HorseRacingHomeEventSummary.Holder, HorseRacingHomeEventSummary.Listener> {

    HorseRacingHomeEventSummary(Event event, Listener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        super(event, listener, summaryListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_HOME_EVENT_SUMMARY;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        super.onBindViewHolder(holder, position, recyclerView);
        // The width is set on the existing params before layout, so each card takes the adapter's
        // computed width instead of the layout's.
        holder.itemView.getLayoutParams().width = PercentageWidthRecyclerAdapter.itemWidth(recyclerView.getContext());

        final boolean isBOG = this.mEvent.isBOGAllowed();

        final boolean hasExtraPlaces = this.mEvent.hasExtraPlaces();

        boolean hasBadge = isBOG || hasExtraPlaces;

        final boolean isRacingPostAllowed = this.mEvent.isRacingPostAllowed();

        // The badge height starts at the padding_6 dimension and grows only when a badge shows
        // without a post.
        int fixedHeight = holder.badgePadding;
        if (isRacingPostAllowed) {
            holder.racingPostHolder.itemView.setOnClickListener(v -> notifyListener(listener -> listener.onRacingPostClicked(mEvent, true)));
            // Relies on horse data and its reason to bet being present whenever the event allows
            // the racing post.
            Event.ReasonToBet reasonToBet = this.mEvent.getHorseData().getReasonToBet();
            holder.racingPostHolder.bind(new RacingPostItemData(reasonToBet.getShortDescription(), reasonToBet.getDescription(), false));
        } else if (hasBadge) {
            // Measures the hidden post panel at the list's width with unbounded height, so the
            // badge can take over its space. For example, a padding of 12 px and a post measuring
            // 80 px give a badge height of 92 px.
            holder.racingPostHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fixedHeight += holder.racingPostHolder.itemView.getMeasuredHeight();
        }
        // There are three cases. If the post is allowed, it is shown. If there is no post but
        // there is a badge, the post is GONE because the badge height already covers it. If there
        // is neither, the post stays INVISIBLE to keep its space.
        holder.racingPostHolder.itemView.setVisibility(isRacingPostAllowed ? View.VISIBLE : hasBadge ? View.GONE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the badge's space even when there is nothing to show.
        holder.badgeHolder.itemView.setVisibility(hasBadge ? View.VISIBLE : View.INVISIBLE);
        holder.badgeHolder.bind(isBOG, hasExtraPlaces, fixedHeight);
    }

    public static class Holder extends AnimalRacingHomeEventSummary.Holder<RecyclerItemHorseRacingSelection.Holder> {

        private RecyclerItemHorseRacingPost.Holder racingPostHolder;

        private final int badgePadding;
        private RecyclerItemBadge.Holder badgeHolder;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            this.badgePadding = itemView.getResources().getDimensionPixelSize(R.dimen.padding_6);
        }

        @Override
        int getSelectionsCount() {
            return 3;
        }

        @Override
        RecyclerItemHorseRacingSelection.Holder createSelectionHolder(View itemView) {
            return new RecyclerItemHorseRacingSelection.Holder(itemView, RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM);
        }

        @Override
        void onCreateHeader(LayoutInflater inflater, ViewGroup view) {
            // The base header is added first, then the post panel and the badge panel below it, in
            // that order.
            super.onCreateHeader(inflater, view);

            View itemView = inflater.inflate(R.layout.list_item_horse_racing_post, view, false);
            racingPostHolder = new RecyclerItemHorseRacingPost.Holder(itemView);
            view.addView(itemView);

            itemView = inflater.inflate(R.layout.list_item_badge, view, false);
            badgeHolder = new RecyclerItemBadge.Holder(itemView);
            view.addView(itemView);
        }
    }

    public interface Listener extends AnimalRacingHomeEventSummary.Listener {
        void onRacingPostClicked(Event event, boolean isHomeEvent);
    }
}
