/*
 * Turns a bet slip into a placement request for the server and keeps the server's answer to it.
 * The Builder derives the odds, winnings, bet count and wire type from the picks, stake and mode,
 * and fills a request whose annotated fields Gson turns into JSON. Response.parse reads the
 * server's JSON into a Response, which is handed to setResponse first and to updateResponse for
 * later polls. A PENDING answer is kept open only for a fixed time from when its status was read,
 * after which it turns into a failure. updateErrors swaps server error messages for localized text
 * where the error type has its own string.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.IBetslipModel;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds two kinds of fields: annotated ones that are serialized as the request body, and transient
 * ones kept only on the client for the betslip and the result screen. Instances come only from
 * Builder, since the constructor is private.
 */
public class BetPlacementRequest {

    /**
     * The server's answer to one placement request, or to a later poll for the same request, read
     * by parse and changed afterwards by processPendingStatus and updateErrors.
     */
    public static class Response {

        public enum Status {
            SUCCEEDED,
            FAILED,
            PENDING;

            /**
             * Matches ignoring case, so "succeeded" and "SUCCEEDED" both give SUCCEEDED; a null or
             * unrecognised string gives null rather than an exception.
             */
            @Nullable
            static Status getByString(String string) {
                for (Status status : Status.values()) {
                    if (status.name().equalsIgnoreCase(string)) {
                        return status;
                    }
                }
                return null;
            }
        }

        /**
         * Starts as FAILED, so a reply without a "status" key counts as a failure; a "status"
         * value getByString cannot match leaves it null instead.
         */
        private Status status = Status.FAILED;
        private String requestId;
        private long delay;
        /**
         * Client clock time at which the status was read; processPendingStatus measures the
         * pending timeout from it, so it stays 0 when no "status" key arrived.
         */
        private long timeStamp;
        private String referenceId;
        private String betslipId;
        private double totalOdds;
        private Stake stake;
        private Stake totalStake;
        private String displayTotalOdds;
        private BigDecimal possibleWinnings;
        /**
         * Filled by parse with id, odds and each-way data only; setResponse later copies marketId
         * and eventId into these entries from the request's own selections.
         */
        private List<SelectionInfo> selections;
        private BigDecimal comboBonusPercentage;
        private BigDecimal totalOddsComboBonusIncluded;
        private BigDecimal comboBonusAmount;
        /**
         * Starts empty and grows in three places: parse, the pending timeout in
         * processPendingStatus, and the fallback in updateErrors.
         */
        private List<Error> errors = new ArrayList<>();

        public Response() {
        }

        /**
         * Leaves status at FAILED and timeStamp at 0, with no errors until updateErrors adds a
         * fallback.
         */
        public Response(String referenceId) {
            this.referenceId = referenceId;
        }

        /**
         * Each ValueReader handles the JSON key it is created with and writes into the same
         * response object. Keys the readers do not name are left to JacksonParser.
         */
        @Nullable
        public static Response parse(JsonParser jp) {
            final Response response = new Response();

            try {
                JacksonParser.parseObject(
                        jp,
                        new JacksonParser.ValueReader("status") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                // Stamping the time here, not in the constructor, ties the pending
                                // window to the moment a status actually arrived.
                                response.status = BetPlacementRequest.Response.Status.getByString(jp.getValueAsString());
                                response.timeStamp = System.currentTimeMillis();
                            }
                        },

                        new JacksonParser.ValueReader("requestId") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.requestId = jp.getValueAsString();
                            }
                        },

                        new JacksonParser.ValueReader("delay") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.delay = jp.getValueAsLong();
                            }
                        },

                        new JacksonParser.ValueReader("ref") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.referenceId = jp.getValueAsString();
                            }
                        },

                        new JacksonParser.ValueReader("betslipId") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.betslipId = jp.getValueAsString();
                            }
                        },

                        new JacksonParser.ValueReader("totalOdds") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.totalOdds = jp.getValueAsDouble();
                            }
                        },

                        new JacksonParser.ValueReader("displayTotalOdds") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.displayTotalOdds = jp.getValueAsString();
                            }
                        },

                        new JacksonParser.ValueReader("stake") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                // The value is taken as text and turned into a BigDecimal, so the
                                // amount is not rounded through a double on the way in.
                                response.stake = new Stake(new BigDecimal(jp.getValueAsString()), false);
                            }
                        },

                        new JacksonParser.ValueReader("totalStake") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.totalStake = new Stake(new BigDecimal(jp.getValueAsString()), false);
                            }
                        },

                        new JacksonParser.ValueReader("possibleWinnings") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.possibleWinnings = new BigDecimal(jp.getValueAsString());
                            }
                        },

                        new JacksonParser.ValueReader("comboBonusPercentage") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.comboBonusPercentage = new BigDecimal(jp.getValueAsString());
                            }
                        },

                        new JacksonParser.ValueReader("totalOddsComboBonusIncluded") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.totalOddsComboBonusIncluded = new BigDecimal(jp.getValueAsString());
                            }
                        },

                        new JacksonParser.ValueReader("comboBonusAmount") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                response.comboBonusAmount = new BigDecimal(jp.getValueAsString());
                            }
                        },

                        new JacksonParser.ValueReader("errors") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                // One set of buffers serves the whole array and is cleared at the
                                // top of each element, so nothing carries over from the error
                                // before.
                                final StringBuilder typeBuffer = new StringBuilder();
                                final StringBuilder messageBuffer = new StringBuilder();
                                final StringBuilder selectionId = new StringBuilder();
                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    typeBuffer.setLength(0);
                                    messageBuffer.setLength(0);
                                    selectionId.setLength(0);
                                    JacksonParser.parseObject(
                                            jp,
                                            new JacksonParser.ValueReader("type") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    typeBuffer.append(jp.getValueAsString());
                                                }
                                            },

                                            new JacksonParser.ValueReader("message") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    messageBuffer.append(jp.getValueAsString());
                                                }
                                            },
                                            new JacksonParser.ValueReader("selectionId") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selectionId.append(jp.getValueAsString());
                                                }
                                            }

                                    );

                                    // An entry lacking either a type or a message is dropped. A
                                    // missing selectionId still yields an error, with an empty
                                    // string for it.
                                    if (typeBuffer.length() > 0 && messageBuffer.length() > 0) {
                                        response.errors.add(new Error(typeBuffer.toString(), messageBuffer.toString(), selectionId.toString()));
                                    }
                                }
                            }
                        },

                        new JacksonParser.ValueReader("selections") {
                            @Override
                            public void parseValue(JsonParser jp) throws IOException {
                                final List<SelectionInfo> selections = new ArrayList<>();
                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    // The entry is added before its fields are read, so an element
                                    // whose keys are all unknown still shows up in the list with
                                    // null fields.
                                    final SelectionInfo selection = new SelectionInfo();
                                    selections.add(selection);
                                    JacksonParser.parseObject(
                                            jp,
                                            new JacksonParser.ValueReader("id") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selection.selectionId = jp.getValueAsString();
                                                }
                                            },

                                            new JacksonParser.ValueReader("odds") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selection.odds = jp.getValueAsString();
                                                }
                                            },

                                            new JacksonParser.ValueReader("displayOdds") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selection.displayOdds = jp.getValueAsString();
                                                }
                                            },

                                            new JacksonParser.ValueReader("eachWay") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selection.eachWay = jp.getValueAsBoolean();
                                                }
                                            },

                                            new JacksonParser.ValueReader("eachWayOdds") {
                                                @Override
                                                public void parseValue(JsonParser jp) throws IOException {
                                                    selection.eachWayOdds = jp.getValueAsString();
                                                }
                                            }
                                    );
                                }
                                // Replaces the field with the new list in one step, so a reply
                                // without a "selections" key leaves it null.
                                response.selections = selections;
                            }
                        }
                );
            } catch (IOException e) {
                // Any read failure throws away the partly filled response, so callers must handle
                // null as well as a FAILED status.
                return null;
            }

            // Only a SUCCEEDED status is reported to the tracker; its stake is null if the reply
            // had no "stake" key.
            if (response.status == Status.SUCCEEDED) {
                TrackDispatcher.IMPL.onPlacedBetResult(response.stake);
            }

            return response;
        }

        public Status getStatus() {
            return status;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getBetslipId() {
            return betslipId;
        }

        public String getRequestId() {
            return requestId;
        }

        public long getDelay() {
            return delay;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public Stake getStake() {
            return stake;
        }

        public Stake getTotalStake() {
            return totalStake;
        }

        /**
         * Falls back to the literal "N/A" for display when the server sent no display odds.
         */
        public String getDisplayTotalOdds() {
            return displayTotalOdds != null
                    ? displayTotalOdds
                    : "N/A";
        }

        public BigDecimal getPossibleWinnings() {
            return possibleWinnings;
        }

        public List<SelectionInfo> getSelections() {
            return selections;
        }

        public BigDecimal getComboBonusPercentage() {
            return comboBonusPercentage;
        }

        public BigDecimal getTotalOddsComboBonusIncluded() {
            return totalOddsComboBonusIncluded;
        }

        public BigDecimal getComboBonusAmount() {
            return comboBonusAmount;
        }

        /**
         * Returns true only while a PENDING response is still inside its window, that is while
         * timeStamp plus MAX_PROCESS_PENDING_STATUS_DURATION is later than now. Once the window
         * has passed it turns the response into a FAILED one, adds a TimeoutExpired error with the
         * general error text, and returns false. Any status other than PENDING returns false with
         * no change.
         */
        boolean processPendingStatus(IResourcesProvider resourcesProvider) {
            if (status == Status.PENDING) {
                if (timeStamp + Constants.MAX_PROCESS_PENDING_STATUS_DURATION > System.currentTimeMillis()) {
                    return true;
                }
                status = Status.FAILED;
                errors.add(new Error(
                        "TimeoutExpired",
                        resourcesProvider.stringFromEnum(StringIds.SUMMARY_GENERAL_ERROR)
                ));
            }
            return false;
        }

        public List<Error> getErrors() {
            return errors;
        }

        /**
         * One server-side or client-made error; updateErrors may overwrite message with localized
         * text.
         */
        public static class Error {

            public String type;
            public String message;
            public String selectionId;

            /**
             * Used for errors built on the client, which belong to no single selection, so
             * selectionId is the empty string and not null.
             */
            public Error(String type, String message) {
                this(type, message, "");
            }

            public Error(String type, String message, String selectionId) {
                this.type = type;
                this.message = message;
                this.selectionId = selectionId;
            }
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing request;
     * getBetStatusSelections provides one.
     */
    public class BetStatusSelectionInfo {

        @SerializedName("selectionId")
        public String selectionId;
        @SerializedName("odds")
        public String odds;
        @SerializedName("eachWayOdds")
        public String eachWayOdds;
        @SerializedName("marketId")
        public String marketId;
        @SerializedName("eventId")
        public String eventId;

        BetStatusSelectionInfo(SelectionInfo selectionInfo) {
            eventId = selectionInfo.eventId;
            marketId = selectionInfo.marketId;
            selectionId = selectionInfo.selectionId;
            odds = selectionInfo.odds;
            // Each-way odds are copied only when the selection is marked each-way, so a stale
            // value is not sent for a win-only pick.
            eachWayOdds = selectionInfo.eachWay ? selectionInfo.eachWayOdds : null;
        }
    }

    /**
     * The free-bet part of a request body, copied from the chosen Bonus; the Builder attaches it
     * only in SINGLE and ACCA mode.
     */
    public static class FreeBet {

        @SerializedName("id")
        public String id;
        @SerializedName("amount")
        public BigDecimal amount;

        FreeBet(@Nonnull Bonus bonus) {
            id = bonus.getBonusId();
            amount = bonus.getAmount();
        }
    }

    /**
     * One selection as used in three places: in the request body, built by
     * Bet.createSelectionInfoList; in a parsed Response; and as the source of
     * BetStatusSelectionInfo.
     */
    public static class SelectionInfo {
        @SerializedName("selectionId")
        public String selectionId;
        @SerializedName("odds")
        public String odds;
        @SerializedName("displayOdds")
        public String displayOdds;
        @SerializedName("eachWay")
        public boolean eachWay;
        @SerializedName("eachWayOdds")
        public String eachWayOdds;
        @SerializedName("hcp")
        public String hcp;
        @SerializedName("marketId")
        public String marketId;
        @SerializedName("eventId")
        public String eventId;
        @SerializedName("kind")
        public String kind;
        @SerializedName("raceCastPosition")
        public Integer raceCastPosition;
    }

    /**
     * The JSON keys come from the annotations, not the field names: bets is sent as "selections",
     * amount as "stake" and oddsType as "oddsFormat".
     */
    @SerializedName("type")
    public String type;
    @SerializedName("selections")
    public Collection<SelectionInfo> bets;
    @SerializedName("ref")
    public String ref;
    @SerializedName("currency")
    public String currency;
    @SerializedName("stake")
    public String amount;
    @SerializedName("displayTotalOdds")
    public String displayTotalOdds;
    @SerializedName("totalOdds")
    public String totalOdds;
    @SerializedName("possibleWinnings")
    public String possibleWinnings;
    @SerializedName("comboBonusPercentage")
    private String comboBonusPercentage;
    @SerializedName("totalOddsComboBonusIncluded")
    private String totalOddsComboBonusIncluded;
    @SerializedName("numberOfBets")
    private int numberOfBets;
    @SerializedName("eachWayTotalOdds")
    public String eachWayTotalOdds;
    @SerializedName("lang")
    public String lang;
    @SerializedName("freeBet")
    public FreeBet freeBet;
    @SerializedName("eachWayPossibleWinnings")
    public String eachWayPossibleWinnings;
    @SerializedName("systemType")
    public String systemType;
    @SerializedName("oddsFormat")
    public String oddsType;
    /**
     * Transient fields are skipped by Gson, so this state stays on the client and is never part of
     * the request body.
     */
    private transient List<Bet> mBetPickList;
    private transient BetType mBetType;
    private transient BetPlacementMode mBetPlacementMode;
    private transient String mCurrencySymbol;
    private transient Response mResponse;
    private transient String mRaceCastId;
    private transient boolean hasStartingPriceOdds;

    private BetPlacementRequest() {
    }

    public int numberOfBets() {
        return numberOfBets;
    }

    public String comboBonusPercentage() {
        return comboBonusPercentage;
    }

    public String totalOddsComboBonusIncluded() {
        return totalOddsComboBonusIncluded;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public String getRaceCastId() {
        return mRaceCastId;
    }

    public boolean hasStartingPriceOdds() {
        return hasStartingPriceOdds;
    }

    public BetPlacementMode getBetPlacementMode() {
        return mBetPlacementMode;
    }

    public BetType getBetType() {
        return mBetType;
    }

    public List<Bet> getBetPickList() {
        return mBetPickList;
    }

    /**
     * Builds a new list from bets on each call, so the caller may change the result freely. It
     * relies on bets having been set, which build always does.
     */
    public List<BetStatusSelectionInfo> getBetStatusSelections() {
        final List<BetStatusSelectionInfo> selections = new ArrayList<>();
        for (SelectionInfo bet : bets) {
            selections.add(new BetStatusSelectionInfo(bet));
        }
        return selections;
    }

    /**
     * Does nothing until setResponse has stored a first response. A PENDING poll does not replace
     * the stored response. While that response is inside its window only the new delay is taken;
     * once the window has run out it becomes FAILED and keeps its old delay. Any other status
     * replaces it through setResponse.
     */
    public void updateResponse(Response response, IResourcesProvider resourcesProvider) {
        if (mResponse != null) {
            if (response.getStatus() == Response.Status.PENDING) {
                if (mResponse.processPendingStatus(resourcesProvider)) {
                    mResponse.delay = response.delay;
                }
            } else {
                setResponse(response, resourcesProvider);
            }
        }
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Stores the response, then for each returned selection copies marketId and eventId from the
     * request selection with the same id. It does this because the reply does not carry those two
     * values. A selection with no match keeps null for both.
     */
    public void setResponse(Response response, IResourcesProvider resourcesProvider) {
        mResponse = response;

        if (mResponse.selections != null && !mResponse.selections.isEmpty()) {
            for (int i = 0; i < mResponse.selections.size(); i++) {
                SelectionInfo selection = mResponse.selections.get(i);
                for (SelectionInfo responseSelection : bets) {
                    // The loop variable is a selection of this request, not of the response, and
                    // the first id match wins.
                    if (responseSelection.selectionId.equals(selection.selectionId)) {
                        selection.marketId = responseSelection.marketId;
                        selection.eventId = responseSelection.eventId;
                        break;
                    }
                }
            }
        }

        updateErrors(response, resourcesProvider);
    }

    /**
     * Runs only for FAILED responses. It makes sure the response ends with at least one error and
     * that every error has a message to show.
     */
    private void updateErrors(Response response, IResourcesProvider resourcesProvider) {
        if (response.getStatus() == Response.Status.FAILED) {
            // A failure with no errors from the server gets a single UNKNOWN_REASON error carrying
            // the general error text.
            if (response.errors.isEmpty()) {
                response.errors.add(new Response.Error(
                        velnedex.corp.sportsbook.core.betting.Error.ResponseType.UNKNOWN_REASON.mTypeName,
                        resourcesProvider.stringFromEnum(StringIds.SUMMARY_GENERAL_ERROR)
                ));
            } else {
                for (Response.Error error : response.errors) {
                    // The two trader limit types keep the server's own wording. UNKNOWN_REASON
                    // gets the general text, and every other type gets the string resource mapped
                    // from its ResponseType.
                    switch (velnedex.corp.sportsbook.core.betting.Error.ResponseType.getResponseType(error.type)) {
                        case TRADER_MAX_REBET_EXCEEDED:
                        case TRADER_STAKE_TOO_HIGH: {
                            // Do nothing, get the output message from server side
                            break;
                        }
                        case UNKNOWN_REASON: {
                            error.message = resourcesProvider.stringFromEnum(StringIds.SUMMARY_GENERAL_ERROR);
                            break;
                        }
                        default: {
                            error.message = resourcesProvider.stringFromEnum(velnedex.corp.sportsbook.core.betting.Error.ResponseType.getResponseType(error.type));
                            break;
                        }
                    }
                    // If the resource lookup, or the server for the trader cases, gave a null or
                    // empty message, the general error text is used so the user never sees a blank
                    // error.
                    if (Strings.isNullOrEmpty(error.message)) {
                        error.message = resourcesProvider.stringFromEnum(StringIds.SUMMARY_GENERAL_ERROR);
                    }
                }
            }
        }
    }

    /**
     * Gathers the slip state through chained setters; build then derives the remaining values.
     * Builder fields are read again on each build, and some are written back by it.
     */
    public static class Builder {
        private final BetPlacementMode mode;
        private final String lang;
        private final UserCurrency currency;
        private final Formatter.OddsType oddsType;
        private final BetType type;
        private boolean hasStartingPriceOdds;
        private boolean isRaceCast;
        /**
         * Empty by default, but build in SINGLE mode reads the first pick, so at least one pick
         * must be set for that mode.
         */
        private List<Bet> picks = Collections.emptyList();
        private boolean eachWay;
        @Nullable
        private BigDecimal ewTotalOdds = BigDecimal.ZERO;
        @Nullable
        private BigDecimal ewPossibleWinnings = BigDecimal.ZERO;
        private Stake stake;
        @Nullable
        private String displayTotalOdds;
        @Nullable
        private BigDecimal totalOdds;
        @Nullable
        private BigDecimal possibleWinnings;
        private Bonus freeBet;
        private BigDecimal comboBonusPercentage;
        /**
         * Null means "derive it": buildNumberOfBets then asks the BetType and stores the answer
         * here, so a second build reuses it.
         */
        private Integer numberOfBets;

        /**
         * The five required values are final; all others are optional setters, except stake, which
         * build dereferences and so must be set first.
         */
        public Builder(BetPlacementMode mode, BetType type, String lang, UserCurrency currency, Formatter.OddsType oddsType) {
            this.mode = mode;
            this.lang = lang;
            this.currency = currency;
            this.oddsType = oddsType;
            this.type = type;
        }

        public Builder setHasStartingPriceOdds(boolean hasStartingPriceOdds) {
            // never set it back to false here
            if(hasStartingPriceOdds){
                this.hasStartingPriceOdds = true;
            }
            return this;
        }

        public Builder setRaceCast(boolean isRaceCast) {
            // never set it back to false here
            if(isRaceCast){
                this.isRaceCast = true;
            }

            return this;
        }

        public Builder setPicks(List<Bet> picks) {
            this.picks = picks;
            return this;
        }

        public Builder setEachWay(boolean eachWay) {
            this.eachWay = eachWay;
            return this;
        }

        public Builder setEachWayTotalOdds(BigDecimal totalOdds) {
            this.ewTotalOdds = totalOdds;
            return this;
        }

        public Builder setEachWayPossibleWinnings(BigDecimal possibleWinnings) {
            this.ewPossibleWinnings = possibleWinnings;
            return this;
        }

        public Builder setStake(Stake stake) {
            this.stake = stake;
            return this;
        }

        public Builder setDisplayTotalOdds(String displayTotalOdds) {
            this.displayTotalOdds = displayTotalOdds;
            return this;
        }

        public Builder setTotalOdds(BigDecimal totalOdds) {
            this.totalOdds = totalOdds;
            return this;
        }

        public Builder setPossibleWinnings(BigDecimal possibleWinnings) {
            this.possibleWinnings = possibleWinnings;
            return this;
        }

        public Builder setFreeBet(Bonus freeBet) {
            this.freeBet = freeBet;
            return this;
        }

        public Builder setComboBonusPercentage(BigDecimal percentage) {
            this.comboBonusPercentage = percentage;
            return this;
        }

        public Builder setNumberOfBets(int numberOfBets) {
            this.numberOfBets = numberOfBets;
            return this;
        }

        /**
         * Assembles the request in four steps: pricing (a starting-price branch or a computed
         * one), the selection list, the bet count, and finally the wire type chosen by mode. It
         * also overwrites the Builder's possibleWinnings, totalOdds and ewTotalOdds where it
         * computes them, so reusing a Builder carries these values into the next build.
         */
        public BetPlacementRequest build(IClientContext clientContext) {
            final IBetslipModel betslip = clientContext.getBetslip();
            final boolean enableExtendedReduction = betslip.useXFoldsPrevention();
            final BetPlacementRequest betPlacementReq = new BetPlacementRequest();
            // A fresh random reference on every build, so two builds from the same Builder are two
            // distinct requests.
            betPlacementReq.ref = UUID.randomUUID().toString();
            betPlacementReq.lang = lang;

            betPlacementReq.mBetType = type;
            betPlacementReq.mBetPickList = picks;
            betPlacementReq.mBetPlacementMode = mode;
            betPlacementReq.mCurrencySymbol = currency.getSymbol();
            betPlacementReq.currency = currency.getCurrencyCode();
            // The stake is sent as the decimal text of its amount, in the currency code set just
            // above.
            betPlacementReq.amount = stake.getStake().toString();
            // The odds format is sent as the upper-case form of the OddsType's metricName.
            betPlacementReq.oddsType = oddsType.metricName.toUpperCase();
            betPlacementReq.hasStartingPriceOdds = hasStartingPriceOdds;

            // With starting-price odds or a race cast the price is not known yet, so the fixed
            // markers "SP" and "-1" are sent instead of numbers, and no combo bonus is worked out.
            if (hasStartingPriceOdds || isRaceCast) {
                betPlacementReq.displayTotalOdds = "SP";
                betPlacementReq.totalOdds = "-1";
                betPlacementReq.possibleWinnings = "-1";
                // The each-way markers are sent only for an each-way starting-price bet; a race
                // cast without SP odds sends null, which Gson leaves out of the body by default.
                betPlacementReq.eachWayTotalOdds = (eachWay && hasStartingPriceOdds) ? "-1" : null;
                betPlacementReq.eachWayPossibleWinnings = (eachWay && hasStartingPriceOdds) ? "-1" : null;
            } else {
                // For YourBet requests the values come from the betslip model,
                // for others they are recalculated
                if (mode == BetPlacementMode.YOUR_BET) {
                    // Any values passed to setPossibleWinnings or setTotalOdds are replaced here;
                    // the betslip's winnings text is parsed using the current locale.
                    possibleWinnings = Formatter.parseLocaleDependentDouble(mode.possibleWinnings(betslip));
                    totalOdds = mode.totalOdds(clientContext.getBetslip());
                } else {
                    // Values already given to the Builder are kept; only missing ones are worked
                    // out from the BetType, the picks and the stake.
                    if (possibleWinnings == null) {
                        possibleWinnings = type.possibleWinnings(type, picks, stake, enableExtendedReduction);
                        // For a free bet the stake is taken off the winnings, because the stake
                        // itself is not returned; computed winnings of 25 on a free-bet stake of
                        // 10 are sent as 15.
                        if (stake.isFreeBet()) {
                            possibleWinnings = possibleWinnings.subtract(stake.getStake());
                        }
                    }

                    if (totalOdds == null) {
                        totalOdds = type.totalOdds(type, picks, enableExtendedReduction);
                    }

                    // Single bets keep their odds as given, while every other type has both the
                    // main and each-way total odds rounded with roundTotalOdds_8.
                    totalOdds = type == BetType.SINGLE ? totalOdds : Formatter.roundTotalOdds_8(totalOdds);
                    ewTotalOdds = type == BetType.SINGLE ? ewTotalOdds : Formatter.roundTotalOdds_8(ewTotalOdds);
                }

                // Reached in YOUR_BET mode too. The bonus percentage is scaled by
                // Constants.ONE_HUNDRED and added on top of the odds: total odds 4 with a scaled
                // value of 0.1 give 4 + 4 × 0.1 = 4.4.
                if (totalOdds != null && comboBonusPercentage != null) {
                    betPlacementReq.comboBonusPercentage = comboBonusPercentage.toString();

                    final BigDecimal totalOddsComboBonusIncluded = totalOdds.add(
                            totalOdds.multiply(
                                    comboBonusPercentage.divide(Constants.ONE_HUNDRED)
                            )
                    );
                    betPlacementReq.totalOddsComboBonusIncluded = Formatter.roundTotalOdds_8(totalOddsComboBonusIncluded).toString();
                    // Overwrites possibleWinnings, including any free-bet reduction made above. It
                    // uses the unrounded bonus odds, so a stake of 5 at 4.4 gives 22.0.
                    possibleWinnings = totalOddsComboBonusIncluded.multiply(stake.getStake());
                }

                // A display string set on the Builder wins; otherwise the total odds are formatted
                // in the chosen odds format.
                betPlacementReq.displayTotalOdds = displayTotalOdds == null
                        ? Formatter.formatTotalOdds(oddsType, totalOdds)
                        : displayTotalOdds;
                // The winnings sent include the each-way part when each-way is on: 3 each-way plus
                // 12.5 main gives 15.5 before roundPossibleWinnings.
                betPlacementReq.possibleWinnings = Formatter.roundPossibleWinnings((eachWay ? ewPossibleWinnings : BigDecimal.ZERO).add(possibleWinnings)).toString();
                betPlacementReq.totalOdds = totalOdds.toString();
                // The each-way fields are null when each-way is off, so Gson leaves them out by
                // default.
                betPlacementReq.eachWayPossibleWinnings = eachWay ? Formatter.roundPossibleWinnings(ewPossibleWinnings).toString() : null;
                betPlacementReq.eachWayTotalOdds = eachWay ? ewTotalOdds.toString() : null;
            }

            // A pick can add more than one entry, so the number of selections sent can differ from
            // the number of picks.
            final List<SelectionInfo> betList = new ArrayList<>();
            for (Bet info : picks) {
                betList.addAll(info.createSelectionInfoList(oddsType, eachWay));
            }
            betPlacementReq.bets = betList;

            // Needs mode, type and picks only, so it can run before the wire type is chosen.
            buildNumberOfBets(betPlacementReq);

            // SYSTEM mode returns from inside its own case after upper-casing the type. The other
            // modes fall through to the shared upper-casing below.
            switch (mode) {
                case SINGLE: {
                    // Only the first pick decides the wire type, so in SINGLE mode a slip is
                    // treated as a forecast or tricast by its first pick alone.
                    final Bet bet = picks.get(0);
                    switch (bet.getType()) {
                        case 1:
                            betPlacementReq.type = "forecast";
                            betPlacementReq.mRaceCastId = bet.getId();
                            break;
                        case 2:
                            betPlacementReq.type = "tricast";
                            betPlacementReq.mRaceCastId = bet.getId();
                            break;
                        default:
                            betPlacementReq.type = "single";
                    }
                    // A free bet is sent only in SINGLE and ACCA mode; in other modes the bonus
                    // set on the Builder is not sent.
                    if (freeBet != null) {
                        betPlacementReq.freeBet = new FreeBet(freeBet);
                    }
                    break;
                }
                case ACCA: {
                    betPlacementReq.type = "combo";
                    if (freeBet != null) {
                        betPlacementReq.freeBet = new FreeBet(freeBet);
                    }
                    break;
                }
                case YOUR_BET: {
                    betPlacementReq.type = type.mTypeName;
                    break;
                }
                // Single and accumulator types go out under their own upper-cased name with no
                // systemType. Every other type is sent as "SYSTEM", with the type name unchanged
                // in systemType.
                case SYSTEM: {
                    switch (type) {
                        case SINGLE:
                        case ACCA:
                            betPlacementReq.type = type.mTypeName.toUpperCase();
                            return betPlacementReq;
                        default: {
                            betPlacementReq.type = "system";
                            betPlacementReq.systemType = type.mTypeName;
                            betPlacementReq.type = betPlacementReq.type.toUpperCase();
                            return betPlacementReq;
                        }
                    }
                }
            }

            // Upper-cases the type for SINGLE, ACCA and YOUR_BET, so "forecast" goes out as
            // "FORECAST" and "combo" as "COMBO".
            betPlacementReq.type = betPlacementReq.type.toUpperCase();
            return betPlacementReq;
        }

        /**
         * Writes the count that is sent as "numberOfBets". SINGLE mode counts per pick; every
         * other mode counts for the slip as a whole.
         */
        private void buildNumberOfBets(BetPlacementRequest request) {
            switch (mode) {
                case SINGLE: {
                    int numberOfBets = 0;
                    for (Bet bet : picks) {
                        int multiplier = 1;
                        // if eachWay is on we will place twice as many bets
                        if (bet.state().isEachWayChecked()) {
                            multiplier *= 2;
                        }
                        // Uses each pick's own each-way state, not the Builder's eachWay flag. Two
                        // picks with a count of 1, one of them each-way, give 1 + 2 = 3, and a
                        // value passed to setNumberOfBets is ignored.
                        numberOfBets += (bet.getCount() * multiplier);
                    }
                    request.numberOfBets = numberOfBets;
                    break;
                }
                default: {
                    // The derived value is stored back on the Builder, so later builds skip the
                    // BetType lookup.
                    if (numberOfBets == null) {
                        numberOfBets = type.numberOfBets(picks.size());
                    }
                    // An each-way slip doubles the count: 4 bets with each-way on are sent as 8.
                    request.numberOfBets = eachWay ? numberOfBets * 2 : numberOfBets;
                }
            }
        }
    }
}
