/*
 * Renders a league header in the in-play list with the league name, an optional sport glyph and an
 * expand or collapse icon, and reports taps as a request to toggle the league's collapsed state.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.core.in_play.InPlayPresenter;

import java.lang.ref.WeakReference;

public class RecyclerItemCollapsedLeagueHeader extends AbstractRecyclerItem<InPlayPresenter.LeagueItem, RecyclerItemCollapsedLeagueHeader.Holder>
        implements View.OnClickListener {

    private final WeakReference<Listener> mListener;
    /**
     * Zero means no override: binding then leaves the view's background untouched, so a colour
     * applies only when setBgColor is called with a non-zero value before binding.
     */
    private int mBgColor = 0;

    public RecyclerItemCollapsedLeagueHeader(InPlayPresenter.LeagueItem data, Listener listener) {
        super(data);
        mListener = new WeakReference<>(listener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LEAGUE_HEADER_COLLAPSED;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        final InPlayPresenter.LeagueItem data = getData();
        holder.leagueName.setText(data.leagueName);

        // Leagues without a sport hide the glyph with GONE, so it takes no space in the header.
        if (data.sport != null) {
            holder.sportIcon.setText(ResourceIdHolder.stringFromEnum(data.sport, parent.getContext()));
            holder.sportIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sportIcon.setVisibility(View.GONE);
        }

        // A collapsed league shows the expand icon and an expanded one the collapse icon.
        holder.collapseIcon.setText(data.isCollapsed ? R.string.gs_icon_button_expand : R.string.gs_icon_button_collapse);
        // The item itself is the listener, so taps reach onClick below with the data this item
        // wraps.
        holder.itemView.setOnClickListener(RecyclerItemCollapsedLeagueHeader.this);

        if (mBgColor != 0) {
            holder.itemView.setBackgroundColor(mBgColor);
        }
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    @Override
    public void onClick(View v) {
        final Listener listener = mListener.get();

        if (listener != null) {
            // Sends the inverse of the current flag without changing it here; e.g. a collapsed
            // league reports false.
            listener.onLeagueCollapsedStateChanged(getData().getId(), !getData().isCollapsed);
        }

    }

    static class Holder extends TypedViewHolder {
        final TextView leagueName;
        final TextView sportIcon;
        final TextView collapseIcon;

        public Holder(View view, RecyclerItemType type) {
            super(view, type);
            leagueName = view.findViewById(R.id.recycler_league_header_name);
            sportIcon = view.findViewById(R.id.recycler_league_header_icon);
            collapseIcon = view.findViewById(R.id.recycler_league_header_arrow);
        }
    }

    public interface Listener {
        void onLeagueCollapsedStateChanged(String leagueId, boolean isCollapsed);
    }
}
