/*
 * Binds one lobby event card in a list: the names, sport icon, video button, score or versus text,
 * period and timer, league name, and up to three selection buttons for one chosen market.
 * onBindViewHolder stores the holder and position, fills the views, and then hands the selection
 * row to the inner TopEventsMarketLayout. That binder reads the same stored holder, event and
 * market id. Clicks on the card, league name, video button and selections go to the Listener with
 * tracking data. onClick and the market binder use the stored holder, so a bind must run first.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.NetworkTime;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.data.ItemClickData;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.MarketLayoutBinder;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.client.ui.view.LobbySelectionView;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.GeneralPairGameScoreboard;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/** Recycler item representing an event in the lobby */
public class RecyclerItemLobbyEvent implements RecyclerItem<RecyclerItemLobbyEvent.Holder>,
        View.OnClickListener,
        RecyclerItemUpdatableEvent {

    private final Listener mListener;
    /**
     * Event ids of the page, passed unchanged with each whole-card or Bet Now click.
     */
    private final Collection<String> mPageEventIds;

    /**
     * updateEvent replaces this without touching any view, so views show the new event only after
     * the next onBindViewHolder.
     */
    private Event mEvent;
    /**
     * Adapter position from the last bind, reported in the tracking data.
     */
    private int mPosition;
    /**
     * Holder from the last bind; onClick and the market binder both read it, so both need a bind
     * to have run.
     */
    private Holder mHolder;
    private final TopEventsMarketLayout mTopEventsMarketLayout;
    /**
     * Id of the market shown in the selection row; may be null.
     */
    private String mMarketId;
    /**
     * Fixed at construction; the video click asks the listener for the opposite of this state.
     */
    private boolean mIsVideoOpened;

    public RecyclerItemLobbyEvent(Event event, @Nullable String marketId, boolean isVideoOpened, Collection<String> pageEventIds, Listener listener) {
        mEvent = event;
        mMarketId = marketId;
        mIsVideoOpened = isVideoOpened;
        mPageEventIds = pageEventIds;
        mListener = listener;
        mTopEventsMarketLayout = new TopEventsMarketLayout();
    }

    /**
     * Builds new tracking data on each call from the event's first category, the market found by
     * mMarketId, the lobby page type, the last bound position and this item's type.
     */
    private ItemClickData baseTrackingData() {
        ItemClickData data = new ItemClickData();
        data.setLeague(mEvent.getCategory(0));
        data.setMarket(mEvent.findMarket(mMarketId));
        data.setPageType(PageType.LOBBY);
        data.setItemPosition(mPosition);
        data.setEvent(mEvent);
        data.setItemType(getType());
        return data;
    }

    @Override
    public void onClick(final View source) {
        // Only the three selection views are found here; any other source returns without
        // notifying the listener.
        int sourceIndex = mHolder.mSelections.indexOf(source);
        if (sourceIndex < 0) {
            return;
        }

        // A selection view in Bet Now mode opens the whole event; otherwise the SelectionWrapper
        // tag set in bindSelection supplies the market and selection.
        if (mHolder.mSelections.get(sourceIndex).isBetNow()) {
            mListener.onTopEventClicked(mEvent, mPageEventIds, baseTrackingData());
        } else {
            MarketLayoutBinder.SelectionWrapper data = (MarketLayoutBinder.SelectionWrapper) source.getTag();
            mListener.onTopEventSelectionClicked(mEvent, data.parentMarket, data.selection, baseTrackingData());
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        mHolder = holder;
        mPosition = position;
        Context context = mHolder.itemView.getContext();

        // Replaces the layout width with the width that PercentageWidthRecyclerAdapter computes
        // for this context.
        holder.itemView.getLayoutParams().width = PercentageWidthRecyclerAdapter.itemWidth(context);
        holder.itemView.setOnClickListener(v -> mListener.onTopEventClicked(mEvent, mPageEventIds, baseTrackingData()));

        // One listener is shared by the league arrow and the league name, so both report the
        // event's first category.
        View.OnClickListener leagueClickListener = v -> mListener.onTopEventLeagueNameClicked(mEvent.getCategory(0), mEvent, baseTrackingData());
        mHolder.mLeagueArrow.setOnClickListener(leagueClickListener);
        mHolder.mLeagueName.setOnClickListener(leagueClickListener);

        final boolean isInPlay = mEvent.inPlayReal();
        final boolean isFinished = mEvent.isFinished();
        // The in-play colour applies only while the event is in play and not finished; a finished
        // in-play event uses the normal participant colour.
        int textColor = ContextCompat.getColor(parent.getContext(), isInPlay && !isFinished
                ? R.color.scoreboard_mev_participant_text_color_in_play : R.color.recycler_event_participant);

        // Pair games show home and away names in the two-row view; other events show a single
        // event name. A missing participant gets an empty name.
        if (mEvent.isPairGame()) {
            Participant home = mEvent.getHomeParticipant();
            setParticipantText(mHolder.mName0, home == null ? "" : home.getName());
            mHolder.mName0.setTextColor(textColor);

            Participant away = mEvent.getAwayParticipant();
            setParticipantText(mHolder.mName1, away == null ? "" : away.getName());
            mHolder.mName1.setTextColor(textColor);
        } else {
            mHolder.mEventName.setText(mEvent.getName());
            mHolder.mEventName.setTextColor(textColor);
        }

        mHolder.mSportIcon.setText(ResourceIdHolder.stringFromEnum(mEvent.getSport(), context));

        // Exactly one of the two name areas is visible, and it matches the branch above.
        mHolder.mMultiParticipantView.setVisibility(mEvent.isPairGame() ? View.VISIBLE : View.GONE);
        mHolder.mEventName.setVisibility(mEvent.isPairGame() ? View.GONE : View.VISIBLE);

        // The video button appears only for pair games with video, and it works only once the
        // start time has passed by network time. For example, a start of 1000 at network time 999
        // gives a visible but disabled button.
        if (mEvent.isVideoAvailable() && mEvent.isPairGame()) {
            boolean isEnabled = mEvent.getStartTime() <= NetworkTime.get().getTime();

            mHolder.mVideoBtn.setEnabled(isEnabled);
            mHolder.mVideoBtn.setClickable(isEnabled);
            // Shows the opened state only while the button is usable.
            mHolder.mVideoBtn.setSelected(mIsVideoOpened && isEnabled);

            mHolder.mVideoBtn.setVisibility(View.VISIBLE);
            mHolder.mVideoBtn.setTag(mEvent);

            if (mListener != null) {
                mHolder.mVideoBtn.setOnClickListener(v -> {
                    // Passes the inverse of the opened state as the requested new state.
                    mListener.onTopEventVideoIconClicked(!mIsVideoOpened, mEvent, baseTrackingData());
                });
            }
        } else {
            // INVISIBLE keeps the button's space in the layout. Disabling it and clearing the tag
            // resets a recycled holder that earlier showed video.
            mHolder.mVideoBtn.setVisibility(View.INVISIBLE);
            mHolder.mVideoBtn.setSelected(false);
            mHolder.mVideoBtn.setEnabled(false);
            mHolder.mVideoBtn.setClickable(false);
            mHolder.mVideoBtn.setTag(null);
        }

        // The score defaults to the versus string; only the in-play football branch below replaces
        // it.
        String score = mHolder.mScore.getResources().getText(R.string.versus).toString();
        ClientContext cc = ClientContext.getInstance();

        if (isInPlay) {
            // A finished in-play event uses the period colour for both the score and the date.
            int scoreTextColor = isFinished ? R.color.sev_scoreboard_period : R.color.top_events_scoreboard_football_in_play;
            int dateTextColor = isFinished ? R.color.sev_scoreboard_period : R.color.top_events_scoreboard_date_in_play;

            mHolder.mScore.setTypeface(Brand.getFontStyle().getBoldFont(mHolder.mScore.getContext()));

            // Only football pair games show a numeric score. Scores {2, 1} give "2 : 1", while no
            // scoreboard or fewer than two scores keeps the versus text.
            if (mEvent.getSport() == Sports.Football && mEvent.isPairGame()) {
                GeneralPairGameScoreboard gpgs = (GeneralPairGameScoreboard) mEvent.getScoreboard();
                if (gpgs != null && gpgs.getMEVScores().length >= 2) {
                    score = gpgs.getMEVScores()[0] + " : " + gpgs.getMEVScores()[1];
                }
                mHolder.mDate.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), dateTextColor));
                mHolder.mScore.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), scoreTextColor));
                mHolder.mScore.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.top_event_score_bkg));
                mHolder.mDate.setText(mEvent.getSEVPeriodString(cc), mEvent.getMatchTimer());
            } else {
                // Other in-play sports keep the versus text in bold with no background, and show
                // the started string instead of a period and timer.
                mHolder.mScore.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), R.color.text_colour8));
                mHolder.mScore.setBackground(null);
                mHolder.mDate.setText(mHolder.mDate.getResources().getText(R.string.scoreboard_started));
                mHolder.mDate.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), dateTextColor));
            }
        } else {
            // Pre-match cards use a regular font, no score background, and the period string with
            // the match timer.
            mHolder.mScore.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), R.color.recycler_event_participant_vs));
            mHolder.mScore.setTypeface(Brand.getFontStyle().getRegularFont(mHolder.mScore.getContext()));
            mHolder.mScore.setBackground(null);
            mHolder.mDate.setTextColor(ContextCompat.getColor(mHolder.mScore.getContext(), R.color.text_colour5));
            mHolder.mDate.setText(mEvent.getSEVPeriodString(cc), mEvent.getMatchTimer());
        }

        mHolder.mScore.setText(score);
        // The highlighting view is hidden on every bind of this card.
        mHolder.mHighlighting.setVisibility(View.GONE);

        // The league name comes from the first category; setting null clears text left by a
        // recycled holder.
        List<Category> cats = mEvent.getCategories();
        if (cats != null && cats.size() > 0) {
            mHolder.mLeagueName.setText(cats.get(0).getName());
        } else {
            mHolder.mLeagueName.setText(null);
        }
        // Runs after mHolder is stored, because the market binder reads mHolder and mEvent.
        mTopEventsMarketLayout.bindMarkets();

        // The background and icon colour use inPlay(), while the name and score colours above use
        // inPlayReal().
        mHolder.itemView.setBackground(Brand.getUiFactory().getTopEventsBackground(mHolder.itemView.getContext(), mEvent.inPlay()));
        mHolder.mSportIcon.setTextColor(ContextCompat.getColor(context, mEvent.inPlay() ? R.color.text_colour11 : R.color.text_colour8));
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LOBBY_EVENT;
    }

    @Override
    public String getId() {
        // The type's string form is directly followed by the event id, with no separator.
        return getType() + mEvent.getId();
    }

    public String getEventId() {
        return mEvent.getId();
    }

    @Override
    public void updateEvent(Event event) {
        // Only swaps the reference; no view is refreshed here.
        mEvent = event;
    }

    private void setParticipantText(final TextView tv, final String text) {

        // Runs later on the view's queue because the available width comes from the measured
        // width, which is known only once the view has been laid out.
        tv.post(() -> {
            String textTrue = text;
            Rect bounds = new Rect();
            // Width left for text after the left and right padding.
            int textMaxParticipantWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

            if (!fitTextForWidth(tv.getPaint(), text, bounds, textMaxParticipantWidth)) {
                // The text does not fit on a single line
                String[] words = text.split(" ");
                // A single word that is too wide gets one line if dropping at most three trailing
                // characters makes it fit, and two lines otherwise.
                if (words.length == 1) {
                    if (cannotFitWIthThreeOrLess(tv.getPaint(), text, bounds, textMaxParticipantWidth)) {
                        tv.setMaxLines(1);
                    } else {
                        tv.setMaxLines(2);
                    }
                } else {
                    // Two or more words: either ellipsize the first word or wrap the text onto two lines
                    String first = words[0];
                    // When the first word fits, or nearly fits, the name is wrapped at word
                    // boundaries instead of being cut.
                    if (fitTextForWidth(tv.getPaint(), first, bounds, textMaxParticipantWidth)
                            || cannotFitWIthThreeOrLess(tv.getPaint(), first, bounds, textMaxParticipantWidth)) {
                        // On API 23 and later the simple break strategy is set and the text is
                        // left as it is; older versions split it by hand below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            tv.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                        } else {
                            // Joins words while they fit, then moves the rest to a second line.
                            // For "A B C" where "A B" fits but "A B C" does not, the text becomes
                            // "A B\nC". With exactly two words the text stays unchanged.
                            if (words.length > 2) {
                                String currentWord = words[0];
                                String splitText = null;
                                for (int i = 1; i < words.length; i++) {
                                    String newText = currentWord.concat(" ").concat(words[i]);
                                    if (fitTextForWidth(tv.getPaint(), newText, bounds, textMaxParticipantWidth)) {
                                        currentWord = newText;
                                    } else {
                                        splitText = currentWord.concat("\n").concat(text.substring(currentWord.length()).trim());
                                        break;
                                    }
                                }
                                textTrue = splitText;
                            }
                        }
                    } else {
                        // The first word is too wide even when trimmed, so it is shortened with
                        // dots on the first line. The remaining words, still starting with their
                        // leading space, go on the second line.
                        String textAfterFirst = text.substring(first.length());
                        textTrue = ellipsizeTextForWidth(tv.getPaint(), first, bounds, textMaxParticipantWidth).concat("\n").concat(textAfterFirst);
                    }
                    // Every multi-word case allows two lines.
                    tv.setMaxLines(2);
                }
            } else {
                tv.setMaxLines(1);
            }
            tv.setText(textTrue);
        });
    }

    /**
     * Drops one more trailing character at each step and adds three dots until the result fits.
     * For example, "Liverpool" tries "Liverpoo...", then "Liverpo...". If nothing fits, or the
     * text has at most one character, the original text is returned.
     */
    private String ellipsizeTextForWidth(Paint paint, String text, Rect bounds, int widthBounds) {
        if (text.length() > 1) {
            for (int i = 1; i < text.length(); i++) {
                String textWorking = text.substring(0, text.length() - i).concat("...");
                if (fitTextForWidth(paint, textWorking, bounds, widthBounds)) {
                    return textWorking;
                }
            }
        }
        return text;
    }


    // Returns true if the text fits after dropping one to three of its last characters.
    private boolean cannotFitWIthThreeOrLess(Paint paint, String text, Rect bounds, int widthBounds) {
        // Texts of three characters or fewer always give false. For "Barcelona" the checks are
        // "Barcelon", "Barcelo" and "Barcel".
        if (text.length() > 3) {
            for (int i = 1; i <= 3; i++) {
                if (fitTextForWidth(paint, text.substring(0, text.length() - i), bounds, widthBounds)) {
                    return true;
                }
            }
        }
        return false;
    }

    private  boolean fitTextForWidth(Paint paint, String text, Rect bounds, int widthBounds) {
        // The comparison is strict: text exactly as wide as the space counts as not fitting.
        return paint.measureText(text) < widthBounds;
    }

    /**
     * Each callback receives tracking data for the click; the video callback also gets the
     * requested open state.
     */
    public interface Listener {
        void onTopEventClicked(Event event, Collection<String> pageEventIds, ItemClickData trackingData);
        void onTopEventSelectionClicked(Event event, @Nullable Market market, Selection selection, ItemClickData trackingData);
        void onTopEventLeagueNameClicked(Category category, Event event, ItemClickData trackingData);
        void onTopEventVideoIconClicked(boolean open, Event event, ItemClickData clickData);
    }

    /**
     * Views of one lobby card, looked up once when the holder is created.
     */
    static class Holder extends TypedViewHolder {

        private View mVideoBtn;
        final TextView mEventName;
        final TextView mName0;
        final TextView mName1;
        final TextView mScore;
        final PeriodTimerView mDate;
        final View mHighlighting;
        final TextView mMarketName;

        final View mLeagueArrow;
        final TextView mLeagueName;
        final FontIconView mSportIcon;

        final View mMultiParticipantView;

        /**
         * The order is fixed: index 0 also serves as the single Bet Now or locked entry, and
         * indices 1 and 2 are hidden in that mode.
         */
        final List<LobbySelectionView> mSelections = new ArrayList<>(3);

        public Holder(View v, RecyclerItemType type) {
            super(v, type);

            mVideoBtn = v.findViewById(R.id.sports_event_video_button);
            mMultiParticipantView = v.findViewById(R.id.multi_participant_view);
            mEventName = v.findViewById(R.id.event_name);
            mName0 = v.findViewById(R.id.event_name_0);
            mName1 = v.findViewById(R.id.event_name_1);
            mScore = v.findViewById(R.id.event_score);
            mDate = v.findViewById(R.id.event_date);
            mHighlighting = v.findViewById(R.id.event_highlighting);
            mLeagueArrow = v.findViewById(R.id.event_league_name_arrow);
            mLeagueName = v.findViewById(R.id.event_league_name);
            mSportIcon = v.findViewById(R.id.event_icon);

            mMarketName = v.findViewById(R.id.event_market_name);

            mSelections.add((LobbySelectionView)v.findViewById(R.id.selection_item_0));
            mSelections.add((LobbySelectionView)v.findViewById(R.id.selection_item_1));
            mSelections.add((LobbySelectionView)v.findViewById(R.id.selection_item_2));
        }
    }


    /**
     * Market binder tied to the enclosing item: it reads the item's holder, event and market id,
     * and sends selection clicks back to the item's onClick.
     */
    class TopEventsMarketLayout extends MarketLayoutBinder<LobbySelectionView> {
        @Override
        protected View.OnClickListener getSelectionClickListener() {
            return RecyclerItemLobbyEvent.this;
        }

        @Override
        protected void bindLockedMarket() {
            bindLockedMarketOrBetNow();
            // The locked state shares the layout of the Bet Now entry
            final LobbySelectionView selection = mHolder.mSelections.get(0);
            // Only the locked icon is shown here, with no showBetNow call, unlike bindBetNow.
            selection.showLockedIcon();
        }

        @Override
        protected void bindBetNow(Event event) {
            bindLockedMarketOrBetNow();

            // Show a single Bet Now entry instead of the selection views
            LobbySelectionView selection = mHolder.mSelections.get(0);
            // Marked active whatever the suspension state, unlike regular selections.
            selection.setActivated(true);
            selection.showBetNow();
        }

        private void bindLockedMarketOrBetNow() {
            // Both the locked and Bet Now modes show the tap-to-see-all-markets text where the
            // market name would be.
            mHolder.mMarketName.setText(mHolder.itemView.getContext().getString(R.string.home_tap_to_see_all_markets));
            LobbySelectionView selection = mHolder.mSelections.get(0);
            selection.setVisibility(View.VISIBLE);
            // Clicks go to the item's onClick, which opens the event when the view reports Bet
            // Now.
            selection.setOnClickListener(getSelectionClickListener());

            mHolder.mSelections.get(1).setVisibility(View.GONE);
            mHolder.mSelections.get(2).setVisibility(View.GONE);
        }

        @Override
        protected void bindSelection(final LobbySelectionView holder,
                                     final Event lobbyEvent,
                                     @Nullable final Market market,
                                     @Nullable final Selection selection,
                                     String nameOverride) {
            // The name override is dropped, so the selection's own name is always shown.
            bindSelection(holder, lobbyEvent, market, selection);
        }

        private void bindSelection(LobbySelectionView holder, final Event lobbyEvent, @Nullable final Market market, @Nullable final Selection selection) {
            // Clears any Bet Now mode a recycled view still carries from an earlier bind.
            holder.hideBetNow();
            // onClick reads this wrapper to find the clicked selection and its market.
            holder.setTag(new MarketLayoutBinder.SelectionWrapper(selection, market));
            // Active only when the selection, market and event are all present and unsuspended.
            boolean isSelectionActive = selection != null && !selection.isSuspended()
                    && market != null && !market.isSuspended() && !lobbyEvent.isSuspended();
            holder.setActivated(isSelectionActive);
            holder.setVisibility(View.VISIBLE);

            if (selection != null) {
                holder.setShowName(true);
                // Selected when the betslip already holds this selection id.
                holder.setSelected(selection.getId(), ClientContext.getInstance().getBetslip().containsID(selection.getId()));
                holder.setName(selection.getName());
                holder.setValue(selection.getFormattedOdds(ClientContext.getInstance().getUserDataManager().getSettings().getOddsFormat()));
                // The callback copies the selection's current odds value into its previous odds
                // value.
                holder.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
                holder.setOnClickListener(getSelectionClickListener());
            } else {
                // With no selection, the name and selected state are cleared and the click
                // listener is removed.
                holder.setShowName(false);
                holder.setSelected(null, false);
                holder.setOnClickListener(null);
            }
        }


        private void bindMarkets() {
            final Event lobbyEvent = mEvent;

            // Locked events skip the market lookup entirely.
            if (lobbyEvent.isLocked()) {
                bindLockedMarket();
                return;
            }

            Market market = lobbyEvent.findMarket(mMarketId);

            // A removed market counts as missing.
            boolean isMarketNull = market == null || market.isRemoved();
            MarketLayout layout = isMarketNull ? null : mEvent.findMarketLayout(market.getLayoutId());
            List<Selection> selections = isMarketNull ? null : market.getSelectionsList();
            // Bet Now replaces the selections when the top market is locked, the market is
            // missing, or there is no layout and the market has one selection or more than three.
            // For example, four selections with no layout give Bet Now, while two give a normal
            // row.
            boolean betNowMode = lobbyEvent.isTopMarketLocked()
                    || selections == null || (layout == null && (selections.size() <= 1 || selections.size() > 3));

            if (!betNowMode) {
                // One unsuspended selection keeps the normal row; if every selection is suspended,
                // Bet Now is used.
                for (Selection selection : selections) {
                    if (!selection.isSuspended()) {
                        betNowMode = false;
                        break;
                    }
                    betNowMode = true;
                }
            }

            if (betNowMode) {
                mTopEventsMarketLayout.bindBetNow(mEvent);
                return;
            }

            // market is non-null here, because a missing or removed market leaves selections null
            // and forces Bet Now above.
            mHolder.mMarketName.setText(market.getName());

            // When a market layout binds the views itself and returns true, binding ends here.
            if (bindMarketLayout(lobbyEvent, market, layout, selections, mHolder.mSelections.toArray(new LobbySelectionView[mHolder.mSelections.size()]))) {
                return;
            }

            // Otherwise selections fill the views in order and extra views are hidden. For
            // example, two selections bind views 0 and 1 and hide view 2.
            int selectionIndex = 0;
            for (LobbySelectionView holder : mHolder.mSelections) {
                if (selections.size() <= selectionIndex) {
                    holder.setVisibility(View.GONE);
                    holder.setOnClickListener(null);
                } else {
                    bindSelection(holder, mEvent, market, selections.get(selectionIndex));
                }

                selectionIndex++;
            }
        }
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }
}
