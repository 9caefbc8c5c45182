/*
 * Fills an empty trap in a greyhound race card. The item has no selection, participant or
 * listener, is identified only by its position, and is never suspended. Its holder shows a fixed
 * vacant-trap label in a different colour, hides the odds and form line, and shows a greyed,
 * semi-transparent copy of the numbered trap icon taken from its own cache.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.HashMap;
import java.util.Map;

public class RecyclerItemGreyhoundsSelectionVacant extends RecyclerItemHorseRacingSelection<RecyclerItemGreyhoundsSelectionVacant.GreyhoundSelectionVacantHolder> {
    /**
     * Set once at construction; it forms the id and is handed to the holder on every bind.
     */
    private int mPosition;

    public RecyclerItemGreyhoundsSelectionVacant(@NonNull Event event, @NonNull Market market, int position) {
        super(event, market, null, null, null);
        mPosition = position;
    }

    @Override
    public void onBindViewHolder(GreyhoundSelectionVacantHolder holder, int index, RecyclerView recyclerView) {
        holder.bind(mPosition, isSuspended(), mPeriodId, mSelection, mParticipant);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_SELECTION_VACANT_ITEM;
    }

    @Override
    public String getId() {
        // For example, position 2 gives "VACANT_2". Two vacant items with the same position share
        // an id.
        return "VACANT_" + mPosition;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    public static class GreyhoundSelectionVacantHolder extends RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder {
        /**
         * Keyed by trap number and kept apart from the parent's track cache, so the greyed copies
         * never replace the full-colour icons.
         */
        private final static Map<Integer, Drawable> sTrapIconsVacantCached = new HashMap<>();

        GreyhoundSelectionVacantHolder(@NonNull View itemView, RecyclerItemType type) {
            super(itemView, type);
        }

        @Override
        public void setupName(@Nullable Selection selection, @Nullable  Participant participant) {
            // Does not call the parent, so the parent's margin adjustment and name text are not
            // applied; details3 is hidden here instead.
            details3.setVisibility(View.GONE);
            selectionName.setText(R.string.greyhounds_racing_vacant_trap);
            selectionName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.sb_colour5));
        }

        @Override
        public void setupOdds(@NonNull Selection selection, @Nullable Participant participant, boolean incrementGlobalFavorite) {
            // INVISIBLE keeps the odds' space, so the vacant row lines up with priced rows.
            odds.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void displayJerseyIcon(int bestPlace, Selection selection, Participant participant) {
            Context context = itemView.getContext();
            // bestPlace serves as the trap number: it is the cache key and, as text, the resource
            // suffix, so 4 loads ic_greyhound_trap_4.
            Drawable trapDrawable = sTrapIconsVacantCached.get(bestPlace);
            if (trapDrawable == null) {
                trapDrawable = getIcon(context, String.valueOf(bestPlace));
                if (trapDrawable != null) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    // Saturation 0 turns the icon grey. mutate() gives this drawable its own
                    // state, so the filter and the alpha of 120 out of 255 do not alter other
                    // drawables loaded from the same resource.
                    trapDrawable = trapDrawable.mutate();
                    trapDrawable.setColorFilter(filter);
                    trapDrawable.setAlpha(120);
                    sTrapIconsVacantCached.put(bestPlace, trapDrawable);
                }
            }
            jerseyIcon.setImageDrawable(trapDrawable);
        }
    }
}
