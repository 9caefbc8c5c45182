/*
 * Binds one selection row, showing the selection's name as the title and its odds, betslip state
 * and suspension in a selection view, and forwards taps to a betslip callback. onBindViewHolder
 * sets the title, lets the holder resize the row for the display type, and hands the selection to
 * bindSelection. The bind also records the position that onClick later passes to the callback. The
 * callback is held weakly, so taps do nothing once it has been collected.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.view.SelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class RecyclerItemMEVSelection<S extends SelectionView> implements RecyclerItem<RecyclerItemMEVSelection.Holder<S>>, View.OnClickListener {
    private final ListItemMevSelection mData;
    /**
     * Held weakly, so this item does not keep the callback alive; onClick checks for a cleared
     * reference before each use.
     */
    private final WeakReference<RecyclerItemEvent.BetslipCallback> mCallback;
    /**
     * Only set in onBindViewHolder, so onClick reports the position from the most recent bind.
     */
    private int mPosition;

    public RecyclerItemMEVSelection(ListItemMevSelection outrightSelection, RecyclerItemEvent.BetslipCallback callback) {
        mData = outrightSelection;
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void onBindViewHolder(Holder<S> holder, int position, RecyclerView recyclerView) {
        mPosition = position;
        holder.title.setText(mData.getSelection().getName());
        holder.applyDisplayType(mData.getDisplayType());
        bindSelection(holder.selectionView, mData.getSelection());
    }

    /**
     * With a null selection the view is cleared to an unselected state and no odds or change
     * indicator are set. Activation and the click listener are applied in both cases.
     */
    void bindSelection(final S view, @Nullable final Selection selection) {
        ClientContext clientContext = ClientContext.getInstance();
        if (selection != null) {
            // Selected state comes from whether the shared betslip already holds this selection's
            // id, so it matches the betslip on every rebind.
            view.setSelected(selection.getId(), clientContext.getBetslip().containsID(selection.getId()));
            view.setValue(selection.getFormattedOdds(clientContext.getUserDataManager().getSettings().getOddsFormat()));
            // The callback given to the view copies the selection's current odds value into its
            // previous-odds field.
            view.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
        } else {
            view.setSelected(null, false);
        }
        // A suspended item is deactivated but still gets the click listener below.
        view.setActivated(!mData.isSuspended());
        view.setOnClickListener(this);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MEV_SELECTION;
    }

    @Override
    public String getId() {
        return mData.getId();
    }

    public ListItemMevSelection getData() {
        return mData;
    }

    @Override
    public void onClick(View v) {
        RecyclerItemEvent.BetslipCallback callback = mCallback.get();
        if (callback != null) {
            // The last argument is always null for this row type.
            callback.onSelectionClicked(mPosition, mData.getEvent(), mData.getMarket(), mData.getSelection(), null);
        }
    }

    static class Holder<S extends SelectionView> extends TypedViewHolder {
        TextView title;
        S selectionView;

        public Holder(View itemView) {
            super(itemView, RecyclerItemType.MEV_SELECTION);
            title = (TextView) itemView.findViewById(R.id.outright_selection_name);
            // S is erased to SelectionView, so a view of any other class under this id fails the
            // cast when the holder is built.
            selectionView = (S) itemView.findViewById(R.id.outright_selection_value);
        }

        /**
         * LIMITED pins the row to a fixed dimension and clips the title to two lines with an
         * ellipsis. UNLIMITED lets the row wrap its content and the title grow without limit. Both
         * branches set every property because holders are reused between rows.
         */
        void applyDisplayType(ListItemMevSelection.DisplayType displayType) {
            switch (displayType) {
                case LIMITED:
                    itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.outright_item_height);
                    title.setMaxLines(2);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case UNLIMITED:
                    itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    title.setMaxLines(Integer.MAX_VALUE);
                    title.setEllipsize(null);
                    break;
            }
        }
    }
}
