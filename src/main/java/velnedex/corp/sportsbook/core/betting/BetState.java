/*
 * Holds the changeable state of one betslip bet: its stake and temp stake, odds keyed by boost id,
 * each-way odds and flag, pick flag, free-bet id, errors and messages. Both stakes start as the
 * same object, and setting or clearing a free bet replaces both. Errors and messages are kept in
 * synchronized sorted sets, so error() and message() return the first entry in sort order. Fields
 * are package-private and are set directly by classes in the same package.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Bonus;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BetState {

	boolean eachWayChecked;

	BigDecimal possibleWinnings;

	boolean picked       = true; //default value is TRUE
	boolean xFoldsCalculable = true;// default value is TRUE

	boolean          suspended = false;
	final Set<Error.Type> errorsSet;
	final Set<BetMessage> messagesSet;

	Stake     stake, tempStake;
	boolean   inPlay;
	String    scoreboard;

	private final Map<String, OddsData> odds;
	private Odds ewOdds;

	String attachedBoosterID;
	String freeBetId;

	Set<String> comboPreventedIDs;

	boolean isComboAllowed;
	boolean isSystemAllowed;

	BetState(
			final Stake stake,
			final boolean inPlay,
			final String scoreboard,
			final Map<String, OddsData> odds,
			final Odds ewOdds
	) {
		// TreeSet keeps its elements in natural order, so error() and message() always see the
		// smallest entry; the synchronized wrapper guards single calls, not iteration.
		errorsSet       = Collections.synchronizedSet(new TreeSet<>());
		messagesSet     = Collections.synchronizedSet(new TreeSet<>());
		this.stake      = stake;
		this.tempStake  = stake;
		this.inPlay     = inPlay;
		this.scoreboard = scoreboard;
		this.odds       = odds;
		this.ewOdds     = ewOdds;

		attachedBoosterID = "";
		freeBetId         = "";

		// Stays an empty set, which cannot be changed, until another set is assigned.
		comboPreventedIDs = Collections.emptySet();

		isComboAllowed  = true;
		isSystemAllowed = true;
	}

	public boolean inPlay() {
		return inPlay;
	}

	public boolean picked() {
		return picked;
	}

	public boolean suspended() {
		return suspended;
	}

	public boolean expired() {
		return errorsSet.contains(Error.Type.SELECTION_EXPIRED) || errorsSet.contains(Error.Type.EVENT_EXPIRED);
	}

	public Stake stake() {
		return stake;
	}

	public Stake tempStake() {
		return tempStake;
	}

	@Nullable
	public String scoreboard() {
		return scoreboard;
	}

	public OddsData getOdds(final String boostID) {
		return odds.get(boostID);
	}

	public OddsData getOdds() {
		// Returns the first value in the map's iteration order, and throws NoSuchElementException
		// if the map is empty.
		return odds.values().iterator().next(); // default
	}

	String attachedBoostID() {
		return attachedBoosterID;
	}

	public String getFreeBetId() {
		return freeBetId;
	}

	void setFreeBetId(@Nonnull final Bonus bonus) {
		freeBetId = bonus.getBonusId();
		// A free bet sets both stakes to the bonus amount, marked as free.
		stake     = new Stake(bonus.getAmount(), true);
		tempStake = new Stake(bonus.getAmount(), true);
	}

	void clearFreeBetId(final BigDecimal stakeAmount) {
		freeBetId = "";
		// Clearing puts back a real stake of the given amount in both stakes.
		stake = new Stake(stakeAmount, false);
		tempStake = new Stake(stakeAmount, false);
	}

	boolean setEachWayChecked(final boolean ewChecked) {
			// The exclusive-or is true only when the new value differs; the return value tells
			// whether anything changed.
			if (eachWayChecked ^ ewChecked) { // if checked is not equal(changed)
				eachWayChecked = ewChecked;
				return true;
			}
			return false;
	}

	public boolean isEachWayChecked() {
		return eachWayChecked;
	}

	Odds getEwOdds() {
		return ewOdds;
	}

	void setEwOdds(final Odds ewOdds) {
		this.ewOdds = ewOdds;
	}

	public BigDecimal possibleWinnings() {
		return possibleWinnings;
	}

	BigDecimal getEwPossibleWinnings() {
		// Uses the temp stake, not the committed stake.
		return ewOdds.value.multiply(tempStake.getStake());
	}

	public boolean hasEachWay() {
		// Each-way counts as available only when each-way odds are present and greater than zero.
		return ewOdds != null && ewOdds.value.compareTo(BigDecimal.ZERO) > 0;
	}

	void addError(@Nonnull final Error.Type errorType) {
		errorsSet.add(errorType);
	}

	@Nullable
	public Error.Type error() {
		return errorsSet.isEmpty() ? null : errorsSet.iterator().next();
	}

	void addMessage(@Nonnull final BetMessage message) {
		messagesSet.add(message);
	}

	@Nullable
	public BetMessage message() {
		return messagesSet.isEmpty() ? null : messagesSet.iterator().next();
	}

}
