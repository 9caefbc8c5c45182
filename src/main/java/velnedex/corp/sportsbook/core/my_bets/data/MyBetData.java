/*
 * Models one bet from a bet-history listing together with its selections, cash-out details, race
 * results and best-odds data, all read from a streaming Jackson JSON object. The nested Parser
 * fills its own package-private fields while walking the JSON, then build copies them into a new
 * MyBetData and resets the Parser so it can read the next bet. After parsing, live Event objects
 * are attached to selections through SelectionData.setEvent or mergeEvents. The in-play,
 * pre-match, scoreboard and title queries then read those events, so their answers depend on what
 * has been attached. The cash-out record is the only top-level field that can be replaced after
 * construction, through setCashOut.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventState;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.RaceCastBet;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Every field except cashOut is final and set only by copying from a Parser; the SelectionData
 * objects inside the list can still have their Event changed later.
 */
public class MyBetData {

    //Top level properties
    private final String betslipId;
    /**
     * Unmodifiable view over the list the Parser filled; Parser.reset gives the Parser a new
     * ArrayList instead of clearing this one, so later parses never change it.
     */
    private final List<SelectionData> selections;
    /**
     * Epoch milliseconds parsed from a UTC date string; stays 0 when the JSON has no
     * placementDate.
     */
    private final long placementDate;
    /**
     * Epoch milliseconds parsed from a UTC date string; stays 0 when the JSON has no
     * settlementDate.
     */
    private final long settlementDate;
    private final MyBetType betType;
    /**
     * Null unless the JSON has systemType; generateTitle uses it for the resource lookup when
     * betType is SYSTEM.
     */
    private final BetType systemBetType;
    private final MyBetStatus status;
    private final MyBetSettlementStatus settlementStatus;
    private final String displayOdds;
    private final double potentialReturns;
    private final double amountToWin;
    /**
     * Constants.INVALID_STAKE when the JSON has no totalStake.
     */
    private final BigDecimal totalStake;
    /**
     * Constants.INVALID_STAKE when the JSON has no unitStake.
     */
    private final BigDecimal unitStake;
    private final boolean isEachWay;
    private final double returns;
    /**
     * BigDecimal.ZERO when the JSON has no freeBetAmount.
     */
    private final BigDecimal freeBetAmount;
    private final int comboBonusPercentage;
    /**
     * Null when the JSON has no comboBonusWinningsAmount.
     */
    private final BigDecimal comboBonusWinningsAmount;
    /**
     * Used as the bet count only for SYSTEM bets that also have a systemBetType; see
     * getNumberOfBetsByPicksCount.
     */
    private final int numberOfBets;
    /**
     * Null when the JSON has no potentialComboBonusAmount.
     */
    private final BigDecimal potentialComboBonusAmount;
    /**
     * Falls back to the configured default currency code when the JSON has no currency.
     */
    private final Currency currency;
    /**
     * Not final, so setCashOut can replace it, for example with a record built from a push
     * response.
     */
    @Nullable
    private CashOut cashOut;

    /**
     * Called only from Parser.build, which resets the Parser right after this copy.
     */
    private MyBetData(Parser parser) {
        betslipId = parser.betslipId;
        selections = Collections.unmodifiableList(parser.selections);
        placementDate = parser.placementDate;
        settlementDate = parser.settlementDate;
        betType = parser.betType;
        systemBetType = parser.systemBetType;
        status = parser.status;
        settlementStatus = parser.settlementStatus;
        displayOdds = parser.displayOdds;
        potentialReturns = parser.potentialReturns;
        amountToWin = parser.amountToWin;
        totalStake = parser.totalStake;
        unitStake = parser.unitStake;
        isEachWay = parser.isEachWay;
        returns = parser.returns;
        freeBetAmount = parser.freeBetAmount;
        comboBonusPercentage = parser.comboBonusPercentage;
        comboBonusWinningsAmount = parser.comboBonusWinningsAmount;
        numberOfBets = parser.numberOfBets;
        potentialComboBonusAmount = parser.potentialComboBonusAmount;
        currency = parser.currency;
        cashOut = parser.cashOut;
    }

    public String getBetslipId() {
        return betslipId;
    }

    public List<SelectionData> getSelections() {
        return selections;
    }

    public long getPlacementDate() {
        return placementDate;
    }

    public long getSettlementDate() {
        return settlementDate;
    }

    public MyBetType getBetType() {
        return betType;
    }

    @Nullable
    public BetType getSystemBetType() {
        return systemBetType;
    }

    public MyBetStatus getStatus() {
        return status;
    }

    public MyBetSettlementStatus getSettlementStatus() {
        return settlementStatus;
    }

    public String getDisplayOdds() {
        return displayOdds;
    }

    public double getPotentialReturns() {
        return potentialReturns;
    }

    public double getAmountToWin() {
        return amountToWin;
    }

    public BigDecimal getTotalStake() {
        return totalStake;
    }

    public BigDecimal getUnitStake() {
        return unitStake;
    }

    public boolean isEachWay() {
        return isEachWay;
    }

    public boolean isExtraPlaces() {
        // The action passed is empty, so the call is used only for its boolean result on the
        // extra-place flag of each selection.
        return CollectionUtils.doIfFoundOnce(selections, SelectionData::isExtraPlace, selectionData -> {});
    }

    public boolean cashOutAvailable() {
        // A bet must still be OPEN and have a cash-out with a state. parseCashOut always sets a
        // state, so a null state here comes only from the push-response constructor or
        // setState(null).
        return getSettlementStatus() == MyBetSettlementStatus.OPEN
                && cashOut != null && cashOut.getState() != null;
    }

    public void setCashOut(@Nullable CashOut cashOut) {
        this.cashOut = cashOut;
    }

    @Nullable
    public CashOut getCashOut() {
        return cashOut;
    }

    public double getReturns() {
        return returns;
    }

    public BigDecimal getFreeBetAmount() {
        return freeBetAmount;
    }

    public String getCurrencySymbol() {
        // NGN uses the symbol from the betting config; every other currency uses
        // Currency.getSymbol(), which depends on the default display locale.
        return currency.getCurrencyCode().equals("NGN")
                ? CoreConfig.getInstance().getConfig().getBettingConfig().getCurrencySymbol()
                : currency.getSymbol();
    }

    public int getComboBonusPercentage() {
        return comboBonusPercentage;
    }

    public BigDecimal getComboBonusWinningsAmount() {
        return comboBonusWinningsAmount;
    }

    public BigDecimal getPotentialComboBonusAmount() {
        return potentialComboBonusAmount;
    }

    public Collection<Event> getEvents() {
        // A HashSet is used so that an event shared by several selections appears once under its
        // equals/hashCode. A new set is built on each call, and selections without an event are
        // skipped.
        Collection<Event> events = new HashSet<>();
        for (MyBetData.SelectionData selection : selections) {
            if (selection.getEvent() != null) {
                events.add(selection.getEvent());
            }
        }
        return events;
    }

    public boolean hasInPlayEvents(long currentTimestamp) {
        // True when some selection's event passes isEventInPlay; the empty action means only the
        // boolean result is used.
        return CollectionUtils.doIfFoundOnce(
                selections,
                selectionData -> isEventInPlay(selectionData.getEvent(), currentTimestamp),
                selectionData -> {});
    }

    public boolean hasPreMatchEvents(long currentTimestamp) {
        // The first test treats a selection with no event as pre-match, because isEventInPlay
        // returns false for null. The second test covers bets whose selections all lack an event
        // or point to a removed one.
        return CollectionUtils.doIfFoundOnce(
                selections,
                selectionData -> !isEventInPlay(selectionData.getEvent(), currentTimestamp),
                selectionData -> {})
                || CollectionUtils.hasAll(selections, selectionData -> selectionData.getEvent() == null
                || selectionData.getEvent().isRemoved());
    }

    /**
     * Needs all of these: a start time inside the in-play interval, an event going live or in
     * INPLAY state, no specials, and no animal or virtual racing. The outright flags of the sport
     * and the event must also agree. Example: a football match that is not outright, in INPLAY
     * state and inside the interval returns true. The same match flagged as specials returns
     * false. An event that is not outright in an outright sport also returns false.
     */
    private boolean isEventInPlay(Event event, long currentTimestamp) {
        if (event != null) {
            Sports sport = event.getSport();
            boolean isOutright = event.isOutright();
            boolean isStaticOutright = sport.isOutright;
            boolean isAnimalRacing = sport.isAnimalRacing || Sports.isVirtualSport(sport.id);
            // The null check comes first because an event may have no state yet; a null state
            // counts as not INPLAY.
            boolean isInPlayState = event.getState() != null && event.getState().equals(EventState.INPLAY);

            return EventUtils.isInPlayInterval(currentTimestamp, event.getStartTime())
                    && (event.isGoingLive() || isInPlayState)
                    // If any of below criteria are met, we consider the event as PreMatch type.
                    && !event.isSpecials()
                    && !isAnimalRacing
                    // Outright events count as in play only with InPlay state.
                    && ((isStaticOutright && isOutright && isInPlayState)
                    || (!isStaticOutright && !isOutright));
        }
        // A selection without an attached event is never in play.
        return false;
    }

    /**
     * Sets the given bet's events on the selections with matching event ids.
     * Each given event is updated once, from the first matching selection that already has an event.
     */
    public void mergeEvents(IClientContext mClient, MyBetData fromCashOutList) {
        // Walks the distinct events of the other bet. The set it iterates is built by getEvents,
        // so the order of events is not defined.
        for (Event fromCashOutEvent : fromCashOutList.getEvents()) {

            //Mark event as found
            //Update only from the first existing event
            boolean eventFound = false;
            for (MyBetData.SelectionData selection : selections) {

                Event currentEvent = selection.getEvent();
                // Matching is by event id only; a selection whose eventId is null never matches.
                if (fromCashOutEvent.getId().equals(selection.getEventId())) {
                    // The flag limits only the updateEvent call. Later selections with the same id
                    // skip it but still have the incoming event attached in the next step.
                    if (currentEvent != null && !eventFound) {
                        // The event already attached to the selection and the incoming one are
                        // handed to EventUtils.updateEvent before the selection is switched to the
                        // incoming object.
                        EventUtils.updateEvent(mClient, fromCashOutEvent, currentEvent);
                        eventFound = true;
                    }

                    // Runs for every matching selection, including ones that had no event, so
                    // afterwards they all share the incoming Event instance.
                    selection.setEvent(fromCashOutEvent);
                }
            }
        }
    }


    /**
     * Counts every selection whose status is not OPEN, including a null status when
     * settlementStatus was absent. Example: OPEN, WON and null gives 2.
     */
    public int countSettledSelections() {
        int count = 0;
        for (MyBetData.SelectionData selection : selections) {

            if (selection.getSettlementStatus() != MyBetSettlementStatus.OPEN) {
                count++;
            }
        }
        return count;
    }

    public boolean hasBOG() {
        // getBOGData returns null for sports that are not animal racing, so only animal-racing
        // selections with a bestOddsGuaranteed object count.
        return CollectionUtils.findItem(selections, selection -> selection.getBOGData() != null) != null;
    }

    public boolean hasRule4Deduction() {
        // A selection counts when its rule4Deduction text is neither null nor empty.
        return CollectionUtils.findItem(selections, selection -> !Strings.isNullOrEmpty(selection.getRule4Deduction())) != null;
    }

    public boolean hasDeadHeat() {
        // The bet-level status is checked first; otherwise any selection settled as a place or win
        // dead heat makes this true.
        return settlementStatus == MyBetSettlementStatus.PLACE_DEAD_HEAT
                || settlementStatus == MyBetSettlementStatus.WON_DEAD_HEAT
                || CollectionUtils.findItem(selections,
                selection -> selection.getSettlementStatus() == MyBetSettlementStatus.PLACE_DEAD_HEAT
                        || selection.getSettlementStatus() == MyBetSettlementStatus.WON_DEAD_HEAT) != null;
    }

    public boolean showMaxReturn() {
        // Shown only for SYSTEM bets that are still OPEN.
        return getSettlementStatus() == MyBetSettlementStatus.OPEN
                && getBetType() == MyBetType.SYSTEM;
    }

    /**
     * Example: an OPEN bet with potentialReturns 12.5 gives the currency symbol followed by the
     * formatted 12.5, and OPEN with 0 gives "-". A settled LOST bet gives "-" whatever its returns
     * are. Any other settled status gives "-" only when returns is 0. A null status takes the
     * settled branch.
     */
    public String getReturnsString() {
        String returnsString;
        if (getSettlementStatus() == MyBetSettlementStatus.OPEN) {
            if (getPotentialReturns() != 0) {
                returnsString = getCurrencySymbol() + Formatter.formatNumber(getPotentialReturns());
            } else {
                returnsString = "-";
            }
        } else {
            if (getSettlementStatus() == MyBetSettlementStatus.LOST || getReturns() == 0) {
                returnsString = "-";
            } else {
                returnsString = getCurrencySymbol() + Formatter.formatNumber(getReturns());
            }
        }
        return returnsString;
    }

    /**
     * SINGLE needs at least one selection, because it reads the name of the first one. Each-way
     * ACCA and default titles get the each-way string in front, and the base title is lowercased.
     * Example: a SYSTEM bet with a system type and numberOfBets 4 gets " (x4)" appended to its
     * system-type name.
     */
    public String generateTitle(IClientContext mClient) {
        switch (getBetType()) {
            case SINGLE:
                return getSelections().get(0).getSelectionDisplayName();
            case ACCA:
                // The resource provider picks the accumulator wording from the number of
                // selections.
                String betTitle = mClient.getResourcesProvider().accaStringByPicksCount(getSelections().size());
                if (isEachWay()) {
                    betTitle = mClient.getResourcesProvider().stringFromEnum(StringIds.EACH_WAY) + " " + betTitle.toLowerCase();
                }
                return betTitle;
            case YOURBET:
                int picksCount = getSelections().size();
                betTitle = mClient.getResourcesProvider().stringFromEnum(MyBetType.YOURBET);
                // The count is shown only for more than one pick, so 3 picks gives the name
                // followed by " (3)".
                if (picksCount > 1) {
                    betTitle += " (" + picksCount + ")";
                }

                return betTitle;
            case STRAIGHTFORECAST:
            case STRAIGHTTRICAST:
            case REVERSEFORECAST:
                return mClient.getResourcesProvider().stringFromEnum(getBetType());
            case COMBINATIONFORECAST:
            case COMBINATIONTRICAST:
                betTitle = mClient.getResourcesProvider().stringFromEnum(getBetType());
                int raceCastBetsCount = getNumberOfBetsByPicksCount(getSelections().size());

                // The resource string carries an "{n}" placeholder, which is replaced with the
                // line count from RaceCastBet.
                return betTitle.replace("{n}", String.valueOf(raceCastBetsCount));
            default:
                int betsCount = getNumberOfBetsByPicksCount(getSelections().size());
                // SYSTEM bets are named after their system type; any other type that reaches this
                // branch is named after the bet type itself.
                betTitle = mClient.getResourcesProvider().stringFromEnum(getBetType() == MyBetType.SYSTEM ? getSystemBetType() : getBetType());
                // Bet types that getNumberOfBetsByPicksCount does not list give 0 here, so they
                // get no suffix.
                if (betsCount > 1) {
                    betTitle += " (x" + betsCount + ")";
                }

                if (isEachWay) {
                    betTitle = mClient.getResourcesProvider().stringFromEnum(StringIds.EACH_WAY)
                            + " " + betTitle.toLowerCase();
                }
                return betTitle;
        }
    }

    public int getNumberOfBets() {
        return numberOfBets;
    }

    /**
     * Single-line bet types count as 1. Forecast and tricast combinations ask RaceCastBet to
     * compute a count from the number of picks. SYSTEM uses the parsed numberOfBets only when a
     * system type is present, and any other type gives 0.
     */
    private int getNumberOfBetsByPicksCount(int picksCount) {
        int numberOfBets = 0;
        switch (getBetType()) {
            case SINGLE:
            case ACCA:
            case YOURBET:
            case STRAIGHTFORECAST:
            case STRAIGHTTRICAST:
                numberOfBets = 1;
                break;
            case REVERSEFORECAST:
            case COMBINATIONFORECAST:
                numberOfBets = RaceCastBet.calculateBetsCount(picksCount, true);
                break;
            case COMBINATIONTRICAST:
                numberOfBets = RaceCastBet.calculateBetsCount(picksCount, false);
                break;
            case SYSTEM:
                if (getSystemBetType() != null) {
                    // this. is needed because the local variable hides the field of the same name.
                    numberOfBets = this.numberOfBets;
                }
                break;
        }

        return numberOfBets;
    }

    /**
     * A reusable reader that holds the values of the bet being parsed in package-private fields,
     * which the MyBetData constructor reads directly. The constructor calls reset, so defaults are
     * in place before the first parse.
     */
    public static class Parser {

        public Parser(IClientContext mClient) {
            this.mClient = mClient;
            reset();
        }

        String betslipId;
        List<SelectionData> selections;
        long placementDate;
        long settlementDate;
        MyBetType betType;
        BetType systemBetType;
        MyBetStatus status;
        MyBetSettlementStatus settlementStatus;
        String displayOdds;
        double potentialReturns;
        double amountToWin;
        double returns;
        BigDecimal freeBetAmount;
        BigDecimal totalStake;
        BigDecimal unitStake;
        int comboBonusPercentage;
        BigDecimal comboBonusWinningsAmount;
        int numberOfBets;
        BigDecimal potentialComboBonusAmount;
        boolean isEachWay;
        Currency currency;
        CashOut cashOut;

        private IClientContext mClient;

        /**
         * Restores every default before the next bet is read. selections gets a new list so that
         * bets already built keep theirs. The default currency code is read from the config on
         * each call, and Currency.getInstance throws IllegalArgumentException for an unknown code.
         */
        void reset() {
            betslipId = "";
            selections = new ArrayList<>();
            placementDate = 0;
            settlementDate = 0;
            betType = null;
            systemBetType = null;
            status = null;
            settlementStatus = null;
            displayOdds = "";
            potentialReturns = 0;
            amountToWin = 0;
            returns = 0;
            freeBetAmount = BigDecimal.ZERO;
            totalStake = Constants.INVALID_STAKE;
            unitStake = Constants.INVALID_STAKE;
            comboBonusPercentage = 0;
            comboBonusWinningsAmount = null;
            numberOfBets = 0;
            potentialComboBonusAmount = null;
            isEachWay = false;
            currency = Currency.getInstance(CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultCurrency());
            cashOut = null;
        }

        /**
         * The order matters: the bet is constructed first and the state is reset afterwards, so
         * the new bet takes this bet's values and the next parse starts clean.
         */
        MyBetData build() {
            MyBetData result = new MyBetData(this);
            reset();
            return result;
        }

        /**
         * Expects the JsonParser to sit on the START_OBJECT of a bet, so that the first nextToken
         * gives a field name. Reading stops at the matching END_OBJECT or at end of input. Fields
         * missing from the JSON keep the defaults from reset.
         */
        public MyBetData parse(IClientContext mClient, JsonParser parser) throws IOException {

            JsonToken token = parser.nextToken();
            while (token != JsonToken.END_OBJECT && token != null) {
                String field = parser.getCurrentName();
                // Moves from the FIELD_NAME token onto its value, which each case below reads.
                parser.nextToken();
                switch (field) {
                    case "betslipId":
                        betslipId = parser.getValueAsString();
                        break;
                    case "selections":
                        // Each nextToken lands on an element's START_OBJECT, and
                        // SelectionData.parse consumes that object up to its END_OBJECT.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            selections.add(SelectionData.parse(parser));
                        }
                        break;
                    case "placementDate":
                        // The UTC date text is turned into epoch milliseconds through the Date
                        // that Formatter.parseDateUTC returns.
                        placementDate = Formatter.parseDateUTC(parser.getValueAsString()).getTime();
                        break;
                    case "settlementDate":
                        settlementDate = Formatter.parseDateUTC(parser.getValueAsString()).getTime();
                        break;
                    case "type":
                        betType = MyBetType.typeByName(parser.getValueAsString());
                        break;
                    case "systemType":
                        systemBetType = BetType.typeByName(parser.getValueAsString());
                        break;
                    case "status":
                        status = MyBetStatus.getValue(parser.getValueAsString());
                        break;
                    case "settlementStatus":
                        settlementStatus = MyBetSettlementStatus.getValue(parser.getValueAsString());
                        break;
                    case "displayOdds":
                        displayOdds = parser.getValueAsString();
                        break;
                    case "potentialReturns":
                        // Jackson's getValueAsDouble gives 0.0 when the value cannot be read as a
                        // number.
                        potentialReturns = parser.getValueAsDouble();
                        break;
                    case "amountToWin":
                        amountToWin = parser.getValueAsDouble();
                        break;
                    case "returns":
                        returns = parser.getValueAsDouble();
                        break;
                    case "freeBetAmount":
                        // new BigDecimal needs numeric text: a JSON null or non-numeric text makes
                        // the constructor throw, and the same holds for the other BigDecimal
                        // fields below.
                        freeBetAmount = new BigDecimal(parser.getValueAsString());
                        break;
                    case "totalStake":
                        totalStake = new BigDecimal(parser.getValueAsString());
                        break;
                    case "unitStake":
                        unitStake = new BigDecimal(parser.getValueAsString());
                        break;
                    case "isEachWay":
                        isEachWay = parser.getValueAsBoolean();
                        break;
                    case "comboBonusPercentage":
                        comboBonusPercentage = parser.getValueAsInt();
                        break;
                    case "comboBonusWinningsAmount":
                        comboBonusWinningsAmount = new BigDecimal(parser.getValueAsString());
                        break;
                    case "numberOfBets":
                        numberOfBets = parser.getValueAsInt();
                        break;
                    case "potentialComboBonusAmount":
                        potentialComboBonusAmount = new BigDecimal(parser.getValueAsString());
                        break;
                    case "currency":
                        // The value must be a known ISO 4217 code, otherwise Currency.getInstance
                        // throws IllegalArgumentException.
                        currency = Currency.getInstance(parser.getValueAsString());
                        break;
                    case "cashOut":
                        cashOut = parseCashOut(parser);
                        break;
                    default:
                        // Unknown keys are skipped; skipChildren jumps over a nested object or
                        // array and leaves a scalar value as it is.
                        parser.skipChildren();
                        break;
                }
                // Moves to the next FIELD_NAME or to the closing END_OBJECT.
                token = parser.nextToken();
            }
            return build();
        }

        /**
         * Reads only the listed keys through JacksonParser.parseObject, then sets the status, so a
         * CashOut parsed here never has a null state.
         */
        public static CashOut parseCashOut(JsonParser jp) throws IOException {
            CashOut cashOut = new CashOut();

            JacksonParser.parseObject(jp,
                    new JacksonParser.ValueReader("betId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            cashOut.betId = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("betslipId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            cashOut.betslipId = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("cashOutEnabled") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            // A missing or non-boolean value reads as false, which makes the state
                            // below SUSPENDED.
                            cashOut.cashOutEnabled = p.getValueAsBoolean(false);
                        }
                    },
                    new JacksonParser.ValueReader("partialCashOutEnabled") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            cashOut.partialCashOutEnabled = p.getValueAsBoolean(false);
                        }
                    },
                    new JacksonParser.ValueReader("fullReturn") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            // Needs numeric text, or the BigDecimal constructor throws.
                            cashOut.fullReturn = new BigDecimal(p.getValueAsString());
                        }
                    });

            // Because a state is always set here, isClosed is false for a CashOut parsed from
            // JSON, even when cash-out is disabled.
            if (cashOut.isEnabled()) {
                // The state is derived from the enabled flag
                cashOut.state = CashOutStatus.ACTIVE;
            } else {
                cashOut.state = CashOutStatus.SUSPENDED;
            }

            return cashOut;
        }
    }

    /**
     * Built either from the JSON cashOut object or from a push response; state is the only field
     * that can change afterwards, through setState.
     */
    public static class CashOut {
        private String betId;
        private String betslipId;
        private boolean cashOutEnabled;
        private boolean partialCashOutEnabled;
        private BigDecimal fullReturn;
        @Nullable
        private CashOutStatus state;

        /**
         * Used by Parser.parseCashOut, which can reach this private constructor because both types
         * are nested in MyBetData.
         */
        private CashOut() {
        }

        public CashOut(CashOutPushResponse cashOutPushResponse, @Nullable CashOutStatus status) {
            betId = cashOutPushResponse.betId;
            betslipId = cashOutPushResponse.betslipId;
            cashOutEnabled = cashOutPushResponse.cashOutEnabled;
            partialCashOutEnabled = cashOutPushResponse.partialCashOutEnabled;
            fullReturn = cashOutPushResponse.fullReturn;
            // A null status passed here, together with a disabled flag, makes isClosed true.
            state = status;
        }

        public String getBetId() {
            return betId;
        }

        public String getBetslipId() {
            return betslipId;
        }

        public boolean isEnabled() {
            return cashOutEnabled;
        }

        public boolean isPartialCashOutEnabled() {
            return partialCashOutEnabled;
        }

        public BigDecimal getFullReturn() {
            return fullReturn;
        }

        @Nullable
        public CashOutStatus getState() {
            return state;
        }

        public void setState(@Nullable CashOutStatus state) {
            this.state = state;
        }

        /**
         * Example: disabled with a null state gives true, and disabled with SUSPENDED gives false.
         */
        public boolean isClosed() {
            return !isEnabled() && state == null;
        }
    }

    public enum CashOutStatus {
        ACTIVE,
        READY_TO_CASH_OUT,
        IN_PROGRESS,
        PENDING,
        SUCCEEDED,
        SUSPENDED,
        FAILED;

        /**
         * Null or empty text gives FAILED. Names that Enum.valueOf does not match, including wrong
         * case such as "pending", also give FAILED. Of the matched names, only PENDING, SUCCEEDED,
         * SUSPENDED and FAILED are kept, so "ACTIVE" gives FAILED as well.
         */
        public static CashOutStatus parseValue(String status) {
            CashOutStatus result = FAILED;
            if (!Strings.isNullOrEmpty(status)) {
                try {
                    result = CashOutStatus.valueOf(status);
                } catch (Exception e) {
                    // unknown names stay FAILED
                }

                // ACTIVE, READY_TO_CASH_OUT and IN_PROGRESS fall through to the default case, so
                // this method never returns them.
                switch (result) {
                    case PENDING:
                    case SUCCEEDED:
                    case SUSPENDED:
                    case FAILED:
                        break;
                    default:
                        result = FAILED;
                        break;
                }
            }

            return result;
        }
    }

    public static class RaceResultData {
        private String participant;
        /**
         * Kept as the raw string from the JSON, not converted to a number.
         */
        private String position;

        public String getParticipant() {
            return participant;
        }

        public String getPosition() {
            return position;
        }


        /**
         * Expects the parser on the START_OBJECT of one result and stops at its END_OBJECT; other
         * keys are skipped with skipChildren.
         */
        static RaceResultData parse(JsonParser jp) throws IOException {
            RaceResultData result = new RaceResultData();

            for (JsonToken token = jp.nextToken(); token != JsonToken.END_OBJECT && token != null; token = jp.nextToken()) {
                String field = jp.getCurrentName();
                jp.nextToken();
                switch (field) {
                    case "participant":
                        result.participant = jp.getValueAsString();
                        break;
                    case "position":
                        result.position = jp.getValueAsString();
                        break;
                    default:
                        jp.skipChildren();
                        break;
                }
            }

            return result;
        }

    }

    public static class BOGData {
        private boolean mPlacementCondition;
        private boolean mAppliedInSettlement;
        /**
         * Null when the JSON object has no originalDisplayOdds.
         */
        private String mOriginalDisplayOdds;

        public boolean isPlacementCondition() {
            return mPlacementCondition;
        }

        public boolean isAppliedInSettlement() {
            return mAppliedInSettlement;
        }

        public String getOriginalDisplayOdds() {
            return mOriginalDisplayOdds;
        }


        /**
         * Same loop as RaceResultData.parse: each pass starts on a field name, moves to its value
         * and reads it or skips it.
         */
        static BOGData parse(JsonParser jp) throws IOException {
            BOGData result = new BOGData();

            for (JsonToken token = jp.nextToken(); token != JsonToken.END_OBJECT && token != null; token = jp.nextToken()) {
                String field = jp.getCurrentName();
                jp.nextToken();
                switch (field) {
                    case "placementCondition":
                        result.mPlacementCondition = jp.getValueAsBoolean();
                        break;
                    case "appliedInSettlement":
                        result.mAppliedInSettlement = jp.getValueAsBoolean();
                        break;
                    case "originalDisplayOdds":
                        result.mOriginalDisplayOdds = jp.getValueAsString();
                        break;
                    default:
                        jp.skipChildren();
                        break;
                }
            }

            return result;
        }

    }

    /**
     * Holds one leg of the bet. The JSON values are written only by parse, and the live Event is
     * attached later through setEvent.
     */
    public static class SelectionData {
        private String displayOdds;
        private String selectionDisplayName;
        private String marketDisplayName;
        private String eventId;
        private String eventType;
        private String eventDisplayName;
        private String sportId;
        private String leagueId;
        private String leagueName;
        private String eachWayOdds;
        private String eachWayPlaces;
        private String rule4Deduction;
        private String status;
        private MyBetSettlementStatus settlementStatus;
        private BOGData bogData;
        /**
         * Starts as an immutable empty list, so getRaceResultData never returns null even when the
         * JSON has no raceResult.
         */
        private List<RaceResultData> raceResultData = Collections.emptyList();
        private boolean extraPlaces;
        /**
         * Starts as an immutable empty set and is replaced only by an unmodifiable set from parse.
         */
        private Set<String> notCombinableWith = Collections.emptySet();
        private String selectionId;

        /**
         * Not read from the JSON; it stays null until setEvent or MyBetData.mergeEvents attaches
         * an event.
         */
        private Event mEvent;

        public String getDisplayOdds() {
            return displayOdds;
        }

        public String getSelectionDisplayName() {
            return selectionDisplayName;
        }

        public String getMarketDisplayName() {
            return marketDisplayName;
        }

        public String getEventId() {
            return eventId;
        }

        public String getEventType() {
            return eventType;
        }

        public String getEventDisplayName() {
            return eventDisplayName;
        }

        /**
         * @return the event display name, followed by " >" when the event is loaded and not removed;
         * empty for animal racing
         */
        public String getEventItemDisplayName() {
            if (Sports.getSport(sportId).isAnimalRacing) {
                return "";
            }

            // Example: a name "A v B" gives "A v B >" when an event that is not removed is
            // attached, and "A v B" otherwise.
            return mEvent != null && !mEvent.isRemoved() ? eventDisplayName + " >" : eventDisplayName;
        }

        public String getSportId() {
            return sportId;
        }

        public String getLeagueId() {
            return leagueId;
        }

        public String getLeagueName() {
            return leagueName;
        }

        public String getEachWayOdds() {
            return eachWayOdds;
        }

        public String getEachWayPlaces() {
            return eachWayPlaces;
        }

        public String getRule4Deduction() {
            return rule4Deduction;
        }

        public MyBetSettlementStatus getSettlementStatus() {
            return settlementStatus;
        }

        public String getStatus() {
            return status;
        }

        @Nullable
        public BOGData getBOGData() {
            // For sports that are not animal racing this returns null even when bestOddsGuaranteed
            // was parsed.
            return Sports.getSport(sportId).isAnimalRacing ? bogData : null;
        }

        public List<RaceResultData> getRaceResultData() {
            return raceResultData;
        }

        @Nullable
        public FootballScoreboard.Data getRedCardsData() {
            // mEvent is passed on as is and may be null.
            return FootballScoreboard.getRedCardsData(mEvent);
        }

        public boolean isInPlay() {
            // With no attached event, both isInPlay and isPreMatch return false.
            return mEvent != null && mEvent.inPlayReal();
        }

        public boolean isPreMatch() {
            return mEvent != null && !mEvent.inPlayReal();
        }

        public boolean isScoreboardInPlay() {
            // A removed event counts as well, whatever its in-play state is.
            return mEvent != null && ((mEvent.inPlayReal() && !mEvent.isFinished()) || mEvent.isRemoved());
        }

        public boolean isExtraPlace() {
            return extraPlaces;
        }

        @Nullable
        public String getScoreboard() {
            // Uses the ClientContext singleton, because this getter takes no client argument.
            return mEvent == null ? null : mEvent.getSummaryScoreboard(
                    ClientContext.getInstance(), Scoreboard.ViewType.REGULAR);
        }

        public String getEWTerms(IClientContext mClient) {
            String result = "";
            // Both the each-way odds and the places must be present, otherwise the result is an
            // empty string.
            if (eachWayOdds != null && eachWayPlaces != null) {
                // The whole "1/{odds}" token is replaced, so eachWayOdds is inserted exactly as
                // stored; for example "1/5" shows as "1/5". The result is then wrapped in
                // parentheses with a trailing space.
                result = mClient.getResourcesProvider()
                        .stringFromEnum(StringIds.EACH_WAY_TERMS)
                        .replace("1/{odds}", eachWayOdds)
                        .replace("{place}", eachWayPlaces);
                result = "(" + result + ") ";
            }
            return result;
        }

        public boolean showScoreboard() {
            // Hidden only when the event is outright or specials and not really in play; any other
            // attached event shows a scoreboard.
            return mEvent != null && !((mEvent.isOutright() || mEvent.isSpecials()) && !mEvent.inPlayReal());
        }

        public boolean isRaceResultsAvailable() {
            // A null status also counts as settled here, because it is not OPEN.
            return getSettlementStatus() != MyBetSettlementStatus.OPEN
                    && Sports.getSport(getSportId()).isAnimalRacing
                    && !getRaceResultData().isEmpty();
        }

        public void setEvent(Event event) {
            mEvent = event;
        }

        public Event getEvent() {
            return mEvent;
        }

        public Set<String> getNotCombinableList() {
            return notCombinableWith;
        }

        public String getSelectionId() {
            return selectionId;
        }

        /**
         * JacksonParser.parseObject sends each listed key to its reader; the nested
         * bestOddsGuaranteed, raceResult and notCombinableWith values consume their own objects
         * and arrays.
         */
        static SelectionData parse(JsonParser jp) throws IOException {
            SelectionData result = new SelectionData();

            JacksonParser.parseObject(jp,
                    new JacksonParser.ValueReader("displayOdds") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.displayOdds = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("selectionDisplayName") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.selectionDisplayName = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("marketDisplayName") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.marketDisplayName = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("eventId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.eventId = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("eventType") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.eventType = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("eventDisplayName") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.eventDisplayName = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("sportId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.sportId = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("leagueId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.leagueId = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("leagueName") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.leagueName = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("eachWayOdds") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.eachWayOdds = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("eachWayPlaces") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.eachWayPlaces = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("rule4Deduction") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.rule4Deduction = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("status") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.status = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("settlementStatus") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.settlementStatus = MyBetSettlementStatus.getValue(p.getValueAsString());
                        }
                    },
                    new JacksonParser.ValueReader("bestOddsGuaranteed") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            // BOGData.parse reads this nested object up to its END_OBJECT.
                            result.bogData = BOGData.parse(p);
                        }
                    },
                    new JacksonParser.ValueReader("raceResult") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            // The default empty list is immutable, so a new ArrayList must be in
                            // place before any results are added.
                            result.raceResultData = new ArrayList<>();
                            // Each nextToken lands on an element's START_OBJECT, until the array's
                            // END_ARRAY.
                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                result.raceResultData.add(RaceResultData.parse(p));
                            }
                        }
                    },
                    new JacksonParser.ValueReader("extraPlaces") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.extraPlaces = p.getValueAsBoolean();
                        }
                    },
                    new JacksonParser.ValueReader("notCombinableWith") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            // A set drops duplicate ids; it is wrapped as unmodifiable before
                            // being stored.
                            Set<String> set = new HashSet<>();
                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                set.add(p.getValueAsString());
                            }

                            result.notCombinableWith = Collections.unmodifiableSet(set);
                        }
                    },
                    new JacksonParser.ValueReader("selectionId") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            result.selectionId = p.getValueAsString();
                        }
                    }
            );

            return result;
        }

    }


}
