/*
 * Static registry of the supported game types and their default, which CocosConnector uses to
 * resolve the current game.
 */
package com.velnedex.slidergamelib;

public class GameType {

    private static String defaultGameType;
    private static String[] supported = new String[0];

    /**
     * Uses the loaded game if it is supported, otherwise the default if that is supported,
     * otherwise the first entry. For example, with ["a","b"], nothing loaded and default "c", the
     * result is "a". Returns null while the list is empty.
     */
    public static String get() {
        if (supported == null || supported.length == 0) {
            return null;
        }
        String currentGame = CocosConnector.getLoadedGame();
        currentGame = currentGame == null ? defaultGameType : currentGame;
        return isSupported(currentGame) ? currentGame : supported[0];
    }

    public static boolean isSupported(String gameType) {
        boolean supported = false;
        for (String game : GameType.supported) {
            if (game.equals(gameType)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    public static void update(String[] supported, String defaultGameType) {
        // Stores the given array reference as it is, without copying.
        GameType.supported = supported;
        GameType.defaultGameType = defaultGameType;
    }

    public static String[] getSupported() {
        return supported;
    }
}
