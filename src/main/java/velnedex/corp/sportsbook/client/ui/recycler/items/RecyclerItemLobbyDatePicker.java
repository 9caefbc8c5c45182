/*
 * Binds a lobby row with a date-picker tab strip above a horizontally scrolling radio group of
 * sport sections. The holder builds all views in code. Each bind reuses radio buttons by index,
 * creates missing ones, removes surplus ones, and checks the button whose tag matches the current
 * section. Listeners are detached while state is pushed and attached again afterwards, and section
 * changes go to a weakly held listener. The force-reset flag passed to the constructor applies
 * only to the first bind after construction.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.AutoScrollUtil;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.LobbyDatePickerView;
import velnedex.corp.sportsbook.client.ui.view.animation.UnderlinedRadioButton;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecyclerItemLobbyDatePicker implements RecyclerItem<RecyclerItemLobbyDatePicker.Holder> {
    private final WeakReference<DatePickerListener> mListenerRef;
    private final DatePickerWidgetData mData;
    /**
     * One-shot flag that is read and cleared on the first bind.
     */
    private boolean forceResetScrollPosition;

    public RecyclerItemLobbyDatePicker(DatePickerWidgetData data, boolean forceResetScrollPosition, final DatePickerListener listener) {
        mData = data;
        mListenerRef = new WeakReference<>(listener);
        this.forceResetScrollPosition = forceResetScrollPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerItemLobbyDatePicker.Holder holder, int position, @Nullable RecyclerView parent) {
        // The picker's listener is removed while its state is updated and restored afterwards, so
        // the update runs with no listener attached.
        holder.datePickerView.setListener(null);
        holder.datePickerView.update(mData.id, mData.getCurrentTab());
        holder.datePickerView.setInplayCounter(mData.getInPlayCount());
        holder.datePickerView.setListener(mListenerRef.get());
        // Removing the checked-change listener keeps setChecked and clearCheck below from calling
        // onSectionChanged.
        holder.sportsTabLayout.setOnCheckedChangeListener(null);

        final List<SportsCategoryItemData> sections = mData.getCurrentSections();
        final int sectionsSize = sections.size();

        // The flag is copied to a local and then cleared, so later rebinds of the same item do not
        // force a re-check or scroll.
        boolean forceResetScrollPosition = this.forceResetScrollPosition;
        this.forceResetScrollPosition = false;

        // A one-element array lets the posted Runnable read the index the loop sets; -1 means no
        // button was newly checked, so no scroll is posted.
        final int[] checkedIndex = new int[]{-1};
        for (int i = 0; i < sectionsSize; i++) {
            final SportsCategoryItemData section = sections.get(i);
            // Buttons are reused by position, and new ones get their index as id, so ids run
            // 0..n-1; the listener below relies on this when it passes checkedId where the post
            // passes a position.
            UnderlinedRadioButton radioButton = (UnderlinedRadioButton) holder.sportsTabLayout.getChildAt(i);
            if (radioButton == null) {
                radioButton = holder.createTabCustomView(holder.itemView.getContext());
                radioButton.setId(i);
                RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                holder.sportsTabLayout.addView(radioButton, layout);
            }
            radioButton.setText(section.mName);
            radioButton.setTag(section.getCategoryId());
            // A match is re-checked only when forced or not yet checked; for example, if the
            // current section's tab at index 2 is already checked and no reset is forced,
            // checkedIndex stays -1 and no scroll happens.
            if (radioButton.getTag().equals(mData.getCurrentSection())
                    && (forceResetScrollPosition || !radioButton.isChecked())) {
                radioButton.setChecked(true);
                checkedIndex[0] = i;
            }
        }
        // Drop tabs left over from a previous, longer section list
        for (int i = holder.sportsTabLayout.getChildCount(); sectionsSize < i; i--) {
            // With 5 children and 3 sections the loop runs twice, each time removing index 3; if
            // that button is the checked one, the check is cleared first so the group does not
            // keep the id of a removed view.
            if (holder.sportsTabLayout.getCheckedRadioButtonId() == holder.sportsTabLayout.getChildAt(sectionsSize).getId()) {
                holder.sportsTabLayout.clearCheck();
            }
            holder.sportsTabLayout.removeViewAt(sectionsSize);
        }

        if (checkedIndex[0] > -1) {
            // Posting defers the scroll until after layout, so newly added buttons have positions
            // to scroll to.
            holder.sportsTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    AutoScrollUtil.makeRadioButtonHorizontalVisible((HorizontalScrollView) holder.sportsTabLayout.getParent(), holder.sportsTabLayout, checkedIndex[0]);
                }
            });
        }

        ((ViewGroup) holder.sportsTabLayout.getParent()).setVisibility(holder.sportsTabLayout.getChildCount() == 0 || !mData.isCurrentTabInited() || mData.getCurrentSection() == null ? View.INVISIBLE : View.VISIBLE);

        // The listener is attached only after all programmatic checks are done, so from here on
        // only user changes reach it.
        holder.sportsTabLayout.setOnCheckedChangeListener((group, checkedId) -> {
            final DatePickerListener listener = mListenerRef.get();

            AutoScrollUtil.makeRadioButtonHorizontalVisible((HorizontalScrollView) holder.sportsTabLayout.getParent(), holder.sportsTabLayout, checkedId);

            if (null != listener) {
                // The tag read here is the section's category id set during binding.
                listener.onSectionChanged((String) group.findViewById(checkedId).getTag());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LOBBY_DATE_PICKER_TABS;
    }

    @NonNull
    @Override
    public String getId() {
        return getType().name();
    }

    public static class Holder extends TypedViewHolder {
        private LobbyDatePickerView datePickerView;
        private RadioGroup sportsTabLayout;

        /**
         * Builds a vertical layout holding the fixed-height date picker and a HorizontalScrollView
         * that wraps the RadioGroup; binding relies on the RadioGroup's parent being that scroll
         * view when it casts getParent().
         */
        public Holder(LinearLayout tabsWrapperLayout, RecyclerItemType recyclerItemType) {
            super(tabsWrapperLayout, recyclerItemType);
            Context context = itemView.getContext();
            ViewGroup.LayoutParams wrapperLayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tabsWrapperLayout.setOrientation(LinearLayout.VERTICAL);
            tabsWrapperLayout.setLayoutParams(wrapperLayout);
            datePickerView = new LobbyDatePickerView(context);
            datePickerView.setId(R.id.date_picker_tab1);
            datePickerView.setBackgroundResource(R.color.datepicker_tabs_main_background);
            int datePickerHeight = context.getResources().getDimensionPixelSize(R.dimen.date_picker_tabs_main_height);
            ViewGroup.LayoutParams datePickerViewLayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    datePickerHeight);
            tabsWrapperLayout.addView(datePickerView, datePickerViewLayout);

            HorizontalScrollView sportsTabLayoutWrapper = new HorizontalScrollView(context);
            sportsTabLayoutWrapper.setScrollbarFadingEnabled(false);
            sportsTabLayoutWrapper.setHorizontalScrollBarEnabled(false);
            sportsTabLayoutWrapper.setBackgroundResource(R.color.datepicker_tabs_sports_background);
            sportsTabLayoutWrapper.setClickable(false);

            sportsTabLayout = new RadioGroup(context);
            sportsTabLayout.setId(R.id.date_picker_tab2);
            sportsTabLayoutWrapper.setBackgroundResource(R.color.datepicker_tabs_sports_background);

            sportsTabLayout.setOrientation(LinearLayout.HORIZONTAL);

            sportsTabLayoutWrapper.addView(sportsTabLayout);
            int height = context.getResources().getDimensionPixelSize(R.dimen.date_picker_tabs_sports_height);
            ViewGroup.LayoutParams wrapperLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            tabsWrapperLayout.addView(sportsTabLayoutWrapper, wrapperLayoutParams);
        }

        /**
         * Each new tab uses 16sp text and a 5dp underline padding. ColorStateList matches state
         * sets in order and the empty set matches anything, so sb_colour8 applies when checked and
         * sb_colour5 otherwise.
         */
        private UnderlinedRadioButton createTabCustomView(Context context) {
            final UnderlinedRadioButton tabCustomView = new UnderlinedRadioButton(context);
            tabCustomView.setUnderlinePaddingBottom(UiTools.getPixelForDp(context, 5));
            tabCustomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ColorStateList csl = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            }, new int[]{
                    context.getResources().getColor(R.color.sb_colour8),
                    context.getResources().getColor(R.color.sb_colour5)
            });
            tabCustomView.setTextColor(csl);
            return tabCustomView;
        }
    }

    /**
     * Adds the section-change callback to the date picker's own listener, so one object handles
     * both tab rows.
     */
    public interface DatePickerListener extends LobbyDatePickerView.Listener {
        void onSectionChanged(String key);
    }
}
