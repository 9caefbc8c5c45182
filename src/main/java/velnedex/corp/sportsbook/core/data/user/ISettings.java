/*
 * Describes a user's betting, video and login settings as getters and setters, with JSON output
 * and cloning through ICloneable. It also holds the enums that map settings to and from the
 * strings used in responses. Each enum's fromResponse falls back to a fixed constant on
 * unrecognised input, and three of the four also have toResponseKey for the reverse direction.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.ICloneable;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;

import java.io.IOException;
import java.math.BigDecimal;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

public interface ISettings extends ICloneable<ISettings> {

    OddsAcceptance getOddsChangeAcceptance();

    OddsAcceptance getCashOutOddsChangeAcceptance();

    /**
     * As an interface field this is implicitly public static final. It equals the NOT fallback of
     * OddsAcceptance.fromResponse.
     */
    OddsAcceptance DEFAULT_ODDS_ACCEPTANCE = OddsAcceptance.NOT;

    VisVideoAutoStart getVisVideoAutoStart();

    boolean isAutoPlaySoundOnVideo();

    boolean isInPlayCasinoEnabled();

    void setExtSettings(Settings.ExtSettings extSettings);

    Settings.ExtSettings getExtSetings();

    Formatter.OddsType getOddsFormat();

    JsonNode toJson() throws IOException;

    MultiBetType getMultibetType();

    InPlayTimeFilter getDefaultInPlayTimeFilter();

    BigDecimal getDefaultStake();

    /**
     * The array must hold exactly four stakes, which matches the 0 to 3 index range of
     * setPredefinedStake.
     */
    @Size(max = 4, min = 4)
    BigDecimal[] getPredefinedStakes();

    TimeFilter getDefaultTimeFilter();

    void setDefaultTimeFilter(long timeRange);

    SuperWidgetTabs getSuperWidgetDefaultTab();

    IDatePickerPopup.Tab getSuperWidgetDefaultTimeFilter();

    void setSuperWidgetDefaultTab(SuperWidgetTabs tab);

    void setSuperWidgetDefaultTimeFilter(IDatePickerPopup.Tab timeRange);

    boolean isAutoOpenQuickBetslip();

    void setAutoOpenQuickBetslip(boolean checked);

    void setMultibetType(MultiBetType multibetType);

    void setDefaultStake(BigDecimal defaultStake);

    void setPredefinedStake(@Min(0) @Max(3) int index, BigDecimal stake);

    void setOddsChangeAcceptance(OddsAcceptance oddsAcceptance);

    void setCashoutOddsChangeAcceptance(ISettings.OddsAcceptance odds);

    void setFirstWagerTriggered(boolean firstWagerTriggered);

    boolean isFirstWagerTriggered();

    void setOddsFormat(Formatter.OddsType odds);

    void setVisVideoAutoStart(VisVideoAutoStart visVideoAutoStart);

    void setAutoPlaySoundOnVideo(boolean checked);

    void setInPlayCasinoEnabled(boolean checked);

    boolean isCashOutEnabled();

    void setCashoutEnabled(boolean checked);

    int getCashOutOddsRule();

    void setDefaultInPlayTimeFilter(long inPlayTimeFilter);

    boolean isAutoLoginSelected();

    void setAutoLoginSelected(boolean selected);

    boolean isFingerprintSelected();

    void setFingerprintSelected(boolean selected);

    /**
     * Each level carries two response strings, one for bet placement and one for cash-out, because
     * the two settings word the same level differently. Only NOT uses the same string for both.
     */
    enum OddsAcceptance {
        NOT("NOT_ACCEPT", "NOT_ACCEPT"),
        HIGHER("ACCEPT_HIGHER_ODDS", "ACCEPT_HIGHER_CASHOUTS"),
        ANY("ACCEPT_ANY_ODDS", "ACCEPT_ANY_CASHOUTS");

        public final String mOddsValue;
        public final String mCashoutValue;

        OddsAcceptance(String oddsValue, String cashoutValue) {
            this.mOddsValue = oddsValue;
            this.mCashoutValue = cashoutValue;
        }

        /**
         * The flag picks which string column to compare. Example: "ACCEPT_HIGHER_CASHOUTS" with
         * true gives HIGHER, but the same string with false matches nothing and gives NOT. A null
         * str also gives NOT, because equals(null) is false.
         */
        public static OddsAcceptance fromResponse(String str, boolean cashoutValue) {
            for (OddsAcceptance obj : OddsAcceptance.values()) {
                if (cashoutValue ? obj.mCashoutValue.equals(str) : obj.mOddsValue.equals(str)) {
                    return obj;
                }
            }
            return NOT;
        }

    }

    enum SuperWidgetTabs {
        HIGHLIGHTS, TOP_SPORT;

        /**
         * An unknown key gives HIGHLIGHTS. The key must not be null, since a switch on a null
         * String throws NullPointerException.
         */
        public static SuperWidgetTabs fromResponse(String key) {
            switch (key) {
                case "HIGHLIGHTS":
                    return HIGHLIGHTS;
                case "TOP_SPORT":
                    return TOP_SPORT;
                default:
                    return HIGHLIGHTS;
            }
        }

        /**
         * Inverse of fromResponse. A null key throws from the switch, and the null default is not
         * reached by either current constant.
         */
        public static String toResponseKey(SuperWidgetTabs key) {
            switch (key) {
                case HIGHLIGHTS:
                    return "HIGHLIGHTS";
                case TOP_SPORT:
                    return "TOP_SPORT";
                default:
                    return null;
            }
        }
    }

    enum VisVideoAutoStart {
        VIS, VIDEO, BOTH, NONE;

        /**
         * An unknown key maps to NONE, the same as the explicit "NONE". A null key throws from the
         * switch.
         */
        public static VisVideoAutoStart fromResponse(String key) {
            switch (key) {
                case "VIS":
                    return VIS;
                case "VIDEO":
                    return VIDEO;
                case "BOTH":
                    return BOTH;
                case "NONE":
                    return NONE;
                default:
                    return NONE;
            }
        }

        public static String toResponseKey(VisVideoAutoStart key) {
            switch (key) {
                case VIS:
                    return "VIS";
                case VIDEO:
                    return "VIDEO";
                case BOTH:
                    return "BOTH";
                case NONE:
                    return "NONE";
                default:
                    return null;
            }
        }
    }

    enum MultiBetType {
        SINGLE, MULTI;

        /**
         * The response word for MULTI is "COMBO", not "MULTI". An unknown key gives SINGLE, which
         * differs from DEFAULT_MULTI_BET_TYPE.
         */
        public static MultiBetType fromResponse(String key) {
            switch (key) {
                case "SINGLE":
                    return SINGLE;
                case "COMBO":
                    return MULTI;
                default:
                    return SINGLE;
            }
        }

        /**
         * Writes MULTI back as "COMBO", so a value round-trips through fromResponse.
         */
        public static String toResponseKey(MultiBetType key) {
            switch (key) {
                case SINGLE:
                    return "SINGLE";
                case MULTI:
                    return "COMBO";
                default:
                    return null;
            }
        }
    }

    MultiBetType DEFAULT_MULTI_BET_TYPE = MultiBetType.MULTI;
}
