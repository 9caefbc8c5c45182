/*
 * A null json throws NullPointerException in the constructor. A missing period_type stays null,
 * and a missing or non-numeric period_value reads as 0.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * How long a "maybe later" answer holds: {"period_type":"days","period_value":1}.
 */
public class PeriodConfig {
    private final String periodType;
    private final int periodValue;

    public PeriodConfig(JSONObject json) {
        periodType = json.optString("period_type", null);
        periodValue = json.optInt("period_value");
    }

    public String getPeriodType() {
        return periodType;
    }

    public int getPeriodValue() {
        return periodValue;
    }
}
