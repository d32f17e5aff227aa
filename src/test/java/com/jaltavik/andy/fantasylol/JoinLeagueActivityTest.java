/*
 * Drives the join-league screen through a wrong invite code, the right one and a repeat, checking
 * each dialog's text, and checks through a server call that the owner then sees the new member.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinLeagueActivityTest extends AppTest {

    /**
     * Builds a fresh activity for every attempt, so each join starts from an empty form; the
     * result is the message of the dialog that the click produces.
     */
    private String join(JSONObject league, String code) throws Exception {
        JoinLeagueActivity activity = Robolectric.buildActivity(JoinLeagueActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.leagueName)).setText(league.getString("leagueName"));
        ((EditText) activity.findViewById(R.id.inviteCode)).setText(code);
        activity.findViewById(R.id.joinLeague).performClick();
        return dialogMessage();
    }

    @Test
    public void joinsWithTheInviteCodeAndShowsTheServersRefusals() throws Exception {
        Account owner = register("owner");
        Account me = register("joiner");
        JSONObject league = league(owner, 4, 0);
        signIn(me);

        // Differs from the real code by 1001 minus a multiple of 9000, which is never zero, so it
        // is always wrong; for example, 1234 gives 2235.
        String wrong = String.valueOf(league.getInt("inviteCode") % 9000 + 1000 + 1);
        assertEquals("Wrong invite code", join(league, wrong));
        assertEquals("League joined", join(league, String.valueOf(league.getInt("inviteCode"))));
        assertEquals(1, new JSONObject(call(owner, "getReadyStatus", "leagueID", league.getLong("leagueID"))).getJSONArray("OtherUsers").length());
        assertEquals("You are already in this league", join(league, String.valueOf(league.getInt("inviteCode"))));
    }
}
