/*
 * Models one bonus offer as read from JSON, where each of the three string fields is filled from
 * the key named in its SerializedName annotation. isBonusesExist combines the coupon code and the
 * acceptance flag into one yes/no answer.
 */
package velnedex.corp.sportsbook.core.data.user.bonus_offers;

import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.Strings;

public class BonusOfferInfo {

    /**
     * Offer coupon code.
     */
    @SerializedName("CouponCode")
    private String couponCode;

    /**
     * Customer Bonus offer id.
     */
    @SerializedName("CustomerBonusOfferID")
    private String customerBonusOfferID;

    /**
     * Whether the bonus offer requires acceptance by the customer ("1" if so).
     */
    @SerializedName("RequiresPlayerAcceptance")
    private String requiresPlayerAcceptance;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCustomerBonusOfferID() {
        return customerBonusOfferID;
    }

    public void setCustomerBonusOfferID(String customerBonusOfferID) {
        this.customerBonusOfferID = customerBonusOfferID;
    }

    /**
     * Returns the raw flag text, not a boolean. The comparison against "1" happens only in
     * isBonusesExist.
     */
    public String isRequiresPlayerAcceptance() {
        return requiresPlayerAcceptance;
    }

    public void setRequiresPlayerAcceptance(String requiresPlayerAcceptance) {
        this.requiresPlayerAcceptance = requiresPlayerAcceptance;
    }

    /**
     * @return {@code true} - is bonuses exists.
     */
    public boolean isBonusesExist() {
        // True only when a coupon code is present and the acceptance flag equals "1". For example,
        // code "X7" with flag "1" gives true, while an empty or null code gives false whatever the
        // flag is. A null flag also gives false, because "1".equalsIgnoreCase(null) returns false.
        return !Strings.isNullOrEmpty(couponCode) && "1".equalsIgnoreCase(requiresPlayerAcceptance);
    }

}
