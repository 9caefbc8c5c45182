package org.cocos2dx.lib;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnedex.slidergamelib.CocosConnector;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the slider game that runs in the Cocos2d-x engine (the engine's C++ library and the
 * game's scripts, which com.velnedex.slidergamelib.CocosConnector.messageToCocos reaches through JNI;
 * there is no native library here: under the host a Robolectric shadow of CocosConnector, in the
 * tests' sources, hands messageToCocos to this class). It plays the game's side of the protocol: it
 * starts with the engine (Cocos2dxActivity.loadCocos) and reports a reset, then answers each message
 * by its MsgID, one at a time and on the main thread, through CocosConnector.messageToHost. Given a
 * game, a session key and a player with INIT, it asks the game server (AppInfo's GameBaseUrl) for the
 * player's balance, reports Loaded and Initialized with it and draws its screen into the engine's
 * frame: the game's name, the balance and plain buttons, Play (a stake of 1.00 played on the game
 * server; the new balance is reported), Cashier, Help, History when the host enables it, and one
 * button for each game the host sent (AppInfo's SliderGames), whose tap asks the host to start that
 * game (RequestHostAction InitGame, naming it), as the engine's game picker does.
 */
public final class Cocos2dxGameBridge {

    private static final long STAKE = 100;
    private static final ExecutorService GAME = Executors.newSingleThreadExecutor();
    private static final Handler HOST = new Handler(Looper.getMainLooper());

    private static FrameLayout sFrame;
    private static String sGame, sSessionKey, sBaseUrl, sCurrency;
    private static boolean sHistory;
    private static final List<String> sGames = new ArrayList<>();

    private Cocos2dxGameBridge() {
    }

    /** The engine has loaded into the frame: the game starts and asks the host to begin again. */
    static void start(FrameLayout frame) {
        sFrame = frame;
        GAME.execute(() -> toHost("{\"GameState\":\"Reset\"}"));
    }

    public static void messageToCocos(String json) {
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        GAME.execute(() -> answer(message));
    }

    private static void answer(JsonObject message) {
        String id = message.get("MsgID").getAsString();
        JsonObject app = message.getAsJsonObject("AppInfo");
        JsonObject login = message.getAsJsonObject("HostLogin");
        JsonObject state = message.getAsJsonObject("GameState");
        String game = text(state, "GameName");
        JsonObject reply = new JsonObject();
        reply.addProperty("MsgID", id);
        if (game != null) {
            reply.addProperty("GameName", game);
        }
        if ("Logout".equals(text(login, "State"))) {
            sSessionKey = null;
            show(null, 0);
        } else if ("Init".equals(text(state, "State")) && game != null) {
            sGame = game;
            sSessionKey = text(login, "SessionToken");
            sBaseUrl = text(app, "GameBaseUrl");
            sCurrency = text(login, "CurrencyCode");
            sHistory = false;
            sGames.clear();
            for (JsonElement each : app.getAsJsonArray("SliderGames")) {
                sGames.add(text(each.getAsJsonObject(), "GameName"));
                if (game.equals(text(each.getAsJsonObject(), "GameName"))) {
                    sHistory = each.getAsJsonObject().has("HistoryEnabled") && each.getAsJsonObject().get("HistoryEnabled").getAsBoolean();
                }
            }
            JsonObject balance = sSessionKey == null ? null : server("balance", "");
            if (balance == null || !balance.has("balance")) {
                reply.add("Error", error("E_AUTHENTICATION_FAIL"));
                toHost(reply.toString());
                return;
            }
            toHost("{\"GameName\":\"" + game + "\",\"GameState\":\"Loaded\"}");
            reply.addProperty("GameState", "Initialized");
            reply.add("Balance", balance(balance.get("balance").getAsLong()));
            show(game, balance.get("balance").getAsLong());
        }
        reply.add("Error", error("S_OK"));
        toHost(reply.toString());
    }

    /** Plays one round of the stake on the game server and reports it, with the new balance. */
    private static void play() {
        toHost("{\"GameName\":\"" + sGame + "\",\"GameState\":\"StartRound\"}");
        JsonObject result = server("play", "&stake=" + STAKE);
        JsonObject reply = new JsonObject();
        reply.addProperty("GameName", sGame);
        reply.addProperty("GameState", "EndRound");
        if (result == null || !result.has("balance")) {
            reply.add("Error", error(result != null && "INSUFFICIENT_FUNDS".equals(text(result, "message")) ? "E_ERROR" : "E_AUTHENTICATION_FAIL"));
        } else {
            reply.add("Balance", balance(result.get("balance").getAsLong()));
            show(sGame, result.get("balance").getAsLong());
        }
        toHost(reply.toString());
    }

    private static void hostAction(String type) {
        hostAction(sGame, type);
    }

    private static void hostAction(String game, String type) {
        toHost("{\"GameName\":\"" + game + "\",\"RequestHostAction\":[{\"Type\":\"" + type + "\"}]}");
    }

    /** The game's screen in the engine's frame, or an empty frame when no game is given. */
    private static void show(String game, long balance) {
        List<String> games = new ArrayList<>(sGames);
        HOST.post(() -> {
            if (sFrame == null) {
                return;
            }
            sFrame.removeAllViews();
            if (game == null) {
                return;
            }
            LinearLayout screen = new LinearLayout(sFrame.getContext());
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.setBackgroundColor(Color.WHITE);
            TextView name = new TextView(sFrame.getContext());
            name.setText(game);
            screen.addView(name);
            TextView amount = new TextView(sFrame.getContext());
            amount.setText(BigDecimal.valueOf(balance, 2).toPlainString() + " " + sCurrency);
            screen.addView(amount);
            screen.addView(button("Play", () -> GAME.execute(Cocos2dxGameBridge::play)));
            screen.addView(button("Cashier", () -> hostAction("OpenCashier")));
            screen.addView(button("Help", () -> hostAction("OpenHelp")));
            if (sHistory) {
                screen.addView(button("History", () -> hostAction("OpenHistory")));
            }
            for (String each : games) {
                screen.addView(button(each, () -> hostAction(each, "InitGame")));
            }
            sFrame.addView(screen);
        });
    }

    private static Button button(String text, Runnable action) {
        Button button = new Button(sFrame.getContext());
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /** The game server's answer (its error, when it refuses) for the session key, or null when it can't be reached. */
    private static JsonObject server(String path, String query) {
        try {
            URL url = new URL(sBaseUrl + sGame + "/" + path + "?sessionKey=" + URLEncoder.encode(sSessionKey, "UTF-8") + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(path.equals("play") ? "POST" : "GET");
            try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            LoggerFactory.getLogger("Cocos2dxGameBridge").warn("game server: " + e);
            return null;
        }
    }

    private static void toHost(String json) {
        HOST.post(() -> CocosConnector.messageToHost(json));
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        return error;
    }

    private static JsonObject balance(long value) {
        JsonObject balance = new JsonObject();
        balance.addProperty("Value", value);
        return balance;
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
