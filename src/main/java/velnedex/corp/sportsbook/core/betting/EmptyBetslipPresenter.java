/*
 * Presents the betslip in its EMPTY state: there is no data to read or view to refresh, and both
 * option buttons close the view and open the A-Z sports navigation. Binding the view is timed as a
 * performance phase and reported as an open event, and opening settings sends its own tracking
 * event.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.betting.view.IEmptyBetslipPresenter;
import velnedex.corp.sportsbook.core.betting.view.IEmptyBetslipView;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import javax.annotation.Nonnull;

public class EmptyBetslipPresenter extends AbsBetslipPresenter<IEmptyBetslipView> implements IEmptyBetslipPresenter<IEmptyBetslipView> {
	public EmptyBetslipPresenter(IClientContext clientContext) {
		super(clientContext);
	}

	@Nonnull
	@Override
	protected BetslipState getBetslipState() {
		return BetslipState.EMPTY;
	}

	@Override
	protected void onViewBound(@Nonnull IEmptyBetslipView view) {
		// The HANDLE mark comes before super.onViewBound, so base binding falls inside the
		// measured phase; the open event is sent after it.
		getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
		super.onViewBound(view);
		TrackDispatcher.IMPL.onOpenBetslip(BetslipState.EMPTY, getTrackPerformanceData());
	}

	/**
	 * Both data hooks do nothing for an empty slip.
	 */
	@Override
	protected void readData() {

	}

	@Override
	protected void updateView() {

	}

	@Override
	public void onLeftOptionsButtonClicked() {
		runViewAction(new ViewActionRunnable<IEmptyBetslipView>() {
			@Override
			public void run(IEmptyBetslipView view) {
				view.exit();
				view.getNavigation().openAZSports(true);
			}
		});
	}

	@Override
	public void onRightOptionButtonClicked() {
		runViewAction(new ViewActionRunnable<IEmptyBetslipView>() {
			@Override
			public void run(IEmptyBetslipView view) {
				view.exit();
				view.getNavigation().openAZSports(true);
			}
		});
	}

	@Override
	void openSettings(@Nonnull IEmptyBetslipView view) {
		super.openSettings(view);
		// Reported with SINGLE placement mode, as no bets are present to choose another.
		TrackDispatcher.IMPL.onBetSlipSettingsClick(BetslipState.EMPTY, BetPlacementMode.SINGLE);
	}
}
