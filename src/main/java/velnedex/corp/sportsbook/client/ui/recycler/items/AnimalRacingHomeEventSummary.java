/*
 * Builds and binds a home-screen card for an animal race: a header, a fixed number of selection
 * rows separated by dividers, and a full-market link. On bind the header is filled first. Each row
 * then shows one of three things: the participants of a race that is off or resulted, with
 * starting prices; the first market's selections, with live odds and click handlers; or nothing,
 * when there is neither. Subclasses choose the row count and the row holder type. Clicks go to a
 * weakly held listener, so they are dropped once that listener has been garbage collected.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.client.ui.view.HorseRacingMarketResultSelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AnimalRacingHomeEventSummary<VH extends AnimalRacingHomeEventSummary.Holder<? extends AnimalRacingHomeEventSummary.SelectionHolder>, L extends AnimalRacingHomeEventSummary.Listener>
    implements RecyclerItem<VH>, RecyclerItemUpdatableEvent {
    /**
     * Replaced by updateEvent; the click lambdas read this field when they fire, so they report
     * the latest event rather than the one that was bound.
     */
    protected Event mEvent;
    /**
     * Held weakly so this item does not keep the listener alive; see notifyListener.
     */
    private final WeakReference<L> mListener;
    private RecyclerItemHorseRacingSummary.SummaryListener mSummaryListener;
    /**
     * Optional override of the rows shown in market mode; when it is null, the first market's own
     * selection list is used.
     */
    private List<Selection> mMarketSelections;
    /**
     * Read when an odds click fires and passed to onAnimalRacingOddsClicked; it stays null if
     * setBetSource was never called.
     */
    protected BetSource mBetSource;

    AnimalRacingHomeEventSummary(final Event event, final L listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        mEvent = event;
        mListener = new WeakReference<>(listener);
        mSummaryListener = summaryListener;
    }

    void setMarketSelections(List<Selection> marketSelections) {
        mMarketSelections = marketSelections;
    }

    void setBetSource(BetSource betSource) {
        mBetSource = betSource;
    }

    AnimalRacingHomeEventSummary(final Event event, final L listener) {
        this(event, listener, null);
    }

    @Override
    public void updateEvent(Event eventData) {
        mEvent = eventData;
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }

    /**
     * Picks the row mode. The race-off-or-result check comes first, so a resulted race that still
     * has a market shows its active sorted participants without betting. Otherwise the first
     * market's selections, or the override, are shown. With no first market, every row is hidden.
     */
    public void buildSelections(VH holder) {
        if (mEvent.isRaceOffOrResult()) {
            buildParticipantSelections(holder, mEvent.getActiveSortedParticipants());
        } else if (mEvent.getFirstMarket() != null) {
            buildMarketSelections(holder, mMarketSelections == null ? mEvent.getFirstMarket().getSelectionsList() : mMarketSelections);
        } else {
            for (SelectionHolder selectionHolder : holder.selectionHolders) {
                selectionHolder.setVisibility(false);
            }
        }
    }

    /**
     * The full-market click handler is set again on every bind, so a recycled holder never keeps a
     * handler from an earlier item.
     */
    @Override
    public void onBindViewHolder(VH holder, int position, RecyclerView recyclerView) {
        holder.headerHolder.bind(mEvent, mSummaryListener);
        buildSelections(holder);

        holder.viewFullMarket.setOnClickListener(view -> notifyListener(listener -> listener.onFullMarketClicked(mEvent)));
    }

    /**
     * Fills slots in order, one participant per slot, with marker numbers starting at 1; slots
     * past the participant count are hidden. For example, 3 slots and 2 participants give markers
     * 1 and 2 and a hidden third slot. A null entry in the list gets an empty name and no price.
     */
    void buildParticipantSelections(VH holder, List<Participant> participants) {
        int selectionOffset = 0;
        for (; selectionOffset < holder.getSelectionsCount(); selectionOffset++) {
            SelectionHolder selectionHolder = holder.selectionHolders.get(selectionOffset);
            if (selectionOffset < participants.size()) {
                Participant participant = participants.get(selectionOffset);
                // bind is called as suspended and with no selection, so setupName leaves the name
                // empty; the lines below fill it from the participant.
                selectionHolder.bind(selectionOffset + 1, true, mEvent.getRacePeriodId(), null, participant);
                Participant.HorseData data = null;
                // Handlers are cleared because a recycled holder may still carry the ones set in
                // market mode, which leaves participant rows with no click handlers.
                selectionHolder.setOnOddsClickedListener(null);
                selectionHolder.setOnSelectionClickedListener(null);
                if (participant != null) {
                    selectionHolder.selectionName.setText(participant.getName());
                    data = participant.getHorseData();
                } else {
                    selectionHolder.selectionName.setText("");
                }
                // The starting price appears only when the horse data has a non-empty one;
                // otherwise the odds view is made INVISIBLE, which keeps its space in the row.
                if ((data != null) && (!Strings.isNullOrEmpty(data.getStartingPrice()))) {
                    selectionHolder.odds.setValue(data.getStartingPrice());
                    selectionHolder.odds.setVisibility(View.VISIBLE);
                } else {
                    selectionHolder.odds.setVisibility(View.INVISIBLE);
                }

                // Forces the odds view into a disabled, inactive, unselected look, whatever state
                // the recycled holder had before.
                selectionHolder.odds.setDisabledNoLock(true);
                selectionHolder.odds.setActivated(false);
                selectionHolder.odds.setSelected(false);
                selectionHolder.odds.applyCurrentActivatedState(false);
            } else {
                selectionHolder.setVisibility(false);
            }
        }
    }

    /**
     * Fills slots with selections in list order, with markers from 1; a null list, or any slot
     * past its end, is hidden. A row is bound as suspended when its selection, the first market or
     * the event is suspended, or when the event has no first market.
     */
    void buildMarketSelections(VH holder, List<Selection> selections) {
        int selectionOffset = 0;
        for (; selectionOffset < holder.getSelectionsCount(); selectionOffset++) {
            if (selections != null && selectionOffset < selections.size()) {
                // Read again on each pass and captured by the click lambdas below, so a click
                // reports the market seen at bind time, while the event comes from mEvent at click
                // time.
                Market market = mEvent.getFirstMarket();
                Selection selection = selections.get(selectionOffset);
                // Made visible first because participant mode may have left this recycled holder's
                // odds view INVISIBLE.
                holder.selectionHolders.get(selectionOffset).odds.setVisibility(View.VISIBLE);
                // The participant is looked up on the event by the selection's participant id, for
                // the jersey and form details.
                holder.selectionHolders.get(selectionOffset).bind(selectionOffset + 1,
                    (selection.isSuspended()) || (market == null) || market.isSuspended() || mEvent.isSuspended(),
                    mEvent.getRacePeriodId(),
                    selection,
                    mEvent.getParticipant(selection.getParticipantId()));

                holder.selectionHolders.get(selectionOffset).setOnOddsClickedListener(
                    view -> notifyListener(listener -> listener.onAnimalRacingOddsClicked(mEvent, market, selection, mBetSource)));

                holder.selectionHolders.get(selectionOffset).setOnSelectionClickedListener(
                    view -> notifyListener(listener -> listener.onSelectionClicked(mEvent, market, selection)));
            } else {
                holder.selectionHolders.get(selectionOffset).setVisibility(false);
            }
        }
    }

    @Override
    public String getId() {
        return mEvent.getId();
    }

    /**
     * Runs the action only while the weakly held listener is still reachable; otherwise the click
     * is silently dropped.
     */
    void notifyListener(final CollectionUtils.Runnable<L> listenerRunnable) {
        final L listener = mListener.get();
        if (listener != null) {
            listenerRunnable.run(listener);
        }
    }

    /**
     * Builds the whole card in code inside the item view, which is cast to a LinearLayout and set
     * vertical. The order is: header, divider, then each row followed by its own divider, then the
     * full-market view. getSelectionsCount and createSelectionHolder are called from this
     * constructor, before a subclass's own constructor body runs, so their overrides must not rely
     * on subclass fields.
     */
    static abstract class Holder<SH extends SelectionHolder> extends TypedViewHolder {
        /**
         * Not final because onCreateHeader assigns it during construction, and that method may be
         * overridden.
         */
        RecyclerItemHorseRacingSummary.Holder headerHolder;
        final List<SH> selectionHolders;
        final View viewFullMarket;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            Context context = itemView.getContext();
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            onCreateHeader(LayoutInflater.from(context), root);
            addDivider(root);
            // The index of each holder in this list is the slot index the build methods use, and
            // the list size equals getSelectionsCount.
            selectionHolders = new ArrayList<>(getSelectionsCount());
            for (int i = 0; i < getSelectionsCount(); i++) {
                View selectionView = LayoutInflater.from(context).inflate(R.layout.list_item_horse_racing_market_result, root, false);
                selectionHolders.add(createSelectionHolder(selectionView));
                root.addView(selectionView);
                addDivider(root);
            }
            viewFullMarket = createFullMarketView(context);
            root.addView(viewFullMarket);
            root.setBackgroundResource(R.drawable.sport_item_default);
        }

        protected View createFullMarketView(Context context) {
            return RecyclerItemOutright.createViewFullMarketText(context);
        }

        abstract SH createSelectionHolder(View itemView);

        void onCreateHeader(LayoutInflater inflater, ViewGroup root) {
            View header = inflater.inflate(R.layout.list_item_horse_racing_summary, root, false);
            headerHolder = new RecyclerItemHorseRacingMEVSummary.Holder(header);
            root.addView(header);
        }

        abstract int getSelectionsCount();

        /**
         * Adds a full-width divider whose height comes from a dimension resource; it is added once
         * after the header and once after each row.
         */
        void addDivider(ViewGroup root) {
            View divider = new View(root.getContext());
            divider.setBackgroundResource(R.drawable.next_race_summary_divider);
            root.addView(divider, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                root.getContext().getResources().getDimensionPixelSize(R.dimen.horse_racing_home_race_divider_item_height)));
        }
    }

    /**
     * Holds one row's views. The jersey icon is resized in the constructor through overridable
     * getters, so subclasses can change its size and left margin. The cast to MarginLayoutParams
     * requires the icon's parent to give it margin-capable params.
     */
    public static class SelectionHolder extends TypedViewHolder {
        protected final AppCompatImageView jerseyIcon;
        protected final TextView selectionName;
        protected final TextView details3;
        protected final HorseRacingMarketResultSelectionView odds;
        protected final TextView posText;
        public final View collapseButtonTouchArea;
        public final FontIconView collapseButton;

        public SelectionHolder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            jerseyIcon = itemView.findViewById(R.id.horse_racing_jersey_icon);
            selectionName = itemView.findViewById(R.id.horse_racing_option_name);
            details3 = itemView.findViewById(R.id.horse_racing_option_details_3);
            odds = itemView.findViewById(R.id.horse_racing_selection);
            posText = itemView.findViewById(R.id.horse_racing_result_position);
            collapseButtonTouchArea = itemView.findViewById(R.id.horse_racing_result_collapse_button_selection_area);
            collapseButton = collapseButtonTouchArea.findViewById(R.id.horse_racing_result_collapse_button);

            jerseyIcon.getLayoutParams().height = getJerseyIconHeight();
            jerseyIcon.getLayoutParams().width = getJerseyIconWidth();
            ((ViewGroup.MarginLayoutParams) jerseyIcon.getLayoutParams()).leftMargin = getJerseyIconLeftMargin();
        }

        /**
         * Makes the row visible before filling it, so a row hidden by an earlier bind reappears;
         * it then fills form info, name, odds and jersey in that order.
         */
        public void bind(int markerNumber, boolean suspended, String racePeriodId, Selection selection, Participant participant) {
            setVisibility(true);
            setupParticipantInfo(racePeriodId, selection, participant, markerNumber);
            setupName(selection, participant);
            setupOdds(selection, participant, suspended);
            displayJerseyIcon(markerNumber, selection, participant);
        }

        protected int getJerseyIconHeight() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_jersey_icon_height);
        }

        protected int getJerseyIconWidth() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_jersey_icon_width);
        }

        protected int getJerseyIconLeftMargin() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.horse_racing_jersey_icon_margin_left);
        }

        /**
         * Writes the last-positions abbreviation, a space, then the participant's last race
         * positions. It writes "-" instead when there is no participant, no horse data or an empty
         * positions string. Only the participant argument is read.
         */
        public void setupParticipantInfo(String racePeriodId, Selection selection, Participant participant, int markerNumber) {
            Resources resources = itemView.getResources();
            StringBuilder otherInfoStringBuider = new StringBuilder(resources.getString(R.string.horse_racing_last_positions_abbreviation));
            otherInfoStringBuider.append(" ");
            if (participant != null && participant.getHorseData() != null) {
                String lastPositions = participant.getHorseData().getLastRacesPositionsString();
                otherInfoStringBuider.append(Strings.isNullOrEmpty(lastPositions) ? "-" : lastPositions);
            } else
                otherInfoStringBuider.append("-");
            details3.setText(otherInfoStringBuider);
        }

        public void setupName(Selection selection, Participant participant) {
            selectionName.setText(selection != null ? selection.getName() : "");
        }

        /**
         * Picks the odds text by case. Starting-price selections show the SP abbreviation.
         * Without-odds selections show W/O and are never activated. All others show odds in the
         * user's chosen format. Outside the W/O case, the view is activated only when the row is
         * not suspended and the selection is not removed. With no selection but a participant, it
         * shows the participant's starting price, as in participant mode. With neither, only the
         * selected state is reset.
         */
        public void setupOdds(Selection selection, Participant participant, boolean suspended) {
            ClientContext clientContext = ClientContext.getInstance();
            ISettings settings = clientContext.getUserDataManager().getSettings();

            if (selection != null) {
                odds.setDisabledNoLock(false);
                if (selection.isStartingPriceOdds()) {
                    odds.setDisabledBettingWO(false);
                    odds.setValue(itemView.getResources().getString(R.string.horse_racing_starting_price_abbreviation));
                    odds.setActivated(!suspended && !selection.isRemoved());
                } else {
                    if (selection.isWithoutOdds()) {
                        odds.setDisabledBettingWO(true);
                        odds.setValue("W/O");
                        odds.setActivated(false);
                    } else {
                        odds.setDisabledBettingWO(false);
                        odds.setValue(selection.getFormattedOdds(settings.getOddsFormat()));
                        odds.setActivated(!suspended && !selection.isRemoved());
                    }
                }
                // Passes the selection's change indicator, together with a callback that copies
                // the current odds value into the selection's previous odds value.
                odds.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
            } else if (participant != null) {
                odds.setDisabledNoLock(true);
                odds.setActivated(false);

                Participant.HorseData data = participant != null ? participant.getHorseData() : null;
                if ((data != null) &&
                    (!Strings.isNullOrEmpty(data.getStartingPrice()))) {
                    odds.setValue(data.getStartingPrice());
                    odds.setVisibility(View.VISIBLE);
                } else {
                    odds.setVisibility(View.INVISIBLE);
                }
            }

            // The selected look follows the betslip: it is on only when the betslip holds this
            // selection's id, and off for rows with no selection.
            if (selection == null) {
                odds.setSelected(null, false);
            } else {
                odds.setSelected(selection.getId(), clientContext.getBetslip().containsID(selection.getId()));
            }
        }

        /**
         * Uses the horse data's silk URL, or null when the participant or its horse data is
         * missing, and passes the jersey_image drawable to GraphicUtils along with it.
         */
        protected void displayJerseyIcon(int markerNumber, Selection selection, Participant participant) {
            String imageUrl = null;
            if (participant != null && participant.getHorseData() != null) {
                imageUrl = participant.getHorseData().getSilkUrl();
            }
            GraphicUtils.displayRecyclerItemImage(jerseyIcon, imageUrl, R.drawable.jersey_image);
        }

        /**
         * Uses INVISIBLE rather than GONE, so a hidden row keeps its height and the card stays the
         * same size whatever the number of runners.
         */
        public void setVisibility(boolean visible) {
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setOnOddsClickedListener(View.OnClickListener clickListener) {
            odds.setOnClickListener(clickListener);
        }

        /**
         * The whole row is the click target for a selection.
         */
        public void setOnSelectionClickedListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Receives the card's clicks; each call is made only while the listener is still weakly
     * reachable.
     */
    public interface Listener {
        void onAnimalRacingOddsClicked(Event event, Market market, Selection selection, BetSource mBetSource);

        void onSelectionClicked(Event event, Market market, Selection selection);

        void onFullMarketClicked(Event event);
    }
}
