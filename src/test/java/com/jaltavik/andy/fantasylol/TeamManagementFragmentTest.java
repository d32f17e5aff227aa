/*
 * Checks under Robolectric that the league screen's team management list shows ten rows whose text
 * matches the teamManagementInfo reply for the same league and split. It also checks that tapping
 * a substitute row starts BenchingActivity for that slot. The expected strings are built from the
 * reply, not hard-coded, so the test holds whichever players were drafted.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamManagementFragmentTest extends AppTest {

    @Test
    public void listsTenSlotsAndOpensBenchingForTheTappedSlot() throws Exception {
        Account me = register("me");
        long leagueID = myDraftedLeague(me);
        // The reply is fetched before the screen opens and is the only source of expected names,
        // teams, points and matches.
        JSONObject team = new JSONObject(call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1));
        LeagueInfoActivity activity = leagueScreen(leagueID, 1);
        ListView list = (ListView) activity.findViewById(R.id.teamManagementList);
        waitFor(() -> list.getCount() == 10);

        // Position 2 must show the Mid slot and position 8 the SubTwo slot.
        String[] rows = rows(list).split("\n");
        JSONObject mid = team.getJSONObject("Mid"), sub = team.getJSONObject("SubTwo");
        // The Mid row is the name, the pro team, the label Mid, last week's points to two
        // decimals, the first upcoming match and a trailing space. For example, 12.5 points gives
        // "Prev Week: 12.50pts".
        assertEquals(mid.getString("playerName") + " " + mid.getString("playerTeam") + " Mid "
                + String.format("Prev Week: %.2fpts", mid.getDouble("points"))
                + " Next Week: " + mid.getJSONArray("UpcomingMatches").getString(0) + " ", rows[2]);
        // Only the part before "Prev" is compared for the substitute row, and its label is Sub,
        // not the slot key SubTwo.
        assertEquals(sub.getString("playerName") + " " + sub.getString("playerTeam") + " Sub ", rows[8].substring(0, rows[8].indexOf("Prev")));

        list.performItemClick(list.getChildAt(8), 8, 0);
        Intent bench = nextStarted(activity);
        assertEquals(BenchingActivity.class.getName(), bench.getComponent().getClassName());
        // The role extra carries the slot key. The teamInfo extra carries the whole team as JSON
        // text, whose SubTwo player must match the reply.
        assertEquals("SubTwo", bench.getStringExtra("role"));
        assertEquals(sub.getInt("playerID"), new JSONObject(bench.getStringExtra("teamInfo")).getJSONObject("SubTwo").getInt("playerID"));
    }
}
