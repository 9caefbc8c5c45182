/*
 * Holds a betslip's combo restrictions and applies them to its bets. The nested Parser fills the
 * non-combinable groups, the combo- and system-disallowed ids, per-mode bet details and
 * per-selection odds from JSON. The process methods then write the rules into each Bet's state
 * through IBetslipModel, resetting flags when a set is empty. onBetRemoved keeps the sets in step
 * as legs leave, and reset empties all five collections but keeps the request time.
 */
package velnedex.corp.sportsbook.core.betting;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParserOld;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ComboPreventionData {
	/**
	 * Zero means unset: only the first nonzero time is stored, and reset does not clear it.
	 */
	private long mInitialRequestTime = 0L;

	private final Set<Set<String>> mComboPreventionData = new HashSet<Set<String>>();
	private final Set<String> mComboDisallowed = new HashSet<String>();
	private final Set<String> mSystemDisallowed = new HashSet<String>();
	private final List<BetTypeData> mBetDetails = new ArrayList<BetTypeData>();
	/**
	 * Keeps selections in parse order; a repeated id replaces the value but keeps its first
	 * position.
	 */
	final Map<String, SelectionData> mSelectionsData = new LinkedHashMap<String, SelectionData>();

	void setInitialRequestTime(long initialRequestTime) {
		if (mInitialRequestTime == 0L) {
			mInitialRequestTime = initialRequestTime;
		}
	}

	long getInitialRequestTime() {
		return mInitialRequestTime;
	}

	/**
	 * Drops the id from every group and both disallowed sets. A group that had two or more ids and
	 * is left with one is cleared, as a lone id has nothing left to conflict with.
	 */
	void onBetRemoved(final String betId) {
		if (!mComboPreventionData.isEmpty()) {
			for (Set<String> data : mComboPreventionData) {
				// Taken before removal, so a one-id group that lacked betId is not cleared.
				boolean oldWasSingle = data.size() == 1;
				CollectionUtils.removeIfFound(data, new CollectionUtils.Predicate<String>() {
					@Override
					public boolean test(String item) {
						return item.equals(betId);
					}
				});
				if (!data.isEmpty() && !oldWasSingle && data.size() <= 1) {
					data.clear();
				}
			}
		}
		mComboDisallowed.remove(betId);
		mSystemDisallowed.remove(betId);
	}

	void iterateNonCombinable(CollectionUtils.Runnable<Set<String>> action) {
		CollectionUtils.iterate(mComboPreventionData, action);
	}

	void iterateComboDisallowed(CollectionUtils.Runnable<String> action) {
		CollectionUtils.iterate(mComboDisallowed, action);
	}

	void iterateSystemDisallowed(CollectionUtils.Runnable<String> action) {
		CollectionUtils.iterate(mSystemDisallowed, action);
	}

	/**
	 * With no groups, clears comboPreventedIDs on bets that have any. Otherwise each matching
	 * picked, non-race-cast bet gets a copy of its group without ids the model lacks or holds
	 * unpicked, and without its own id when the group has several members. A bet in several groups
	 * keeps the set of the last group visited, since each visit assigns rather than merges.
	 */
	void processNonCombinable(final IBetslipModel model) {
		if (mComboPreventionData.isEmpty()) {
			CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
						@Override
						public boolean test(Bet item) {
							return !item.state().comboPreventedIDs.isEmpty();
						}
					}, new CollectionUtils.Runnable<Bet>() {
						@Override
						public void run(Bet bet) {
							bet.state().comboPreventedIDs = Collections.emptySet();
						}
					}
			);
		} else {
			iterateNonCombinable(new CollectionUtils.Runnable<Set<String>>() {
				@Override
				public void run(final Set<String> comboPreventedSet) {
					for (final String id : comboPreventedSet) {
						CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
									@Override
									public boolean test(Bet item) {
										return item.state().picked && !item.isRaceCast() && item.getId().equals(id);
									}
								}, new CollectionUtils.Runnable<Bet>() {
									@Override
									public void run(Bet bet) {
										// Copying leaves the shared group intact for the other ids
										// in this loop.
										Set<String> comboPreventedIDs = new HashSet<String>(comboPreventedSet);
										CollectionUtils.removeIfFound(comboPreventedIDs, new CollectionUtils.Predicate<String>() {
													@Override
													public boolean test(final String itemId) {
														// Reads as (size > 1 && own id) || missing ||
														// unpicked; containsID runs first, so getBet is only
														// called for ids the model holds. Example: group
														// {a,b,c} with c unpicked gives bet a the set {b}.
														return comboPreventedSet.size() > 1 && id.equals(itemId) ||
																!model.containsID(itemId) || !model.getBet(itemId).state().picked;
													}
												}
										);
										bet.state().comboPreventedIDs = comboPreventedIDs;
									}
								}
						);
					}
				}
			});
		}
	}

	/**
	 * An empty set re-enables combos on non-race-cast bets that had them off; otherwise each
	 * non-race-cast bet's flag is recomputed from membership. Race-cast bets are never changed.
	 */
	void processComboDisallowed(final IBetslipModel model) {
		if (mComboDisallowed.isEmpty()) {
			CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
						@Override
						public boolean test(Bet item) {
							return !item.isRaceCast() && !item.state().isComboAllowed;
						}
					}, new CollectionUtils.Runnable<Bet>() {
						@Override
						public void run(Bet bet) {
							bet.state().isComboAllowed = true;
						}
					}
			);
		} else {
			CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
						@Override
						public boolean test(Bet item) {
							return !item.isRaceCast();
						}
					}, new CollectionUtils.Runnable<Bet>() {
						@Override
						public void run(Bet bet) {
							bet.state().isComboAllowed = !mComboDisallowed.contains(bet.getId());
						}
					}
			);
		}
	}

	/**
	 * Same scheme as processComboDisallowed, applied to isSystemAllowed.
	 */
	void processSystemDisallowed(final IBetslipModel model) {
		if (mSystemDisallowed.isEmpty()) {
			CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
						@Override
						public boolean test(Bet item) {
							return !item.isRaceCast() && !item.state().isSystemAllowed;
						}
					}, new CollectionUtils.Runnable<Bet>() {
						@Override
						public void run(Bet bet) {
							bet.state().isSystemAllowed = true;
						}
					}
			);
		} else {
			CollectionUtils.doIfFound(model.allBets(), new CollectionUtils.Predicate<Bet>() {
						@Override
						public boolean test(Bet item) {
							return !item.isRaceCast();
						}
					}, new CollectionUtils.Runnable<Bet>() {
						@Override
						public void run(Bet bet) {
							bet.state().isSystemAllowed = !mSystemDisallowed.contains(bet.getId());
						}
					}
			);
		}
	}

	public void reset() {
		mComboPreventionData.clear();
		mComboDisallowed.clear();
		mSystemDisallowed.clear();
		mBetDetails.clear();
		mSelectionsData.clear();
	}

	/**
	 * Only the three restriction sets count; bet details and selections are ignored.
	 */
	public boolean isEmpty() {
		return mComboPreventionData.isEmpty() && mComboDisallowed.isEmpty() && mSystemDisallowed.isEmpty();
	}

	@Nonnull
	public List<BetTypeData> getBetDetails() {
		// Returns the live list, so changes made by callers affect this object.
		return mBetDetails;
	}

	@Nullable
	public BetTypeData getBetDetailsByMode(final BetPlacementMode mode) {
		return CollectionUtils.findItem(mBetDetails, new CollectionUtils.Predicate<BetTypeData>() {
			@Override
			public boolean test(BetTypeData item) {
				return item.betPlacementMode == mode;
			}
		});
	}

	@Nullable
	SelectionData getSelectionData(@Nonnull String id) {
		return mSelectionsData.get(id);
	}

	private void addSelectionData(SelectionData selectionData) {
		mSelectionsData.put(selectionData.id, selectionData);
	}

	/**
	 * Each named ValueReader handles one JSON field and writes straight into the private
	 * collections of the result being built.
	 */
	public static class Parser extends GatewayCommonParserOld<ComboPreventionData> {
		@Nonnull
		private final Formatter.OddsType mOddsType;

		public Parser(@Nonnull IClientContext context, @Nonnull Formatter.OddsType oddsType) {
			super(context, null);
			mOddsType = oddsType;
		}

		@Override
		protected ComboPreventionData parseData(JsonParser jp) {
			final ComboPreventionData result = new ComboPreventionData();
			try {
				// The value is an array of string arrays: the outer nextToken lands on each inner
				// START_ARRAY or the closing END_ARRAY, and the inner loop collects ids. Equal
				// groups collapse in the set of sets.
				JacksonParser.parseObject(jp, new JacksonParser.ValueReader("nonCombinableSelectionGroups") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							Set<String> dataItem = new HashSet<String>();
							while (jp.nextToken() != JsonToken.END_ARRAY) {
								dataItem.add(jp.getText());
							}
							result.mComboPreventionData.add(dataItem);
						}
					}
				}, new JacksonParser.ValueReader("comboDisallowed") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							result.mComboDisallowed.add(jp.getText());
						}
					}
				}, new JacksonParser.ValueReader("systemDisallowed") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							result.mSystemDisallowed.add(jp.getText());
						}
					}
				}, new JacksonParser.ValueReader("betDetails") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// One-element arrays let the anonymous readers store fields that
							// arrive in any order.
							final BetPlacementMode[] placementMode = {null};
							final BetType[] betType = {null};
							final Stake[] maxStake = {null};
							final BigDecimal[] comboBonusPercentage = {null};
							JacksonParser.parseObject(jp,
												new JacksonParser.ValueReader("type") {
													@Override
													public void parseValue(JsonParser jp) throws IOException {
														placementMode[0] = BetPlacementMode.bySBTKey(jp.getValueAsString());
													}
												},
												new JacksonParser.ValueReader("systemType") {
													@Override
													public void parseValue(JsonParser jp) throws IOException {
														betType[0] = BetType.typeByName(jp.getValueAsString());
													}
												},
												new JacksonParser.ValueReader("maxStake") {
													@Override
													public void parseValue(JsonParser jp) throws IOException {
														maxStake[0] = new Stake(new BigDecimal(jp.getValueAsString()), false);
													}
												},
												new JacksonParser.ValueReader("comboBonusPercentage") {
													@Override
													public void parseValue(JsonParser jp) throws IOException {
														comboBonusPercentage[0] = new BigDecimal(jp.getValueAsString());
													}
												}
							);
							// Entries whose type gave no placement mode are dropped. ACCA and
							// SINGLE take their bet type from the mode, overriding systemType;
							// other modes keep the systemType result, which stays null when
							// absent.
							if (placementMode[0] != null) {
								switch (placementMode[0]) {
									case ACCA:
										betType[0] = BetType.ACCA;
										break;
									case SINGLE:
										betType[0] = BetType.SINGLE;
										break;
								}
								result.mBetDetails.add(new BetTypeData(placementMode[0], betType[0], maxStake[0], comboBonusPercentage[0]));
							}
						}
					}
				}, new JacksonParser.ValueReader("selections") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// Defaults for missing fields: empty id, INVALID_ODDS and its string
							// for the odds, no each-way odds.
							final String[] id = {""};
							final BigDecimal[] odds = {Constants.INVALID_ODDS};
							final String[] displayOdds = {Constants.INVALID_ODDS.toString()};
							final BigDecimal[] ewOdds = {null};
							JacksonParser.parseObject(jp,
									new JacksonParser.ValueReader("id") {
										@Override
										public void parseValue(JsonParser jp) throws IOException {
											id[0] = jp.getValueAsString();
										}
									},
									new JacksonParser.ValueReader("odds") {
										@Override
										public void parseValue(JsonParser jp) throws IOException {
											odds[0] = new BigDecimal(jp.getValueAsString());
										}
									},
									new JacksonParser.ValueReader("displayOdds") {
										@Override
										public void parseValue(JsonParser jp) throws IOException {
											displayOdds[0] = jp.getValueAsString();
										}
									},
									new JacksonParser.ValueReader("eachWayOdds") {
										@Override
										public void parseValue(JsonParser jp) throws IOException {
											ewOdds[0] = new BigDecimal(jp.getValueAsString());
										}
									}
							);
							result.addSelectionData(new SelectionData(id[0], odds[0], displayOdds[0], ewOdds[0], mOddsType));
						}
					}
				});
			} catch (IOException e) {
				// On IOException the partly filled result is still returned.
				e.printStackTrace();
			}
			return result;
		}
	}

	static final class SelectionData {
		@Nonnull
		final String id;
		@Nonnull
		final Odds odds;
		@Nullable
		final Odds ewOdds;
		@Nonnull
		final String displayOdds;

		private SelectionData(@Nonnull String id, @Nonnull BigDecimal odds, @Nonnull String displayOdds,
						  		@Nullable BigDecimal ewOdds, Formatter.OddsType oddsType) {
			this.id = id;

			// displayOdds becomes the EU or UK text of Odds, chosen by oddsType, with the other
			// null; any other odds type passes neither.
			String euOdds = oddsType == Formatter.OddsType.EU ? displayOdds : null;
			String ukOdds = oddsType == Formatter.OddsType.UK ? displayOdds : null;
			this.odds = new Odds(odds, euOdds, ukOdds);
			// Each-way odds are wrapped only when ObjectUtils.notNull accepts the value; otherwise
			// they stay null.
			this.ewOdds = ObjectUtils.notNull(ewOdds) ? new Odds(ewOdds) : null;
			this.displayOdds = displayOdds;
		}
	}

	static final class BetTypeData {
		final BetPlacementMode betPlacementMode;
		final BetType betType;
		final Stake maxStake;
		final BigDecimal comboBonusPercentage;

		/**
		 * Shorter constructors default maxStake to a zero Stake and the bonus percentage to null.
		 */
		BetTypeData(BetPlacementMode betPlacementMode, BetType betType) {
			this(betPlacementMode, betType, new Stake(BigDecimal.ZERO, false));
		}

		BetTypeData(BetPlacementMode betPlacementMode, BetType betType, Stake maxStake) {
			this(betPlacementMode, betType, maxStake, null);
		}

		BetTypeData(BetPlacementMode betPlacementMode, BetType betType, Stake maxStake, BigDecimal comboBonusPercentage) {
			this.betPlacementMode = betPlacementMode;
			this.betType = betType;
			this.maxStake = maxStake;
			this.comboBonusPercentage = comboBonusPercentage;
		}
	}
}
