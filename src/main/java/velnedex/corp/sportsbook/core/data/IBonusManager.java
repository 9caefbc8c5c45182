/*
 * Declares a component that picks free-bet bonuses for single or accumulator bets, looks them up
 * by id, runs a repeating bonus-offer refresh and notifies registered listeners. It extends the
 * user-info listener contract, so an implementation also receives user info through
 * onUserInfoUpdated. Both listener types are nested in BonusManager, and callers register them
 * here.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBonusManager extends UserDataManager.UserInfoListener {

    /**
     * Both id lookups are non-null, so an empty list means no free bet fits the given bets.
     */
    @Nonnull
    List<String> freeBetsIdsForAcca(@Nonnull Collection<Bet> bets);

    @Nonnull
    List<String> freeBetsIdsForSingle(@Nonnull Bet bet);

    /**
     * The competition id is not annotated, so null is not excluded for it, while the bets must be
     * non-null.
     */
    @Nonnull
    List<Bonus> freeBetsForAcca(@Nonnull Collection<Bet> bets, final String competitionId);

    @Nonnull
    List<Bonus> freeBetsForSingle(@Nonnull Bet bet, final String competitionId);

    @Nonnull
    Collection<Bonus> allFreeBets();

    /**
     * Accepts a null id and may return null, so callers must check the result.
     */
    @Nullable
    Bonus freeBetFromId(@Nullable String string);

    void startBonusOfferUpdate(long interval, boolean loadNow);

    void stopBonusOfferUpdate();

    void addBonusOffersListener(BonusManager.BonusOffersListener listener);

    boolean removeBonusOffersListener(BonusManager.BonusOffersListener listener);

    void markBonusOfferAsShown(final String bonusOfferId);

    void updateBonusOfferStatus(String bonusOfferId, String status);

    void bonusDetached(String bonusOfferId);

    void addListener(@Nonnull BonusManager.Listener listener);

    void removeListener(@Nonnull BonusManager.Listener listener);

    @Override
    void onUserInfoUpdated(UserInfo info);
}
