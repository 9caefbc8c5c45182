// Stand-in for the sportsbook app's backends (gateway, SBTech API/portal, CometD push, config, guidance SDK server), run locally; not the real service.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static server.Book.M;

/**
 * Stand-in for the sportsbook gateway (the paths GatewayImpl appends to the environment's gateway
 * baseUrl): login and session, views of sports, events and racing, bet placement, my bets, cash
 * out, settings. Answers are built from the Book in the shapes the app's parsers read: the "old"
 * envelope {resultCode, resultMessage, version, data} and the "new" one {header: {version}, ...}.
 */
class Gateway {
    static final int SESSION_INVALID = 1204;

    final Book book;
    final String base;

    Gateway(Book book, String base) {
        this.book = book;
        this.base = base;
    }

    // ---- envelopes ----------------------------------------------------------------------------

    long version() {
        long v = 0;
        for (Book.Event e : book.events.values()) {
            v += e.version;
        }
        return v;
    }

    ObjectNode old(JsonNode data) {
        ObjectNode o = M.createObjectNode();
        o.put("resultCode", 0);
        o.put("resultMessage", "OK");
        o.put("version", String.valueOf(version()));
        if (data != null) {
            o.set("data", data);
        }
        return o;
    }

    static ObjectNode oldError(int code, String message) {
        ObjectNode o = M.createObjectNode();
        o.put("resultCode", code);
        o.put("resultMessage", message);
        return o;
    }

    ObjectNode neu() {
        ObjectNode o = M.createObjectNode();
        o.putObject("header").put("version", String.valueOf(version()));
        return o;
    }

    // ---- JSON views of the book -------------------------------------------------------------

    ObjectNode selection(Book.Sel s, String format) {
        ObjectNode o = M.createObjectNode();
        o.put("id", s.id);
        o.put("name", s.name);
        if (s.participantId != null) {
            o.put("participantId", s.participantId);
        }
        if (s.hcp != null) {
            o.put("hcp", s.hcp);
        }
        o.put("odds", Book.decimal(s.odds));
        ObjectNode d = o.putObject("displayOdds");
        d.put("decimal", Book.decimal(s.odds));
        d.put("fractional", Book.fractional(s.odds));
        if (s.market.eachWay) {
            o.putObject("eachWay").put("available", true).put("odds", Book.decimal(Book.placeOdds(s.odds)));
        }
        o.put("suspended", s.market.event.finished(book.now()));
        o.put("version", s.version);
        return o;
    }

    ObjectNode market(Book.Market m, Set<String> only) {
        ObjectNode o = M.createObjectNode();
        o.put("id", m.id);
        o.put("eventId", m.event.id);
        o.put("name", m.name);
        o.put("type", m.type);
        o.put("suspended", m.event.finished(book.now()));
        o.put("version", m.version);
        o.put("top", m.event.markets.indexOf(m) == 0);
        if (m.eachWay) {
            o.putObject("eachWay").put("available", true).put("odds", "1/4").put("place", String.valueOf(m.sels.size() >= 5 ? 3 : 2));
        }
        if (yourBet(m.event)) {
            o.putArray("groupRanks").addObject().put("marketGroupId", YOURBET_GROUP).put("rank", m.event.markets.indexOf(m) + 1);
        }
        if (m.event.racing && m != m.event.markets.get(0)) {
            // A race's forecast or tricast: in the group of its type.
            o.putArray("groupRanks").addObject().put("marketGroupId", m.type).put("rank", 1);
        }
        for (JsonNode g : m.event.raw.path("marketGroups")) {
            // The event's market groups (data.json) that name this market.
            if (g.path("markets").toString().contains("\"" + m.id + "\"")) {
                o.withArray("groupRanks").addObject().put("marketGroupId", g.path("id").asText()).put("rank", m.event.markets.indexOf(m) + 1);
            }
        }
        ArrayNode sels = o.putArray("selections");
        for (Book.Sel s : m.sels) {
            if (only == null || only.contains(s.id)) {
                sels.add(selection(s, null));
            }
        }
        return o;
    }

    ObjectNode sportCategory(String sportId) {
        ObjectNode o = M.createObjectNode();
        o.put("id", sportId);
        o.put("name", book.sportName(sportId));
        o.put("type", "Sport");
        o.put("sportId", sportId);
        o.put("sportName", book.sportName(sportId));
        if (Book.find(book.data.path("sports"), sportId).path("hasEventGroups").asBoolean()) {
            o.put("hasEventGroups", true);
        }
        return o;
    }

    ObjectNode competitionCategory(Book.Event e) {
        ObjectNode o = M.createObjectNode();
        o.put("id", e.competitionId);
        o.put("name", e.competitionName);
        o.put("type", "Competition");
        o.put("sportId", e.sportId);
        o.put("sportName", book.sportName(e.sportId));
        if (e.countryCode != null) {
            o.put("countryCode", e.countryCode);
        }
        return o;
    }

    String state(Book.Event e) {
        long now = book.now();
        return e.finished(now) ? "FINISHED" : e.inPlay(now) ? "INPLAY" : "NOTSTARTED";
    }

    ObjectNode event(Book.Event e, Set<String> only) {
        long now = book.now();
        ObjectNode o = M.createObjectNode();
        o.put("id", e.id);
        o.put("originalId", e.id);
        o.put("categoryId", e.competitionId);
        o.put("version", e.version);
        o.put("name", e.name);
        o.put("shortName", e.name);
        o.put("startTime", Book.iso(e.start));
        JsonNode parts = e.raw.path("participants");
        o.put("type", parts.size() == 2 && !e.outright ? "HeadToHead" : "");
        o.put("sportId", e.sportId);
        if (e.virtual) {
            o.put("subSportId", Book.find(book.data.path("virtuals"), e.virtualId).path("subSportId").asText());
        }
        o.put("suspended", e.finished(now));
        o.put("inplay", e.inPlay(now));
        o.put("isGoingLive", !e.inPlay(now) && e.start - now < 3600000L && !e.outright);
        o.put("outright", e.outright);
        o.put("specials", false);
        o.put("state", state(e));
        o.put("extendedState", state(e));
        o.put("openMarketsExist", !e.finished(now));
        o.put("isStatisticsPresent", false);
        if (e.raw.has("groupId")) {
            o.putArray("groupRanks").addObject().put("groupId", e.raw.path("groupId").asText()).put("rank", 1);
        }
        ArrayNode ps = o.putArray("participants");
        if (e.racing) {
            for (Book.Sel s : e.markets.get(0).sels) {
                JsonNode r = s.raw;
                ObjectNode p = ps.addObject();
                p.put("id", s.id);
                p.put("name", s.name);
                p.put("jockey", r.path("jockey").asText(""));
                p.put("trainer", r.path("trainer").asText(""));
                p.put("Age", r.path("age").asText(""));
                p.put("Weight", r.path("weight").asText(""));
                p.put("jerseyNumber", r.path("jerseyNumber").asInt());
                if (r.has("trap")) {
                    // Greyhounds: the trap a runner starts from (the app matches it to trap slots).
                    p.put("track", r.path("trap").asText());
                }
                p.put("runnerStatus", "RUNNER");
                if (e.finished(now)) {
                    p.put("resultingPosition", String.valueOf(book.position(s)));
                }
            }
            o.put("raceHour", e.name.substring(0, Math.min(5, e.name.length())));
            o.put("racetrackName", e.meeting);
            o.put("racetrackShortName", e.meeting.substring(0, Math.min(3, e.meeting.length())).toUpperCase());
            o.put("trackCondition", e.raw.path("trackCondition").asText(""));
            o.put("raceCondition", e.raw.path("raceCondition").asText(""));
            o.put("racingBestOddsGuaranteed", false);
            o.put("extraPlaces", false);
            // The race card's main tab: markets without group ranks belong to group "0".
            o.putArray("marketGroups").addObject().put("id", "0").put("name", e.markets.get(0).name).put("rank", 1).put("type", "MAIN");
            for (Book.Market m : e.markets.subList(1, e.markets.size())) {
                o.withArray("marketGroups").addObject().put("id", m.type).put("name", m.name).put("rank", o.path("marketGroups").size()).put("type", m.type);
            }
            if (e.finished(now)) {
                // A race run: its result, the runners by their finishing positions.
                o.withArray("marketGroups").addObject().put("id", "RESULT").put("name", "Result").put("rank", o.path("marketGroups").size()).put("type", "RACE_RESULT");
                o.putObject("scoreboard").put("eventId", e.id).put("sportId", e.sportId).put("version", 1).putObject("period").put("id", "GAME_OVER").put("name", "Result");
            }
        } else {
            for (JsonNode p : parts) {
                ps.addObject().put("id", p.path("id").asText()).put("name", p.path("name").asText());
            }
            for (JsonNode g : e.raw.path("marketGroups")) {
                // The event's own market groups (data.json), in their order.
                o.withArray("marketGroups").addObject().put("id", g.path("id").asText()).put("name", g.path("name").asText()).put("rank", o.path("marketGroups").size());
            }
            if (yourBet(e)) {
                // The bet builder's group: its markets list it in their groupRanks.
                o.withArray("marketGroups").addObject().put("id", YOURBET_GROUP).put("name", "Bet Builder").put("rank", o.path("marketGroups").size()).put("type", "YOURBET");
            }
        }
        ArrayNode cats = o.putArray("categories");
        cats.add(competitionCategory(e));
        cats.add(sportCategory(e.sportId));
        if (e.raw.has("scoreboard")) {
            // A live event's scoreboard (period, scores by type and period) as data.json keeps it.
            o.putObject("scoreboard").put("eventId", e.id).put("sportId", e.sportId).put("version", 1).setAll((ObjectNode) e.raw.get("scoreboard"));
        }
        if (book.data.path("videoStreams").has(e.id)) {
            o.putArray("media").addObject().put("provider", "IMG").put("type", "LIVE_STREAMING").put("eventId", e.id);
        }
        for (JsonNode sport : book.data.path("appConfig").path("features").path("statistics").path("sportsList")) {
            // Statistics of the sports the app config lists.
            if (sport.asText().equals(e.sportId) && !e.racing) {
                (o.has("media") ? (ArrayNode) o.get("media") : o.putArray("media")).addObject().put("provider", "BET_RADAR_STATS").put("type", "STATS").put("eventId", e.id);
            }
        }
        ArrayNode ms = o.putArray("markets");
        for (Book.Market m : e.markets) {
            if (only == null || m.sels.stream().anyMatch(s -> only.contains(s.id))) {
                ms.add(market(m, only));
            }
        }
        return o;
    }

    /** Events that can be listed: open, not virtual, matching the filter. */
    List<Book.Event> events(Predicate<Book.Event> filter) {
        long now = book.now();
        List<Book.Event> out = new ArrayList<>();
        for (Book.Event e : book.events.values()) {
            if (!e.finished(now) && !e.virtual && filter.test(e)) {
                out.add(e);
            }
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    /** Events within an interval: "ALL", or a number of hours from now (in-play always counts). */
    Predicate<Book.Event> interval(String interval) {
        if (interval == null || "ALL".equalsIgnoreCase(interval) || interval.isEmpty()) {
            return e -> true;
        }
        long limit = book.now() + Long.parseLong(interval) * 3600000L;
        return e -> e.start <= limit;
    }

    Predicate<Book.Event> inCategory(String id) {
        return e -> id == null || id.equals(e.sportId) || id.equals(e.competitionId) || id.equals(e.meetingId) || id.equals(e.id);
    }

    ObjectNode counts(ObjectNode cat, List<Book.Event> evs) {
        long now = book.now();
        cat.put("eventsCount", evs.stream().filter(e -> !e.outright).count());
        cat.put("inplayEventsCount", evs.stream().filter(e -> e.inPlay(now)).count());
        cat.put("outrightEventsCount", evs.stream().filter(e -> e.outright).count());
        cat.put("specialEventsCount", 0);
        return cat;
    }

    /** Sport categories with their competitions (or racing meetings) as children holding events. */
    ArrayNode tree(List<Book.Event> evs, boolean withEvents) {
        Map<String, ObjectNode> sports = new LinkedHashMap<>();
        Map<String, ObjectNode> comps = new LinkedHashMap<>();
        Map<String, List<Book.Event>> bySport = new LinkedHashMap<>();
        for (Book.Event e : evs) {
            ObjectNode sport = sports.computeIfAbsent(e.sportId, id -> filterIds(sportCategory(id), id));
            bySport.computeIfAbsent(e.sportId, id -> new ArrayList<>()).add(e);
            ObjectNode comp = comps.get(e.competitionId);
            if (comp == null) {
                comp = filterIds(competitionCategory(e), e.sportId);
                comps.put(e.competitionId, comp);
                sport.withArray("childs").add(comp);
                if (e.racing) {
                    // Racing: sport > meeting > race group > events.
                    ObjectNode group = competitionCategory(e);
                    group.put("id", e.competitionId + "-races");
                    comp.put("type", "Country");
                    comp.withArray("childs").add(group);
                }
            }
            ObjectNode holder = e.racing ? (ObjectNode) comp.withArray("childs").get(0) : comp;
            if (withEvents) {
                holder.withArray("events").add(event(e, null));
            }
        }
        for (Map.Entry<String, ObjectNode> s : sports.entrySet()) {
            counts(s.getValue(), bySport.get(s.getKey()));
        }
        for (Map.Entry<String, ObjectNode> c : comps.entrySet()) {
            counts(c.getValue(), events(inCategory(c.getKey())));
        }
        ArrayNode out = M.createArrayNode();
        sports.values().forEach(out::add);
        return out;
    }

    /** Competition categories holding their events (the MEV "events" shape). */
    ArrayNode leagues(List<Book.Event> evs) {
        ArrayNode out = M.createArrayNode();
        for (JsonNode sport : tree(evs, true)) {
            for (JsonNode comp : sport.path("childs")) {
                out.add(comp);
            }
        }
        return out;
    }

    /** Names the sport's market filters on a category: the app links only the filters a category names. */
    ObjectNode filterIds(ObjectNode cat, String sportId) {
        ArrayNode ids = cat.putArray("marketFilterIds");
        marketFilters(sportId).forEach(f -> ids.add(f.path("id").asText()));
        return cat;
    }

    ArrayNode marketFilters(String sportId) {
        ArrayNode out = M.createArrayNode();
        for (JsonNode f : book.data.path("marketFilters")) {
            if (sportId == null || sportId.equals(f.path("sportId").asText())) {
                ObjectNode o = out.addObject();
                o.put("id", f.path("id").asText());
                o.put("name", f.path("name").asText());
                ArrayNode names = o.putArray("selectionNames");
                f.path("selectionNames").forEach(n -> names.addObject().put("name", n.asText()));
                o.putArray("markets").addObject().put("type", f.path("marketType").asText());
                o.put("useHcpValue", false);
                o.put("useMostEvenOdds", false);
            }
        }
        return out;
    }

    ArrayNode intervalCounters(Predicate<Book.Event> scope) {
        ArrayNode out = M.createArrayNode();
        for (String i : new String[]{"1", "24", "96", "168", "ALL"}) {
            out.addObject().put("interval", i).put("count", events(scope.and(interval(i))).size());
        }
        return out;
    }

    ObjectNode coupon(JsonNode c, String interval, boolean withTree) {
        Set<String> ids = new HashSet<>();
        c.path("events").forEach(id -> ids.add(id.asText()));
        List<Book.Event> evs = events(e -> ids.contains(e.id));
        ObjectNode o = M.createObjectNode();
        o.put("id", c.path("id").asText());
        o.put("name", c.path("name").asText());
        long now = book.now();
        o.put("inplayEventsCount", evs.stream().filter(e -> e.inPlay(now)).count());
        o.put("prematchEventsCount", evs.stream().filter(e -> !e.inPlay(now)).count());
        o.put("defaultShownEvents", 5);
        o.set("groups", c.path("groups").deepCopy());
        o.putArray("categoryIds").add(c.path("sportId").asText());
        if (withTree) {
            ObjectNode tree = o.putObject("eventsTree");
            tree.set("categories", tree(events(e -> ids.contains(e.id)).stream().filter(interval(interval)).collect(java.util.stream.Collectors.toList()), true));
            tree.set("marketFilters", marketFilters(c.path("sportId").asText()));
        }
        return o;
    }

    ObjectNode treeCoupon(String id, String name, List<Book.Event> evs) {
        ObjectNode o = M.createObjectNode();
        o.put("id", id);
        o.put("name", name);
        ObjectNode tree = o.putObject("eventsTree");
        tree.set("categories", tree(evs, true));
        tree.set("marketFilters", marketFilters(null));
        return o;
    }

    // ---- users -------------------------------------------------------------------------------

    ObjectNode balance(Book.User u) {
        return M.createObjectNode().put("balance", Book.money(u.balance)).put("currency", u.currency);
    }

    ObjectNode userInfo(Book.User u) {
        ObjectNode o = M.createObjectNode();
        o.set("balance", balance(u));
        ObjectNode p = o.putObject("userProfile");
        p.put("firstName", u.firstName);
        p.put("lastName", u.lastName);
        p.put("email", u.email);
        p.put("username", u.username);
        p.put("userId", Integer.parseInt(u.id));
        ObjectNode r = o.putObject("userRestrictions");
        r.put("betPlacementAllowed", u.kycVerified);
        r.put("depositAllowed", u.depositAllowed);
        r.put("withdrawAllowed", u.withdrawAllowed);
        o.set("kycStatus", kyc(u));
        return o;
    }

    static ObjectNode kyc(Book.User u) {
        ObjectNode k = M.createObjectNode();
        k.put("isFullyVerified", u.kycVerified);
        k.putArray("requiredDocuments");
        return k;
    }

    ObjectNode settings(Book.User u, boolean withSettings, boolean withFavourites) {
        ObjectNode o = M.createObjectNode();
        if (withFavourites) {
            o.set("favorites", u.favourites.deepCopy());
        }
        if (withSettings) {
            o.set("settings", u.settings.deepCopy());
            o.set("extSettings", u.extSettings.deepCopy());
        }
        return o;
    }

    Book.Session gatewaySession(StubServer.Req req) {
        return book.session(req.header("session-token"), "gateway");
    }

    // ---- bets --------------------------------------------------------------------------------

    ObjectNode betJson(Book.Bet b, String format) {
        ObjectNode o = M.createObjectNode();
        o.put("betslipId", b.betslipId);
        o.put("type", Book.cast(b) ? (b.lines.size() == 1 ? "STRAIGHT" : b.lines.size() == 2 ? "REVERSE" : "COMBINATION") + b.type
                : "COMBO".equals(b.type) ? "combo" : "SYSTEM".equals(b.type) ? "system" : "YOURBET".equals(b.type) ? "YOURBET" : "single");
        if (b.systemType != null) {
            o.put("systemType", b.systemType);
        }
        o.put("status", b.open() ? "UNSETTLED" : "SETTLED");
        o.put("settlementStatus", b.settlement);
        o.put("placementDate", Book.iso(b.placed));
        if (!b.open()) {
            o.put("settlementDate", Book.iso(b.settled));
        }
        o.put("displayOdds", Book.display(b.totalOdds, format));
        o.put("potentialReturns", b.potentialReturns.doubleValue());
        o.put("amountToWin", b.potentialReturns.subtract(b.totalStake).max(BigDecimal.ZERO).doubleValue());
        o.put("returns", b.returns.doubleValue());
        o.put("freeBetAmount", Book.money(b.freeBetAmount));
        o.put("totalStake", Book.money(b.totalStake));
        o.put("unitStake", Book.money(b.unitStake));
        o.put("isEachWay", b.eachWay);
        o.put("numberOfBets", b.lines.size() * (b.eachWay ? 2 : 1));
        int pct = book.comboBonusPercent(b);
        o.put("comboBonusPercentage", pct);
        o.put("potentialComboBonusAmount", Book.money(b.comboBonus));
        o.put("comboBonusWinningsAmount", Book.money(b.open() ? BigDecimal.ZERO : (b.returns.signum() > 0 ? b.comboBonus : BigDecimal.ZERO)));
        o.put("currency", b.user.currency);
        o.set("cashOut", cashOutInfo(b));
        ArrayNode sels = o.putArray("selections");
        for (Book.Leg l : b.legs) {
            Book.Event e = l.sel.market.event;
            ObjectNode s = sels.addObject();
            s.put("selectionId", l.sel.id);
            s.put("displayOdds", Book.display(l.odds, format));
            s.put("selectionDisplayName", l.sel.name);
            s.put("marketDisplayName", l.sel.market.name);
            s.put("eventId", e.id);
            s.put("eventType", e.outright ? "Outright" : "Match");
            s.put("eventDisplayName", e.name);
            s.put("sportId", e.sportId);
            s.put("leagueId", e.competitionId);
            s.put("leagueName", e.competitionName);
            s.put("status", "OPEN".equals(l.status) ? "UNSETTLED" : "SETTLED");
            s.put("settlementStatus", "PLACED".equals(l.status) ? "WON" : l.status);
            if (b.eachWay) {
                s.put("eachWayOdds", Book.decimal(Book.placeOdds(l.odds)));
            }
        }
        return o;
    }

    ObjectNode cashOutInfo(Book.Bet b) {
        BigDecimal value = book.cashOutValue(b);
        ObjectNode c = M.createObjectNode();
        c.put("betId", b.betId);
        c.put("betslipId", b.betslipId);
        c.put("cashOutEnabled", value.signum() > 0);
        c.put("partialCashOutEnabled", false);
        c.put("fullReturn", value);
        return c;
    }

    /** Checks one betslip of a placebet/betstatus request; returns its response object. */
    ObjectNode place(Book.User user, JsonNode slip, boolean afterDelay) {
        String format = slip.path("oddsFormat").asText("DECIMAL");
        ObjectNode res = M.createObjectNode();
        res.put("ref", slip.path("ref").asText());
        ArrayNode errors = M.createArrayNode();
        String type = slip.path("type").asText("SINGLE").toUpperCase();
        String systemType = "SYSTEM".equals(type) ? slip.path("systemType").asText(null) : null;
        Book.Bet bet = book.newBet(user, type, systemType, book.now());
        Set<String> eventsSeen = new HashSet<>();
        ArrayNode selsOut = M.createArrayNode();
        long now = book.now();
        synchronized (book) {
            for (JsonNode s : slip.path("selections")) {
                String id = s.path("selectionId").asText(s.path("id").asText());
                Book.Sel sel = book.selections.get(id);
                if (sel == null) {
                    errors.addObject().put("type", "SelectionNotFound").put("message", "Selection " + id + " is not available").put("selectionId", id);
                    continue;
                }
                if (sel.market.event.finished(now)) {
                    errors.addObject().put("type", "SelectionClosed").put("message", "Betting on " + sel.market.event.name + " has closed").put("selectionId", id);
                }
                String asked = s.path("odds").asText("");
                if (!asked.isEmpty() && !"-1".equals(asked) && new BigDecimal(asked).setScale(2, RoundingMode.HALF_UP).compareTo(sel.odds.setScale(2, RoundingMode.HALF_UP)) != 0) {
                    errors.addObject().put("type", "OddsChanged").put("message", "Odds of " + sel.name + " changed from " + asked + " to " + Book.decimal(sel.odds)).put("selectionId", id);
                }
                if (!"SINGLE".equals(type) && !eventsSeen.add(sel.market.event.id) && !"YOURBET".equals(type) && !Book.cast(bet)) {
                    errors.addObject().put("type", "ComboNotAllowed").put("message", "Selections from the same event cannot be combined").put("selectionId", id);
                }
                boolean ew = s.path("eachWay").asBoolean(false) && sel.market.eachWay;
                bet.eachWay |= ew;
                Book.Leg leg = new Book.Leg();
                leg.sel = sel;
                leg.odds = book.runner(sel).odds;
                leg.castPosition = s.path("raceCastPosition").asInt(0);
                bet.legs.add(leg);
                ObjectNode so = selsOut.addObject();
                so.put("id", sel.id);
                so.put("odds", Book.decimal(sel.odds));
                so.put("displayOdds", Book.display(sel.odds, format));
                so.put("eachWay", ew);
                if (ew) {
                    so.put("eachWayOdds", Book.decimal(Book.placeOdds(sel.odds)));
                }
            }
            if (Book.cast(bet)) {
                // All runners of one race's forecast or tricast, each with its own place, or all without one.
                int places = "FORECAST".equals(type) ? 2 : 3;
                Set<Integer> positions = new HashSet<>();
                bet.legs.forEach(l -> positions.add(l.castPosition));
                boolean straight = bet.legs.size() == places && positions.size() == places && !positions.contains(0) && positions.stream().allMatch(p -> p <= places);
                if (bet.legs.stream().anyMatch(l -> !type.equals(l.sel.market.type) || l.sel.market != bet.legs.get(0).sel.market)) {
                    errors.addObject().put("type", "RacingCastNotAvailable").put("message", "A " + type.toLowerCase() + " takes runners of one race");
                } else if (!straight && !(positions.equals(Set.of(0)) && bet.legs.size() >= places)) {
                    errors.addObject().put("type", "InvalidCastBetPosition").put("message", "Each runner needs its own place, or none of them one");
                }
            } else if (Book.lineSizes(type, systemType, bet.legs.size()) == null
                    || (systemType != null && Book.systemLegs(systemType) > 0 && Book.systemLegs(systemType) != bet.legs.size())) {
                errors.addObject().put("type", "InvalidBetTYpe").put("message", "Bet type " + (systemType != null ? systemType : type) + " does not fit " + bet.legs.size() + " selections");
            }
            BigDecimal stake;
            try {
                stake = new BigDecimal(slip.path("stake").asText("0"));
            } catch (NumberFormatException e) {
                stake = BigDecimal.ZERO;
            }
            BigDecimal min = new BigDecimal(book.data.path("minStake").asText("0.10"));
            BigDecimal max = new BigDecimal(book.data.path("maxStake").asText("500"));
            if (stake.compareTo(min) < 0) {
                errors.addObject().put("type", "StakeTooLow").put("message", "The minimum stake is " + Book.money(min));
            } else if (stake.compareTo(max) > 0) {
                errors.addObject().put("type", "StakeTooHigh").put("message", "The maximum stake is " + Book.money(max));
            }
            if (bet.legs.isEmpty() || errors.size() > 0) {
                return failed(res, errors, selsOut);
            }
            book.price(bet, stake);
            JsonNode fb = slip.path("freeBet");
            ObjectNode freeBet = null;
            if (fb.hasNonNull("id")) {
                freeBet = book.freeBet(user, fb.path("id").asText());
                if (freeBet == null) {
                    errors.addObject().put("type", "FreeBetNotFound").put("message", "The free bet is no longer available");
                } else if (new BigDecimal(freeBet.path("amount").asText()).compareTo(bet.totalStake) != 0) {
                    errors.addObject().put("type", "FreeBetsAmountNotFound").put("message", "The free bet is worth " + freeBet.path("amount").asText());
                }
            } else if (bet.totalStake.compareTo(user.balance) > 0) {
                errors.addObject().put("type", "NotEnoughMoney").put("message", "Your balance of " + Book.money(user.balance) + " does not cover the stake of " + Book.money(bet.totalStake));
            }
            if (errors.size() > 0) {
                return failed(res, errors, selsOut);
            }
            long delay = book.data.path("liveBetDelayMs").asLong(0);
            if (!afterDelay && delay > 0 && book.anyInPlay(bet)) {
                Book.Pending p = new Book.Pending();
                p.requestId = UUID.randomUUID().toString();
                p.ref = slip.path("ref").asText();
                p.user = user;
                p.slip = slip;
                p.due = now + delay;
                book.pending.put(p.requestId, p);
                res.put("status", "PENDING");
                res.put("requestId", p.requestId);
                res.put("delay", delay);
                res.set("selections", selsOut);
                res.set("errors", errors);
                return res;
            }
            if (freeBet != null) {
                // A free bet's stake is not returned with the winnings.
                bet.freeBetAmount = bet.totalStake;
                bet.freeBetId = freeBet.path("id").asText();
                bet.potentialReturns = bet.potentialReturns.subtract(bet.freeBetAmount).max(BigDecimal.ZERO);
                user.freeBets.remove(freeBet);
            } else {
                user.balance = user.balance.subtract(bet.totalStake);
            }
            bet.ref = slip.path("ref").asText();
            book.bets.put(bet.betslipId, bet);
        }
        res.put("status", "SUCCEEDED");
        res.put("requestId", UUID.randomUUID().toString());
        res.put("delay", 0);
        res.put("betslipId", bet.betslipId);
        res.put("totalOdds", bet.totalOdds.doubleValue());
        res.put("displayTotalOdds", Book.display(bet.totalOdds, format));
        res.put("stake", Book.money(bet.unitStake));
        res.put("totalStake", Book.money(bet.totalStake));
        res.put("possibleWinnings", Book.money(bet.potentialReturns));
        int pct = book.comboBonusPercent(bet);
        if (pct > 0) {
            res.put("comboBonusPercentage", String.valueOf(pct));
            res.put("comboBonusAmount", Book.money(bet.comboBonus));
            res.put("totalOddsComboBonusIncluded", Book.decimal(bet.potentialReturns.add(bet.comboBonus).divide(bet.totalStake, 4, RoundingMode.HALF_UP)));
        }
        res.set("selections", selsOut);
        res.set("errors", errors);
        if (book.listener != null) {
            book.listener.betChanged(bet, "Add");
        }
        return res;
    }

    static ObjectNode failed(ObjectNode res, ArrayNode errors, ArrayNode sels) {
        res.put("status", "FAILED");
        res.put("delay", 0);
        res.set("selections", sels);
        res.set("errors", errors);
        return res;
    }

    /** betstatus: a pending slip is placed once its delay has passed, checked again as it is then. */
    ObjectNode betStatus(Book.User user, JsonNode item) {
        Book.Pending p;
        synchronized (book) {
            p = book.pending.get(item.path("requestId").asText());
        }
        if (p == null || p.user != user) {
            ObjectNode res = M.createObjectNode().put("ref", item.path("ref").asText());
            ArrayNode errors = M.createArrayNode();
            errors.addObject().put("type", "UnknownReason").put("message", "No pending bet for this request");
            return failed(res, errors, M.createArrayNode());
        }
        long left = p.due - book.now();
        if (left > 0) {
            ObjectNode res = M.createObjectNode().put("ref", p.ref).put("status", "PENDING").put("requestId", p.requestId).put("delay", left);
            res.putArray("errors");
            return res;
        }
        synchronized (book) {
            book.pending.remove(p.requestId);
        }
        ObjectNode slip = p.slip.deepCopy();
        // The odds the client accepted for the pending bet are the ones checked now.
        Map<String, String> asked = new LinkedHashMap<>();
        item.path("selections").forEach(s -> asked.put(s.path("selectionId").asText(), s.path("odds").asText(null)));
        for (JsonNode s : slip.path("selections")) {
            String odds = asked.get(s.path("selectionId").asText());
            if (odds != null) {
                ((ObjectNode) s).put("odds", odds);
            }
        }
        return place(user, slip, true);
    }

    /** calculatebets: current odds of the selections and the bet types they allow. */
    ObjectNode calculate(JsonNode req) {
        String format = req.path("oddsFormat").asText("DECIMAL");
        ObjectNode o = M.createObjectNode();
        ArrayNode sels = o.putArray("selections");
        Map<String, List<String>> byEvent = new LinkedHashMap<>();
        List<Book.Sel> picked = new ArrayList<>();
        for (JsonNode s : req.path("selections")) {
            Book.Sel sel = book.selections.get(s.path("id").asText());
            if (sel == null) {
                continue;
            }
            picked.add(sel);
            byEvent.computeIfAbsent(sel.market.event.id, k -> new ArrayList<>()).add(sel.id);
            ObjectNode so = sels.addObject();
            so.put("id", sel.id);
            so.put("odds", Book.decimal(sel.odds));
            so.put("displayOdds", Book.display(sel.odds, format));
            if (sel.market.eachWay) {
                so.put("eachWayOdds", Book.decimal(Book.placeOdds(sel.odds)));
            }
        }
        ArrayNode groups = o.putArray("nonCombinableSelectionGroups");
        o.putArray("comboDisallowed");
        boolean combinable = true;
        for (List<String> g : byEvent.values()) {
            if (g.size() > 1) {
                ArrayNode a = groups.addArray();
                g.forEach(a::add);
                combinable = false;
            }
        }
        o.putArray("systemDisallowed");
        int n = picked.size();
        Set<String> wanted = new HashSet<>();
        req.path("betTypes").forEach(t -> wanted.add(t.path("systemType").asText(t.path("type").asText()).toUpperCase()));
        ArrayNode details = o.putArray("betDetails");
        BigDecimal max = new BigDecimal(book.data.path("maxStake").asText("500"));
        List<String[]> types = new ArrayList<>();
        types.add(new String[]{"SINGLE", null});
        if (n >= 2 && combinable) {
            types.add(new String[]{"COMBO", null});
            for (int k = 2; k < n; k++) {
                types.add(new String[]{"SYSTEM", k + "FOLDS"});
            }
            for (String s : new String[]{"TRIXIE", "PATENT", "YANKEE", "LUCKY15", "CANADIAN", "LUCKY31", "HEINZ", "LUCKY63", "SUPERHEINZ", "GOLIATH"}) {
                if (Book.systemLegs(s) == n) {
                    types.add(new String[]{"SYSTEM", s});
                }
            }
        }
        for (String[] t : types) {
            if (!wanted.isEmpty() && !wanted.contains(t[1] != null ? t[1] : t[0])) {
                continue;
            }
            ObjectNode d = details.addObject();
            d.put("type", t[0]);
            if (t[1] != null) {
                d.put("systemType", t[1]);
            }
            // The largest stake whose returns stay within the maximum payout.
            BigDecimal odds = BigDecimal.ONE;
            for (Book.Sel s : picked) {
                odds = "SINGLE".equals(t[0]) ? odds.max(s.odds) : odds.multiply(s.odds);
            }
            BigDecimal byReturns = new BigDecimal(book.data.path("maxReturns").asText("250000")).divide(odds, 2, RoundingMode.DOWN);
            d.put("maxStake", Book.money(max.min(byReturns)));
            if ("COMBO".equals(t[0])) {
                d.put("comboBonusPercentage", String.valueOf(book.data.path("comboBonusPercent").path(String.valueOf(n)).asInt(0)));
            }
        }
        return o;
    }

    static final String YOURBET_GROUP = "yourbet";

    /** Events of the sports the data offers the bet builder on (not races or outrights). */
    boolean yourBet(Book.Event e) {
        for (JsonNode sport : book.data.path("yourBetSports")) {
            if (sport.asText().equals(e.sportId) && !e.racing && !e.outright) {
                return true;
            }
        }
        return false;
    }

    /** yourbet: price of several selections of one event, and the markets still open to add. */
    ObjectNode yourBet(JsonNode req) {
        Book.Event e = book.events.get(req.path("eventId").asText());
        ObjectNode o = M.createObjectNode();
        if (e == null) {
            return null;
        }
        Set<String> chosen = new LinkedHashSet<>();
        req.path("selections").forEach(s -> chosen.add(s.asText()));
        Set<String> usedMarkets = new HashSet<>();
        BigDecimal odds = BigDecimal.ONE;
        for (String id : chosen) {
            Book.Sel s = book.selections.get(id);
            if (s != null && s.market.event == e) {
                odds = odds.multiply(s.odds);
                usedMarkets.add(s.market.id);
            }
        }
        ArrayNode eligible = o.putArray("eligibleMarkets");
        for (Book.Market m : e.markets) {
            if (!usedMarkets.contains(m.id)) {
                ObjectNode em = eligible.addObject();
                em.put("id", m.id);
                ArrayNode ids = em.putArray("selectionIds");
                m.sels.forEach(s -> ids.add(s.id));
            }
        }
        BigDecimal price = chosen.size() > 1 ? odds.multiply(new BigDecimal(book.data.path("yourBetMargin").asText("0.9"))) : odds;
        price = price.setScale(2, RoundingMode.HALF_UP);
        o.put("trueOdds", Book.decimal(price));
        o.put("displayOdds", Book.decimal(price));
        return o;
    }

    /** cashout / cashoutstatus: values the bet again and settles it when the offer still holds. */
    ObjectNode cashOut(Book.User user, JsonNode req, boolean status) {
        String ref = req.path("ref").asText();
        ObjectNode res = M.createObjectNode();
        res.put("ref", ref);
        if (status) {
            Book.Pending p;
            synchronized (book) {
                p = book.pending.get("co-" + ref);
            }
            if (p == null) {
                ObjectNode done = book.cashOuts.get(ref);
                if (done != null) {
                    return done;
                }
                return coFail(res, "CashOutNotFound", "No cash out in progress for this reference");
            }
            long left = p.due - book.now();
            if (left > 0) {
                res.put("status", "PENDING").put("delay", left);
                return res;
            }
            synchronized (book) {
                book.pending.remove("co-" + ref);
            }
            return completeCashOut(p.bet, p.cashOut.path("cashOutAmount").decimalValue(), res);
        }
        JsonNode info = req.path("cashOutInformation");
        Book.Bet bet = book.bets.get(info.path("betslipId").asText());
        if (bet == null || bet.user != user) {
            return coFail(res, "BetNotFound", "Bet not found");
        }
        BigDecimal asked = req.path("cashOutAmount").decimalValue();
        long delay = book.data.path("liveBetDelayMs").asLong(0);
        if (delay > 0 && book.anyInPlay(bet)) {
            Book.Pending p = new Book.Pending();
            p.ref = ref;
            p.user = user;
            p.bet = bet;
            p.cashOut = (ObjectNode) req;
            p.due = book.now() + delay;
            synchronized (book) {
                book.pending.put("co-" + ref, p);
            }
            res.set("cashOutInformation", cashOutInfo(bet));
            res.put("cashOutAmount", asked);
            res.put("status", "PENDING").put("delay", delay);
            return res;
        }
        return completeCashOut(bet, asked, res);
    }

    ObjectNode completeCashOut(Book.Bet bet, BigDecimal asked, ObjectNode res) {
        BigDecimal value = book.cashOutValue(bet);
        res.set("cashOutInformation", cashOutInfo(bet));
        res.put("cashOutAmount", value);
        if (!bet.open() || value.signum() <= 0) {
            return coFail(res, "CashOutNotAvailable", "Cash out is not available for this bet");
        }
        if (asked.subtract(value).abs().compareTo(new BigDecimal("0.01")) > 0) {
            return coFail(res, "CashOutAmountChanged", "The cash out value changed to " + Book.money(value));
        }
        book.cashOut(bet, value);
        res.put("status", "SUCCEEDED").put("delay", 0);
        book.cashOuts.put(res.path("ref").asText(), res);
        return res;
    }

    static ObjectNode coFail(ObjectNode res, String type, String message) {
        res.put("status", "FAILED").put("delay", 0);
        res.putObject("error").put("type", type).put("message", message);
        return res;
    }

    // ---- request dispatch ----------------------------------------------------------------------

    StubServer.Res handle(StubServer.Req req) throws Exception {
        String p = req.path;
        switch (p) {
            case "auth": {
                JsonNode body = req.json();
                Book.Session platform = book.session(body.path("token").asText(), "platform");
                if (platform == null || !platform.user.id.equals(body.path("userId").asText())) {
                    return json(oldError(1122, "INVALID_TOKEN"));
                }
                Book.Session s = book.open("gateway", platform.user);
                ObjectNode data = M.createObjectNode();
                ObjectNode session = M.createObjectNode();
                session.put("resultCode", 0);
                session.putObject("data").put("sessionToken", s.token).set("kycStatus", kyc(s.user));
                data.set("session", session);
                data.set("userInfo", userInfo(s.user));
                ObjectNode us = M.createObjectNode().put("resultCode", 0);
                us.set("data", settings(s.user, true, true));
                data.set("userSettings", us);
                return json(old(data));
            }
            case "api/platform/login": {
                JsonNode body = req.json();
                Book.User u = book.login(body.path("username").asText(), body.path("password").asText());
                if (u == null) {
                    return json(oldError(1001, "INVALID_CREDENTIALS"));
                }
                return json(old(platformLogin(book.open("gateway", u))));
            }
            case "api/platform/login/finalize": {
                Book.Session s = gatewaySession(req);
                return s == null ? json(oldError(SESSION_INVALID, "INVALID_SESSION")) : json(old(platformLogin(s)));
            }
            case "logout":
            case "api/platform/logout":
                book.close(req.header("session-token"));
                return json(old(null));
            case "prolong": {
                JsonNode body = req.json();
                Book.Session platform = book.session(body.path("token").asText(), "platform");
                Book.Session s = gatewaySession(req);
                if (s == null || (platform != null && platform.user != s.user)) {
                    return json(oldError(1122, "SESSION_EXPIRED"));
                }
                return json(old(null));
            }
            case "api/platform/prolong": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(1122, "SESSION_EXPIRED"));
                }
                return json(old(M.createObjectNode().put("sessionId", s.token)));
            }
            case "api/platform/user/info":
            case "api/platform/user/balance":
            case "api/platform/user/kycstatus":
            case "api/platform/reality-check/get": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
                }
                book.settle();
                if (p.endsWith("info")) {
                    return json(old(userInfo(s.user)));
                } else if (p.endsWith("balance")) {
                    return json(old(balance(s.user)));
                } else if (p.endsWith("kycstatus")) {
                    return json(old(kyc(s.user)));
                }
                return json(old(M.createObjectNode().put("checkInterval", book.realityLeft(s.user))));
            }
            case "api/platform/user/documents/upload":
                return json(M.createObjectNode().put("success", gatewaySession(req) != null && req.body != null && req.body.contains("filename=")));
            case "api/platform/user/documents/submitjob": {
                JsonNode body = req.json();
                return json(M.createObjectNode().put("success", gatewaySession(req) != null && body.hasNonNull("hsJobId")));
            }
            case "settings/get": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
                }
                JsonNode body = req.json();
                return json(old(settings(s.user, body.path("getSettings").asBoolean(true), body.path("getFavorites").asBoolean(true))));
            }
            case "settings/set": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
                }
                JsonNode body = req.json();
                synchronized (book) {
                    if (body.path("settings").isObject()) {
                        s.user.settings = (ObjectNode) body.path("settings");
                    }
                    if (body.path("extSettings").isObject()) {
                        s.user.extSettings = (ObjectNode) body.path("extSettings");
                    }
                    if (body.path("favorites").isObject()) {
                        s.user.favourites = (ObjectNode) body.path("favorites");
                    }
                }
                return json(old(null));
            }
            case "placebet":
            case "betstatus": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
                }
                ArrayNode out = M.createArrayNode();
                for (JsonNode slip : req.json().path("betSlips")) {
                    out.add("placebet".equals(p) ? place(s.user, slip, false) : betStatus(s.user, slip));
                }
                return json(old(M.createObjectNode().set("betSlips", out)));
            }
            case "calculatebets":
                return json(old(calculate(req.json())));
            case "yourbet": {
                ObjectNode yb = yourBet(req.json());
                return json(yb == null ? oldError(404, "EVENT_NOT_FOUND") : old(yb));
            }
            case "cashout":
            case "cashoutstatus": {
                Book.Session s = gatewaySession(req);
                if (s == null) {
                    return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
                }
                return json(old(cashOut(s.user, req.json(), "cashoutstatus".equals(p))));
            }
            case "headlines/ANDROID": {
                ArrayNode out = M.createArrayNode();
                for (JsonNode t : book.data.path("teasers")) {
                    ObjectNode o = t.deepCopy();
                    for (String f : new String[]{"imageUrl", "actionLink", "tacLink"}) {
                        if (o.path(f).asText("").startsWith("/")) {
                            o.put(f, base + o.path(f).asText());
                        }
                    }
                    out.add(o);
                }
                return json(out);
            }
            case "media/getUrl": {
                String eventId = req.queryParam("eventId");
                JsonNode stream = book.data.path("videoStreams").path(eventId == null ? "" : eventId);
                Book.Event e = book.events.get(eventId);
                if (stream.isMissingNode() || e == null) {
                    return json(oldError(404, "NO_STREAM"));
                }
                ObjectNode d = M.createObjectNode();
                d.put("url", base + "/video/" + req.queryParam("provider") + "/" + eventId);
                d.put("type", e.inPlay(book.now()) ? "WATCH_AND_BET" : "BET_AND_WATCH");
                return json(old(d));
            }
            default:
                break;
        }
        if (p.startsWith("bethistory/")) {
            return betHistory(req, p.substring("bethistory/".length()));
        }
        if (p.startsWith("view/")) {
            return json(view(req, p.substring(5)));
        }
        return null;
    }

    ObjectNode platformLogin(Book.Session s) {
        ObjectNode d = M.createObjectNode();
        d.put("sessionId", s.token);
        d.put("platformToken", s.token);
        d.put("bettingToken", s.token);
        d.set("userInfo", userInfo(s.user));
        d.set("userSettings", settings(s.user, true, true));
        d.put("workflow", "LOGIN");
        return d;
    }

    StubServer.Res betHistory(StubServer.Req req, String what) {
        Book.Session s = gatewaySession(req);
        if ("statistics".equals(what)) {
            ObjectNode o = neu();
            if (s == null) {
                return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
            }
            long from = parseDay(req.queryParam("from"), 0), to = parseDay(req.queryParam("to"), Long.MAX_VALUE);
            BigDecimal wager = BigDecimal.ZERO, returns = BigDecimal.ZERO;
            for (Book.Bet b : book.betsOf(s.user, true)) {
                if (b.placed >= from && b.placed <= to) {
                    wager = wager.add(b.totalStake.subtract(b.freeBetAmount));
                    returns = returns.add(b.returns);
                }
            }
            ObjectNode st = o.putObject("data").putObject("statistic");
            st.put("totalWager", Book.money(wager));
            st.put("totalReturns", Book.money(returns));
            st.put("totalNetReturns", returns.subtract(wager).setScale(2, RoundingMode.DOWN).toPlainString());
            return json(o);
        }
        if (s == null) {
            return json(oldError(SESSION_INVALID, "INVALID_SESSION"));
        }
        String format = s.user.settings.path("offer").path("oddsFormat").asText("DECIMAL");
        List<Book.Bet> list;
        if ("settled".equals(what) || "unsettled".equals(what)) {
            list = book.betsOf(s.user, "settled".equals(what));
            long from = parseDay(req.queryParam("from"), 0), to = parseDay(req.queryParam("to"), Long.MAX_VALUE);
            list.removeIf(b -> b.placed < from || b.placed > to);
        } else {
            book.settle();
            Book.Bet b = book.bets.get(what);
            if (b == null) {
                for (Book.Bet x : book.bets.values()) {
                    if (x.betId.equals(what)) {
                        b = x;
                    }
                }
            }
            if (b == null || b.user != s.user) {
                return json(oldError(404, "BET_NOT_FOUND"));
            }
            list = new ArrayList<>(Arrays.asList(b));
        }
        int size = req.queryParam("size") == null ? Integer.MAX_VALUE : Integer.parseInt(req.queryParam("size"));
        ObjectNode d = M.createObjectNode();
        ArrayNode betsOut = d.putArray("bets");
        Set<Book.Event> evs = new LinkedHashSet<>();
        for (int i = 0; i < list.size() && i < size; i++) {
            betsOut.add(betJson(list.get(i), format));
            list.get(i).legs.forEach(l -> evs.add(l.sel.market.event));
        }
        if (list.size() > size) {
            d.put("next", Book.iso(list.get(size).placed));
        }
        ArrayNode evOut = d.putArray("events");
        evs.forEach(e -> evOut.add(event(e, null)));
        return json(old(d));
    }

    static long parseDay(String s, long dflt) {
        if (s == null || s.isEmpty()) {
            return dflt;
        }
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(s.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            long t = f.parse(s).getTime();
            return dflt == Long.MAX_VALUE && !s.contains("T") ? t + 86400000L - 1 : t;
        } catch (Exception e) {
            return dflt;
        }
    }

    // ---- views ---------------------------------------------------------------------------------

    /** The A-Z tabs' counts (a tab counted 0 can't be chosen). */
    void azCounters(ArrayNode vc) {
        vc.addObject().put("name", "SPORTS").put("count", book.data.path("sports").size());
        vc.addObject().put("name", "COUPON_AZ_LIST").put("count", book.data.path("coupons").size());
    }

    /** A sport page's tab counts: its leagues with matches, outrights, specials (none) and coupons. */
    void sportCounters(ArrayNode vc, String sport) {
        vc.addObject().put("name", "SPORT_COMPETITIONS").put("count", tree(events(inCategory(sport).and(e -> !e.outright)), false).path(0).path("childs").size());
        vc.addObject().put("name", "SPORT_OUTRIGHTS").put("count", events(inCategory(sport).and(e -> e.outright)).size());
        vc.addObject().put("name", "SPORT_SPECIALS").put("count", 0);
        int nCoupons = 0;
        for (JsonNode c : book.data.path("coupons")) {
            nCoupons += c.path("sportId").asText().equals(sport) ? 1 : 0;
        }
        vc.addObject().put("name", "COUPON_SPORT_LIST").put("count", nCoupons);
    }

    JsonNode view(StubServer.Req req, String v) {
        long now = book.now();
        ObjectNode o = neu();
        String interval = req.queryParam("interval");
        switch (v) {
            case "home": {
                ArrayNode widgets = o.putArray("widgets");
                // The headlines/ANDROID teasers show in this widget.
                widgets.addObject().put("id", "w-banners").put("type", "BANNERS");
                List<Book.Event> live = events(e -> e.inPlay(now) && !e.racing);
                ObjectNode w = widgets.addObject().put("id", "w-inplay").put("name", "In-Play").put("type", "IN_PLAY_NEW");
                w.putArray("coupons").add(treeCoupon("inplay", "In-Play", live));
                List<Book.Event> races = events(e -> e.racing && !e.inPlay(now));
                w = widgets.addObject().put("id", "w-nextoff").put("name", "Next Off").put("type", "NEXT_OFF_NEW");
                ObjectNode nextOff = treeCoupon("nextoff", "Next Off", races);
                // The widget reads the events of second-level categories: each meeting holds its races.
                for (JsonNode sp : nextOff.path("eventsTree").path("categories")) {
                    for (JsonNode m : sp.path("childs")) {
                        ((ObjectNode) m).set("events", m.path("childs").path(0).path("events"));
                        ((ObjectNode) m).remove("childs");
                    }
                }
                w.putArray("coupons").add(nextOff);
                w = widgets.addObject().put("id", "w-sports").put("name", "Sports").put("type", "SPORT_LIST");
                ArrayNode sports = w.putArray("coupons");
                for (JsonNode sp : book.data.path("sports")) {
                    String id = sp.path("id").asText();
                    sports.add(counts(sportCategory(id), events(inCategory(id))).put("featuredRank", sp.path("featuredRank").asInt()));
                }
                w = widgets.addObject().put("id", "w-games").put("name", "Games").put("type", "SPORT_LIST2");
                ArrayNode items = w.putArray("items");
                for (JsonNode g : book.data.path("casinoGames")) {
                    ObjectNode item = items.addObject().put("id", g.path("id").asText()).put("name", g.path("name").asText()).put("type", "casinogame");
                    item.putObject("data").put("id", g.path("gameId").asText());
                }
                w = widgets.addObject().put("id", "w-top").put("name", "Top Events").put("type", "TOP_EVENTS");
                ArrayNode top = w.putArray("coupons");
                events(e -> !e.outright && !e.racing && !e.inPlay(now)).stream().limit(3).forEach(e -> top.add(event(e, null)));
                // The price boosts: the events of the boosted selections data.json names (the widget shows an event's first price).
                Set<String> boosts = new HashSet<>();
                book.data.path("priceBoosts").forEach(id -> boosts.add(id.asText()));
                List<Book.Event> boosted = events(e -> e.markets.stream().anyMatch(m -> m.sels.stream().anyMatch(x -> boosts.contains(x.id))));
                widgets.addObject().put("id", "w-boosts").put("name", "Price Boosts").put("type", "PRICE_BOOSTS").putArray("coupons").add(treeCoupon("priceboosts", "Price Boosts", boosted));
                String first = null;
                ArrayNode coupons = M.createArrayNode();
                for (JsonNode c : book.data.path("coupons")) {
                    if (c.path("groups").toString().contains("\"homepage\"")) {
                        coupons.add(coupon(c, "ALL", true));
                        first = first == null ? c.path("id").asText() : first;
                    }
                }
                w = widgets.addObject().put("id", "w-coupons").put("name", "Featured").put("type", "COUPONS").put("defaultCouponId", first);
                w.set("coupons", coupons);
                widgets.addObject().put("id", "w-datepicker").put("name", "Date Picker").put("type", "DATE_PICKER");
                ArrayNode counts = o.putArray("inPlayCounts");
                for (long minutes : new long[]{0, 15, 30, 60, 120, 180, 360, 720, 1440}) {
                    counts.addObject().put("interval", minutes).put("count", events(e -> !e.racing && !e.outright && (e.inPlay(now) || (minutes > 0 && e.start - now <= minutes * 60000L))).size());
                }
                return o;
            }
            case "event": {
                Book.Event e = book.events.get(req.queryParam("eventid"));
                if (e == null) {
                    return oldError(404, "EVENT_NOT_FOUND");
                }
                o.set("event", event(e, null));
                return o;
            }
            case "inplaynp": {
                String cat = req.queryParam("sportCategoryId");
                long startingIn = req.queryParam("startingin") == null ? 0 : Long.parseLong(req.queryParam("startingin"));
                Predicate<Book.Event> live = e -> !e.racing && !e.outright && (e.inPlay(now) || e.start - now <= startingIn * 60000L);
                ObjectNode r = M.createObjectNode();
                List<Book.Event> all = events(live);
                String current = cat != null ? cat : all.isEmpty() ? "" : all.get(0).sportId;
                r.put("categoryId", current);
                r.set("header", o.path("header"));
                ArrayNode sections = r.putArray("sections");
                Map<String, Integer> bySport = new LinkedHashMap<>();
                all.forEach(e -> bySport.merge(e.sportId, 1, Integer::sum));
                bySport.forEach((id, n) -> sections.addObject().put("id", id).put("originalId", id).put("name", book.sportName(id)).put("sportId", id).put("eventsCount", n));
                ObjectNode ip = r.putObject("inplayEvents");
                ip.set("categories", tree(events(live.and(inCategory(current))), true));
                ip.set("marketFilters", marketFilters(null));
                r.set("nextRace", tree(events(e -> e.racing && !e.inPlay(now)).stream().limit(1).collect(java.util.stream.Collectors.toList()), true));
                return r;
            }
            case "virtuals/home/ANDROID": {
                String cat = req.queryParam("categoryid");
                ArrayNode sections = o.putArray("sections");
                JsonNode current = null;
                for (JsonNode v2 : book.data.path("virtuals")) {
                    List<Book.Event> evs = virtualEvents(v2.path("id").asText());
                    boolean isCurrent = cat == null ? current == null : cat.equals(v2.path("id").asText());
                    if (isCurrent) {
                        current = v2;
                    }
                    ObjectNode s = sections.addObject();
                    s.put("id", v2.path("id").asText());
                    s.put("name", v2.path("name").asText());
                    s.put("type", v2.path("type").asText());
                    s.put("provider", v2.path("provider").asText());
                    s.put("subSportId", v2.path("subSportId").asText());
                    s.put("isCurrent", isCurrent);
                    if (!evs.isEmpty()) {
                        s.put("startTime", Book.iso(evs.get(0).start));
                        s.put("startTimeUt", evs.get(0).start);
                    }
                }
                if (current != null) {
                    List<Book.Event> evs = virtualEvents(current.path("id").asText());
                    if ("HEAD2HEAD".equals(current.path("type").asText())) {
                        ObjectNode h = o.putObject("h2hData").putObject("events");
                        ArrayNode leagues = leagues(evs);
                        h.set("categories", leagues);
                        h.set("marketFilters", marketFilters(current.path("sportId").asText()));
                    } else {
                        ObjectNode d = o.putObject("HORSES".equals(current.path("type").asText()) ? "horsesData" : "greyhoundsData");
                        ArrayNode a = d.putArray("events");
                        evs.forEach(e -> a.add(event(e, null)));
                        Book.Event cur = evs.isEmpty() ? null : evs.get(0);
                        String wanted = req.queryParam("eventid");
                        for (Book.Event e : evs) {
                            if (e.id.equals(wanted)) {
                                cur = e;
                            }
                        }
                        if (cur != null) {
                            d.set("currentEvent", event(cur, null));
                        }
                    }
                }
                return o;
            }
            case "az/sports": {
                ArrayNode sports = o.putArray("sports");
                for (JsonNode sp : book.data.path("sports")) {
                    String id = sp.path("id").asText();
                    List<Book.Event> evs = events(inCategory(id).and(interval(interval)));
                    sports.add(counts(sportCategory(id), evs));
                }
                o.set("intervalCounters", intervalCounters(e -> true));
                azCounters(o.putArray("viewsCounters"));
                o.putArray("quickLinks");
                return o;
            }
            case "az/couponlist":
            case "sport/couponlist": {
                String sport = req.queryParam("sportCategoryId") != null ? req.queryParam("sportCategoryId") : req.queryParam("sportId");
                ArrayNode coupons = o.putArray("coupons");
                for (JsonNode c : book.data.path("coupons")) {
                    if (sport == null || sport.equals(c.path("sportId").asText())) {
                        coupons.add(coupon(c, interval, false));
                    }
                }
                o.set("intervalCounters", intervalCounters(sport == null ? e -> true : inCategory(sport)));
                if (sport == null) {
                    azCounters(o.putArray("viewsCounters"));
                } else {
                    sportCounters(o.putArray("viewsCounters"), sport);
                }
                return o;
            }
            case "sport/competitions":
            case "sport/groupedleagues":
            case "sport/outrights":
            case "sport/specials": {
                String sport = req.queryParam("sportCategoryId");
                // Competitions list every open event's league; outrights only those with outrights;
                // the book holds no specials.
                Predicate<Book.Event> kind = v.endsWith("outrights") ? e -> e.outright : v.endsWith("specials") ? e -> false : e -> true;
                List<Book.Event> evs = events(inCategory(sport).and(interval(interval)).and(kind));
                ArrayNode comps = o.putArray("competitions");
                for (JsonNode sp : tree(evs, false)) {
                    // The sport is the top-level category: the pages list the children of the first one
                    // (for groupedleagues, the leagues whose event groups a tap opens).
                    ObjectNode top = comps.addObject();
                    top.setAll((ObjectNode) sp);
                    ArrayNode children = top.putArray("childs");
                    for (JsonNode c : sp.path("childs")) {
                        children.add(c);
                    }
                }
                o.set("intervalCounters", intervalCounters(inCategory(sport)));
                sportCounters(o.putArray("viewsCounters"), sport);
                return o;
            }
            case "events/matches":
            case "events/specials":
            case "events/outrights": {
                String cat = req.queryParam("categoryid");
                boolean outrights = v.endsWith("outrights");
                boolean specials = v.endsWith("specials");
                List<Book.Event> evs = events(inCategory(cat).and(interval(interval)).and(e -> !specials && e.outright == outrights));
                ObjectNode ev = o.putObject("events");
                ev.set("categories", leagues(evs));
                ev.set("marketFilters", marketFilters(evs.isEmpty() ? null : evs.get(0).sportId));
                o.set("intervalCounters", intervalCounters(inCategory(cat).and(e -> !e.outright)));
                ArrayNode vc = o.putArray("viewsCounters");
                vc.addObject().put("name", "matches").put("count", events(inCategory(cat).and(e -> !e.outright)).size());
                vc.addObject().put("name", "outrights").put("count", events(inCategory(cat).and(e -> e.outright)).size());
                vc.addObject().put("name", "specials").put("count", 0);
                return o;
            }
            case "events/matches/daterange":
            case "events/matches/shortened": {
                String cat = req.queryParam("sportId") != null ? req.queryParam("sportId") : req.queryParam("categoryid");
                long from = parseDay(req.queryParam("from"), 0), to = parseDay(req.queryParam("to"), Long.MAX_VALUE);
                ArrayNode a = o.putArray("events");
                events(inCategory(cat).and(e -> !e.outright && e.start >= from && e.start <= to)).forEach(e -> a.add(event(e, null)));
                o.set("filters", marketFilters(null));
                return o;
            }
            case "eventgroups": {
                // The league holding its events, with the groups (data.json's competitions) they rank in.
                String cat = req.queryParam("categoryid");
                ArrayNode leagues = leagues(events(inCategory(cat)));
                for (JsonNode l : leagues) {
                    ArrayNode groups = ((ObjectNode) l).putArray("eventGroups");
                    Book.find(book.data.path("competitions"), l.path("id").asText()).path("eventGroups").forEach(groups::add);
                }
                o.putObject("events").set("categories", leagues);
                return o;
            }
            case "coupon": {
                JsonNode c = Book.find(book.data.path("coupons"), String.valueOf(req.queryParam("id")));
                if (c.isMissingNode()) {
                    return oldError(404, "COUPON_NOT_FOUND");
                }
                o.putArray("coupons").add(coupon(c, interval, true));
                Set<String> ids = new HashSet<>();
                c.path("events").forEach(id -> ids.add(id.asText()));
                o.set("intervalCounters", intervalCounters(e -> ids.contains(e.id)));
                return o;
            }
            case "datepicker": {
                String filter = req.queryParam("filter");
                String cat = req.queryParam("sportCategoryId");
                Predicate<Book.Event> f = e -> !e.outright && !e.racing;
                if ("INPLAY".equals(filter)) {
                    f = f.and(e -> e.inPlay(now));
                } else if ("NOW_AND_NEXT".equals(filter)) {
                    f = f.and(e -> e.start - now <= 6 * 3600000L);
                } else if ("DATE".equals(filter)) {
                    long day = parseDay(req.queryParam("date"), 0);
                    f = f.and(e -> e.start >= day && e.start < day + 86400000L);
                }
                List<Book.Event> all = events(f);
                // "Highlights" asks for every sport's events as one list, "TopFeatured" for the first
                // sport listed; the app keys the answer on its categoryId, its chips on the sections.
                if ("TopFeatured".equals(cat)) {
                    cat = all.isEmpty() ? "Highlights" : all.get(0).sportId;
                }
                o.put("categoryId", cat);
                ArrayNode sections = o.putArray("sections");
                sections.addObject().put("id", "Highlights").put("originalId", "Highlights").put("name", "Highlights").put("eventsCount", all.size());
                Map<String, Integer> bySport = new LinkedHashMap<>();
                all.forEach(e -> bySport.merge(e.sportId, 1, Integer::sum));
                bySport.forEach((id, n) -> sections.addObject().put("id", id).put("originalId", id).put("name", book.sportName(id)).put("sportId", id).put("eventsCount", n));
                if ("Highlights".equals(cat)) {
                    ArrayNode a = o.putArray("events");
                    all.forEach(e -> a.add(event(e, null)));
                } else {
                    ObjectNode t = o.putObject("eventsTree");
                    t.set("categories", tree(events(f.and(inCategory(cat))), true));
                    t.set("marketFilters", marketFilters(null));
                }
                return o;
            }
            case "personaldata": {
                Book.User u = book.users.get(String.valueOf(req.queryParam("userid")));
                if (u == null) {
                    return oldError(404, "USER_NOT_FOUND");
                }
                Set<String> sports = new LinkedHashSet<>(), leagues = new LinkedHashSet<>();
                for (Book.Bet b : book.bets.values()) {
                    if (b.user == u) {
                        b.legs.forEach(l -> { sports.add(l.sel.market.event.sportId); leagues.add(l.sel.market.event.competitionId); });
                    }
                }
                u.favourites.path("categoryId").forEach(c -> leagues.add(c.asText()));
                o.put("group", sports.isEmpty() ? "NEW" : "ACTIVE");
                o.put("provider", "LOCAL");
                ArrayNode sa = o.putArray("sports");
                sports.forEach(sa::add);
                ArrayNode la = o.putArray("leagues");
                leagues.forEach(la::add);
                List<Book.Event> live = events(e -> e.inPlay(now) && (sports.contains(e.sportId) || leagues.contains(e.competitionId)));
                ArrayNode ia = o.putArray("inplaySports");
                live.stream().map(e -> e.sportId).distinct().forEach(ia::add);
                ObjectNode hl = o.putObject("inplayHighlights");
                hl.set("categories", tree(live, true));
                hl.set("marketFilters", marketFilters(null));
                for (JsonNode c : book.data.path("coupons")) {
                    if (sports.contains(c.path("sportId").asText())) {
                        o.set("widgetCoupon", coupon(c, "ALL", true));
                        break;
                    }
                }
                return o;
            }
            case "deeplink/category": {
                String id = req.queryParam("categoryid") != null ? req.queryParam("categoryid") : req.queryParam("sportid");
                ArrayNode cats = o.putArray("categories");
                for (JsonNode sp : tree(events(inCategory(id)), false)) {
                    if (id.equals(sp.path("id").asText())) {
                        cats.add(sp);
                    }
                    for (JsonNode c : sp.path("childs")) {
                        if (id.equals(c.path("id").asText())) {
                            // A competition comes as its sport, holding it among the sport's children.
                            cats.add(sp);
                        }
                    }
                }
                return o;
            }
            case "deeplink/selections": {
                Set<String> ids = new LinkedHashSet<>(Arrays.asList(String.valueOf(req.queryParam("selectionids")).split(",")));
                ArrayNode a = o.putArray("events");
                for (Book.Event e : book.events.values()) {
                    if (e.markets.stream().anyMatch(m -> m.sels.stream().anyMatch(s -> ids.contains(s.id)))) {
                        a.add(event(e, ids));
                    }
                }
                return o;
            }
            case "deeplink/events": {
                ArrayNode a = o.putArray("events");
                String id = req.queryParam("eventid");
                Book.Event e = id != null ? book.events.get(id) : null;
                if (req.queryParam("marketid") != null && book.markets.containsKey(req.queryParam("marketid"))) {
                    e = book.markets.get(req.queryParam("marketid")).event;
                }
                if (req.queryParam("selectionid") != null && book.selections.containsKey(req.queryParam("selectionid"))) {
                    e = book.selections.get(req.queryParam("selectionid")).market.event;
                }
                if (e != null) {
                    a.add(event(e, null));
                }
                return o;
            }
            default:
                break;
        }
        if (v.startsWith("horses/") || v.startsWith("greyhounds/")) {
            return racing(req, v.startsWith("horses/") ? "24" : "18", v.substring(v.indexOf('/') + 1), o);
        }
        return oldError(404, "UNKNOWN_VIEW " + v);
    }

    List<Book.Event> virtualEvents(String id) {
        long now = book.now();
        List<Book.Event> out = new ArrayList<>();
        for (Book.Event e : book.events.values()) {
            if (e.virtual && id.equals(e.virtualId) && !e.finished(now)) {
                out.add(e);
            }
        }
        return out;
    }

    JsonNode racing(StubServer.Req req, String sportId, String what, ObjectNode o) {
        long now = book.now();
        Predicate<Book.Event> sport = e -> e.racing && sportId.equals(e.sportId);
        List<Book.Event> all = events(sport);
        long endOfDay = (now / 86400000L + 1) * 86400000L;
        Predicate<Book.Event> uk = e -> "GB".equals(e.countryCode) || "IE".equals(e.countryCode);
        switch (what) {
            case "racinghome":
            case "meetings": {
                if ("racinghome".equals(what)) {
                    ObjectNode next = o.putObject("nextRaces");
                    ArrayNode a = next.putArray("ALL");
                    ArrayNode b = next.putArray("UK_AND_IRELAND");
                    all.stream().filter(e -> !e.inPlay(now)).limit(5).forEach(e -> a.add(event(e, null)));
                    all.stream().filter(e -> !e.inPlay(now)).filter(uk).limit(5).forEach(e -> b.add(event(e, null)));
                }
                o.set("meetingsToday", tree(events(sport.and(e -> e.start < endOfDay)), true));
                o.set("meetingsTomorrow", tree(events(sport.and(e -> e.start >= endOfDay && e.start < endOfDay + 86400000L)), true));
                o.set("meetingsAfterTomorrow", tree(events(sport.and(e -> e.start >= endOfDay + 86400000L)), true));
                return o;
            }
            case "futures": {
                boolean ukOnly = "UK_AND_IRELAND".equals(req.queryParam("countryalias"));
                o.set("futureEvents", tree(events(sport.and(e -> e.start >= endOfDay).and(ukOnly ? uk : e -> true)), true));
                o.putObject("countriesCounter").put("UK_AND_IRELAND", events(sport.and(e -> e.start >= endOfDay).and(uk)).size())
                        .put("ALL", events(sport.and(e -> e.start >= endOfDay)).size());
                return o;
            }
            case "allraces": {
                ArrayNode a = o.putArray("events");
                all.forEach(e -> a.add(event(e, null)));
                return o;
            }
            case "event": {
                Book.Event cur = book.events.get(req.queryParam("eventid"));
                if (cur == null) {
                    return oldError(404, "EVENT_NOT_FOUND");
                }
                o.putArray("currentEvent").add(event(cur, null));
                ArrayNode a = o.putArray("events");
                for (Book.Event e : book.events.values()) {
                    if (e.racing && cur.meetingId.equals(e.meetingId)) {
                        a.add(event(e, null));
                    }
                }
                return o;
            }
            default:
                return oldError(404, "UNKNOWN_VIEW " + what);
        }
    }

    static StubServer.Res json(JsonNode node) {
        return new StubServer.Res(200, "application/json", node.toString());
    }
}
