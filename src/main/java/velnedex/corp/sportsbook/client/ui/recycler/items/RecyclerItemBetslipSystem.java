/*
 * Renders all system bet types of the betslip inside one recycler row, filling row i of the layout
 * from entry i of the list and hiding the unused rows. The row count comes from the layout, so
 * entries beyond it are not shown. One entry can be marked as edited; it is matched to list
 * entries by its type, its row shows the EDIT mode stake input, and the next and previous methods
 * move that mark through the list. User actions go to a Listener that starts as a no-op, and
 * areContentsTheSame always returns false, so the row is rebound on every diff.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipPresenter;
import velnedex.corp.sportsbook.core.data.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecyclerItemBetslipSystem implements RecyclerItem<RecyclerItemBetslipSystem.Holder> {
    /**
     * Receives every user action from the rows, plus a size change when setSystemList alters the
     * entry count.
     */
    public interface Listener {
        void onEWCheckboxChecked(BetType type, boolean isChecked);

        void onSizeChanged(int size);

        void onStakeViewClicked(StakeView stakeView, int position, BetslipPresenter.SystemData systemData);

        void onInfoClicked();
    }

    /**
     * A fixed id, so the list treats this item as the same item across updates.
     */
    private static final String SYSTEM_ITEM_ID = "SYSTEM_ITEM";

    private List<BetslipPresenter.SystemData>   mList;
    private Listener                            mListener;
    /**
     * Compared with list entries by type only. For the edited row its own stakeUserEntered, stake
     * and showMinStakeError are used, not those of the list entry.
     */
    private BetslipPresenter.SystemData         mCurrentEditedType;

    /**
     * Every direct child of the item view is cast to ViewGroup and used as one row, so a
     * non-ViewGroup child throws a ClassCastException here.
     */
    public static class Holder extends TypedViewHolder {
        final Context context;
        final ViewGroup[] rows;
        final View infoIcon;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            context = itemView.getContext();
            infoIcon = itemView.findViewById(R.id.multiple_types_info_icon);
            ViewGroup container = (ViewGroup) itemView;
            rows = new ViewGroup[container.getChildCount()];
            for (int i = 0; i < container.getChildCount(); i++) {
                rows[i] = (ViewGroup) container.getChildAt(i);
            }
        }
    }

    public RecyclerItemBetslipSystem() {
        mList = new ArrayList<>();
        // Passing null installs the no-op listener, so binding before a real listener is set does
        // not hit a null mListener.
        setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position, RecyclerView parent) {
        holder.infoIcon.setOnClickListener(v -> mListener.onInfoClicked());
        for (int i = 0; i < holder.rows.length; i++) {

            // Rows past the list size are hidden, so for example 5 layout rows with 3 entries show
            // rows 0 to 2.
            if (mList.size() > i) {
                final BetslipPresenter.SystemData data = mList.get(i);
                holder.rows[i].setVisibility(View.VISIBLE);
                TextView nameTextView = holder.rows[i].findViewById(R.id.betslip_system_item_name);
                nameTextView.setText(data.name);

                TextView valueTextView = holder.rows[i].findViewById(R.id.betslip_system_item_value);
                valueTextView.setText(data.value);

                final StakeView stakeView = holder.rows[i].findViewById(R.id.betslip_system_item_input);
                final CheckBoxContainer checkbox = holder.rows[i].findViewById(R.id.betslip_system_item_each_way_checkbox);

                // For the edited row, text the user entered wins. Without it, the stored stake is
                // formatted unless it equals the INVALID_STAKE sentinel, which shows an empty
                // input.
                if (mCurrentEditedType != null && data.type == mCurrentEditedType.type) {
                    stakeView.setMode(StakeView.Mode.EDIT);
                    String stakeFormatted = "";
                    if (mCurrentEditedType.stakeUserEntered == null) {
                        if (data.stake.getStake().compareTo(Constants.INVALID_STAKE) != 0) {
                            stakeFormatted = Formatter.formatNumber(data.stake.getStake());
                        }
                    } else {
                        stakeFormatted = mCurrentEditedType.stakeUserEntered;
                    }

                    stakeView.setText(stakeFormatted);
                    stakeView.setFreeBet(mCurrentEditedType.stake.isFreeBet());
                    holder.rows[i].setBackgroundColor(ContextCompat.getColor(holder.context, mCurrentEditedType.showMinStakeError ? R.color.betslip_item_background_error : R.color.betslip_item_background));
                } else {
                    stakeView.setMode(StakeView.Mode.DEFAULT);
                    String stakeFormatted = "";
                    // For a non-edited row, the stake, free-bet flag and error background come
                    // from the list entry.
                    if (data.stake.getStake().compareTo(Constants.INVALID_STAKE) != 0) {
                        stakeFormatted = Formatter.formatNumber(data.stake.getStake());
                    }
                    stakeView.setText(stakeFormatted);
                    stakeView.setFreeBet(data.stake.isFreeBet());
                    holder.rows[i].setBackgroundColor(ContextCompat.getColor(holder.context, data.showMinStakeError ? R.color.betslip_item_background_error : R.color.betslip_item_background));
                }

                // This is the adapter position of the whole item, the same for every row; the row
                // itself is identified by the data passed alongside it.
                final int finalI = position;
                // The old listener is cleared first so restoring the checked state does not report
                // a change; rows without each-way keep no listener.
                checkbox.setListener(null);
                if (data.systemEWAvailable) {
                    checkbox.setChecked(data.systemEWChecked);
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setListener((buttonView, isChecked) -> {
                        // The new state is written into the shared entry before the listener is
                        // told, so the next bind shows it.
                        data.systemEWChecked = isChecked;
                        mListener.onEWCheckboxChecked(data.type, isChecked);
                    });
                } else {
                    checkbox.setVisibility(View.GONE);
                }

                ViewGroup errorContainer = holder.rows[i].findViewById(R.id.bet_slip_fail_error_container);
                // The error block and its loading indicator only appear when the entry carries an
                // error message.
                if (data.errorMessage != null) {
                    errorContainer.setVisibility(View.VISIBLE);
                    TextView error = errorContainer.findViewById(R.id.bet_placement_fail_error);
                    error.setText(data.errorMessage);

                    View loading = errorContainer.findViewById(R.id.betslip_item_error_loading);
                    loading.setVisibility(data.showLoading ? View.VISIBLE : View.GONE);
                } else {
                    errorContainer.setVisibility(View.GONE);
                }

                stakeView.setHighlighted(data.highlightStake);

                stakeView.setOnClickListener(v -> mListener.onStakeViewClicked((StakeView) v, finalI, data));
            } else {
                holder.rows[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean areContentsTheSame(RecyclerItem item) {
        // Always false, so every diff rebinds this row and picks up changes made to the shared
        // entries in place.
        return false;
    }

    @Override
    public String getId() {
        return SYSTEM_ITEM_ID;
    }

    public void setOnClickListener(Listener listener) {
        if (listener == null) {
            mListener = new Listener() {
                @Override
                public void onEWCheckboxChecked(BetType type, boolean isChecked) {

                }

                @Override
                public void onSizeChanged(int size) {

                }

                @Override
                public void onStakeViewClicked(StakeView stakeView, int position, BetslipPresenter.SystemData systemData) {

                }

                @Override
                public void onInfoClicked() {

                }
            };
        } else {
            mListener = listener;
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.BETSLIP_SYSTEM;
    }

    /**
     * Copies the given entries into the item's own list, treating null as empty. onSizeChanged
     * fires only when the count differs, so a 3-entry list replaced by another 3-entry list sends
     * no callback.
     */
    public void setSystemList(Collection<BetslipPresenter.SystemData> list) {
        int oldSize = mList.size();
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        int newSize = mList.size();
        if (newSize != oldSize) {
            mListener.onSizeChanged(newSize);
        }
    }

    public void setCurrentEditedType(BetslipPresenter.SystemData data) {
        // Only stores the entry; the rows change on the next bind.
        mCurrentEditedType = data;
    }

    public BetslipPresenter.SystemData getCurrentEditedData() {
        return mCurrentEditedType;
    }

    /**
     * Returns the index of the first entry with the edited type, or -1 when nothing is being
     * edited or the type is not in the list.
     */
    public int getCurrentItemPosition() {
        int outIndex = -1;
        if (mCurrentEditedType == null) {
            return -1;
        }
        for (int i = 0; i < mList.size(); i++) {
            final BetslipPresenter.SystemData data = mList.get(i);
            if (data.type == mCurrentEditedType.type) {
                outIndex = i;
                break;
            }
        }
        return outIndex;
    }

    /**
     * The loop stops one short of the end, so the last entry has no next and returns false. For
     * example, in [A, B, C] moving from B selects C, and moving from C fails.
     */
    public boolean switchFocusToNextItem() {
        if (mCurrentEditedType == null) {
            return false;
        }
        for (int i = 0; i < mList.size() - 1; i++) {
            final BetslipPresenter.SystemData data = mList.get(i);
            if (data.type == mCurrentEditedType.type) {
                setCurrentEditedType(mList.get(i + 1));
                return true;
            }
        }
        return false;
    }

    /**
     * The search stops at the first match, so an edited entry at index 0 returns false and keeps
     * the current selection.
     */
    public boolean switchFocusToPreviousItem() {
        if (mCurrentEditedType == null) {
            return false;
        }
        for (int i = 0; i < mList.size(); i++) {
            final BetslipPresenter.SystemData data = mList.get(i);
            if (data.type == mCurrentEditedType.type) {
                if (i > 0) {
                    setCurrentEditedType(mList.get(i - 1));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Tells whether the edited type is still present, for example after setSystemList replaced the
     * entries.
     */
    public boolean isEditItemInList() {
        boolean result = false;
        if (mCurrentEditedType != null) {
            for (BetslipPresenter.SystemData data : mList) {
                if (data.type == mCurrentEditedType.type) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
