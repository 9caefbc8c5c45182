/*
 * Binds one race participant of a bet into a row whose item view is itself the TextView. The text
 * is an optional position label, then a space, then the participant name, drawn in the brand's
 * bold or regular font according to the data's bold flag. The public static position helper builds
 * the label by looking up a string resource at runtime, using a name built from the position
 * number.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.MyBetRaceParticipantData;

public class RecyclerItemMyBetRaceParticipant extends AbstractRecyclerItem<MyBetRaceParticipantData, RecyclerItemMyBetRaceParticipant.Holder> {

    public RecyclerItemMyBetRaceParticipant(MyBetRaceParticipantData data) {
        super(data);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BET_RACE_PARTICIPANT;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        String sequenceCodeAsString = getPositionString(holder.itemView.getContext(), getData().position);
        // A separating space is added only when a label exists, so a participant with no position
        // shows just its name and no leading space.
        sequenceCodeAsString = Strings.isNullOrEmpty(sequenceCodeAsString) ? sequenceCodeAsString : sequenceCodeAsString + " ";

        holder.title.setText(sequenceCodeAsString + getData().name);
        Context context = parent.getContext();
        holder.title.setTypeface(getData().bold ? Brand.getFontStyle().getBoldFont(context) : Brand.getFontStyle().getRegularFont(context));
    }

    /**
     * Empty or null input gives an empty string, and non-integer input is returned unchanged.
     * Because of this the result is never null and the caller's concatenation is always safe.
     */
    public static String getPositionString(Context context, String position) {
        if (Strings.isNullOrEmpty(position))
            return "";
        if (!Strings.isIntValue(position))
            return position;

        final String name = "localized_position_" + position;
        // getIdentifier returns 0 when no string resource has this name, for example
        // localized_position_3 for position "3".
        int localePositionResId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // When the lookup finds nothing, the raw number is followed by the default ending string,
        // so "3" becomes "3" plus that ending.
        return localePositionResId != 0 ? context.getString(localePositionResId) : position + context.getString(R.string.default_position_number_ending);
    }

    static class Holder extends TypedViewHolder {

        final TextView title;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            this.title = (TextView) itemView;
        }

    }
}
