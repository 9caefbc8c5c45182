/*
 * Turns a betslip model into placement requests keyed by string, using the given brand, user
 * currency and odds format.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;

import java.util.Map;

import javax.annotation.Nonnull;

public interface RequestBuilder {

    @Nonnull
    Map<String, BetPlacementRequest> build(IBetslipModel source, String brand, UserCurrency userCurrency, Formatter.OddsType oddsType);

}
