/*
 * Exercises the ready screen, where members wait for a draft, with and without the chat server.
 * The first test watches the member list change when a room message arrives and when refresh is
 * tapped, then opens the draft. The second points the chat host at another address and expects the
 * screen still to load and to set ready.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadyActivityTest extends AppTest {

    @Test
    public void listsMembersFollowsTheRoomAndOpensTheDraftWhenAllAreReady() throws Exception {
        Account me = register("me"), b = register("b"), c = register("c"), d = register("d");
        JSONObject league = league(me, 4, 0);
        long leagueID = league.getLong("leagueID");
        join(b, league);
        join(c, league);
        MultiUserChat room = joinRoom(b, "xmpp.example", ConnectionConfiguration.SecurityMode.required, leagueID + "@conference.chat.example");
        signIn(me);

        ActivityController<ReadyActivity> controller = Robolectric.buildActivity(ReadyActivity.class, leagueIntent(ReadyActivity.class, leagueID)).setup();
        ReadyActivity activity = controller.get();
        ListView users = (ListView) activity.findViewById(R.id.usersList);
        waitFor(() -> users.getCount() == 3);
        // Three rows for the other places: b and c not ready, and an empty place for the fourth
        // member.
        assertEquals(b.name + " Not Ready \n" + c.name + " Not Ready \nEmpty  \n", rows(users));
        assertEquals(String.valueOf(league.getInt("inviteCode")), ((TextView) activity.findViewById(R.id.inviteCodeTextView)).getText().toString());

        // b's message is seen only if my screen is already in the room, so the test waits for me
        // to occupy it first.
        waitForOccupant(room, me);
        call(b, "readyToDraft", "leagueID", leagueID);
        // The status is set on the server; the room message makes the screen reload, turning b's
        // row to Ready.
        room.sendMessage(b.name + " has changed ready status");
        waitFor(() -> rows(users).startsWith(b.name + " Ready \n"));

        join(d, league);
        call(c, "readyToDraft", "leagueID", leagueID);
        call(d, "readyToDraft", "leagueID", leagueID);
        // No message is sent this time, so the refresh item reloads the list and shows d, the new
        // fourth member, as ready.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> rows(users).endsWith(d.name + " Ready \n"));

        // With the other three ready, my ready finishes the screen and starts drafting.
        activity.findViewById(R.id.readyButton).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(DraftingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        controller.destroy();
        room.leave();
    }

    @Test
    public void worksWithoutTheChatServer() throws Exception {
        Account me = register("me");
        JSONObject league = league(me, 4, 0);
        signIn(me);
        String host = System.getProperty("fantasylol.xmpp.host");
        // The property is restored in finally so that later tests use the original host.
        System.setProperty("fantasylol.xmpp.host", "127.0.0.2");
        try {
            ReadyActivity activity = Robolectric.buildActivity(ReadyActivity.class, leagueIntent(ReadyActivity.class, league.getLong("leagueID"))).setup().get();
            TextView inviteCode = (TextView) activity.findViewById(R.id.inviteCodeTextView);
            waitFor(() -> inviteCode.getText().toString().equals(String.valueOf(league.getInt("inviteCode"))));

            activity.findViewById(R.id.readyButton).performClick();
            waitFor(() -> ((Button) activity.findViewById(R.id.readyButton)).getText().toString().equals("Ready"));
        } finally {
            System.setProperty("fantasylol.xmpp.host", host);
        }
    }
}
