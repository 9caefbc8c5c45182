/*
 * One bet row in the bets list, keyed by the betslip id. It holds the bet data, an optional
 * view-more item and flags for showing a bottom divider and a cashout button.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import javax.annotation.Nullable;

public class MyBetItemData extends ListItemData {
    public final MyBetData data;
    @Nullable
    public final ViewMoreListItem viewMoreItemData;
    public final boolean showBottomDivider;
    public final boolean showCashoutButton;

    /**
     * This form leaves viewMoreItemData null; use the four-argument constructor to attach a
     * view-more item to the same row.
     */
    public MyBetItemData(MyBetData data, boolean showBottomDivider, boolean showCashoutButton) {
        super(data.getBetslipId());

        this.data = data;
        this.viewMoreItemData = null;
        this.showBottomDivider = showBottomDivider;
        this.showCashoutButton = showCashoutButton;
    }

    public MyBetItemData(MyBetData data, @Nullable ViewMoreListItem viewMoreItemData,
                         boolean showBottomDivider, boolean showCashoutButton) {
        super(data.getBetslipId());

        this.data = data;
        this.viewMoreItemData = viewMoreItemData;
        this.showBottomDivider = showBottomDivider;
        this.showCashoutButton = showCashoutButton;
    }

    @Override
    public Type getType() {
        return Type.MY_BET;
    }
}
