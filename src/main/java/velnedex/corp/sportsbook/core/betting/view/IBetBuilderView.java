/*
 * View contract for the bet builder screen. On top of the general placement view, it adds a pick
 * list, a progress indicator for preloading a changed selection, a header with combined odds and
 * margin, and a stake field.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.BetBuilderPresenter;
import velnedex.corp.sportsbook.core.betting.OddsData;
import velnedex.corp.sportsbook.core.data.Stake;

import java.util.Collection;

import javax.annotation.Nullable;

public interface IBetBuilderView extends IBetPlacementView {

    void setListData(Collection<BetBuilderPresenter.BetBuilderPickData> data);

    void setChangeSelectionPreloadProgressVisibility(boolean visible);

    /**
     * marginTrend may be null when no trend is known.
     */
    void updateHeader(boolean validCombination, String accaOdds, String margin, @Nullable OddsData.Trend marginTrend);

    void showStakeField(String stake, boolean enabled);

    void stakeFieldClicked(final Stake initialStake);
}
