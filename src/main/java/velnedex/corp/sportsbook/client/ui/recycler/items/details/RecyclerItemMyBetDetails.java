/*
 * Binds one row of a bet-details list, where each row shows a single selection of a placed bet.
 * onBindViewHolder reads the selection, its parent bet and the selection's event (which may be
 * null) from a MyBetDetailItemData, then runs a fixed sequence of bind steps. Each step sets text,
 * visibility and click handlers on views that the Holder looks up once. Race-cast bet types,
 * animal-racing sports and the YOURBET type swap in other content or hide views. Clicks go to a
 * weakly held Listener, so each handler checks that it still exists before calling it.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.details;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.NetworkTime;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemWithRedCards;
import velnedex.corp.sportsbook.client.ui.recycler.items.ViewHolderWithRedCards;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.data.MyBetDetailItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;

import java.lang.ref.WeakReference;

/**
 * Recycler item of my bet details
 */
public class RecyclerItemMyBetDetails extends RecyclerItemWithRedCards<RecyclerItemMyBetDetails.Holder> {

    /**
     * Holds the row's selection (selectionData), its parent bet (myBetData) and the selection's
     * position in that bet (selectionIndex), which bindDivider uses.
     */
    private final MyBetDetailItemData mBetData;
    /**
     * Held weakly so this item does not keep the listener alive; every use calls get() and skips
     * the callback when it returns null.
     */
    private final WeakReference<Listener> mListener;

    public RecyclerItemMyBetDetails(MyBetDetailItemData data, Listener listener) {
        this.mBetData = data;
        this.mListener = new WeakReference<>(listener);
    }

    @Override
    public String getId() {
        return mBetData.getId();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BETS_DETAILS;
    }

    /**
     * The order of these calls matters. bindBOG can overwrite the odds text that bindOdds sets,
     * and bindExtraPlaces can override the each-way terms view that bindEachWay sets. Reordering
     * these pairs changes what is shown.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull RecyclerView recyclerView) {
        // May be null; the scoreboard, visualisation and video steps each handle a null event by
        // hiding or simplifying their views.
        Event event = mBetData.selectionData.getEvent();

        bindLeagueTitle(holder);
        bindSelectionName(holder);
        bindMarketName(holder);
        bindEventName(holder);
        bindScoreboard(holder, event);
        bindOdds(holder);
        bindStatus(holder);

        // Runs after bindOdds because it may replace holder.odds with the original odds.
        bindBOG(holder);

        bindRule4Deduction(holder);
        bindEachWay(holder);
        // Runs after bindEachWay so that, for a bet with extra places but no each-way, the terms
        // view is shown empty rather than left hidden.
        bindExtraPlaces(holder);
        bindRaceResult(holder);
        bindRaceCastLegs(holder);

        bindVizButton(holder, event);
        bindVideoButton(holder, event);
        bindDivider(holder);
    }

    private void bindLeagueTitle(@NonNull Holder holder){
        // The sport icon is text: a string resolved from the Sports enum through the client's
        // resources provider.
        holder.sportIcon.setText(ClientContext.getInstance().getResourcesProvider().stringFromEnum(Sports.getSport(mBetData.selectionData.getSportId())));

        final Event event = mBetData.selectionData.getEvent();

        String leagueName = mBetData.selectionData.getLeagueName();
        // For race casts and animal racing, the title shows the event name instead of the league,
        // and a click opens the event rather than the league.
        if (mBetData.myBetData.getBetType().isRaceCast() || Sports.getSport(this.mBetData.selectionData.getSportId()).isAnimalRacing) {
            leagueName = mBetData.selectionData.getEventItemDisplayName();

            if (event != null) {
                holder.leagueName.setOnClickListener(v -> {
                    Listener listener = mListener.get();
                    if (listener != null) {
                        listener.onEventNameClicked(event);
                    }
                });
            } else {
                // Cleared explicitly because a recycled holder may still carry a listener from an
                // earlier binding.
                holder.leagueName.setOnClickListener(null);
            }
        } else {

            if (event != null) {
                holder.leagueName.setOnClickListener(v -> {
                    Listener listener = mListener.get();
                    // Re-reads the event at click time, so a selection whose event became null
                    // after binding does not trigger league navigation.
                    if (listener != null && mBetData.selectionData.getEvent() != null) {
                        listener.onLeagueNameClicked(mBetData.selectionData);
                    }
                });
            } else {
                holder.leagueName.setOnClickListener(null);
            }
        }
        holder.leagueName.setText(leagueName);
    }

    private void bindSelectionName(@NonNull Holder holder) {
        // Race casts hide the single selection name because bindRaceCastLegs lists every leg
        // instead.
        if (mBetData.myBetData.getBetType().isRaceCast()) {
            holder.selectionName.setVisibility(View.GONE);
        } else {
            holder.selectionName.setVisibility(View.VISIBLE);

            String selectionDisplayName;

            // A YOURBET row shows a title generated from the whole bet instead of the selection
            // name.
            if (mBetData.myBetData.getBetType() == MyBetType.YOURBET) {
                selectionDisplayName = mBetData.myBetData.generateTitle(ClientContext.getInstance());
            } else {
                selectionDisplayName = mBetData.selectionData.getSelectionDisplayName();
            }

            holder.selectionName.setText(selectionDisplayName);
        }
    }

    private void bindMarketName(@NonNull Holder holder) {
        if (mBetData.myBetData.getBetType().isRaceCast() || mBetData.myBetData.getBetType() == MyBetType.YOURBET) {
            holder.marketName.setVisibility(View.GONE);
        } else {
            holder.marketName.setVisibility(View.VISIBLE);
            holder.marketName.setText(mBetData.selectionData.getMarketDisplayName());
        }
    }

    private void bindEventName(@NonNull Holder holder) {
        // Hidden in the same cases where bindLeagueTitle already shows the event name in the
        // title.
        if (mBetData.myBetData.getBetType().isRaceCast() || Sports.getSport(this.mBetData.selectionData.getSportId()).isAnimalRacing) {
            holder.eventName.setVisibility(View.GONE);
        } else {
            holder.eventName.setVisibility(View.VISIBLE);
            holder.eventName.setText(mBetData.selectionData.getEventItemDisplayName());

            final Event event = mBetData.selectionData.getEvent();
            final View.OnClickListener listener;
            // No click handler is set for a missing or removed event, and passing null clears any
            // handler left from an earlier binding.
            if (event == null || event.isRemoved()) {
                listener = null;
            } else {
                listener = v -> {
                    Listener listener_ = mListener.get();
                    if (listener_ != null) {
                        listener_.onEventNameClicked(event);
                    }
                };
            }
            holder.eventName.setOnClickListener(listener);
        }
    }

    private void bindScoreboard(@NonNull Holder holder, @Nullable Event event) {
        final Context context = holder.itemView.getContext();

        final MyBetData.SelectionData selection = mBetData.selectionData;
        // When red-card data exists, its scoreboard text replaces the selection's plain scoreboard
        // string.
        final FootballScoreboard.Data redCardsData = mBetData.selectionData.getRedCardsData();

        if (selection.showScoreboard()) {
            final String scoreboard;

            if (redCardsData == null) {
                scoreboard = mBetData.selectionData.getScoreboard();
            } else {
                scoreboard = redCardsData.scoreboardText;
            }

            holder.scoreboard.setVisibility(View.VISIBLE);
            // The match timer is passed only when an event exists; otherwise the view gets null.
            holder.scoreboard.setText(scoreboard, event == null ? null : event.getMatchTimer());
            // The live colour is used when the scoreboard is in play; otherwise the normal colour
            // is used.
            holder.scoreboard.setTextColor(ContextCompat.getColor(context, selection.isScoreboardInPlay() ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard));
        } else {
            holder.scoreboard.setVisibility(View.GONE);
        }

        // Runs even when the scoreboard is hidden, and receives null when there is no red-card
        // data.
        setupScoreBoard(holder, redCardsData);
    }

    private void bindOdds(@NonNull Holder holder){
        // Starts from the selection's odds. A YOURBET row uses the bet-level odds instead, and a
        // race cast shows an empty string.
        String displayOdds = mBetData.selectionData.getDisplayOdds();

        if (mBetData.myBetData.getBetType() == MyBetType.YOURBET) {
            displayOdds = mBetData.myBetData.getDisplayOdds();
        } else if (mBetData.myBetData.getBetType().isRaceCast()) {
            displayOdds = "";
        }

        holder.odds.setText(displayOdds);

    }

    private void bindStatus(@NonNull Holder holder){
        MyBetType type = mBetData.myBetData.getBetType();

        // YOURBET always has a blank status. Other types show the settlement status with its
        // colour, unless the bet is a race cast or the status is UNDEFINED or CASHED_OUT.
        switch (type) {
            case YOURBET:
                holder.status.setText("");
                break;
            default:
                MyBetSettlementStatus status = mBetData.selectionData.getSettlementStatus();
                if (!type.isRaceCast() && status != MyBetSettlementStatus.UNDEFINED && status != MyBetSettlementStatus.CASHED_OUT) {
                    final Context context = holder.itemView.getContext();
                    holder.status.setText(ResourceIdHolder.stringFromEnum(status, context));
                    // The colour is set only in this branch; the blank branches leave the earlier
                    // colour in place, but with empty text.
                    holder.status.setTextColor(ResourceIdHolder.colorFromEnum(status, context));
                } else{
                    holder.status.setText("");
                }
        }
    }

    private void bindBOG(@NonNull Holder holder) {
        MyBetData.BOGData bet = mBetData.selectionData.getBOGData();

        // The badge and info icon appear only when BOG data exists and its placement condition
        // holds. The badge's text changes to the applied wording once BOG was applied at
        // settlement.
        boolean isBetAppliedInBetSuccessful = bet != null && bet.isPlacementCondition();
        holder.bogBadge.setVisibility(isBetAppliedInBetSuccessful ? View.VISIBLE : View.GONE);
        holder.bogBadge.setText(bet != null && bet.isAppliedInSettlement() ? R.string.my_bets_best_odds_guaranteed_applied : R.string.horse_racing_best_odds_guaranteed);

        holder.bogInfoIcon.setVisibility(isBetAppliedInBetSuccessful ? View.VISIBLE : View.GONE);

        // This applies only when BOG was applied at settlement and the original odds are non-empty
        // and differ from the current odds. Example: original "5/1" and current "4/1": holder.odds
        // shows "5/1", and bogOdds shows "4/1" with the strike-through set in Holder.
        if (isBetAppliedInBetSuccessful && bet.isAppliedInSettlement() && !Strings.isNullOrEmpty(bet.getOriginalDisplayOdds()) && !bet.getOriginalDisplayOdds().equals(mBetData.selectionData.getDisplayOdds())) {
            holder.bogOdds.setVisibility(View.VISIBLE);
            holder.bogOdds.setText(mBetData.selectionData.getDisplayOdds());

            // Overwrites the text that bindOdds set a moment earlier.
            holder.odds.setText(bet.getOriginalDisplayOdds());
        } else {
            holder.bogOdds.setVisibility(View.GONE);
        }

        // The handler is attached even when the icon is hidden; a click only reaches the listener
        // if it still exists.
        holder.bogInfoIcon.setOnClickListener(v -> {
            Listener listener = mListener.get();
            if (listener != null) {
                listener.onBogIconClicked();
            }
        });
    }

    private void bindRule4Deduction(@NonNull Holder holder){
        if (!Strings.isNullOrEmpty(mBetData.selectionData.getRule4Deduction())) {
            // Wraps the deduction as a star followed by the value in brackets; for example, "15"
            // becomes "*(15)".
            holder.rule4Deduction.setText(new StringBuilder().append("*").append("(").append(mBetData.selectionData.getRule4Deduction()).append(")"));
            holder.rule4Deduction.setVisibility(View.VISIBLE);
        } else {
            holder.rule4Deduction.setVisibility(View.GONE);
        }
    }

    private void bindRaceResult(@NonNull Holder holder){
        holder.raceResults.setVisibility(mBetData.selectionData.isRaceResultsAvailable() ? View.VISIBLE : View.GONE);
    }

    private void bindDivider(@NonNull Holder holder){
        // Hidden on the bet's last selection or when the race-results view is shown. Example: with
        // 3 selections, index 2 hides the divider and indexes 0 and 1 show it, unless race results
        // are available.
        holder.divider.setVisibility(mBetData.selectionIndex != mBetData.myBetData.getSelections().size() - 1 && !mBetData.selectionData.isRaceResultsAvailable()
                ? View.VISIBLE : View.GONE);
    }

    private void bindEachWay(@NonNull Holder holder){
        if (mBetData.myBetData.isEachWay()) {
            // ACCA and SYSTEM bets hide the each-way title but still show the terms.
            boolean isVisible = mBetData.myBetData.getBetType() != MyBetType.ACCA && mBetData.myBetData.getBetType() != MyBetType.SYSTEM;
            holder.ewTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.ewTerms.setVisibility(View.VISIBLE);
            holder.ewTerms.setText(mBetData.selectionData.getEWTerms(ClientContext.getInstance()));
        } else {
            holder.ewTitle.setVisibility(View.GONE);
            holder.ewTerms.setVisibility(View.GONE);
        }
    }

    private void bindExtraPlaces(@NonNull Holder holder){
        // Extra places text
        if (mBetData.myBetData.isExtraPlaces()) {
            holder.extraPlace.setVisibility(mBetData.selectionData.isExtraPlace() ? View.VISIBLE : View.GONE);

            // Shows an empty terms view. Without this branch, the view stays hidden by bindEachWay
            // for bets that are not each-way.
            if (!mBetData.myBetData.isEachWay()) {
                holder.ewTerms.setVisibility(View.VISIBLE);
                holder.ewTerms.setText("");
            }
        } else {
            holder.extraPlace.setVisibility(View.GONE);
        }
    }

    private void bindRaceCastLegs(@NonNull Holder holder){
        if (mBetData.myBetData.getBetType().isRaceCast()) {
            StringBuilder raceCastSelectionText = new StringBuilder();

            // Builds the text from every selection of the bet, not only this row's, joined by
            // newlines with none at the end. Example: legs A, B and C give "A\nB\nC".
            for (int i = 0; i < mBetData.myBetData.getSelections().size(); i++) {
                MyBetData.SelectionData selection_ = mBetData.myBetData.getSelections().get(i);

                raceCastSelectionText.append(selection_.getSelectionDisplayName());

                if (i < mBetData.myBetData.getSelections().size() - 1) {
                    raceCastSelectionText.append("\n");
                }
            }

            holder.raceCastLegs.setText(raceCastSelectionText.toString());
            holder.raceCastLegs.setVisibility(View.VISIBLE);
        } else {
            holder.raceCastLegs.setVisibility(View.GONE);
        }
    }

    private void bindVideoButton(@NonNull Holder holder, @Nullable Event event){
        // Set data for viewHolder video button
        View.OnClickListener listener = null;
        // Hidden when the event is null, or when the event is not animal racing and either has no
        // video or is a virtual sport. A non-null animal-racing event always reaches the else
        // branch, even without video.
        if (event == null || !(event.isVideoAvailable() && !Sports.isVirtualSport(event.getSportId())) && !event.getSport().isAnimalRacing) {
            holder.iconVideo.setVisibility(View.GONE);
            holder.iconVideo.setTag(null);

            holder.iconVideo.setOnClickListener(null);
        } else {
            boolean canPlay;
            // Animal racing is playable only when video is available. Other sports become playable
            // once their start time is at or before the network time.
            if (event.getSport().isAnimalRacing) {
                canPlay = event.isVideoAvailable();
            } else {
                canPlay = event.getStartTime() <= NetworkTime.get().getTime();
            }

            // The button shows as selected only when the listener reports this event's video as
            // open and the video is playable.
            boolean isBroadcastVisible = mListener.get() != null && mListener.get().isVideoOpened(event.getId());

            holder.iconVideo.setText(event.getSport().isAnimalRacing ? R.string.gs_icon_generic_broadcast : R.string.gs_icon_live_broadcast_unselected);
            holder.iconVideo.setBackground(holder.iconVideo.getResources().getDrawable(event.getSport().isAnimalRacing ? R.drawable.video_button_bkg_animal : R.drawable.video_button_bkg));
            holder.iconVideo.setSelected(isBroadcastVisible && canPlay);
            holder.iconVideo.setVisibility(View.VISIBLE);
            // Stores the event on the button; the null branch clears the tag so a recycled view
            // does not keep a stale event.
            holder.iconVideo.setTag(event);
            holder.iconVideo.setEnabled(canPlay);
            holder.iconVideo.setClickable(canPlay);

            // When the video cannot be played, the listener stays null, so setOnClickListener
            // removes any earlier handler.
            if (canPlay) {
                listener = ___ -> {
                    Listener listener_ = mListener.get();
                    if (listener_ != null) {
                        listener_.toggleVideoButton(event);
                    }
                };
            }
            holder.iconVideo.setOnClickListener(listener);
        }
    }

    private void bindVizButton(@NonNull Holder holder, @Nullable Event event){
        // Set data for viewHolder Viz button
        if (event == null || !event.isVisAvailable()) {
            holder.iconViz.setVisibility(View.GONE);
            holder.iconViz.setOnClickListener(null);
        } else {
            // Asks the listener whether the visualisation for this event is open, treating a
            // missing listener as closed.
            boolean isShowViz = mListener.get() != null && mListener.get().isVizOpened(event.getId());
            holder.iconViz.setSelected(isShowViz);
            holder.iconViz.setVisibility(View.VISIBLE);
            holder.iconViz.setOnClickListener(__ -> {
                Listener listener_ = mListener.get();
                if (listener_ != null) {
                    listener_.toggleVizButton(event);
                }
            });
        }
    }

    /**
     * Callbacks for the row's clicks. The two is...Opened queries are read at bind time to set the
     * selected state of the video and visualisation buttons.
     */
    public interface Listener {
        void toggleVideoButton(Event event);

        boolean isVideoOpened(String eventId);

        void toggleVizButton(Event event);

        boolean isVizOpened(String eventId);

        void onLeagueNameClicked(MyBetData.SelectionData selection);

        void onBogIconClicked();

        void onEventNameClicked(Event event);
    }

    /**
     * Caches every view of the row once, so the bind steps never search the view tree.
     */
    public static class Holder extends ViewHolderWithRedCards {

        final TextView status;

        final TextView sportIcon;
        final TextView leagueName;
        final TextView selectionName;
        final TextView bogBadge;
        final TextView bogInfoIcon;
        final TextView bogOdds;
        final TextView marketName;

        final TextView ewTitle;
        final TextView ewTerms;
        final TextView extraPlace;

        final TextView eventName;
        final PeriodTimerView scoreboard;

        final TextView rule4Deduction;
        final TextView raceCastLegs;
        final TextView iconVideo;
        final TextView iconViz;
        final TextView odds;
        final TextView raceResults;
        final View divider;

        public Holder(View view, RecyclerItemType type) {
            super(view, type);
            status = view.findViewById(R.id.my_bet_details_status);

            sportIcon = view.findViewById(R.id.my_bet_details_sport_icon);
            leagueName = view.findViewById(R.id.my_bet_details_league_name);
            selectionName = view.findViewById(R.id.my_bet_details_selection_name);
            bogBadge = view.findViewById(R.id.my_bet_details_bog);
            bogInfoIcon = view.findViewById(R.id.my_bet_details_bog_info);
            bogOdds = view.findViewById(R.id.my_bet_details_bog_info_odds);
            marketName = view.findViewById(R.id.my_bet_details_market_name);

            ewTitle = view.findViewById(R.id.my_bet_details_ew_title);
            ewTerms = view.findViewById(R.id.my_bet_details_ew_terms);
            extraPlace = view.findViewById(R.id.my_bet_details_extra_places);

            eventName = view.findViewById(R.id.my_bet_details_event_name);
            scoreboard = view.findViewById(R.id.my_bet_details_scoreboard);
            rule4Deduction = view.findViewById(R.id.my_bet_details_rule4);
            raceCastLegs = view.findViewById(R.id.my_bet_details_forecast_legs);
            iconVideo = view.findViewById(R.id.my_bet_details_icon_video);
            iconViz = view.findViewById(R.id.my_bet_details_icon_viz);
            odds = view.findViewById(R.id.my_bet_details_odds);
            raceResults = view.findViewById(R.id.my_bet_details_race_result);
            divider = view.findViewById(R.id.my_bet_details_divider);

            // ORs in the strike-through flag, keeping the existing paint flags, so the odds this
            // view shows always appear struck out.
            bogOdds.setPaintFlags(bogOdds.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
