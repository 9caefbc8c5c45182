/*
 * Models the four ways a betslip can be placed: singles, one accumulator, system multiples, and a
 * your-bet built elsewhere. Each constant carries a key, the bet types it places, a minimum pick
 * count, and a summary builder and request builder. Each constant overrides the abstract methods
 * to work out possible winnings, total odds, total stake and bet count from the betslip model.
 * Callers find a mode with byKey or bySBTKey and then call these methods. The methods read the
 * model and do not change it; pick-count checks go through validatePickedPicksNumber.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.AccaSummaryBuilder;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.SingleSummaryBuilder;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.SummaryBuilder;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.SystemSummaryBuilder;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.YourBetSummaryBuilder;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum BetPlacementMode {
	
	/**
	 * call for ALL the singles of the series
	 */
	SINGLE("single", new BetType[]{BetType.SINGLE}, 1, new SingleSummaryBuilder(), new SingleRequestBuilder()) {
		@Override
		public String possibleWinnings(@Nonnull final IBetslipModel model) {
			BigDecimal possibleWinnings = BigDecimal.ZERO;
			for (final Bet bet : model.picked()) {
				final Stake stake = bet.state().tempStake();
				BigDecimal beatPosWinnings = bet.state().getOdds().current().value.multiply(stake.getStake());
				if(bet.state().isEachWayChecked()) {
					beatPosWinnings = beatPosWinnings.add(bet.state().getEwOdds().value.multiply(stake.getStake()));
				}
				if(stake.isFreeBet()) {
					beatPosWinnings = beatPosWinnings.subtract(stake.getStake());
				}
				beatPosWinnings = Formatter.roundPossibleWinnings(beatPosWinnings);
				possibleWinnings = possibleWinnings.add(beatPosWinnings);
			}
			return Formatter.formatPossibleWinnings(possibleWinnings);
		}

		@Override
		public BigDecimal possibleWinnings(@Nonnull final IBaseBetslipModel model, @Nonnull final Stake stake, final boolean ewChecked) {
			BigDecimal possibleWinnings = BigDecimal.ZERO;
			for (final Bet bet : model.picked()) {
				BigDecimal beatPosWinnings = bet.state().getOdds().current().value.multiply(stake.getStake());
				if(bet.state().isEachWayChecked()) {
					beatPosWinnings = beatPosWinnings.add(bet.state().getEwOdds().value.multiply(stake.getStake()));
				}
				if(stake.isFreeBet()) {
					beatPosWinnings = beatPosWinnings.subtract(stake.getStake());
				}
				beatPosWinnings = Formatter.roundPossibleWinnings(beatPosWinnings);
				possibleWinnings = possibleWinnings.add(beatPosWinnings);
			}
			return possibleWinnings;
		}

		@Override
		int numberOfBets(@Nonnull final IBetslipModel model) {
			int numberOfBets = 0;
			for (final Bet bet : model.picked()) {
				// Adds each picked bet's count, so one pick can stand for several bets.
				numberOfBets += bet.getCount();
			}
			return numberOfBets;
		}

		@Override
		public BigDecimal totalOdds(@Nonnull final IBetslipModel model) {
			BigDecimal totalOdds = BigDecimal.ZERO;
			for (final Bet bet : model.picked()) {
				// Single odds are added, not multiplied, because each single is settled on its
				// own.
				totalOdds = totalOdds.add(bet.state().getOdds().current().value);
			}
			return totalOdds;
		}

		@Override
		BigDecimal totalStake(@Nonnull final IBetslipModel model, final boolean freeBet) {
			Stake stake;
			BigDecimal bdStake = BigDecimal.ZERO;
			for (final Bet bet : model.picked()) {
                // In the quick betslip state the temp stake is used; otherwise the committed stake
                // is used.
                if (model.state() == BetslipState.QUICK) {
					stake = bet.state().tempStake();
				} else {
					stake = bet.state().stake();
				}
				// Only stakes whose free flag matches freeBet are added. Each bet adds its stake
				// times its count, plus one extra stake when each-way is on; that extra stake is
				// not multiplied by the count. For example, stake 5, count 2 and each-way give 10
				// + 5 = 15.
				if (stake.isFreeBet() == freeBet) { // total stake for real or free bets
                    bdStake = bdStake.add(stake.getStake().multiply(BigDecimal.valueOf(bet.getCount())))
                            .add(bet.state().isEachWayChecked() ? stake.getStake() : BigDecimal.valueOf(0));
                }
			}
			return bdStake;
		}

		@Override
		List<Bet> filterPicked(final Collection<Bet> picks) {
			final List<Bet> picked = new ArrayList<Bet>();
			// Keeps every picked bet whatever its type, unlike the default filter, which also
			// requires TYPE_REGULAR.
			CollectionUtils.filterItems(picks, picked, bet -> bet.state().picked());
			return picked;
		}
	},


	/**
	 * call for whole series as one
	 */
	ACCA("acca", new BetType[]{BetType.ACCA}, 2, new AccaSummaryBuilder(), new AccaRequestBuilder()) {
		@Override
		public String possibleWinnings(@Nonnull final IBetslipModel model) {
			// Uses the combo stake and the acca each-way flag, then formats the result for
			// display.
			return Formatter.formatPossibleWinnings(possibleWinnings(model, model.stakeCombo(), model.getAccaEWChecked()));
		}

		@Override
		public BigDecimal possibleWinnings(@Nonnull final IBaseBetslipModel model, @Nonnull final Stake stake, final boolean ewChecked) {
			BigDecimal possibleWinnings = BigDecimal.ZERO;

			BigDecimal totalOdds  = Constants.INVALID_ODDS;
			// With each-way off, the each-way product starts at zero, so it stays zero and adds
			// nothing to the winnings.
			BigDecimal ewOdds     = ewChecked ? Constants.INVALID_ODDS : BigDecimal.ZERO;

			for (final Bet bet : model.picked()) {
				totalOdds = totalOdds.multiply(bet.state().getOdds().current().value);
				ewOdds    = ewOdds.multiply(bet.state().getEwOdds().value);

			}
			// Both odds products are rounded with roundTotalOdds_8 before they are multiplied by
			// the stake. The sum is rounded again, and only after that is a free stake taken off.
			possibleWinnings = possibleWinnings.add(Formatter.roundTotalOdds_8(totalOdds).multiply(stake .getStake()))
											   .add(Formatter.roundTotalOdds_8(ewOdds)   .multiply(stake.getStake()));

			possibleWinnings = Formatter.roundPossibleWinnings(possibleWinnings);

			possibleWinnings = (stake).isFreeBet() ? possibleWinnings.subtract(stake.getStake()) : // we shouldn't count free
			possibleWinnings;																	// stake as a win
			return possibleWinnings;
		}

		@Override
		public BigDecimal totalOdds(@Nonnull final IBetslipModel model) {
			BigDecimal totalOdds = Constants.INVALID_ODDS;
			for (final Bet bet : model.picked()) {
				totalOdds = totalOdds.multiply(bet.state().getOdds().current().value);
			}
			// Uses the same running product as the winnings, but rounds it with roundTotalOdds_2
			// instead.
			return Formatter.roundTotalOdds_2(totalOdds);
		}

		@Override
		BigDecimal totalStake(@Nonnull final IBetslipModel model, final boolean freeBet) {
			// An each-way acca stakes the combo amount twice, so a stake of 10 gives 20.
			BigDecimal stake = model.getAccaEWChecked() ? model.stakeCombo().getStake().multiply(BigDecimal.valueOf(2)) :
					model.stakeCombo().getStake();
			// Returns zero when the combo stake's free flag is not the kind asked for.
			return model.stakeCombo().isFreeBet() != freeBet ? BigDecimal.ZERO : stake;
		}

		@Override
		int numberOfBets(@Nonnull final IBetslipModel model) {
			// An accumulator is always counted as one bet, however many picks it holds.
			return 1;
		}
	},


	/**
	 * call for ALL selections of selected types
	 */
	SYSTEM("multiples", new BetType[]{
			BetType.SINGLE,
			BetType.TWO_FOLDS,
			BetType.THREE_FOLDS,
			BetType.FOUR_FOLDS,
			BetType.FIVE_FOLDS,
			BetType.SIX_FOLDS,
			BetType.SEVEN_FOLDS,
			BetType.TRIXIE,
			BetType.PATENT,
			BetType.YANKEE,
			BetType.CANADIAN,
			BetType.HEINZ,
			BetType.LUCKY_15,
			BetType.LUCKY_31,
			BetType.LUCKY_63
	}, 2, new SystemSummaryBuilder(), new SystemRequestBuilder()) {
		@Override
		public String possibleWinnings(@Nonnull final IBetslipModel model) {
			// Reads winnings already stored per system type in systemTypes and counts only types
			// whose stake is above INVALID_STAKE. For SINGLE, each wager is rounded and added
			// separately. For the other types, the type's winnings are added and the running total
			// is rounded again.
			BigDecimal possibleWinnings = BigDecimal.ZERO;
            for (Map.Entry<BetType, BetType.Data> entry: model.systemTypes().entrySet()) {
                BetType.Data data = entry.getValue();
                if (data.stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) { // System picked
                    if (entry.getKey() == BetType.SINGLE) {
                        for (BetType.Data singleData : data.wagers) { // count winnings of each single type
                            possibleWinnings = possibleWinnings.add(
                                    Formatter.roundPossibleWinnings(singleData.possibleWinnings.add(singleData.ewPossibleWinnings)));
                        }
                    } else {
                        possibleWinnings = Formatter.roundPossibleWinnings(possibleWinnings.add(data.possibleWinnings)
                                                                .add(data.ewPossibleWinnings));
                    }
                }
            }
			return Formatter.formatPossibleWinnings(possibleWinnings);
		}

		@Override
		public BigDecimal possibleWinnings(@Nonnull final IBaseBetslipModel model, @Nonnull final Stake stake, final boolean ewChecked) {
			return BigDecimal.ZERO;
		}

		@Override
		int numberOfBets(@Nonnull final IBetslipModel model) {
			int numberOfBets = 0;
			for (Map.Entry<BetType, BetType.Data> entry: model.systemTypes().entrySet()) {
				BetType.Data data = entry.getValue();
				// The threshold here is stakeMinimalSystem, while the winnings and odds methods
				// use INVALID_STAKE. Each qualifying type adds its number of combinations.
				if (data.stake.getStake().compareTo(model.stakeMinimalSystem()) >= 0) {
					numberOfBets += data.combinations.size();
				}
			}
			return numberOfBets;
		}

		@Override
		public BigDecimal totalOdds(@Nonnull final IBetslipModel model) {
			BigDecimal totalOdds = BigDecimal.ZERO;
            if(!model.systemTypes().isEmpty()){
                for (Map.Entry<BetType, BetType.Data> entry: model.systemTypes().entrySet()) {
                    if (entry.getValue().stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                        // Adds the stored total odds of each staked system type.
                        totalOdds = totalOdds.add(entry.getValue().totalOdds);
                    }
                }
            }
			return totalOdds;
		}

		@Override
		BigDecimal totalStake(@Nonnull final IBetslipModel model, final boolean freeBet) {
			BigDecimal totalStake = BigDecimal.ZERO;
			for (Map.Entry<BetType, BetType.Data> entry: model.systemTypes().entrySet()) {
				BetType.Data data = entry.getValue();
				Stake stake = data.stake;
				 // Calculate total that will be used in bets placement
				if (stake.getStake().compareTo(model.stakeMinimalSystem()) >= 0 && stake.isFreeBet() == freeBet) {
					BigDecimal total = stake.getStake().multiply(BigDecimal.valueOf(data.combinations.size()));
					if (model.getSystemEWChecked(entry.getKey())) {
						total = total.multiply(BigDecimal.valueOf(2));
					}
					totalStake = totalStake.add(total);
				}
			}
			return totalStake;
		}

		// Starts the allowed range from SINGLE's minimum and the model's maximum, then widens it
		// with the minimum and maximum of each staked type. The maximum can only grow from
		// model.maxNumber, never shrink.
		@Override int validatePickedPicksNumber(@Nonnull final IBetslipModel model, @Nonnegative final int number) {
			final Map<BetType, BetType.Data> systemTypes = model.systemTypes();

			int minNumber = BetType.SINGLE.mMinNumber;
			int maxNumber = model.maxNumber();

			for (final BetType type : systemTypes.keySet()) {
                if (systemTypes.get(type).stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                    if (maxNumber < type.mMaxNumber) {
                        maxNumber = type.mMaxNumber;
                    }
                    if (minNumber > type.mMinNumber) {
                        minNumber = type.mMinNumber;
                    }
                }
			}

			if (number < minNumber) {
				return NUMBER_SHORTAGE;
			} else if (number > maxNumber) {
				return NUMBER_EXCEEDING;
			}
			return NUMBER_NUF;
		}
	},

	YOUR_BET("YOURBET", new BetType[]{BetType.YOURBET}, 2, new YourBetSummaryBuilder(), new YourBetRequestBuilder()) {
		@Override
		public String possibleWinnings(@Nonnull final IBetslipModel model) {
			// Your-bet figures come from the context's bet builder, not from the betslip's picks.
			return model.getContext().getBetBuilder().possibleWinnings();
		}

		@Override
		public BigDecimal possibleWinnings(@Nonnull final IBaseBetslipModel model, @Nonnull final Stake stake, final boolean ewChecked) {
			// Parses the model's winnings string as formatted in the system locale; text that is
			// not a number throws NumberFormatException.
			return Formatter.parseLocaleDependentDouble(model.possibleWinnings());
		}

		@Override
		public BigDecimal totalOdds(@Nonnull final IBetslipModel model) {
			return model.getContext().getBetBuilder().totalOdds();
		}

		@Override
		BigDecimal totalStake(@Nonnull final IBetslipModel model, final boolean freeBet) {
			// The stake is the bet builder's combo stake; zero is returned when its free flag does
			// not match freeBet.
			final Stake stake = model.getContext().getBetBuilder().stakeCombo();
			return stake.isFreeBet() != freeBet ? BigDecimal.ZERO : stake.getStake();
		}

		@Override
		List<Bet> filterPicked(final Collection<Bet> picks) {
			// Copies every pick, picked or not, into a new list.
			return new ArrayList<Bet>(picks);
		}

		@Override
		int numberOfBets(@Nonnull final IBetslipModel model) {
			// A your-bet is placed as a single bet.
			return 1;
		}
	};

	/**
	 * Result codes of the pick-count checks: -1 means too few picks, 0 means within range, 1 means
	 * too many.
	 */
	final static int NUMBER_SHORTAGE = -1;
	final static int NUMBER_NUF      = 0;
	final static int NUMBER_EXCEEDING= 1;

	public final String      mKey;
	public final BetType[]     mBetTypes;
	/**
	 * Lower bound used by validatePicksNumber; the SYSTEM override takes its bounds from the
	 * BetType values instead.
	 */
	public final int           mMinNumber;
	public final SummaryBuilder mSummaryBuilder;
	public final RequestBuilder mRequestBuilder;

	BetPlacementMode(@Nonnull final String key, @Nonnull final BetType[] types, @Nonnegative final int minNumber,
	                 @Nonnull final SummaryBuilder summaryBuilder, @Nonnull final RequestBuilder requestBuilder) {
		this.mKey            = key;
		this.mBetTypes        = types;
		this.mMinNumber       = minNumber;
		this.mSummaryBuilder  = summaryBuilder;
		this.mRequestBuilder  = requestBuilder;
	}

	/**
	 * Validates number of picks
	 * @param maxNumber maximum allowed number
	 * @param number that we want to validate
	 * @return code of validate result
	 */
	final int validatePicksNumber(@Nonnegative final int maxNumber, @Nonnegative final int number) {
		// For example, with mMinNumber 2 and maxNumber 5, a count of 1 gives NUMBER_SHORTAGE, 6
		// gives NUMBER_EXCEEDING, and 2 to 5 gives NUMBER_NUF.
		if (number < mMinNumber) {
			return NUMBER_SHORTAGE;
		} else if (number > maxNumber) {
			return NUMBER_EXCEEDING;
		}
		return NUMBER_NUF;
	}
	/**
	 * Validates number of picks
	 * @param model BetslipModel that should be validated
	 * @param number that we want to validate
	 * @return code of validate result
	 */
	int validatePickedPicksNumber(@Nonnull final IBetslipModel model, final int number){
		return validatePicksNumber(model.maxNumber(), number);
	}

	/**
	 * Filters picks and make list from them
	 * @param picks all picks of Betslip
	 * @return list of picks intended to the type
	 */
	List<Bet> filterPicked(final Collection<Bet> picks){
		final List<Bet> filteredPicks = new ArrayList<Bet>();
		// The default filter, used by ACCA and SYSTEM, keeps only picked bets of the regular type.
		CollectionUtils.filterItems(picks, filteredPicks, bet -> bet.state().picked() && bet.getType() == Bet.TYPE_REGULAR);
		return filteredPicks;
	}

	@Nullable
	public static BetPlacementMode byKey(final String key) {
		// Compares with mKey ignoring case, so SYSTEM matches "multiples". Returns null when no
		// mode matches, including for a null key.
		for (final BetPlacementMode hopper : values()) {
			if (hopper.mKey.equalsIgnoreCase(key)) {
				return hopper;
			}
		}
		return null;
	}

	@Nullable
	public static BetPlacementMode bySBTKey(final String key) {
		// Maps keys in the other scheme ("single", "combo", "system"). YOUR_BET has no key here,
		// so it cannot be found this way.
		if("single".equalsIgnoreCase(key)) {
			return SINGLE;
		} else if("combo".equalsIgnoreCase(key)){
			return ACCA;
		} else if("system".equalsIgnoreCase(key)){
			return SYSTEM;
		}
		return null;
	}

	public static String SBTKeyByMode(@Nonnull final BetPlacementMode mode){
		switch (mode) {
			case SINGLE:
				return ("single").toUpperCase();
			case ACCA:
				return ("combo").toUpperCase();
			case SYSTEM:
				return ("system").toUpperCase();
			case YOUR_BET:
				return ("YOURBET").toUpperCase();
			default:
				return null;
		}
	}

	public abstract String        possibleWinnings(@Nonnull final IBetslipModel model);
	public abstract BigDecimal    possibleWinnings(@Nonnull final IBaseBetslipModel model, @Nonnull final Stake stake, final boolean ewChecked);
	public abstract BigDecimal    totalOdds(@Nonnull final IBetslipModel model);
	abstract BigDecimal    totalStake(@Nonnull final IBetslipModel model, final boolean freeBet);
	abstract int    numberOfBets(@Nonnull final IBetslipModel model);
}
