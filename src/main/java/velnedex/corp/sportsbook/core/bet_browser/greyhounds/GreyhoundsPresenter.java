/*
 * Page presenter for the greyhound racing home, meetings and future-races tabs. It offers up to
 * six summary selections and shows filters only on the meetings tab. Its update task fetches the
 * current tab's data into the shared mCurrentOverview, and it gets no update task without an
 * animal-racing description.
 */
package velnedex.corp.sportsbook.core.bet_browser.greyhounds;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import javax.annotation.Nullable;

public class GreyhoundsPresenter extends AnimalRacingPresenter<IGreyhoundsView>
{
	/**
	 * Returned by getSummarySelectionCount; the all-races subclass overrides this with zero.
	 */
	private static final int MAX_RACING_HOME_SUMMARY_SELECTIONS = 6;

	GreyhoundsPresenter(final IClientContext context, final BetBrowserModel.PageDescription description, final AnimalRacingOverview model, TrackPerformanceData trackPerformanceData)
	{
		super(context, description, model, trackPerformanceData);
	}

	@Override
	public int getSummarySelectionCount()
	{
		return MAX_RACING_HOME_SUMMARY_SELECTIONS;
	}

	@Override
	protected void processFilters(final IGreyhoundsView animalRacingView, final AnimalRacingOverview overview)
	{
		// Only the meetings tab goes through the parent's filter handling; every other tab hides
		// the filters.
		if (mCurrentTab == AnimalRacingTabs.MEETINGS)
		{
			super.processFilters(animalRacingView, overview);
		}
		else
		{
			animalRacingView.setFiltersVisibility(false);
		}
	}

	@Override
	@Nullable
	protected AbstractBackgroundTask createUpdateTask()
	{
		// Without an animal-racing description there is no update task and callers get null. The
		// task built here reports back to this presenter through setListener(this).
		if (getCurrentPageDescription().getAnimalRacingDescription() != null)
		{
			return new AbstractBackgroundTask<AnimalRacingOverview>(mClientContext)
			{
				private final String id;

				{
					// The id is built once, when the task is created. RACING_HOME gives
					// "RACING_HOME__update" with an empty middle part, while FUTURE_RACES puts the
					// current filter's string form between the underscores. A later change of tab
					// does not change it.
					StringBuilder sb = new StringBuilder()
							.append(mCurrentTab)
							.append("_")
							.append(mCurrentTab == AnimalRacingTabs.FUTURE_RACES ? getCurrentFilterForTab(mCurrentTab, mCurrentOverview) : "")
							.append("_update");
					id = sb.toString();
				}

				@Override
				protected AnimalRacingOverview requestData() throws Exception
				{
					// The tab is read again when the task runs. A tab outside these three cases
					// leaves the overview unchanged and returns it as it is.
					switch (mCurrentTab)
					{
						case RACING_HOME:
							mCurrentOverview.updateRaceData(getClientContext().getGateway().getRacingHome(Sports.Greyhounds, getTrackPerformanceData()));
							break;
						case MEETINGS:
							mCurrentOverview.updateRaceData(getClientContext().getGateway().getMeetings(Sports.Greyhounds, getTrackPerformanceData()));
							break;
						case FUTURE_RACES:
							// The cast throws ClassCastException if the future-races filter is not
							// an AnimalRacingCountryFilter. The same filter is used for the
							// request and stored with the results.
							AnimalRacingCountryFilter filter = (AnimalRacingCountryFilter) getCurrentFilterForTab(AnimalRacingTabs.FUTURE_RACES, mCurrentOverview);
							mCurrentOverview.updateFutureRaces(getClientContext().getGateway().getFutureRaces(Sports.Greyhounds, filter, getTrackPerformanceData()), filter);
							break;
					}

					return mCurrentOverview;
				}

				@Override
				public String getId()
				{
					return id;
				}
			}.setListener(this);
		}
		return null;
	}
}
