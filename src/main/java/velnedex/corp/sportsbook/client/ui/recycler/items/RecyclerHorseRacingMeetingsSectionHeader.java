/*
 * Binds a section header row: a title, plus an icon view whose background is the drawable that
 * ResourceIdHolder maps from a Countries value.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.core.data.Countries;

public class RecyclerHorseRacingMeetingsSectionHeader implements RecyclerItem<RecyclerHorseRacingMeetingsSectionHeader.Holder> {

    private final String mId;
    private final String mTitle;
    /**
     * Holds a Countries value rather than a resource id; it is resolved to a drawable only at bind
     * time.
     */
    private final Countries mIconId;

    public RecyclerHorseRacingMeetingsSectionHeader(String id, String title, Countries iconId) {
        mId = id;
        mTitle = title;
        mIconId = iconId;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        holder.mTitle.setText(mTitle);

        // The background is only set when a resource is mapped for the country. Otherwise the icon
        // background is cleared.
        Integer iconResId = ResourceIdHolder.resFromEnum(mIconId);
        if (iconResId != null) {
            Drawable drawable = ContextCompat.getDrawable(holder.mIcon.getContext(), iconResId);
            ViewCompat.setBackground(holder.mIcon, drawable);
        } else {
            ViewCompat.setBackground(holder.mIcon, null);
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_MEETINGS_SECTION_HEADER;
    }

    @Override
    public String getId() {
        return mId;
    }

    static class Holder extends TypedViewHolder {
        public TextView mTitle;
        public View mIcon;

        /**
         * Looks up both views once per holder, so bind only sets their content.
         */
        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mTitle = itemView.findViewById(R.id.horse_racing_meeting_title);
            mIcon = itemView.findViewById(R.id.horse_racing_meeting_header_icon);
        }
    }
}
