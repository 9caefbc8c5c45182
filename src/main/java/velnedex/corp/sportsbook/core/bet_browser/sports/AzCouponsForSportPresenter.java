package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

/**
 * Coupon page for a single sport: it reuses AzCouponsPresenter but fetches the sport's coupons
 * through the gateway and reports the sport-coupons tracking event with the sport id.
 */
class AzCouponsForSportPresenter extends AzCouponsPresenter {

    AzCouponsForSportPresenter(IClientContext context, BetBrowserModel.PageDescription description, AzCouponsOverview overview) {
        super(context, description, overview);
    }

    @Override
    protected AbstractBackgroundTask<AzCouponsOverview> createUpdateTask() {
        return mClientContext.getGateway().getAzCouponsForSport(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);
    }

    @Override
    protected void performTrack() {
        // Called by the parent's updateOverviewData after the list is shown, in place of the A-Z
        // coupons event.
        TrackDispatcher.IMPL.onOpenSportCoupons(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
    }
}
