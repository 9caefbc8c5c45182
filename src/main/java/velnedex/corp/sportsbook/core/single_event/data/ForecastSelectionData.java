/*
 * Holds one runner's row in a forecast picker: its id, sport type, name, runner number and an
 * array of per-position selection states. The runner number is kept both as text and as an int,
 * and setHorseNumber is the single place that updates both. reset clears user choices while
 * leaving hidden positions hidden.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;

public class ForecastSelectionData {
    private String mId;

    private final AnimalSportType mType;
    private String mName;
    private String mHorseNumber;
    /**
     * Int form of the same number as mHorseNumber, so callers can compare numbers without parsing
     * the text.
     */
    private int mHorseNumberInt;
    private ForecastSelectionState[] mSelections;

    public ForecastSelectionData(String id, AnimalSportType type, int horseNumber, String participantName, ForecastSelectionState[] selections) {
        mId = id;
        mType = type;
        setHorseNumber(horseNumber);
        mName = participantName;
        mSelections = selections;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setHorseNumber(int horseNumber) {
        mHorseNumberInt = horseNumber;
        // Zero means no number, so the text form is empty. For example, 7 gives "7" and 0 gives
        // "", while the int form keeps 7 or 0.
        mHorseNumber = horseNumber != 0 ? String.valueOf(horseNumber) : "";
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelections(ForecastSelectionState[] selections) {
        mSelections = selections;
    }

    public String getHorseNumber() {
        return mHorseNumber;
    }

    public int getHorseNumberAsInt() {
        return mHorseNumberInt;
    }

    public AnimalSportType getSportType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public ForecastSelectionState[] getSelections() {
        return mSelections;
    }

    public String getId() {
        return mId;
    }

    /**
     * Works on the stored array in place, so any other holder of that array sees the change.
     * CHECKED and DISABLED both become UNCHECKED, and NOT_VISIBLE is left as it is. A null array
     * throws NullPointerException on the length read.
     */
    public void reset() {
        for (int i = 0; i < mSelections.length; i++) {
            if (mSelections[i] != ForecastSelectionState.NOT_VISIBLE) {
                mSelections[i] = ForecastSelectionState.UNCHECKED;
            }
        }
    }
}
