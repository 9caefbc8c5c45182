/*
 * Builds comparators that order an event's selections for display, either by price or by number.
 * Each enum constant picks a comparator class from the event passed in, and that comparator keeps
 * the event to look up participants and their horse data. The price ordering falls back to the
 * plain odds comparison, to the number comparator for starting-price selections before the race is
 * off, and to participants' starting prices after it. The shared helpers at the bottom break ties
 * by selection name and by jersey number, with a jersey number of zero sorting last.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.bean.Participant.HorseData;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Sports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

public enum MarketSortOrder {

	BY_PRICE {
		@Override
		public Comparator<Selection> getComparatorForEvent(Event event) {
			return new SortByPriceWithStartingPriceComparator(event);
		}
	},

	BY_NUMBER {
		@Override
		public Comparator<Selection> getComparatorForEvent(Event event) {
			if (event.getSport() == Sports.Greyhounds) {
				// Every pair compares equal, so a stable sort keeps greyhound selections in the
				// order they were given.
				return (selection, selection1) -> 0;
			} else if ("VIRTUAL_GREYHOUNDS".equals(event.getSubSportId())) {
				return new SortByTrackComparator(event);
			} else {
				return new SortByNumberComparator(event);
			}
		}
	}

	;

	/**
	 * Built once when the enum loads. valuesAsList returns this same mutable list on every call,
	 * so a change one caller makes is seen by all later callers.
	 */
	private static final List<MarketSortOrder> mValuesList = new ArrayList<>(Arrays.asList(values()));

	public static List<MarketSortOrder> valuesAsList() {
		return mValuesList;
	}

	public abstract Comparator<Selection> getComparatorForEvent(Event event);

	/**
	 * Orders live selections before suspended ones, then by ascending odds value, then by name. If
	 * either selection has no odds, the pair is compared by name only.
	 */
	private static class SortByPriceComparator implements Comparator<Selection> {

		@Override
		public int compare(@Nonnull Selection selection_1, @Nonnull Selection selection_2) {
			if (selection_1.isSuspended() && !selection_2.isSuspended()) {
				return 1;
			} else if (!selection_1.isSuspended() && selection_2.isSuspended()) {
				return -1;
			}

			Odds price1 = selection_1.getOdds();
			Odds price_2 = selection_2.getOdds();

			if (price1 == null || price_2 == null) {
				return compareBySelectionName(selection_1, selection_2);
			}

			int comparisonResult = price1.value.compareTo(price_2.value);
			if (comparisonResult == 0) {
				return compareBySelectionName(selection_1, selection_2);
			}
			return comparisonResult;
		}

	}

	private static class SortByPriceWithStartingPriceComparator implements Comparator<Selection> {

		private Comparator<Selection> defaultComparator = new SortByPriceComparator();

		private Comparator<Selection> sortByNumberComparator;

		private Event event;

		private boolean raceOff;

		/**
		 * raceOff is read once here, so a comparator built before the race goes off keeps sorting
		 * as if it had not.
		 */
		SortByPriceWithStartingPriceComparator(Event event) {
			this.sortByNumberComparator = new SortByNumberComparator(event);
			this.event = event;
			this.raceOff = event.isRaceOff();
		}

		@Override
		public int compare(@Nonnull Selection selection1, @Nonnull Selection selection2) {
			// Unnamed favourites are pushed after every other selection.
			if (selection1.isUnnamedFavourites(event)) {
				return 1;
			}
			if (selection2.isUnnamedFavourites(event)) {
				return -1;
			}

			// Selections without odds come before those with odds. Between two such selections,
			// ones with horse data come first, ordered by jersey number, and ones without fall
			// back to name order.
			if (selection1.isWithoutOdds()) {
				if (selection2.isWithoutOdds()) {
					final Participant participant1 = event.getParticipant(selection1.getParticipantId());
					final Participant participant2 = event.getParticipant(selection2.getParticipantId());
					final HorseData horseData1 = participant1 == null ? null : participant1.getHorseData();
					final HorseData horseData2 = participant2 == null ? null : participant2.getHorseData();
					if (horseData1 == null) {
						if (horseData2 == null) {
							return compareBySelectionName(selection1, selection2);
						} else {
							return 1;
						}
					} else {
						if (horseData2 == null) {
							return -1;
						} else {
							return compareByJerseyNumber(horseData1, horseData2);
						}
					}
				} else {
					return -1;
				}
			} else {
				if (selection2.isWithoutOdds()) {
					return 1;
				}
			}

			if (!selection1.isStartingPriceOdds() && !selection2.isStartingPriceOdds()) { // both not SP
				return defaultComparator.compare(selection1, selection2);
			} else {
				// Once the race is off, the participants' starting prices decide the order, and a
				// missing participant or horse data sorts last. An unparseable starting price reads as zero, so
				// it sorts first.
				if (raceOff) {
					Participant participant1 = event.getParticipant(selection1.getParticipantId());
					Participant participant2 = event.getParticipant(selection2.getParticipantId());

					if (participant1 == null || participant1.getHorseData() == null) {
						return 1;
					}
					if (participant2 == null || participant2.getHorseData() == null) {
						return -1;
					}

					BigDecimal startingPriceDecimal1 = participant1.getHorseData().getStartingPriceDecimal();
					BigDecimal startingPriceDecimal2 = participant2.getHorseData().getStartingPriceDecimal();

					return startingPriceDecimal1.compareTo(startingPriceDecimal2);
				} else {
					// Before the race is off, two starting-price selections are ordered by number,
					// and a starting-price selection goes after any selection with a fixed price.
					if (selection1.isStartingPriceOdds() && selection2.isStartingPriceOdds()) {
						return sortByNumberComparator.compare(selection1, selection2);
					}

					if (selection1.isStartingPriceOdds()) {
						return 1;
					}
					return -1;
				}
			}
		}

	}

	/**
	 * Used for virtual greyhounds. Unnamed favourites go last, and a pair missing a participant or
	 * horse data is compared by name. Otherwise the track strings are compared as text, so "10"
	 * sorts before "2".
	 */
	private static class SortByTrackComparator implements Comparator<Selection> {

		private Event event;

		SortByTrackComparator(Event event) {
			this.event = event;
		}

		@Override
		public int compare(@Nonnull Selection selection1, @Nonnull Selection selection2) {
			if (selection1.isUnnamedFavourites(event)) {
				return 1;
			}
			if (selection2.isUnnamedFavourites(event)) {
				return -1;
			}

			final Participant participant1 = event.getParticipant(selection1.getParticipantId());
			final Participant participant2 = event.getParticipant(selection2.getParticipantId());
			if(participant1 == null || participant2 == null) {
				return compareBySelectionName(selection1, selection2);
			}

			final HorseData horseData1 = participant1.getHorseData();
			final HorseData horseData2 = participant2.getHorseData();
			if(horseData1 == null || horseData2 == null) {
				return compareBySelectionName(selection1, selection2);
			}

			return horseData1.getTrack().compareTo(horseData2.getTrack());
		}

	}

	private static class SortByNumberComparator implements Comparator<Selection> {

		private Event event;

		SortByNumberComparator(Event event) {
			this.event = event;
		}

		@Override
		public int compare(@Nonnull Selection selection1, @Nonnull Selection selection2) {
			if (selection1.isUnnamedFavourites(event)) {
				return 1;
			}
			if (selection2.isUnnamedFavourites(event)) {
				return -1;
			}

			final Participant participant1 = event.getParticipant(selection1.getParticipantId());
			final Participant participant2 = event.getParticipant(selection2.getParticipantId());
			final HorseData horseData1 = participant1 == null ? null : participant1.getHorseData();
			final HorseData horseData2 = participant2 == null ? null : participant2.getHorseData();

			// A selection whose participant or horse data is missing goes after one that has it,
			// and two such selections are compared by name.
			if (horseData1 == null) {
				if (horseData2 == null) {
					return compareBySelectionName(selection1, selection2);
				} else {
					return 1;
				}
			} else {
				if (horseData2 == null) {
					return -1;
				}
			}

			// If only one is without odds, it is sorted first
			if (selection1.isWithoutOdds() ^ selection2.isWithoutOdds()) {
				return selection1.isWithoutOdds() ? -1 : 1;
			}

			int jerseyComparisonResult;
			// Jersey numbers decide next, and equal numbers, including two zeros, fall back to
			// name order.
			jerseyComparisonResult = compareByJerseyNumber(horseData1, horseData2);
			if (jerseyComparisonResult == 0) {
				return compareBySelectionName(selection1, selection2);
			}
			return jerseyComparisonResult;
		}

	}

	private static int compareBySelectionName(@Nonnull Selection selection_1, @Nonnull Selection selection_2) {
		return selection_1.getName().compareTo(selection_2.getName());
	}

	/**
	 * Treats zero as no jersey number and sorts it last. Comparing 0 with 3 gives 1, so number 3
	 * comes first, while 2 against 5 gives a negative value.
	 */
	private static int compareByJerseyNumber(@Nonnull HorseData horseData1, @Nonnull HorseData horseData2) {
		if (horseData1.getJerseyNumber() == 0) {
			return horseData2.getJerseyNumber() == 0 ? 0 : 1;
		}
		if (horseData2.getJerseyNumber() == 0) {
			return -1;
		}
		return Integer.compare(horseData1.getJerseyNumber(), horseData2.getJerseyNumber());
	}

}
