/*
 * Popup for choosing the time range of the bets list. The option list and the preselected option
 * come from arguments and are given to MyBetsTimeFilterPopupPresenter at creation. Each option is
 * drawn by the base class's default item view with its localized label, fixed text size and
 * horizontal padding.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IMyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilterPopupPresenter;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class MyBetsTimeFilterPopup extends Popup<MyBetsTimeFilterPopupPresenter, IMyBetsTimeFilterPopup, MyBetsTimeFilter> implements IMyBetsTimeFilterPopup {

    @Nonnull
    @Override
    protected MyBetsTimeFilterPopupPresenter createPresenter(@Nonnull IClientContext context) {
        return new MyBetsTimeFilterPopupPresenter(context, readItemsFromArgs(), readSelectedItemFromArgs());
    }

    @Override
    MyBetsTimeFilter readSelectedItemFromArgs() {
        // Expects a MyBetsTimeFilter stored under "selected_filter" in the arguments.
        return (MyBetsTimeFilter) getArguments().get("selected_filter");
    }

    @Override
    MyBetsTimeFilter[] readItemsFromArgs() {
        // Offers every MyBetsTimeFilter value except ALL, in enum declaration order.
        List<MyBetsTimeFilter> filters = CollectionUtils.filterItems(Arrays.asList(MyBetsTimeFilter.values()), new ArrayList<MyBetsTimeFilter>(), object -> object != MyBetsTimeFilter.ALL);
        return filters.toArray(new MyBetsTimeFilter[filters.size()]);
    }

    @Override
    ViewGroup createItemView(ViewGroup parent, MyBetsTimeFilter option, int position) {
        int textSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_market_filter_popup);
        int itemWidthHorizontalPaddingDp = 8;
        int itemWidthHorizontalPaddingDpPixels = UiTools.getPixelForDp(parent.getContext(), itemWidthHorizontalPaddingDp);
        // Text size comes from the market-filter popup dimension, and horizontal padding is 8dp
        // converted to pixels for the item's density.
        return createDefaultItemView(parent, option, getString(getTextIdForItem(option)), textSize, itemWidthHorizontalPaddingDpPixels, position);
    }

    @Override
    protected IMyBetsTimeFilterPopup getIView() {
        return this;
    }

    public static int getTextIdForItem(MyBetsTimeFilter item) {
        switch (item) {
            case LAST_24_HOURS: return R.string.my_bets_time_filter_last_24_hours;
            case LAST_WEEK: return R.string.my_bets_time_filter_last_week;
            case LAST_MONTH: return R.string.my_bets_time_filter_last_month;
            case LAST_3_MONTHS: return R.string.my_bets_time_filter_last_3_months;
            // Any value not listed, including ALL, gets the six-months label.
            default: return R.string.my_bets_time_filter_last_6_months;
        }
    }
}
