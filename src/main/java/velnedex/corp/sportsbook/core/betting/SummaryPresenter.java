/*
 * Drives the bet-placement summary screen. On binding it parses the summary JSON passed as a view
 * argument, marks each pick's favourite state, subscribes to updates of the picks' events, and
 * hands the data to the view with a success animation that runs once. On exit it either resets
 * successful bets in the betslip or bet builder, when retention was chosen, or removes successful
 * picks and may switch the betslip to single mode. It also toggles favourites, removes failed
 * picks, and closes on logout or session expiry. The listeners added in onViewBound are removed in
 * onViewUnbound.
 */
package velnedex.corp.sportsbook.core.betting;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementSummaryView;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.InAppLocation;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nonnull;

public class SummaryPresenter extends BetPlacementPresenter<IBetPlacementSummaryView> implements
    Event.EventDataChangedListener {

  /**
   * Set by the retain checkbox and read only when the screen exits.
   */
  private boolean mRetainPlacedBet;
  /**
   * Keeps the success animation from running more than once, including on re-renders after a
   * failed pick is removed.
   */
  private boolean isAnimationShown = false;
  /**
   * Read once when the presenter is created and passed to the success animation.
   */
  private ISettings.OddsAcceptance oddsAcceptance = mClientContext.getUserDataManager().getSettings().getOddsChangeAcceptance();

  /**
   * Logout and session expiry both close the screen by posting close through runOnUIThread.
   */
  private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {

    @Override
    public void onLogout() {
      runOnUIThread(SummaryPresenter.this::close);
    }

    @Override
    public void onSessionExpired() {
      runOnUIThread(SummaryPresenter.this::close);
    }
  };

  /**
   * Events this presenter listens to; the set stops repeated updateView calls from registering
   * twice on one event.
   */
  private final Set<Event> mEvents = new HashSet<>();

  public SummaryPresenter(IClientContext clientContext) {
    super(clientContext);
  }

  @Override
  protected void onViewBound(@Nonnull IBetPlacementSummaryView view) {
    super.onViewBound(view);
    mClientContext.getAuthorization().addListener(mAuthorizationListener);
    // A missing or empty argument leaves mSummaryData as it was, and updateView does nothing while
    // it is null.
    final String summaryData = view.getArgument("SUMMARY_DATA_KEY");
    if (!Strings.isNullOrEmpty(summaryData)) {
      mSummaryData = new Gson().fromJson(summaryData, BetPlacementSummaryData.class);
    }
    updateView(view);
  }

  private void updateView(@Nonnull IBetPlacementSummaryView view) {
    if (mSummaryData != null) {
      for (BetPlacementSummaryData.SectionItemData data : mSummaryData.sectionDataList) {
        if (data.picks == null) {
          continue;
        }
        for (BetPlacementSummaryData.PickData pickData : data.picks) {
          pickData.favoriteActive = mClientContext.getUserDataManager().getFavourites().isFavouriteEvent(pickData.eventId);
        }
      }

      for (BetPlacementSummaryData.SectionItemData data : mSummaryData.sectionDataList) {
        if (data.picks == null) {
          continue;
        }
        for (BetPlacementSummaryData.PickData pickData : data.picks) {
          Event event = mClientContext.getEventsStorage().getEvent(pickData.eventId);
          // Events not found in storage are skipped and receive no live updates.
          if (event != null && !mEvents.contains(event)) {
            mEvents.add(event);
            event.addEventDataChangedListener(this);
          }
        }
      }

      // The callback passed to setData shows the animation only when no bet failed and only the
      // first time it runs, then marks it shown either way.
      final boolean success = !mSummaryData.hasFailedBet();
      view.setData(mSummaryData, success, () -> {
        if(success && !isAnimationShown){
          view.showBetPlacementSuccess(mSummaryData.hasFailedBet(), oddsAcceptance);
        }
        isAnimationShown = true;
      });
    }
  }

  @Override
  protected void onViewUnbound(IBetPlacementSummaryView view) {
    super.onViewUnbound(view);
    for (Event event : mEvents) {
      event.removeEventDataChangedListener(this);
    }
    mEvents.clear();
    mClientContext.getAuthorization().removeListener(mAuthorizationListener);
  }

  @Override
  public void onCloseClick(@Nonnull IBetPlacementSummaryView view) {
    super.onCloseClick(view);
    TrackDispatcher.IMPL.onBetConfirmationButtonCloseClick();
  }

  public void onStartExit() {
    checkRetainBets();
  }

  /**
   * Does nothing when isClosing() is true; otherwise it applies the same exit handling as
   * onStartExit.
   */
  public void onClosedWithSliding() {
    if (isClosing()) {
      return;
    }
    checkRetainBets();
  }

  private void checkRetainBets() {
    if (mRetainPlacedBet) {
      if (mSummaryData.mode == BetPlacementMode.YOUR_BET) {
        mClientContext.getBetBuilder().resetSuccessBets(mSummaryData);
      } else {
        mBetslip.resetSuccessBets(mSummaryData);
      }
    } else {
      removeSuccessfulPicks();
      // After successful picks are removed, a system bet left with exactly two failed singles
      // switches the betslip to single mode.
      if (checkFor2FailedSinglePicksInSystem()) {
        mBetslip.setBetPlacementMode(BetPlacementMode.SINGLE);
      }
    }
  }

  /**
   * Validates if in System mode there are only 2 failed picks left and all of them are 'Single' picks
   */
  private boolean checkFor2FailedSinglePicksInSystem() {
    // Only exactly two failed picks, each with type "single", qualify; three failed singles stay
    // in system mode.
    if (mSummaryData.mode == BetPlacementMode.SYSTEM && mSummaryData.picksData.failedPicks.size() == 2) {
      for (BetPlacementSummaryData.PicksData.Pick pick : mSummaryData.picksData.failedPicks) {
        if (!pick.type.equals("single")) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public void onBackToBetslipButtonClicked(IBetPlacementSummaryView view) {
    close(view);
    view.getNavigation().openBetslip(null);
  }

  public void onMyDashboardButtonClicked(IBetPlacementSummaryView view) {
    close(view);
    view.getNavigation().openDashboard(MyBetsTabs.OPEN);
    TrackDispatcher.IMPL.onBetConfirmationMyDashboardClick();
  }

  public void onLiveIconClicked(String selectionsId) {

  }

  public void onFavoriteIconClicked(IBetPlacementSummaryView view, String eventId) {
    toggleFavourite(eventId);
    if (mSummaryData != null) {
      view.updateItemList(mSummaryData);
    }
  }

  /**
   * The favourite state read before toggling is inverted on every pick of that event in every
   * section, so the view shows the new state without reading favourites again.
   */
  private void toggleFavourite(String eventId) {
    final IFavourites favourites = mClientContext.getUserDataManager().getFavourites();
    final boolean isFavourite = favourites.isFavouriteEvent(eventId);
    if (isFavourite) {
      favourites.removeFavouriteEvent(eventId, InAppLocation.BET_SLIP_CONFIRMATION);
    } else {
      favourites.addFavouriteEvent(eventId, InAppLocation.BET_SLIP_CONFIRMATION);
    }
    if (mSummaryData != null) {
      for (BetPlacementSummaryData.SectionItemData data : mSummaryData.sectionDataList) {
        if (data.picks == null) {
          continue;
        }
        for (BetPlacementSummaryData.PickData pickData : data.picks) {
          if (!pickData.eventId.equals(eventId)) {
            continue;
          }
          pickData.favoriteActive = !isFavourite;
        }
      }
    }
  }

  /**
   * Only the first unsuccessful section is searched. The method returns without changes when there
   * is no such section, no pick for the event, or no matching failed pick.
   */
  public void onRemoveIconClicked(IBetPlacementSummaryView view, String eventId) {
    if(mSummaryData == null || mSummaryData.sectionDataList == null) {
      return;
    }
    BetPlacementSummaryData.SectionItemData betData = null;
    for (BetPlacementSummaryData.SectionItemData data : mSummaryData.sectionDataList) {
      if(!data.success){
        betData = data;
        break;
      }
    }
    if(betData == null) {
      return;
    }
    BetPlacementSummaryData.PickData pickData = null;
    for (BetPlacementSummaryData.PickData pick : betData.picks) {
      if (pick.eventId.equals(eventId)) {
        pickData = pick;
        break;
      }
    }
    if(pickData == null) {
      return;
    }
    //We search for the failed pick via the correspondent selectionId
    BetPlacementSummaryData.PicksData.Pick failedPick = null;
    for (BetPlacementSummaryData.PicksData.Pick pick : mSummaryData.picksData.failedPicks) {
      if (pick.id.equals(pickData.selectionId)) {
        failedPick = pick;
        break;
      }
    }
    if(failedPick == null) {
      return;
    }
    // The pick is removed from the section, the betslip and the failed list, and the fail count is
    // decremented.
    betData.picks.remove(pickData);
    mBetslip.remove(pickData.selectionId);
    mSummaryData.picksData.failedPicks.remove(failedPick);
    mSummaryData.errorMessage.decrementFailBets();
    //If no bets with such error message left, removing message from set
    String errorMessage = pickData.errorMessage;
    CollectionUtils.doIfNotFound(betData.picks, betData1 -> betData1.errorMessage.equals(errorMessage), () -> mSummaryData.errors.remove(errorMessage));
    // When the only error left is null or empty, e.g. {""}, the error set is emptied.
    if(mSummaryData.errors.size() == 1 && Strings.isNullOrEmpty(mSummaryData.errors.iterator().next())) {
      mSummaryData.errors.clear();
    }
    // A section with no picks left is dropped.
    if(betData.picks.isEmpty()) {
      mSummaryData.sectionDataList.remove(betData);
    }
    // Marked as shown first so that the re-render does not replay the success animation.
    isAnimationShown = true;
    updateView(view);
  }

  public void onRetainPlacedBetClicked(boolean checked) {
    mRetainPlacedBet = checked;
    TrackDispatcher.IMPL.onBetConfirmationRetainPlacedBetClick(checked);
  }

  /**
   * Routing through onCloseClick means the close tracking event also fires for the back-to-betslip
   * and dashboard buttons.
   */
  private void close(@Nonnull IBetPlacementSummaryView view) {
    onCloseClick(view);
  }

  @Override
  public void onEventDataChanged(Event event) {
    // Event changes are passed to the view through runViewUIAction.
    runViewUIAction(view -> view.updateEvent(event));
  }

  public void onOurRulesLinkClick() {
    runViewAction(view -> view.getNavigation().openPortal(PortalPath.BETTING_RULES));
  }
}
