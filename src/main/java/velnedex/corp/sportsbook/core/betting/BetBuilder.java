/*
 * Keeps a bet-builder slip in which every pick belongs to one event, and periodically asks the
 * server to price the combined picks as a YourBet. Adding, removing or changing picks clears odds
 * tracking, reloads the winnings and stake limits and restarts the periodic pricing task. Task
 * results feed internalUpdate, which rebuilds the error set and payout data and then notifies slip
 * observers. Login, settings, balance and app-config callbacks run the same recompute. placeBet
 * runs a background placement task, reports start and finish to placement listeners, and holds a
 * progress flag that blocks bulk removal.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.YourBet;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.http.BetSlipRequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements the model and the authorization, settings, balance and app-config listener interfaces
 * so that each of those events can trigger a recompute of errors and payout.
 */
public class BetBuilder implements IBetBuilderModel, Authorization.Listener, UserDataManager.SettingsListener, UserDataManager.BalanceListener, AppConfigManager.Listener {

    @Nonnull
    private final IClientContext mClient;

    @Nonnull
    private final BetslipEventMessagesHandler mEventMessagesHandler;

    /**
     * Placement listeners are told when placeBet starts and when its task ends. The copy-on-write
     * set lets listeners be added or removed while a notification loop is running.
     */
    @Nonnull
    private final Set<IBetplacementObservable.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Picks keyed by selection id. Insertion order is kept, and changeSelection relies on it to
     * put a replacement pick in the old one's position. internalUpdate locks this map while it
     * filters the values.
     */
    @Nonnull
    private final Map<String, Bet> mBets = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Holds the slip observers; it is notified after every recompute and after every change in
     * pick count.
     */
    @Nonnull
    private final BetslipObservableImpl mObservableDelegate = new BetslipObservableImpl();

    /**
     * Replaced as a whole by each internalUpdate with an unmodifiable set, so readers never see a
     * partly built set.
     */
    @Nonnull
    private Set<Error.Type> mErrors = Collections.emptySet();

    /**
     * Per-currency minimum stakes from app config, refreshed by checkMaxMinWinning. Null until
     * first loaded, and stakeMinimalSingle then uses the constant fallback.
     */
    @Nullable
    private Map<String, BigDecimal> mMinStake;

    /**
     * The event that all picks belong to. It is set by the first add and cleared when the slip
     * empties.
     */
    @Nullable
    private String mEventId;

    @Nonnull
    private BigDecimal mDefaultStake;

    @Nonnull
    private Stake mStake;

    /**
     * Computed payout and maximum net winnings. Changes replace the object instead of mutating it.
     */
    @Nonnull
    private BettingData mData;

    /**
     * A non-null id means a pricing task is scheduled; startYourBetPeriodicTask uses this to avoid
     * scheduling twice.
     */
    @Nullable
    private String mUpdateYourBetPeriodicTaskId;

    @Nullable
    private AbstractBackgroundTask<YourBet> mUpdateYourBetTask;

    @Nonnull
    private ISettings.OddsAcceptance mOddsAcceptance;

    @Nonnull
    private Formatter.OddsType mOddsFormat;

    /**
     * Latest combined price from the server. Its failed flag drives YOUR_BET_ERROR in
     * internalUpdate.
     */
    @Nonnull
    private YourBet mYourBet;

    /**
     * Tracks the odds trend used for the odds-change check. It is reset to null whenever the picks
     * change, so the next result starts fresh tracking.
     */
    @Nullable
    private OddsData mOddsData;

    private final Set<IRequestYourBetListener> mRequestYourBetListeners = new CopyOnWriteArraySet<>();

    /**
     * Pick limit from app config. Zero, which is its value until a config arrives, makes maxNumber
     * fall back to 6.
     */
    private int mMaxBetBuilderSize;

    /**
     * True from the start of placeBet until the placement handler finishes, whether it succeeds or
     * fails.
     */
    private boolean mBetPlacementProgress;

    public BetBuilder(@Nonnull IClientContext client) {
        mData = new BettingData();
        // Until init or the first add supplies the user's default, both the default stake and the
        // current stake hold INVALID_STAKE.
        mStake = new Stake(mDefaultStake = Constants.INVALID_STAKE, false);
        mYourBet = new YourBet(null);
        mOddsAcceptance = ISettings.DEFAULT_ODDS_ACCEPTANCE;
        mClient = client;
        mClient.getAuthorization().addListener(this);
        mClient.getUserDataManager().addSettingsListener(this);
        mClient.getUserDataManager().addBalanceListener(this);
        // The handler gets internalUpdate as its callback, so live event data changes recompute
        // the errors.
        mEventMessagesHandler = new BetBuilderEventMessagesHandler(mClient, this, this::internalUpdate);

        // The brand default odds format applies until init replaces it with the user's setting.
        mOddsFormat = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultOddsType();
    }

    public void init(ISettings settings) {
        mOddsAcceptance = settings.getOddsChangeAcceptance();
        mOddsFormat = settings.getOddsFormat();
        mClient.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAnyChanges(), true);
        // Re-seeds both the session default and the current stake from the user's settings, with
        // one assignment feeding both.
        mStake = new Stake(mDefaultStake = settings.getDefaultStake(), false);

        AppConfig appConfig = mClient.getAppConfigManager().getAppConfig();
        // With no config loaded yet, the pick limit stays at 0 and maxNumber returns 6 until
        // onAppConfigUpdate supplies a value.
        if (appConfig != null) {
            mMaxBetBuilderSize = appConfig.features.betBuilder.maxCountBetBuilderBets;
        }
    }

    /**
     * Returns the ids of non-expired picks, in slip order, but only when eventId is the slip's
     * current event. Any other id gives an empty set.
     */
    @Nonnull
    private Set<String> getSelectionIdsForRequest(String eventId) {
        Set<String> selectionIds = new LinkedHashSet<>();
        if (mEventId != null && mEventId.equals(eventId)) {
            // Iterates a copy of the values instead of the live map view.
            CollectionUtils.doIfFound(new LinkedHashSet<>(allBets()), bet -> !bet.state().expired(), bet -> selectionIds.add(bet.getId()));
        }
        return selectionIds;
    }

    private void startYourBetPeriodicTask(String eventId) {
        // Does nothing while a task is already scheduled, so callers that need new ids must stop
        // it first, as forceUpdateYourBet does.
        if (eventId != null && mUpdateYourBetPeriodicTaskId == null) {
            // The id set at scheduling time is kept so that every later tick can tell whether the
            // picks have changed since.
            Set<String> initialSelectionIds = getSelectionIdsForRequest(eventId);
            mUpdateYourBetTask = new YourBetTask(mClient, eventId, initialSelectionIds) {
                @Override
                protected YourBet requestData() throws Exception {
                    Set<String> selectionIds = getSelectionIdsForRequest(eventId);
                    // If the picks changed since scheduling, the task restarts itself with the
                    // current ids and abandons this tick with the ignored exception.
                    if (!initialSelectionIds.equals(selectionIds)) {
                        forceUpdateYourBet(eventId);
                        throw new IgnoredYourBetException();
                    }
                    Event event = mContext.getEventsStorage().getSubscribedEvent(eventId);
                    // Skips the request when the subscribed event is known to be removed or
                    // finished. If the event is not in storage, the request still goes out.
                    if (!(event != null && (event.isRemoved() || event.isFinished()))) {
                        return super.requestData();
                    } else {
                        throw new IgnoredYourBetException();
                    }
                }
            };
            mUpdateYourBetTask.setListener(new AbstractBackgroundTask.Listener<YourBet>() {

                @Override
                public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull YourBet yourBet) {
                    // The stored result is replaced only when it differs from the last one or its
                    // odds differ from the tracked current odds. The first result creates the odds
                    // tracking, and later ones update it.
                    if (!mYourBet.equals(yourBet) || (mOddsData == null || !yourBet.getOdds().equals(mOddsData.current))) {
                        mYourBet = yourBet;
                        mYourBet.setFailed(false);
                        if (mOddsData == null) {
                            mOddsData = new OddsData(yourBet.getOdds());
                        } else {
                            mOddsData.update(yourBet.getOdds(), "gw");
                        }
                        internalUpdate();
                    }
                    // Request listeners are told on every successful tick, even when nothing
                    // changed.
                    for (IRequestYourBetListener listener : mRequestYourBetListeners) {
                        listener.onYourBetRequestFinished(eventId, yourBet);
                    }
                }

                @Override
                public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                    // Ignored exceptions come from the skips in requestData and must not mark the
                    // YourBet as failed.
                    if (ex instanceof IgnoredYourBetException) {
                        return;
                    }
                    // On a real failure, eligible markets are cleared and the failed flag is set,
                    // which shows up as YOUR_BET_ERROR. Odds tracking restarts from the current
                    // odds, so no odds trend survives the failure.
                    mYourBet.clearEligibleMarkets();
                    mYourBet.setFailed(true);
                    mOddsData = new OddsData(mYourBet.getOdds());
                    internalUpdate();
                    for (IRequestYourBetListener listener : mRequestYourBetListeners) {
                        listener.onYourBetRequestFinished(eventId, mYourBet);
                    }
                }
            });

            // Uses the default period unless app config gives an interval in seconds. For example,
            // an interval of 5 gives 5000 ms. The initial delay of 0 makes the first request run
            // at once.
            long timeInMS = PeriodicTasks.UPDATE_BET_BUILDER_MARKETS;
            AppConfigManager appConfigManager = mClient.getAppConfigManager();
            if (appConfigManager != null) {
                AppConfig appConfig = appConfigManager.getAppConfig();
                if (appConfig != null) {
                    timeInMS = TimeUnit.SECONDS.toMillis(appConfig.features.betBuilder.interval);
                }
            }
            mUpdateYourBetPeriodicTaskId = mClient.getPeriodicTasks().schedule(mUpdateYourBetTask, 0, timeInMS);
        }
    }

    private void stopYourBetPeriodicTask() {
        if (mUpdateYourBetTask != null) {
            // The listener is cleared before the task reference is dropped, so the success and
            // failure handlers above are detached from it.
            mUpdateYourBetTask.setListener(null);
            mUpdateYourBetTask = null;
        }
        if (mUpdateYourBetPeriodicTaskId != null) {
            mClient.getPeriodicTasks().stop(mUpdateYourBetPeriodicTaskId);
            mUpdateYourBetPeriodicTaskId = null;
        }
    }

    @Override
    public void forceUpdateYourBet(String eventId) {
        // Stop then start, because start is a no-op while a task id is still set.
        stopYourBetPeriodicTask();
        startYourBetPeriodicTask(eventId);
    }

    /**
     * Rebuilds the error set from scratch on each call. Pick-level errors are copied in first, so
     * each remove below also drops that type if a pick reported it. The method is synchronized so
     * that concurrent callers such as invalidate and the event handler run one at a time.
     */
    private synchronized void internalUpdate() {
        List<Bet> picked;
        synchronized (mBets) {
            // picked() filters the live values view, so the map's own lock is held while it does.
            picked = picked();
        }
        int size = picked.size();
        BigDecimal possibleWinnings = mData.mMaxPossibleWinnings;
        // The winnings cap applies only when it is known and greater than zero.
        boolean isPossibleWinningsAvailable = possibleWinnings != null && possibleWinnings.compareTo(BigDecimal.ZERO) > 0;
        Set<Error.Type> errors = new TreeSet<>();

        Authorization authorization = mClient.getAuthorization();
        resolveInsufficientFunds(authorization.isAuthorizedFully(), errors, mClient.getUserDataManager().getBalance().cash);

        for (int i = 0; i < size; i++) {
            Bet bet = picked.get(i);
            BetState betState = bet.state();
            // Each pick's error set is locked while it is copied.
            synchronized (betState.errorsSet) {
                errors.addAll(betState.errorsSet);
            }
        }

        // Payout is the combined stake times the combined odds. For example, a stake of 10 at odds
        // 3.5 gives 35, which exceeds a cap of 30 and adds POSSIBLE_WINNINGS_EXCEEDS.
        BigDecimal totalPayout = stakeCombo().getStake().multiply(mYourBet.getOdds().value);
        if (isPossibleWinningsAvailable) {
            // checking winnings
            if (totalPayout.compareTo(possibleWinnings) > 0) {
                errors.add(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
            } else {
                errors.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
            }
        } else {
            errors.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
        }

        if (!picked.isEmpty()) {
            // All picks share one event, so the first pick's event stands for the whole slip.
            Event event = picked.iterator().next().getEvent();
            if (event.isFinished() || event.isRemoved()) {
                errors.add(Error.Type.EVENT_EXPIRED);
            } else {
                errors.remove(Error.Type.EVENT_EXPIRED);
            }
        }

        // The odds-change check runs only once a YourBet result or failure has set up odds
        // tracking.
        if (mOddsData != null) {
            // checking your bet odds
            resolveOddsChanging(mOddsAcceptance, mOddsData.trend, errors);
        }

        BigDecimal stake = mStake.getStake();
        // This minimum depends on the balance currency. For example, with a minimum of 0.10, a
        // stake of 0.05 adds INVALID_MINIMUM_STAKE.
        BigDecimal minimumSingleBet = stakeMinimalSingle();

        // check min single bet
        if (stake.compareTo(minimumSingleBet) < 0) {
            errors.add(Error.Type.INVALID_MINIMUM_STAKE);
        } else {
            errors.remove(Error.Type.INVALID_MINIMUM_STAKE);
        }

        // check min number of picks
        if (size < BetPlacementMode.YOUR_BET.mMinNumber) {
            errors.add(Error.Type.WRONG_PICKS_MIN_NUMBER);
        } else {
            errors.remove(Error.Type.WRONG_PICKS_MIN_NUMBER);
        }

        // check failed YourBets
        if (mYourBet.isFailed()) {
            errors.add(Error.Type.YOUR_BET_ERROR);
        } else {
            errors.remove(Error.Type.YOUR_BET_ERROR);
        }

        resolveBetPlacementDisable(errors, authorization, mClient.getUserDataManager().getUserInfo());

        // The new data keeps the previous cap but gets the new payout. Observers are notified
        // last, so they see both the errors and the data.
        mErrors = Collections.unmodifiableSet(errors);
        mData = new BettingData(totalPayout, possibleWinnings);
        mObservableDelegate.notifyUpdated();
    }

    /**
     * Reloads limits and restarts pricing before observers hear the new and previous counts.
     */
    private void numberChanged(int previousSize) {
        picksChanged(mEventId);
        mObservableDelegate.notifyNumberChanged(this, size(), previousSize);
    }

    private synchronized void picksChanged(String eventId) {
        // Old odds belong to a different pick set, so tracking is dropped before pricing restarts.
        mOddsData = null;
        checkMaxMinWinning();
        forceUpdateYourBet(eventId);
    }

    private boolean addPickInternal(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, @Nonnull String selID) {
        // A duplicate selection id is rejected without any side effects.
        if (containsID(selID)) {
            return false;
        }
        int size = size();
        // The first pick of an empty slip reloads the user's current default stake, so a new slip
        // does not keep the previous slip's stake.
        if (size == 0) {
            mStake = new Stake(mDefaultStake = mClient.getUserDataManager().getSettings().getDefaultStake(), false);
        }
        Bet bet = new Bet.Builder(event, selection).setMarket(market).build(mClient);

        mBets.put(selID, bet);

        // Checks the map again instead of assuming the put succeeded. The listener and websocket
        // subscription are added only for a pick that is really stored.
        boolean added = containsID(selID);
        if (added) {
            numberChanged(size);
            bet.getEvent().addEventDataChangedListener(mEventMessagesHandler);
            mClient.getEventsStorage().putShortEvent(bet.getEvent());
            mEventMessagesHandler.subscribeWebSockets(bet);
        }
        return added;
    }

    private boolean removePickInternal(String selID) {
        if (!containsID(selID)) {
            return false;
        }

        int size = size();
        Bet bet = mBets.remove(selID);
        boolean removed = bet != null;
        if (removed) {
            bet.getEvent().removeEventDataChangedListener(mEventMessagesHandler);

            mEventMessagesHandler.unsubscribeWebSockets(bet);

            // Errors are recomputed before observers hear the count change.
            internalUpdate();
            numberChanged(size);

            // An empty slip no longer holds an event, so picks from any event can be added next.
            if (mBets.isEmpty()) {
                mEventId = null;
            }
        }
        return removed;
    }

    private void clearInternal() {
        mOddsData = null;
        // The picks are copied to an array before clearing, so removed() can still detach
        // listeners and unsubscribe them.
        Bet[] bets = mBets.values().toArray(new Bet[0]);
        mBets.clear();

        removed(bets);

        mEventId = null;
    }

    @Override
    public boolean hasEvent(String eventID) {
        // eventID must not be null, since equals is called on it.
        return eventID.equals(getEventId()) && size() != 0;
    }

    @Override
    public boolean removeSuspendedPicks() {
        Set<String> ids = new LinkedHashSet<>();
        // Scans every bet, not just the picked ones, for a suspended market. Through
        // remove(Collection) it returns false only while a placement is in progress.
        CollectionUtils.doIfFound(allBets(), bet -> bet.state().errorsSet.contains(Error.Type.MARKET_SUSPENDED), bet -> ids.add(bet.getId()));
        return remove(ids);
    }

    @Override
    public boolean removeExpiredPicks() {
        Set<String> ids = new LinkedHashSet<>();
        // Scans only the picked bets and drops those whose selection or event has expired.
        CollectionUtils.doIfFound(picked(), bet -> (bet.state().errorsSet.contains(Error.Type.SELECTION_EXPIRED) || bet.state().errorsSet.contains(Error.Type.EVENT_EXPIRED)), (bet) -> ids.add(bet.getId()));
        return remove(ids);
    }

    @Override
    public void addRequestYourBetListener(IRequestYourBetListener listener) {
        mRequestYourBetListeners.add(listener);
    }

    @Override
    public void removeRequestYourBetListener(IRequestYourBetListener listener) {
        mRequestYourBetListeners.remove(listener);
    }

    @Override
    public void onSingleEventPageOpened(String eventID, boolean isUpdated) {
        // Pricing starts only for an updated page and not while the change-selection page is open.
        if (isUpdated && !isChangeSelectionPageOpened()) {
            startYourBetPeriodicTask(eventID);
        }
    }

    private boolean isChangeSelectionPageOpened() {
        ISportsbookNavigation navigation = mClient.getNavigation();
        return navigation != null && navigation.isPageOpened(PageType.BET_BUILDER_CHANGE_SELECTION);
    }

    @Override
    public void onSingleEventPageClosed() {
        stopYourBetPeriodicTask();
    }

    @Override
    public void onChangeSelectionPageOpened() {
        stopYourBetPeriodicTask();
    }

    @Override
    public void onMarketGroupChanged(String eventID, boolean isUpdated) {
        // An updated market group restarts pricing, and any other change just stops it.
        if (isUpdated) {
            forceUpdateYourBet(eventID);
        } else {
            stopYourBetPeriodicTask();
        }
    }

    /**
     * Add (@Nonnull Event event, @Nonnull Market market, @Nonnull Selection, Nonnull String selectionID) as a Bet
     */
    @Override
    public boolean add(final @Nonnull Event event, final @Nonnull Market market, final @Nonnull Selection selection, @Nonnull String id, @Nullable BetSource betSource) {
        boolean isAdded;
        String eventId = event.getId();

        // With no current event, the slip adopts this event. If the add fails, clearInternal
        // releases the event again.
        if (mEventId == null) {
            mEventId = eventId;
            isAdded = addPickInternal(event, market, selection, id);
            if (!isAdded) {
                clearInternal();
            }
        } else if (mEventId.equals(eventId)) {
            // At the limit, observers are told and the pick is refused. With the fallback limit of
            // 6, a seventh pick is rejected.
            if (mBets.size() >= maxNumber()) {
                mObservableDelegate.notifyAttemptToAddWithMaxSize();
                return false;
            }
            isAdded = addPickInternal(event, market, selection, id);
        } else {
            // A pick from another event empties the slip first, so the re-add then takes the first
            // branch.
            clear();
            isAdded = add(event, market, selection, id);
        }

        if (isAdded) {
            internalUpdate();
        }

        return isAdded;
    }

    /**
     * Adds or removes selection as a Bet
     *
     * @return Pair, the first value - true if added, false if removed
     */
    @Override
    public Tuple.AB<Boolean, Boolean> toggleSelection(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, @Nullable BetSource betSource) {
        String selID = selection.getId();
        if (containsID(selID)) {
            return new Tuple.AB<>(false, remove(selID));
        } else {
            return new Tuple.AB<>(true, add(event, market, selection, selID));
        }
    }

    @Override
    public void changeSelection(@Nonnull Event event, @Nonnull Market market, String oldSelectionID, String newSelectionID) {
        // If the new selection is not in the market, nothing changes.
        Selection selection = market.findSelection(newSelectionID);
        if (selection == null) {
            return;
        }
        // The old pick is removed, and every pick after it is taken out and re-added after the new
        // pick, so the new pick takes the old one's position. For example, A, B, C with B replaced
        // by D becomes A, D, C. If the old id is missing, the new pick is appended at the end.
        List<Bet> tail = new ArrayList<>();
        boolean foundOld = false;
        Iterator<Map.Entry<String, Bet>> iterator = mBets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bet> entry = iterator.next();
            String betId = entry.getKey();
            if (betId.equals(oldSelectionID)) {
                foundOld = true;
                iterator.remove();
                mEventMessagesHandler.unsubscribeWebSockets(entry.getValue());
            } else if (foundOld) {
                tail.add(entry.getValue());
                iterator.remove();
            }
        }
        final Bet bet = new Bet.Builder(event, selection).setMarket(market).build(mClient);
        mBets.put(newSelectionID, bet);
        bet.getEvent().addEventDataChangedListener(mEventMessagesHandler);
        mEventMessagesHandler.subscribeWebSockets(bet);
        for (Bet bet1 : tail) {
            mBets.put(bet1.getId(), bet1);
        }
        // The count is unchanged, so observers get only the recompute and not a number change.
        picksChanged(mEventId);
        internalUpdate();
    }

    @Override
    public boolean containsID(String selID) {
        return mBets.containsKey(selID);
    }

    @Override
    public boolean add(@Nonnull Bet... bets) {
        return false;
    }

    @Override
    public Bet getBet(String id) {
        return null;
    }

    @Override
    public boolean remove(@Nonnull String selID) {
        return removePickInternal(selID);
    }

    @Override
    public boolean remove(@Nonnull Collection<String> betSelIDs) {
        // Refused while a placement is in progress. Otherwise it returns true even if none of the
        // ids matched.
        if (betPlacementInProgress()) {
            return false;
        }

        int betSelIDsSize = betSelIDs.size();

        List<Bet> removed = new ArrayList<>(betSelIDsSize);

        // Ids not in the slip are skipped.
        CollectionUtils.doIfFound(betSelIDs, mBets::containsKey, id -> removed.add(mBets.remove(id)));

        removed(removed.toArray(new Bet[0]));
        return true;
    }

    private void removed(Bet... removed) {
        for (Bet bet : removed) {
            bet.getEvent().removeEventDataChangedListener(mEventMessagesHandler);
        }
        internalUpdate();
        // The previous size is rebuilt from the current size plus the removed count. For example,
        // removing 2 picks from 4 reports 2 now and 4 before.
        numberChanged(size() + removed.length);

        mEventMessagesHandler.unsubscribeWebSockets(removed);
    }

    @Override
    public boolean clear() {
        // False means the slip was already empty of picks and event.
        if (mEventId == null) {
            return false;
        }
        clearInternal();
        internalUpdate();
        return true;
    }

    @Override
    public boolean addListener(IBetslipObservable.Listener observer) {
        return mObservableDelegate.addListener(observer);
    }

    @Override
    public boolean removeListener(IBetslipObservable.Listener observer) {
        return mObservableDelegate.removeListener(observer);
    }

    @Override
    public boolean addBetPlacementListener(IBetplacementObservable.Listener observer) {
        return mListeners.add(observer);
    }

    @Override
    public boolean removeBetPlacementListener(IBetplacementObservable.Listener observer) {
        return mListeners.remove(observer);
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
        // Only the pick limit is refreshed here. Winnings and stake limits are reloaded on the
        // next picks change or settings update.
        mMaxBetBuilderSize = newConfig.features.betBuilder.maxCountBetBuilderBets;
    }

    @Override
    public void resetSuccessBets(BetPlacementSummaryData data) {
    }

    @Override
    public void onStartLogin() {
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception ex) {
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {
        // Authorization state feeds the insufficient-funds and placement-disable checks, so login,
        // logout and expiry recompute.
        internalUpdate();
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull response) {
    }

    @Override
    public void onLogout() {
        internalUpdate();
    }

    @Override
    public void onSessionExpired() {
        internalUpdate();
    }

    @Override
    public void onBalanceUpdated(Balance balance) {
        // Balance cash feeds the insufficient-funds check.
        internalUpdate();
    }

    /**
     * Returns true if the maximum net winnings or the minimum stakes changed. Without a balance
     * currency or a loaded config, nothing is read and it returns false.
     */
    private boolean checkMaxMinWinning() {
        UserDataManager userDataManager = mClient.getUserDataManager();
        UserCurrency currency = userDataManager.getBalance().currency;
        boolean hasUpdate = false;
        if (currency != null) {
            AppConfigManager appConfigManager = mClient.getAppConfigManager();
            AppConfig appConfig = appConfigManager.getAppConfig();
            if (appConfig != null) {
                // The maximum net winnings is looked up by the balance's currency code. A currency
                // missing from the map leaves the current cap in place.
                BigDecimal maxWinnings = appConfig.features.betslip.maxNetWinnings.get(currency.getCurrencyCode());
                if (maxWinnings != null && !maxWinnings.equals(mData.mMaxPossibleWinnings)) {
                    mData = new BettingData(mData.mPossibleWinnings, maxWinnings);
                    hasUpdate = true;
                }

                if (!ObjectUtils.equals(mMinStake, appConfig.features.betslip.minStake)) {
                    mMinStake = appConfig.features.betslip.minStake;
                    // Returns early, but either way the result is true once any limit has changed.
                    return true;
                }
            }
        }
        return hasUpdate;
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        // A recompute runs only if a limit, the odds acceptance or the odds format actually
        // changed.
        boolean isUpdated = checkMaxMinWinning();

        ISettings.OddsAcceptance newOddsAcceptance = newSettings.getOddsChangeAcceptance();
        Formatter.OddsType newOddsFormat = newSettings.getOddsFormat();
        if (mOddsAcceptance != newOddsAcceptance) {
            isUpdated = true;
            mOddsAcceptance = newOddsAcceptance;
        }

        if (mOddsFormat != newOddsFormat) {
            isUpdated = true;
            mOddsFormat = newOddsFormat;
        }
        if (isUpdated) {
            internalUpdate();
        }

    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
    }

    @Nullable
    @Override
    public String getEventId() {
        return mEventId;
    }

    @Nonnull
    @Override
    public YourBet getYourBet() {
        return mYourBet;
    }

    @Nullable
    @Override
    public OddsData getOddsData() {
        return mOddsData;
    }

    @Override
    public void invalidate() {
        // Runs the recompute on a background task. internalUpdate is synchronized, so this call
        // waits for any other recompute to finish first.
        new AbstractBackgroundTask<Object>(mClient) {
            @Override
            protected Object requestData() {
                internalUpdate();
                return null;
            }
        }.start();
    }

    @Override
    public void startUpdates() {
        // Subscribes every current pick again, for example when updates resume.
        mEventMessagesHandler.subscribeWebSockets(mBets.values().toArray(new Bet[0]));
    }

    @Override
    public void stopUpdates() {
        mEventMessagesHandler.unsubscribeWebSockets(mBets.values().toArray(new Bet[0]));
    }

    /**
     * @return a model of computed data
     */
    @Nonnull
    @Override
    public BettingData getModeData(@Nullable BetPlacementMode mode) {
        // Returns the same data whatever mode is passed.
        return mData;
    }

    @Override
    public int size() {
        return mBets.size();
    }

    @Override
    public int maxNumber() {
        if (mMaxBetBuilderSize <= 0) {
            return 6;
        }
        return mMaxBetBuilderSize;
    }

    @Override
    public BigDecimal maxNetWinnings() {
        return mData.mMaxPossibleWinnings;
    }

    @Override
    public BigDecimal getDefaultStakeSession() {
        return mDefaultStake;
    }

    @Override
    public List<Bet> picked() {
        return BetPlacementMode.YOUR_BET.filterPicked(allBets());
    }

    @Override
    public Collection<Bet> allBets() {
        return mBets.values();
    }

    @Override
    public Set<Error.Type> allErrors() {
        return mErrors;
    }

    @Override
    public boolean betPlacementInProgress() {
        return mBetPlacementProgress;
    }

    @Override
    public int numberOfBets() {
        // Counts the bets an accumulator of the picked selections yields.
        return BetType.ACCA.numberOfBets(picked().size());
    }

    @Override
    public BigDecimal totalStake(boolean forSubmit) {
        return stakeCombo().getStake();
    }

    @Override
    public String displayOdds() {
        ISettings settings = mClient.getUserDataManager().getSettings();
        Formatter.OddsType oddsFormat = settings.getOddsFormat();
        // The UK format is derived from the decimal odds minus one, so decimal 3.5 becomes 2.5
        // before rounding and is shown over 1. Other formats use the YourBet's own formatting.
        // Both read the user's settings, not the cached format.
        if (oddsFormat == Formatter.OddsType.UK) {
            final BigDecimal totalOdds = mYourBet.getOdds().value;
            return Formatter.roundTotalOdds_2(totalOdds.subtract(BigDecimal.ONE)) + "/1";
        }
        return yourBetDisplayOdds();
    }

    @Override
    public String yourBetDisplayOdds() {
        ISettings settings = mClient.getUserDataManager().getSettings();
        Formatter.OddsType oddsFormat = settings.getOddsFormat();
        return mYourBet.getOdds().format(oddsFormat);
    }

    @Override
    public BigDecimal totalOdds() {
        return mYourBet.getOdds().value;
    }

    @Nonnull
    @Override
    public BigDecimal stakeMinimalSingle() {
        UserDataManager userDataManager = mClient.getUserDataManager();
        String currencyCode = userDataManager.getBalance().currency.getCurrencyCode();
        // Uses the configured minimum for the balance currency if one exists, and the constant
        // otherwise.
        if (mMinStake != null && mMinStake.containsKey(currencyCode)) {
            return mMinStake.get(currencyCode);
        }
        return Constants.MINIMUM_STAKE_SINGLE;
    }

    @Override
    public Stake stakeCombo() {
        return mStake;
    }

    @Override
    public String possibleWinnings() {
        return Formatter.formatPossibleWinnings(mData.mPossibleWinnings);
    }

    @Override
    public void placeBet() {
        placeBet(null, picked());
    }

    @Override
    public void placeBet(@Nullable Map<String, BetPlacementRequest> requests, @Nullable List<Bet> pickedBets) {
        // With a blocking error, nothing is started and no listener is told.
        if (hasBlockedError()) {
            return;
        }
        mBetPlacementProgress = true;
        String language = mClient.getLanguages().getCurrentLangPrefix();
        UserDataManager userDataManager = mClient.getUserDataManager();
        UserCurrency currency = userDataManager.getBalance().currency;
        ISettings settings = userDataManager.getSettings();
        Formatter.OddsType oddsFormat = settings.getOddsFormat();

        if (pickedBets == null) {
            pickedBets = picked();
        }
        if (requests == null) {
            // Default requests are built from the client's betslip object for YOUR_BET mode, not
            // from pickedBets.
            requests = BetPlacementMode.YOUR_BET.mRequestBuilder.build(mClient.getBetslip(), language, currency, oddsFormat);
        }
        // Listeners hear the start before the task is launched.
        for (IBetplacementObservable.Listener listener : mListeners) {
            listener.onBetPlacementStarted();
        }
        new BetPlacementTask(mClient, requests)
                .setListener(new BetPlacementHandler(mClient, pickedBets, requests))
                .start();
    }

    @Override
    public void setStakeCombo(Stake stake) {
        // Recomputes only when the new stake differs from the current one.
        if (!mStake.equals(stake)) {
            mStake = stake;
            internalUpdate();
        }
    }

    /**
     * Clears the progress flag and reports the outcome to placement listeners after the base
     * handler has run.
     */
    private class BetPlacementHandler extends AbsBetPlacementHandler {

        BetPlacementHandler(IClientContext client, List<Bet> bets, Map<String, BetPlacementRequest> requests) {
            super(client, bets, requests);
        }

        @Override
        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
            super.onTaskException(resultType, exception);

            mBetPlacementProgress = false;
            int requestsSize = 0;
            // Reports how many requests the failure carried, or 0 when the exception is not a
            // bet-slip request error.
            if (exception instanceof BetSlipRequestException) {
                BetSlipRequestException reqExceptionBet = (BetSlipRequestException) exception;
                Map<String, BetPlacementRequest> requestsInternal = reqExceptionBet.getRequestsInternal();
                if (requestsInternal != null) {
                    requestsSize = requestsInternal.size();
                }
            }
            for (IBetplacementObservable.Listener listener : mListeners) {
                listener.onBetPlacementFinished(null, BetslipState.REGULAR, requestsSize);
            }
        }

        @Override
        void onFinishWithSuccess(List<Bet> pickedBets, Map<String, BetPlacementRequest> requests, BetPlacementSummaryData data) {
            super.onFinishWithSuccess(pickedBets, requests, data);
            mBetPlacementProgress = false;
            for (IBetplacementObservable.Listener listener : mListeners) {
                listener.onBetPlacementFinished(data, BetslipState.REGULAR, requests.size());
            }
        }

        @Override
        BetPlacementSummaryData buildSummaryData() {
            // The summary is built for YOUR_BET mode from this handler's bets and requests.
            return BetPlacementMode.YOUR_BET.mSummaryBuilder.build(mClient, pickedBets, requests, BetPlacementMode.YOUR_BET);
        }
    }

    /**
     * Marks a pricing tick that was skipped on purpose, so the failure handler leaves the YourBet
     * untouched.
     */
    private static class IgnoredYourBetException extends Exception {}
}
