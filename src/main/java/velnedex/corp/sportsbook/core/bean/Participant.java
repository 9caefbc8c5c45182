/*
 * Reads a participant from a JSON object with Jackson's streaming parser and holds its id, name,
 * colour and optional race data. Race-related field names go into a nested HorseData that is
 * created only when the first such field appears, so getHorseData returns null for participants
 * that sent none. The sort comparators rely on that null to push such participants last. They also
 * rely on a jersey number of zero, the default when the field is absent, to mean no number.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Formatter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Participant {

	private static final String STATUS_NON_RUNNER = "NON_RUNNER";

	private String id;
	private String name;
	private int color;
	private HorseData horseData;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public HorseData getHorseData() {
		return horseData;
	}

	/**
	 * True only when horse data exists and its runner status equals NON_RUNNER exactly, case
	 * included.
	 */
	public boolean nonRunner() {
		return getHorseData() != null && STATUS_NON_RUNNER.equals(getHorseData().getRunnerStatus());
	}

	/**
	 * Expects the parser just before the object's first field, typically on START_OBJECT. Each
	 * pass reads a field name, steps onto its value and then onto the next name, stopping at
	 * END_OBJECT or at the end of input.
	 */
	public static Participant parse(JsonParser json) throws IOException {
		Participant participant = new Participant();

		JsonToken current = json.nextToken();
		while(current != JsonToken.END_OBJECT && current != null) {
			String name = json.getCurrentName();
			json.nextToken();

			switch(name) {
				case "id": participant.id = json.getValueAsString(); break;
				case "name": participant.name = json.getValueAsString(); break;
				// Jackson's getValueAsInt gives 0 for a value it cannot convert, such as text or
				// null.
				case "color1": participant.color = json.getValueAsInt(); break;

				// Horse Data
				case "spotlight": participant.horseData().setSpotlight(json.getValueAsString()); break;
				case "Age": participant.horseData().setAge(json.getValueAsString()); break;
				case "Weight": participant.horseData().setWeight(json.getValueAsString()); break;
				// The OR key is stored through setQr.
				case "OR": participant.horseData().setQr(json.getValueAsString()); break;

				case "EQ": participant.horseData().setEq(json.getValueAsString()); break;

				case "jockey": participant.horseData().setJockey(json.getValueAsString()); break;
				case "trainer": participant.horseData().setTrainer(json.getValueAsString()); break;

				case "lastRacePositions": {
					// A null value leaves the list unset. Otherwise each array element up to
					// END_ARRAY is read as a string, so ["1","2"] becomes a two-item list.
					if (json.currentToken() != JsonToken.VALUE_NULL) {
						ArrayList<String> lastRacePositions = new ArrayList<>();
						while (json.nextToken() != JsonToken.END_ARRAY) {
							String position = json.getValueAsString();
							lastRacePositions.add(position);
						}
						participant.horseData().setLastRacePositions(lastRacePositions);
					}
				} break;

				case "track" : participant.horseData().setTrack(json.getValueAsString()); break;
				case "jerseyNumber" : participant.horseData().setJerseyNumber(json.getValueAsInt()); break;

				case "rule4Deduction" : participant.horseData().setRule4Deduction(json.getValueAsString()); break;
				case "runnerStatus" : participant.horseData().setRunnerStatus(json.getValueAsString()); break;

				case "silkUrl" : participant.horseData().setSilkUrl(json.getValueAsString()); break;

				case "startingPrice" : participant.horseData().setStartingPrice(json.getValueAsString()); break;
				case "resultingPosition" : participant.horseData().setResultingPosition(json.getValueAsString()); break;

				// skipChildren moves past a nested object or array, so the next nextToken lands on
				// the following field name. For a scalar value it does nothing.
				default: json.skipChildren();
			}

			current = json.nextToken();
		}

		return participant;
	}

	/**
	 * Lazily creates the horse data on first use, so every horse field of one object fills the
	 * same instance.
	 */
	private HorseData horseData() {
		if (horseData == null) {
			horseData = new HorseData();
		}

		return horseData;
	}

	public static class HorseData {
		private String spotlight;
		private String age;
		private String weight;
		private String qr;
		private String eq;
		private String jockey;
		private String trainer;
		private List<String> lastRacePositions;
		private String track;
		private int jerseyNumber;
		private String rule4Deduction;
		private String runnerStatus;
		private String silkUrl;
		private String startingPrice;
		private String resultingPosition;

		public void setSpotlight(String spotlight) {
			this.spotlight = spotlight;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public void setQr(String qr) {
			this.qr = qr;
		}

		public void setEq(String eq) {
			this.eq = eq;
		}

		public void setJockey(String jockey) {
			this.jockey = jockey;
		}

		public void setTrainer(String trainer) {
			this.trainer = trainer;
		}

		public void setLastRacePositions(List<String> lastRacePositions) {
			this.lastRacePositions = lastRacePositions;
		}

		public void setTrack(String track) {
			this.track = track;
		}

		public void setJerseyNumber(int jerseyNumber) {
			this.jerseyNumber = jerseyNumber;
		}

		public void setRule4Deduction(String rule4Deduction) {
			this.rule4Deduction = rule4Deduction;
		}

		public void setRunnerStatus(String runnerStatus) {
			this.runnerStatus = runnerStatus;
		}

		public String getSpotlight() {
			return spotlight;
		}

		public String getAge() {
			return age;
		}

		public String getWeight() {
			return weight;
		}

		public String getQr() {
			return qr;
		}

		public String getEq() {
			return eq;
		}

		public String getJockey() {
			return jockey;
		}

		public String getTrainer() {
			return trainer;
		}

		public List<String> getLastRacePositions() {
			return lastRacePositions;
		}

		public String getTrack() {
			return track;
		}

		public int getJerseyNumber() {
			return jerseyNumber;
		}

		public String getRule4Deduction() {
			return rule4Deduction;
		}

		public String getRunnerStatus() {
			return runnerStatus;
		}

		/**
		 * Joins positions with no separator: ["1","2","F"] gives "12F", and a missing list gives
		 * an empty string.
		 */
		public String getLastRacesPositionsString() {
			StringBuilder stringBuilder = new StringBuilder();
			if (lastRacePositions != null) {
				for (String places : lastRacePositions) {
					stringBuilder.append(places);
				}
			}
			return stringBuilder.toString();
		}

		public String getSilkUrl() {
			return silkUrl;
		}

		public void setSilkUrl(String silkUrl) {
			this.silkUrl = silkUrl;
		}

		/**
		 * Converts the stored UK-format price with Formatter.OddsType.UK.toEU and parses the
		 * result. Any exception from either step gives zero, which sorts first in the price
		 * comparator.
		 */
		public BigDecimal getStartingPriceDecimal() {
			try {
				return new BigDecimal(Formatter.OddsType.UK.toEU(startingPrice));
			} catch (Exception e) {
				return BigDecimal.ZERO;
			}
		}

		public String getStartingPrice() {
			return startingPrice;
		}

		public void setStartingPrice(String startingPrice) {
			this.startingPrice = startingPrice;
		}

		public String getResultingPosition() {
			return resultingPosition;
		}

		public void setResultingPosition(String resultingPosition) {
			this.resultingPosition = resultingPosition;
		}
	}
}
