/*
 * Top-level presenter for the greyhound section. It creates the page presenter that matches the
 * page description and builds the task that loads the first data. That task either refreshes the
 * page presenter that already exists or, if there is none, builds a new overview from either the
 * all-races request or the racing-home request.
 */
package velnedex.corp.sportsbook.core.bet_browser.greyhounds;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class GreyhoundsOverviewPresenter extends AnimalRacingOverviewPresenter<IGreyhoundsView, GreyhoundsPresenter>
{
	public GreyhoundsOverviewPresenter(final IClientContext context, final BetBrowserModel.PageDescription description)
	{
		super(context, description);
	}

	@Override
	protected GreyhoundsPresenter createPagePresenter(final BetBrowserModel.PageDescription description, final AnimalRacingOverview model)
	{
		// The all-races page type gets the all-races presenter and any other type gets the general
		// one. Both receive this presenter's tracker.
		if (description.dataDescription.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES)
		{
			return new GreyhoundsAllRacesPresenter(mClientContext, description, model, getTrackPerformanceData());
		}
		else
		{
			return new GreyhoundsPresenter(mClientContext, description, model, getTrackPerformanceData());
		}
	}

	@Override
	protected AbstractBackgroundTask<AnimalRacingOverview> createInitialTask(@Nonnull BetBrowserModel.DataDescription description)
	{
		return new AbstractBackgroundTask<AnimalRacingOverview>(mClientContext)
		{
			@Override
			protected AnimalRacingOverview requestData() throws Exception
			{
				// If a page presenter already exists, its data is refreshed and its current overview is returned.
				if (mDataPresenter != null)
				{
					// The update task can be null, for example when the page has no animal-racing
					// description, and then the current overview is returned without a refresh. A
					// non-null task runs synchronously inside this task.
					final AbstractBackgroundTask updateTask = mDataPresenter.createUpdateTask();
					if (updateTask != null) updateTask.run();
					return mDataPresenter.getCurrentOverview();
				}
				else
				{
					final AnimalRacingOverview overview = new AnimalRacingOverview(description);
					if (description.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES)
					{
						final AbstractBackgroundTask<List<Event>> allRaces = getClientContext().getGateway().getAllRaces(Sports.Greyhounds, getTrackPerformanceData());
						allRaces.run();
						// A null result becomes an empty list, so the overview always holds a list
						// and the all-races isEmpty check works on it.
						overview.setAllRaces(allRaces.getResult() != null ? allRaces.getResult() : Collections.emptyList());
					}
					else
					{
						overview.updateRaceData(getClientContext().getGateway().getRacingHome(Sports.Greyhounds, getTrackPerformanceData()));
					}
					return overview;
				}
			}

			@Override
			public String getId()
			{
				// The id is the same for both branches, so the all-races load and the racing-home
				// load report the same id.
				return AnimalRacingTabs.RACING_HOME.toString() + "_overview";
			}
		};
	}
}
