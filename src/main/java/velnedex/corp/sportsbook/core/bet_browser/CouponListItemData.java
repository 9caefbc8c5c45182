/*
 * Wraps a coupon as a coupon-type list row whose id is the coupon's id.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.data.ListItemData;

public class CouponListItemData extends ListItemData {
    private final Coupon mCoupon;

    public CouponListItemData(Coupon coupon) {
        super(coupon.getId());
        mCoupon = coupon;
    }

    public Coupon getCoupon() {
        return mCoupon;
    }

    @Override
    public Type getType() {
        return Type.COUPON;
    }
}
