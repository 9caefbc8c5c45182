/*
 * Drives the virtual sports browser: it loads a virtual sports overview through the gateway, turns
 * its sections into header tabs, and switches what each tab shows. H2H tabs show their content
 * through a VirtualSportPagePresenter kept per section in mPagePresenters, while horse racing and
 * greyhound tabs are handed to the view's own screens. Loading runs as a periodic background task,
 * and the VirtualSportManager singleton links the parts: it tells the listeners here when a load
 * starts or finishes, when tabs change and when a section's time is reached. The listeners are
 * registered in onViewBound and removed in onViewUnbound, so updates reach only a bound view.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class VirtualSportsPresenter extends BetBrowserOverviewPresenter<VirtualSportPagePresenter<IVirtualView>, IVirtualView, VirtualSportsOverview, VirtualSportsOverview.Section, HeaderFilter> {

    public static final int VIRTUAL_SPORT_EVENT_LIMIT = 10;

    /**
     * Last overview document the task loaded; getAvailableHeaderTabs and createTabs build the tab
     * list from it, and it stays in place when a later load fails.
     */
    private VirtualSportsOverview mCurrentOverview;
    /**
     * Category id from the required tab of the first page description; createInitialTask sends it
     * once and then clears it, and onNewArguments sets it again.
     */
    private String mInitialCategoryId;
    /**
     * Event id still to be opened; it goes to each gateway request and to the racing screens, and
     * is cleared once a racing tab has been shown.
     */
    private String mInitialEventId;
    private String mInitialMarketGroupId;

    /**
     * One page presenter per H2H section; presenters are created lazily and kept across refreshes,
     * then bound and unbound as tabs change.
     */
    private Map<VirtualSportsOverview.Section, VirtualSportPagePresenter<IVirtualView>> mPagePresenters;

    /**
     * Reloads whenever any section's time is reached, but only if the current tab has a page
     * presenter, which in practice means an H2H tab.
     */
    private VirtualSportManager.TimeListener mUpdateListener = new VirtualSportManager.TimeListener() {
        @Override
        public void onTimeReached(VirtualSportsOverview.Section section) {
            if (VirtualSportsPresenter.this.mPagePresenters.containsKey(VirtualSportsPresenter.this.mCurrentTab)) {
                forceUpdate();
            }
        }
    };

    private VirtualSportManager.VirtualTabsListener mDataListener = new VirtualSportManager.VirtualTabsListener() {
        @Override
        public void updateTabs(Collection<VirtualSportsOverview.Section> tabs) {
            if (containsCurrentSection(tabs)) {
                runViewUIAction(i -> i.updateTabs(new ArrayList<>(tabs)));
            } else {
                mCurrentTab = null;
                forceUpdate();
            }
        }

        @Override
        public void updateStarted() {
            runViewUIAction(i -> i.lockTabClicking(true));
        }

        @Override
        public void updateFinished() {
            runViewUIAction(i -> i.lockTabClicking(false));
        }
    };

    public VirtualSportsPresenter(IClientContext aClientContext, BetBrowserModel.PageDescription anInitialPageDescription) {
        super(aClientContext, anInitialPageDescription);
        // The required tab's id is kept as the category id for the first request, and the stored
        // description is rebuilt with a null required tab but the same data, event id, scroll and
        // flags.
        VirtualSportsOverview.Section requiredTab = (VirtualSportsOverview.Section) anInitialPageDescription.requiredTab;
        mInitialCategoryId = requiredTab == null ? null : requiredTab.getId();
        if (mInitialCategoryId != null) {
            mInitDescription = new BetBrowserModel.PageDescription(aClientContext, anInitialPageDescription.dataDescription, null, anInitialPageDescription.getRequiredId(), anInitialPageDescription.getScrollPosition(), anInitialPageDescription.isFromAZ(), anInitialPageDescription.isFromVirtualSport);
        }
        mInitialEventId = anInitialPageDescription.getRequiredId();
        mPagePresenters = new HashMap<>();
    }

    @Override
    protected void onViewBound(@Nonnull IVirtualView aView) {
        super.onViewBound(aView);
        // The market group argument is read on every bind, so a rebind picks up the view's current
        // arguments.
        mInitialMarketGroupId = aView.getArgument("market_group_id");
        List<VirtualSportsOverview.Section> sections = getAvailableHeaderTabs();
        // If the current tab isn't in the loaded tabs, the first loaded tab is selected; with no
        // tabs loaded, a racing tab is reopened by clearing mCurrentTab first, because
        // onTabSelected ignores a section equal to mCurrentTab.
        if (!sections.contains(mCurrentTab)) {
            if (!sections.isEmpty()) {
                aView.selectTab(sections.get(0), true);
            } else if (mCurrentTab != null && mCurrentTab.getSectionType() != VirtualSportsOverview.Section.Type.H2H) {
                VirtualSportsOverview.Section initTab = mCurrentTab;
                mCurrentTab = null;
                onTabSelected(aView, initTab, false);
            }
        } else {
            forceUpdate();
        }
        aView.setAvailableTabs(sections);
        aView.setTabsVisibility(!sections.isEmpty());
        // The listeners are registered after the tab state is set, and onViewUnbound removes them
        // again.
        VirtualSportManager.INSTANCE.addTabListener(mDataListener);
        VirtualSportManager.INSTANCE.setVirtualSportsView(aView);
        VirtualSportManager.INSTANCE.addTimeListener(mUpdateListener);
    }

    @Override
    protected void onViewUnbound(IVirtualView aView) {
        super.onViewUnbound(aView);
        VirtualSportManager.INSTANCE.removeDataListener(mDataListener);
        VirtualSportManager.INSTANCE.setVirtualSportsView(null);
        VirtualSportManager.INSTANCE.removeTimeListener(mUpdateListener);
    }

    @Override
    public void onTabSelected(@Nonnull IVirtualView aView, VirtualSportsOverview.Section aSection, boolean forceUpdate) {
        // Selecting the tab that is already current does nothing, which also stops repeated
        // selection callbacks from rebinding presenters.
        if (aSection.equals(mCurrentTab)) {
            return;
        }
        VirtualSportsOverview.Section prevSection = mCurrentTab;
        super.onTabSelected(aView, aSection, forceUpdate);
        // The code after the super call reads mCurrentTab as the newly chosen tab; this
        // description passes that tab to the view's arguments.
        BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(mClientContext, getCurrentPageDescription().dataDescription, mCurrentTab, getCurrentPageDescription().isFromAZ());
        description.setSportHasGroups(getCurrentPageDescription().sportHasGroups());

        aView.updateDescriptionArguments(description);

        // The running load is stopped and the previous tab's presenter unbound before the new
        // tab's content is set up, so two presenters never share the view.
        stopInitialDataUpdates();
        VirtualSportPagePresenter<IVirtualView> pagePresenter = mPagePresenters.get(prevSection);
        if (pagePresenter != null) {
            pagePresenter.unbindView();
        }
        if (mCurrentTab.getSectionType() == VirtualSportsOverview.Section.Type.H2H) {
            aView.closeAnimalRacing();
            // Performance tracking starts over for the new H2H tab, but the INIT phase time is
            // read first and written back so the page start time is kept.
            long initPageTime = getTrackPerformanceData().getPhaseTime(TrackPerformanceData.Phase.INIT);
            getTrackPerformanceData().reset();
            getTrackPerformanceData().setPhaseTime(TrackPerformanceData.Phase.INIT, initPageTime);

            pagePresenter = mPagePresenters.get(mCurrentTab);
            if (pagePresenter != null) {
                pagePresenter.bindView(aView);
                mDataPresenter = pagePresenter;
            }
            // Progress is shown and a reload started only when switching from another tab; on the
            // first selection the initial load is already running.
            if (prevSection != null) {
                aView.showProgress();
                startInitialDataUpdates(mInitDescription.dataDescription);
            }
        } else if (mCurrentTab.getSectionType() == VirtualSportsOverview.Section.Type.HORSE_RACING) {
            aView.showHorseRacing(mCurrentTab, mInitialEventId, mInitialMarketGroupId);
            // Racing tabs have no page presenter; clearing the event id stops a later switch back
            // to racing from reopening the same event.
            mDataPresenter = null;
            mInitialEventId = null;
        } else if (mCurrentTab.getSectionType() == VirtualSportsOverview.Section.Type.GREYHOUNDS) {
            aView.showGreyhounds(mCurrentTab, mInitialEventId, mInitialMarketGroupId);
            mDataPresenter = null;
            mInitialEventId = null;
        }
    }

    @Override
    protected VirtualSportPagePresenter<IVirtualView> createPagePresenter(BetBrowserModel.PageDescription aDescription, VirtualSportsOverview aDocument) {
        // Returns the cached presenter for the current tab and creates one only for an H2H tab;
        // with no tab, or a racing tab with no presenter, it returns null.
        if (mCurrentTab != null) {
            VirtualSportPagePresenter presenter = mPagePresenters.get(mCurrentTab);
            if ((presenter == null) && (mCurrentTab.getSectionType() == VirtualSportsOverview.Section.Type.H2H)) {
                presenter = new VirtualSportPagePresenter<>(mClientContext, aDescription, aDocument);
                mPagePresenters.put(mCurrentTab, presenter);
            }
            if (presenter != null) {
                // A presenter taken from the cache is fed the new document too, without animation,
                // so it never shows older data.
                presenter.updateOverviewData(view(), aDocument, UpdateAnimation.NONE);
            }
            return presenter;
        }
        return null;
    }

    @Override
    protected void startInitialDataUpdates(BetBrowserModel.DataDescription aDataDescription) {
        // A racing tab loads nothing here; a null tab is allowed so the first load can run before
        // any tab is chosen.
        if ((mCurrentTab != null) && (mCurrentTab.getSectionType() != VirtualSportsOverview.Section.Type.H2H)) {
            return;
        }
        mCurrentTask = createInitialTask(aDataDescription);
        mCurrentTask.setListener(new AbstractBackgroundTask.Listener<VirtualSportsOverview>() {

            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType aResultType, @Nonnull VirtualSportsOverview aDocument) {
                // Tab clicking is unlocked first, before the cancellation and result checks, so
                // every completed task unlocks it.
                VirtualSportManager.INSTANCE.notifyUpdateFinished();

                if (mCurrentTask != null && mCurrentTask.getResultType() != AbstractBackgroundTask.ResultType.CANCELLED) {
                    // A result with no section flagged current can't set a tab, so the tab is
                    // dropped and forceUpdate starts a fresh request with a null tab.
                    if (!containsCurrentSection(aDocument.getSections())) {
                        mCurrentTab = null;
                        forceUpdate();
                        return;
                    }
                    if (!checkInitialTaskResult(aDocument)) {
                        return;
                    }
                    aDocument.setDescription(aDataDescription);
                    final List<VirtualSportsOverview.Section> sections = aDocument.getSections();
                    mCurrentOverview = aDocument;
                    putResultToCache(aDocument);
                    // The view work runs as a locked action named after this presenter, at update
                    // priority.
                    runViewLockedAction("BetBrowser.InitialUpdate_" + VirtualSportsPresenter.this, ISportsbookView.ACTION_PRIORITY_UPDATE, (i) -> {
                        i.hideProgress();
                        if (aDocument.isValid()) {
                            // For a valid document, the manager calls mDataListener.updateTabs,
                            // which checks again for a current section before updating the view.
                            VirtualSportManager.INSTANCE.notifyTabUpdate(sections);
                        }

                        // The tab flagged current in the result becomes the page's tab, while the
                        // required id, scroll position, groups, animal racing data and expanded
                        // events come from the initial description.
                        VirtualSportsOverview.Section currentTab = CollectionUtils.findItem(sections, VirtualSportsOverview.Section::isCurrent);
                        final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, aDocument.getDescription(), currentTab, mInitDescription.getRequiredId(), mInitDescription.getScrollPosition(), mInitDescription.isFromAZ(), false);
                        pageDescription.setSportHasGroups(mInitDescription.sportHasGroups());
                        pageDescription.setAnimalRacingDescription(mInitDescription.getAnimalRacingDescription());
                        pageDescription.getExpandedEventsIds().addAll(mInitDescription.getExpandedEventsIds());
                        setCurrentPageDescription(pageDescription);

                        i.updateDescriptionArguments(pageDescription);

                        // H2H presenters are created before the tabs are updated, so a tab click
                        // right after this finds its presenter.
                        checkPagePresenters(sections);
                        i.updateTabs(sections);
                        if (mDataPresenter == null) {
                            mDataPresenter = createPagePresenter(pageDescription, aDocument);
                            if (mDataPresenter != null) {
                                // createPagePresenter has just given the presenter this document,
                                // so binding skips the instant update it would otherwise do.
                                mDataPresenter.setSkipInstantUpdateOnViewBound(true);
                                mDataPresenter.setGatewayMaintenancePresenter(mGatewayMaintenancePresenter);
                                mDataPresenter.bindView(i);
                            }
                        } else {
                            ((VirtualSportPagePresenter) mDataPresenter).updateOverviewData(i, mCurrentOverview, UpdateAnimation.DEFAULT);

                            // Opening is reported only for the virtual football and basketball
                            // sub-sport ids; any other id is not tracked.
                            switch (mCurrentTab.getSubSportId()) {
                                case "VIRTUAL_FOOTBALL":
                                    TrackDispatcher.IMPL.onOpenVirtualFootball(getTrackPerformanceData());
                                    break;
                                case "VIRTUAL_BASKETBALL":
                                    TrackDispatcher.IMPL.onOpenVirtualBasketball(getTrackPerformanceData());
                                    break;
                            }
                        }

                        i.trackPageOpen();
                    });
                }
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType aResultType, @Nonnull Exception aException) {
                mGatewayMaintenancePresenter.checkTaskException(aException);
                VirtualSportManager.INSTANCE.notifyUpdateFinished();
                // Show an empty state on any exception and retry periodically.
                runViewLockedAction("BetBrowser.InitialUpdate_" + VirtualSportsPresenter.this, ISportsbookView.ACTION_PRIORITY_UPDATE, (i) -> {
                    i.hideProgress();
                    // Tabs are cleared together with the list, so no tab from an earlier load can
                    // be clicked while the next request is pending.
                    i.updateTabs(Collections.emptyList());
                    i.showEmptyList();
                });
                // The same task is scheduled again at the virtual sport update interval, with the
                // listener above still attached.
                mClientContext.getPeriodicTasks().execute(mCurrentTask, PeriodicTasks.UPDATE_VIRTUAL_SPORT_INTERVAL);
            }
        });
        // The first run is scheduled with no delay; the start notice that locks the tabs follows.
        mClientContext.getPeriodicTasks().execute(mCurrentTask, 0L);
        VirtualSportManager.INSTANCE.notifyUpdateStarted();
    }

    private void checkPagePresenters(List<VirtualSportsOverview.Section> sections) {
        // Sections are matched as H2H by the predicate; each one without a presenter gets one with
        // an empty document for its id, and existing presenters stay as they are.
        CollectionUtils.doIfFound(sections, (s) -> s.getSectionType() == VirtualSportsOverview.Section.Type.H2H, (section) -> {
            VirtualSportPagePresenter<IVirtualView> pagePresenter = mPagePresenters.get(section);
            if (pagePresenter == null) {
                VirtualSportsOverview document = new VirtualSportsOverview(section.getId());
                document.setDescription(getCurrentPageDescription().dataDescription);
                mPagePresenters.put(section, new VirtualSportPagePresenter<>(mClientContext, getCurrentPageDescription(), document));
            }
        });
    }

    @Override
    protected AbstractBackgroundTask<VirtualSportsOverview> createInitialTask(BetBrowserModel.DataDescription aDataDescription) {
        // With a tab chosen, its id is the category; otherwise the pending initial id is used. For
        // example, if the first description asked for tab "X", the first request sends "X" and
        // later untabbed requests send null.
        String categoryId = mCurrentTab == null ? mInitialCategoryId : mCurrentTab.getId();
        String eventId = mInitialEventId;
        mInitialCategoryId = null;
        return mClientContext.getGateway().getVirtualSportsContent(categoryId, eventId, getTrackPerformanceData());
    }

    protected List<VirtualSportsOverview.Section> getAvailableHeaderTabs() {
        final List<VirtualSportsOverview.Section> sections = new ArrayList<>();
        if (mCurrentOverview != null) {
            // Returns a new list on each call, empty until an overview has been loaded.
            mCurrentOverview.iterateSections(sections::add);
        }
        return sections;
    }

    private boolean containsCurrentSection(Collection<VirtualSportsOverview.Section> sections) {
        // True only if some section is flagged current; an empty collection gives false.
        return CollectionUtils.findItem(sections, i -> i.isCurrent()) != null;
    }

    @Override
    public void createTabs(@Nonnull IVirtualView aView) {
        final ArrayList<VirtualSportsOverview.Section> sections = new ArrayList<>();
        if (mCurrentOverview != null) {
            mCurrentOverview.iterateSections((section) -> {
                // The overview's current section becomes the tab only when none is chosen yet; a
                // tab already chosen is kept.
                if (mCurrentTab == null && section.isCurrent()) {
                    mCurrentTab = section;
                }
                sections.add(section);
            });
        }
        aView.createTabs(sections, mCurrentTab);
    }

    @Override
    @Nullable
    protected VirtualSportPagePresenter<IVirtualView> findPagePresenterFromCachedData() {
        // Always returns null, so no page presenter is restored from cached data.
        return null;
    }

    @Override
    protected void putResultToCache(VirtualSportsOverview aDocument) {

    }

    public void onLeagueMarketFilterChanged(String aLeagueId, MarketFilter aMarketFilter) {
        // Only an H2H tab has a presenter, so a filter change on a racing tab or with no tab is
        // ignored.
        VirtualSportPagePresenter<IVirtualView> presenter = mPagePresenters.get(mCurrentTab);
        if (presenter != null) {
            presenter.onLeagueMarketFilterChanged(aLeagueId, aMarketFilter);
        }
    }

    public void onTimeReached(VirtualSportsOverview.Section aSection) {
        // The manager passes this on to its time listeners, including mUpdateListener above.
        VirtualSportManager.INSTANCE.notifyTimeReached(aSection);
    }

    @Override
    public void onNewArguments(@Nonnull IVirtualView aView) {
        if ((mInitDescription != null) && (mCurrentTab != null)) {
            VirtualSportsOverview.Section newTab = (VirtualSportsOverview.Section) mInitDescription.requiredTab;
            // If the new arguments point at the current tab, the view switches to the event in
            // place, and with no event id nothing changes.
            if ((newTab != null) && (mCurrentTab.getId().equals(newTab.getId()))) {
                String eventId = mInitDescription.getRequiredId();
                if (eventId != null) {
                    aView.switchToEvent(eventId, aView.getArgument("market_group_id"));
                }
            } else {
                // For another tab, or none, the new ids are stored and the tab cleared, so
                // forceUpdate asks for that category. For example, leaving tab "A" for tab "B"
                // with event "e1" leads to a request for ("B", "e1").
                mInitialCategoryId = newTab == null ? null : newTab.getId();
                mInitialEventId = mInitDescription.getRequiredId();
                mInitialMarketGroupId = aView.getArgument("market_group_id");
                mCurrentTab = null;
                forceUpdate();
            }
        }
    }

    @Override
    public void forceUpdate() {
        // Racing tabs are not reloaded here; with no tab or an H2H tab, the running task is
        // stopped before a new one starts, so only one load runs at a time.
        if (mCurrentTab == null || mCurrentTab.getSectionType() == VirtualSportsOverview.Section.Type.H2H) {
            stopInitialDataUpdates();
            startInitialDataUpdates(getCurrentPageDescription().dataDescription);
        }
    }
}
