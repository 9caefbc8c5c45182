/*
 * Renders one selection line inside a system bet in the bets list. The line holds the selection
 * and odds text, the event name, a status slot and an optional bottom divider. For open bets the
 * status slot shows the live score and match timer; for settled bets it shows the settlement
 * result. The red-card scoreboard from the parent class gets score data only for open bets that
 * are not YOURBET, and is cleared in every other case. Clicks go to a weakly held listener: the
 * event is opened when the selection has one, and the bet is reported otherwise.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.data.MyBetSystemRowItemData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class RecyclerItemMyBetsSystemRow extends RecyclerItemWithRedCards<RecyclerItemMyBetsSystemRow.Holder> {

    private final MyBetSystemRowItemData mData;
    /**
     * The listener is held weakly, so the row does not keep it alive; once it has been collected,
     * clicks do nothing. A null listener gives the same result.
     */
    private WeakReference<IRecyclerItemMyBetsListener> mListener;

    public RecyclerItemMyBetsSystemRow(MyBetSystemRowItemData data, @Nullable IRecyclerItemMyBetsListener listener) {
        mData = data;
        mListener = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        setSelectionInfoText(holder.selectionInfo);
        setEventInfoText(holder.eventInfo);

        Event event = mData.selectionData.getEvent();
        bindStatusInfo(holder);

        // Bottom padding is applied only when the divider is shown. In the same way, top padding
        // is applied only when the data asks for it.
        int bottomPadding = 0;
        if (mData.showBottomDivider) {
            bottomPadding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.padding_12);
        }
        int topPadding = 0;
        if (mData.applyTopPadding) {
            topPadding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.padding_6);
        }
        holder.itemView.setPadding(0, topPadding, 0, bottomPadding);

        // The divider is moved down by the same number of pixels as the bottom padding, which is
        // zero when the divider is hidden.
        holder.divider.setTranslationY(bottomPadding);
        holder.divider.setVisibility(mData.showBottomDivider ? View.VISIBLE : View.GONE);

        // The click target depends on the event. When the selection has an event,
        // onEventNameClicked receives the selection. When it has none, onItemClicked receives the
        // bet and the position captured at this bind.
        if (null != event) {
            holder.itemView.setOnClickListener(v -> {
                IRecyclerItemMyBetsListener listener = mListener.get();
                if (listener != null) {
                    listener.onEventNameClicked(mData.selectionData);
                }
            });
        } else {
            holder.itemView.setOnClickListener(v -> {
                IRecyclerItemMyBetsListener listener = mListener.get();
                if (listener != null) {
                    listener.onItemClicked(mData.betData, position);
                }
            });
        }
    }

    /**
     * An OPEN selection shows its score or nothing. Any other status shows the settlement label
     * and clears the red-card scoreboard.
     */
    private void bindStatusInfo(Holder holder) {
        if (mData.selectionData.getSettlementStatus() == MyBetSettlementStatus.OPEN) {
            bindOpenBetStatus(holder);
        } else {
            bindSettlementBetStatus(holder);
            setupScoreBoard(holder, null);
        }
    }

    private void bindOpenBetStatus(Holder holder) {
        // YOURBET bets show an empty status and no scoreboard, even while they are open.
        if (mData.betData.getBetType() == MyBetType.YOURBET) {
            holder.statusInfo.setText("");
            setupScoreBoard(holder, null);
        } else {
            Event event = mData.selectionData.getEvent();

            FootballScoreboard.Data scoreData = mData.selectionData.getRedCardsData();
            // When red-card data is present, it supplies both the scoreboard widget and the status
            // text. Otherwise the selection's plain scoreboard string is used.
            String scoreboard = scoreData == null ? mData.selectionData.getScoreboard() : scoreData.scoreboardText;

            setupScoreBoard(holder, scoreData);
            // A missing event, an outright or specials event, or a missing score leaves the status
            // empty. Otherwise the score is shown with the match timer, in the live colour when
            // the selection is in play.
            if (null == event || event.isOutright() || event.isSpecials() || scoreboard == null) {
                holder.statusInfo.setText("");
            } else {
                holder.statusInfo.setText(scoreboard, event.getMatchTimer());
                holder.statusInfo.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), mData.selectionData.isInPlay()
                        ? R.color.betslip_item_scoreboard_live
                        : R.color.betslip_item_scoreboard));
            }
        }
    }

    private void bindSettlementBetStatus(Holder holder) {
        Context context = holder.itemView.getContext();
        MyBetSettlementStatus status = mData.selectionData.getSettlementStatus();
        // UNDEFINED has no label, so the text is cleared. Other statuses take both their colour
        // and their text from resource lookups keyed by the enum.
        if (status != MyBetSettlementStatus.UNDEFINED) {
            holder.statusInfo.setTextColor(ResourceIdHolder.colorFromEnum(status, context));
            holder.statusInfo.setText(ResourceIdHolder.stringFromEnum(status, context));
        } else {
            holder.statusInfo.setText("");
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BETS_SYSTEM_ROW;
    }

    @Override
    public String getId() {
        return mData.getId();
    }

    private void setSelectionInfoText(TextView field) {
        String selectionName = mData.selectionData.getSelectionDisplayName();
        String selectionDescription;

        // YOURBET lines read market, a dash, then selection, with no odds. Every other bet type
        // reads the selection name, " @ ", then the display odds.
        switch (mData.betData.getBetType()) {
            case YOURBET:
                selectionDescription = mData.selectionData.getMarketDisplayName() + " - " + selectionName;
                break;
            default:
                selectionName += " @ ";
                selectionDescription = selectionName + mData.selectionData.getDisplayOdds();
                break;
        }

        field.setText(selectionDescription);
    }

    private void setEventInfoText(TextView field) {
        // The event line is hidden for YOURBET and shown for all other types. Visibility is set in
        // both branches so that a reused holder never keeps a stale state.
        switch (mData.betData.getBetType()) {
            case YOURBET:
                field.setVisibility(View.GONE);
                break;
            default:
                field.setVisibility(View.VISIBLE);
                field.setText(mData.selectionData.getEventItemDisplayName());
                break;
        }
    }

    public MyBetSystemRowItemData getData() {
        return mData;
    }

    @SuppressWarnings("WeakerAccess")
    public static class Holder extends ViewHolderWithRedCards {
        final TextView selectionInfo;
        final TextView eventInfo;
        final PeriodTimerView statusInfo;
        final TextView statusAdditionalInfo;
        final View divider;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            this.selectionInfo = (TextView) itemView.findViewById(R.id.my_bet_system_row_selection_info);
            this.eventInfo = (TextView) itemView.findViewById(R.id.my_bet_system_row_event_info);
            this.statusInfo = (PeriodTimerView) itemView.findViewById(R.id.my_bet_system_row_status);
            this.statusAdditionalInfo = (TextView) itemView.findViewById(R.id.my_bet_system_row_status_secondary);
            this.divider = itemView.findViewById(R.id.my_bet_system_row_divider);
        }
    }

}
