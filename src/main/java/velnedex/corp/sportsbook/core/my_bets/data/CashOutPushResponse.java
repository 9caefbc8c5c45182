/*
 * Holds one cash-out update for a bet, with each field bound to a JSON key through Gson's
 * SerializedName, plus a status enum whose parser turns empty or unrecognised text into null
 * instead of throwing.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.Strings;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CashOutPushResponse {

    public enum CashOutStatus {
        DISABLED,
        ENABLED,
        CLOSED,
        SUSPENDED;

        @Nullable
        public static CashOutStatus parseValue(String val) {
            if (Strings.isNullOrEmpty(val))
                return null;

            try {
                return CashOutStatus.valueOf(val);

            } catch (Exception e) {
                //will return null
            }

            return null;
        }
    }

    @SerializedName("betId")
    @Nonnull
    public String betId = "";

    @SerializedName("betslipId")
    @Nonnull
    public String betslipId = "";

    /**
     * Defaults to true when the key is absent, unlike the false default for the same key in
     * CashOutRequest.CashOutInformation.
     */
    @SerializedName("cashOutEnabled")
    public boolean cashOutEnabled = true;

    @SerializedName("partialCashOutEnabled")
    public boolean partialCashOutEnabled = false;

    @SerializedName("fullReturn")
    @Nonnull
    public BigDecimal fullReturn = BigDecimal.ZERO;

    /**
     * Starts as DISABLED but is marked nullable, so readers must handle null.
     */
    @SerializedName("cashOutStatus")
    @Nullable
    public CashOutStatus cashOutStatus = CashOutStatus.DISABLED;
}
