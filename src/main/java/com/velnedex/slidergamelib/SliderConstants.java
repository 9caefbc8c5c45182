/*
 * Holds constants shared across the library: tracker event kinds, a host action parameter key,
 * game type identifiers and integer error codes. The constructor throws, so the class is never
 * instantiated, even by reflection.
 */
package com.velnedex.slidergamelib;

public class SliderConstants {

    private SliderConstants() {
        throw new UnsupportedOperationException();
    }

    public enum TrackerType {
        EVENT, ERROR
    }

    interface HostActionParams {
        String URL = "URL";
    }

    public interface GameType {
        String BLACK_JACK = "blackjack";
        String EUROROULETTE = "euroroulette";
        String SETTINGS = "settings";
    }

    public interface Error {
        int AUTHENTICATION_FAIL = 2;
        int JOIN_FAIL = 4;
        int CONFIGURATION_FAIL = 5;
        int CURRENT_GAME_NOT_FINISHED = 6;
        int INSUFFICIENT_DATA = 11;
        int UNSUPPORTED_DATA_FORMAT = 10;
    }


}
