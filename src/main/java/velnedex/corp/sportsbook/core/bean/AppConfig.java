/*
 * Holds the app's configuration as a tree of Gson-bound beans. AppConfig owns a features section
 * and a set of feature toggles, and FeaturesSection owns one object per feature area. Each field's
 * @SerializedName sets the JSON key it is read from. Field initializers give the value used when
 * an instance is built through its no-argument constructor. Every section overrides equals and
 * hashCode, so two whole configurations can be compared value by value, with AppConfig delegating
 * down through FeaturesSection to each nested section. All nested sections extend an empty private
 * base, and the region-gated ones extend RegionFeatureSection to share enable and countryList.
 */
package velnedex.corp.sportsbook.core.bean;

import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Root of the tree. On an instance built with the default constructor, both fields start as fresh
 * default sections rather than null, so nested values can be read straight away.
 */
public class AppConfig {

    @SerializedName("features")
    @Nonnull
    public FeaturesSection features = new FeaturesSection();

    @SerializedName("featureToggles")
    @Nonnull
    public FeatureToggles featureToggles = new FeatureToggles();

    @Override
    public boolean equals(Object o) {
        // Identity short-cut. It skips comparing every nested section when both references are the
        // same object.
        if (this == o) {
            return true;
        }
        // The getClass test means an instance of a subclass never equals a plain AppConfig, even
        // when all of its fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppConfig appConfig = (AppConfig) o;

        return ObjectUtils.equals(features, appConfig.features)
                && ObjectUtils.equals(featureToggles, appConfig.featureToggles);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so configs that are equal also share a
        // hash code.
        return ObjectUtils.hash(features, featureToggles);
    }

    /**
     * Flat on/off switches. Four of them default to false; contactUsPhoneCall defaults to true, so
     * JSON that lacks that key leaves it on.
     */
    public static class FeatureToggles extends ConfigSection {
        @SerializedName("top4TeamAccas")
        public boolean top4TeamAccas = false;
        @SerializedName("coupons")
        public boolean coupons = false;
        @SerializedName("cashout")
        public boolean cashout = false;
        @SerializedName("appsee")
        public boolean appsee = false;
        @SerializedName("contactUsPhoneCall")
        public boolean contactUsPhoneCall = true;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeatureToggles that = (FeatureToggles) o;

            // Compares all five switches. Two freshly built instances are equal, since each holds
            // four false values and one true.
            return top4TeamAccas == that.top4TeamAccas
                    && coupons == that.coupons
                    && cashout == that.cashout
                    && appsee == that.appsee
                    && contactUsPhoneCall == that.contactUsPhoneCall;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(top4TeamAccas, coupons, cashout, appsee, contactUsPhoneCall);
        }
    }


    /**
     * Section with a single enable flag. It is compared and hashed with java.util.Objects rather
     * than ObjectUtils.
     */
    public static class MyBetsSection extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MyBetsSection that = (MyBetsSection) o;

            return enable == that.enable;
        }

        @Override
        public int hashCode() {
            // Objects.hash wraps the flag in a one-element array, so the result is 31 plus
            // Boolean.hashCode(enable): 31 + 1231 = 1262 for true and 31 + 1237 = 1268 for false.
            return Objects.hash(enable);
        }
    }

    public static class StatisticsSection extends ConfigSection {
        /**
         * Defaults to the immutable empty list, so calling add on a default section throws
         * UnsupportedOperationException.
         */
        @SerializedName("sportsList")
        public List<String> sportsList = Collections.emptyList();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StatisticsSection that = (StatisticsSection) o;

            // List equality compares elements, not list classes, so the empty default equals an
            // empty ArrayList that Gson built from "sportsList": [].
            return Objects.equals(sportsList, that.sportsList);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sportsList);
        }
    }

    /**
     * Holds two string lists read from the deepLinks key of the features JSON.
     */
    public static class DeeplinkSection extends ConfigSection {
        @SerializedName("inAppWhiteList")
        public List<String> inAppWhiteList = Collections.emptyList();
        @SerializedName("inAppAuthWhiteList")
        public List<String> inAppAuthWhiteList = Collections.emptyList();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeeplinkSection that = (DeeplinkSection) o;

            // List equality is order-sensitive: ["a","b"] and ["b","a"] make two sections unequal.
            return Objects.equals(inAppWhiteList, that.inAppWhiteList)
                    && Objects.equals(inAppAuthWhiteList, that.inAppAuthWhiteList);
        }

        @Override
        public int hashCode() {
            return Objects.hash(inAppWhiteList, inAppAuthWhiteList);
        }
    }

    /**
     * Inherits enable, enableLiveCasino and countryList from RegionFeatureSection, and they are
     * read from the same JSON object as the local keys. waitingPeriod defaults to 15 and
     * isFirstTimeDeposit to true when those keys are absent.
     */
    public static class RegistrationSection extends RegionFeatureSection {
        @SerializedName("waitingPeriod")
        public int waitingPeriod = 15;
        @SerializedName("kycTimeout")
        public int kycTimeout = 0;
        @SerializedName("isFirstTimeDeposit")
        public boolean isFirstTimeDeposit = true;
        @SerializedName("platform39Support")
        public boolean platform39Support = false;
        @SerializedName("nativeRegistration")
        public boolean nativeRegistration = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals repeats the class check and compares the inherited enable and
            // countryList before the local fields. Without it, two registrations that differ only
            // in their country lists would compare equal.
            if (!super.equals(o)) return false;

            RegistrationSection that = (RegistrationSection) o;

            // Example: two sections with the same enable and countryList, but waitingPeriod 15 and
            // 30, fail at this first comparison.
            return waitingPeriod == that.waitingPeriod
                    && isFirstTimeDeposit == that.isFirstTimeDeposit
                    && platform39Support == that.platform39Support
                    && nativeRegistration == that.nativeRegistration;
        }

        @Override
        public int hashCode() {
            // Hashes the inherited enable and countryList plus the four local fields that equals
            // compares. Sections that are equal under equals therefore share a hash code.
            return ObjectUtils.hash(enable, countryList, waitingPeriod, isFirstTimeDeposit, platform39Support, nativeRegistration);
        }
    }

    /**
     * Read from the streaming key of the features JSON, through the video field of
     * FeaturesSection.
     */
    public static class Video extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;
        @SerializedName("configUrl")
        @Nonnull
        public String configUrl = "";
        @SerializedName("enableRUKiFrame")
        public boolean enableRUKiFrame = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Video video = (Video) o;

            // configUrl is dereferenced directly, so this equals needs it to be non-null. The
            // empty-string default meets that.
            return enable == video.enable
                    && configUrl.equals(video.configUrl)
                    && enableRUKiFrame == video.enableRUKiFrame;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, configUrl, enableRUKiFrame);
        }
    }

    public static class RealityCheck extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;

        @SerializedName("enableInMore")
        public boolean enableInMore = false;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            RealityCheck that = (RealityCheck) obj;

            // Both flags take part in equality and in the hash below.
            return ObjectUtils.equals(enable, that.enable)
                    && ObjectUtils.equals(enableInMore, that.enableInMore);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, enableInMore);
        }
    }

    /**
     * Per-game settings that inherit enable and countryList, so each game carries its own gating.
     * gameId and gameShift default to empty strings.
     */
    public static class SliderGameSection extends RegionFeatureSection {

        @SerializedName("gameId")
        public String gameId = "";

        @SerializedName("gameShift")
        public String gameShift = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Compares the inherited enable and countryList first. A mismatch there ends the
            // comparison before the game strings are read.
            if (!super.equals(o)) return false;

            SliderGameSection that = (SliderGameSection) o;

            // Both strings are dereferenced with String.equals, so they must be non-null here, as
            // their empty defaults are.
            return gameId.equals(that.gameId) && gameShift.equals(that.gameShift);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, countryList, gameId, gameShift);
        }
    }


    /**
     * Combines the global slider-game flags with one SliderGameSection per game. Each game section
     * is built fresh, so the two never share state.
     */
    public static class SliderGames extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;

        @SerializedName("bouncePromotion")
        public boolean bouncePromotion = false;

        @SerializedName("enableHistory")
        public boolean enableHistory = false;

        @SerializedName("blackjack")
        @Nonnull
        public SliderGameSection blackjack = new SliderGameSection();

        /**
         * The JSON key is euroroulette while the field is eurorulette. Gson goes by the
         * annotation, so renaming the field leaves parsing unchanged, but changing the key string
         * does not.
         */
        @SerializedName("euroroulette")
        @Nonnull
        public SliderGameSection eurorulette = new SliderGameSection();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            SliderGames that = (SliderGames) obj;

            // The nested game sections are compared through their own equals, which includes their
            // inherited enable and countryList.
            return ObjectUtils.equals(enable, that.enable)
                    && ObjectUtils.equals(bouncePromotion, that.bouncePromotion)
                    && ObjectUtils.equals(enableHistory, that.enableHistory)
                    && ObjectUtils.equals(blackjack, that.blackjack)
                    && ObjectUtils.equals(eurorulette, that.eurorulette);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, bouncePromotion, enableHistory, blackjack, eurorulette);
        }
    }

    /**
     * Section with an enable flag, a position and an isNew flag. All three take part in equality
     * and hashing.
     */
    public static class Fives extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;
        /**
         * Starts at -1, not 0, so a section built without this key is unequal to one whose JSON
         * sets position to 0.
         */
        @SerializedName("position")
        public int position = -1;
        @SerializedName("isNew")
        public boolean isNew = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Fives fives = (Fives) o;

            return enable == fives.enable
                    && position == fives.position
                    && isNew == fives.isNew;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, position, isNew);
        }
    }

    /**
     * interval defaults to 5 and maxCountBetBuilderBets to 6 when the keys are missing. Both ints
     * are compared and hashed.
     */
    public static class BetBuilder extends ConfigSection {
        @SerializedName("interval")
        public int interval = 5;
        @SerializedName("maxCountBetBuilderBets")
        public int maxCountBetBuilderBets = 6;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BetBuilder that = (BetBuilder) o;

            return interval == that.interval
                    && maxCountBetBuilderBets == that.maxCountBetBuilderBets;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(interval, maxCountBetBuilderBets);
        }
    }

    /**
     * Amount limits are string-keyed maps of BigDecimal whose keys come from the JSON. The
     * defaults are immutable empty maps, so lookups on a default section return null, and put
     * throws.
     */
    public static class Betslip extends ConfigSection {
        @SerializedName("maxCountBets")
        public int maxCountBets = 0;
        /**
         * Starts at Constants.INVALID_ODDS rather than null when the key is absent.
         */
        @SerializedName("accaBoostMinOdds")
        public BigDecimal accaBoostMinOdds = Constants.INVALID_ODDS;
        @SerializedName("minStake")
        @Nonnull
        public Map<String, BigDecimal> minStake = Collections.emptyMap();
        @SerializedName("minSystemStake")
        @Nonnull
        public Map<String, BigDecimal> minSystemStake = Collections.emptyMap();
        @SerializedName("maxNetWinnings")
        @Nonnull
        public Map<String, BigDecimal> maxNetWinnings = Collections.emptyMap();
        @SerializedName("oddsAmendment")
        public boolean oddsAmendment = false;
        @SerializedName("enableMultiples")
        public boolean enableMultiples = true;
        @SerializedName("totalOdds")
        @Nonnull
        public Map<String, Boolean> totalOdds = Collections.singletonMap("useHighestOdds", false);

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Betslip betslip = (Betslip) o;

            return maxCountBets == betslip.maxCountBets
                    && oddsAmendment == betslip.oddsAmendment
                    && ObjectUtils.equals(accaBoostMinOdds, betslip.accaBoostMinOdds)
                    && ObjectUtils.equals(minStake, betslip.minStake)
                    && ObjectUtils.equals(minSystemStake, betslip.minSystemStake)
                    && ObjectUtils.equals(maxNetWinnings, betslip.maxNetWinnings)
                    && ObjectUtils.equals(totalOdds, betslip.totalOdds);
        }

        @Override
        public int hashCode() {
            // Hashes the same seven fields that the equals above compares.
            return ObjectUtils.hash(maxCountBets, accaBoostMinOdds, minStake, minSystemStake,
                    maxNetWinnings, oddsAmendment, totalOdds);
        }
    }

    public static class MaxStake extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;

        @Override
        public boolean equals(Object obj) {
            // ConfigSection declares no equals, so super.equals is Object's identity test and is
            // true only for the same instance. A null argument falls through to instanceof, which
            // returns false.
            if (super.equals(obj)) return true;
            // Unlike the getClass tests in the other sections, instanceof also accepts subclasses
            // of MaxStake.
            if (!(obj instanceof MaxStake)) return false;

            MaxStake maxStake = (MaxStake) obj;

            return enable == maxStake.enable;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable);
        }
    }

    /**
     * Version numbers are plain ints that default to 0, and updateURL defaults to an empty string.
     * All four fields are compared and hashed.
     */
    public static class AppUpdate extends ConfigSection {
        @SerializedName("currentVersion")
        public int currentVersion = 0;
        @SerializedName("lastSupportedVersion")
        public int lastSupportedVersion = 0;
        @SerializedName("forceUpdate")
        public boolean forceUpdate = false;
        @SerializedName("updateURL")
        @Nonnull
        public String updateURL = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppUpdate appUpdate = (AppUpdate) o;

            return currentVersion == appUpdate.currentVersion
                    && lastSupportedVersion == appUpdate.lastSupportedVersion
                    && forceUpdate == appUpdate.forceUpdate
                    && ObjectUtils.equals(updateURL, appUpdate.updateURL);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(currentVersion, lastSupportedVersion, forceUpdate, updateURL);
        }
    }

    /**
     * The message defaults to an empty string, so a section built without that key carries no
     * text. Both fields take part in equality.
     */
    public static class Maintenance extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;
        @SerializedName("message")
        @Nonnull
        public String message = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Maintenance that = (Maintenance) o;

            return enable == that.enable
                    && ObjectUtils.equals(message, that.message);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, message);
        }
    }

    /**
     * Section with a single enable flag. A default instance equals any RateApp whose JSON omits
     * enable or sets it to false.
     */
    public static class RateApp extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RateApp rateApp = (RateApp) o;

            return enable == rateApp.enable;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable);
        }
    }

    /**
     * An app-wide disable flag plus a country list. Both fields are compared and hashed.
     */
    public static class Restrictions extends ConfigSection {
        @SerializedName("disableApp")
        public boolean disableApp = false;
        @SerializedName("countryList")
        @Nonnull
        public List<String> countryList = Collections.emptyList();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Restrictions that = (Restrictions) o;

            // countryList is compared by list equality, so order and duplicates count: ["A","B"]
            // is unequal to ["B","A"] and to ["A","B","B"].
            return disableApp == that.disableApp
                    && ObjectUtils.equals(countryList, that.countryList);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(disableApp, countryList);
        }
    }

    /**
     * Base for sections gated by a country list. FeaturesSection also uses it directly for the
     * casino section, and subclasses call its equals to compare the shared fields.
     */
    public static class RegionFeatureSection extends ConfigSection {
        @SerializedName("enable")
        public boolean enable = false;
        @SerializedName("enableLiveCasino")
        public boolean enableLiveCasino = false;
        @SerializedName("countryList")
        @Nonnull
        public List<String> countryList = Collections.emptyList();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because of the getClass test, a plain RegionFeatureSection never equals a
            // RegistrationSection or a SliderGameSection, even when enable and countryList match.
            if (o == null || getClass() != o.getClass()) return false;

            RegionFeatureSection that = (RegionFeatureSection) o;

            return enable == that.enable
                    && ObjectUtils.equals(countryList, that.countryList);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(enable, countryList);
        }
    }

    /**
     * Owns one default instance per feature area, so every nested section is non-null on a
     * default-built tree. Several fields are named differently from their JSON keys: video reads
     * streaming, deeplinkSection reads deepLinks, and statisticsSection reads statistics.
     */
    public static class FeaturesSection extends ConfigSection {
        @SerializedName("restrictions")
        @Nonnull
        public Restrictions restrictions = new Restrictions();
        @SerializedName("rateApp")
        @Nonnull
        public RateApp rateApp = new RateApp();
        @SerializedName("maintenance")
        @Nonnull
        public Maintenance maintenance = new Maintenance();
        @SerializedName("appUpdate")
        @Nonnull
        public AppUpdate appUpdate = new AppUpdate();
        @SerializedName("betslip")
        @Nonnull
        public Betslip betslip = new Betslip();
        @SerializedName("maxStake")
        @Nonnull
        public MaxStake maxStake = new MaxStake();
        @SerializedName("betbuilder")
        @Nonnull
        public BetBuilder betBuilder = new BetBuilder();
        @SerializedName("fives")
        @Nonnull
        public Fives fives = new Fives();
        @SerializedName("sliderGames")
        @Nonnull
        public SliderGames sliderGames = new SliderGames();
        @SerializedName("realityCheck")
        @Nonnull
        public RealityCheck realityCheck = new RealityCheck();
        @SerializedName("casino")
        @Nonnull
        public RegionFeatureSection casino = new RegionFeatureSection();
        @SerializedName("registration")
        @Nonnull
        public RegistrationSection registration = new RegistrationSection();
        @SerializedName("streaming")
        @Nonnull
        public Video video = new Video();
        @SerializedName("welcomeOfferRulesUrl")
        @Nonnull
        public String welcomeOfferRulesUrl = "";
        @SerializedName("deepLinks")
        @Nonnull
        public DeeplinkSection deeplinkSection = new DeeplinkSection();
        @SerializedName("statistics")
        @Nonnull
        public StatisticsSection statisticsSection = new StatisticsSection();
        @SerializedName("myBets")
        @Nonnull
        public MyBetsSection myBets = new MyBetsSection();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeaturesSection that = (FeaturesSection) o;

            // Compares every field declared above, in a different order from the declarations. The
            // && chain stops at the first unequal section.
            return ObjectUtils.equals(restrictions, that.restrictions)
                    && ObjectUtils.equals(rateApp, that.rateApp)
                    && ObjectUtils.equals(maintenance, that.maintenance)
                    && ObjectUtils.equals(appUpdate, that.appUpdate)
                    && ObjectUtils.equals(betslip, that.betslip)
                    && ObjectUtils.equals(maxStake, that.maxStake)
                    && ObjectUtils.equals(betBuilder, that.betBuilder)
                    && ObjectUtils.equals(sliderGames, that.sliderGames)
                    && ObjectUtils.equals(realityCheck, that.realityCheck)
                    && ObjectUtils.equals(casino, that.casino)
                    && ObjectUtils.equals(registration, that.registration)
                    && ObjectUtils.equals(welcomeOfferRulesUrl, that.welcomeOfferRulesUrl)
                    && ObjectUtils.equals(deeplinkSection, that.deeplinkSection)
                    && ObjectUtils.equals(myBets, that.myBets)
                    && ObjectUtils.equals(fives, that.fives)
                    && ObjectUtils.equals(video, that.video)
                    && ObjectUtils.equals(statisticsSection, that.statisticsSection);
        }

        @Override
        public int hashCode() {
            // Hashes the same seventeen fields that equals compares. A new section has to be added
            // to both lists to keep equal trees at equal hash codes.
            return ObjectUtils.hash(restrictions, rateApp, maintenance, appUpdate, betslip, maxStake, betBuilder,
                    sliderGames, realityCheck, casino, registration, welcomeOfferRulesUrl, deeplinkSection, myBets,
                    fives, video, statisticsSection);
        }
    }

    /**
     * Empty private base. The nested classes can extend it because they share the enclosing class,
     * but code outside AppConfig cannot name it.
     */
    private static abstract class ConfigSection { }
}
