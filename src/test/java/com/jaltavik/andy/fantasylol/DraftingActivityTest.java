/*
 * Tests the live draft screen with real collaborators. Leagues are built and picks made through
 * the test server's calls, while another member sits in the league's chat room as a plain Smack
 * client. The screen learns of others' picks from room messages, so tests wait until the signed-in
 * user occupies the room before speaking. The server's state is read back to confirm the screen's
 * own picks. Tests destroy their controllers and leave any rooms they joined.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DraftingActivityTest extends AppTest {

    private static MultiUserChat room(Account who, long leagueID) throws Exception {
        return joinRoom(who, "chat-server.example", ConnectionConfiguration.SecurityMode.disabled, leagueID + "@conference.chat-server.example");
    }

    private static String topPick(Account who, long leagueID) throws Exception {
        JSONObject info = new JSONObject(call(who, "getLeagueInfo", "leagueID", leagueID));
        // Reads the first team's Top slot. draftPicks fills the first empty slot in SLOTS order,
        // so a team's first pick lands in Top.
        return info.getJSONArray("Teams").getJSONObject(0).getString("Top");
    }

    private static void waitForMessage(MultiUserChat room, String body) throws Exception {
        // Bodies stay in the list across polls, since each poll takes at most one message and the
        // wanted one may follow others.
        List<String> said = new ArrayList<>();
        waitFor(() -> {
            Message message = room.pollMessage();
            if (message != null) {
                said.add(message.getBody());
            }
            return said.contains(body);
        });
    }

    @Test
    public void showsTheOrderFollowsPicksInTheRoomAndOpensTheLeagueWhenDone() throws Exception {
        Account b = register("b"), me = register("me"), c = register("c"), d = register("d");
        long leagueID = draftingLeague(b, me, c, d);
        MultiUserChat room = room(b, leagueID);
        signIn(me);

        ActivityController<DraftingActivity> controller = Robolectric.buildActivity(DraftingActivity.class, leagueIntent(DraftingActivity.class, leagueID)).setup();
        DraftingActivity activity = controller.get();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hListView1);
        // Join order is draft order, so b drafts first and the strip lists the other members under
        // Next in that order.
        waitFor(() -> texts(strip).equals("Drafting:\n" + b.name + " Next:\n" + me.name + " " + c.name + " " + d.name + " "));
        TextView timer = (TextView) activity.findViewById(R.id.timerTextView);
        // The timer starts between 100 and 119.
        assertTrue(timer.getText().toString().matches("Timer: 1[01][0-9]"));
        // Cycling the lifecycle, then letting three simulated seconds pass, checks that the
        // countdown still ticks after a restart.
        controller.pause().stop().restart().start().resume();
        runFor(1000);
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shown, timer.getText().toString());

        waitForOccupant(room, me);
        draftPicks(leagueID, 1, b, me, c, d);
        String picked = topPick(b, leagueID);
        room.sendMessage(b.name + " has drafted " + picked);
        // After b's pick is announced, the strip shifts: b moves to the front and me becomes the
        // one drafting.
        waitFor(() -> texts(strip).startsWith(b.name + " Drafting:\n" + me.name + " Next:\n" + c.name));
        assertContains(texts(activity.findViewById(R.id.draftingRelativeLayout)), b.name + " has drafted " + picked);

        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        // Tapping b's strip entry shows b's drafted players, with Top filled and Jungle still
        // empty.
        assertContains(texts(activity.findViewById(R.id.drafted_players_layout)), b.name + " Top: " + picked + " Jungle:  ");

        // 39 more picks make 40, which is four members times ten slots and ends the draft. The
        // room message then makes the screen open the league's tabs.
        draftPicks(leagueID, 39, b, me, c, d);
        room.sendMessage(b.name + " has drafted the last player");
        waitFor(() -> activity.isFinishing());
        assertEquals(LeagueInfoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        controller.destroy();
        room.leave();
    }

    @Test
    public void picksAPlayerFromTheFilteredListAndTellsTheRoom() throws Exception {
        Account me = register("me"), b = register("b");
        long leagueID = draftingLeague(me, b, register("c"), register("d"));
        MultiUserChat room = room(b, leagueID);
        signIn(me);

        ActivityController<DraftingActivity> controller = Robolectric.buildActivity(DraftingActivity.class, leagueIntent(DraftingActivity.class, leagueID)).setup();
        DraftingActivity activity = controller.get();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.hListView1)).getChildCount() > 0
                && texts(activity.findViewById(R.id.hListView1)).startsWith("Drafting:\n" + me.name));
        waitForOccupant(room, me);

        activity.findViewById(R.id.pickMidButton).performClick();
        waitFor(() -> activity.findViewById(R.id.playerList) != null && ((ListView) activity.findViewById(R.id.playerList)).getCount() == 14);
        ListView players = (ListView) activity.findViewById(R.id.playerList);
        String wanted = rows(players).split("\n")[5].split(" ")[0];
        ((EditText) activity.findViewById(R.id.searchTextField)).setText(wanted.substring(0, 6).toUpperCase());
        assertEquals(1, players.getCount());
        // Lays the list out so its first child exists for the click.
        rows(players);
        players.performItemClick(players.getChildAt(0), 0, 0);

        waitFor(() -> activity.findViewById(R.id.pickMidButton) != null
                && ((Button) activity.findViewById(R.id.pickMidButton)).getText().toString().equals(wanted));
        waitForMessage(room, me.name + " has drafted " + wanted);

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.hListView1)).getChildAt(0)).getChildAt(1).performClick();
        activity.findViewById(R.id.drafted_players_layout).performClick();
        // With Mid filled, the Mid button can no longer be tapped.
        assertFalse(activity.findViewById(R.id.pickMidButton).isClickable());

        activity.findViewById(R.id.pickTopButton).performClick();
        waitFor(() -> activity.findViewById(R.id.playerList) != null && ((ListView) activity.findViewById(R.id.playerList)).getCount() > 0);
        ListView tops = (ListView) activity.findViewById(R.id.playerList);
        rows(tops);
        tops.performItemClick(tops.getChildAt(0), 0, 0);
        // It is now b's turn, so a second pick is refused with this dialog.
        assertEquals("It is not your turn to draft", dialogMessage());
        controller.destroy();
        room.leave();
    }

    @Test
    public void aPickAnsweredAfterLeavingTheRoomStillCounts() throws Exception {
        Account me = register("me");
        long leagueID = draftingLeague(me, register("b"), register("c"), register("d"));
        signIn(me);
        ActivityController<DraftingActivity> controller = Robolectric.buildActivity(DraftingActivity.class, leagueIntent(DraftingActivity.class, leagueID)).setup();
        DraftingActivity activity = controller.get();

        activity.findViewById(R.id.pickTopButton).performClick();
        waitFor(() -> activity.findViewById(R.id.playerList) != null && ((ListView) activity.findViewById(R.id.playerList)).getCount() > 0);
        ListView tops = (ListView) activity.findViewById(R.id.playerList);
        String wanted = rows(tops).split(" ")[0];
        tops.performItemClick(tops.getChildAt(0), 0, 0);
        // The activity is destroyed right after the tap, while the pick's request may still be
        // pending. The server must still record the pick, and a further second of looping lets any
        // late reply arrive without failing the test.
        controller.pause().stop().destroy();
        waitFor(() -> topPick(me, leagueID).equals(wanted));
        runFor(1000);
    }
}
