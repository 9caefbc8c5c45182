/*
 * Holds the signed-in user's free bets and polls bonus offers for them. On each user info update
 * the free bet map is rebuilt from the bonuses that are available now, plus those the betslip
 * still uses, and then handed to every Listener. The single and acca queries filter that map
 * against betslip state. Login callbacks drive the offer polling: a full login starts a periodic
 * task, while logout, login error or session expiry clear the free bets and stop it. Each poll
 * fetches offer info and, if bonuses exist, offer data, which reaches BonusOffersListener only
 * when it is valid and its customer offer id has not been marked shown.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferData;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BonusManager implements IBonusManager, Authorization.Listener, Authorization.ProlongSessionListener {

    public interface Listener {
        void onFreeBetUpdated(Map<String, Bonus> freebets);
    }

    public interface BonusOffersListener {
        void onBonusOffersUpdated(BonusOfferData bonusOfferData);
    }

    private final IClientContext mClientContext;
    private BonusOfferData mBonusOfferData;

    /**
     * Keyed by bonus id. onUserInfoUpdated replaces the whole map rather than editing it, so a
     * values view taken earlier from allFreeBets keeps showing the old map.
     */
    private ConcurrentHashMap<String, Bonus> mFreeBets = new ConcurrentHashMap<>();
    /**
     * Id returned by PeriodicTasks.schedule; null means this manager has no poll to stop, which
     * stopBonusOfferUpdate relies on.
     */
    private String mUpdateBonusOffersPeriodicTaskId;
    private ArrayList<Listener> mListeners = new ArrayList<>();
    private final List<BonusOffersListener> mBonusOffersListeners = new ArrayList<>();
    /**
     * Customer bonus offer ids filled by markBonusOfferAsShown; offers with these ids are not
     * passed to BonusOffersListener. Emptied only when startBonusOfferUpdate is told a new session
     * began.
     */
    private Set<String> mShownBonusOfferId = new HashSet<>();


    public BonusManager (@Nonnull IClientContext clientContext) {
        mClientContext = clientContext;
    }

    @Override
    public void addListener(@Nonnull Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(@Nonnull Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each listener receives the live map, not a snapshot.
     */
    private void notifyDataUpdated () {
        for (Listener listener : mListeners) {
            listener.onFreeBetUpdated(mFreeBets);
        }
    }

    @Override
    @Nonnull
    public List<String> freeBetsIdsForSingle(@Nonnull Bet bet) {
        // A null excluded id means no bonus is exempt from the used-ids check.
        List<Bonus> bonuses = freeBetsForSingle(bet, null);
        ArrayList<String> ids = new ArrayList<String>();
        for (Bonus bonus : bonuses) {
            ids.add(bonus.getBonusId());
        }
        return ids;
    }

    @Override
    @Nonnull
    public List<Bonus> freeBetsForSingle(@Nonnull final Bet bet, final String excludedBetId) {
        // Ids of free bets already attached to single bets. The excluded id is dropped so that the
        // bet being edited can still see the free bet it holds.
        final List<String> usedFreeBetsIds = mClientContext.getBetslip().getUsedSingleFreeBetIds();
        final boolean hasExcludedId = !Strings.isNullOrEmpty(excludedBetId);
        if (hasExcludedId) {
            usedFreeBetsIds.remove(excludedBetId);
        }
        ArrayList<Bonus> freebets = new ArrayList<Bonus>();
        CollectionUtils.doIfFound(mFreeBets.values(),
                new CollectionUtils.Predicate<Bonus>() {
                    @Override
                    public boolean test(Bonus item) {
                        String bonusId = item.getBonusId();
                        // An allowed bonus is kept unless another single already uses it. A
                        // disallowed bonus is kept only when it is the excluded id, so a bet still
                        // lists its current free bet. Example: A allowed but used elsewhere, B
                        // allowed and unused, C not allowed but excluded gives B and C.
                        boolean allowed = item.isFreebetAllowedForSingle(bet, false);
                        if (allowed) {
                            return !usedFreeBetsIds.contains(bonusId);
                        }
                        return hasExcludedId && excludedBetId.equals(bonusId);
                    }
                },
                new CollectionUtils.Runnable<Bonus>() {
                    @Override
                    public void run(Bonus item) {
                        freebets.add(item);
                    }
                });
        return freebets;
    }

    @Override
    @Nonnull
    public List<String> freeBetsIdsForAcca(@Nonnull Collection<Bet> bets) {
        List<Bonus> bonuses = freeBetsForAcca(bets, null);
        ArrayList<String> ids = new ArrayList<String>();
        for (Bonus bonus : bonuses) {
            ids.add(bonus.getBonusId());
        }
        return ids;
    }

    @Nonnull
    @Override
    public List<Bonus> freeBetsForAcca(@Nonnull final Collection<Bet> bets, final String excludedBetId) {
        ArrayList<Bonus> freebets = new ArrayList<Bonus>();
        CollectionUtils.doIfFound(mFreeBets.values(),
                new CollectionUtils.Predicate<Bonus>() {
                    @Override
                    public boolean test(Bonus item) {
                        // The excluded bonus is kept without the acca check; a null excludedBetId
                        // never equals an id. Unlike singles, used ids are not filtered out here.
                        boolean isExcluded = item.getBonusId().equals(excludedBetId);
                        if (isExcluded) {
                            return true;
                        }
                        // Eligibility also depends on the betslip's current total odds.
                        return item.isFreebetAllowedForAcca(bets, mClientContext.getBetslip().totalOdds());
                    }
                },
                new CollectionUtils.Runnable<Bonus>() {
                    @Override
                    public void run(Bonus item) {
                        freebets.add(item);
                    }
                });
        return freebets;
    }

    @Nonnull
    @Override
    public Collection<Bonus> allFreeBets() {
        // Live view of the current map; it is not updated when onUserInfoUpdated swaps in a new
        // map.
        return mFreeBets.values();
    }

    @Nullable
    @Override
    public Bonus freeBetFromId(@Nullable String bonusId) {
        // ConcurrentHashMap rejects null keys, so a null id is answered with null before the
        // lookup.
        return bonusId == null ? null : mFreeBets.get(bonusId);
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        // A full login is treated as a new session: shown offer ids are cleared and the first poll
        // runs with no delay.
        startBonusOfferUpdate(0, true);
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponsePartial) {

    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType loginError, Exception e) {
        internalLogOut();
    }

    @Override
    public void onStartLogin() {

    }

    @Override
    public void onLogout() {
        internalLogOut();
    }

    @Override
    public void onSessionExpired() {
        internalLogOut();
    }

    /**
     * Listeners are notified only when free bets were actually removed; offer polling is stopped
     * either way.
     */
    private void internalLogOut () {
        if (!mFreeBets.isEmpty()) {
            mFreeBets.clear();
            notifyDataUpdated();
        }
        stopBonusOfferUpdate();
    }

    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull loginResponseFull) {
        // A prolonged session restarts polling without clearing shown ids, so offers already
        // marked stay hidden.
        startBonusOffersTask(0);
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        // Collect all freebets which are used in betslip
        Set<String> activeFreeBets = new HashSet<>();
        // Both each bet's free bet id and the betslip-wide acca free bet id count as in use.
        for (Bet bet : mClientContext.getBetslip().allBets())
        {
            String freeBetId = bet.state().getFreeBetId();
            if (!Strings.isNullOrEmpty(freeBetId))
            {
                activeFreeBets.add(freeBetId);
            }
        }
        String accaFreeBetId = mClientContext.getBetslip().getAccaFreeBetId();
        if (!Strings.isNullOrEmpty(accaFreeBetId))
        {
            activeFreeBets.add(accaFreeBetId);
        }

        // Add bonuses which are available for current moment
        ConcurrentHashMap<String, Bonus> newFreeBets = new ConcurrentHashMap<>();
        // Only bonuses whose checkFreeBetCondition passes enter the new map.
        CollectionUtils.doIfFound(userInfo.getBonuses(), new CollectionUtils.Predicate<Bonus>() {
            @Override
            public boolean test(Bonus bonus) {
                return bonus.checkFreeBetCondition();
            }
        }, new CollectionUtils.Runnable<Bonus>() {
            @Override
            public void run(Bonus bonus) {
                newFreeBets.put(bonus.getBonusId(), bonus);
            }
        });

        // Add freebets bonus which are used but not available for current moment
        for (String freeBetId : activeFreeBets)
        {
            // A bonus that is in use but no longer available is carried over from the previous map
            // and flagged with removed(), so bonusDetached can drop it later. Ids absent from the
            // previous map are skipped. Example: the betslip uses X, and the new user info lacks
            // X, so the old X is kept and flagged.
            if (!newFreeBets.containsKey(freeBetId))
            {
                Bonus bonus = mFreeBets.get(freeBetId);
                if (bonus != null) {
                    bonus.removed();
                    newFreeBets.put(freeBetId, bonus);
                }
            }
        }

        // The new map replaces the old one as a whole rather than being merged into it.
        mFreeBets = newFreeBets;
        // Listeners are notified on every user info update, even when nothing changed.
        notifyDataUpdated();
    }

    @Override
    public void bonusDetached(String id)
    {
        // Only bonuses flagged by removed() are dropped; an available bonus stays listed after a
        // bet detaches it.
        boolean hasChanged = false;
        Bonus bonus = mFreeBets.get(id);
        if (bonus != null)
        {
            if (bonus.isRemoved())
            {
                mFreeBets.remove(id);
                hasChanged = true;
            }
        }

        if (hasChanged)
        {
            notifyDataUpdated();
        }
    }

    @Override
    public void startBonusOfferUpdate(long delayTime, boolean isNewSession) {
        if (isNewSession) {
            mShownBonusOfferId.clear();
        }
        startBonusOffersTask(delayTime);
    }

    @Override
    public void stopBonusOfferUpdate() {
        // Stops only the task this manager last scheduled, then clears the id so a second call
        // does nothing.
        if (mUpdateBonusOffersPeriodicTaskId != null) {
            mClientContext.getPeriodicTasks().stop(mUpdateBonusOffersPeriodicTaskId);
            mUpdateBonusOffersPeriodicTaskId = null;
        }
    }

    @Override
    public void markBonusOfferAsShown(String customerBonusOfferID) {
        mShownBonusOfferId.add(customerBonusOfferID);
    }

    /**
     * Returns without scheduling when there is no navigation or no authorization data, leaving
     * mUpdateBonusOffersPeriodicTaskId unchanged.
     */
    private void  startBonusOffersTask(long delayTime) {
        if (mClientContext.getNavigation() == null) {
            return;
        }

        if (mClientContext.getAuthorization().getAuthorizationData() == null) {
            return;
        }

        // The token is read once, so every run of this periodic task and its follow-up data fetch
        // use it.
        final String token = mClientContext.getAuthorization().getAuthorizationData().getLithiumPlatformToken();

        AbstractBackgroundTask<BonusOfferInfo> periodicTask = mClientContext.getSBTech().getBonusOfferInfo(token)
                .setListener(new AbstractBackgroundTask.Listener<BonusOfferInfo>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull BonusOfferInfo result) {
                        // When no bonuses exist, nothing happens: the previous mBonusOfferData
                        // stays and no listener is called.
                        if (result.isBonusesExist()) {
                            AbstractBackgroundTask<BonusOfferData> dataTask = mClientContext.getSBTech().getBonusOfferData(result, token)
                                    .setListener(new AbstractBackgroundTask.Listener<BonusOfferData>() {
                                        @Override
                                        public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull BonusOfferData result) {
                                            updateBonusOffersData(result);
                                        }

                                        @Override
                                        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                                            // A failed data fetch clears the stored offer data
                                            // without notifying listeners.
                                            updateBonusOffersData(null);
                                        }
                                    });
                            dataTask.start();
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                        updateBonusOffersData(null);
                    }
                });
        // The first run comes after delayTime, then repeats every UPDATE_BONUS_OFFERS_INTERVAL
        // until stopped.
        mUpdateBonusOffersPeriodicTaskId = mClientContext.getPeriodicTasks().schedule(periodicTask, delayTime, PeriodicTasks.UPDATE_BONUS_OFFERS_INTERVAL);
    }

    /**
     * Stores the result, where null clears it, and notifies only for valid data whose id has not
     * been shown. An unmarked offer is therefore re-sent on every successful poll until
     * markBonusOfferAsShown receives its id.
     */
    private void updateBonusOffersData(BonusOfferData data) {
        mBonusOfferData = data;
        if (mBonusOfferData != null && mBonusOfferData.isDataValid()) {
            String bonusOfferID = mBonusOfferData.getBonusOfferInfo().getCustomerBonusOfferID();
            if (!mShownBonusOfferId.contains(bonusOfferID)) {
                notifyBonusOffersUpdated();
            }
        }
    }

    private void notifyBonusOffersUpdated() {
        for (BonusOffersListener listener : mBonusOffersListeners) {
            listener.onBonusOffersUpdated(mBonusOfferData);
        }
    }

    @Override
    public void addBonusOffersListener(BonusOffersListener listener) {
        mBonusOffersListeners.add(listener);
    }

    @Override
    public boolean removeBonusOffersListener(BonusOffersListener listener) {
        return mBonusOffersListeners.remove(listener);
    }

    /**
     * Stopping first replaces the scheduled poll rather than adding a second one.
     */
    private void forceUpdateBonusOffers(long delatTime) {
        stopBonusOfferUpdate();
        startBonusOffersTask(delatTime);
    }

    @Override
    public void updateBonusOfferStatus(String customerBonusOfferID, String status) {
        startBonusOfferStatusTask(customerBonusOfferID, status);
    }

    /**
     * Uses the same navigation and authorization guards as startBonusOffersTask; when either is
     * missing, no request is sent and polling is not restarted.
     */
    private void startBonusOfferStatusTask(String customerBonusOfferID, String status) {
        if (mClientContext.getNavigation() == null) {
            return;
        }

        if (mClientContext.getAuthorization().getAuthorizationData() == null) {
            return;
        }

        final String token = mClientContext.getAuthorization().getAuthorizationData().getLithiumPlatformToken();
        AbstractBackgroundTask<Boolean> bonusOffersStatusTask = mClientContext.getSBTech().updateBonusOfferStatus(customerBonusOfferID, status, token).setListener(new AbstractBackgroundTask.Listener<Boolean>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Boolean result) {
                // The returned Boolean is ignored; success and failure both restart polling after
                // 5000 ms so the offer state is re-read.
                forceUpdateBonusOffers(TimeUnit.SECONDS.toMillis(5));
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                forceUpdateBonusOffers(TimeUnit.SECONDS.toMillis(5));
            }
        });
        bonusOffersStatusTask.start();
    }
}
