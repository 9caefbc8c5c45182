/*
 * Fetches the events that hold the given selection ids in one gateway call. It turns every
 * selection in every returned market into a built bet, and returns the bets together with the
 * requested ids.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.Bet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class FetchPicksDataTask extends AbstractBackgroundTask<FetchPicksDataTask.Result> {

    private final Set<String> mSelectionIds;
    private final IClientContext mProvider;

    public FetchPicksDataTask(IClientContext provider, @Nonnull Set<String> selectionIds) {
        super(provider);
        mProvider = provider;
        mSelectionIds = selectionIds;
    }

    @Nonnull
    @Override
    protected FetchPicksDataTask.Result requestData() throws Exception {
        List<Event> events = mContext.getGateway().getDeepLinkSelections(mSelectionIds);
        // The id count only presizes the list; the number of bets equals the number of selections
        // the gateway returns, which can differ.
        List<Bet> picks = new ArrayList<>(mSelectionIds.size());

        for (Event event : events) {
            for (Market market : event.getMarkets()) {
                for (Selection selection : market.getSelections()) {
                    picks.add(new Bet.Builder(event, selection).setMarket(market).build(mProvider));
                }
            }
        }

        return new FetchPicksDataTask.Result(mSelectionIds, picks);
    }

    @Override
    public String getId() {
        // The simple class name is the id, so scheduling a second instance in PeriodicTasks
        // cancels and replaces the first.
        return getClass().getSimpleName();
    }

    /**
     * Pairs the requested selection ids with the bets built from them.
     */
    public static class Result {
        public final Set<String> selectionsIds;
        public final List<Bet> picksList;

        public Result(Set<String> selectionsIds, List<Bet> picksList) {
            this.selectionsIds = selectionsIds;
            this.picksList = picksList;
        }
    }
}
