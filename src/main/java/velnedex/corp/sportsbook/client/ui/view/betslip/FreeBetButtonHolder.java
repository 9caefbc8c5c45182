/*
 * A recycler view holder for the betslip free bet item that inflates its own layout and exposes
 * the description text view.
 */
package velnedex.corp.sportsbook.client.ui.view.betslip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;

public class FreeBetButtonHolder extends TypedViewHolder {

    public final TextView descriptionView;

    public FreeBetButtonHolder(Context context, RecyclerItemType type) {
        super(createView(context), type);
        descriptionView = itemView.findViewById(R.id.freebet_description);
    }

    private static View createView(Context context) {
        // With a null root, the layout_ attributes on the XML root are not applied at inflation.
        return LayoutInflater.from(context).inflate(R.layout.betslip_freebet_item, null, false);
    }
}
