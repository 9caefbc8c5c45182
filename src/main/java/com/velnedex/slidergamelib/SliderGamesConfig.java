/*
 * Maps each known game type to its tracker name through a fixed static table.
 */
package com.velnedex.slidergamelib;

public class SliderGamesConfig {

    /**
     * Builds a new array on each call, in table order, so callers may change it without touching
     * the table.
     */
    public static String[] getGameTypes() {
        String[] types = new String[games.length];
        for (int i = 0; i < games.length; i++) {
            types[i] = games[i].type;
        }
        return types;
    }

    public static String getTrackerName(String gameType) {
        return getGame(gameType).trackerName;
    }

    /**
     * Matches on equals against the stored type. A null or unknown type falls through to a new
     * placeholder whose tracker name is "unknown_game", so getTrackerName never returns null.
     */
    private static Game getGame(String gameType) {
        for (Game game : games) {
            if (game.type.equals(gameType)) {
                return game;
            }
        }
        return new Game("unknown_game", "unknown_game");
    }

    private static class Game {

        private String type;
        private String trackerName;

        public Game(String type, String trackerName) {
            this.type = type;
            this.trackerName = trackerName;
        }

    }

    private static final Game[] games = {
            new Game(SliderConstants.GameType.BLACK_JACK, "blackjack"),
            new Game(SliderConstants.GameType.EUROROULETTE, "euroroulette"),
            new Game(SliderConstants.GameType.SETTINGS, "settings")
    };

}
