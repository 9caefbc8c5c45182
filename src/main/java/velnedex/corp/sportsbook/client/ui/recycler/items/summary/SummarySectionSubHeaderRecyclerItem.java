/*
 * Base sub-header for the summary. It holds a map from bet type to count and a picks-count string,
 * and on bind fills one TextView with getText, which subclasses may override. This base version
 * joins one ResourceIdHolder title per map key with newlines and ignores the counts.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.BetType;

import java.util.Map;

/**
 * Bet details summary view
 */
public abstract class SummarySectionSubHeaderRecyclerItem implements RecyclerItem<SummarySectionSubHeaderRecyclerItem.Holder> {

    /**
     * Titles follow the key iteration order of the map passed in.
     */
    final Map<BetType, Integer> mSystemTypes;
    /**
     * Kept as text; a null or empty value is treated as 0 picks when titles are built.
     */
    final String mPicksCount;

    SummarySectionSubHeaderRecyclerItem(Map<BetType, Integer> systemTypes, String picksCount) {
        mSystemTypes = systemTypes;
        mPicksCount = picksCount;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.mText.setText(getText(holder.mText.getContext()));
    }

    /**
     * An empty map returns "".
     */
    protected String getText(Context context) {
        String text = "";
        int i = 0;
        for(BetType type: mSystemTypes.keySet()) {
            text = text.concat(ResourceIdHolder.getTitleByBetType(context, type, Strings.isNullOrEmpty(mPicksCount) ? 0 : Integer.valueOf(mPicksCount)));
            // The check uses i before the increment: with 3 keys, newlines follow the titles at i
            // = 0 and i = 1 but not i = 2.
            if(i++ < mSystemTypes.size()-1){
                text = text.concat("\n");
            }
        }
        return text;
    }

    @Override
    public String getId() {
        // Every instance of one subclass shares this class-name id.
        return String.valueOf(getClass().getName());
    }

    public static class Holder extends TypedViewHolder {

        final TextView mText;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
