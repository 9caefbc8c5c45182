/*
 * Holds a user's preferences as nine section objects (offer, media, casino, in-play, betslip,
 * login, extended, analytics and super widget). Each section has its own defaults, and flat
 * getters and setters read and write the section fields in place. parse walks one JSON object,
 * hands each known key's value to the matching section's parsing constructor, skips every other
 * key, and builds every section it did not read at its defaults. toJson writes seven of the
 * sections back under the same keys; login and extended settings stay out of that JSON, and parse
 * always starts them from defaults. copy, equals and hashCode work section by section, so two
 * instances compare by their preference values only.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter.OddsType;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup.Tab;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.ICloneable;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import static velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup.Tab.TODAY;
import static velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter.ALL;

/**
 * Every section field is assigned once in the private constructor and is non-null after it, except
 * mExtSettings, which setExtSettings may replace with any value.
 */
public class Settings implements ISettings {
    private static final String BETSLIP_KEY = "betslip";
    private static final String IN_PLAY_KEY = "inPlay";
    private static final String MEDIA_KEY = "media";
    private static final String CASINO_KEY = "casino";
    private static final String OFFER_KEY = "offer";
    private static final String SUPER_WIDGET_KEY = "super_widget";
    private static final String ANALYTICS_KEY = "analytics";
    /**
     * Exact number of predefined stakes a parsed betslip must carry; parse discards any other
     * count in favour of the configured stakes, and the 0..3 bounds on setPredefinedStake match
     * it.
     */
    private static final int PREDEFINED_COUNT = 4;
    /**
     * Fallback time filter: its minutesFromNow seeds Offer.defaultTimeFilter, and
     * getDefaultTimeFilter returns it when the stored minutes match no TimeFilter constant. It is
     * static and not final, so one assignment would change both for every instance.
     */
    private static TimeFilter DEFAULT_TIME_FILTER = ALL;

    /**
     * Kept only so copy can pass it to the new instance; no other member here reads it.
     */
    private final IClientContext mClientContext;

    private final Offer mOffer;
    private final Media mMedia;
    private final Casino mCasino;
    private final InPlay mInPlay;
    private final Betslip mBetslip;
    private final Login mLogin;

    private final SuperWidget mSuperWidget;

    /**
     * Not final because setExtSettings swaps the whole object; getExtSetings hands out this same
     * object, so changes made through it show up here.
     */
    private ExtSettings mExtSettings;
    private final Analytics mAnalytics;

    /**
     * Builds settings with every section at its defaults, which reads CoreConfig for the odds
     * type, default stake and predefined stakes.
     */
    public Settings(IClientContext clientContext) {
        this(clientContext, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Each null argument is replaced by a freshly built default section, so parse can pass null
     * for any section it did not see.
     */
    private Settings(IClientContext clientContext, @Nullable Offer params, @Nullable Media media,
                     @Nullable Casino casino, @Nullable InPlay inPlay, @Nullable Betslip betslip, @Nullable Login login,
                     @Nullable ExtSettings extSettings, @Nullable Analytics analytics, @Nullable SuperWidget superWidget) {
        mClientContext = clientContext;
        mOffer = params == null ? new Offer() : params;
        mMedia = media == null ? new Media() : media;
        mCasino = casino == null ? new Casino() : casino;
        mInPlay = inPlay == null ? new InPlay() : inPlay;
        mBetslip = betslip == null ? new Betslip() : betslip;
        mLogin = login == null ? new Login() : login;
        mExtSettings = extSettings == null ? new ExtSettings() : extSettings;
        mAnalytics = analytics == null ? new Analytics() : analytics;
        mSuperWidget = superWidget == null ? new SuperWidget() : superWidget;
    }

    /**
     * Expects jp to be positioned so that each nextToken in the loop lands on a field name of one
     * object, and stops at that object's END_OBJECT. For each field it reads the name, steps onto
     * the value and lets the section constructor consume that value. The order of keys in the
     * input does not matter, and a repeated key replaces the section built for the earlier one.
     */
    public static ISettings parse(IClientContext clientContext, JsonParser jp) throws IOException {
        Offer offer = null;
        Media media = null;
        Casino casino = null;
        InPlay inPlay = null;
        Betslip betslip = null;
        Analytics analytics = null;
        SuperWidget superWidget = null;
        // Each iteration consumes one field name and its whole value, so the next nextToken lands
        // on either the following field name or the closing END_OBJECT.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            // Moves from the field name onto its value, which is where the section constructors
            // and skipChildren expect the parser to be.
            jp.nextToken();
            switch (key) {
                case OFFER_KEY:
                    offer = new Offer(jp);
                    // A parsed odds format that resolved to no type falls back to the configured
                    // default odds type.
                    if(offer.type == null) {
                        offer.type = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultOddsType();
                    }
                    if(offer.type == OddsType.US) {
                        // US odds fall back to the odds format of the current user settings
                        ISettings settings = ClientContext.getInstance().getUserDataManager().getSettings();
                        offer.type = settings.getOddsFormat();
                    }
                    break;
                case MEDIA_KEY:
                    media = new Media(jp);
                    break;
                case CASINO_KEY:
                    casino = new Casino(jp);
                    break;
                case IN_PLAY_KEY:
                    inPlay = new InPlay(jp);
                    break;
                case BETSLIP_KEY:
                    betslip = new Betslip(jp);
                    // A missing stakes array, or one whose length is not PREDEFINED_COUNT, is
                    // replaced with the configured stakes. For example, a stored list of three
                    // values [1, 5, 10] is dropped entirely, not padded.
                    if (betslip.mDefaultStakes == null || betslip.mDefaultStakes.length != PREDEFINED_COUNT) {
                        betslip.initDefaultPredefinedStakes();
                    }
                    break;
                case ANALYTICS_KEY:
                    analytics = new Analytics(jp);
                    break;
                case SUPER_WIDGET_KEY:
                    superWidget = new SuperWidget(jp);
                    break;
                default:
                    // skipChildren jumps past an object or array value and leaves a scalar value
                    // where it is, for the next nextToken to pass over.
                    jp.skipChildren();
                    break;
            }
        }
        // Login is passed as null and extended settings as a new instance, so both always come
        // back at their defaults no matter what the JSON held.
        return new Settings(clientContext, offer, media, casino, inPlay, betslip, null, new ExtSettings(), analytics, superWidget);
    }

    @Override
    public Settings copy() {
        // Each section is copied through its own copy method, so setters on the result never touch
        // this instance; the client context is shared by reference.
        return new Settings(mClientContext,
                        mOffer == null ? null : mOffer.copy(),
                        mMedia == null ? null : mMedia.copy(),
                        mCasino == null ? null : mCasino.copy(),
                        mInPlay == null ? null : mInPlay.copy(),
                        mBetslip == null ? null : mBetslip.copy(),
                        mLogin == null ? null : mLogin.copy(),
                        mExtSettings == null ? null : mExtSettings.copy(),
                        mAnalytics == null ? null : mAnalytics.copy(),
                        mSuperWidget == null ? null : mSuperWidget.copy());
    }

    @Override
    public OddsType getOddsFormat() {
        // parse replaces a stored US type with the current user's format, so values read from JSON
        // arrive here already converted; setOddsFormat stores its argument unchanged.
        return mOffer.type;
    }

    @Override
    public void setOddsFormat(OddsType oddsType) {
        mOffer.type = oddsType;
    }

    @Override
    public TimeFilter getDefaultTimeFilter() {
        // With time filters switched off in the feature config the stored value is ignored and ALL
        // is returned.
        if(!CoreConfig.getInstance().getConfig().getFeatureConfig().isTimeFiltersEnabled()) {
            return ALL;
        }
        // Otherwise the stored minutes are matched against each constant's minutesFromNow and the
        // first match wins. A value that matches none, such as an arbitrary number passed to
        // setDefaultTimeFilter, falls back to DEFAULT_TIME_FILTER.
        for(TimeFilter timeFilter: TimeFilter.values()) {
            if(timeFilter.minutesFromNow == mOffer.defaultTimeFilter) {
                return timeFilter;
            }
        }
        return DEFAULT_TIME_FILTER;
    }

    @Override
    public void setDefaultTimeFilter(long timeRange) {
        // Stores the raw minute count without checking it against TimeFilter; getDefaultTimeFilter
        // maps it back to a constant.
        mOffer.defaultTimeFilter = timeRange;
    }

    @Override
    public void setVisVideoAutoStart(VisVideoAutoStart visVideoAutoStart) {
        mOffer.visVideoAutoStart = visVideoAutoStart;
    }

    @Override
    public VisVideoAutoStart getVisVideoAutoStart() {
        return mOffer.visVideoAutoStart;
    }

    @Override
    public InPlayTimeFilter getDefaultInPlayTimeFilter() {
       // The stored Long is turned into a filter by InPlayTimeFilter.from on every call, while the
       // setter stores the raw number.
       return InPlayTimeFilter.from(mInPlay.defaultInplayTime);
    }

    @Override
    public void setDefaultInPlayTimeFilter(long inPlayTimeFilter) {
        mInPlay.defaultInplayTime = inPlayTimeFilter;
    }

    @Override
    public MultiBetType getMultibetType() {
        // A betslip whose multibet type resolved to null while parsing still reports
        // DEFAULT_MULTI_BET_TYPE here.
        return mBetslip.mMultiBetType != null ? mBetslip.mMultiBetType : DEFAULT_MULTI_BET_TYPE;
    }

    @Override
    public void setMultibetType(MultiBetType multiBetType) {
        mBetslip.mMultiBetType = multiBetType;
    }

    @Override
    public void setAutoOpenQuickBetslip(boolean autoOpen) {
        mBetslip.mAutoOpenQuickBetslip = autoOpen;
    }

    @Override
    public void setAutoPlaySoundOnVideo(boolean isChecked) {
        mMedia.isAutoPlaySoundOnVideo = isChecked;
    }

    @Override
    public boolean isAutoPlaySoundOnVideo() {
        return mMedia.isAutoPlaySoundOnVideo;
    }

    @Override
    public void setInPlayCasinoEnabled(boolean isChecked) {
        mCasino.isInPlayCasinoEnabled = isChecked;
    }

    @Override
    public boolean isInPlayCasinoEnabled() {
        return mCasino.isInPlayCasinoEnabled;
    }

    @Override
    public boolean isAutoOpenQuickBetslip() {
        return mBetslip.mAutoOpenQuickBetslip;
    }

    @Override
    public BigDecimal getDefaultStake() {
        return mBetslip.mDefaultStake;
    }

    @Override
    public void setDefaultStake(BigDecimal defaultStake) {
        mBetslip.mDefaultStake = defaultStake;
    }

    @Override
    public BigDecimal[] getPredefinedStakes() {
        // Returns a copy of the array so callers cannot rearrange or replace the stored stakes
        // through it; the BigDecimal elements themselves are immutable.
        return Arrays.copyOf(mBetslip.mDefaultStakes, mBetslip.mDefaultStakes.length);
    }

    @Override
    public void setPredefinedStake(@Max(3) @Min(0) int position, BigDecimal predefinedStake) {
        // Writes straight into the stored array. A position outside that array's length throws
        // ArrayIndexOutOfBoundsException, since the @Min and @Max annotations only take effect
        // where a validator processes them.
        mBetslip.mDefaultStakes[position] = predefinedStake;
    }

    @Override
    public OddsAcceptance getOddsChangeAcceptance() {
        return mExtSettings.mOddsChange;
    }

    @Override
    public void setOddsChangeAcceptance(OddsAcceptance oddsAcceptance) {
        mExtSettings.mOddsChange = oddsAcceptance;
    }

    /**
     * Returns the live object, not a copy, so setting fields on it changes these settings.
     */
    @Override
    public ExtSettings getExtSetings() {
        return mExtSettings;
    }

    @Override
    public void setExtSettings(ExtSettings extSetings) {
        mExtSettings = extSetings;
    }

    @Override
    public boolean isCashOutEnabled() {
        // A fresh ExtSettings has cash-outs enabled, and parse always builds a fresh one, so a
        // parsed instance reports true until this is set otherwise.
        return mExtSettings.mEnableCashOuts;
    }

    @Override
    public void setCashoutEnabled(boolean enable) {
        mExtSettings.mEnableCashOuts = enable;
    }

    @Override
    public OddsAcceptance getCashOutOddsChangeAcceptance() {
        return mExtSettings.mCashOutOddsChange;
    }

    @Override
    public void setCashoutOddsChangeAcceptance(OddsAcceptance cashoutOddsChange) {
        mExtSettings.mCashOutOddsChange = cashoutOddsChange;
    }

    @Override
    public int getCashOutOddsRule() {
        // Derives a number from the enum's declaration order: the first OddsAcceptance constant
        // gives 1, the second gives 2, and so on. Reordering the constants changes the values
        // returned.
        return mExtSettings.mCashOutOddsChange.ordinal() + 1;
    }

    @Override
    public void setAutoLoginSelected(boolean selected) {
        mLogin.mAutoLogin = selected;
    }

    @Override
    public boolean isAutoLoginSelected() {
        return mLogin.mAutoLogin;
    }

    @Override
    public void setFingerprintSelected(boolean selected) {
        mLogin.mFingerprint = selected;
    }

    @Override
    public boolean isFingerprintSelected() {
        return mLogin.mFingerprint;
    }

    @Override
    public void setFirstWagerTriggered(boolean firstWagerTriggered) {
        mAnalytics.isFirstWagerTriggered = firstWagerTriggered;
    }

    @Override
    public boolean isFirstWagerTriggered() {
        return mAnalytics.isFirstWagerTriggered;
    }

    @Override
    public JsonNode toJson() throws IOException {
        // Writes the sections in a fixed order as nested objects, each built by that section's
        // createJsonObject; parse accepts them in any order.
        return JacksonParser.createJsonObject(obj -> {
            obj.writeFieldName(OFFER_KEY);
            obj.writeObject(mOffer.createJsonObject());
            obj.writeFieldName(MEDIA_KEY);
            obj.writeObject(mMedia.createJsonObject());
            obj.writeFieldName(CASINO_KEY);
            obj.writeObject(mCasino.createJsonObject());
            obj.writeFieldName(IN_PLAY_KEY);
            obj.writeObject(mInPlay.createJsonObject());
            obj.writeFieldName(BETSLIP_KEY);
            obj.writeObject(mBetslip.createJsonObject());
            obj.writeFieldName(ANALYTICS_KEY);
            obj.writeObject(mAnalytics.createJsonObject());
            obj.writeFieldName(SUPER_WIDGET_KEY);
            obj.writeObject(mSuperWidget.createJsonObject());
        });
    }

    @Override
    public Tab getSuperWidgetDefaultTimeFilter() {
        return mSuperWidget.filter;
    }

    @Override
    public void setSuperWidgetDefaultTimeFilter(Tab tab) {
        mSuperWidget.filter = tab;
    }

    @Override
    public SuperWidgetTabs getSuperWidgetDefaultTab() {
        return mSuperWidget.tab;
    }

    @Override
    public void setSuperWidgetDefaultTab(SuperWidgetTabs tab) {
        mSuperWidget.tab = tab;
    }

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean equals(Object o) {
        // Equality covers all nine sections but not the client context, matching the fields
        // hashCode uses.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Settings settings = (Settings) o;
        if (!Objects.equals(mOffer, settings.mOffer)) return false;
        if (!Objects.equals(mMedia, settings.mMedia)) return false;
        if (!Objects.equals(mCasino, settings.mCasino)) return false;
        if (!Objects.equals(mInPlay, settings.mInPlay)) return false;
        if (!Objects.equals(mBetslip, settings.mBetslip)) return false;
        if (!Objects.equals(mLogin, settings.mLogin)) return false;
        if (!Objects.equals(mExtSettings, settings.mExtSettings))
            return false;
        if (!Objects.equals(mAnalytics, settings.mAnalytics)) return false;
        return Objects.equals(mSuperWidget, settings.mSuperWidget);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mOffer, mMedia, mCasino, mInPlay, mBetslip, mLogin,
                mExtSettings, mAnalytics, mSuperWidget);
    }

    /**
     * Its field initialisers read CoreConfig, so CoreConfig must be ready before any Offer is
     * created, including the ones made by copy and by the parsing constructor.
     */
    private static class Offer implements ICloneable<Offer> {
        private static final String ODDS_FORMAT = "oddsFormat";
        private static final String DEFAULT_TIME_FILTER = "defaultTimeFilter";
        private static final String AUTO_START_VIS_VIDEO = "autoStartVisVideo";

        OddsType type = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultOddsType();
        /**
         * Qualified with Settings because this class's own DEFAULT_TIME_FILTER string constant
         * would otherwise shadow the TimeFilter.
         */
        long defaultTimeFilter = Settings.DEFAULT_TIME_FILTER.minutesFromNow;
        VisVideoAutoStart visVideoAutoStart = VisVideoAutoStart.VIS;

        Offer() {
        }

        Offer(JsonParser jp) throws IOException {
            // Runs the field initialisers first, so any key absent from the JSON keeps its
            // default; each reader below assigns only its own field.
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(DEFAULT_TIME_FILTER) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    defaultTimeFilter = jp.getValueAsLong();
                }
            }, new JacksonParser.ValueReader(ODDS_FORMAT) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    type = OddsType.defineBySettingsName(jp.getValueAsString());
                }
            }, new JacksonParser.ValueReader(AUTO_START_VIS_VIDEO) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    visVideoAutoStart = VisVideoAutoStart.fromResponse(jp.getValueAsString());
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeNumberField(DEFAULT_TIME_FILTER, defaultTimeFilter);
                // Written under the same keys the parsing constructor reads, with the odds type
                // and video setting converted to their string forms.
                obj.writeStringField(ODDS_FORMAT, OddsType.toSettingsName(type));
                obj.writeStringField(AUTO_START_VIS_VIDEO, VisVideoAutoStart.toResponseKey(visVideoAutoStart));
            });
        }

        @Override
        public Offer copy() {
            // new Offer() reads config defaults that the next lines immediately overwrite.
            Offer newOffer = new Offer();
            newOffer.type = type;
            newOffer.defaultTimeFilter = defaultTimeFilter;
            newOffer.visVideoAutoStart = visVideoAutoStart;
            return newOffer;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Offer offer = (Offer) o;
            if (defaultTimeFilter != offer.defaultTimeFilter) return false;
            if (type != offer.type) return false;
            return visVideoAutoStart == offer.visVideoAutoStart;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, defaultTimeFilter, visVideoAutoStart);
        }
    }

    private static class Media implements ICloneable<Media> {

        private static final String AUTO_PLAY_SOUND_ON_VIDEO = "autoPlaySoundOnVideo";
        /**
         * Defaults to true when the media section or its key is missing from the JSON.
         */
        boolean isAutoPlaySoundOnVideo = true;

        Media() {
        }

        Media(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(AUTO_PLAY_SOUND_ON_VIDEO) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    isAutoPlaySoundOnVideo = jp.getValueAsBoolean();
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeBooleanField(AUTO_PLAY_SOUND_ON_VIDEO, isAutoPlaySoundOnVideo);
            });
        }

        @Override
        public Media copy() {
            Media newParams = new Media();
            newParams.isAutoPlaySoundOnVideo = isAutoPlaySoundOnVideo;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Media media = (Media) o;
            return isAutoPlaySoundOnVideo == media.isAutoPlaySoundOnVideo;
        }

        @Override
        public int hashCode() {
            return Objects.hash(isAutoPlaySoundOnVideo);
        }
    }

    private static class Casino implements ICloneable<Casino> {

        private static final String IN_PLAY_CASINO = "isInPlayCasinoEnabled";
        /**
         * Defaults to true when the casino section or its key is missing from the JSON.
         */
        boolean isInPlayCasinoEnabled = true;

        Casino() {
        }

        Casino(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(IN_PLAY_CASINO) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    isInPlayCasinoEnabled = jp.getValueAsBoolean();
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeBooleanField(IN_PLAY_CASINO, isInPlayCasinoEnabled);
            });
        }

        @Override
        public Casino copy() {
            Casino newParams = new Casino();
            newParams.isInPlayCasinoEnabled = isInPlayCasinoEnabled;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Casino casino = (Casino) o;
            return isInPlayCasinoEnabled == casino.isInPlayCasinoEnabled;
        }

        @Override
        public int hashCode() {
            return Objects.hash(isInPlayCasinoEnabled);
        }
    }

    private static class InPlay implements ICloneable<InPlay> {

        private static final String DEFAULT_INPLAY_TIME = "defaultInPlayTime";
        /**
         * Boxed Long: equals relies on Long.equals, while createJsonObject and hashCode unbox it,
         * so the value must be non-null there.
         */
        Long defaultInplayTime = InPlayTimeFilter.DEFAULT.minutes;

        InPlay() {
        }

        InPlay(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(DEFAULT_INPLAY_TIME) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    defaultInplayTime = jp.getValueAsLong();
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeNumberField(DEFAULT_INPLAY_TIME, defaultInplayTime.longValue());
            });
        }

        @Override
        public InPlay copy() {
            InPlay newParams = new InPlay();
            newParams.defaultInplayTime = defaultInplayTime;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InPlay inPlay = (InPlay) o;
            return defaultInplayTime.equals(inPlay.defaultInplayTime);
        }

        @Override
        public int hashCode() {
            int result = 0;
            // Since result starts at 0, this yields the same value as Long.hashCode: the high and
            // low 32 bits XORed. For example, 5 gives 5, and 2^32 + 1 gives 0 because both halves
            // are 1.
            result += 31 * result + (int) (defaultInplayTime ^ (defaultInplayTime >>> 32));
            return result;
        }
    }

    private static class SuperWidget implements ICloneable<SuperWidget> {

        private static final String DEFAULT_FILTER = "default_filter";
        private static final String DEFAULT_TAB = "default_tab";
        /**
         * Defaults used when the super widget section or either of its keys is absent.
         */
        IDatePickerPopup.Tab filter = TODAY;
        SuperWidgetTabs tab = SuperWidgetTabs.HIGHLIGHTS;

        SuperWidget() {
        }

        SuperWidget(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(DEFAULT_TAB) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    // Either key may come first; the text is mapped by fromResponse and its result
                    // is stored as returned.
                    tab = SuperWidgetTabs.fromResponse(jp.getValueAsString());
                }
            }, new JacksonParser.ValueReader(DEFAULT_FILTER) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    filter = IDatePickerPopup.Tab.fromResponse(jp.getValueAsString());
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                // Filter and tab are written in their toResponseKey forms, under the keys the
                // parsing constructor reads back with fromResponse.
                obj.writeStringField(DEFAULT_FILTER, IDatePickerPopup.Tab.toResponseKey(filter));
                obj.writeStringField(DEFAULT_TAB, SuperWidgetTabs.toResponseKey(tab));
            });
        }

        @Override
        public SuperWidget copy() {
            SuperWidget newParams = new SuperWidget();
            newParams.filter = filter;
            newParams.tab = tab;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SuperWidget that = (SuperWidget) o;
            // Both fields are dereferenced directly, so this requires tab and filter to be
            // non-null.
            if (!tab.equals(that.tab)) return false;
            return filter.equals(that.filter);
        }

        @Override
        public int hashCode() {
            return Objects.hash(filter, tab);
        }
    }

    private static class Betslip implements ICloneable<Betslip> {
        private static final String DEFAULT_STAKES = "defaultStakes";
        private static final String DEFAULT_STAKE = "defaultStake";
        private static final String DEFAULT_MULTIBET_TYPE = "defaultMultibetType";
        private static final String AUTO_OPEN_QUICK_BETSLIP = "autoOpenQuickBetslipEnabled";

        MultiBetType mMultiBetType = DEFAULT_MULTI_BET_TYPE;
        /**
         * Default stake and predefined stakes come from the betting config each time a Betslip is
         * built.
         */
        BigDecimal mDefaultStake = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultStake();
        BigDecimal[] mDefaultStakes;
        boolean mAutoOpenQuickBetslip = true;

        Betslip() {
            // Fills mDefaultStakes so the array is set even when the JSON has no stakes key.
            initDefaultPredefinedStakes();
        }

        private void initDefaultPredefinedStakes() {
            mDefaultStakes = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultPredefinedStakes();
        }

        Betslip(JsonParser jp) throws IOException {
            // Defaults first, so the readers below only override keys present in the JSON.
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(DEFAULT_MULTIBET_TYPE) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    mMultiBetType = MultiBetType.fromResponse(jp.getValueAsString());
                }
            }, new JacksonParser.ValueReader(DEFAULT_STAKE) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    // Read as text and parsed with BigDecimal(String), keeping the exact decimal
                    // digits; a non-numeric value throws NumberFormatException.
                    mDefaultStake = new BigDecimal(jp.getValueAsString());
                }
            }, new JacksonParser.ValueReader(DEFAULT_STAKES) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    // The parser sits on the array start here. Each nextToken moves to the next
                    // element until END_ARRAY, and each element's text becomes a BigDecimal. An
                    // empty array gives a zero-length array, which parse then replaces because its
                    // length is not PREDEFINED_COUNT.
                    List<BigDecimal> stakes = new ArrayList<>();
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        stakes.add(new BigDecimal(jp.getValueAsString()));
                    }
                    mDefaultStakes = new BigDecimal[stakes.size()];
                    for (int i = 0; i < mDefaultStakes.length; i++) {
                        mDefaultStakes[i] = stakes.get(i);
                    }
                }
            }, new JacksonParser.ValueReader(AUTO_OPEN_QUICK_BETSLIP) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    mAutoOpenQuickBetslip = jp.getValueAsBoolean();
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeStringField(DEFAULT_MULTIBET_TYPE, MultiBetType.toResponseKey(mMultiBetType));
                // The stake and each predefined stake are written as strings, the form in which
                // the parsing constructor reads them back.
                obj.writeStringField(DEFAULT_STAKE, String.valueOf(mDefaultStake));
                obj.writeFieldName(DEFAULT_STAKES);
                obj.writeStartArray();
                for (BigDecimal defaultStake : mDefaultStakes) {
                    obj.writeString(defaultStake.toString());
                }
                obj.writeEndArray();
                obj.writeBooleanField(AUTO_OPEN_QUICK_BETSLIP, mAutoOpenQuickBetslip);
            });
        }

        @Override
        public Betslip copy() {
            // new Betslip() reads the config stakes, then every field is overwritten; the stakes
            // array is copied so the two objects never share it.
            Betslip newParams = new Betslip();
            newParams.mMultiBetType = mMultiBetType;
            newParams.mDefaultStake = mDefaultStake;
            newParams.mDefaultStakes = Arrays.copyOf(mDefaultStakes, mDefaultStakes.length);
            newParams.mAutoOpenQuickBetslip = mAutoOpenQuickBetslip;
            return newParams;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Betslip betslip = (Betslip) o;

            // compareTo ignores scale, so stakes 1.0 and 1.00 count as equal, and hashCode uses
            // doubleValue so both map to 1.0. The predefined stakes go through Arrays.equals and
            // BigDecimal.equals instead, where 1.0 and 1.00 differ.
            if (betslip.mDefaultStake.compareTo(mDefaultStake) != 0) return false;
            if (mMultiBetType != betslip.mMultiBetType) return false;
            if(!Arrays.equals(mDefaultStakes, betslip.mDefaultStakes)) return false;
            return mAutoOpenQuickBetslip == betslip.mAutoOpenQuickBetslip;
        }

        @Override
        public int hashCode() {
            // Hashes the scalar fields through Objects.hash and mixes in the stakes array with
            // Arrays.hashCode, each agreeing with the comparison equals uses for that field.
            return Objects.hash(mMultiBetType, mDefaultStake == null ? null : mDefaultStake.doubleValue(),
                    mAutoOpenQuickBetslip) * 31 + Arrays.hashCode(mDefaultStakes);
        }
    }

    /**
     * Holds in-memory flags only: it has no JSON reader or writer, both flags start false, and
     * parse always yields a fresh instance.
     */
    private static class Login implements ICloneable<Login> {

        boolean mAutoLogin;
        boolean mFingerprint;

        Login() {
        }

        @Override
        public Login copy() {
            Login newParams = new Login();
            newParams.mAutoLogin = mAutoLogin;
            newParams.mFingerprint = mFingerprint;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Login login = (Login) o;
            if (mAutoLogin != login.mAutoLogin) return false;
            return mFingerprint == login.mFingerprint;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mAutoLogin, mFingerprint);
        }
    }

    /**
     * Public so callers can hold and replace it through getExtSetings and setExtSettings. Both
     * acceptance fields default to NOT and cash-outs default to enabled.
     */
    public static class ExtSettings implements ICloneable<ExtSettings> {

        private static final String ACCEPT_ODDS_CHANGE = "acceptOddsChange";
        private static final String ENABLE_CASH_OUTS = "enableCashOuts";
        private static final String ACCEPT_CASHOUT_ODDS_CHANGE = "acceptCashOutsChange";


        OddsAcceptance mOddsChange = OddsAcceptance.NOT;
        OddsAcceptance mCashOutOddsChange = OddsAcceptance.NOT;

        boolean mEnableCashOuts = true;

        ExtSettings() {
        }

        ExtSettings(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(ACCEPT_ODDS_CHANGE) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    // The boolean argument differs between the two acceptance keys (false here,
                    // true for the cash-out key), and the writer likewise uses mOddsValue for this
                    // field and mCashoutValue for the other.
                    mOddsChange = OddsAcceptance.fromResponse(jp.getValueAsString(), false);
                }
            }, new JacksonParser.ValueReader(ACCEPT_CASHOUT_ODDS_CHANGE) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    mCashOutOddsChange = OddsAcceptance.fromResponse(jp.getValueAsString(), true);
                }
            }, new JacksonParser.ValueReader(ENABLE_CASH_OUTS) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    mEnableCashOuts = jp.getValueAsBoolean();
                }
            });
        }

        public JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeStringField(ACCEPT_ODDS_CHANGE, mOddsChange.mOddsValue);
                obj.writeStringField(ACCEPT_CASHOUT_ODDS_CHANGE, mCashOutOddsChange.mCashoutValue);
                obj.writeBooleanField(ENABLE_CASH_OUTS, mEnableCashOuts);
            });
        }

        @Override
        public ExtSettings copy() {
            ExtSettings newParams = new ExtSettings();
            newParams.mOddsChange = mOddsChange;
            newParams.mCashOutOddsChange = mCashOutOddsChange;
            newParams.mEnableCashOuts = mEnableCashOuts;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ExtSettings that = (ExtSettings) o;
            if (mOddsChange != that.mOddsChange) return false;
            if (mCashOutOddsChange != that.mCashOutOddsChange) return false;
            return mEnableCashOuts == that.mEnableCashOuts;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mOddsChange, mCashOutOddsChange, mEnableCashOuts);
        }
    }

    private static class Analytics implements ICloneable<Analytics> {

        private static final String FIRST_WAGER_TRIGGERED = "firstWagerTriggered";
        /**
         * Starts false; createJsonObject writes it and the parsing constructor reads it back under
         * the same key.
         */
        boolean isFirstWagerTriggered = false;

        Analytics() {
        }

        Analytics(JsonParser jp) throws IOException {
            this();
            JacksonParser.parseObject(jp, new JacksonParser.ValueReader(FIRST_WAGER_TRIGGERED) {
                @Override
                public void parseValue(JsonParser jp) throws IOException {
                    isFirstWagerTriggered = jp.getValueAsBoolean();
                }
            });
        }

        JsonNode createJsonObject() throws IOException {
            return JacksonParser.createJsonObject(obj -> {
                obj.writeBooleanField(FIRST_WAGER_TRIGGERED, isFirstWagerTriggered);
            });
        }

        @Override
        public Analytics copy() {
            Analytics newParams = new Analytics();
            newParams.isFirstWagerTriggered = isFirstWagerTriggered;
            return newParams;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Analytics analytics = (Analytics) o;
            return isFirstWagerTriggered == analytics.isFirstWagerTriggered;
        }

        @Override
        public int hashCode() {
            return Objects.hash(isFirstWagerTriggered);
        }
    }
}
