/*
 * Generic base for league header rows: it binds the league name at a configurable sp text size, a
 * country flag with a world drawable as fallback, and an arrow that is shown only when the league
 * has a category id. The constructor builds one click listener, reused on every bind, which
 * forwards the league id, name and grouping flag to a weakly held listener. Subclasses extend both
 * the binding and the Holder, as the market filter header does.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.core.data.LeagueHeaderFlagListItem;

import java.lang.ref.WeakReference;

public class RecyclerItemLeagueHeaderWithFlag<H extends RecyclerItemLeagueHeaderWithFlag.Holder, D extends LeagueHeaderFlagListItem> extends AbstractRecyclerItem<D, H> implements RecyclerItem<H> {

    private static final int DEFAULT_TEXT_SIZE = 16;

    /**
     * A weak reference keeps the row from holding the listener alive; callbacks are skipped once
     * it has been collected.
     */
    final WeakReference<Listener> mListener;
    private View.OnClickListener leagueClickListener;

    private int textSize = DEFAULT_TEXT_SIZE;

    public RecyclerItemLeagueHeaderWithFlag(D data, Listener listener) {
        super(data);
        mListener = new WeakReference<>(listener);
        // The listener is created once per item, not once per bind, and reads getData() when the
        // click happens.
        leagueClickListener = view -> {
            Listener listener1 = mListener.get();
            if (null != listener1) {
                String leagueCategoryId = getData().getLeagueCategoryId();
                // Without a category id a click does nothing, which matches the arrow being hidden
                // in that case.
                if (leagueCategoryId != null) {
                    listener1.onLeagueHeaderNameClicked(getData().getLeagueCategoryId(),
                            getData().getLeagueName(), getData().isGroupedSport());
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position, @Nullable RecyclerView parent) {
        holder.leagueName.setText(getData().getLeagueName());
        // The size is in sp and defaults to 16.
        holder.leagueName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        holder.leagueNameArrow.setVisibility(getData().getLeagueCategoryId() != null ? View.VISIBLE : View.GONE);

        holder.leagueName.setOnClickListener(leagueClickListener);
        holder.leagueNameArrow.setOnClickListener(leagueClickListener);

        // The flag drawable is looked up from the country value, with R.drawable.world passed as
        // the fallback resource.
        Drawable drawableFlag = ResourceIdHolder.drawableFromEnum(getData().getCountry(),
                holder.itemView.getContext(), R.drawable.world);
        holder.icon.setImageDrawable(drawableFlag);
    }

    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LEAGUE_HEADER_WITH_FLAG;
    }

    @NonNull
    @Override
    public String getId() {
        return getType() + "_" + getData().getId();
    }

    /**
     * Returns this so calls can be chained; the new size only shows on the next bind, not on a
     * view that is already bound.
     */
    public RecyclerItemLeagueHeaderWithFlag setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    static class Holder extends TypedViewHolder {

        final TextView leagueName;
        final TextView leagueNameArrow;
        final ImageView icon;

        public Holder(@NonNull View itemView, RecyclerItemType recyclerItemType) {
            super(itemView, recyclerItemType);
            leagueName = itemView.findViewById(R.id.recycler_league_header_name);
            leagueNameArrow = itemView.findViewById(R.id.recycler_league_header_arrow);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Extends the no-results item listener, so one implementation can serve both kinds of row.
     */
    public interface Listener extends RecyclerItemMarketFilterNoResults.Listener {
        void onLeagueHeaderNameClicked(String leagueId, String leagueName, boolean groupedBySport);
    }
}
