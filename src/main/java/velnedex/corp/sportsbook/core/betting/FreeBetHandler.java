package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.ISettings;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Manages free bets attached to bets. A single free bet lives on each Bet's state, while at most
 * one accumulator free bet is kept in mAccaFreeBet with the IDs of the bets it covered. The update
 * methods detach free bets when a bet is unpicked, when the accumulator's set of bets changes, or
 * when the user is not authorized. Detaching resets the stake to the user's default stake, or zero
 * without settings, and reports the bonus id to the bonus manager.
 */
public class FreeBetHandler implements IFreeBetHandler {
	private final IClientContext mClient;
	/**
	 * Null while no accumulator free bet is attached; set only by addAccaFreeBet and cleared by
	 * detachAccaFreeBet.
	 */
	private AccaFreeBetContainer mAccaFreeBet;

	private class AccaFreeBetContainer {
		final String freeBetId;
		/**
		 * Snapshot of the covered bet IDs, used by updateAcca to notice any change to the
		 * accumulator.
		 */
		final Set<String> betIds;

		private AccaFreeBetContainer(String pFreeBetId, Set<String> pBetIds) {
			freeBetId = pFreeBetId;
			betIds = pBetIds;
		}
	}

	FreeBetHandler(IClientContext clientContext) {
		mClient = clientContext;
	}

	@Override
	public void updateSingle(@Nonnull Collection<Bet> bets, boolean authorized) {
		for (Bet bet : bets) {
			// Only bets that currently carry a free bet id are touched.
			if (!Strings.isNullOrEmpty(bet.state().getFreeBetId())) {
				// An unpicked bet loses its free bet silently; a picked bet also loses it while
				// unauthorized, and gets FREE_BET_REMOVED_ON_LOGOUT added first.
				if (!bet.state().picked()) {
					detachSingleFreeBet(bet);
				} else if (!authorized) {
					bet.state().addError(Error.Type.FREE_BET_REMOVED_ON_LOGOUT);
					detachSingleFreeBet(bet);
				}
			}
		}
	}

	@Override
	public Stake updateAcca(@Nonnull Collection<Bet> bets, @Nonnull Stake currentStake, Set<Error.Type> errors, boolean authorized) {
		if(mAccaFreeBet != null) {
			// A size mismatch detaches at once: for example 3 stored IDs against 4 bets. With
			// equal sizes, any bet ID missing from the snapshot also detaches.
			if(bets.size() != mAccaFreeBet.betIds.size()) {	// Number of bets has changed
				return detachAccaFreeBet();
			} else {
				for(Bet bet : bets) {
					if(!mAccaFreeBet.betIds.contains(bet.getId())) {
						return detachAccaFreeBet();			// Acca bet has changed
					}
				}
				// Unauthorized users lose the accumulator free bet and get the logout error in the
				// caller's set; authorized users have that error removed. The return is either the
				// reset default stake or currentStake unchanged.
				if (!authorized) {
					errors.add(Error.Type.FREE_BET_REMOVED_ON_LOGOUT);
					return detachAccaFreeBet();
				} else {
					errors.remove(Error.Type.FREE_BET_REMOVED_ON_LOGOUT);
				}
			}
		}
		return currentStake;
	}

	@Override
	public Stake addAccaFreeBet(@Nonnull String freeBetId, @Nonnull List<Bet> bets) {
		// An unknown free bet id leaves mAccaFreeBet untouched and returns the default stake with
		// the false flag instead of the free bet's amount.
		Bonus freeBet = mClient.getBonusManager().freeBetFromId(freeBetId);
		if(freeBet != null) {
			// The IDs are copied into a new set, so later changes to the passed list do not alter
			// the snapshot.
			Set<String> ids = new HashSet<>(bets.size());
			for(Bet bet : bets) {
				ids.add(bet.getId());
			}
			mAccaFreeBet = new AccaFreeBetContainer(freeBetId, ids);
			return new Stake(freeBet.getAmount(), true);
		} else {
			ISettings settings = mClient.getUserDataManager().getSettings();
			BigDecimal defValue = settings == null ? BigDecimal.ZERO : settings.getDefaultStake();
			return new Stake(defValue, false);
		}
	}

	@Override
	public Stake detachAccaFreeBet() {
		// Requires mAccaFreeBet to be non-null, since its id is dereferenced below; every caller
		// in this class checks it first.
		ISettings settings = mClient.getUserDataManager().getSettings();
		BigDecimal defValue = settings == null ? BigDecimal.ZERO : settings.getDefaultStake();

		AccaFreeBetContainer freeBet = mAccaFreeBet;
		// The field is cleared before the bonus manager is notified, so getAccaFreeBetId already
		// returns "" during that call.
		mAccaFreeBet = null;

		mClient.getBonusManager().bonusDetached(freeBet.freeBetId);
		return new Stake(defValue, false);
	}

	@Override
	public void addSingleFreeBet(@Nonnull Bet bet, @Nonnull String freeBetId) {
		// Unknown free bet ids are ignored, leaving the bet unchanged.
		Bonus freeBet = mClient.getBonusManager().freeBetFromId(freeBetId);
		if(freeBet != null) {
			bet.state().setFreeBetId(freeBet);
		}
	}

	@Override
	public void clearSingleFreeBet(@Nonnull String betId) {
		// No-op when the bet is not on the betslip or carries no free bet.
		Bet bet = mClient.getBetslip().getBet(betId);
		if(bet !=null && !Strings.isNullOrEmpty(bet.state().getFreeBetId())) {
			detachSingleFreeBet(bet);
		}
	}

	@Override
	public Stake clearAccaFreeBet(@Nonnull Stake currentStake) {
		if(mAccaFreeBet != null) {
			return detachAccaFreeBet();
		}
		return currentStake;
	}

	@Override
	@Nonnull
	public String getAccaFreeBetId() {
		// Empty string rather than null when no accumulator free bet is attached.
		return mAccaFreeBet == null ? "" : mAccaFreeBet.freeBetId;
	}
	
	@Override
	public void detachSingleFreeBet(@Nonnull Bet bet) {
		ISettings settings = mClient.getUserDataManager().getSettings();
		BigDecimal defValue = settings == null ? BigDecimal.ZERO : settings.getDefaultStake();
		// The id is read before clearFreeBetId resets the bet to the default stake, so it can
		// still be reported as detached.
		String freeBetId = bet.state().getFreeBetId();
		bet.state().clearFreeBetId(defValue);
		mClient.getBonusManager().bonusDetached(freeBetId);
	}
}
