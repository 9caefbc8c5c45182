/*
 * Base presenter for bet placement screens. It takes the betslip from the client context when it
 * is built and holds the latest placement summary in mSummaryData, which subclasses fill in. Once
 * a summary is present, removeSuccessfulPicks removes the selection refs it reports, from the bet
 * builder for your-bet mode or from the betslip for every other mode.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

import java.util.Set;

public abstract class BetPlacementPresenter<T extends ISportsbookView> extends BasePresenter<T> {
	public static final String           SUMMARY_DATA_KEY = "SUMMARY_DATA_KEY";
	protected              BetPlacementSummaryData mSummaryData;
	protected final IBetslipModel mBetslip;

	public BetPlacementPresenter(final IClientContext clientContext) {
		super(clientContext);
		mBetslip = clientContext.getBetslip();
	}

	/**
	 * Removes the selections reported by the summary data from the bet builder (your-bet mode)
	 * or from the betslip (all other modes).
	 */
	protected final void removeSuccessfulPicks() {
		// Does nothing until summary data has been set, and skips a null or empty set of refs.
		if (mSummaryData != null) {
			final Set<String> refs = mSummaryData.picksData.findRetainSelections();
			if (refs != null && !refs.isEmpty()) {
				if (mSummaryData.mode == BetPlacementMode.YOUR_BET) {
					mClientContext.getBetBuilder().remove(refs);
				} else {
					mBetslip.remove(refs);
				}
			}
		}
	}
}
