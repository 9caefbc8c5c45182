/*
 * Stores slider state in a private SharedPreferences file: the handler's last x and y position and
 * two game type strings. Writes use apply(), which updates the in-memory values at once and saves
 * to disk in the background. Reads return defaults when a key has never been written.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

public class SliderPreferences {

    private static final String FILE_NAME = "slider_game_preferences";
    private static final String HANDLER_POSITION_X = "slider_game_handler_last_position_x";
    private static final String HANDLER_POSITION_Y = "slider_game_handler_last_position_y";
    private static final String LAST_GAME_TYPE = "slider_game_last_game_type";
    private static final String PROMO_GAME_TYPE = "slider_game_promo_game_type";

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveHandlerPosition(Context ctx, int x, int y) {
        // A null context makes the save a no-op.
        if (ctx != null) {
            SharedPreferences.Editor editor = getPreference(ctx).edit();
            editor.putInt(HANDLER_POSITION_X, x);
            editor.putInt(HANDLER_POSITION_Y, y);
            // Both coordinates go in one edit, so they are applied together.
            editor.apply();
        }
    }

    public static Point fetchHandlerPosition(Context ctx) {
        SharedPreferences prefs = getPreference(ctx);
        // Before any save this returns Point(0, 0).
        int x = prefs.getInt(HANDLER_POSITION_X, 0);
        int y = prefs.getInt(HANDLER_POSITION_Y, 0);
        return new Point(x, y);
    }

    public static void saveLastGameType(Context ctx, String gameType) {
        SharedPreferences.Editor editor = getPreference(ctx).edit();
        editor.putString(LAST_GAME_TYPE, gameType);
        editor.apply();
    }

    public static String fetchLastGameType(Context ctx) {
        // Returns null until a game type has been saved.
        return getPreference(ctx).getString(LAST_GAME_TYPE, null);
    }

    public static void savePromoGameType(Context ctx, String gameType) {
        SharedPreferences.Editor editor = getPreference(ctx).edit();
        editor.putString(PROMO_GAME_TYPE, gameType);
        editor.apply();
    }

    public static String fetchPromoGameType(Context ctx) {
        // Returns null until a value is saved; saving null removes the key, so the result is null
        // again.
        return getPreference(ctx).getString(PROMO_GAME_TYPE, null);
    }
}
