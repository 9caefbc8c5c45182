/*
 * Holds one decoded game-to-host message as a mutable bean filled through its setters. Each
 * optional part (game type, state, error, balance, tracker) is absent while its field is null, and
 * the matching has method tests exactly that. Host actions live in a list that is never null, so
 * their has method tests for emptiness instead. The nested enums map wire names without regard to
 * case: GameState answers null for an unmatched name, while both nested Type enums fall back to
 * UNKNOWN.
 */
package com.velnedex.slidergamelib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message from the slider game to the host, as read by SliderParser: the id of the message it
 * answers, the game it comes from, and any of an error, a game state, a balance, a tracking event
 * and requested host actions. Wire names of the enums are capitalised words, e.g. "StartRound".
 */
class HostMessage {

    /**
     * Boxed so that an unset id stays null; there is no has method for it, so callers must check
     * getMessageId for null themselves.
     */
    private Integer messageId;
    private String gameType;
    private GameState gameState;
    private Error error;
    private Balance balance;
    private Tracker tracker;
    /**
     * Created once and never replaced. The getter hands out this same list, so items added through
     * it are also seen by hasRequestHostActions.
     */
    private final List<RequestHostAction> requestHostActions = new ArrayList<>();

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public boolean hasGameType() {
        return gameType != null;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public boolean hasGameState() {
        return gameState != null;
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public boolean hasBalance() {
        return balance != null;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public boolean hasTracker() {
        return tracker != null;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * True only after at least one action has been added, through addRequestHostAction or the
     * returned list.
     */
    public boolean hasRequestHostActions() {
        return !requestHostActions.isEmpty();
    }

    public List<RequestHostAction> getRequestHostActions() {
        return requestHostActions;
    }

    public void addRequestHostAction(RequestHostAction action) {
        requestHostActions.add(action);
    }

    /**
     * State the game reports; unknown wire names give null (no state).
     */
    public enum GameState {
        INITIALIZED("Initialized"),
        LOADED("Loaded"),
        RESET("Reset"),
        LOGOUT("Logout"),
        START_ROUND("StartRound"),
        END_ROUND("EndRound");

        private final String name;

        GameState(String name) {
            this.name = name;
        }

        /**
         * Compares against the wire name, not the constant name, ignoring case. So "startround"
         * gives START_ROUND, but "START_ROUND" gives null because of the underscore. A null
         * argument never matches, so it also gives null.
         */
        public static GameState getState(String name) {
            for (GameState state : values()) {
                if (state.name.equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return null;
        }

        /**
         * Gives the wire name, so String.valueOf(START_ROUND) is "StartRound" rather than the
         * constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class Error {

        /**
         * Result codes of the game; the numbers are those of SliderConstants.Error. A code is
         * read from its name or its number.
         */
        public enum Code {
            S_OK(0),
            E_ERROR(1),
            E_AUTHENTICATION_FAIL(SliderConstants.Error.AUTHENTICATION_FAIL),
            E_JOIN_FAIL(SliderConstants.Error.JOIN_FAIL),
            E_CONFIGURATION_FAIL(SliderConstants.Error.CONFIGURATION_FAIL),
            E_CURRENT_GAME_NOT_FINISHED(SliderConstants.Error.CURRENT_GAME_NOT_FINISHED),
            E_UNSUPPORTED_DATA_FORMAT(SliderConstants.Error.UNSUPPORTED_DATA_FORMAT),
            E_INSUFFICIENT_DATA(SliderConstants.Error.INSUFFICIENT_DATA);

            private final int errorCode;

            Code(int errorCode) {
                this.errorCode = errorCode;
            }

            public int getErrorCode() {
                return errorCode;
            }

            /**
             * Matches the constant name ignoring case, or the decimal code compared as exact text.
             * Thus "s_ok" and "0" both give S_OK, while " 0" or "00" give null. When several
             * constants match, the first in declaration order wins.
             */
            public static Code getCode(String value) {
                for (Code code : values()) {
                    if (code.name().equalsIgnoreCase(value) || String.valueOf(code.errorCode).equals(value)) {
                        return code;
                    }
                }
                return null;
            }
        }

        /**
         * Null until setCode is called, and also when the wire code matched nothing, if the reader
         * stores getCode's null result.
         */
        private Code code;
        private String description;

        public Code getCode() {
            return code;
        }

        public void setCode(Code code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public static class Balance {
        /**
         * A primitive that reads 0 when never set. Whether a balance was sent depends only on the
         * Balance object being present, not on this value.
         */
        private long value;

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }
    }

    public static class Tracker {

        /**
         * Kind of tracking message; unknown wire names give UNKNOWN.
         */
        public enum Type {
            EVENT("Event"),
            ERROR("Error"),
            UNKNOWN("Unknown");

            private final String name;

            Type(String name) {
                this.name = name;
            }

            /**
             * Never returns null: a null or unmatched name yields UNKNOWN, and so does the wire
             * name "Unknown" itself.
             */
            public static Type parseType(String name) {
                for (Type type : values()) {
                    if (type.name.equalsIgnoreCase(name)) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        /**
         * Starts as UNKNOWN, so getType is non-null unless setType is given null.
         */
        private Type type = Type.UNKNOWN;
        private String name;
        private String eventName;
        /**
         * Starts as an empty map. setExtras stores the given map object itself, so later changes
         * to that map show through getExtras.
         */
        private Map<String, Object> extras = new HashMap<>();

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }

        public void setExtras(Map<String, Object> extras) {
            this.extras = extras;
        }
    }

    public static class RequestHostAction {

        /**
         * Action the game asks the host for; unknown wire names give UNKNOWN, which the host
         * ignores.
         */
        public enum Type {
            INIT_GAME("InitGame"),
            HIDE_GAME("HideGame"),
            OPEN_CASHIER("OpenCashier"),
            OPEN_HELP("OpenHelp"),
            OPEN_HISTORY("OpenHistory"),
            OPEN_RESPONSIBLE_GAMING("OpenResponsibleGaming"),
            OPEN_URL("OpenUrl"),
            UNKNOWN("Unknown");

            private final String name;

            Type(String name) {
                this.name = name;
            }

            /**
             * An unmatched or null name yields UNKNOWN rather than null, so callers can switch on
             * the result without a null check.
             */
            public static Type getType(String name) {
                for (Type type : values()) {
                    if (type.name.equalsIgnoreCase(name)) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        private Type type = Type.UNKNOWN;
        /**
         * A HashMap, so adding the same key twice keeps only the later value.
         */
        private final Map<String, String> params = new HashMap<>();
        private String description;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void addParam(String key, String value) {
            params.put(key, value);
        }

        /**
         * Returns null both for a key that was never added and for a key added with a null value.
         */
        public String getParamValue(String key) {
            return params.get(key);
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
