/*
 * Background task that asks the context's gateway for a YourBet for one event id and a set of
 * selection ids, passing null as the call's third argument.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.YourBet;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.Set;

import javax.annotation.Nonnull;

public class YourBetTask extends AbstractBackgroundTask<YourBet> {
    private final String mEventId;
    private final Set<String> mSelectionIds;

    public YourBetTask(@Nonnull IClientContext context, String eventId, Set<String> selectionIds) {
        super(context);
        mEventId = eventId;
        mSelectionIds = selectionIds;
    }

    @Override
    protected YourBet requestData() throws Exception {
        return mContext.getGateway().getYourBet(mEventId, mSelectionIds, null);
    }
}
