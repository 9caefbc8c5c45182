/*
 * Shows a row with two optional text badges. The item keeps two flags, set through its setters,
 * and bind applies them as view visibility. The holder also offers bind variants that choose
 * between GONE and INVISIBLE and set the row's padding.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemBadge implements RecyclerItem<RecyclerItemBadge.Holder> {

    /**
     * Both flags start false, so the badges stay hidden until a setter turns them on and the row
     * is bound again.
     */
    private boolean showBestOddsGuaranteed;
    private boolean showExtraPlaces;

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_BADGE_ITEM;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // The two-flag bind hides unset badges with GONE and leaves the padding as it is.
        holder.bind(showBestOddsGuaranteed, showExtraPlaces);
    }

    public void showBestOddsGuaranteed(boolean show) {
        showBestOddsGuaranteed = show;
    }

    public void showExtraPlaces(boolean show) {
        showExtraPlaces = show;
    }

    static class Holder extends TypedViewHolder {
        final TextView bestOddsGuaranteed;
        final TextView extraPlaces;

        /**
         * Pixel sizes read once when the holder is built and reused by every setPadding call.
         */
        final int paddingStart;
        final int paddingTop;

        public Holder(View itemView) {
            super(itemView, RecyclerItemType.HORSE_RACING_BADGE_ITEM);

            bestOddsGuaranteed = itemView.findViewById(R.id.list_header_best_odds_guaranteed);
            extraPlaces = itemView.findViewById(R.id.list_header_extra_places);

            paddingStart = itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_content_padding);
            paddingTop = itemView.getResources().getDimensionPixelSize(R.dimen.padding_6);
        }

        public void bind(boolean bestOdds, boolean extraPlaces) {
            bindBestOdds(bestOdds, true);
            bindExtraPlaces(extraPlaces, true);
        }

        public void bindBestOdds(boolean show, boolean hideCompletely){
            // When hidden, hideCompletely picks GONE, which frees the space, and otherwise
            // INVISIBLE, which keeps it.
            bestOddsGuaranteed.setVisibility(show ? View.VISIBLE : hideCompletely ? View.GONE : View.INVISIBLE);
        }

        public void bindExtraPlaces(boolean show, boolean hideCompletely){
            extraPlaces.setVisibility(show ? View.VISIBLE : hideCompletely ? View.GONE : View.INVISIBLE);
        }

        public void bind(boolean bestOdds, boolean extraPlaces, int bottomPadding) {
            bindBestOdds(bestOdds, true);
            // Extra places uses INVISIBLE when hidden, so its space is kept while the best odds
            // badge collapses.
            bindExtraPlaces(extraPlaces, false);

            setPadding(bottomPadding);
        }

        /**
         * Only resets the bottom padding to 0; badge visibility is left untouched.
         */
        public void bind() {
            setPadding(0);
        }

        private void setPadding(int bottomPadding) {
            // Relative padding, so start follows the layout direction; the end padding is always
            // 0.
            itemView.setPaddingRelative(paddingStart, paddingTop, 0, bottomPadding);
        }
    }
}
