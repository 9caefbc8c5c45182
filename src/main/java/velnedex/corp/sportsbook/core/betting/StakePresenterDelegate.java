/*
 * Checks stake amounts on the betslip against a minimum stake and a cap on possible winnings, and
 * looks up a per-bet maximum stake when the cap is exceeded. checkMainStake builds a bet id. When
 * no cached entry exists for that id, requestMaxStake notifies listeners and runs a gateway
 * calculation on the periodic task executor, which stores the result in mStakesData under that id.
 * A later check reads that cache and reports the concrete maximum. mProcessingIds stops repeat
 * requests for an id while one is in flight, and any odds change empties the whole cache.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.IGateway;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.LoggerFactory;

/**
 * Delegate that manages stakes
 */
class StakePresenterDelegate extends BasePresenter<IBetPlacementView> implements BetslipEventMessagesHandler.OddsChangesListener {

  /**
   * Maximum stake listener
   */
  interface Listener {

    void onMaxStakeDataRequest(BetType type, String betId);

    void onMaxStakeDataReceived(String betId, ComboPreventionData.BetTypeData data);
  }

  /**
   * Gateway results keyed by bet id, written from the background task and read by the check
   * methods. An entry is stored even when a request fails, so the id is not requested again until
   * onOddsChanged clears the map.
   */
  private @Nonnull Map<String, ComboPreventionData.BetTypeData> mStakesData;
  private @Nullable Stake mCurrentEditingMainStake;

  /**
   * Pairs a bet type with its stake; checkEditingSystemStake reads only the stake (b).
   */
  private @Nullable Tuple.AB<BetType, Stake> mCurrentEditingSystemStake;
  /**
   * Last processed bet Id
   */
  private @Nullable String mLastBetId;
  /**
   * Listener set
   */
  private @Nonnull Set<Listener> mListeners;
  /**
   * Processing Ids set
   */
  private @Nonnull Set<String> mProcessingIds;

  StakePresenterDelegate(IClientContext clientContext) {
    super(clientContext);
    mStakesData = new ConcurrentHashMap<>();
    mListeners = new ConcurrentHashSet<>();
    mProcessingIds = new ConcurrentHashSet<>();
  }

  /**
   * Hooks a listener
   */
  boolean addListener(@Nonnull Listener listener) {
    return mListeners.add(listener);
  }

  /**
   * Unhooks a listener
   */
  boolean removeListener(@Nonnull Listener listener) {
    return mListeners.remove(listener);
  }

  void setCurrentEditingMainStake(Stake stake) {
    mCurrentEditingMainStake = stake;
  }

  @Nullable Stake getCurrentEditingMainStake() {
    return mCurrentEditingMainStake;
  }

  /**
   * Returns null when no main stake is being edited; otherwise returns the same result as
   * checkMainStake for that stake.
   */
  @Nullable Map.Entry<Error.Type, Map<String, String>> checkEditingMainStake(@Nonnull BettingPresenterDelegate bettingDelegate, @Nonnull IBetslipModel model, BigDecimal minimalAmount, BetPlacementMode mode, Collection<Bet> bets, boolean skipCheck) {
    Stake editingStake = mCurrentEditingMainStake;
    return editingStake != null ? checkMainStake(bettingDelegate, editingStake, model, minimalAmount, mode, bets, skipCheck) : null;
  }

  /**
   * Returns null when the stake passes or is unset, otherwise an error type with an optional
   * placeholder map. The minimum-stake check applies to every mode, while the winnings cap is
   * enforced only for SINGLE, ACCA and YOUR_BET.
   */
  @Nullable Map.Entry<Error.Type, Map<String, String>> checkMainStake(@Nonnull BettingPresenterDelegate bettingDelegate, @Nonnull Stake stake, IBetslipModel model, BigDecimal minimalAmount, BetPlacementMode mode, Collection<Bet> bets, boolean skipCheck) {
    BigDecimal amount = stake.getStake();
    // The NO_STAKE and INVALID_STAKE sentinel amounts skip every check.
    if(amount.compareTo(IBettingPresenter.NO_STAKE.getStake()) != 0 && amount.compareTo(Constants.INVALID_STAKE) != 0) {
      if(amount.compareTo(minimalAmount) < 0) {
        return new AbstractMap.SimpleEntry<>(Error.Type.INVALID_MINIMUM_STAKE, bettingDelegate.createPlaceholders("{amount}", Formatter.formatNumber(minimalAmount)));
      }
      switch(mode) {
      case SINGLE:
      case ACCA:
      case YOUR_BET: {
        BigDecimal winnings = model.getModeData(mode).mMaxPossibleWinnings;
        // A cap of zero or less means there is no cap. Otherwise the check fires when the mode's
        // possible winnings for this stake exceed it, e.g. a cap of 1000 with computed winnings of
        // 1200.
        if(winnings.compareTo(BigDecimal.ZERO) > 0 && mode.possibleWinnings(model, stake, false).compareTo(winnings) > 0) {
          // Only a fully authorized user with skipCheck false triggers the maximum-stake lookup;
          // everyone else gets the generic POSSIBLE_WINNINGS_EXCEEDS.
          if(!skipCheck && mClientContext.getAuthorization().isAuthorizedFully()) {
            // The id is built from the mode's first bet type and the bets, and it is kept so
            // getLastMaxStake reads the same cache entry.
            mLastBetId = model.buildBetID(mode.mBetTypes[0], bets);
            if(!mStakesData.containsKey(mLastBetId)) {
              requestMaxStake(bets, mode.mBetTypes[0], mLastBetId);
              // While the lookup is pending the error carries an empty {X}; a later call after the
              // data arrives fills in the amount.
              return new AbstractMap.SimpleEntry<>(Error.Type.STAKE_TOO_HIGH, bettingDelegate.createPlaceholders("{X}", ""));
            }
            else {
              // Null here means the cached maximum is not above zero, which falls back to the
              // generic winnings error.
              Stake maxStake = getMaxStake(mLastBetId);
              if (maxStake != null) {
                maxStake = getCheckedMaxStake(model, mode, maxStake, stake);
                // When the adjusted maximum is below the minimal single stake, no amount can be
                // placed.
                if(maxStake.getStake().compareTo(model.stakeMinimalSingle()) < 0) {
                  return new AbstractMap.SimpleEntry<>(Error.Type.MAX_STAKE_LOWER_MINIMUM, null);
                }
                // The currency symbol is prepended to the Stake's own toString form.
                String maxStakeStr = mClientContext.getUserDataManager().getBalance().currency.getSymbol() + maxStake.toString();
                return new AbstractMap.SimpleEntry<>(Error.Type.STAKE_TOO_HIGH, bettingDelegate.createPlaceholders("{X}", maxStakeStr));
              }
              else {
                return new AbstractMap.SimpleEntry<>(Error.Type.POSSIBLE_WINNINGS_EXCEEDS, null);
              }
            }
          }
          else {
            return new AbstractMap.SimpleEntry<>(Error.Type.POSSIBLE_WINNINGS_EXCEEDS, null);
          }
        }
      }
      }
    }
    return null;
  }

  void setCurrentEditingSystemStake(Tuple.AB<BetType, Stake> stake) {
    mCurrentEditingSystemStake = stake;
  }

  @Nullable Tuple.AB<BetType, Stake> getCurrentEditingSystemStake() {
    return mCurrentEditingSystemStake;
  }

  /**
   * Applies the same sentinel, minimum and winnings-cap rules as checkMainStake to the system
   * stake, but never looks up a maximum stake and returns only the error type.
   */
  @Nullable Error.Type checkEditingSystemStake(IBaseBetslipModel model, BigDecimal minimalAmount, BetPlacementMode mode) {
    if(mCurrentEditingSystemStake != null && mCurrentEditingSystemStake.b.getStake().compareTo(IBettingPresenter.NO_STAKE.getStake()) != 0 && mCurrentEditingSystemStake.b.getStake().compareTo(Constants.INVALID_STAKE) != 0) {
      if(mCurrentEditingSystemStake.b.getStake().compareTo(minimalAmount) < 0) {
        return Error.Type.INVALID_MINIMUM_STAKE;
      }
      else {
        BigDecimal winnings = mode.possibleWinnings(model, mCurrentEditingSystemStake.b, false);
        if(model.getModeData(mode).mMaxPossibleWinnings.compareTo(BigDecimal.ZERO) > 0 && winnings.compareTo(model.getModeData(mode).mMaxPossibleWinnings) > 0) {
          return Error.Type.POSSIBLE_WINNINGS_EXCEEDS;
        }
      }
    }
    return null;
  }

  @Nullable Stake getLastMaxStake() {
    return getMaxStake(mLastBetId);
  }

  /**
   * Returns null when the id has no entry or the entry's max stake is zero or negative.
   */
  private @Nullable Stake getMaxStake(String betId) {
    ComboPreventionData.BetTypeData betTypeData = mStakesData.get(betId);
    if(betTypeData != null) {
      Stake stake = betTypeData.maxStake;
      if(stake.getStake().compareTo(BigDecimal.ZERO) > 0) {
        return stake;
      }
    }
    return null;
  }

  private @Nonnull Stake getCheckedMaxStake(@Nonnull IBetslipModel model, @Nonnull BetPlacementMode mode, @Nonnull Stake maxStake, @Nonnull Stake currentStake) {
    // compareTo < 1 means the current stake is at or below the cached maximum, yet its winnings
    // still exceed the cap. The amount then comes from the net winnings limit: (maxNetWinnings −
    // 1) / totalOdds, rounded down to 2 places. For example 1000 and odds 7 give 999 / 7 = 142.71.
    // A current stake above the maximum gets the cached maximum instead.
    if(currentStake.getStake().compareTo(maxStake.getStake()) < 1) {
      return currentStake.setStake(model.maxNetWinnings().subtract(BigDecimal.ONE).divide(mode.totalOdds(model), 2, RoundingMode.DOWN));
    }
    return maxStake;
  }

  /**
   * Requests maximum stake calculation
   */
  private void requestMaxStake(Collection<Bet> bets, BetType betType, String betId) {
    // Ids already in flight are skipped; the finally block removes the id once the task ends.
    if(!mProcessingIds.contains(betId)) {
      mProcessingIds.add(betId);
      // Listeners are told of the request on the calling thread, before the task is queued.
      for(Listener listener : mListeners) {
        listener.onMaxStakeDataRequest(betType, betId);
      }
      mClientContext.getPeriodicTasks().execute(() -> {
        // Bets are keyed by id in their original order; a repeated id keeps the last bet.
        Map<String, Bet> map = new LinkedHashMap<>();
        for(Bet bet : bets) {
          map.put(bet.getId(), bet);
        }

        BetPlacementMode mode;
        Set picks;
        // SINGLE, ACCA and YOURBET map to their modes with no picks. Any other type is sent as
        // SYSTEM, with the betslip's current system type keys as picks.
        switch (betType) {
          case SINGLE:
            mode = BetPlacementMode.SINGLE;
            picks = Collections.emptySet();
            break;
          case ACCA:
            mode = BetPlacementMode.ACCA;
            picks = Collections.emptySet();
            break;
          case YOURBET:
            mode = BetPlacementMode.YOUR_BET;
            picks = Collections.emptySet();
            break;
          default:
            mode = BetPlacementMode.SYSTEM;
            picks = new LinkedHashSet<>(mClientContext.getBetslip().systemTypes().keySet());
            break;
        }

        Map modes = new EnumMap<>(BetPlacementMode.class);
        modes.put(mode, picks);

        try {
          IGateway gateway = mClientContext.getGateway();
          List<ComboPreventionData.BetTypeData> betList = gateway.calculateBets(
                  Collections.unmodifiableMap(map),
                  modes,
                  mClientContext.getUserDataManager().getSettings().getOddsFormat(),
                  null
          ).getBetDetails();

          switch (betType) {
            // For singles the entry with the lowest max stake is kept, so the most limiting single
            // sets the cap: maxima of 50, 20 and 80 keep 20. An empty result stores a default
            // entry built from mode and type.
            case SINGLE:
              ComboPreventionData.BetTypeData betTypeData = null;
              for (ComboPreventionData.BetTypeData bd : betList) {
                if (betTypeData == null
                        || betTypeData.maxStake.getStake().compareTo(bd.maxStake.getStake()) > 0) {
                  betTypeData = bd;
                }
              }
              if (betTypeData == null) {
                betTypeData = new ComboPreventionData.BetTypeData(mode, betType);
              }
              mStakesData.put(betId, betTypeData);
              for (Listener listener : mListeners) {
                listener.onMaxStakeDataReceived(betId, betTypeData);
              }
              break;
            case YOURBET:
            case ACCA:
              // Each returned entry overwrites the same id, so the last one stays cached, but
              // every entry is passed to listeners. Other bet types store nothing here and are
              // left to the finally block.
              for (ComboPreventionData.BetTypeData data : betList) {
                mStakesData.put(betId, data);
                for (Listener listener : mListeners) {
                  listener.onMaxStakeDataReceived(betId, data);
                }
              }
              break;
          }
        }
        catch(RequestException e) {
          // A failed request is only logged, and the finally block still stores a default entry
          // for the id.
          LoggerFactory.getLogger(getClass()).error(e.getMessage(), e);
        }
        finally {
          // These steps run on every outcome. A default entry written here is not reported to
          // listeners.
          mProcessingIds.remove(betId);
          if(!mStakesData.containsKey(betId)) {
            mStakesData.put(betId, new ComboPreventionData.BetTypeData(mode, betType));
          }
        }
      });
    }
  }

  @Override
  public void onOddsChanged(List<Bet> bets) {
    // Every cached maximum is dropped, not just those of the changed bets, so the next check
    // requests fresh data.
    mStakesData.clear();
  }
}
