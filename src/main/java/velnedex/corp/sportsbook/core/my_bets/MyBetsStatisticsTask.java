/*
 * Background task that fetches my-bets statistics from the gateway for an optional date range,
 * passing null as the third argument.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyBetsStatisticsTask extends AbstractBackgroundTask<MyBetsStatisticsData> {

    private String mFromDate;
    private String mToDate;

    MyBetsStatisticsTask(@Nonnull IClientContext clientContext, @Nullable String fromDate, @Nullable String toDate) {
        super(clientContext);
        mFromDate = fromDate;
        mToDate = toDate;
    }

    /**
     * Only the end date can change after construction; the new value is used by the next
     * requestData call.
     */
    void setToDate(@Nullable String toDate) {
        this.mToDate = toDate;
    }

    @Override
    protected MyBetsStatisticsData requestData() throws Exception {
        return mContext.getGateway().getMyBetsStatistics(mFromDate, mToDate, null);
    }
}
