// Stand-in for the sportsbook app's backends (gateway, SBTech API/portal, CometD push, config, guidance SDK server), run locally; not the real service.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the sportsbook backend's book: the sports, events, markets and odds, the users and
 * their sessions, bets and cash-outs, all loaded from server/data.json on the class path and kept
 * in memory. Every answer of the HTTP and Bayeux sides is computed here from that data and the
 * request (local stand-in for the real backend, which cannot be reached).
 */
class Book {
    static final ObjectMapper M = new ObjectMapper();
    static final BigDecimal HUNDRED = new BigDecimal(100);

    final ObjectNode data;
    final long t0 = System.currentTimeMillis();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Sel> selections = new HashMap<>();
    final Map<String, Market> markets = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Bet> bets = new LinkedHashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, ObjectNode> cashOuts = new HashMap<>();
    final AtomicLong ids = new AtomicLong(70000);
    final Random random = new Random(7);
    final String signature = UUID.randomUUID().toString().replace("-", "");
    /** Told about changes, so the live side can publish them. */
    Listener listener;

    interface Listener {
        void oddsChanged(Event event, List<Sel> changed);
        void betChanged(Bet bet, String operation);
    }

    static class Sel {
        String id, name, participantId, hcp;
        BigDecimal odds;
        long version = 1;
        Market market;
        JsonNode raw;
    }

    static class Market {
        String id, name, type;
        boolean eachWay;
        long version = 1;
        Event event;
        final List<Sel> sels = new ArrayList<>();
    }

    static class Event {
        String id, name, sportId, competitionId, competitionName, countryCode;
        String meetingId, meeting, virtualId;
        long start, end, version = 1;
        boolean outright, racing, virtual;
        JsonNode raw;
        final List<Market> markets = new ArrayList<>();
        final Map<String, String> result = new HashMap<>();

        boolean inPlay(long now) {
            return now >= start && now < end;
        }

        boolean finished(long now) {
            return now >= end;
        }
    }

    static class User {
        String id, username, password, firstName, lastName, email, currency, registered;
        BigDecimal balance;
        boolean kycVerified;
        ObjectNode settings, extSettings, favourites;
        final List<ObjectNode> freeBets = new ArrayList<>();
        ArrayNode bonusOffers;
        long realityRef;
        /** Terms the user has yet to accept ("pendingTerms"); the portal's login answers restrictedLegalText until then. */
        String pendingTerms;
        /** Minutes between reality checks ("realityCheckMinutes", may be a fraction), else the book's. */
        double realityCheckMinutes;
        boolean depositAllowed, withdrawAllowed;
        /** Minutes after login at which the user's sessions end whatever is done ("sessionLimitMinutes"), 0 for none. */
        double sessionLimitMinutes;
    }

    static class Session {
        final String token, kind;
        final User user;
        long lastSeen;
        /** When the session ends whatever is done (its user's sessionLimitMinutes after login). */
        long ends = Long.MAX_VALUE;

        Session(String token, String kind, User user, long now) {
            this.token = token;
            this.kind = kind;
            this.user = user;
            this.lastSeen = now;
        }
    }

    static class Leg {
        Sel sel;
        BigDecimal odds;
        String status = "OPEN";
        int castPosition;
    }

    static class Bet {
        String betslipId, betId, type, systemType, ref, settlement = "OPEN", freeBetId;
        User user;
        final List<Leg> legs = new ArrayList<>();
        List<int[]> lines;
        BigDecimal unitStake, totalStake, freeBetAmount = BigDecimal.ZERO, totalOdds, potentialReturns,
                returns = BigDecimal.ZERO, comboBonus = BigDecimal.ZERO;
        boolean eachWay;
        long placed, settled;

        boolean open() {
            return "OPEN".equals(settlement);
        }
    }

    static class Pending {
        String requestId, ref;
        User user;
        JsonNode slip;
        long due;
        ObjectNode cashOut;
        Bet bet;
    }

    Book(ObjectNode data) {
        this.data = data;
        for (JsonNode e : data.path("events")) {
            JsonNode comp = find(data.path("competitions"), e.path("competitionId").asText());
            Event ev = addEvent(e, comp.path("sportId").asText(), comp.path("id").asText(), comp.path("name").asText(), comp.path("countryCode").asText(null));
            ev.outright = e.path("outright").asBoolean(false);
        }
        for (JsonNode m : data.path("racing")) {
            for (JsonNode r : m.path("races")) {
                Event ev = addEvent(r, m.path("sportId").asText(), m.path("meetingId").asText(), m.path("meeting").asText(), m.path("countryCode").asText());
                ev.racing = true;
                ev.meetingId = m.path("meetingId").asText();
                ev.meeting = m.path("meeting").asText();
                // A race is named by its off time at the course (UK time) and the course.
                SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.UK);
                hhmm.setTimeZone(TimeZone.getTimeZone("Europe/London"));
                ev.name = hhmm.format(new Date(ev.start)) + " " + ev.meeting;
                Market win = new Market();
                win.id = r.path("id").asText() + "-win";
                win.name = "Win or Each Way";
                win.type = "WIN";
                win.eachWay = r.path("eachWay").asBoolean(false);
                win.event = ev;
                for (JsonNode runner : r.path("runners")) {
                    Sel s = new Sel();
                    s.id = runner.path("id").asText();
                    s.name = runner.path("name").asText();
                    s.participantId = s.id;
                    s.odds = new BigDecimal(runner.path("odds").asText());
                    s.market = win;
                    s.raw = runner;
                    win.sels.add(s);
                    selections.put(s.id, s);
                }
                if (r.hasNonNull("result")) {
                    ev.result.put(win.id, r.path("result").asText());
                }
                ev.markets.add(win);
                markets.put(win.id, win);
                // Forecast and tricast over the runners, when there are more runners than places.
                for (String cast : new String[]{"FORECAST", "TRICAST"}) {
                    if (win.sels.size() > ("FORECAST".equals(cast) ? 2 : 3)) {
                        Market castMarket = new Market();
                        castMarket.id = win.id.replace("-win", "-" + cast.toLowerCase(Locale.ROOT));
                        castMarket.name = "FORECAST".equals(cast) ? "Forecast" : "Tricast";
                        castMarket.type = cast;
                        castMarket.event = ev;
                        for (Sel w : win.sels) {
                            Sel c = new Sel();
                            c.id = w.id + "-" + cast.toLowerCase(Locale.ROOT);
                            c.name = w.name;
                            c.participantId = w.id;
                            c.odds = w.odds;
                            c.market = castMarket;
                            c.raw = w.raw;
                            castMarket.sels.add(c);
                            selections.put(c.id, c);
                        }
                        ev.markets.add(castMarket);
                        markets.put(castMarket.id, castMarket);
                    }
                }
            }
        }
        for (JsonNode v : data.path("virtuals")) {
            for (JsonNode e : v.path("events")) {
                Event ev = addEvent(e, v.path("sportId").asText(), v.path("id").asText(), v.path("name").asText(), null);
                ev.virtual = true;
                ev.virtualId = v.path("id").asText();
                // Virtual races are shown as races: runners and a race card.
                if (!"HEAD2HEAD".equals(v.path("type").asText())) {
                    ev.racing = true;
                    ev.meeting = v.path("name").asText();
                }
            }
        }
        for (JsonNode u : data.path("users")) {
            User user = new User();
            user.id = u.path("id").asText();
            user.username = u.path("username").asText();
            user.password = u.path("password").asText();
            user.firstName = u.path("firstName").asText();
            user.lastName = u.path("lastName").asText();
            user.email = u.path("email").asText();
            user.currency = u.path("currency").asText(data.path("currency").asText());
            user.registered = u.path("registered").asText();
            user.balance = new BigDecimal(u.path("balance").asText("0"));
            user.kycVerified = u.path("kycVerified").asBoolean(true);
            user.settings = u.path("settings").deepCopy();
            user.extSettings = M.createObjectNode();
            user.favourites = u.path("favourites").deepCopy();
            for (JsonNode fb : u.path("freeBets")) {
                user.freeBets.add(fb.deepCopy());
            }
            user.bonusOffers = u.path("bonusOffers").deepCopy();
            user.pendingTerms = u.path("pendingTerms").asText(null);
            user.realityCheckMinutes = u.path("realityCheckMinutes").asDouble(data.path("realityCheckMinutes").asDouble(60));
            user.depositAllowed = u.path("depositAllowed").asBoolean(true);
            user.withdrawAllowed = u.path("withdrawAllowed").asBoolean(true);
            user.sessionLimitMinutes = u.path("sessionLimitMinutes").asDouble(0);
            users.put(user.id, user);
            for (JsonNode h : u.path("history")) {
                Sel s = selections.get(h.path("selectionId").asText());
                Bet bet = newBet(user, "SINGLE", null, t0 + h.path("placedMinutes").asLong() * 60000L);
                Leg leg = new Leg();
                leg.sel = s;
                leg.odds = s.odds;
                bet.legs.add(leg);
                price(bet, new BigDecimal(h.path("stake").asText()));
                bets.put(bet.betslipId, bet);
            }
        }
    }

    private Event addEvent(JsonNode e, String sportId, String compId, String compName, String country) {
        Event ev = new Event();
        ev.id = e.path("id").asText();
        ev.name = e.path("name").asText();
        ev.sportId = sportId;
        ev.competitionId = compId;
        ev.competitionName = compName;
        ev.countryCode = country;
        ev.start = t0 + e.path("startInMinutes").asLong() * 60000L;
        ev.end = ev.start + e.path("durationMinutes").asLong(120) * 60000L;
        ev.raw = e;
        e.path("result").fields().forEachRemaining(r -> ev.result.put(r.getKey(), r.getValue().asText()));
        for (JsonNode m : e.path("markets")) {
            Market market = new Market();
            market.id = m.path("id").asText();
            market.name = m.path("name").asText();
            market.type = m.path("type").asText();
            market.eachWay = m.path("eachWay").asBoolean(false);
            market.event = ev;
            for (JsonNode s : m.path("selections")) {
                Sel sel = new Sel();
                sel.id = s.path("id").asText();
                sel.name = s.path("name").asText();
                sel.participantId = s.path("participantId").asText(null);
                sel.hcp = s.path("hcp").asText(null);
                sel.odds = new BigDecimal(s.path("odds").asText());
                sel.market = market;
                sel.raw = s;
                market.sels.add(sel);
                selections.put(sel.id, sel);
            }
            ev.markets.add(market);
            markets.put(market.id, market);
        }
        events.put(ev.id, ev);
        return ev;
    }

    static JsonNode find(JsonNode array, String id) {
        for (JsonNode n : array) {
            if (id.equals(n.path("id").asText())) {
                return n;
            }
        }
        return M.missingNode();
    }

    long now() {
        return System.currentTimeMillis();
    }

    String sportName(String sportId) {
        return find(data.path("sports"), sportId).path("name").asText(sportId);
    }

    // ---- formatting -----------------------------------------------------------------------

    static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    static String decimal(BigDecimal odds) {
        return odds.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The fraction n/d closest to odds - 1 with d up to 20, e.g. 1.80 gives 4/5. */
    static String fractional(BigDecimal odds) {
        double v = odds.doubleValue() - 1;
        int bestN = 1, bestD = 1;
        double best = Double.MAX_VALUE;
        for (int d = 1; d <= 20; d++) {
            int n = (int) Math.round(v * d);
            double err = Math.abs(v - (double) n / d);
            if (n > 0 && err < best - 1e-9) {
                best = err;
                bestN = n;
                bestD = d;
            }
        }
        return bestN + "/" + bestD;
    }

    static String american(BigDecimal odds) {
        double v = odds.doubleValue();
        return v >= 2 ? "+" + Math.round((v - 1) * 100) : String.valueOf(Math.round(-100 / (v - 1)));
    }

    /** Odds shown in the format the client asked for ("DECIMAL", "FRACTIONAL", "UK", "US", ...). */
    static String display(BigDecimal odds, String format) {
        String f = format == null ? "" : format.toUpperCase(Locale.ROOT);
        if (f.startsWith("FRAC") || f.equals("UK")) {
            return fractional(odds);
        }
        if (f.startsWith("AMER") || f.equals("US")) {
            return american(odds);
        }
        return decimal(odds);
    }

    // ---- sessions and tokens ----------------------------------------------------------------

    String jwt(Map<String, Object> claims) {
        // The token only takes the shape of a JWT: its header and claims use standard Base64 with
        // padding, where JWTs use unpadded base64url, and its third part is part of a random hex
        // string plus a running counter, not the HMAC-SHA256 over the first two parts that the
        // declared HS256 algorithm means, so a client that checks the signature would reject it.
        Base64.Encoder enc = Base64.getEncoder();
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        try {
            String body = enc.encodeToString(M.writeValueAsBytes(claims));
            return head + "." + body + "." + signature.substring(0, 16) + ids.incrementAndGet();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Session open(String kind, User user) {
        long now = now();
        long ends = user != null && user.sessionLimitMinutes > 0 ? now + (long) (user.sessionLimitMinutes * 60000) : Long.MAX_VALUE;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("exp", Math.min(now + data.path("sessionMinutes").asLong(30) * 60000L, ends) / 1000);
        claims.put("SiteId", "1");
        if (user != null) {
            claims.put("PlayerId", Long.parseLong(user.id));
            claims.put("LoginName", user.username);
        }
        String token = "gateway".equals(kind) ? UUID.randomUUID().toString() : jwt(claims);
        Session s = new Session(token, kind, user, now);
        s.ends = ends;
        sessions.put(token, s);
        return s;
    }

    /** The live session for the token, or null when unknown, logged out or timed out. */
    synchronized Session session(String token, String kind) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token.startsWith("Bearer ") ? token.substring(7) : token);
        if (s == null || (kind != null && !kind.equals(s.kind))) {
            return null;
        }
        long now = now();
        if (now - s.lastSeen > data.path("sessionMinutes").asLong(30) * 60000L || now >= s.ends) {
            sessions.remove(s.token);
            return null;
        }
        s.lastSeen = now;
        return s;
    }

    /** The live session whose token ends with the key (the session key /casino/launch hands a game), or null. */
    synchronized Session sessionByKey(String key, String kind) {
        for (Session s : sessions.values()) {
            if (key != null && key.length() >= 12 && s.token.endsWith(key)) {
                return session(s.token, kind);
            }
        }
        return null;
    }

    synchronized void close(String token) {
        if (token != null) {
            sessions.remove(token.startsWith("Bearer ") ? token.substring(7) : token);
        }
    }

    synchronized User login(String username, String password) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username) && u.password.equals(password)) {
                u.realityRef = now();
                return u;
            }
        }
        return null;
    }

    /** Milliseconds until the user's next reality check, counted from login or the last refresh. */
    long realityLeft(User u) {
        long interval = (long) (u.realityCheckMinutes * 60000L);
        return Math.max(0, interval - (now() - u.realityRef));
    }

    // ---- odds movement ----------------------------------------------------------------------

    /** Moves the odds of every in-play event a little and tells the listener. */
    void tick() {
        long now = now();
        List<Object[]> changes = new ArrayList<>();
        synchronized (this) {
            for (Event ev : events.values()) {
                if (!ev.inPlay(now)) {
                    continue;
                }
                List<Sel> changed = new ArrayList<>();
                for (Market m : ev.markets) {
                    for (Sel s : m.sels) {
                        if (random.nextInt(3) == 0) {
                            double factor = 1 + (random.nextDouble() - 0.5) * 0.1;
                            BigDecimal odds = s.odds.multiply(BigDecimal.valueOf(factor)).setScale(2, RoundingMode.HALF_UP);
                            if (odds.compareTo(new BigDecimal("1.01")) < 0) {
                                odds = new BigDecimal("1.01");
                            }
                            if (odds.compareTo(s.odds) != 0) {
                                s.odds = odds;
                                s.version++;
                                m.version++;
                                changed.add(s);
                            }
                        }
                    }
                }
                if (!changed.isEmpty()) {
                    ev.version++;
                    changes.add(new Object[]{ev, changed});
                }
            }
        }
        settle();
        if (listener != null) {
            for (Object[] c : changes) {
                @SuppressWarnings("unchecked") List<Sel> changed = (List<Sel>) c[1];
                listener.oddsChanged((Event) c[0], changed);
            }
        }
    }

    // ---- bets ---------------------------------------------------------------------------------

    Bet newBet(User user, String type, String systemType, long placed) {
        Bet bet = new Bet();
        bet.user = user;
        bet.type = type;
        bet.systemType = systemType;
        bet.placed = placed;
        bet.betslipId = "BS" + ids.incrementAndGet();
        bet.betId = "B" + ids.incrementAndGet();
        return bet;
    }

    /** Leg sizes making up each line of a bet type, e.g. TRIXIE is doubles and trebles. */
    static int[] lineSizes(String type, String systemType, int legs) {
        String t = (systemType != null ? systemType : type).toUpperCase(Locale.ROOT);
        if (t.endsWith("FOLDS")) {
            return new int[]{Integer.parseInt(t.substring(0, t.length() - 5))};
        }
        switch (t) {
            case "SINGLE": return new int[]{1};
            case "TRIXIE": return new int[]{2, 3};
            case "PATENT": return new int[]{1, 2, 3};
            case "YANKEE": return new int[]{2, 3, 4};
            case "CANADIAN": return new int[]{2, 3, 4, 5};
            case "HEINZ": return new int[]{2, 3, 4, 5, 6};
            case "LUCKY15": return new int[]{1, 2, 3, 4};
            case "LUCKY31": return new int[]{1, 2, 3, 4, 5};
            case "LUCKY63": return new int[]{1, 2, 3, 4, 5, 6};
            case "SUPERHEINZ": return new int[]{2, 3, 4, 5, 6, 7};
            case "GOLIATH": return new int[]{2, 3, 4, 5, 6, 7, 8};
            case "COMBO":
            case "ACCA":
            case "YOURBET":
                return new int[]{legs};
            default:
                return null;
        }
    }

    /** Number of legs a named system type needs (0 when any count from its sizes works). */
    static int systemLegs(String systemType) {
        switch (systemType.toUpperCase(Locale.ROOT)) {
            case "TRIXIE": case "PATENT": return 3;
            case "YANKEE": case "LUCKY15": return 4;
            case "CANADIAN": case "LUCKY31": return 5;
            case "HEINZ": case "LUCKY63": return 6;
            case "SUPERHEINZ": return 7;
            case "GOLIATH": return 8;
            default: return 0;
        }
    }

    static List<int[]> combinations(int n, int[] sizes) {
        List<int[]> out = new ArrayList<>();
        for (int k : sizes) {
            if (k < 1 || k > n) {
                continue;
            }
            int[] c = new int[k];
            for (int i = 0; i < k; i++) {
                c[i] = i;
            }
            while (true) {
                out.add(c.clone());
                int i = k - 1;
                while (i >= 0 && c[i] == n - k + i) {
                    i--;
                }
                if (i < 0) {
                    break;
                }
                c[i]++;
                for (int j = i + 1; j < k; j++) {
                    c[j] = c[j - 1] + 1;
                }
            }
        }
        return out;
    }

    static BigDecimal placeOdds(BigDecimal odds) {
        return BigDecimal.ONE.add(odds.subtract(BigDecimal.ONE).divide(new BigDecimal(4), 4, RoundingMode.HALF_UP));
    }

    /** Lines, stake, total odds and potential returns of a bet from its legs and unit stake. */
    void price(Bet bet, BigDecimal unitStake) {
        int[] sizes = lineSizes(bet.type, bet.systemType, bet.legs.size());
        bet.lines = combinations(bet.legs.size(), sizes == null ? new int[]{bet.legs.size()} : sizes);
        if ("SINGLE".equals(bet.type) && bet.legs.size() > 1) {
            bet.lines = combinations(bet.legs.size(), new int[]{1});
        }
        if (cast(bet)) {
            castPrice(bet, unitStake);
            return;
        }
        bet.unitStake = unitStake;
        int count = bet.lines.size() * (bet.eachWay ? 2 : 1);
        bet.totalStake = unitStake.multiply(new BigDecimal(count));
        BigDecimal product = BigDecimal.ONE;
        for (Leg l : bet.legs) {
            product = product.multiply(l.odds);
        }
        if ("YOURBET".equals(bet.type)) {
            product = product.multiply(new BigDecimal(data.path("yourBetMargin").asText("0.9")));
        }
        bet.totalOdds = product.setScale(2, RoundingMode.HALF_UP);
        bet.potentialReturns = returns(bet, true);
        int pct = comboBonusPercent(bet);
        if (pct > 0) {
            bet.comboBonus = bet.potentialReturns.subtract(bet.totalStake).multiply(new BigDecimal(pct)).divide(HUNDRED, 2, RoundingMode.DOWN);
        }
    }

    static boolean cast(Bet bet) {
        return "FORECAST".equals(bet.type) || "TRICAST".equals(bet.type);
    }

    /** The win-market selection of a forecast or tricast selection's runner. */
    Sel runner(Sel s) {
        return "FORECAST".equals(s.market.type) || "TRICAST".equals(s.market.type) ? selections.get(s.participantId) : s;
    }

    /**
     * A forecast or tricast: its lines are the runners in finishing order, one line when each has its place
     * (straight), else every order of 2 (forecast) or 3 (tricast) of them (reverse or combination). A line pays
     * the product of its runners' win odds.
     */
    void castPrice(Bet bet, BigDecimal unitStake) {
        int places = "FORECAST".equals(bet.type) ? 2 : 3;
        bet.lines = new ArrayList<>();
        if (bet.legs.stream().allMatch(l -> l.castPosition > 0)) {
            int[] line = new int[bet.legs.size()];
            for (int i = 0; i < line.length; i++) {
                line[bet.legs.get(i).castPosition - 1] = i;
            }
            bet.lines.add(line);
        } else {
            for (int[] c : combinations(bet.legs.size(), new int[]{places})) {
                permute(c, 0, bet.lines);
            }
        }
        bet.unitStake = unitStake;
        bet.totalStake = unitStake.multiply(new BigDecimal(bet.lines.size()));
        bet.totalOdds = BigDecimal.ZERO;
        for (int[] line : bet.lines) {
            bet.totalOdds = bet.totalOdds.max(lineOdds(bet, line));
        }
        bet.totalOdds = bet.totalOdds.setScale(2, RoundingMode.HALF_UP);
        bet.potentialReturns = unitStake.multiply(bet.totalOdds).setScale(2, RoundingMode.DOWN);
    }

    BigDecimal lineOdds(Bet bet, int[] line) {
        BigDecimal odds = BigDecimal.ONE;
        for (int i : line) {
            odds = odds.multiply(bet.legs.get(i).odds);
        }
        return odds;
    }

    static void permute(int[] c, int k, List<int[]> out) {
        if (k == c.length) {
            out.add(c.clone());
        }
        for (int i = k; i < c.length; i++) {
            int t = c[k];
            c[k] = c[i];
            c[i] = t;
            permute(c, k + 1, out);
            c[i] = c[k];
            c[k] = t;
        }
    }

    int comboBonusPercent(Bet bet) {
        if (!"COMBO".equals(bet.type)) {
            return 0;
        }
        return data.path("comboBonusPercent").path(String.valueOf(bet.legs.size())).asInt(0);
    }

    /** Returns over all lines; with allWin every open leg counts as won. */
    BigDecimal returns(Bet bet, boolean allWin) {
        BigDecimal total = BigDecimal.ZERO;
        if (cast(bet)) {
            // A line wins when its runners finished in its order.
            for (int[] line : bet.lines) {
                boolean won = true;
                for (int k = 0; k < line.length; k++) {
                    won &= position(runner(bet.legs.get(line[k]).sel)) == k + 1;
                }
                total = won ? total.add(bet.unitStake.multiply(lineOdds(bet, line))) : total;
            }
            return total.setScale(2, RoundingMode.DOWN);
        }
        for (int[] line : bet.lines) {
            BigDecimal win = bet.unitStake, place = bet.unitStake;
            for (int i : line) {
                Leg l = bet.legs.get(i);
                boolean won = "WON".equals(l.status) || (allWin && "OPEN".equals(l.status));
                boolean placed = won || "PLACED".equals(l.status);
                win = won ? win.multiply(l.odds) : BigDecimal.ZERO;
                place = placed ? place.multiply(placeOdds(l.odds)) : BigDecimal.ZERO;
            }
            total = total.add(win);
            if (bet.eachWay) {
                total = total.add(place);
            }
        }
        if ("YOURBET".equals(bet.type)) {
            total = total.signum() > 0 ? bet.unitStake.multiply(bet.totalOdds) : total;
        }
        return total.setScale(2, RoundingMode.DOWN);
    }

    /** Winner of a finished market: the result in the data, else the shortest price. */
    String winner(Market m) {
        String r = m.event.result.get(m.id);
        if (r != null) {
            return r;
        }
        Sel best = null;
        for (Sel s : m.sels) {
            if (best == null || s.odds.compareTo(best.odds) < 0) {
                best = s;
            }
        }
        return best == null ? null : best.id;
    }

    /** Finishing position of a selection: the winner first, then the rest by price. */
    int position(Sel s) {
        String w = winner(s.market);
        if (s.id.equals(w)) {
            return 1;
        }
        int pos = 2;
        for (Sel o : s.market.sels) {
            if (!o.id.equals(w) && o.odds.compareTo(s.odds) < 0) {
                pos++;
            }
        }
        return pos;
    }

    /** Settles the legs of finished events and the bets whose legs are all settled. */
    void settle() {
        long now = now();
        List<Bet> changed = new ArrayList<>();
        synchronized (this) {
            for (Bet bet : bets.values()) {
                if (!bet.open()) {
                    continue;
                }
                boolean allDone = true;
                for (Leg l : bet.legs) {
                    if ("OPEN".equals(l.status) && l.sel.market.event.finished(now)) {
                        int places = l.sel.market.sels.size() >= 5 ? 3 : 2;
                        int pos = position(runner(l.sel));
                        l.status = pos == 1 ? "WON" : (bet.eachWay && pos <= places ? "PLACED" : "LOST");
                    }
                    allDone &= !"OPEN".equals(l.status);
                }
                if (allDone) {
                    bet.returns = returns(bet, false);
                    if (bet.freeBetAmount.signum() > 0 && bet.returns.signum() > 0) {
                        bet.returns = bet.returns.subtract(bet.freeBetAmount).max(BigDecimal.ZERO);
                    }
                    if (bet.returns.signum() > 0 && comboBonusPercent(bet) > 0) {
                        bet.returns = bet.returns.add(bet.comboBonus);
                    }
                    bet.settlement = bet.returns.signum() > 0 ? "WON" : "LOST";
                    bet.settled = Math.max(now, bet.placed);
                    bet.user.balance = bet.user.balance.add(bet.returns);
                    changed.add(bet);
                }
            }
        }
        if (listener != null) {
            for (Bet b : changed) {
                listener.betChanged(b, "Update");
            }
        }
    }

    /** Cash-out value from stake and current odds: each open leg priced at placed/current odds. */
    BigDecimal cashOutValue(Bet bet) {
        if (!bet.open() || bet.freeBetAmount.signum() > 0 || cast(bet)) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (int[] line : bet.lines) {
            BigDecimal v = bet.unitStake;
            for (int i : line) {
                Leg l = bet.legs.get(i);
                if ("LOST".equals(l.status) || l.sel.market.event.finished(now())) {
                    v = "WON".equals(l.status) ? v.multiply(l.odds) : BigDecimal.ZERO;
                } else {
                    v = v.multiply(l.odds).divide(l.sel.odds, 6, RoundingMode.HALF_UP);
                }
            }
            total = total.add(v);
        }
        return total.multiply(new BigDecimal(data.path("cashOutMargin").asText("0.95"))).setScale(2, RoundingMode.DOWN);
    }

    boolean anyInPlay(Bet bet) {
        for (Leg l : bet.legs) {
            if (l.sel.market.event.inPlay(now())) {
                return true;
            }
        }
        return false;
    }

    /** Settles the bet as cashed out for the amount and credits it. */
    synchronized void cashOut(Bet bet, BigDecimal amount) {
        bet.settlement = "CASH_OUT";
        bet.returns = amount;
        bet.settled = now();
        bet.user.balance = bet.user.balance.add(amount);
        if (listener != null) {
            listener.betChanged(bet, "Update");
        }
    }

    List<Bet> betsOf(User user, boolean settled) {
        settle();
        List<Bet> out = new ArrayList<>();
        synchronized (this) {
            for (Bet b : bets.values()) {
                if (b.user == user && b.open() != settled) {
                    out.add(0, b);
                }
            }
        }
        return out;
    }

    ObjectNode freeBet(User user, String id) {
        for (ObjectNode fb : user.freeBets) {
            if (fb.path("id").asText().equals(id)) {
                return fb;
            }
        }
        return null;
    }
}
