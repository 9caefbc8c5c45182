/*
 * Describes a bonus coupon: its code, name, expiry date and a list of withdrawal condition sets,
 * each parsed by BonusConditions.parse from one entry of WithdrawConditions.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import velnedex.corp.sportsbook.core.Formatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BonusCoupon {

    private final String couponCode;
    private final Date validTo;
    private final List<BonusConditions> conditions;
    private final String name;

    /**
     * Keeps the conditions list as given, and getConditions returns that same list.
     */
    public BonusCoupon(String couponCode, String name, Date validTo, List<BonusConditions> conditions) {
        this.couponCode = couponCode;
        this.validTo = validTo;
        this.conditions = conditions;
        this.name = name;
    }

    public static BonusCoupon parse(JsonNode source) throws IOException {
        // ValidTo is parsed with Formatter.parseDateUTC_T, the same helper Bonus uses for its
        // dates.
        final Date validTo = Formatter.parseDateUTC_T(source.get("ValidTo").asText());
        final String couponCode = source.get("CouponCode").asText();
        // The coupon's name is read from BonusTypeName.
        final String name = source.get("BonusTypeName").asText();
        final JsonNode conditionsNodes = source.get("WithdrawConditions");
        final List<BonusConditions> conditions = new ArrayList<>();
        // A missing or non-array WithdrawConditions leaves the list empty instead of failing;
        // otherwise the entries keep their array order.
        if (conditionsNodes instanceof ArrayNode) {
            final ArrayNode withdrawNodes = (ArrayNode) conditionsNodes;
            for (int i = 0; i < withdrawNodes.size(); i++) {
                conditions.add(BonusConditions.parse(withdrawNodes.get(i)));
            }
        }
        return new BonusCoupon(couponCode, name, validTo, conditions);
    }

    public Date getValidTo() {
        return validTo;
    }

    public List<BonusConditions> getConditions() {
        return conditions;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getName() {
        return name;
    }
}
