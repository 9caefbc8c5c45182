/*
 * Base presenter for animal racing overview pages, built on the generic bet browser overview
 * presenter with AnimalRacingOverview as its data. It reuses an overview held in the RAM cache for
 * the current sport and writes fresh results back to that cache. The all-races page type bypasses
 * the cache in both directions. Click and filter handlers either run navigation through
 * runViewAction, toggle a selection in the betslip, or forward to mDataPresenter. The class is
 * abstract and is parameterized by the view and page presenter types.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverviewPresenter;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.util.Collections;

import javax.annotation.Nullable;

public abstract class AnimalRacingOverviewPresenter<V extends IAnimalRacingView, P extends AnimalRacingPresenter<V>>
        extends BetBrowserOverviewPresenter<P, V, AnimalRacingOverview, AnimalRacingTabs, HeaderFilter> {

    public AnimalRacingOverviewPresenter(IClientContext context, BetBrowserModel.PageDescription description) {
        super(context, description);
    }

    @Override
    protected P findPagePresenterFromCachedData() {

        // The all-races page never reads from the cache; returning null means no cached page
        // presenter is offered.
        if (mInitDescription.dataDescription.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES) {
            return null;
        }
        // The cached overview is looked up by sport only, so the initial data description is
        // written onto it before the page presenter is built. On this cached path the INIT phase
        // is marked finished here.
        AnimalRacingOverview overview = mClientContext.getRamCache().getAnimalRacingContent(getCurrentPageDescription().dataDescription.sport);

        if (overview != null) {
            overview.setDescription(mInitDescription.dataDescription);
            getTrackPerformanceData().markFinishTime(TrackPerformanceData.Phase.INIT);
            return createPagePresenter(mInitDescription, overview);
        }
        return null;
    }

    @Nullable
    protected HeaderFilter getFilterByDescription() {
        HeaderFilter filterType = null;
        BetBrowserModel.PageDescription pageDescription = getCurrentPageDescription();

        // A filter is read only for the all-races page, taken from the RACING_HOME tab's current
        // filter. Other page types, or a page without an animal racing description, get null.
        if (pageDescription.dataDescription.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES) {
            BetBrowserModel.AnimalRacingDescription animalRacingDescription = pageDescription.getAnimalRacingDescription();
            if (animalRacingDescription != null) {
                filterType = animalRacingDescription.getCurrentFilter(AnimalRacingTabs.RACING_HOME);
            }
        }
        return filterType;
    }

    @Override
    protected void putResultToCache(AnimalRacingOverview overview) {
        // Mirrors the cache read, so all-races results are never written to the cache.
        if (mInitDescription.dataDescription.type != BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES) {
            mClientContext.getRamCache().putAnimalRacingContent(overview);
        }
    }

    @Override
    public void onShortEventClicked(final Event item) {
        runViewAction(v -> v.getNavigation().openSingleEvent(item, Collections.emptyList(), null, null, BetBrowserModel.OpeningType.NEXT, getCurrentPageDescription().isFromAZ()));
    }

    public void onRacingMeetingItemClicked(String eventEntityId, Sports sport) {
        runViewAction(v -> v.getNavigation().openRacingSingleEvent(sport, eventEntityId));
    }

    public void onRacingHomeItemClicked(V view, String eventEntityId) {
        mDataPresenter.onRacingHomeItemClicked(view, eventEntityId);
    }

    public void onVideoIconClicked(Event event) {
        runViewAction(v -> {
            // Toggles the MEV widget. If a widget page is already open for this event it is
            // hidden; otherwise one is opened for the event's video content type. The recycler
            // view is refreshed in both cases.
            if (v.getNavigation().isEventWidgetOpened(event.getId())) {
                IEventWidgetsView eventWidgetsView = v.getNavigation().getEventWidgetPage();
                if (eventWidgetsView != null) {
                    eventWidgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.MEV);
                }
            } else {
                v.getNavigation().openEventWidgetsView(event, event.getVideoContentType(), EventWidgetsPresenter.UIElement.MEV, true, v.getType());
            }
            v.refreshRecyclerView();
        });
    }

    public void onAllRacesItemClicked(String eventId, String title) {
        // The new all-races description uses the clicked id and title but keeps the current sport
        // id.
        BetBrowserModel.DataDescription dataDescription = new BetBrowserModel.DataDescription(eventId, title, mInitDescription.dataDescription.sportId, null, BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES);
        runViewAction(v -> {
            // The from-A-Z flag and the animal racing description, which holds the per-tab
            // filters, are copied over. The new page therefore starts with the same filters, and
            // getFilterByDescription reads its RACING_HOME filter from them.
            BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, dataDescription).setFromAZ(mInitDescription.isFromAZ());
            pageDescription.setAnimalRacingDescription(getCurrentPageDescription().getAnimalRacingDescription());
            v.getFullNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT);
        });
    }

    public void onNextRaceItemChanged(V view, Event item) {
        // A change of the shown next race is handled exactly like a home item click, using the
        // event's id.
        mDataPresenter.onRacingHomeItemClicked(view, item.getId());
    }

    public void onRaceItemClicked(Sports sport, Event event) {
        runViewAction(v -> v.getNavigation().openRacingSingleEvent(sport, event));
    }

    public void onOddsClicked(Event event, Market market, Selection selection) {
        mClientContext.getBetslip().toggleSelection(event, market, selection);
    }

    public void onHomeMeetingsFilterClicked(V view, HeaderFilter filterType) {
        mDataPresenter.onHomeMeetingsFilterClicked(view, filterType);
    }

    public HeaderFilter getCurrentFilterForTab(AnimalRacingTabs tabType, AnimalRacingOverview overview) {
        return mDataPresenter.getCurrentFilterForTab(tabType, overview);
    }

    public void onFutureRacesCategoryStateChanged(String categoryId, boolean isExpanded) {
        mDataPresenter.onFutureRacesCategoryStateChanged(categoryId, isExpanded);
    }
}
