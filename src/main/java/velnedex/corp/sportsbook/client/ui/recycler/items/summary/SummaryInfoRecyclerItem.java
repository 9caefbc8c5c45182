/*
 * Renders the bet placement summary block of one recycler row by rebuilding a container's child
 * views on every bind. onBindViewHolder clears the holder's container and then appends rows in a
 * fixed order: either one accumulator header or a group of rows for each system entry, then one
 * row for each stake entry, then an optional bet id row. Each draw helper inflates a row layout,
 * fills its text views and adds it at full width and wrapped height. The SummaryInfo given to the
 * constructor is the only data source, and its picksCount feeds both kinds of header text. Rows
 * appear on screen in the order they are added, so reordering the calls reorders the display.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Recycler Item to show the acca / system summary, stakes and bet ids.
 */
public class SummaryInfoRecyclerItem implements RecyclerItem<SummaryInfoRecyclerItem.Holder>{

    /**
     * Read by every draw step. When accaSummaryInfo is non-null it wins over
     * systemSummaryInfoList. stakes must be non-null because setStakesSummaryInfo iterates it on
     * every bind.
     */
    protected final BetPlacementSummaryData.SummaryInfo mData;

    /**
     * Callback type taken by the constructor; it declares no methods.
     */
    public interface Listener {

    }

    private Listener mListener;

    public SummaryInfoRecyclerItem(BetPlacementSummaryData.SummaryInfo data, Listener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_INFO_ITEM;
    }

    /**
     * Every instance reports the same id, its runtime class name, whatever its data holds.
     */
    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView rv) {
        // Holders are reused, so rows from an earlier bind must go first; otherwise the new rows
        // would be appended after the old ones.
        if(holder.mContainer.getChildCount() > 0){
            holder.mContainer.removeAllViews();
        }
        Context context = holder.mContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The acca branch excludes the system branch, so a non-empty system list is ignored
        // whenever accaSummaryInfo is present.
        if(mData.accaSummaryInfo != null){
            // Passing 1 as the bet count means the acca header never gets an "(xN)" suffix. For
            // example, each way set gives "<each way abbreviation> <acca text>".
            String accaHeader = generateInfoHeader(context, mData.accaSummaryInfo.accaSummaryEW,
                    ClientContext.getInstance().getResourcesProvider().accaStringByPicksCount(mData.picksCount), 1);
            drawSummarySystemHeaderRow(context, inflater, holder.mContainer, accaHeader, mData.accaSummaryInfo.accaSummaryValue);
        } else if(mData.systemSummaryInfoList != null && !mData.systemSummaryInfoList.isEmpty()){
            setSystemSummaryInfo(context, inflater, holder.mContainer, mData.systemSummaryInfoList);
        }
        // Stake rows are drawn in both branches, below the headers, and also when neither header
        // branch ran.
        setStakesSummaryInfo(context, inflater, holder.mContainer, mData.stakes);

        // This is only the summary-level bet id; bet ids of system entries are drawn inside
        // setSystemSummaryInfo.
        if(mData.betId != null) {
            drawSummaryBetIdRow(inflater, holder.mContainer, mData.betId);
        }
    }

    /**
     * Builds "[EW ]betType[ (xN)]". Traced: eachWay false, betType "Treble", numberOfBets 4 gives
     * "Treble (x4)". A count of 1 or 0 adds no suffix, and eachWay true prefixes the abbreviation
     * and a space.
     */
    private String generateInfoHeader(@Nonnull Context context, boolean eachWay, String betType, int numberOfBets){
        String eachWayText = eachWay ? context.getResources().getString(R.string.bs_each_way_abbreviation).concat(" ") : "";
        String multiBetsNumberText = numberOfBets>1 ? " ".concat("(").concat("x").concat(String.valueOf(numberOfBets)).concat(")") : "";
        return  eachWayText.concat(betType).concat(multiBetsNumberText);
    }

    /**
     * Each system entry adds, in order: a header row if its title resolves, its stake rows, a
     * possible winnings row and then one row for each bet id.
     */
    private void setSystemSummaryInfo(@Nonnull Context context,
                                      @Nonnull LayoutInflater inflater,
                                      @Nonnull ViewGroup containerView,
                                      List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList){
        for(BetPlacementSummaryData.SummarySystemInfo system : systemSummaryInfoList){

            // The title depends on both the system type and the summary's picks count. A null or
            // empty result only skips the header row; the other rows of the entry are still drawn.
            String title = ClientContext.getInstance().getResourcesProvider().betTypeStringByPicksCount(system.systemTypeId, mData.picksCount);
            if(!Strings.isNullOrEmpty(title))
                drawSummarySystemHeaderRow(context, inflater, containerView, generateInfoHeader(context, system.eachWay, title, system.numberOfBets), system.accaTypeValue);
            if(system.stake != null){
                String stakeTitle = ResourceIdHolder.stringFromEnum(system.stakeTitleId, context);
                // A stake title holding the {free_bet} token switches to the split free-bet
                // layout, and in that case no unit stake row is drawn.
                if(stakeTitle.contains("{free_bet}")){
                    drawSummarySystemFreeBetStakeRow(inflater, containerView, stakeTitle, system.stake);
                }else {
                    // When present, the unit stake row goes directly above the stake row.
                    if(!Strings.isNullOrEmpty(system.unitStake))
                        drawSummarySystemStakeRow(inflater, containerView, ResourceIdHolder.stringFromEnum(StringIds.UNIT_STAKE, context), system.unitStake);
                    drawSummarySystemStakeRow(inflater, containerView, stakeTitle, system.stake);
                }
            }
            if(system.possibleWinnings != null)
                drawSummarySystemStakeRow(inflater, containerView, ResourceIdHolder.stringFromEnum(system.possibleWinningsTitleId, context), system.possibleWinnings);

            // One bet id row is added for each id, in list order.
            if(system.betIds != null)
                for (String betId : system.betIds)
                    drawSummaryBetIdRow(inflater, containerView, betId);
        }
    }

    /**
     * Dispatches each stake row on its title enum. A null title would throw NullPointerException
     * in the switch. Free-bet rows receive the enum itself; every other row receives the resolved
     * string.
     */
    void setStakesSummaryInfo(@Nonnull Context context,
                                  @Nonnull LayoutInflater inflater,
                                  @Nonnull ViewGroup containerView,
                                  BetPlacementSummaryData.SummaryStakes stakes) {
        for (BetPlacementSummaryData.SummaryTitleValueRow stakeRow : stakes.stakes) {

           switch (stakeRow.title) {
               case STAKE_FREE_BET:
               case TOTAL_STAKE_FREE_BET: {
                   drawSummaryFreeBetStakeRow(inflater, containerView, stakeRow.title, stakeRow.value);
               }
               break;
               // This case reads accaSummaryInfo, so a boost row requires the acca branch data to
               // be present. Traced: boostPercent 10 gives "+10% <boost title>".
               case ACCA_BOOST:
                   String prefix = "+" + mData.accaSummaryInfo.boostPercent + "%";
                   drawSummaryAccaBoostRow(inflater, containerView, prefix + " " + ResourceIdHolder.stringFromEnum(stakeRow.title, context), stakeRow.value);
                   break;
               default: {
                   // Return totals (to return, max return, to return including bonus) are drawn in
                   // bold; all other stake rows use the normal font.
                   boolean isTotalValue = stakeRow.title == StringIds.TO_RETURN ||
                           stakeRow.title == StringIds.MAX_RETURN ||
                           stakeRow.title == StringIds.TO_RETURN_INCL_BONUS;
                   // Every default row gives its value view the same id, so several views in the
                   // container can share summary_unit_stake_value.
                   drawSummaryStakeRow(context, inflater, containerView, ResourceIdHolder.stringFromEnum(stakeRow.title, context), stakeRow.value, isTotalValue, R.id.summary_unit_stake_value);
               }
               break;
           }
        }
    }

    /**
     * Uses the same layout as the system stake row but sets the title in the brand's bold font to
     * mark it as a header.
     */
    void drawSummarySystemHeaderRow(@Nonnull Context context,
                                    @Nonnull LayoutInflater inflater,
                                    @Nonnull ViewGroup containerView,
                                    String title,
                                    String value) {
        // Inflated with no parent and not attached; the width and height are supplied instead by
        // the addView call below.
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_system_stake_row, null, false);
        TextView titleView = summaryRow.findViewById(R.id.bet_placement_bet_system_title);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_system_value);
        titleView.setTypeface(Brand.getFontStyle().getBoldFont(context));
        titleView.setText(title);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void drawSummarySystemStakeRow(@Nonnull LayoutInflater inflater,
                                           @Nonnull ViewGroup containerView,
                                           String title,
                                           String value) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_system_stake_row, null, false);
        TextView titleView = summaryRow.findViewById(R.id.bet_placement_bet_system_title);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_system_value);
        titleView.setText(title);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Splits the title around the {free_bet} token into a left view and a right view and hides
     * whichever side is empty. Traced: "Use {free_bet}" gives left "Use " (shown) and right ""
     * (hidden). The title must contain the token, or indexOf returns -1 and substring throws; the
     * caller checks this first.
     */
    private void drawSummarySystemFreeBetStakeRow(@Nonnull LayoutInflater inflater,
                                                  @Nonnull ViewGroup containerView,
                                                  String title,
                                                  String value) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_system_free_bet_stake_row, null, false);
        TextView titleViewLeft = summaryRow.findViewById(R.id.bet_placement_bet_system_title_left);
        TextView titleViewRight = summaryRow.findViewById(R.id.bet_placement_bet_system_title_right);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_system_value);
        String freeBetToken  = "{free_bet}";
        int freeBetTokenLength = freeBetToken.length();
        int freeBetTokenPos = title.indexOf(freeBetToken);
        String leftText = title.substring(0, freeBetTokenPos);
        String rightText = title.substring(freeBetTokenPos + freeBetTokenLength, title.length());
        int stateLeft = (leftText == null || leftText.isEmpty()) ? View.GONE : View.VISIBLE;
        titleViewLeft.setVisibility(stateLeft);
        int stateRight = (rightText == null || rightText.isEmpty()) ? View.GONE : View.VISIBLE;
        titleViewRight.setVisibility(stateRight);
        titleViewLeft.setText(leftText);
        titleViewRight.setText(rightText);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only TOTAL_STAKE_FREE_BET gets a title, the "total" string. STAKE_FREE_BET leaves the title
     * empty, so its view is hidden and the row shows only the value.
     */
    private void drawSummaryFreeBetStakeRow(@Nonnull LayoutInflater inflater,
                                            @Nonnull ViewGroup containerView,
                                            StringIds stakeId,
                                            String value) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_stake_free_bet_row, null, false);
        TextView titleView = summaryRow.findViewById(R.id.bet_placement_bet_title_left);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_value);
        String title = "";
        if (stakeId == StringIds.TOTAL_STAKE_FREE_BET) {
            title = containerView.getResources().getString(R.string.bs_total);
        }
        int state = (title == null || title.isEmpty()) ? View.GONE : View.VISIBLE;
        titleView.setVisibility(state);
        titleView.setText(title);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * valueId replaces the value view's inflated id, and showTotalValue makes both title and value
     * bold.
     */
    private void drawSummaryStakeRow(@Nonnull Context context,
                                    @Nonnull LayoutInflater inflater,
                                    @Nonnull ViewGroup containerView,
                                    String title,
                                    String value,
                                    boolean showTotalValue,
                                    int valueId) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_stake_row, null, false);
        TextView titleView = summaryRow.findViewById(R.id.bet_placement_bet_title);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_value);
        valueView.setId(valueId);

        if(showTotalValue) {
            Typeface boldFont = Brand.getFontStyle().getBoldFont(context);
            titleView.setTypeface(boldFont);
            valueView.setTypeface(boldFont);
        }
        titleView.setText(title);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void drawSummaryAccaBoostRow(@Nonnull LayoutInflater inflater,
                                    @Nonnull ViewGroup containerView,
                                    String title,
                                    String value) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_acca_boost_row, null, false);
        TextView titleView = summaryRow.findViewById(R.id.bet_placement_bet_title);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_value);

        titleView.setText(title);
        valueView.setText(value);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The cast needs the title's background to be a GradientDrawable, otherwise it throws
        // ClassCastException. The fill is then set to the accent colour.
        GradientDrawable drawable = (GradientDrawable) titleView.getBackground();
        drawable.setColor(ContextCompat.getColor(titleView.getContext(), R.color.sb_colour_accent));
    }

    /**
     * Each bet id row sets its value view id to summary_bet_id_value, so several bet ids give
     * several views with that id.
     */
    protected void drawSummaryBetIdRow(@Nonnull LayoutInflater inflater,
                                            @Nonnull ViewGroup containerView,
                                            String betId) {
        View summaryRow = inflater.inflate(R.layout.view_bet_placement_bet_id_row, null, false);
        TextView valueView = summaryRow.findViewById(R.id.bet_placement_bet_value);
        valueView.setId(R.id.summary_bet_id_value);
        valueView.setText(betId);
        containerView.addView(summaryRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Holder extends TypedViewHolder {

        /**
         * The only view the holder keeps, because every row inside it is rebuilt on bind.
         */
        final ViewGroup mContainer;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mContainer = itemView.findViewById(R.id.bet_placement_summary_container);
        }

    }
}
