/*
 * Shows a horizontally scrolling row of radio buttons, one per racing market group, and reports
 * the checked group's type to a listener. The holder inflates a fixed set of buttons whose ids
 * equal their child index. onBindViewHolder copies the current selectors onto those buttons in
 * order and hides the rest. A check change scrolls the button into view, then
 * mOnCheckedChangeListener reads the MarketGroup.Type from that button's tag.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.AutoScrollUtil;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerItemHorseRacingMarketSelector implements RecyclerItem<RecyclerItemHorseRacingMarketSelector.Holder> {


    public interface Listener {
        void onMarketGroupChecked(MarketGroup.Type type);
    }

    static class Holder extends TypedViewHolder {
        final HorizontalScrollView filterScroll;
        private RadioGroup marketsFilter;
        private RadioButton[] marketButtons;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            filterScroll = itemView.findViewById(R.id.market_filter_items_scroll);
            marketsFilter = itemView.findViewById(R.id.market_filter_items_container);
            // One button per known racing market group; selectors beyond this count are never
            // shown.
            marketButtons = new RadioButton[MarketGroup.RACING_MARKET_GROUPS.size()];
            final int minWidth = itemView.getResources().getDimensionPixelOffset(R.dimen.horse_racing_filter_item_width);
            final int padding = itemView.getResources().getDimensionPixelSize(R.dimen.padding_8);
            for (int i = 0; i < marketButtons.length; i++) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_rounded_animated_radio_filter, marketsFilter, false);
                radioButton.setMinimumWidth(minWidth);
                radioButton.setPadding(padding, 0, padding, 0);
                // The id equals the child index because buttons are added in order, which is what
                // lets the checked-change callback pass the id to getChildAt.
                radioButton.setId(i);
                marketsFilter.addView(radioButton);
                marketButtons[i] = radioButton;
            }
        }
    }

    /**
     * Never null: a null list becomes an empty list.
     */
    private List<IMarketGroupData> mMarketSelectors;
    private boolean mResetScroll = false;

    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Here i is the checked button's id, used as a child index; this works because the
            // holder assigns ids 0, 1, 2 in add order.
            View checkedButton = radioGroup.getChildAt(i);
            Listener listener = mListener.get();
            if (listener != null) {
                listener.onMarketGroupChecked((MarketGroup.Type) checkedButton.getTag());
            }
        }
    };

    /**
     * Held weakly, so this row does not keep the listener alive; once the listener is collected,
     * checks are dropped.
     */
    private final WeakReference<Listener> mListener;

    public RecyclerItemHorseRacingMarketSelector(Listener listener) {
        setMarketSelectors(null);
        mListener = new WeakReference<>(listener);
    }

    public void setMarketSelectors(List<IMarketGroupData> list) {
        // Copies the list, so later changes by the caller do not alter what the next bind shows.
        mMarketSelectors = list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public void resetScroll() {
        mResetScroll = true;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_MARKET_SELECTOR;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {

        final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (radioGroup, i) -> {
            AutoScrollUtil.makeRadioButtonHorizontalVisibleSmoothly(holder.filterScroll, radioGroup, i);
            mOnCheckedChangeListener.onCheckedChanged(radioGroup, i);
        };
        // Stays 0 when nothing is selected, so a reset scroll then targets the first button.
        int checkedRadioBUtton = 0;
        // Detached first so that setChecked calls during the bind are not reported back as a user
        // choice.
        holder.marketsFilter.setOnCheckedChangeListener(null);
        int index = 0;
        for (IMarketGroupData marketSelector : mMarketSelectors) {
            if (index >= holder.marketButtons.length) {
                break;
            }
            RadioButton radioButton = holder.marketButtons[index];
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setTag(marketSelector.getType());
            radioButton.setText(marketSelector.getTitle());
            if (marketSelector.isSelected()) {
                radioButton.setChecked(marketSelector.isSelected());
                checkedRadioBUtton = radioButton.getId();
            }
            index++;
        }
        // Buttons past the last selector are hidden and lose their tag: with three selectors and
        // five buttons, buttons 3 and 4 are hidden.
        for (int i = index; i < holder.marketButtons.length; i++) {
            RadioButton radioButton = holder.marketButtons[i];
            radioButton.setTag(null);
            radioButton.setVisibility(View.GONE);
        }
        // Consumed once: the flag is cleared, so later binds keep the user's scroll position.
        if (mResetScroll) {
            AutoScrollUtil.makeRadioButtonHorizontalVisible(holder.filterScroll, holder.marketsFilter, checkedRadioBUtton);
            mResetScroll = false;
        }
        holder.marketsFilter.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
