// Stand-in for the FantasyLOL league server, which cannot be had: it answers the calls the app makes
// (see Constants.java) from state it keeps in memory and from the pro players' stats in data.csv.
// Usage: java stub.FantasyServer <port> <data.csv> [xmpp account command prefix] [xmpp password]; it serves
// HTTPS with the key store that -Djavax.net.ssl.keyStore and -Djavax.net.ssl.keyStorePassword name.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class FantasyServer {

    static final String[] SLOTS = {"Top", "Jungle", "Mid", "ADC", "Support", "Team", "Flex", "SubOne", "SubTwo", "SubThree"};
    static final String[] STARTERS = Arrays.copyOf(SLOTS, 7);
    static final String[] PLAYER_STATS = {"kills", "deaths", "assists", "cs", "triples", "quadras", "pentas", "playerCarry"};
    static final String[] TEAM_STATS = {"firstBloods", "towers", "dragons", "barons", "wins", "quickWin"};
    static final String[] VALUES = {"kills", "deaths", "assists", "cs", "triples", "quadras", "pentas", "playerCarry",
            "firstBloods", "towers", "dragons", "barons", "wins", "quickWin"};

    /** A refusal: its text goes back as a plain-text 400 reply. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static class Entry {
        int id;
        String name, team, role;
    }

    static class User {
        long id;
        String name, password, email, authKey;
    }

    static class League {
        long id;
        String name;
        int size, isPublic, inviteCode, isDrafting, turn, direction;
        Map<String, Double> values = new HashMap<>();
        List<User> members = new ArrayList<>();
        Map<Long, Integer> ready = new HashMap<>();
        Map<Long, Map<String, Entry>> teams = new HashMap<>();
        Date pickStart;
    }

    static class Trade {
        long id, leagueID, from, to;
        int fromPlayer, toPlayer;
    }

    final List<Entry> entries = new ArrayList<>();
    final Map<String, Entry> entriesByName = new HashMap<>();
    /** split -> week -> entry name -> stats */
    final Map<Integer, Map<Integer, Map<String, JSONObject>>> stats = new HashMap<>();
    /** split -> week -> pro team -> opponents */
    final Map<Integer, Map<Integer, Map<String, List<String>>>> schedule = new HashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, League> leagues = new LinkedHashMap<>();
    final Map<Long, Trade> trades = new LinkedHashMap<>();
    long nextLeague = 1, nextTrade = 1;
    final SecureRandom random = new SecureRandom();
    final String[] xmppCommand;
    final String xmppPassword;

    FantasyServer(String dataFile, String xmppCommand, String xmppPassword) throws IOException {
        this.xmppCommand = xmppCommand == null ? null : xmppCommand.split(" ");
        this.xmppPassword = xmppPassword;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if (f[0].equals("team")) {
                for (int i = 0; i < 5; i++) {
                    addEntry(f[2 + i], f[1], SLOTS[i]);
                }
                addEntry(f[1], f[1], "Team");
            } else if (f[0].equals("match")) {
                Map<String, List<String>> week = schedule.computeIfAbsent(Integer.parseInt(f[1]), k -> new HashMap<>())
                        .computeIfAbsent(Integer.parseInt(f[2]), k -> new HashMap<>());
                week.computeIfAbsent(f[3], k -> new ArrayList<>()).add(f[4]);
                week.computeIfAbsent(f[4], k -> new ArrayList<>()).add(f[3]);
            } else {
                String[] keys = f[0].equals("stats") ? PLAYER_STATS : TEAM_STATS;
                JSONObject s = new JSONObject();
                for (int i = 0; i < keys.length; i++) {
                    s.put(keys[i], Integer.parseInt(f[4 + i]));
                }
                stats.computeIfAbsent(Integer.parseInt(f[1]), k -> new HashMap<>())
                        .computeIfAbsent(Integer.parseInt(f[2]), k -> new HashMap<>()).put(f[3], s);
            }
        }
    }

    private void addEntry(String name, String team, String role) {
        Entry e = new Entry();
        e.id = entries.size() + 1;
        e.name = name;
        e.team = team;
        e.role = role;
        entries.add(e);
        entriesByName.put(name, e);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        FantasyServer server = new FantasyServer(args[1], args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/", server::handle);
        http.start();
        System.out.println("stand-in fantasy server on https://127.0.0.1:" + args[0]);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body, type = "application/json";
        try {
            String query = ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getRawQuery()
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Object reply = call(ex.getRequestURI().getPath().substring(1), p, ex.getRequestHeaders().getFirst("AuthKey"));
            body = reply.toString();
            if (reply instanceof String) {
                type = "text/plain";
            }
        } catch (Refused e) {
            status = 400;
            body = e.getMessage();
            type = "text/plain";
        } catch (RuntimeException e) {
            status = 400;
            body = "Bad request: " + e;
            type = "text/plain";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    Object call(String name, Map<String, String> p, String authKey) {
        switch (name) {
            case "registerUser":
                return register(p);
            case "loginUser":
                for (User u : users.values()) {
                    if (u.name.equals(p.get("username")) && u.password.equals(p.get("password"))) {
                        return userJSON(u);
                    }
                }
                throw new Refused("Wrong username or password");
            case "getAllPlayers":
            case "getPlayerDetails":
            case "getTeamDetails":
                return playerData(name, league(p), Integer.parseInt(p.get("split")), p);
            default:
        }
        User me = users.get(Long.parseLong(p.getOrDefault("userID", "0")));
        if (me == null || !me.authKey.equals(authKey)) {
            throw new Refused("Please sign in again");
        }
        switch (name) {
            case "getLeagues":
                JSONArray mine = new JSONArray();
                for (League l : leagues.values()) {
                    if (l.members.contains(me)) {
                        mine.put(new JSONObject().put("leagueID", l.id).put("leagueName", l.name).put("isDrafting", l.isDrafting));
                    }
                }
                return mine;
            case "registerLeague":
                return registerLeague(me, p);
            case "joinLeague":
                return joinLeague(me, p);
            case "acceptTrade":
            case "cancelTrade":
                return answerTrade(me, name, Long.parseLong(p.get("tradeID")));
            default:
        }
        League l = league(p);
        if (!l.members.contains(me)) {
            throw new Refused("You are not in this league");
        }
        Map<String, Entry> team = l.teams.get(me.id);
        int split = Integer.parseInt(p.getOrDefault("split", "1"));
        switch (name) {
            case "getReadyStatus":
                JSONArray others = new JSONArray();
                for (User u : l.members) {
                    if (u != me) {
                        others.put(new JSONObject().put("Username", u.name).put("isReady", l.ready.get(u.id)));
                    }
                }
                return new JSONObject().put("ReadyToDraft", l.ready.get(me.id)).put("IsDrafting", l.isDrafting)
                        .put("LeagueSize", l.size).put("OtherUsers", others).put("InviteCode", l.inviteCode).put("IsPublic", l.isPublic);
            case "readyToDraft":
                if (l.isDrafting != 0) {
                    throw new Refused("The draft has already started");
                }
                l.ready.put(me.id, 1 - l.ready.get(me.id));
                startDraftWhenReady(l);
                return new JSONObject().put("ReadyToDraft", l.ready.get(me.id)).put("DraftStarted", l.isDrafting == 1 ? 1 : 0);
            case "getLeagueInfo":
                return leagueInfo(l);
            case "getAvailablePlayers":
                JSONArray available = new JSONArray();
                for (Entry e : entries) {
                    if (fits(e, p.get("role")) && owner(l, e) == null) {
                        available.put(new JSONObject().put("playerID", e.id).put("playerName", e.name).put("team", e.team).put("role", e.role));
                    }
                }
                return available;
            case "draftPlayer":
                return draft(l, me, entry(p.get("playerID")), p.get("role"));
            case "teamManagementInfo":
                JSONObject info = new JSONObject();
                for (String slot : SLOTS) {
                    info.put(slot, playerRow(l, team.get(slot), split));
                }
                return info;
            case "getTradeablePlayers":
                JSONArray free = new JSONArray();
                for (Entry e : entries) {
                    if (fits(e, p.get("role")) && owner(l, e) == null) {
                        free.put(playerRow(l, e, split));
                    }
                }
                return free;
            case "benchPlayer":
                Entry one = team.get(p.get("role1"));
                team.put(p.get("role1"), team.get(p.get("role2")));
                team.put(p.get("role2"), one);
                return new JSONObject();
            case "getFreeAgent":
                Entry agent = entry(p.get("playerID"));
                if (owner(l, agent) != null) {
                    throw new Refused("That player is not a free agent");
                }
                if (!fits(agent, p.get("role"))) {
                    throw new Refused("That player does not fit that slot");
                }
                team.put(p.get("role"), agent);
                return new JSONObject();
            case "getMatchups":
                return matchups(l, me, split, p.containsKey("week") ? Integer.parseInt(p.get("week")) : currentWeek(split));
            case "getUsersToTrade":
                JSONArray members = new JSONArray();
                for (User u : l.members) {
                    if (u != me) {
                        members.put(new JSONObject().put("UserID", u.id).put("Username", u.name));
                    }
                }
                return members;
            case "getPlayersForUserTrade":
                User other = member(l, p.get("otherUserID"));
                JSONArray bench = new JSONArray(), theirs = new JSONArray();
                for (String slot : SLOTS) {
                    if (slot.startsWith("Sub")) {
                        bench.put(tradeRow(team.get(slot)));
                    }
                    theirs.put(tradeRow(l.teams.get(other.id).get(slot)));
                }
                return new JSONObject().put("userBench", bench).put("otherUserTeam", theirs);
            case "tradeRequest":
                return tradeRequest(l, me, member(l, p.get("otherUserID")), entry(p.get("userPlayer")), entry(p.get("otherPlayer")));
            case "getPendingTrades":
                JSONArray pending = new JSONArray();
                for (Trade t : trades.values()) {
                    if (t.leagueID == l.id && (t.from == me.id || t.to == me.id)) {
                        boolean mineAsked = t.from == me.id;
                        pending.put(new JSONObject().put("tradeID", t.id).put("userInitiated", mineAsked ? 1 : 0)
                                .put("otherUsername", users.get(mineAsked ? t.to : t.from).name)
                                .put("userPlayer", entries.get((mineAsked ? t.fromPlayer : t.toPlayer) - 1).name)
                                .put("otherPlayer", entries.get((mineAsked ? t.toPlayer : t.fromPlayer) - 1).name));
                    }
                }
                return pending;
            default:
                throw new Refused("No such call: " + name);
        }
    }

    private JSONObject register(Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim();
        if (username.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            throw new Refused("Please enter a username and a password");
        }
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(username)) {
                throw new Refused("That username is taken");
            }
        }
        User u = new User();
        u.id = users.size() + 1;
        u.name = username;
        u.password = p.get("password");
        u.email = p.getOrDefault("email", "");
        u.authKey = UUID.randomUUID().toString();
        users.put(u.id, u);
        registerXmppAccount(u.id);
        return userJSON(u);
    }

    /** Gives the user an account named by its userID on both XMPP hosts the app's rooms use. */
    private void registerXmppAccount(long id) {
        if (xmppCommand == null) {
            return;
        }
        for (String host : new String[]{"xmpp.example", "chat-server.example"}) {
            List<String> command = new ArrayList<>(Arrays.asList(xmppCommand));
            command.addAll(Arrays.asList("register", String.valueOf(id), host, xmppPassword));
            try {
                new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            } catch (IOException | InterruptedException e) {
                throw new Refused("Could not make the chat account: " + e.getMessage());
            }
        }
    }

    private JSONObject userJSON(User u) {
        return new JSONObject().put("userID", u.id).put("username", u.name).put("email", u.email).put("authKey", u.authKey);
    }

    private String registerLeague(User me, Map<String, String> p) {
        String name = p.getOrDefault("leagueName", "").trim();
        if (name.isEmpty()) {
            throw new Refused("Please enter a league name");
        }
        for (League other : leagues.values()) {
            if (other.name.equalsIgnoreCase(name)) {
                throw new Refused("A league with that name already exists");
            }
        }
        int size = Integer.parseInt(p.getOrDefault("leagueSize", "0"));
        if (size != 4 && size != 6 && size != 8) {
            throw new Refused("A league has 4, 6 or 8 members");
        }
        League l = new League();
        l.id = nextLeague++;
        l.name = name;
        l.size = size;
        l.isPublic = Integer.parseInt(p.getOrDefault("public", "0"));
        l.inviteCode = 1000 + random.nextInt(9000);
        for (String v : VALUES) {
            l.values.put(v, Double.parseDouble(p.get(v)));
        }
        leagues.put(l.id, l);
        addMember(l, me);
        return "League Created";
    }

    private String joinLeague(User me, Map<String, String> p) {
        for (League l : leagues.values()) {
            if (l.name.equalsIgnoreCase(p.getOrDefault("leagueName", "").trim())) {
                if (!String.valueOf(l.inviteCode).equals(p.getOrDefault("inviteCode", "").trim())) {
                    throw new Refused("Wrong invite code");
                }
                if (l.members.contains(me)) {
                    throw new Refused("You are already in this league");
                }
                if (l.members.size() >= l.size) {
                    throw new Refused("This league is full");
                }
                addMember(l, me);
                startDraftWhenReady(l);
                return "League joined";
            }
        }
        throw new Refused("There is no league with that name");
    }

    private void addMember(League l, User u) {
        l.members.add(u);
        l.ready.put(u.id, 0);
        l.teams.put(u.id, new HashMap<>());
    }

    /** The draft starts when the league is full and everyone is ready; a public league starts when full. */
    private void startDraftWhenReady(League l) {
        if (l.isDrafting != 0 || l.members.size() < l.size) {
            return;
        }
        for (int r : l.ready.values()) {
            if (r == 0 && l.isPublic == 0) {
                return;
            }
        }
        l.isDrafting = 1;
        l.turn = 0;
        l.direction = 0;
        l.pickStart = new Date();
    }

    private JSONObject leagueInfo(League l) {
        StringBuilder order = new StringBuilder();
        JSONArray teams = new JSONArray();
        for (User u : l.members) {
            order.append(order.length() > 0 ? "," : "").append(u.id);
            JSONObject t = new JSONObject().put("userID", u.id).put("userName", u.name);
            for (String slot : SLOTS) {
                Entry e = l.teams.get(u.id).get(slot);
                t.put(slot, e == null ? " " : e.name);
            }
            teams.put(t);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("isDrafting", l.isDrafting).put("OrderOfDraft", order.toString())
                .put("turnToDraft", l.turn).put("draftDirection", l.direction)
                .put("Time", sdf.format(l.pickStart == null ? new Date() : l.pickStart)).put("Teams", teams);
    }

    private JSONObject draft(League l, User me, Entry e, String slot) {
        if (l.isDrafting != 1) {
            throw new Refused("The draft is not running");
        }
        if (l.members.get(l.turn) != me) {
            throw new Refused("It is not your turn to draft");
        }
        Map<String, Entry> team = l.teams.get(me.id);
        if (!Arrays.asList(SLOTS).contains(slot) || team.get(slot) != null) {
            throw new Refused("You have already filled that slot");
        }
        if (owner(l, e) != null) {
            throw new Refused("That player has already been drafted");
        }
        if (!fits(e, slot)) {
            throw new Refused("That player does not fit that slot");
        }
        team.put(slot, e);
        // snake order: the last in each direction picks twice
        if (l.direction == 0 && l.turn == l.members.size() - 1 || l.direction == 1 && l.turn == 0) {
            l.direction = 1 - l.direction;
        } else {
            l.turn += l.direction == 0 ? 1 : -1;
        }
        l.pickStart = new Date();
        int filled = 0;
        for (Map<String, Entry> t : l.teams.values()) {
            filled += t.size();
        }
        if (filled == l.members.size() * SLOTS.length) {
            l.isDrafting = 2;
        }
        return new JSONObject().put("isDrafting", l.isDrafting);
    }

    private String tradeRequest(League l, User me, User other, Entry mine, Entry theirs) {
        Map<String, Entry> myTeam = l.teams.get(me.id);
        if (!(mine == myTeam.get("SubOne") || mine == myTeam.get("SubTwo") || mine == myTeam.get("SubThree"))) {
            throw new Refused("You can only trade players from your bench");
        }
        if (owner(l, theirs) != other) {
            throw new Refused("That player is not on their team");
        }
        Trade t = new Trade();
        t.id = nextTrade++;
        t.leagueID = l.id;
        t.from = me.id;
        t.to = other.id;
        t.fromPlayer = mine.id;
        t.toPlayer = theirs.id;
        trades.put(t.id, t);
        return "Trade requested";
    }

    private String answerTrade(User me, String call, long tradeID) {
        Trade t = trades.get(tradeID);
        if (t == null || (t.from != me.id && t.to != me.id)) {
            throw new Refused("There is no such trade");
        }
        if (call.equals("acceptTrade")) {
            if (t.to != me.id) {
                throw new Refused("Only the other member can accept this trade");
            }
            League l = leagues.get(t.leagueID);
            Map<String, Entry> asker = l.teams.get(t.from), mine = l.teams.get(t.to);
            String askerSlot = slotOf(asker, t.fromPlayer), mySlot = slotOf(mine, t.toPlayer);
            if (askerSlot == null || mySlot == null) {
                throw new Refused("These players have moved since the trade was asked");
            }
            Entry given = asker.get(askerSlot);
            asker.put(askerSlot, mine.get(mySlot));
            mine.put(mySlot, given);
        }
        trades.remove(tradeID);
        return call.equals("acceptTrade") ? "Trade accepted" : "Trade cancelled";
    }

    private JSONObject matchups(League l, User me, int split, int week) {
        // round robin by the circle method: the first member stays, the others turn one place a week
        int n = l.members.size();
        List<User> circle = new ArrayList<>(l.members);
        if (n % 2 == 1) {
            circle.add(null);
            n++;
        }
        for (int r = 0; r < (week - 1) % (n - 1); r++) {
            circle.add(1, circle.remove(n - 1));
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < n / 2; i++) {
            User a = circle.get(i), b = circle.get(n - 1 - i);
            if (a == null || b == null) {
                continue;
            }
            if (b == me) {
                b = a;
                a = me;
            }
            JSONObject m = new JSONObject().put("User1", a.id).put("Username1", a.name).put("Username2", b.name)
                    .put("Team1", matchupTeam(l, a, split, week)).put("Team2", matchupTeam(l, b, split, week));
            if (a == me) {
                list = new JSONArray().put(m).putAll(list);
            } else {
                list.put(m);
            }
        }
        int waiting = 0;
        for (Trade t : trades.values()) {
            if (t.leagueID == l.id && t.to == me.id) {
                waiting++;
            }
        }
        return new JSONObject().put("Week", week).put("notifcationCount", waiting).put("Matchups", list);
    }

    private JSONObject matchupTeam(League l, User u, int split, int week) {
        JSONObject team = new JSONObject();
        for (String slot : STARTERS) {
            Entry e = l.teams.get(u.id).get(slot);
            JSONObject s = weekStats(e, split, week);
            JSONObject row = new JSONObject(s.toMap()).put(e.role.equals("Team") ? "teamName" : "playerName", e.name)
                    .put("playerTeam", e.team).put("role", e.role).put("points", points(l, e, s));
            team.put(slot, row);
        }
        return team;
    }

    private JSONArray playerData(String call, League l, int split, Map<String, String> p) {
        JSONArray rows = new JSONArray();
        if (call.equals("getAllPlayers")) {
            for (Entry e : entries) {
                rows.put(new JSONObject().put("playerID", e.id).put("playerName", e.name).put("playerTeam", e.team)
                        .put("role", e.role).put("points", points(l, e, weekStats(e, split, currentWeek(split) - 1))));
            }
            return rows;
        }
        Entry e = entry(p.get("playerID"));
        for (int week = 1; week < currentWeek(split); week++) {
            JSONObject s = weekStats(e, split, week);
            rows.put(new JSONObject(s.toMap()).put("points", points(l, e, s)));
        }
        return rows;
    }

    private JSONObject playerRow(League l, Entry e, int split) {
        int week = currentWeek(split);
        return new JSONObject().put("playerID", e.id).put("playerName", e.name).put("playerTeam", e.team).put("role", e.role)
                .put("points", points(l, e, weekStats(e, split, week - 1)))
                .put("UpcomingMatches", new JSONArray(schedule.getOrDefault(split, new HashMap<>())
                        .getOrDefault(week, new HashMap<>()).getOrDefault(e.team, new ArrayList<>())));
    }

    private JSONObject tradeRow(Entry e) {
        return new JSONObject().put("playerID", e.id).put("playerName", e.name).put("playerRole", e.role).put("playerTeam", e.team);
    }

    /** The week after the last one with stats. */
    private int currentWeek(int split) {
        int last = 0;
        for (int week : stats.getOrDefault(split, new HashMap<>()).keySet()) {
            last = Math.max(last, week);
        }
        return last + 1;
    }

    private JSONObject weekStats(Entry e, int split, int week) {
        JSONObject s = stats.getOrDefault(split, new HashMap<>()).getOrDefault(week, new HashMap<>()).get(e.name);
        if (s == null) {
            s = new JSONObject();
            for (String key : e.role.equals("Team") ? TEAM_STATS : PLAYER_STATS) {
                s.put(key, 0);
            }
        }
        return s;
    }

    /** The league's values times the stats; deaths count against. */
    private double points(League l, Entry e, JSONObject s) {
        double sum = 0;
        for (String key : s.keySet()) {
            sum += (key.equals("deaths") ? -1 : 1) * l.values.get(key) * s.getInt(key);
        }
        return Math.round(sum * 100) / 100.0;
    }

    private boolean fits(Entry e, String slot) {
        if (slot == null) {
            return false;
        }
        return slot.equals("Flex") || slot.startsWith("Sub") || slot.equals(e.role);
    }

    private User owner(League l, Entry e) {
        for (User u : l.members) {
            if (l.teams.get(u.id).containsValue(e)) {
                return u;
            }
        }
        return null;
    }

    private String slotOf(Map<String, Entry> team, int entryID) {
        for (Map.Entry<String, Entry> slot : team.entrySet()) {
            if (slot.getValue().id == entryID) {
                return slot.getKey();
            }
        }
        return null;
    }

    private League league(Map<String, String> p) {
        League l = leagues.get(Long.parseLong(p.getOrDefault("leagueID", "0")));
        if (l == null) {
            throw new Refused("There is no such league");
        }
        return l;
    }

    private User member(League l, String userID) {
        User u = users.get(Long.parseLong(userID));
        if (u == null || !l.members.contains(u)) {
            throw new Refused("That user is not in this league");
        }
        return u;
    }

    private Entry entry(String playerID) {
        int id = Integer.parseInt(playerID);
        if (id < 1 || id > entries.size()) {
            throw new Refused("There is no such player");
        }
        return entries.get(id - 1);
    }
}
