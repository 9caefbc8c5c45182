/*
 * Binds a promotional teaser carousel. The holder sizes a TeaserViewPager to the full screen width
 * at a fixed aspect ratio, and each bind gives the pager the listener and the current teaser list.
 * setTeaserData and setResetScrollPosition only change stored state, which takes effect at the
 * next bind. A reset request is used once and sends the pager back to page 0.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.TeaserViewPager;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;

import java.util.List;

public class RecyclerItemTeaserPromotional implements RecyclerItem<RecyclerItemTeaserPromotional.Holder> {

    public static final float TEASER_ASPECT_RATIO = 3.28947F;

    private List<TeaserData> mTeaserData;
    private final String mId;
    private final TeaserViewPager.Listener mListener;
    private boolean resetScrollPosition;

    public RecyclerItemTeaserPromotional(String id, List<TeaserData> teaserData, TeaserViewPager.Listener listener) {
        mId = id;
        mTeaserData = teaserData;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        holder.teaserPager.setListener(mListener);
        holder.teaserPager.update(mTeaserData);
        // The reset flag is cleared after use, so later rebinds keep the user's page. Otherwise
        // the current page is set again through getVirtualPosition after update.
        if (resetScrollPosition) {
            holder.teaserPager.setCurrentItem(0);
            resetScrollPosition = false;
        } else {
            holder.teaserPager.setCurrentItem(holder.teaserPager.getVirtualPosition(holder.teaserPager.getCurrentItem()));
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.TEASERS;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setTeaserData(List<TeaserData> teaserData) {
        mTeaserData = teaserData;
    }

    public void setResetScrollPosition(boolean resetScrollPosition) {
        this.resetScrollPosition = resetScrollPosition;
    }

    public static class Holder extends TypedViewHolder {

        public TeaserViewPager teaserPager;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            this.teaserPager = (TeaserViewPager) itemView.findViewById(R.id.sports_promotional_pager);
            ViewGroup.LayoutParams layoutParams = teaserPager.getLayoutParams();
            layoutParams.width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            // Height is the width divided by TEASER_ASPECT_RATIO, rounded up: a 1080 px wide
            // screen gives ceil(328.3) = 329 px.
            layoutParams.height = (int)Math.ceil(layoutParams.width/ TEASER_ASPECT_RATIO);
        }
    }
}
