/*
 * Fetches one kind of bet history, settled or unsettled, as a background task. requestData hands
 * the data type, the optional date range and count, and the stage listener to the gateway's
 * getMyBets, then wraps the result with its type in a MyBetsResponse. The start date is the only
 * request field that can change after construction; setFromDate alters what any later requestData
 * call sends.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.StageListener;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyBetsTask extends AbstractBackgroundTask<MyBetsResponse> {

    public enum DataType {
        /**
         * Each constant stores its string in the public name field, which is separate from the
         * enum's built-in name(): SETTLED carries "settled" and NOT_SETTLED carries "unsettled".
         */
        SETTLED("settled"), NOT_SETTLED("unsettled");

        public final String name;

        private DataType(String name) {
            this.name = name;
        }
    }

    @Nullable
    private StageListener mStageListener;
    private final DataType mDataType;
    private String mFromDate;
    private String mToDate;
    private String mCount;

    MyBetsTask(@Nonnull IClientContext context, @Nullable StageListener listener, DataType dataType, @Nullable String fromDate, @Nullable String toDate, @Nullable String count) {
        super(context);

        mStageListener = listener;
        mDataType = dataType;
        mFromDate = fromDate;
        mToDate = toDate;
        mCount = count;
    }

    void setFromDate(@Nullable String fromDate) {
        mFromDate = fromDate;
    }

    @Nullable
    String getFromDate() {
        return mFromDate;
    }

    DataType getDataType() {
        return mDataType;
    }

    @Override
    protected MyBetsResponse requestData() throws Exception {
        // Null dates, count or listener are passed to the gateway unchanged; this method adds no
        // defaults of its own.
        MyBetsData response = mContext.getGateway().getMyBets(mDataType, mFromDate, mToDate, mCount, mStageListener);
        return new MyBetsResponse(mDataType, response);
    }
}
