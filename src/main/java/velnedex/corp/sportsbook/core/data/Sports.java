/*
 * Enumerates sports, each with a string id and with animal racing and outright flags. getSport
 * resolves an id back to a constant through a map built once from values(), so lookups are
 * constant time and unmatched ids fall back to Unknown.
 */
package velnedex.corp.sportsbook.core.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public enum Sports {
    Unknown("0"),
    AmericanFootball("1"),
    Baseball("2"),
    Basketball("3"),
    Boxing("4"),
    Cricket("5"),
    Darts("6"),
    Golf("7", false, true),
    IceHockey("8"),
    MotorRacing("9", false, true),
    Politics("10", false, true),
    RugbyLeague("11"),
    RugbyUnion("12"),
    SnookerAndPool("13"),
    Football("14"),
    Tennis("15"),
    MMA("16"),
    Volleyball("17"),
    Greyhounds("18", true),
    Entertainment("?"),
    UFC("?"),
    Badminton("21"),
    Cycling("22", false, true),
    Handball("23"),
    HorseRacing("24", true),
    Poker("?"),
    BeachVolleyball("26"),
    FieldHockey("?"),
    Floorball("28"),
    Futsal("29"),
    GaelicFootball("30"),
    Lacrosse("?"),
    Netball("32"),
    Pool("?"),
    Squash("?"),
    TableTennis("35"),
    WaterPolo("36"),
    AussieRules("37"),
    ESports("38"),
    Specials("39", false, true),
    Speedway("40", false, true),
    Bowls("41"),
    BeachSoccer("42"),
    Trotting("43", false, true),
    Curling("44"),
    Surfing("45", false, true),
    Chess("46"),
    GaelicHurling("47"),
    EnhancedOdds("48"),
    SuperOdds("49"),
    WinterSports("50", false, true),
    Racketlon("51"),
    WinterOlympic("52", false, true),
    Wrestling("53"),
    VirtualSports1("54"),
    VirtualSports2("55"),
    Pesapallo("56"),
    SumoWrestling("57"),
    Bandy("58"),
    PriceBoosts("59", false, true),
    Athletics("60", false, true),
    Kabaddi("61"),
    MuayThai("62"),
    AustralianFootball("?"),
    Sailing("?", false, true);

    /**
     * Several constants share the id "?". Because values() runs in declaration order and put
     * replaces an existing entry, the map keeps the last one declared, so getSport("?") returns
     * Sailing.
     */
    private static final Map<String, Sports> sportsMap;

    static {
        final Map<String, Sports> map = new HashMap<>();
        for (final Sports sport : values()) {
            map.put(sport.id, sport);
        }
        sportsMap = Collections.unmodifiableMap(map);
    }

    public final String id;
    public final boolean isAnimalRacing;
    public final boolean isOutright;

    /**
     * The shorter constructors default the omitted flags to false. For example, Golf("7", false,
     * true) is outright but not animal racing, and Greyhounds("18", true) is animal racing but not
     * outright.
     */
    Sports(final String id) {
        this(id, false, false);
    }

    Sports(final String id, final boolean isAnimalRacing) {
        this(id, isAnimalRacing, false);
    }

    Sports(final String id, final boolean isAnimalRacing, final boolean isOutright) {
        this.id = id;
        this.isAnimalRacing = isAnimalRacing;
        this.isOutright = isOutright;
    }

    public static boolean isVirtualSport(final String sportId) {
        // This returns true only for "54" or "55". equals is called on the constant's id, so a
        // null sportId gives false.
        return VirtualSports1.id.equals(sportId) || VirtualSports2.id.equals(sportId);
    }

    public static Sports getSport(final String sportId) {
        // Both a null id and an id missing from the map resolve to Unknown. For example, "14"
        // gives Football and "99" gives Unknown.
        if (sportId == null) {
            return Unknown;
        }
        Sports result = sportsMap.get(sportId);
        if (result == null) {
            result = Unknown;
        }
        return result;
    }
}
