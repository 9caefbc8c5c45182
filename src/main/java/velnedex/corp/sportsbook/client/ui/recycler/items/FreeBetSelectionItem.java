/*
 * Shows one free-bet bonus as a checkable row, with a checked or unchecked mark, the bonus name
 * and its validity date. Taps on the row are sent to a listener. The checked flag lives in this
 * item and is read only when the row is bound, so after setSelected the row must be bound again
 * before the change shows on screen.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HorseRacingForecastSelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionState;

import javax.annotation.Nonnull;

public class FreeBetSelectionItem implements RecyclerItem<FreeBetSelectionItem.Holder> {
    private final Bonus mData;
    private final Listener mListener;

    private boolean mSelected;

    public FreeBetSelectionItem(@Nonnull Bonus data, boolean selected, Listener listener) {
        mData = data;
        mListener = listener;

        mSelected = selected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.FREE_BET_SELECTION_ITEM;
    }

    public Bonus getData() {
        return mData;
    }

    @Override
    public String getId() {
        return mData.getBonusId();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        ForecastSelectionState selectionState = mSelected ? ForecastSelectionState.CHECKED : ForecastSelectionState.UNCHECKED;
        holder.selectionView.setState(selectionState);
        holder.title.setText(mData.getFormattedName());
        // Fills the template's {date} placeholder with the formatted validity date and replaces
        // {time} with nothing, so only the date is shown.
        String date = holder.date.getResources().getString(R.string.freebet_voucher_valid_until);
        date = date.replace("{date}", Formatter.formatDateUi(ClientContext.getInstance(), mData.getValidDate()));
        date = date.replace("{time}", "");
        holder.date.setText(date);

        // With no listener, no click handlers are set here.
        if (mListener != null) {
            holder.container.setOnClickListener(v -> mListener.onFreeBetItemSelected(mData));
            holder.infoButton.setOnClickListener(v -> mListener.onFreeBetItemInfoButtonClicked(mData));
        }
    }

    static class Holder extends TypedViewHolder {
        private final View container;
        private final HorseRacingForecastSelectionView selectionView;
        private final TextView title;
        private final TextView date;
        private final View infoButton;

        /**
         * The whole row is the tap target. The info button is hidden with GONE here and nothing in
         * this class shows it, so the handler set in bind cannot be reached unless other code
         * makes the button visible.
         */
        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            container = itemView;
            selectionView = itemView.findViewById(R.id.selection_view);
            title = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            infoButton = itemView.findViewById(R.id.info_button);
            infoButton.setVisibility(View.GONE);
        }
    }

    public interface Listener {
        void onFreeBetItemSelected(Bonus data);

        void onFreeBetItemInfoButtonClicked(Bonus data);
    }
}
