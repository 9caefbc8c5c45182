// Stand-in for the sportsbook app's backends (gateway, SBTech API/portal, CometD push, config, guidance SDK server), run locally; not the real service.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static server.Book.M;

/**
 * Stand-in for the backend's CometD 3.1 server: a small Bayeux answerer over Jetty WebSocket.
 * It answers /meta/handshake, /meta/connect (held until the advised timeout, as a long poll over
 * the socket), /meta/subscribe, /meta/unsubscribe, /meta/disconnect and publishes, and pushes the
 * book's changes on the channels the app's message handlers read: event details, markets and
 * selections when odds move, cash-out offers and wagers when bets change.
 */
class Bayeux implements Book.Listener {
    /**
     * Milliseconds: the timeout sent in every advice, and how long a later /meta/connect is held
     * before it is answered.
     */
    static final long TIMEOUT = 20000;

    final Book book;
    final Gateway gateway;
    /**
     * Keyed by the clientId handed out at handshake; an entry leaves only on /meta/disconnect,
     * because a closed socket merely detaches from its client.
     */
    final Map<String, Client> clients = new ConcurrentHashMap<>();
    /**
     * One daemon thread sends the held connect replies, so it cannot keep the JVM alive; stop()
     * ends it.
     */
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bayeux-timer");
        t.setDaemon(true);
        return t;
    });

    Bayeux(Book book, Gateway gateway) {
        this.book = book;
        this.gateway = gateway;
    }

    class Client {
        /**
         * A random UUID with its dashes removed, 32 hex characters, used as the Bayeux clientId.
         */
        final String id = UUID.randomUUID().toString().replace("-", "");
        /**
         * Copy-on-write because oddsChanged and betChanged iterate it on other threads while
         * subscribe and unsubscribe change it.
         */
        final Set<String> subscriptions = new CopyOnWriteArraySet<>();
        /**
         * Rebound by every message that carries this clientId, so after a reconnect on a new
         * socket the pushes follow it; null after its socket closes, and deliver then drops
         * messages.
         */
        volatile Socket socket;
        volatile String sessionToken;
        /**
         * These three fields are read and written only under synchronized (this client) in the
         * /meta/connect and /meta/disconnect handling.
         */
        String connectId;
        ScheduledFuture<?> connectReply;
        boolean connected;

        /**
         * Resolved again on each call from the token of the latest subscribe; null when no token
         * was sent or the book returns no session for it.
         */
        Book.User user() {
            Book.Session s = sessionToken == null ? null : book.session(sessionToken, "gateway");
            return s == null ? null : s.user;
        }

        boolean subscribed(String channel) {
            for (String s : subscriptions) {
                if (s.equals(channel) || (s.endsWith("/**") && channel.startsWith(s.substring(0, s.length() - 2)))
                        || (s.endsWith("/*") && channel.startsWith(s.substring(0, s.length() - 1)) && channel.indexOf('/', s.length() - 1) < 0)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Bayeux frames are JSON arrays, so even a single push goes out as an array of one.
         */
        void deliver(String channel, JsonNode data) {
            ObjectNode m = M.createObjectNode();
            m.put("channel", channel);
            m.set("data", data);
            Socket s = socket;
            if (s != null) {
                s.send(M.createArrayNode().add(m));
            }
        }
    }

    /** The servlet Jetty mounts at the socket path; each connection gets its own Socket. */
    WebSocketServlet servlet() {
        return new WebSocketServlet() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                // Three times TIMEOUT, 60000 ms, so a connect held for 20000 ms never lets the
                // socket idle out.
                factory.getPolicy().setIdleTimeout(TIMEOUT * 3);
                // A Socket belongs to no client until a handshake or a message with a clientId
                // binds it in handle.
                factory.setCreator((req, resp) -> new Socket());
            }
        };
    }

    @WebSocket
    public class Socket {
        volatile Session session;

        @OnWebSocketConnect
        public void onConnect(Session session) {
            this.session = session;
        }

        @OnWebSocketClose
        public void onClose(int status, String reason) {
            // The client stays registered, so the app can resume with the same clientId on a new
            // socket without a new handshake.
            for (Client c : clients.values()) {
                if (c.socket == this) {
                    c.socket = null;
                }
            }
        }

        @OnWebSocketMessage
        public void onMessage(String text) {
            // The try surrounds the whole batch, so a malformed message stops the rest of its
            // frame. A non-object element fails its ObjectNode cast and is only logged.
            try {
                JsonNode in = M.readTree(text);
                List<JsonNode> messages = new ArrayList<>();
                if (in.isArray()) {
                    in.forEach(messages::add);
                } else {
                    messages.add(in);
                }
                for (JsonNode m : messages) {
                    handle(this, (ObjectNode) m);
                }
            } catch (Exception e) {
                StubServer.LOG.warn("bad bayeux message " + text, e);
            }
        }

        /**
         * Synchronized because the timer thread and the socket's message thread both send on it,
         * and their frames must not interleave. A failed send is logged at debug level and lost.
         */
        synchronized void send(JsonNode messages) {
            Session s = session;
            if (s != null && s.isOpen()) {
                try {
                    s.getRemote().sendString(messages.toString());
                } catch (Exception e) {
                    StubServer.LOG.debug("send failed", e);
                }
            }
        }
    }

    /**
     * Copies id, channel and clientId from the request, so the client can pair the reply with its
     * request.
     */
    ObjectNode reply(ObjectNode m, boolean ok) {
        ObjectNode r = M.createObjectNode();
        if (m.has("id")) {
            r.set("id", m.get("id"));
        }
        r.put("channel", m.path("channel").asText());
        r.put("successful", ok);
        if (m.has("clientId")) {
            r.set("clientId", m.get("clientId"));
        }
        return r;
    }

    static ObjectNode advice(String reconnect) {
        // An interval of 0 tells the client to reconnect at once; reconnect is "retry" normally
        // and "handshake" when the client is unknown.
        return M.createObjectNode().put("reconnect", reconnect).put("interval", 0).put("timeout", TIMEOUT);
    }

    void handle(Socket socket, ObjectNode m) {
        String channel = m.path("channel").asText();
        // Each handshake creates a new client, even on a socket that already has one. The
        // connection types the client offered are echoed back, and "websocket" is returned when it
        // offered none.
        if ("/meta/handshake".equals(channel)) {
            Client c = new Client();
            c.socket = socket;
            clients.put(c.id, c);
            ObjectNode r = reply(m, true);
            r.put("clientId", c.id);
            r.put("version", "1.0");
            r.put("minimumVersion", "1.0");
            ArrayNode types = r.putArray("supportedConnectionTypes");
            if (m.path("supportedConnectionTypes").size() > 0) {
                m.path("supportedConnectionTypes").forEach(types::add);
            } else {
                types.add("websocket");
            }
            r.set("advice", advice("retry"));
            socket.send(M.createArrayNode().add(r));
            return;
        }
        Client c = clients.get(m.path("clientId").asText());
        // Covers clients removed by /meta/disconnect and ids this server never issued: a 402 with
        // handshake advice makes CometD start over.
        if (c == null) {
            ObjectNode r = reply(m, false);
            r.put("error", "402::Unknown client");
            r.set("advice", advice("handshake"));
            socket.send(M.createArrayNode().add(r));
            return;
        }
        c.socket = socket;
        switch (channel) {
            case "/meta/connect": {
                ObjectNode r = reply(m, true);
                r.set("advice", advice("retry"));
                synchronized (c) {
                    // A new connect arriving while one is held cancels the held reply; if it had
                    // not yet gone out, it is answered at once under its old id so the earlier
                    // request is not left open. If cancel fails, that reply was already sent.
                    if (c.connectReply != null && c.connectReply.cancel(false)) {
                        ObjectNode old = reply(m, true);
                        old.put("id", c.connectId);
                        socket.send(M.createArrayNode().add(old));
                    }
                    c.connectId = m.path("id").asText();
                    if (!c.connected) {
                        // The first connect is answered at once, later ones are held.
                        c.connected = true;
                        socket.send(M.createArrayNode().add(r));
                        c.connectReply = null;
                    } else {
                        // The reply is bound to the socket of this request, not to c.socket, and
                        // goes out after TIMEOUT unless a newer connect or a disconnect cancels it
                        // first.
                        c.connectReply = timer.schedule(() -> socket.send(M.createArrayNode().add(r)), TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                }
                return;
            }
            case "/meta/disconnect": {
                // The held connect, if any, is cancelled without a reply; only the disconnect
                // itself is answered.
                clients.remove(c.id);
                synchronized (c) {
                    if (c.connectReply != null) {
                        c.connectReply.cancel(false);
                    }
                }
                socket.send(M.createArrayNode().add(reply(m, true)));
                return;
            }
            case "/meta/subscribe":
            case "/meta/unsubscribe": {
                // The session token rides on the subscribe ext and replaces the one already held;
                // when it is absent, the previous token stays.
                JsonNode token = m.path("ext").path("authentication").path("sessionToken");
                if (token.isTextual()) {
                    c.sessionToken = token.asText();
                }
                List<String> subs = new ArrayList<>();
                // "subscription" may be one string or an array, and the reply echoes whichever
                // shape was sent.
                if (m.path("subscription").isArray()) {
                    m.path("subscription").forEach(s -> subs.add(s.asText()));
                } else {
                    subs.add(m.path("subscription").asText());
                }
                ObjectNode r = reply(m, true);
                r.set("subscription", m.path("subscription"));
                // The acknowledgement goes out before any initial data, so the client sees the
                // subscription confirmed before the data arrives.
                socket.send(M.createArrayNode().add(r));
                for (String s : subs) {
                    if ("/meta/subscribe".equals(channel)) {
                        c.subscriptions.add(s);
                        initial(c, s);
                    } else {
                        c.subscriptions.remove(s);
                    }
                }
                return;
            }
            default: {
                // Any publish is acknowledged as successful; only a publish on the wagers channel
                // has any effect.
                socket.send(M.createArrayNode().add(reply(m, true)));
                if (channel.equals(IMessageChannels.WAGERS)) {
                    wagerRequest(c, m.path("data"));
                }
            }
        }
    }

    /** Channel names the app's message handlers build (core/network/ws/IMessageHandler). */
    static final class IMessageChannels {
        static final String EVENT = "/push/event/v1/";
        static final String CASHOUT = "/service/push/v1/cashout";
        static final String WAGERS = "/service/v1/private/bethistory/wagers";
    }

    static ObjectNode message(String type, String operation, JsonNode data) {
        ObjectNode o = M.createObjectNode();
        o.put("type", type);
        o.put("operation", operation);
        o.set("data", data);
        return o;
    }

    ObjectNode events(ObjectNode event) {
        ObjectNode d = M.createObjectNode();
        d.putArray("events").add(event);
        return d;
    }

    /** What a channel carries for an event, limited to the given selections (null: all). */
    ObjectNode eventPayload(String channel, Set<String> changed, String operation) {
        // The rest of the channel is "<eventId>/<part>...". For example,
        // "/push/event/v1/E1/markets/M1/x/S2" splits into [E1, markets, M1, x, S2]: only S2 of
        // market M1 is kept, and the type becomes "selection". parts[3] is never read.
        String rest = channel.substring(IMessageChannels.EVENT.length());
        String[] parts = rest.split("/");
        if ("nextrace".equals(parts[0])) {
            long now = book.now();
            List<Book.Event> next = gateway.events(e -> e.racing && !e.inPlay(now));
            ObjectNode d = M.createObjectNode();
            // Only the first event the gateway lists is sent; when it lists none, an empty list
            // goes to the tree.
            d.set("categories", gateway.tree(next.isEmpty() ? next : next.subList(0, 1), true));
            return message("nextrace", operation, d);
        }
        Book.Event e = book.events.get(parts[0]);
        // A bare "/push/event/v1/<id>" or an unknown event yields null, and callers then send
        // nothing.
        if (e == null || parts.length < 2) {
            return null;
        }
        Set<String> only = changed;
        String type = "event";
        if ("markets".equals(parts[1])) {
            type = "market";
            if (parts.length >= 3) {
                Book.Market mk = book.markets.get(parts[2]);
                if (mk == null || mk.event != e) {
                    return null;
                }
                Set<String> ids = new HashSet<>();
                for (Book.Sel s : mk.sels) {
                    if (parts.length < 5 || s.id.equals(parts[4])) {
                        ids.add(s.id);
                    }
                }
                if (parts.length >= 5) {
                    type = "selection";
                }
                // With changed = {S3} on the S2 channel above, the intersection is empty and null
                // is returned, so a subscriber hears only about its own selections.
                if (only != null) {
                    ids.retainAll(only);
                }
                only = ids;
                if (only.isEmpty()) {
                    return null;
                }
            }
        } else if (!"details".equals(parts[1]) && !"fulldetails".equals(parts[1])) {
            // Scoreboard and statistics: the book keeps none.
            return null;
        }
        if ("market".equals(type) && only != null) {
            // The app swaps a market message in whole (Event.updateMarket): it carries all its selections.
            Set<String> touched = only, whole = new HashSet<>();
            e.markets.stream().filter(mk -> mk.sels.stream().anyMatch(s -> touched.contains(s.id)))
                    .forEach(mk -> mk.sels.forEach(s -> whole.add(s.id)));
            only = whole;
        }
        return message(type, operation, events(gateway.event(e, only)));
    }

    void initial(Client c, String channel) {
        if (channel.startsWith(IMessageChannels.EVENT)) {
            // Passing null for changed sends the whole event, market or selection as the "Initial"
            // state.
            ObjectNode payload = eventPayload(channel, null, "Initial");
            if (payload != null) {
                c.deliver(channel, payload);
            }
        } else if (channel.equals(IMessageChannels.CASHOUT)) {
            // One cash-out message per bet, and none when this or an earlier subscribe carried no
            // session token.
            Book.User u = c.user();
            if (u != null) {
                for (Book.Bet b : book.betsOf(u, false)) {
                    c.deliver(channel, cashOutMessage(b));
                }
            }
        }
    }

    ObjectNode cashOutMessage(Book.Bet b) {
        ObjectNode info = gateway.cashOutInfo(b);
        // CLOSED once the bet is no longer open; otherwise ENABLED or SUSPENDED, following the
        // gateway's cashOutEnabled.
        info.put("cashOutStatus", !b.open() ? "CLOSED" : info.path("cashOutEnabled").asBoolean() ? "ENABLED" : "SUSPENDED");
        return message("cashOut", "Update", info);
    }

    /** A subscribe request on the wagers channel: the user's matching bets are sent back. */
    void wagerRequest(Client c, JsonNode data) {
        Book.User u = c.user();
        if (u == null || !"subscribe".equals(data.path("type").asText())) {
            return;
        }
        Set<String> ids = new HashSet<>();
        data.path("ids").forEach(i -> ids.add(i.asText()));
        // An empty ids list selects all the user's bets, and an id may match either the betslip or
        // the bet. The filter applies only when cashout is the string "true", and then keeps only
        // bets with a cash-out value above zero.
        boolean cashOutOnly = "true".equals(data.path("cashout").asText());
        for (Book.Bet b : book.betsOf(u, false)) {
            if ((ids.isEmpty() || ids.contains(b.betslipId) || ids.contains(b.betId))
                    && (!cashOutOnly || book.cashOutValue(b).signum() > 0)) {
                c.deliver(IMessageChannels.WAGERS, message("wager", "Initial", gateway.betJson(b, null)));
            }
        }
    }

    @Override
    public void oddsChanged(Book.Event event, List<Book.Sel> changed) {
        Set<String> ids = new HashSet<>();
        changed.forEach(s -> ids.add(s.id));
        for (Client c : clients.values()) {
            for (String sub : c.subscriptions) {
                if (sub.startsWith(IMessageChannels.EVENT + event.id + "/")) {
                    ObjectNode payload = eventPayload(sub, ids, "Update");
                    if (payload != null) {
                        c.deliver(sub, payload);
                    }
                }
            }
            Book.User u = c.subscribed(IMessageChannels.CASHOUT) ? c.user() : null;
            if (u != null) {
                for (Book.Bet b : book.betsOf(u, false)) {
                    // Every bet with a leg on the moved event gets a fresh cash-out offer, since
                    // its value can change with those odds.
                    if (b.legs.stream().anyMatch(l -> l.sel.market.event == event)) {
                        c.deliver(IMessageChannels.CASHOUT, cashOutMessage(b));
                    }
                }
            }
        }
    }

    @Override
    public void betChanged(Book.Bet bet, String operation) {
        for (Client c : clients.values()) {
            // Users are compared by reference, so only clients whose token resolves to the same
            // Book.User object hear of the bet.
            if (c.user() != bet.user) {
                continue;
            }
            if (c.subscribed(IMessageChannels.WAGERS)) {
                c.deliver(IMessageChannels.WAGERS, message("wager", operation, gateway.betJson(bet, null)));
            }
            if (c.subscribed(IMessageChannels.CASHOUT)) {
                c.deliver(IMessageChannels.CASHOUT, cashOutMessage(bet));
            }
        }
    }

    void stop() {
        // Held connect replies still waiting are dropped and never sent.
        timer.shutdownNow();
    }
}
