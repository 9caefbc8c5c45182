/*
 * Immutable pairing of a my-bets data type with the data loaded for it, constructed only from
 * within its package.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;

public class MyBetsResponse {

    private final MyBetsTask.DataType mDataType;
    private final MyBetsData mData;

    MyBetsResponse(MyBetsTask.DataType dataType, MyBetsData data) {
        mDataType = dataType;
        mData = data;
    }

    public MyBetsTask.DataType getDataType() {
        return mDataType;
    }

    public MyBetsData getData() {
        return mData;
    }
}
