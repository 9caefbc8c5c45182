/*
 * One participant row for a race in a bet, holding the displayed position, the name and a bold
 * flag.
 */
package velnedex.corp.sportsbook.core.data;

public class MyBetRaceParticipantData extends ListItemData {
    public final String name;
    public final String position;
    public final boolean bold;

    public MyBetRaceParticipantData(String raceId, String position, String name, boolean bold) {
        // Two participants with the same name in one race would share this id.
        super(raceId + "_" + name);

        this.position = position;
        this.name = name;
        this.bold = bold;
    }

    @Override
    public Type getType() {
        return Type.MY_BET_RACE_PARTICIPANT;
    }
}
