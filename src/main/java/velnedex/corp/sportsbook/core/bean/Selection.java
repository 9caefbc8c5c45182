/*
 * Turns one selection's JSON object into a Selection and keeps it current. parse reads the fields,
 * handing the nested eachWay and displayOdds objects to their own parsers and collecting
 * odds-history arrays into a lazily created HorseData. The true odds and display odds are combined
 * into an Odds object only after the whole object is read. A stored instance is refreshed from a
 * newer parsed one through update, or gets new odds through updateOdds, which keeps the former
 * value so getOddsChangeIndicator can report the direction of movement.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Formatter.OddsType;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to store the data for a displayed selection belonging to some market.
 */
public class Selection {
    /**
     * Shared placeholder built with the private constructor, so every field holds its default:
     * kind is REGULAR, while id, odds and names are null.
     */
    public static final Selection EMPTY = new Selection();

    /**
     * Linear scan that returns the first selection whose id equals selectionId, or null when none
     * matches; every element needs a non-null id, since getId() is dereferenced.
     */
    public static @Nullable Selection findSelection(List<Selection> selections, String selectionId) {
        for (Selection selection : selections) {
            if (selection.getId().equals(selectionId))
                return selection;
        }

        return null;
    }

    /**
     * Compares from the non-null participantId side, so selections whose participant id is null
     * are skipped rather than failing; returns the first match or null.
     */
    public static @Nullable Selection findSelectionByParticipantId(List<Selection> selections, @Nonnull String participantId) {
        for (Selection selection : selections) {
            if (participantId.equals(selection.getParticipantId()))
                return selection;
        }

        return null;
    }

    public enum Kind {
        REGULAR("REGULAR"),
        SP("SP"),      // Starting Price
        NR("NR"),      // Non Runner
        WO("WO"),      // Without Odds
        UNKNOWN("UNKNOWN");

        public final String jsonName;

        Kind(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Case-insensitive lookup, so "sp" and "SP" both give SP; any unrecognised text, including
         * null, falls back to UNKNOWN.
         */
        public static Kind findKind(String jsonName) {
            for (Kind kind : values()) {
                if (kind.jsonName.equalsIgnoreCase(jsonName))
                    return kind;
            }
            return UNKNOWN;
        }
    }

    /**
     * Pair of preformatted odds strings as received; the no-argument form starts both as empty
     * strings, so a selection without a displayOdds field still gets a usable value.
     */
    public static class DisplayOdds {
        public final String decimal;
        public final String fractional;

        DisplayOdds() {
            decimal = "";
            fractional = "";
        }

        DisplayOdds(String decimal, String fractional) {
            this.decimal = decimal;
            this.fractional = fractional;
        }

        @Override
        public boolean equals(final Object obj) {
            if (super.equals(obj)) {
                return true;
            } else {
                if (obj instanceof DisplayOdds) {
                    final DisplayOdds otherOdds = (DisplayOdds) obj;
                    return !(!decimal.equals(otherOdds.decimal) ||
                            !fractional.equals(otherOdds.fractional));
                }
            }
            return false;
        }

        /**
         * Expects the parser on the object's START_OBJECT. Each loop turn reads a field name,
         * steps onto its value, stores decimal or fractional, then steps to the next field name or
         * END_OBJECT; a missing field stays null.
         */
        static DisplayOdds parse(JsonParser parser) throws IOException {
            JsonToken token = parser.nextToken();
            String decimal = null;
            String fractional = null;

            while (token != JsonToken.END_OBJECT && token != null) {
                String fieldName = parser.getCurrentName();
                token = parser.nextToken();
                switch (fieldName) {
                    case "decimal":
                        decimal = parser.getValueAsString();
                        break;
                    case "fractional":
                        fractional = parser.getValueAsString();
                        break;
                }

                token = parser.nextToken();
            }

            return new DisplayOdds(decimal, fractional);
        }
    }

    public class HorseData {
        private Map<OddsType, List<String>> oddHistory = new EnumMap<>(OddsType.class);

        HorseData() {
        }

        void setOddsHistory(OddsType type, List<String> odds) {
            oddHistory.put(type, odds);
        }

        /**
         * Joins the history with " > ", so ["5/1", "4/1", "7/2"] gives "5/1 > 4/1 > 7/2"; a type
         * with no stored history gives an empty string.
         */
        public String getOddHistoryAsString(OddsType type) {
            StringBuilder sb = new StringBuilder();
            List<String> historyOfOdds = oddHistory.get(type);
            if (historyOfOdds == null) {
                return sb.toString();
            }

            for (int i = 0; i < historyOfOdds.size(); i++) {
                sb.append(historyOfOdds.get(i));
                if (i < historyOfOdds.size() - 1) {
                    sb.append(" > ");
                }
            }
            return sb.toString();
        }
    }

    public enum SubType {
        ML("ML"),
        HC("HC"),
        OU("OU"),
        QA("QA"),
        OTHER("OTHER");

        private String name;

        SubType(String name) {
            this.name = name;
        }

        /**
         * Case-insensitive match on the stored name; anything unmatched, including null, maps to
         * OTHER.
         */
        public static SubType get(String name) {
            for (SubType type : values()) {
                if (type.name.equalsIgnoreCase(name))
                    return type;
            }
            return OTHER;
        }
    }

    public static class EachWay {
        public final boolean isAvailable;
        public final BigDecimal odds;

        EachWay(final boolean isAvailable, final BigDecimal odds) {
            this.isAvailable = isAvailable;
            this.odds = odds;
        }

        /**
         * Walks the fields the same way as DisplayOdds.parse, starting on START_OBJECT. Absent
         * fields keep their defaults, so an empty object yields unavailable with odds of zero; a
         * non-boolean "available" value reads as false.
         */
        static EachWay parse(JsonParser parser) throws IOException {
            JsonToken token = parser.nextToken();

            boolean available = false;
            BigDecimal odds = BigDecimal.ZERO;

            while (token != JsonToken.END_OBJECT && token != null) {
                String fieldName = parser.getCurrentName();
                token = parser.nextToken();

                switch (fieldName) {
                    case "available":
                        available = parser.getValueAsBoolean(false);
                        break;
                    case "odds":
                        odds = new BigDecimal(parser.getValueAsString());
                        break;
                }

                token = parser.nextToken();
            }


            return new EachWay(available, odds);
        }
    }

    // Small block of data required to identify the displayed selection
    private String mId;
    private String mFilterSelectionName;
    private String mName;
    private String mShortName;
    private String mParticipantId;

    /**
     * Merged odds.
     */
    private Odds mOdds;
    /**
     * Odds value shown before the last change; while it is null, the change indicator reports 0.
     */
    private BigDecimal mPreviousDisplayedOddsValue;
    private BigDecimal mHcpValue;
    private boolean mSuspended;
    private boolean mRemoved;
    private HorseData mHorseData;
    /**
     * Defaults to REGULAR, so a JSON object without "kind" is treated as ordinary priced odds.
     */
    private Kind mKind = Kind.REGULAR;
    private boolean mMostEvenOdds;
    private long mVersion;
    private String mOutcomeType;

    private SubType mSubType;

    private EachWay mEachWay;

    private Selection() {

    }

    /**
     * Merge the properties that aren't used for identifying the selection.
     *
     * @param newSelection The newer version of this selection.
     */
    public void update(@Nonnull Selection newSelection) {
        // Copies every changeable property from the newer parse, while id, short name, filter
        // name, outcome type and the removed flag keep their current values. The fields are
        // assigned by reference, so afterwards this instance shares newSelection's Odds, EachWay
        // and HorseData objects.
        mName = newSelection.mName;
        mHcpValue = newSelection.mHcpValue;
        mParticipantId = newSelection.mParticipantId;
        mSuspended = newSelection.mSuspended;
        mEachWay = newSelection.mEachWay;
        mMostEvenOdds = newSelection.mMostEvenOdds;
        mOdds = newSelection.mOdds;
        mPreviousDisplayedOddsValue = newSelection.mPreviousDisplayedOddsValue;
        mHorseData = newSelection.mHorseData;
        mSubType = newSelection.mSubType;
        mKind = newSelection.mKind;
        mVersion = newSelection.mVersion;
    }

    /**
     * Installs the given odds as current and moves the replaced odds' value into
     * mPreviousDisplayedOddsValue; mOdds must already be set, because its value is read. Example:
     * current 2.00 replaced by 2.50 leaves previous at 2.00 and the change indicator at 1.
     */
    public void updateOdds(@Nonnull final Odds oldOdds, @Nullable Odds placeBetOdds) {
        Odds storeOldOdds = mOdds;
        mOdds = oldOdds;
        mPreviousDisplayedOddsValue = storeOldOdds.value;
        // The each-way price is replaced only when each-way is already offered; an unavailable or
        // absent each-way is left as it is.
        if (ObjectUtils.notNull(placeBetOdds) && ObjectUtils.notNull(mEachWay) && mEachWay.isAvailable) {
            mEachWay = new EachWay(true, placeBetOdds.value);
        }
    }

    public String getId() {
        return mId;
    }

    public void setFilterSelectionName(String filterSelectionName) {
        mFilterSelectionName = filterSelectionName;
    }

    public String getFilterSelectionName() {
        return mFilterSelectionName;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    /**
     * Whether the selection has SP odds.
     */
    public boolean isStartingPriceOdds() {
        return mKind == Kind.SP;
    }

    public boolean isNonRunner() {
        return mKind == Kind.NR;
    }

    public boolean isWithoutOdds() {
        return mKind == Kind.WO;
    }

    /**
     * UNKNOWN counts as calculable alongside REGULAR, so only SP, NR and WO are excluded.
     */
    public boolean isCalculableOdds() {
        return mKind == Kind.REGULAR || mKind == Kind.UNKNOWN;
    }

    public boolean isMostEvenOdds() {
        return mMostEvenOdds;
    }

    public void setMostEvenOdds(boolean isFavourite) {
        mMostEvenOdds = isFavourite;
    }

    public HorseData getHorseData() {
        return mHorseData;
    }

    public EachWay getEachWay() {
        return mEachWay;
    }

    /**
     * Creates HorseData on first use, so it exists only once a history field has been parsed;
     * until then getHorseData returns null.
     */
    HorseData horseData() {
        if (mHorseData == null) {
            mHorseData = new HorseData();
        }
        return mHorseData;
    }

    public boolean isUnnamedFavourites(Event event) {
        // True only for SP selections whose participant id finds no participant on the given
        // event.
        return isStartingPriceOdds() && event.getParticipant(mParticipantId) == null;
    }

    public void setPreviousOddsValue(BigDecimal oddsValue) {
        mPreviousDisplayedOddsValue = oddsValue;
    }

    /**
     * Whether the selection is suspended or not.
     */
    public boolean isSuspended() {
        // SP selections depend on the suspended flag alone. Other kinds are also suspended when
        // the odds value is at or below Constants.INVALID_ODDS, so a value equal to that constant
        // counts as suspended.
        return isStartingPriceOdds() ? mSuspended : (mSuspended || getOdds().value.compareTo(Constants.INVALID_ODDS) <= 0);
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public int getOddsChangeIndicator() {
        // Returns the BigDecimal.compareTo result: previous 2.50 and current 3.00 give 1, and a
        // drop gives -1. Equal values give 0 even at different scales, such as 2.5 against 2.50.
        return mPreviousDisplayedOddsValue == null ? 0 : getOdds().value.compareTo(mPreviousDisplayedOddsValue);
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    public String getFormattedOdds(OddsType oddsType) {
        return mOdds.format(oddsType);
    }

    public Odds getOdds() {
        return mOdds;
    }

    public BigDecimal getPreviousDisplayedOddsValue() {
        return mPreviousDisplayedOddsValue;
    }

    public String getHcpString() {
        // Plain BigDecimal text, so -1.5 becomes "-1.5"; null when no hcp field was read.
        return mHcpValue == null ? null : mHcpValue.toString();
    }

    public BigDecimal getHcp() {
        return mHcpValue;
    }

    public long getVersion() {
        return mVersion;
    }

    public SubType getSubType() {
        return mSubType;
    }

    @Override
    public boolean equals(final Object obj) {
        // Selections are equal when they share an id, so a freshly parsed version of a stored
        // selection equals it; hashCode uses the same id to stay consistent.
        return super.equals(obj) || ((obj instanceof Selection) && mId.equals(((Selection) obj).getId()));
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public String getOutcomeType() {
        return mOutcomeType;
    }

    public Kind getKind() {
        return mKind;
    }


    /**
     * Expects the parser on the selection's START_OBJECT and stops at its END_OBJECT or at the end
     * of input; each turn reads a field name, advances to its value, handles it, then advances
     * again.
     */
    public static Selection parse(JsonParser parser) throws IOException {
        Selection selection = new Selection();
        JsonToken token = parser.nextToken();
        // Stays null if the object has no "odds" field, and is passed to Odds unchanged.
        BigDecimal trueOdds = null;
        DisplayOdds displayOdds = new DisplayOdds();

        while (token != JsonToken.END_OBJECT && token != null) {
            String fieldName = parser.getCurrentName();
            token = parser.nextToken();
            switch (fieldName) {
                case "decimalOddHistory":
                    List<String> odds = new ArrayList<>();
                    // Reads each array element as a string until END_ARRAY. The parser is left on
                    // END_ARRAY, or on the value itself when it is not an array.
                    JsonToken innerToken = token == JsonToken.START_ARRAY ? parser.nextToken() : JsonToken.END_ARRAY;
                    while (innerToken != JsonToken.END_ARRAY && innerToken != null) {
                        odds.add(parser.getValueAsString());
                        innerToken = parser.nextToken();
                    }
                    selection.horseData().setOddsHistory(OddsType.EU, odds);
                    break;
                case "fractionalOddHistory":
                    List<String> fraction = new ArrayList<>();
                    // Walks the array the same way as the decimal history, but stores it under
                    // OddsType.UK rather than EU.
                    JsonToken internalToken = token == JsonToken.START_ARRAY ? parser.nextToken() : JsonToken.END_ARRAY;
                    while (internalToken != JsonToken.END_ARRAY && internalToken != null) {
                        fraction.add(parser.getValueAsString());
                        internalToken = parser.nextToken();
                    }
                    selection.horseData().setOddsHistory(OddsType.UK, fraction);
                    break;

                case "marketSubtype":
                    selection.mSubType = SubType.get(parser.getValueAsString());
                    break;
                case "outcomeType":
                    selection.mOutcomeType = parser.getValueAsString();
                    break;
                case "eachWay":
                    // The nested parsers start on the inner START_OBJECT and return on its
                    // END_OBJECT, so the loop's following nextToken reaches the next field name.
                    selection.mEachWay = EachWay.parse(parser);
                    break;
                case "displayOdds":
                    displayOdds = DisplayOdds.parse(parser);
                    break;

                case "name":
                    selection.mName = parser.getValueAsString();
                    break;

                case "hcp":
                    selection.mHcpValue = new BigDecimal(parser.getValueAsString());
                    break;

                case "odds":
                    trueOdds = new BigDecimal(parser.getValueAsString());
                    break;

                case "suspended":
                    selection.mSuspended = parser.getValueAsBoolean();
                    break;

                case "version":
                    selection.mVersion = parser.getValueAsLong();
                    break;

                case "id":
                    selection.mId = parser.getValueAsString();
                    break;

                case "shortName":
                    selection.mShortName = parser.getValueAsString();
                    break;

                case "participantId":
                    selection.mParticipantId = parser.getValueAsString();
                    break;
                case "fracOdds":
                    // Fractional odds are read but not stored
                    parser.getValueAsString();
                    break;
                case "kind":
                    selection.mKind = Kind.findKind(parser.getValueAsString());
                    break;
                default:
                    // Unhandled fields may hold objects or arrays; skipChildren moves to their
                    // closing token so nested field names are not read as selection fields.
                    parser.skipChildren();
                    break;
            }
            token = parser.nextToken();
        }
        // Built only after the loop, because "odds" and "displayOdds" may arrive in either order.
        selection.mOdds = new Odds(trueOdds, displayOdds);
        return selection;
    }
}
