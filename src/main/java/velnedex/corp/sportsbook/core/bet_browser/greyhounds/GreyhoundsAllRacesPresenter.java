/*
 * Presenter for the greyhound page that lists every race as a flat list. It fetches all greyhound
 * races through the gateway, stores them on the current overview and renders one list item per
 * event. Summary selections, caching, race subscriptions, header filters and tabs are all switched
 * off here. Requests are timed by this presenter's own tracker, labelled ALL_RACES_GREYHOUNDS,
 * which starts from the phase times of the tracker passed in.
 */
package velnedex.corp.sportsbook.core.bet_browser.greyhounds;

import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalNextRaceData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.data.AnimalRacingAllRacesItemData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class GreyhoundsAllRacesPresenter extends GreyhoundsPresenter
{
	/**
	 * Set in initTrackerData and returned by the getTrackPerformanceData override, so this
	 * presenter's requests are recorded under this tracker and not the one given to the
	 * constructor.
	 */
	private TrackPerformanceData mTrackPerformanceData;

	public GreyhoundsAllRacesPresenter(final IClientContext context, final BetBrowserModel.PageDescription description, final AnimalRacingOverview model, TrackPerformanceData trackPerformanceData)
	{
		super(context, description, model, trackPerformanceData);
	}

	@Override
	protected void initTrackerData(TrackPerformanceData trackPerformanceData)
	{
		// Only the INIT, DATA and PARSE times are copied, so loading time already measured carries
		// over under the new label; no other phase is copied.
		mTrackPerformanceData = new TrackPerformanceData("ALL_RACES_GREYHOUNDS");
		mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.INIT, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.INIT));
		mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.DATA, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.DATA));
		mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.PARSE, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.PARSE));
	}

	@Override
	public int getSummarySelectionCount()
	{
		// No summary selections on this page, where GreyhoundsPresenter offers six.
		return 0;
	}

	@Override
	public boolean isEmpty()
	{
		// Emptiness depends only on the all-races list, not on any other race data the overview
		// holds.
		return mCurrentOverview.getAllRaces().isEmpty();
	}

	@Override
	protected AbstractBackgroundTask<List<Event>> createUpdateTask()
	{
		// The listener stores the fetched events on mCurrentOverview before passing that overview
		// to the presenter's own success handler, so the handler already sees the new list.
		// Failures are forwarded unchanged.
		return mClientContext.getGateway().getAllRaces(Sports.Greyhounds, getTrackPerformanceData()).setListener(new AbstractBackgroundTask.Listener<List<Event>>()
		{
			@Override
			public void onTaskSuccess(@Nonnull final AbstractBackgroundTask.ResultType type, @Nonnull final List<Event> result)
			{
				mCurrentOverview.setAllRaces(result);
				GreyhoundsAllRacesPresenter.this.onTaskSuccess(type, mCurrentOverview);
			}

			@Override
			public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull Exception exception)
			{
				GreyhoundsAllRacesPresenter.this.onTaskException(type, exception);
			}
		});
	}

	@Override
	protected void updateOverviewData(final IGreyhoundsView view, @Nonnull AnimalRacingOverview overview, @Nonnull UpdateAnimation animation)
	{
		// Sized to the race count; each event becomes one item, in list order.
		List<ListItemData> dataList = new ArrayList<>(overview.getAllRaces().size());
		CollectionUtils.iterate(overview.getAllRaces(), event -> dataList.add(new AnimalRacingAllRacesItemData(event)));
		view.showRacingHomeAllRaces(dataList, animation);
	}

	@Override
	protected void storeLoadedDataToCache(@Nonnull final AnimalRacingOverview overview)
	{
		//No caching
	}

	@Override
	public void performRacesSubscription(final Collection<AnimalNextRaceData> eventsTopUpdate, final boolean trimByContextSize)
	{
		//Do nothing
	}

	@Override
	protected void performNextRacesSubscription(final List<Tuple.AB<AnimalNextRaceData, AnimalNextRaceData>> raceUpdate)
	{
		//Do nothing
	}

	@Override
	public TrackPerformanceData getTrackPerformanceData()
	{
		return mTrackPerformanceData;
	}

	/**
	 * This page has no header filters and, below, no header tabs.
	 */
	@Override
	public List<HeaderFilter> getAvailableHeaderFilters(@Nonnull final AnimalRacingOverview overview)
	{
		return Collections.emptyList();
	}

	@Override
	protected List<AnimalRacingTabs> getAvailableHeaderTabs(@Nonnull AnimalRacingOverview overview)
	{
		return Collections.emptyList();
	}
}
