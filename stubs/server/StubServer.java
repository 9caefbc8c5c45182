// Stand-in for the sportsbook app's backends (gateway, SBTech API/portal, CometD push, config, guidance SDK server), run locally; not the real service.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static server.Book.M;

/**
 * Local stand-in for the app's backends, which cannot be reached from here: the sportsbook
 * gateway (GatewayImpl), the SBTech login API and portal (SBTechImpl), the CometD live updates
 * (core/network/ws), the app and video config URLs and the guidance SDK's campaign server
 * (abbi.io.abbisdk.ApiClient). It listens on 127.0.0.1 only and answers from server/data.json;
 * the environments file points the app at it (see the paths below).
 *
 * <pre>
 *   http://localhost:PORT/gateway/        gateway baseUrl
 *   ws://localhost:PORT/cometd            gateway webSocketUrl
 *   http://localhost:PORT/sbtech/api/     sbtech baseUrl
 *   http://localhost:PORT/sbtech/portal/  sbtech portalBaseUrl
 *   http://localhost:PORT/config/app      config url (its streaming.configUrl names /config/video)
 *   http://localhost:PORT/casino/launch   config casino_launch_url
 *   http://localhost:PORT/slidergames/    config slider_games_base_url (the slider game's balance and play)
 *   http://localhost:PORT/guidance/       guidance SDK self-hosted url (+ /guidance/proxy gateway, /guidance/sdk/ images)
 * </pre>
 */
public class StubServer {
    static final Logger LOG = LoggerFactory.getLogger(StubServer.class);

    private final Server server;
    private final Book book;
    private final Gateway gateway;
    private final Bayeux bayeux;
    private final ScheduledExecutorService ticker;
    private final Map<String, Integer> guidanceSessions = new HashMap<>();
    private final List<JsonNode> guidanceEvents = new ArrayList<>();
    /** Power-mode logins: token to the editor (data.json "guidanceEditors") it was given to. */
    private final Map<String, JsonNode> powerTokens = new HashMap<>();
    /** Elements captured in power mode, after data.json's "guidanceElements". */
    private final ArrayNode capturedElements = M.createArrayNode();
    /** Walk-thrus saved in power mode: new ones (captured steps) and edits of a campaign's steps. */
    private final ArrayNode savedWalkthroughs = M.createArrayNode();
    private final Map<String, String> storablePasswords = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** Wrong passwords in a row, by user name; from the third on the login API asks for a captcha (429). */
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private volatile String lastCaptcha;
    private final Random captchaCodes = new Random(7);
    /** Terms tokens handed out by JwtTokenLogin, until LoginTwoStep receives them. */
    private final Map<String, Book.User> termsTokens = new HashMap<>();
    private final Map<String, String> oneTimeTokens = new HashMap<>();
    private final int port;
    private final String base;

    private StubServer(int requestedPort) throws Exception {
        ObjectNode data;
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server/data.json")) {
            if (in == null) {
                throw new IOException("server/data.json is not on the class path");
            }
            data = (ObjectNode) M.readTree(in);
        }
        // The start's -Dapp.config switches: "path=value,..." set in the app config (value as JSON, else as text).
        for (String pair : System.getProperty("app.config", "").split(",")) {
            if (pair.contains("=")) {
                String[] path = pair.substring(0, pair.indexOf('=')).split("\\.");
                ObjectNode at = (ObjectNode) data.path("appConfig");
                for (int i = 0; i < path.length - 1; i++) {
                    at = at.with(path[i]);
                }
                String value = pair.substring(pair.indexOf('=') + 1);
                try {
                    at.set(path[path.length - 1], M.readTree(value));
                } catch (IOException e) {
                    at.put(path[path.length - 1], value);
                }
            }
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(requestedPort);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        server.setHandler(context);
        connector.open();
        port = connector.getLocalPort();
        base = "http://localhost:" + port;
        book = new Book(data);
        gateway = new Gateway(book, base);
        bayeux = new Bayeux(book, gateway);
        book.listener = bayeux;
        context.addServlet(new ServletHolder(bayeux.servlet()), "/cometd/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                serve(request, response);
            }
        }), "/*");
        server.start();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "odds-ticker");
            t.setDaemon(true);
            return t;
        });
        long tick = data.path("oddsTickSeconds").asLong(15);
        ticker.scheduleAtFixedRate(() -> {
            try {
                book.tick();
            } catch (Exception e) {
                LOG.warn("tick failed", e);
            }
        }, tick, tick, TimeUnit.SECONDS);
    }

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one) and returns it running. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return port;
    }

    /** The elements captured in power mode so far, as JSON. */
    public String capturedElements() {
        synchronized (capturedElements) {
            return capturedElements.toString();
        }
    }

    /** The walk-thrus saved in power mode so far, as JSON. */
    public String savedWalkthroughs() {
        synchronized (savedWalkthroughs) {
            return savedWalkthroughs.toString();
        }
    }

    /** The code drawn in the last captcha image served, as a user reads it off the screen. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    public void stop() {
        ticker.shutdownNow();
        bayeux.stop();
        try {
            server.stop();
        } catch (Exception e) {
            LOG.warn("stop failed", e);
        }
    }

    /** Takes the server off the network, its connections closed, or puts it back (the start's offline/online); its state stays. */
    public void network(boolean up) throws Exception {
        for (Connector connector : server.getConnectors()) {
            if (up) {
                connector.start();
            } else {
                connector.stop();
            }
        }
    }

    /** Port from the first argument or 8990; runs until "stop" is read on stdin or it is killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8990);
        System.out.println("StubServer listening on " + s.base + " (type stop to end)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if ("stop".equals(line.trim())) {
                s.stop();
                return;
            }
        }
        // No console (stdin closed): keep serving until killed.
        s.server.join();
    }

    // ---- requests --------------------------------------------------------------------------

    static class Req {
        String method, path, body, contentType;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> form = new LinkedHashMap<>();

        String queryParam(String name) {
            return query.get(name);
        }

        String header(String name) {
            return headers.get(name);
        }

        JsonNode json() throws IOException {
            return body == null || body.trim().isEmpty() ? M.createObjectNode() : M.readTree(body);
        }
    }

    static class Res {
        final int status;
        final String contentType, body;
        byte[] bytes;
        String cookie;

        Res(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static void parsePairs(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.putIfAbsent(k, v);
            } catch (Exception ignored) {
                // a malformed pair is left out
            }
        }
    }

    static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL);

    private void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Req req = new Req();
        req.method = request.getMethod();
        req.path = request.getRequestURI().replaceAll("/{2,}", "/");
        req.contentType = request.getContentType();
        parsePairs(request.getQueryString(), req.query);
        for (String h : Collections.list(request.getHeaderNames())) {
            req.headers.put(h, request.getHeader(h));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = request.getInputStream();
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        req.body = buf.toString("UTF-8");
        String ct = req.contentType == null ? "" : req.contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(req.body, req.form);
        } else if (ct.startsWith("multipart/")) {
            Matcher m = PART.matcher(req.body);
            while (m.find()) {
                req.form.putIfAbsent(m.group(1), m.group(2));
            }
        }
        Res res;
        try {
            res = route(req);
        } catch (Exception e) {
            LOG.warn("failed " + req.path, e);
            res = Gateway.json(Gateway.oldError(500, String.valueOf(e)));
        }
        if (res == null) {
            res = new Res(404, "application/json", M.createObjectNode().put("code", 404).put("message", "NOT_FOUND " + req.path).toString());
        }
        response.setStatus(res.status);
        response.setContentType(res.contentType + "; charset=UTF-8");
        if (res.cookie != null) {
            response.addHeader("Set-Cookie", res.cookie);
        }
        byte[] bytes = res.bytes != null ? res.bytes : res.body.getBytes(StandardCharsets.UTF_8);
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }

    private Res route(Req req) throws Exception {
        String p = req.path;
        if (p.startsWith("/gateway/")) {
            req.path = p.substring("/gateway/".length());
            return gateway.handle(req);
        }
        if (p.startsWith("/sbtech/api/")) {
            req.path = p.substring("/sbtech/api/".length());
            return sbtechApi(req);
        }
        if (p.startsWith("/sbtech/portal/")) {
            req.path = p.substring("/sbtech/portal/".length());
            return portal(req);
        }
        if (p.startsWith("/guidance/")) {
            return guidance(req, p.substring("/guidance/".length()));
        }
        switch (p) {
            case "/config/app": {
                String text = book.data.path("appConfig").toString().replace("{base}", base);
                return new Res(200, "application/json", text);
            }
            case "/config/video": {
                ObjectNode o = M.createObjectNode();
                o.set("streamEventsMapping", book.data.path("videoStreams"));
                return Gateway.json(o);
            }
            case "/casino/launch":
                return casinoSession(req);
            default:
                break;
        }
        if (p.startsWith("/video/")) {
            return video(p.split("/"));
        }
        if (p.startsWith("/zendesk/hc/")) {
            // The Zendesk help center's pages (the app's zendesk_url), which its help center screen shows.
            return page(p, req);
        }
        if (p.startsWith("/slidergames/") && (p.endsWith("/balance") || p.endsWith("/play"))) {
            return sliderGame(req, p.split("/"));
        }
        if (p.startsWith("/static/") && p.endsWith(".png")) {
            // An image the app shows (a teaser's imageUrl): the last word of its name, drawn.
            Res png = new Res(200, "image/png", "");
            png.bytes = Base64.getDecoder().decode(captchaPng(p.substring(p.lastIndexOf('-') + 1, p.length() - 4)));
            return png;
        }
        if (p.startsWith("/static/") || p.startsWith("/web/") || p.startsWith("/dl/") || p.startsWith("/slidergames/") || p.startsWith("/casino/")) {
            return page(p, req);
        }
        return null;
    }

    /**
     * Stream details for /video/{provider}/{eventId} (the url media/getUrl hands out), in the
     * provider's format: IMG as JSON bean, ATR as its EventInfo/Streams JSON, RUK as a status
     * keyword or the XML carrying the launch code. A stream exists only while the event is live;
     * ATR has none at all for a videoStreams entry marked "noStreams".
     */
    private Res video(String[] parts) {
        Book.Event e = parts.length > 3 ? book.events.get(parts[3]) : null;
        if (e == null) {
            return null;
        }
        long now = book.now();
        boolean live = e.inPlay(now);
        String url = base + "/static/stream/" + e.id + ".m3u8";
        switch (parts[2]) {
            case "RUK":
                if (!live) {
                    return new Res(200, "text/plain", e.finished(now) ? "eventover" : "eventnotstarted");
                }
                return new Res(200, "text/xml", "<streamInfo><availableMediaFormats><mediaFormat><playerAlias>iPhonesec</playerAlias>"
                        + "<stream><streamLaunchCode><![CDATA[" + url + "]]></streamLaunchCode></stream></mediaFormat></availableMediaFormats></streamInfo>");
            case "ATR": {
                boolean none = book.data.path("videoStreams").path(e.id).path("noStreams").asBoolean();
                ObjectNode o = M.createObjectNode();
                o.put("IsOK", live && !none);
                if (live && !none) {
                    o.putObject("EventInfo").putArray("Streams").addObject().put("BitrateLevel", "Adaptive").put("MediaFormat", "HLS").put("Url", url);
                } else {
                    o.putObject("Error").put("ErrorCode", none ? "EVENT_NO_STREAMS" : e.finished(now) ? "EVENT_OVER" : "EVENT_NOT_STARTED");
                }
                return Gateway.json(o);
            }
            default: {
                ObjectNode o = M.createObjectNode();
                o.put("eventId", e.id);
                if (live) {
                    o.put("hlsUrl", url);
                }
                o.put("statusCode", live ? 200 : 404);
                return Gateway.json(o);
            }
        }
    }

    /** A plain page for web content the app opens in its web views; titled only where data.json's "pageTitles" writes one. */
    private Res page(String path, Req req) {
        String title = book.data.path("pageTitles").path(path).asText("");
        String html = "<!DOCTYPE html><html><head>" + (title.isEmpty() ? "" : "<title>" + title + "</title>") + "</head><body><h1>" + title
                + "</h1><p>" + path + (req.query.isEmpty() ? "" : " " + req.query) + "</p></body></html>";
        return new Res(200, "text/html", html);
    }

    // ---- SBTech login API --------------------------------------------------------------------

    static Res error(int status, Object code, String message) {
        ObjectNode o = M.createObjectNode();
        if (code instanceof Integer) {
            o.put("code", (Integer) code);
        } else {
            o.put("code", String.valueOf(code));
        }
        o.put("message", message);
        return new Res(status, "application/json", o.toString());
    }

    private Res platformToken(Book.User u, boolean remember) {
        Book.Session s = book.open("platform", u);
        ObjectNode o = M.createObjectNode().put("token", s.token);
        if (remember) {
            String storable = UUID.randomUUID().toString();
            synchronized (storablePasswords) {
                storablePasswords.put(u.username.toLowerCase(Locale.ROOT), storable);
            }
            o.put("storablePassword", storable);
        }
        return Gateway.json(o);
    }

    private Res sbtechApi(Req req) throws Exception {
        String p = req.path;
        if (p.startsWith("auth/platform/v2/getTokenBySiteId/")) {
            return Gateway.json(M.createObjectNode().put("token", book.open("guest", null).token));
        }
        switch (p) {
            case "auth/platform/v2/login": {
                Book.Session guest = book.session(req.header("Authorization"), "guest");
                if (guest == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                JsonNode body = req.json();
                String name = body.path("name").asText(""), password = body.path("password").asText("");
                if (name.isEmpty() || password.isEmpty()) {
                    return error(400, 400, "LOGIN_OR_PASSWORD_EMPTY");
                }
                String key = name.toLowerCase(Locale.ROOT);
                boolean captcha = failedLogins.getOrDefault(key, 0) >= 3;
                if (captcha && !body.has("captchaValue")) {
                    return error(429, 429, "CAPTCHA_REQUIRED");
                }
                if (body.has("captchaValue") && !body.path("captchaValue").asText().equalsIgnoreCase(captchas.get(guest.token))) {
                    return error(captcha ? 429 : 400, captcha ? 429 : 400, "INVALID_CAPTCHA");
                }
                Book.User u = book.login(name, password);
                if (u == null) {
                    int failed = failedLogins.merge(key, 1, Integer::sum);
                    return failed >= 3 ? error(429, 429, "INVALID_CREDENTIALS") : error(400, 400, "INVALID_CREDENTIALS");
                }
                failedLogins.remove(key);
                return platformToken(u, body.path("rememberMe").asBoolean(false));
            }
            case "auth/platform/v2/token-login": {
                if (book.session(req.header("Authorization"), "guest") == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                JsonNode body = req.json();
                String user = body.path("userName").asText("").toLowerCase(Locale.ROOT);
                String stored;
                synchronized (storablePasswords) {
                    stored = storablePasswords.get(user);
                }
                if (stored == null || !stored.equals(body.path("token").asText())) {
                    return error(400, 400, "INVALID_CREDENTIALS");
                }
                for (Book.User u : book.users.values()) {
                    if (u.username.equalsIgnoreCase(user)) {
                        u.realityRef = book.now();
                        // The stored login stays valid: the app stores one only at a typed login with Auto login.
                        return platformToken(u, false);
                    }
                }
                return error(400, 400, "INVALID_USER_ID");
            }
            case "auth/platform/v2/onetimetoken-login": {
                if (book.session(req.header("Authorization"), "guest") == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                JsonNode body = req.json();
                String userId;
                synchronized (oneTimeTokens) {
                    userId = oneTimeTokens.remove(body.path("oneTimeToken").asText());
                }
                Book.User u = userId == null ? null : book.users.get(userId);
                if (u == null || !userId.equals(body.path("userId").asText())) {
                    return error(400, 400, "INVALID_TOKEN");
                }
                u.realityRef = book.now();
                return platformToken(u, false);
            }
            case "auth/platform/v2/renew-token": {
                Book.Session old = book.session(req.header("Authorization"), "platform");
                if (old == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                book.close(old.token);
                return platformToken(old.user, false);
            }
            case "auth/platform/v2/logout":
                book.close(req.header("Authorization"));
                return Gateway.json(M.createObjectNode().put("success", true));
            case "auth/platform/captcha/v2/captcha/image": {
                Book.Session guest = book.session(req.header("Authorization"), "guest");
                if (guest == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                String code = Long.toString(Math.abs(captchaCodes.nextLong()) % 1632960L + 46656L, 36).toUpperCase(Locale.ROOT);
                captchas.put(guest.token, code);
                lastCaptcha = code;
                return Gateway.json(M.createObjectNode().put("captchaImage", captchaPng(code)));
            }
            case "casinoapi/v2/game/launchParams": {
                // The app launches games with the platform token it got at login (or a renewed casino JWT).
                Book.Session casino = book.session(req.header("Authorization"), "casino");
                casino = casino != null ? casino : book.session(req.header("Authorization"), "platform");
                if (casino == null) {
                    return error(401, "USER_IS_NOT_ACTIVE", "The casino session is not valid");
                }
                String refused = book.data.path("casinoRefused").path(casino.user.id).asText(null);
                if (refused != null) {
                    return error(403, refused, "The casino refuses this user");
                }
                ObjectNode config = M.createObjectNode();
                config.putObject("gameConfig").put("launchUrl", base + "/casino/game/" + req.queryParam("gameId") + "?player=" + casino.user.id
                        + "&demo=" + req.queryParam("isDemo") + "&lobby=" + URLEncoder.encode(String.valueOf(req.queryParam("lobbyUrl")), "UTF-8"));
                String launcher = base + "/casino/launcher?params=" + URLEncoder.encode(config.toString(), "UTF-8");
                return Gateway.json(M.createObjectNode().put("launcherUrl", launcher));
            }
            default:
                return null;
        }
    }

    static String captchaPng(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 14, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private Res casinoSession(Req req) {
        Book.Session casino = book.session(req.header("Authorization"), "casino");
        if (casino == null) {
            return error(401, 401, "INVALID_TOKEN");
        }
        ObjectNode o = M.createObjectNode();
        o.put("code", 0);
        o.putObject("params").put("Url", base + "/casino/game/" + req.queryParam("id") + "?sessionKey=" + casino.token.substring(casino.token.length() - 12)
                + "&playerId=" + casino.user.id + "&channel=" + req.queryParam("channel"));
        return Gateway.json(o);
    }

    /**
     * The slider game's server: /slidergames/{game}/balance and /slidergames/{game}/play?stake= (minor
     * units) for the player of the casino session whose key /casino/launch handed out. A play is an
     * even-money bet settled at once: euroroulette on red (a wheel of 0-36), blackjack two cards each
     * against the dealer, who wins ties. Amounts are in minor units, as the game reports them.
     */
    private Res sliderGame(Req req, String[] parts) {
        Book.Session casino = book.sessionByKey(req.queryParam("sessionKey"), "casino");
        if (casino == null) {
            return error(401, 401, "INVALID_TOKEN");
        }
        Book.User u = casino.user;
        ObjectNode o = M.createObjectNode();
        synchronized (book) {
            if (parts[3].equals("play")) {
                BigDecimal stake = BigDecimal.valueOf(Long.parseLong(req.queryParam("stake")), 2);
                if (stake.signum() <= 0 || stake.compareTo(u.balance) > 0) {
                    return error(400, 400, "INSUFFICIENT_FUNDS");
                }
                boolean win;
                if (parts[2].equals("euroroulette")) {
                    int n = book.random.nextInt(37);
                    win = n > 0 && (n <= 10 || n >= 19 && n <= 28) == (n % 2 == 1);
                    o.put("result", String.valueOf(n));
                } else {
                    int player = 4 + book.random.nextInt(10) + book.random.nextInt(10), dealer = 4 + book.random.nextInt(10) + book.random.nextInt(10);
                    win = player > dealer;
                    o.put("result", player + " v " + dealer);
                }
                u.balance = win ? u.balance.add(stake) : u.balance.subtract(stake);
                o.put("win", win);
            }
            o.put("balance", u.balance.movePointRight(2).longValue());
        }
        return Gateway.json(o);
    }

    // ---- SBTech portal -----------------------------------------------------------------------

    /** The portal's user info: a positional array, as PortalJWTLoginParser reads it. */
    private ArrayNode portalUser(Book.User u, String portalToken) {
        book.settle();
        ArrayNode a = M.createArrayNode();
        for (int i = 0; i < 43; i++) {
            a.addNull();
        }
        a.set(0, M.getNodeFactory().numberNode(Long.parseLong(u.id)));
        a.set(1, u.firstName);
        a.set(2, u.lastName);
        a.set(3, Book.money(u.balance));
        a.set(5, "0.00");
        int open = 0;
        for (Book.Bet b : book.bets.values()) {
            open += b.user == u && b.open() ? 1 : 0;
        }
        a.set(6, M.getNodeFactory().numberNode(open));
        a.set(9, Currency.getInstance(u.currency).getSymbol());
        a.set(10, "#,##0.00");
        ArrayNode bonuses = M.createArrayNode();
        for (ObjectNode fb : u.freeBets) {
            ObjectNode b = bonuses.addObject();
            b.put("Amount", fb.path("amount").asText());
            b.put("Name", fb.path("name").asText());
            b.put("CurrencyCode", u.currency);
            b.put("BonusID", fb.path("id").asText());
            b.put("StatusID", 1);
            b.put("CouponCode", fb.path("couponCode").asText());
            b.put("IsFreeBet", true);
            b.put("PlatformID", 1);
            ObjectNode c = b.putObject("Conditions");
            ArrayNode types = c.putArray("BetTypes");
            for (JsonNode t : fb.path("betTypes")) {
                // Singles (1) and accas (2) from the free bet's minimum odds (American, as sent).
                String min = fb.path("minUSOdds").asText("0");
                types.addObject().put("BetTypeID", t.asInt()).put("MinUSOdds", min).put("MLIsEnabled", true).put("MLMinUSOdds", min)
                        .put("HCIsEnabled", true).put("HCMinUSOdds", min).put("OUIsEnabled", true).put("OUMinUSOdds", min)
                        .put("MinComboUSOdds", min).put("MinComboSelections", 2);
            }
            c.putArray("Events");
            c.putArray("Leagues");
            c.putArray("Branches");
            c.put("LiveCondition", 0);
            b.put("ValidToDate", Book.iso(book.t0 + fb.path("validDays").asLong(30) * 86400000L));
        }
        a.set(12, bonuses);
        a.set(16, u.username);
        a.set(20, M.getNodeFactory().booleanNode(false));
        a.set(22, M.getNodeFactory().booleanNode(false));
        a.set(24, "LOCAL");
        a.set(28, u.email);
        a.set(31, portalToken);
        a.set(33, u.registered);
        a.set(34, M.getNodeFactory().booleanNode(true));
        a.set(42, M.getNodeFactory().booleanNode(true));
        return a;
    }

    static final Pattern PORTAL_COOKIE = Pattern.compile("(?:^|;\\s*)platformJWT=([^;]+)");

    private Book.Session portalSession(Req req) {
        String token = req.header("x-jwtoken");
        if (token == null && req.queryParam("stoken") == null) {
            // the portal's cookie, set by JwtTokenLogin
            Matcher jwt = PORTAL_COOKIE.matcher(String.valueOf(req.header("Cookie")));
            token = jwt.find() ? jwt.group(1) : null;
        }
        return book.session(token != null ? token : req.queryParam("stoken"), "portal");
    }

    private Res portal(Req req) {
        String p = req.path;
        if (p.endsWith("-register")) {
            return "POST".equals(req.method) ? register(req) : new Res(200, "text/html", "<!DOCTYPE html><html><head><title>Join now</title></head><body>"
                    + "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\"><input name=\"firstName\">"
                    + "<input name=\"lastName\"><input name=\"email\"><button type=\"submit\">Join now</button></form></body></html>");
        }
        switch (p) {
            case "methods/asyncwebmethods.ashx/JwtTokenLogin": {
                Book.Session platform = book.session(req.form.get("token"), "platform");
                if (platform == null) {
                    return Gateway.json(M.createObjectNode().put("Error", "errorUnknown: the login token is not valid"));
                }
                if (platform.user.pendingTerms != null) {
                    String tac = UUID.randomUUID().toString();
                    termsTokens.put(tac, platform.user);
                    return Gateway.json(M.createObjectNode().put("Error", "restrictedLegalText:" + tac));
                }
                String portalToken = book.open("portal", platform.user).token;
                Res res = Gateway.json(portalUser(platform.user, portalToken));
                res.cookie = "platformJWT=" + portalToken + "; Path=/";
                return res;
            }
            case "pagemethods.aspx/LoginTwoStep": {
                Book.User accepted = termsTokens.remove(String.valueOf(req.form.get("twoStepToken")));
                if (accepted != null) {
                    accepted.pendingTerms = null;
                }
                return Gateway.json(M.createObjectNode().put("success", accepted != null));
            }
            case "methods/userinfo.ashx/getUserInfo": {
                Book.Session s = portalSession(req);
                if (s == null) {
                    return Gateway.json(M.createObjectNode().put("Error", "errorUnknown: not logged in"));
                }
                return Gateway.json(portalUser(s.user, s.token));
            }
            case "methods/userinfo.ashx/GetBonusOffers": {
                Book.Session s = portalSession(req);
                ObjectNode o = M.createObjectNode();
                if (s != null && s.user.bonusOffers.size() > 0) {
                    JsonNode offer = s.user.bonusOffers.get(0);
                    o.put("CouponCode", offer.path("couponCode").asText());
                    o.put("CustomerBonusOfferID", offer.path("id").asText());
                    o.put("RequiresPlayerAcceptance", offer.path("requiresAcceptance").asBoolean() ? "1" : "0");
                }
                return Gateway.json(o);
            }
            case "pagemethods.aspx/GetBonusOfferPopUpConfiguration": {
                Book.Session s = portalSession(req);
                String code = req.form.get("couponCode");
                for (Book.User u : s == null ? book.users.values() : Collections.singletonList(s.user)) {
                    for (JsonNode offer : u.bonusOffers) {
                        if (offer.path("couponCode").asText().equals(code)) {
                            return Gateway.json(M.createObjectNode().put("Header", offer.path("title").asText()).put("Description", offer.path("text").asText()));
                        }
                    }
                }
                return error(404, 404, "OFFER_NOT_FOUND");
            }
            case "pagemethods.aspx/UpdateBonusOfferStatus": {
                Book.Session s = portalSession(req);
                if (s == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                String id = req.form.get("bonusOfferId");
                synchronized (book) {
                    for (int i = 0; i < s.user.bonusOffers.size(); i++) {
                        if (s.user.bonusOffers.get(i).path("id").asText().equals(id)) {
                            s.user.bonusOffers.remove(i);
                            return Gateway.json(M.createObjectNode().put("success", true).put("status", req.form.get("status")));
                        }
                    }
                }
                return error(404, 404, "OFFER_NOT_FOUND");
            }
            case "pagemethods.aspx/Logout":
                book.close(req.header("x-jwtoken"));
                return Gateway.json(M.createObjectNode().put("success", true));
            case "pagemethods.aspx/RenewJWTToken": {
                Book.Session portal = portalSession(req);
                Book.Session platform = book.session(req.form.get("token"), "platform");
                if (portal == null || platform == null || portal.user != platform.user) {
                    return Gateway.json(M.createObjectNode().put("code", 401).put("message", "INVALID_TOKEN"));
                }
                return Gateway.json(M.createObjectNode().put("jwtToken", book.open("casino", portal.user).token));
            }
            case "pagemethods.aspx/GetCustomerRealityCheckInterval": {
                Book.Session s = portalSession(req);
                if (s == null) {
                    return Gateway.json(M.createObjectNode().put("code", 401).put("message", "INVALID_TOKEN"));
                }
                ObjectNode o = M.createObjectNode();
                o.put("interval", String.valueOf((long) Math.ceil(s.user.realityCheckMinutes)));
                o.put("milisecondsLeft", String.valueOf(book.realityLeft(s.user)));
                return new Res(200, "application/json", "(" + o + ")");
            }
            case "pagemethods.aspx/RefreshCustomerRealityCheckInterval": {
                Book.Session s = portalSession(req);
                if (s == null) {
                    return error(401, 401, "INVALID_TOKEN");
                }
                s.user.realityRef = book.now();
                return Gateway.json(M.createObjectNode().put("success", true));
            }
            default:
                return page("/sbtech/portal/" + p, req);
        }
    }

    /**
     * The registration page's form, posted to the page itself: opens an account from the fields
     * the page sends (username, password, firstName, lastName, email; the rest from data.json's
     * "registration") and issues the one-time token onetimetoken-login accepts, as the portal's
     * OneTimeApiLoginToken cookie ("token,playerId"). The answer is the page whose script tells the
     * app: registerAfterSuccessSubmit with the new player id.
     */
    private Res register(Req req) {
        String username = req.form.getOrDefault("username", "").trim(), password = req.form.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return error(400, 400, "USERNAME_OR_PASSWORD_EMPTY");
        }
        JsonNode defaults = book.data.path("registration");
        Book.User u = new Book.User();
        synchronized (book) {
            long last = 0;
            for (Book.User other : book.users.values()) {
                if (other.username.equalsIgnoreCase(username)) {
                    return error(409, 409, "USERNAME_TAKEN");
                }
                last = Math.max(last, Long.parseLong(other.id));
            }
            u.id = String.valueOf(last + 1);
            u.username = username;
            u.password = password;
            u.firstName = req.form.getOrDefault("firstName", "");
            u.lastName = req.form.getOrDefault("lastName", "");
            u.email = req.form.getOrDefault("email", "");
            u.currency = defaults.path("currency").asText(book.data.path("currency").asText());
            u.registered = java.time.Instant.ofEpochMilli(System.currentTimeMillis()).toString();
            u.balance = new BigDecimal(defaults.path("balance").asText("0"));
            u.settings = defaults.path("settings").deepCopy();
            u.extSettings = M.createObjectNode();
            u.favourites = defaults.path("favourites").deepCopy();
            u.bonusOffers = M.createArrayNode();
            book.users.put(u.id, u);
        }
        String token = UUID.randomUUID().toString();
        synchronized (oneTimeTokens) {
            oneTimeTokens.put(token, u.id);
        }
        String message = M.createObjectNode().put("a", "registerAfterSuccessSubmit").put("d", Long.parseLong(u.id)).toString();
        Res res = new Res(200, "text/html", "<!DOCTYPE html><html><head><title>Welcome</title></head><body><h1>Welcome, "
                + u.firstName + "</h1><script>window.Android && Android.call('" + message + "');</script></body></html>");
        res.cookie = "OneTimeApiLoginToken=" + token + "," + u.id + "; Path=/";
        return res;
    }

    // ---- guidance SDK campaign server ---------------------------------------------------------

    /**
     * The SDK's API (self-hosted url + "api/...", or the proxy gateway with the real URL in
     * WM-Origin-Url). GET requests carry their payload as query parameters, POST bodies come
     * wrapped as {"data": payload}. "campaigns" answers {"settings", "promotions"} (CampaignManager)
     * with the campaigns the caller's session count still allows, "languages" the translations of
     * one language; "init"/"config" the app config AppConfig2 reads. Power mode: "login" takes an
     * editor's email and password and answers the token and the user's "sdk" (LoginSession), whose
     * app_url points back here; "token" answers whether a token is alive; with a live token,
     * "campaigns" answers every campaign (or the one its filter names), "items" the bubble's places,
     * and "elements" the captured elements and screens (GET) or takes a new capture (POST);
     * "walkthroughs" takes a new walk-thru's captured steps and "steps" an edited campaign's steps
     * (both stored and printed). Every
     * other call (events, pm_events, ...) is recorded as a tracking event.
     */
    private Res guidance(Req req, String p) throws Exception {
        if ("proxy".equals(p)) {
            String origin = req.header("WM-Origin-Url");
            if (origin == null) {
                return error(400, 400, "WM-Origin-Url missing");
            }
            URI uri = URI.create(origin);
            req.query.clear();
            parsePairs(uri.getRawQuery(), req.query);
            String path = uri.getPath();
            int api = path.indexOf("/api/");
            p = api >= 0 ? "api/" + path.substring(api + 5) : path.replaceFirst("^/", "");
        }
        if (p.startsWith("sdk/")) {
            // The SDK's asset server: the image WM-Origin-Url names (else the path), by its file name.
            String origin = req.header("WM-Origin-Url");
            String name = (origin != null ? origin : p).replaceFirst(".*/", "");
            JsonNode image = book.data.path("guidanceImages").path(name);
            image = image.isMissingNode() ? book.data.path("guidanceImages").path(name.replaceAll("\\d+", "%d")) : image;
            return image.isMissingNode() ? null : placeholderPng(image.asText().split(" "));
        }
        if (!p.startsWith("api/")) {
            return null;
        }
        String call = p.substring(4);
        JsonNode payload = "GET".equals(req.method) ? M.valueToTree(req.query) : req.json().path("data");
        String key = payload.path("user_id").asText(payload.path("device_id").asText(String.valueOf(req.header("X-ABBI-KEY"))));
        JsonNode editor;
        synchronized (powerTokens) {
            editor = powerTokens.get(payload.path("token").asText());
        }
        if (payload.has("token") && !"token".equals(call) && !"pm_events".equals(call) && editor == null) {
            return error(401, 401, "TOKEN_EXPIRED");
        }
        switch (call) {
            case "login":
                return powerModeLogin(payload);
            case "token":
                return Gateway.json(M.createObjectNode().put("alive", editor != null));
            case "items":
                return Gateway.json(M.createObjectNode().set("items", M.createArrayNode()));
            case "elements": {
                if ("POST".equals(req.method)) {
                    ObjectNode element = payload.path("element").isObject() ? (ObjectNode) payload.path("element").deepCopy() : M.createObjectNode();
                    synchronized (capturedElements) {
                        element.put("id", "el" + (book.data.path("guidanceElements").path("elements").size() + capturedElements.size() + 1));
                        element.put("name", payload.path("name").asText());
                        element.put("captured_by", editor.path("email").asText());
                        capturedElements.add(element);
                    }
                    System.out.println("guidance: element " + element.path("id").asText() + " captured: " + element.path("name").asText() + " by " + editor.path("email").asText());
                    return Gateway.json(M.createObjectNode().put("id", element.path("id").asText()));
                }
                ObjectNode o = book.data.path("guidanceElements").deepCopy();
                synchronized (capturedElements) {
                    o.withArray("elements").addAll(capturedElements);
                }
                return Gateway.json(o);
            }
            case "walkthroughs":
            case "steps": {
                ObjectNode walkthrough = M.createObjectNode();
                synchronized (savedWalkthroughs) {
                    walkthrough.put("id", payload.path("promotion_id").asText("wt" + (savedWalkthroughs.size() + 1)));
                    walkthrough.put("name", payload.path("name").asText());
                    walkthrough.put("saved_by", editor.path("email").asText());
                    walkthrough.set("steps", payload.path("steps"));
                    savedWalkthroughs.add(walkthrough);
                }
                System.out.println("guidance: walkthrough " + walkthrough.path("id").asText() + " saved: " + walkthrough.path("name").asText() + " by " + editor.path("email").asText() + ", " + payload.path("steps").size() + " steps");
                for (JsonNode step : payload.path("steps")) {
                    System.out.println("guidance:   step " + step);
                }
                return Gateway.json(M.createObjectNode().put("id", walkthrough.path("id").asText()));
            }
            case "campaigns":
                if (editor != null) {
                    ObjectNode o = M.createObjectNode();
                    ArrayNode promotions = o.putArray("promotions");
                    for (JsonNode c : book.data.path("campaigns")) {
                        if (!payload.has("filter") || c.path("id").asText().equals(payload.path("filter").asText())) {
                            promotions.add(c);
                        }
                    }
                    return Gateway.json(o);
                }
                // fall through: the SDK's own load
            case "init":
            case "config": {
                int count;
                synchronized (guidanceSessions) {
                    count = guidanceSessions.merge(key, 1, Integer::sum);
                }
                ObjectNode o = M.createObjectNode();
                ObjectNode settings = book.data.path("guidanceSettings").deepCopy();
                settings.put("sd_median", String.valueOf(medianSessionSeconds()));
                o.set("settings", settings);
                ArrayNode promotions = o.putArray("promotions");
                ObjectNode byId = M.createObjectNode();
                for (JsonNode c : book.data.path("campaigns")) {
                    if (count <= c.path("maxSessions").asInt(Integer.MAX_VALUE)) {
                        promotions.add(c);
                        byId.set(c.path("id").asText(), c);
                    }
                }
                // The same answer in the AppConfig2 shape (app, promotions by id, user).
                ObjectNode app = o.putObject("app");
                app.put("sd_median", String.valueOf(medianSessionSeconds()));
                app.putObject("elements");
                o.set("promotions_by_id", byId);
                o.putObject("user").put("SESSION_CNT", String.valueOf(count));
                return Gateway.json(o);
            }
            case "languages": {
                JsonNode map = book.data.path("guidanceLanguages").path(payload.path("code").asText("en"));
                return map.isMissingNode() ? error(404, 404, "LANGUAGE_NOT_FOUND") : Gateway.json(map);
            }
            default:
                break;
        }
        int total;
        synchronized (guidanceEvents) {
            ObjectNode e = M.createObjectNode().put("call", call).put("key", key);
            e.set("payload", payload);
            guidanceEvents.add(e);
            total = guidanceEvents.size();
        }
        return Gateway.json(M.createObjectNode().put("received", call).put("total", total));
    }

    /**
     * A guidance image's plain placeholder (data.json "guidanceImages": shape and colour): one
     * solid circle, square, triangle (up, down, right) or x on a clear 48 px square.
     */
    private static Res placeholderPng(String[] spec) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(spec[1]));
        switch (spec[0]) {
            case "circle":
                g.fillOval(4, 4, 40, 40);
                break;
            case "square":
                g.fillRect(8, 8, 32, 32);
                break;
            case "up":
                g.fillPolygon(new int[] {4, 24, 44}, new int[] {38, 10, 38}, 3);
                break;
            case "down":
                g.fillPolygon(new int[] {4, 24, 44}, new int[] {10, 38, 10}, 3);
                break;
            case "right":
                g.fillPolygon(new int[] {10, 38, 10}, new int[] {4, 24, 44}, 3);
                break;
            default:
                g.setStroke(new BasicStroke(8));
                g.drawLine(10, 10, 38, 38);
                g.drawLine(10, 38, 38, 10);
                break;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Res png = new Res(200, "image/png", "");
        png.bytes = out.toByteArray();
        return png;
    }

    /**
     * A power-mode login: an editor of data.json's "guidanceEditors" gets a new token and the "sdk"
     * settings of the app they edit; a wrong email or password is refused with 401.
     */
    private Res powerModeLogin(JsonNode payload) {
        for (JsonNode u : book.data.path("guidanceEditors")) {
            if (u.path("email").asText().equalsIgnoreCase(payload.path("email").asText()) && u.path("password").asText().equals(payload.path("password").asText())) {
                String token = UUID.randomUUID().toString();
                synchronized (powerTokens) {
                    powerTokens.put(token, u);
                }
                String api = base + "/guidance/api/";
                String app = u.path("app_id").asText();
                ObjectNode o = M.createObjectNode().put("token", token).put("login_time", System.currentTimeMillis() / 1000);
                ObjectNode user = o.putObject("user").put("email", u.path("email").asText()).put("name", u.path("name").asText());
                user.putObject("sdk").put("app_id", app).put("app_url", api).put("capture_url", api + "capture?app_id=" + app)
                        .put("integration_url", api + "integrate?app_id=" + app);
                return Gateway.json(o);
            }
        }
        return error(401, 401, "WRONG_EMAIL_OR_PASSWORD");
    }

    /** Median of the session lengths (seconds) reported in "session_end" events, 0 without any. */
    private double medianSessionSeconds() {
        List<Double> lengths = new ArrayList<>();
        synchronized (guidanceEvents) {
            for (JsonNode e : guidanceEvents) {
                JsonNode d = e.path("payload").path("duration");
                if (d.isNumber() || d.isTextual()) {
                    try {
                        lengths.add(new BigDecimal(d.asText()).doubleValue());
                    } catch (NumberFormatException ignored) {
                        // not a length
                    }
                }
            }
        }
        if (lengths.isEmpty()) {
            return 0;
        }
        Collections.sort(lengths);
        int n = lengths.size();
        return n % 2 == 1 ? lengths.get(n / 2) : (lengths.get(n / 2 - 1) + lengths.get(n / 2)) / 2;
    }
}
