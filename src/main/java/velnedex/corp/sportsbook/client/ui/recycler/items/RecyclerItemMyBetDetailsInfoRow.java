/*
 * Binds one info row of the bet details screen: the title is chosen by the row's info type (free
 * bet, best odds guaranteed, rule 4 deduction, dead heat), and a tap on the info icon passes the
 * row data to the listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;

public class RecyclerItemMyBetDetailsInfoRow implements RecyclerItem<RecyclerItemMyBetDetailsInfoRow.Holder> {

    private final MyBetDetailsInfoData mData;
    private final Listener mListener;

    public RecyclerItemMyBetDetailsInfoRow(MyBetDetailsInfoData mData, Listener listener) {
        this.mData = mData;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BET_DETAILS_INFO_ROW;
    }

    @Nullable
    @Override
    public String getId() {
        // Delegates to the data's id; the method is marked nullable.
        return mData.getId();
    }


    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        Context context = holder.itemView.getContext();
        // Rule 4 and dead-heat titles get one and two asterisk prefixes. Any other type leaves the
        // title text as it already is.
        switch (mData.type) {
            case FREE_BET:
                holder.title.setText(R.string.my_bets_details_info_free_bet);
                break;
            case BOG:
                holder.title.setText(R.string.my_bets_details_info_bog);
                break;
            case RULE_4_DEDUCTION:
                holder.title.setText("* " + context.getString(R.string.my_bets_details_info_rule_4_deduction));
                break;
            case DEAD_HEAT:
                holder.title.setText("** " + context.getString(R.string.my_bets_details_info_rule_dead_heat));
                break;
            default:
                //Do nothing
                break;
        }

        // Set on every bind so a recycled holder always reports this row's data.
        holder.icon.setOnClickListener(v -> mListener.onInfoButtonClicked(mData));
    }

    public static class Holder extends TypedViewHolder {

        final TextView title;
        final TextView icon;

        public Holder(@NonNull View rootView, @NonNull RecyclerItemType type) {
            super(rootView, type);

            title = rootView.findViewById(R.id.my_bet_details_info_title);
            icon = rootView.findViewById(R.id.my_bet_details_info_icon);

        }
    }

    /**
     * Gets the tapped row's data so the caller can decide what information to show.
     */
    public interface Listener {
        void onInfoButtonClicked(MyBetDetailsInfoData data);
    }
}
