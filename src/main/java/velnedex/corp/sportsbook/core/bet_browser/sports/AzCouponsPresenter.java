/*
 * Presents the A-Z coupons page. It fetches an AzCouponsOverview, shows one list row per coupon,
 * and then fires a tracking event through performTrack, which subclasses override. It offers the
 * SPORT_COUPONS tab only when there are coupons, its filter and tab processing do nothing, and it
 * reports itself empty when the current overview has no coupons. It also exposes a static helper
 * that builds an in-play coupon row from category data.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CouponListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

class AzCouponsPresenter extends SportsBrowserPresenter<AzCouponsOverview> {

    AzCouponsPresenter(IClientContext context, BetBrowserModel.PageDescription description, AzCouponsOverview overview) {
        // A null overview is replaced by an empty placeholder, so getCoupons and isEmpty never see
        // null.
        super(context, description, overview == null ? new AzCouponsOverview(description.dataDescription) : overview);
    }

    @Override
    protected AbstractBackgroundTask<AzCouponsOverview> createUpdateTask() {
        return mClientContext.getGateway().getAzCoupons(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);
    }


    @Override
    protected void updateOverviewData(ISportsBrowserView view, AzCouponsOverview overview, UpdateAnimation updateAnimation) {
        List<ListItemData> couponListData = new ArrayList<>();
        // Rows keep the order of the overview's coupon list, one CouponListItemData per coupon.
        for (Coupon coupon: overview.getCoupons()) {
            couponListData.add(new CouponListItemData(coupon));
        }
        view.showListItems(couponListData, updateAnimation);
        // Tracking runs after the rows are shown, and subclasses replace the event by overriding
        // performTrack.
        performTrack();
    }

    protected void performTrack() {
        TrackDispatcher.IMPL.onOpenAZCoupons(getTrackPerformanceData());
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        return SportsBrowserTabs.SPORT_COUPONS;
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(AzCouponsOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();
        // With no coupons, the returned tab list is empty.
        if (!overview.getCoupons().isEmpty()) {
            tabs.add(SportsBrowserTabs.SPORT_COUPONS);
        }
        return tabs;
    }

    @Override
    public void updateHeader(@Nonnull ISportsBrowserView view) {
        super.updateHeader(view);
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzCouponsOverview overview) {
        return mCurrentOverview.getAvailableFilters();
    }

    @Override
    public boolean isEmpty() {
        // Checks the current overview rather than an argument, so the result follows the latest
        // delivered data.
        return mCurrentOverview.getCoupons().isEmpty();
    }

    /**
     * Returns a list that gets an in-play coupon row, built by Coupon.createInPlayCoupon, when a
     * category has a live event count above 0; with no live categories the list is empty.
     */
    static List<CouponListItemData> getTrendingCoupons(IClientContext context, List<Category> categories) {
        final List<CouponListItemData> coupons = new ArrayList<>();
        CollectionUtils.doIfFoundOnce(categories, item -> item.getLiveEventsCount() > 0,
                item -> coupons.add(new CouponListItemData(Coupon.createInPlayCoupon(context.getResourcesProvider()))));
        if(context.getAppConfigManager().getAppConfig().featureToggles.coupons) {
        }
        return coupons;
    }

    @Override
    protected void processFilters(ISportsBrowserView view, AzCouponsOverview overview) {

    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, AzCouponsOverview overview) {
        return false;
    }
}
