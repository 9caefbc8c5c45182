/*
 * Drives the sports lobby home screen. On view bind it registers its listeners, shows cached lobby
 * content or a progress indicator, and schedules a periodic background task that fetches
 * HomeSportsData. Each fetched result is merged with the previous one, personalised, cached, drawn
 * through updateUI, and turned into the event and market subscription set for the live-update
 * presenter, whose callbacks then patch mLastData in place. mLastData is the shared state that
 * every redraw and click handler reads, and one date picker widget instance is kept across fetches
 * so its tab and section survive refreshes. onViewUnbound undoes what onViewBound set up,
 * including stopping the periodic task.
 */
package velnedex.corp.sportsbook.core.lobby.sports;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.ForceUpdatablePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzPresenter;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.sbtech.SBTechImpl;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.data.teaser.TeaserDataManager;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.widget.CouponWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.HomeWidgetData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;
import velnedex.corp.sportsbook.core.regulation_footer.RegulationFooterPresenter;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class LobbySportsPresenter extends BasePresenter<ILobbySportsView> implements
		AbstractBackgroundTask.Listener<HomeSportsData>,
		ForceUpdatablePresenter,
		UserDataManager.SettingsListener,
		TeaserDataManager.Listener,
		AppConfigManager.Listener,
		IRegulationFooterListener,
		UserDataManager.PersonalDataListener,
		ISportsbookNavigation.Listener
{
	/**
	 * Delay in milliseconds posted by updatePersonalData when no personal data exists; once it
	 * elapses, coupons are marked as personalised anyway so the view stops waiting for
	 * personalisation.
	 */
	private static final long HIDE_PERSONALIZATION_PROGRESS_DELAY = 5000; // 5s

	private static final String LOG_NAME = "HOME";

	/**
	 * Handles item callbacks for events in the list; the constructor tags its bets with the
	 * COUPON_WIDGET source, and it is bound and unbound together with the view.
	 */
	private EventItemCallbacksHandler mEventCallbacksHandler;

	/**
	 * Most recent lobby content, or null until the first fetch or cache hit. updateContent
	 * replaces it, live event updates patch it in place, and the next fetch result is merged with
	 * it.
	 */
	private HomeSportsData mLastData;

	/**
	 * The single periodic fetch task. startUpdates replaces it, and stopUpdates detaches its
	 * listener and sets it back to null.
	 */
	private AbstractBackgroundTask<HomeSportsData> mTask;

	/**
	 * Receives the subscription set built by subscribeEventUpdates and reports event changes
	 * through the onEventChanges override set up in the constructor.
	 */
	private EventsDataUpdatePresenter mEventsUpdatePresenter;

	/**
	 * Ids of the coupons the user has expanded. They are stored by id rather than by object, so
	 * the state survives data refreshes; isCouponExpanded reads it.
	 */
	private Set<String> mExpandedCouponIds = new HashSet<>();
	/**
	 * Maps a category id to the event id chosen in its horse racing widget. There is one entry per
	 * category, and a later choice overwrites the earlier one.
	 */
	private Map<String, String> mSelectedHorseRacesEvents = new HashMap<>();

	private GatewayMaintenancePresenter mGatewayMaintenancePresenter;
	private RegulationFooterPresenter mRegulationFooterCallbacksHandler;

	/**
	 * Set on logout or session expiry so the next successful fetch scrolls the list to the top;
	 * onTaskSuccess clears it after applying that fetch.
	 */
	private boolean resetScrollOnNextUpdate;

	/**
	 * Every locked refresh action is posted under this one name.
	 */
	private static final String UPDATE_CONTENT_ACTION_NAME = "LobbySportsPresenter.updateContent";

	/**
	 * Date picker widget instance held across fetches. Fresh fetch results get this instance put
	 * back into their widget list, so its tab, section and subscriber are kept. It is null when
	 * the widget is absent, after a failed fetch, or before one is found.
	 */
	private DatePickerWidgetData datePickerWidget;
	/**
	 * True at start and after each date picker tap. checkDatePickerRequiredScrollPosition clears
	 * it once it has handled a date picker with data, so the automatic scroll is tried once per
	 * change rather than on every redraw.
	 */
	private boolean applyDatePickerScrollOnNextUpdate = true;

	/**
	 * Redraws with a coupon refresh whenever the betslip pick count or on-demand odds change, so
	 * the selection states drawn in the list follow the betslip.
	 */
	private final IBetslipObservable.Listener mBetslipListener = new IBetslipObservable.SimpleListener()
	{
		@Override
		public void onNumberChanged(@Nonnull IBetslipPicks picks, int previousNumber, int newNumber)
		{
			super.onNumberChanged(picks, previousNumber, newNumber);
			runViewUIAction(view -> updateUI(view, false, true));
		}

		@Override
		public void onOddsUpdatedOnDemand()
		{
			super.onOddsUpdatedOnDemand();
			runViewUIAction(view -> updateUI(view, false, true));
		}
	};

	/**
	 * A partial login redraws the list and refetches right away; logout and session expiry both go
	 * through onLogoutState.
	 */
	private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener()
	{
		@Override
		public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponsePartial)
		{
			super.onFinishPartialLoginWithSuccess(mode, loginResponsePartial);
			runViewLockedAction(UPDATE_CONTENT_ACTION_NAME, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> updateUI(view, false, true));
			startUpdates(0L);
		}

		@Override
		public void onLogout()
		{
			super.onLogout();
			onLogoutState();
		}

		@Override
		public void onSessionExpired()
		{
			super.onSessionExpired();
			onLogoutState();
		}

		// Marks the next fetch result for a scroll reset, redraws, and restarts the periodic fetch
		// with a delay of 100 instead of 0.
		private void onLogoutState()
		{
			resetScrollOnNextUpdate = true;
			runViewUIAction(view -> updateUI(view, false, true));
			startUpdates(100);
		}
	};

	/**
	 * Any change of the event widget's type or of the event it shows redraws the list without a
	 * coupon refresh, so the state read through isVideoOpened is redrawn.
	 */
	private final AbsEventWidgetsPresenter.OnChangeListener mEventWidgetListener = new AbsEventWidgetsPresenter.OnChangeListener()
	{
		@Override
		public void onEventWidgetTypeChanged(String eventId, AbsEventWidgetsPresenter.Type oldType, AbsEventWidgetsPresenter.Type newType)
		{
			runViewUIAction(view -> updateUI(view, false, false));
		}

		@Override
		public void onEventWidgetChanged(@Nullable String previousEventId, String eventId)
		{
			runViewUIAction(view -> updateUI(view, false, false));
		}
	};

	/**
	 * Posted by updatePersonalData when there is no personal data, and cancelled each time that
	 * method runs again. When it runs, it marks the coupons in mLastData as personalised and
	 * redraws.
	 */
	private Runnable mHidePersonalizationProgressTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (mLastData != null)
			{
				mLastData.setPersonalizationAppliedForCoupons();
				runViewAction(view -> updateUI(view, false, false));
			}
		}
	};
	/**
	 * Non-null while a casino game launch request is running; openDailyGame returns early while it
	 * is set, and both task outcomes clear it.
	 */
	private AbstractBackgroundTask<String> mLaunchCasinoGameTask;

	/**
	 * Builds the helper presenters only; no listener is registered and no fetch starts until a
	 * view is bound.
	 */
	public LobbySportsPresenter(IClientContext clientContext)
	{
		super(clientContext);

		mEventCallbacksHandler = new EventItemCallbacksHandler(clientContext);
		mEventCallbacksHandler.setBetSource(BetSource.COUPON_WIDGET);

		mGatewayMaintenancePresenter = new GatewayMaintenancePresenter(clientContext);
		// The footer presenter comes from the brand's regulations config and is created for the
		// LOBBY page type.
		mRegulationFooterCallbacksHandler = CoreConfig.getInstance().getConfig().getRegulationsConfig().createRegulationFooterPresenter(clientContext, PageType.LOBBY);

		// This subclass sends live event changes into mLastData before anything is drawn.
		mEventsUpdatePresenter = new EventsDataUpdatePresenter(clientContext, LOG_NAME)
		{
			@Override
			protected void onEventChanges(IMessageHandler.Operation operation, Event changedEvent)
			{
				// INITIAL and UPDATE redraw only when updateContent reports a change and otherwise
				// fall back to the base handling. ADD always redraws. REMOVE marks the event as
				// removed and then redraws.
				switch (operation)
				{
					case INITIAL:
					case UPDATE:
					{
						if (LobbySportsPresenter.this.updateContent(changedEvent, null))
						{
							LobbySportsPresenter.this.runViewLockedAction(UPDATE_CONTENT_ACTION_NAME, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> LobbySportsPresenter.this.updateUI(view, false, false));
						}
						else
						{
							super.onEventChanges(operation, changedEvent);
						}
						break;
					}
					case ADD:
					{
						// The result is ignored here, so an added event always triggers a redraw.
						LobbySportsPresenter.this.updateContent(changedEvent, null);
						LobbySportsPresenter.this.runViewUIAction(view -> LobbySportsPresenter.this.updateUI(view, false, false));
						break;
					}
					case REMOVE:
					{
						// A removed event goes in as the second argument, which marks it as
						// removed instead of deleting it; the next fetch merge keeps only
						// non-removed events.
						LobbySportsPresenter.this.updateContent(null, changedEvent);
						LobbySportsPresenter.this.runViewUIAction(view -> LobbySportsPresenter.this.updateUI(view, false, false));
						break;
					}
				}
			}
		};
	}

	/**
	 * Order matters: helpers are bound and listeners registered first, then cached content is
	 * drawn, then the date picker subscriber is bound, and the fetch starts last.
	 */
	@Override
	protected void onViewBound(@Nonnull ILobbySportsView view)
	{
		super.onViewBound(view);

		mEventCallbacksHandler.bindView(view);
		mRegulationFooterCallbacksHandler.bindView(view);
		mEventsUpdatePresenter.bindView(view);

		mGatewayMaintenancePresenter.bindView(view);

		mClientContext.getNavigation().addNavigationListener(this);
		mClientContext.getAuthorization().addListener(mAuthorizationListener);

		mClientContext.getBetslip().addListener(mBetslipListener);
		mClientContext.getUserDataManager().addPersonalDataListener(this);
		mClientContext.getUserDataManager().addSettingsListener(this);
		// The trigger limits config callbacks to changes in the app-update feature toggle or the
		// statistic section.
		mClientContext.getAppConfigManager().addConfigListener(this, new AppConfigUpdateTrigger()
		{
			@Override
			public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
			{
				return onAppUpdateFeatureToggleChanges().triggerUpdate(oldConfig, newConfig) || onStatisticSectionChanges().triggerUpdate(oldConfig, newConfig);
			}
		}, false);
		mClientContext.getTeaserDataManager().addTeaserListener(this);

		// The RAM cache holds the last fetched result, which onTaskSuccess stores, so re-binding
		// shows content immediately instead of a progress indicator.
		HomeSportsData data = mClientContext.getRamCache().getLobbyContent();
		if (data != null)
		{
			// The cached widgets are searched only when no date picker is held, so an instance
			// kept from earlier fetches is not replaced.
			if (datePickerWidget == null)
			{
				CollectionUtils.doIfFoundOnce(data.widgets,
						w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
						w -> datePickerWidget = (DatePickerWidgetData) w
				);
			}

			// The view is passed directly, so the content is drawn synchronously with a full
			// update and a coupon refresh.
			updateContent(view, data, false, true);
		}
		else
		{
			view.setProgressVisibility(true);
		}

		if (datePickerWidget != null)
		{
			datePickerWidget.bindSubscriber(view);
		}

		// A fetch starts immediately even when cached content was shown, so the cache is refreshed
		// right away.
		startUpdates(0L);
	}

	@Override
	protected void onViewUnbound(ILobbySportsView view)
	{
		super.onViewUnbound(view);

		mRegulationFooterCallbacksHandler.unbindView();
		mEventCallbacksHandler.unbindView();
		mEventsUpdatePresenter.unbindView();

		mGatewayMaintenancePresenter.unbindView();

		// Stopping the task here means fetch results cannot arrive while no view is bound.
		stopUpdates();

		mClientContext.getNavigation().removeNavigationListener(this);
		mClientContext.getAuthorization().removeListener(mAuthorizationListener);
		mClientContext.getBetslip().removeListener(mBetslipListener);
		mClientContext.getUserDataManager().removeSettingsListener(this);
		mClientContext.getAppConfigManager().removeConfigListener(this);
		mClientContext.getTeaserDataManager().removeTeaserListener(this);
		mClientContext.getUserDataManager().removePersonalDataListener(this);

		if (datePickerWidget != null)
		{
			datePickerWidget.unbindSubscriber();
		}
	}

	/**
	 * Always stops any existing task first, so at most one periodic fetch runs. The new task
	 * starts after the given delay and repeats at UPDATE_LOBBY_SPORTS_INTERVAL.
	 */
	private void startUpdates(long delay)
	{
		stopUpdates();

		mTask = mClientContext.getGateway().getHomeData(getTrackPerformanceData()).setListener(this);
		mClientContext.getPeriodicTasks().schedule(mTask, delay, PeriodicTasks.UPDATE_LOBBY_SPORTS_INTERVAL);
	}

	/**
	 * The listener is detached before the task is stopped, so a result that is still in flight is
	 * not delivered. Does nothing when no task exists.
	 */
	private void stopUpdates()
	{
		if (mTask != null)
		{
			mTask.setListener(null);
			mClientContext.getPeriodicTasks().stop(mTask.getId());
			mTask.stop();
			mTask = null;
		}
	}

	/**
	 * For a non-null result, it merges with the previous data, reconciles the date picker, caches
	 * the data, checks coupon changes, draws, and rebuilds subscriptions. A null result shows the
	 * empty state.
	 */
	@Override
	public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nullable HomeSportsData data)
	{
		if (data != null)
		{
			if (mLastData != null)
			{
				// The filter passed to merge accepts only events that are not marked as removed.
				data.merge(mClientContext, mLastData, event -> !event.isRemoved());
			}

			// Reconciliation runs only when the date picker feature is enabled; when it is
			// disabled, the held widget is left as it is.
			if (CoreConfig.getInstance().getConfig().getFeatureConfig().isDatePickerEnabled())
			{
				boolean datePickerFound = CollectionUtils.doIfFoundOnce(data.widgets,
						w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
						w -> {
							// The first time a date picker is found, the new instance is adopted
							// and bound to the view. Otherwise the held instance takes the fetched
							// in-play count and replaces the fetched widget at the same index.
							if (datePickerWidget == null)
							{
								datePickerWidget = (DatePickerWidgetData) w;
								runViewUIAction(view -> datePickerWidget.bindSubscriber(view));
							}
							else
							{
								int indexOf = data.widgets.indexOf(w);
								datePickerWidget.setInPlayCount(((DatePickerWidgetData) w).getInPlayCount());
								data.widgets.set(indexOf, datePickerWidget);
							}

							// Re-applies the current tab, which starts the date picker's own load;
							// that load reports back through DatePickerUpdatedListener.
							datePickerWidget.setCurrentTab(mClientContext, datePickerWidget.getCurrentTab(), new DatePickerUpdatedListener());
						}
				);

				// When the fetch no longer contains a date picker, the held instance is unbound
				// and dropped.
				if (!datePickerFound)
				{
					if (datePickerWidget != null)
					{
						datePickerWidget.unbindSubscriber();
						datePickerWidget = null;
					}
				}
			}

			mClientContext.getRamCache().putLobbyContent(data);

			// Each coupon in the new data is compared with the previous data for the same coupon
			// key; coupons that are new in this fetch have nothing to compare against and are
			// skipped.
			if (mLastData != null)
			{
				// Check data changes of coupons
				for (Map.Entry<Coupon, LeaguesData> entry : data.getCoupons().entrySet())
				{
					LeaguesData leaguesData = mLastData.getCoupons().get(entry.getKey());
					if (leaguesData != null)
					{
						BetBrowserModel.checkLeaguesDataEventChanges(leaguesData, entry.getValue());
					}
				}
			}

			// With a null view, the draw is posted as a locked action; the scroll reset requested
			// by logout applies here.
			updateContent(null, data, resetScrollOnNextUpdate, false);
			subscribeEventUpdates(data);

			resetScrollOnNextUpdate = false;
		}
		else
		{
			runViewUIAction(this::showEmptyData);
		}
	}

	/**
	 * Gives the maintenance presenter a chance to react to the exception, drops the date picker,
	 * and shows the empty state.
	 */
	@Override
	public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e)
	{
		mGatewayMaintenancePresenter.checkTaskException(e);
		if (datePickerWidget != null)
		{
			datePickerWidget.unbindSubscriber();
			datePickerWidget = null;
		}

		runViewUIAction(this::showEmptyData);
	}

	/**
	 * Hides the progress indicator and passes null data to the view.
	 */
	private void showEmptyData(ILobbySportsView view)
	{
		view.setProgressVisibility(false);
		view.update(null, false, false);
	}

	/* UI */

	private void updateContent(@Nullable ILobbySportsView view, @Nonnull HomeSportsData data, boolean resetScroll, boolean fullUpdate)
	{
		// Personal data is applied before the data is stored and drawn, so the first draw already
		// includes it.
		updatePersonalData(data);

		mLastData = data;

		if (view != null)
		{
			updateUI(view, resetScroll, fullUpdate, true);
		}
		else
		{
			// This posted branch always draws with fullUpdate false and updateCoupons true,
			// whatever fullUpdate was passed in.
			runViewLockedAction(UPDATE_CONTENT_ACTION_NAME, ISportsbookView.ACTION_PRIORITY_UPDATE, view1 -> updateUI(view1, resetScroll, true));
		}
	}

	/**
	 * Personalises the widgets, then cancels any pending hide task. The task is reposted only when
	 * personal data is null: without personal data, coupons are flagged as personalised after 5000
	 * ms, and with it nothing is scheduled.
	 */
	private void updatePersonalData(HomeSportsData data)
	{
		PersonalData personalData = mClientContext.getUserDataManager().getPersonalData();
		data.updateWidgetWithPersonalData(mClientContext, personalData);
		runViewUIAction(view -> {
			view.cancelUIThreadAction(mHidePersonalizationProgressTask);
			if (personalData == null)
			{
				view.postUIThread(mHidePersonalizationProgressTask, HIDE_PERSONALIZATION_PROGRESS_DELAY);
			}
		});
	}

	/**
	 * Does nothing while mLastData is null. It hides the progress indicator, updates the view,
	 * then scrolls, and records a tracking event on every draw.
	 */
	private void updateUI(ILobbySportsView view, boolean resetScroll, boolean fullUpdate, boolean updateCoupons)
	{
		if (mLastData != null)
		{
			view.setProgressVisibility(false);
			view.update(mLastData, fullUpdate, updateCoupons);

			// The date picker scroll is tried only while the flag is set. When it applies, the
			// usual scroll is skipped and the "reset_all_scroll_positions" argument is removed.
			boolean datePickerScrollWasApplied = applyDatePickerScrollOnNextUpdate && checkDatePickerRequiredScrollPosition(view);

			if (!datePickerScrollWasApplied)
			{
				if(resetScroll)
				{
					view.stopScroll();
					view.scrollToPosition(0, 0);
				}
				else
				{
					view.scrollToInitialItem();
				}
			}
			else
			{
				view.removeArgument("reset_all_scroll_positions");
			}

			TrackDispatcher.IMPL.onOpenHomeSports(getTrackPerformanceData());
		}
	}

	/**
	 * Its third argument becomes updateCoupons, and fullUpdate is always false.
	 */
	private void updateUI(ILobbySportsView view, boolean resetScroll, boolean fullUpdate)
	{
		updateUI(view, resetScroll, false, fullUpdate);
	}

	/**
	 * Returns whether mLastData changed. A changed event returns the result of mLastData.update, a
	 * removed event is marked and always returns true, and two nulls return false. mLastData must
	 * be non-null whenever an event is given.
	 */
	private boolean updateContent(@Nullable Event changedEvent, @Nullable Event removedEvent)
	{
		boolean contentChanged = false;
		if (changedEvent != null || removedEvent != null)
		{
			if (changedEvent != null)
			{
				contentChanged = mLastData.update(changedEvent);
			}

			if (removedEvent != null)
			{
				mLastData.markEventRemoved(removedEvent);
				contentChanged = true;
			}
		}

		return contentChanged;
	}

	/* Subscription to events updates */

	private void subscribeEventUpdates(HomeSportsData data)
	{
		final Map<String, Event> eventsMap = new HashMap<>();
		final Map<String, List<Market>> marketsMap = new HashMap<>();
		for (HomeWidgetData widget : data.widgets)
		{
			switch (widget.getType())
			{
				case COUPONS:
					for (Map.Entry<Coupon, LeaguesData> couponData : ((CouponWidgetData) widget).getCoupons().entrySet())
					{
						for (Map.Entry<String, LeagueData> leagueEntry : couponData.getValue().getData().entrySet())
						{
							final LeagueData leagueData = leagueEntry.getValue();

							// An event found again in another league or coupon keeps its first
							// instance, and later copies only add the markets it lacks.
							CollectionUtils.doIfFound(leagueData.getLeagueEvents(),
									widget.subscriptionPredicate(),
									e -> {
										Event existingEvent = eventsMap.get(e.getId());
										if (existingEvent != null)
										{
											// we already have event in subscription list, compare and if needed update. Add only missing markets
											EventUtils.updateMarkets(existingEvent, e.getMarkets());
										}
										else
										{
											// put event in subscription list
											eventsMap.put(e.getId(), e);
										}

										// For coupons, only the market matching the league's
										// selected filter is subscribed. For example, if event E
										// shows market M1 in coupon A and M2 in coupon B, E ends
										// up with the list [M2, M1].
										Market market = e.findMarket(leagueData.getSelectedFilter());
										if (market != null)
										{
											marketsMap.put(e.getId(), mergeMarkets(marketsMap.get(e.getId()), new ArrayList<Market>(){{add(market);}}));
										}
									}
							);
						}
					}
					break;
				default:
					// Other widgets subscribe all of an event's markets, and a later widget with
					// the same event id overwrites the earlier entries.
					CollectionUtils.doIfFound(widget.getEvents(),
							widget.subscriptionPredicate(),
							e -> {
								eventsMap.put(e.getId(), e);
								marketsMap.put(e.getId(), e.getMarkets());
							}
					);
					break;
			}
		}
		mEventsUpdatePresenter.setData(eventsMap.values(), marketsMap);
	}

	/**
	 * Returns a new list with newList first, followed by each item of existingList that it does
	 * not already contain by equals. For example, existing [M1, M2] and new [M2] give [M2, M1].
	 * Neither input is modified.
	 */
	private static List<Market> mergeMarkets(@Nullable List<Market> existingList, @Nonnull List<Market> newList)
	{
		List<Market> mergedList = new ArrayList<>(newList);
		if (existingList != null)
		{
			for (Market market : existingList)
			{
				if (!mergedList.contains(market))
				{
					mergedList.add(market);
				}
			}
		}

		return mergedList;
	}

	/* Callbacks */

	public Tuple.AB<Boolean, Boolean> onSelectionClicked(Event event, Market market, Selection selection, @Nullable BetSource betSource)
	{
		return mClientContext.getBetslip().toggleSelection(event, market, selection, betSource);
	}

	/**
	 * Opens the league as MEV_MATCHES, using the event's grouped-sport flag to decide whether
	 * event groups open instead.
	 */
	public void onTopEventLeagueNameClicked(Category sportRegion, Event event)
	{
		onCategoryNameClicked(sportRegion.getId(), sportRegion.getName(), BetBrowserModel.DataDescription.Type.MEV_MATCHES, event.isFromGroupedSport());
	}

	public boolean isVideoOpened(String eventId)
	{
		return mClientContext.getNavigation().isEventWidgetOpened(eventId);
	}

	/**
	 * Hides the TOP_EVENTS widget if that page exists and already shows this event; otherwise it
	 * opens the widgets for the event. Either way the list is then redrawn.
	 */
	public void onVideoIconClicked(Event event)
	{
		runViewUIAction((view) -> {
			IEventWidgetsView page = view.getNavigation().getEventWidgetPage();
			if (page != null && view.getNavigation().isEventWidgetOpened(event.getId()))
			{
				page.hideWidgetView(EventWidgetsPresenter.UIElement.TOP_EVENTS);
			}
			else
			{
				view.getNavigation().openEventWidgetsView(event, event.getVideoContentType(), EventWidgetsPresenter.UIElement.TOP_EVENTS, true, PageType.LOBBY);
			}

			updateUI(view(), false, false);
		});
	}

	public void onEventClicked(Event event, Collection<String> statIds)
	{
		runViewAction(view -> view.getNavigation().openSingleEvent(event, statIds, null, null, BetBrowserModel.OpeningType.DEFAULT, false));
	}

	/**
	 * expanded is the state before the click: false adds the id and true removes it. The list is
	 * redrawn with a coupon refresh first, and after a collapse it scrolls back to the header.
	 */
	public void onCouponExpandItemClicked(ILobbySportsView view, String id, String itemId, boolean expanded)
	{
		if (!expanded)
		{
			mExpandedCouponIds.add(id);
		}
		else
		{
			mExpandedCouponIds.remove(id);
		}

		updateUI(view, false, true);

		// Scroll to collapsing header after data is updated
		if (expanded)
		{
			view.scrollToItem(itemId);
		}
	}

	public boolean isCouponExpanded(Coupon coupon)
	{
		return mExpandedCouponIds.contains(coupon.getId());
	}

	/**
	 * Only records the choice; nothing is redrawn.
	 */
	public void onHorseRacingEventChanged(String categoryId, String eventId)
	{
		mSelectedHorseRacesEvents.put(categoryId, eventId);
	}

	@Nullable
	public String getSelectedHorseRacesEventId(String categoryId)
	{
		return mSelectedHorseRacesEvents.get(categoryId);
	}

	/**
	 * The ids are checked in this order: region "-1" or sport "CASINO" opens the casino tab,
	 * "-100" or "INPLAY" opens in-play, and "-3" or "FIVES" opens fives. Anything else opens the
	 * bet browser with the user's default time filter.
	 */
	public void onSportItemClicked(String sportId, @Nullable String regionId, String name, boolean hasGroups)
	{
		runViewAction(view -> {
			if ("-1".equals(regionId) || "CASINO".equals(sportId))
			{
				view.switchToTab(LobbyTabs.CASINO);
			}
			else if ("-100".equals(sportId) || "INPLAY".equals(sportId))
			{
				view.getNavigation().openInPlaySports();
			}
			else if ("-3".equals(sportId) || "FIVES".equals(sportId))
			{
				view.getNavigation().openFives(mClientContext);
			}
			else
			{
				TimeFilter timeFilter = mClientContext.getUserDataManager().getSettings().getDefaultTimeFilter();
				BetBrowserModel.PageDescription pageDescription = AzPresenter.createSportPageDescription(mClientContext, sportId, name, regionId, timeFilter, false, hasGroups);
				view.getNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT, false);
			}
		});
	}

	public void onCasinoGameClicked(ILobbySportsView view, String gameId)
	{
		openDailyGame(gameId);
	}

	/**
	 * An unknown coupon does nothing. Subscriptions are rebuilt because they hold only the market
	 * for each league's selected filter.
	 */
	public void onCouponLeagueMarketFilterChanged(ILobbySportsView view, Coupon coupon, String leagueId, MarketFilter marketFilter)
	{
		LeaguesData leaguesData = mLastData.getCoupons().get(coupon);
		if (leaguesData != null)
		{
			leaguesData.changeMarketFilter(leagueId, marketFilter);
			subscribeEventUpdates(mLastData);
			updateUI(view, false, false);
		}
	}

	public void onCouponTabSelected(String id, String couponId)
	{
		// Finds the coupon widget by both its type and its id; if none matches, nothing changes.
		CouponWidgetData couponWidgetData = (CouponWidgetData) CollectionUtils.findItem(mLastData.widgets, w -> w.getType() == HomeWidgetData.Type.COUPONS && w.id.equals(id));
		if (couponWidgetData != null)
		{
			couponWidgetData.setSelectedCouponId(couponId);
			runViewAction(view -> updateUI(view, false, true));
		}
	}

	public void onViewAllHorseRacingClicked(ILobbySportsView view, Category sportRegion)
	{
		// Builds a SPORT_OVERVIEW_COMPETITION page for the region's sport, marked as not opened
		// from A to Z and without groups.
		BetBrowserModel.DataDescription data = new BetBrowserModel.DataDescription(sportRegion.getId(), sportRegion.getName(), sportRegion.getSportId(),
				mClientContext.getUserDataManager().getSettings().getDefaultTimeFilter(), BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION);
		BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, data).setFromAZ(false);
		pageDescription.setSportHasGroups(false);
		view.getNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT, false);
	}

	private void updateTeasers(ILobbySportsView view)
	{
		updateUI(view, false, false);
	}

	public EventItemCallbacksHandler getEventCallbacksHandler()
	{
		return mEventCallbacksHandler;
	}

	public HomeSportsData getData()
	{
		return mLastData;
	}

	/* SettingsListener */

	@Override
	public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings)
	{
		// A change of odds format re-applies the content, with personalisation and a redraw, on
		// the UI thread. A change of the in-play time filter refetches. The first call, with null
		// old settings, does neither.
		if (mLastData != null && oldSettings != null && oldSettings.getOddsFormat() != newSettings.getOddsFormat())
		{
			runViewUIAction((view) -> updateContent(view, mLastData, false, false));
		}
		if (oldSettings != null && oldSettings.getDefaultInPlayTimeFilter() != newSettings.getDefaultInPlayTimeFilter())
		{
			forceUpdate();
		}
	}

	@Override
	public void onFavouritesUpdated(ISettings settings)
	{

	}

	/* AppConfigManager.Listener */

	@Override
	public void onAppConfigUpdate(@Nullable AppConfig oldValue, @Nonnull AppConfig newValue)
	{
		// Only called when the trigger registered in onViewBound passes; it redraws without a
		// coupon refresh.
		runViewLockedAction(UPDATE_CONTENT_ACTION_NAME, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> updateUI(view, false, false));
	}

	/* ForceUpdatablePresenter */

	@Override
	public void forceUpdate()
	{
		startUpdates(0L);
	}

	/* IRegulationFooterListener */

	@Override
	public void onRegulationFooterAction(String action)
	{
		mRegulationFooterCallbacksHandler.onRegulationFooterAction(action);
	}

	public void onLiveRegulatoryLinkClicked()
	{
		runViewAction(view -> view.getNavigation().openPortal(PortalPath.BETTING_RULES));
	}

	/* TeaserDataManager.Listener */

	@Override
	public void onTeaserUpdate(List<TeaserData> teasers)
	{
		// The teaser list argument is not read; this only posts a redraw.
		runViewLockedAction(UPDATE_CONTENT_ACTION_NAME, ISportsbookView.ACTION_PRIORITY_UPDATE, this::updateTeasers);
	}

	public void onTeaserClicked(TeaserData teaser)
	{
		// Null or empty links are ignored. A link that URI.create cannot parse throws, the
		// exception is swallowed, and the click does nothing.
		String actionLink = teaser.getActionLink();
		if(!Strings.isNullOrEmpty(actionLink))
		{
			URI link = null;
			try
			{
				link = URI.create(actionLink);
			}
			catch (Exception e)
			{
				// ignore
			}

			if (link != null)
			{
				// link is assigned twice, so it is not effectively final; this copy is what the
				// lambda captures.
				URI uri = link;
				runViewAction(view -> view.getNavigation().runDeepLink(uri));
			}
		}
	}

	public void onTeaserTACClicked(TeaserData teaser)
	{
		String tacLink = teaser.getTacLink();
		if(!Strings.isNullOrEmpty(tacLink))
		{
			runViewAction(view -> view.getNavigation().openBrowser(tacLink));
		}
	}

	public void onLeagueHeaderNameClicked(String regionId, String leagueName, boolean hasGroups)
	{
		onCategoryNameClicked(regionId, leagueName, BetBrowserModel.DataDescription.Type.MEV_MATCHES, hasGroups);
	}

	public void onLeagueHeaderSportNameClicked(String regionId, String leagueName, boolean hasGroups)
	{
		onCategoryNameClicked(regionId, leagueName, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION, hasGroups);
	}

	/**
	 * Grouped sports open the event groups page unless the type is SPORT_OVERVIEW_COMPETITION.
	 * Otherwise the bet browser opens with the default time filter and a null sport id.
	 */
	private void onCategoryNameClicked(String regionId, String categoryName, BetBrowserModel.DataDescription.Type type, boolean hasGroups)
	{
		if (hasGroups && type != BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION)
		{
			runViewAction(view -> view.getNavigation().openEventGroups(regionId, null));
		}
		else
		{
			TimeFilter timeFilter = mClientContext.getUserDataManager().getSettings().getDefaultTimeFilter();
			BetBrowserModel.DataDescription data = new BetBrowserModel.DataDescription(regionId, categoryName, null, timeFilter, type);
			BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, data);
			pageDescription.setSportHasGroups(hasGroups);

			runViewAction(view -> view.getNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT));
		}
	}

	public void onRaceItemClicked(Event event)
	{
		runViewAction(view -> view.getNavigation().openRacingSingleEvent(event.getSport(), event));
	}

	public void onRacingPostClicked(Event event, boolean fromHistory)
	{
		runViewAction(view -> view.getNavigation().openRacingSingleEvent(event.getSport(), event.getId(), null, fromHistory));
	}

	public void onOutrightEventClicked(Event event)
	{
		runViewAction((view) -> view.getNavigation().openSingleEvent(event, Collections.emptyList()));
	}

	public void onDatePickerSectionClicked(ILobbySportsView view, String section)
	{
		// Only the first date picker widget is used, and mLastData must be non-null. Setting the
		// flag makes the next draw re-evaluate the automatic scroll. The draw resets scroll
		// without a full update or coupon refresh.
		CollectionUtils.doIfFoundOnce(mLastData.widgets,
				w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
				w -> {
					applyDatePickerScrollOnNextUpdate = true;
					((DatePickerWidgetData)w).setCurrentFilter(mClientContext, section, new DatePickerUpdatedListener());
					updateUI(view, true, false, false);
				}
		);
	}

	public void onDatePickerTabClicked(ILobbySportsView view, IDatePickerPopup.Tab tab)
	{
		// Same flow as a section click, except the draw also does a full update.
		CollectionUtils.doIfFoundOnce(mLastData.widgets,
				w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
				w -> {
					applyDatePickerScrollOnNextUpdate = true;
					((DatePickerWidgetData)w).setCurrentTab(mClientContext, tab, new DatePickerUpdatedListener());
					updateUI(view, true, true, false);
				}
		);
	}

	/**
	 * Configures the list of items to scroll to the "next live match" number of matches that have already finished.
	 *
	 * Context: in the case of the Date Picker we always want "Highlights" section > "Today" tab to scroll to the position where you see "next number of matches that have finished"
	 *
	 * Notes for the future changes: Current implementation relies on the fact there is only one Date Picker per screen. In case there will be more
	 * 		then this logic/flow will have to be adapted.
	 *
	 * @param view ILobbySportsView - view which is responsible for performing the required scroll action (in this case scroll to required position)
	 * @return boolean whether scroll action has been applied
	 */
	private boolean checkDatePickerRequiredScrollPosition(@Nonnull ILobbySportsView view)
	{
		boolean[] scrollWasApplied = new boolean[]{false};
		CollectionUtils.doIfFoundOnce(mLastData.widgets,
				w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
				w -> {
					DatePickerWidgetData widget = (DatePickerWidgetData)w;
					// Returning here leaves applyDatePickerScrollOnNextUpdate set, so the check is
					// retried on a later draw once the data has arrived.
					if (!widget.hasCurrentData())
					{
						scrollWasApplied[0] = false;
						return;
					}
					// For any other tab or section the method returns false, but the flag below is
					// still cleared.
					if (widget.getCurrentTab() == IDatePickerPopup.Tab.TODAY && "Highlights".equals(widget.getCurrentSection()))
					{
						List<ListItemData> datePickerAsItems = widget.generateItems();
						int finishedEventCounter = 0;
						int eventsCounter = 0;
						EventListItem lastFinishedEventListItem = null;
						for (ListItemData listItem : datePickerAsItems)
						{
							if (listItem.getType() == ListItemData.Type.EVENT)
							{
								EventListItem eventListItem = (EventListItem)listItem;
								eventsCounter++;
								// Removed events count as finished, and the last such item in list
								// order becomes the scroll target.
								if (eventListItem.getEvent().isRemoved() || eventListItem.getEvent().isFinished())
								{
									finishedEventCounter++;
									lastFinishedEventListItem = eventListItem;
								}
							}
						}

						// For example, 3 of 5 events finished scrolls to the third finished item;
						// 2 finished means no scroll; 4 of 4 finished means no scroll.
						boolean applyScrollPosition = finishedEventCounter > 2;
						boolean scrollPositionIsValid = finishedEventCounter != eventsCounter;
						if (applyScrollPosition && scrollPositionIsValid)
						{
							view.scrollToItem(lastFinishedEventListItem.getId());
						}
						// Reported as applied whenever Today and Highlights have data, even when
						// no scroll happened, so updateUI skips its usual scroll.
						scrollWasApplied[0] = true;
					}
					applyDatePickerScrollOnNextUpdate = false;
				}
		);

		return scrollWasApplied[0];
	}

	/* ISportsbookNavigation.Listener */

	@Override
	public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page)
	{
		// Other page types are ignored; the cast relies on EVENT_WIDGETS pages implementing
		// IEventWidgetsView.
		if (page.getType() == PageType.EVENT_WIDGETS)
		{
			// Attach the listener on a later UI pass, then refresh on the pass after it
			navigation.postUIThread(() -> {
				((IEventWidgetsView) page).addEventChangeListener(mEventWidgetListener);
				navigation.postUIThread(() -> runViewAction(view -> updateUI(view, false, false)));
			});
		}
	}

	@Override
	public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page)
	{
		// The listener is removed at once. When data exists, the content is re-applied, with
		// personalisation and a synchronous redraw, so video state is redrawn.
		if (page.getType() == PageType.EVENT_WIDGETS)
		{
			((IEventWidgetsView) page).removeEventChangeListener(mEventWidgetListener);
			if (mLastData != null)
			{
				runViewAction(view -> updateContent(view, mLastData, false, false));
			}
		}
	}

	public void onDatePickersMarketFilterChanged(ILobbySportsView view, String eventId, MarketFilter filter)
	{
		// update the market filter of the Date Picker widgets
		boolean updated = CollectionUtils.doIfFound(mLastData.widgets,
				w -> w.getType() == HomeWidgetData.Type.DATE_PICKER,
				w -> ((DatePickerWidgetData) w).changeMarketFilter(eventId, filter)
		);
		// The list is redrawn only when doIfFound reports true; this applies to every date picker
		// widget, not only the first.
		if (updated)
		{
			updateUI(view, false, false);
		}
	}

	/* IPersonalDataListener */

	@Override
	public void onPersonalDataUpdated(PersonalData data)
	{
		// Re-applies personalisation through a posted redraw, then rebuilds the subscriptions from
		// the re-personalised data.
		if (mLastData != null)
		{
			updateContent(null, mLastData, false, false);
			subscribeEventUpdates(mLastData);
		}
	}

	/**
	 * The data it receives is not read; both success and failure re-run updateContent on mLastData
	 * with the current scroll reset flag.
	 */
	private class DatePickerUpdatedListener implements AbstractBackgroundTask.Listener<DatePickerWidgetData>
	{
		@Override
		public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull DatePickerWidgetData data)
		{
			updateContent(null, mLastData, resetScrollOnNextUpdate, false);
		}

		@Override
		public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e)
		{
			updateContent(null, mLastData, resetScrollOnNextUpdate, false);
		}
	}
	/**
	 * A user who is not fully authorised is sent to login. Taps while a launch is already running
	 * are ignored. The launch URL is requested in the background with the platform token.
	 */
	private void openDailyGame(@Nullable String gameId)
	{
		if (!mClientContext.getAuthorization().isAuthorizedFully())
		{
			runViewAction((view) -> view.getNavigation().openLogin());
			return;
		}

		if (mLaunchCasinoGameTask != null)
		{
			return;
		}

		mLaunchCasinoGameTask = new AbstractBackgroundTask<String>(mClientContext)
		{
			@Override
			protected String requestData() throws Exception
			{
				String token = LobbySportsPresenter.this.mClientContext.getAuthorization().getAuthorizationData().getSbTechPlatformToken();
				return LobbySportsPresenter.this.mClientContext.getSBTech().getCasinoGameLaunchUrl(token, gameId);
			}
		}.setListener(new AbstractBackgroundTask.Listener<String>()
		{
			@Override
			public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull String url)
			{
				runViewUIAction((view) -> view.getNavigation().openCasinoGame(url));
				// The field is cleared after the open is posted, so the next tap can start a new
				// launch.
				mLaunchCasinoGameTask = null;
			}

			@Override
			public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e)
			{
				mLaunchCasinoGameTask = null;
				if (e instanceof SBTechImpl.CasinoGameRequestException)
				{
					SBTechImpl.CasinoGameRequestException gameException = (SBTechImpl.CasinoGameRequestException) e;

					// 0-1: verification required, 2-5: account restricted, other: general error
					int dialogType;
					// Tracing the codes: "USER_IS_FROZEN" gives 5 and logs out,
					// "DEPOSIT_LIMITS_UNSET" gives 6 and falls to the general popup like an
					// unknown code, and "KYC_NON_VERIFIED_USER" gives 0 and shows the verification
					// popup.
					switch (gameException.code)
					{
						case "USER_IS_TIMED_OUT":
							dialogType = 4;
							break;
						case "SELF_EXCLUDED_USER":
							dialogType = 2;
							break;
						case "USER_IS_NOT_ACTIVE":
							dialogType = 3;
							break;
						case "USER_IS_NOT_EXTERNALLY_AGE_VERIFIED":
							dialogType = 1;
							break;
						case "USER_IS_FROZEN":
							dialogType = 5;
							break;
						case "KYC_NON_VERIFIED_USER":
							dialogType = 0;
							break;
						case "DEPOSIT_LIMITS_UNSET":
							dialogType = 6;
							break;
						default:
							dialogType = -1;
							break;
					}

					if (dialogType == 0 || dialogType == 1)
					{
						runViewUIAction((view) -> view.getNavigation().openErrorPopup(ErrorPopupPresenter.ErrorType.KYC_UNVERIFIED));
					}
					else if (dialogType == 2
							|| dialogType == 3
							|| dialogType == 4
							|| dialogType == 5)
					{
						// Logging out fires mAuthorizationListener.onLogout, which redraws and
						// refetches while a view is bound.
						mClientContext.getAuthorization().logout();
					}
					else
					{
						runViewUIAction((view) -> view.getNavigation().openErrorPopup(ErrorPopupPresenter.ErrorType.GENERAL));
					}
				}
				else if (e instanceof RequestException && ((RequestException) e).resultType != RequestException.ResultType.TIMEOUT_ERROR)
				{
					runViewUIAction((view) -> view.getNavigation().openErrorPopup(ErrorPopupPresenter.ErrorType.GENERAL));
				}
			}
		}).start();
	}
}
