/*
 * Callback for the end of a your-bet request, given the bet id and the resulting YourBet, both
 * non-null.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.bean.YourBet;

import javax.annotation.Nonnull;

public interface IRequestYourBetListener {
    void onYourBetRequestFinished(@Nonnull String betId, @Nonnull YourBet yourBet);
}
