package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for tests that drive the screens against the stand-in server that stubs/start runs. */
abstract class AppTest {
    static final String SERVER = Constants.server;
    static final String[] SLOTS = {"Top", "Jungle", "Mid", "ADC", "Support", "Team", "Flex", "SubOne", "SubTwo", "SubThree"};
    static final AtomicLong unique = new AtomicLong(System.nanoTime());

    static class Account {
        long id;
        String name;
        String key;
    }

    /** A form-encoded call to the server; a refusal comes back as "ERROR <status>: <text>". */
    static String call(Account who, String name, Object... params) throws Exception {
        StringBuilder form = new StringBuilder(who == null ? "" : "userID=" + who.id);
        for (int i = 0; i < params.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/" + name).openConnection();
        c.setDoOutput(true);
        if (who != null) {
            c.setRequestProperty("AuthKey", who.key);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        return (status < 300 ? "" : "ERROR " + status + ": ") + body.toString("UTF-8");
    }

    static Account register(String name) throws Exception {
        JSONObject reply = new JSONObject(call(null, "registerUser", "username", name + unique.incrementAndGet(),
                "password", "secret", "email", name + "@example.com"));
        Account a = new Account();
        a.id = reply.getLong("userID");
        a.name = reply.getString("username");
        a.key = reply.getString("authKey");
        return a;
    }

    /** Makes a league through the server's own calls; the owner is its first member. */
    static JSONObject league(Account owner, int size, int isPublic) throws Exception {
        String name = "League" + unique.incrementAndGet();
        call(owner, "registerLeague", "leagueName", name, "leagueSize", size, "public", isPublic,
                "kills", 2, "deaths", 0.5, "assists", 1.5, "cs", 0.01, "triples", 2, "quadras", 5, "pentas", 10,
                "playerCarry", 2, "firstBloods", 2, "towers", 1, "dragons", 1, "barons", 2, "wins", 3, "quickWin", 2);
        JSONArray leagues = new JSONArray(call(owner, "getLeagues"));
        JSONObject league = leagues.getJSONObject(leagues.length() - 1);
        league.put("inviteCode", new JSONObject(call(owner, "getReadyStatus", "leagueID", league.getLong("leagueID"))).getInt("InviteCode"));
        return league;
    }

    static void join(Account who, JSONObject league) throws Exception {
        call(who, "joinLeague", "leagueName", league.getString("leagueName"), "inviteCode", league.getInt("inviteCode"));
    }

    /** A full public league of these members, its draft started (the draft order is the join order). */
    static long draftingLeague(Account... members) throws Exception {
        JSONObject league = league(members[0], members.length, 1);
        for (int i = 1; i < members.length; i++) {
            join(members[i], league);
        }
        return league.getLong("leagueID");
    }

    /** Drafts for whoever's turn it is until `picks` picks are made, each the first available fitting player. */
    static void draftPicks(long leagueID, int picks, Account... members) throws Exception {
        for (int n = 0; n < picks; n++) {
            JSONObject info = new JSONObject(call(members[0], "getLeagueInfo", "leagueID", leagueID));
            long turn = Long.parseLong(info.getString("OrderOfDraft").split(",")[info.getInt("turnToDraft")]);
            Account who = null;
            for (Account a : members) {
                who = a.id == turn ? a : who;
            }
            JSONObject team = null;
            JSONArray teams = info.getJSONArray("Teams");
            for (int i = 0; i < teams.length(); i++) {
                team = teams.getJSONObject(i).getLong("userID") == turn ? teams.getJSONObject(i) : team;
            }
            for (String slot : SLOTS) {
                if (team.getString(slot).equals(" ")) {
                    JSONObject player = new JSONArray(call(who, "getAvailablePlayers", "leagueID", leagueID, "role", slot)).getJSONObject(0);
                    call(who, "draftPlayer", "leagueID", leagueID, "playerID", player.getInt("playerID"), "role", slot);
                    break;
                }
            }
        }
    }

    /** A league of these members whose draft is over. */
    static long draftedLeague(Account... members) throws Exception {
        long leagueID = draftingLeague(members);
        draftPicks(leagueID, members.length * SLOTS.length, members);
        return leagueID;
    }

    static LeagueInfoActivity leagueScreen(long leagueID, int tab) {
        return Robolectric.buildActivity(LeagueInfoActivity.class, leagueIntent(LeagueInfoActivity.class, leagueID).putExtra("currentTab", tab)).setup().get();
    }

    /** Asks for a trade of the asker's first sub for the other member's player in the given slot. */
    static void askTrade(Account asker, Account other, long leagueID, int theirSlot) throws Exception {
        JSONObject players = new JSONObject(call(asker, "getPlayersForUserTrade", "leagueID", leagueID, "otherUserID", other.id));
        call(asker, "tradeRequest", "leagueID", leagueID, "otherUserID", other.id,
                "userPlayer", players.getJSONArray("userBench").getJSONObject(0).getInt("playerID"),
                "otherPlayer", players.getJSONArray("otherUserTeam").getJSONObject(theirSlot).getInt("playerID"));
    }

    /** Another member in a room, played by a plain Smack client: the one the app's screens talk to. */
    static MultiUserChat joinRoom(Account who, String service, ConnectionConfiguration.SecurityMode mode, String room) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(service)
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(mode).build());
        connection.connect();
        connection.login(String.valueOf(who.id), "<XMPP_PASSWORD>");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
        muc.createOrJoin(String.valueOf(who.id));
        return muc;
    }

    /** Waits until the app's user is in the room, so that what is said there reaches its screen. */
    static void waitForOccupant(MultiUserChat muc, Account who) throws Exception {
        waitFor(() -> muc.getOccupants().contains(muc.getRoom() + "/" + who.id));
    }

    /** A drafted league of four with me first, me signed in. */
    static long myDraftedLeague(Account me) throws Exception {
        long leagueID = draftedLeague(me, register("b"), register("c"), register("d"));
        signIn(me);
        return leagueID;
    }

    static void signIn(Account a) {
        Authentication.storeUserCredentials(a.id, a.name, a.name + "@example.com", a.key, RuntimeEnvironment.getApplication());
    }

    static Intent leagueIntent(Class<?> screen, long leagueID) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("leagueID", leagueID).putExtra("leagueName", "My League");
    }

    /** Runs the main looper, where the app's HTTP replies land, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Runs the main looper for a while in real time, so that replies on their way land. */
    static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The message of the next dialog shown; each call waits for a new one. */
    static String dialogMessage() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The text of every TextView in the list's rows, laid out, row by row. */
    static String rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(texts(list.getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Rows that show "Prev Week: <points>pts" come highest first. */
    static void assertSortedByPoints(String[] rows, int from) {
        double last = Double.MAX_VALUE;
        for (int i = from; i < rows.length; i++) {
            double points = Double.parseDouble(rows[i].replaceAll(".*Prev Week: (-?[0-9.]+)pts.*", "$1"));
            assertTrue(rows[i], points <= last);
            last = points;
        }
    }

    static void assertContains(String text, String part) {
        assertTrue("expected \"" + part + "\" in:\n" + text, text.contains(part));
    }
}
