/*
 * Drives the bench screen against the test server for one slot of the signed-in user's drafted
 * team. Each test opens the screen with team info fetched from the server and taps a row. It then
 * checks the slots stored on the server and that the screen returns to the league's team tab. Rows
 * are read as text, so a header row reads "Bench " with the trailing space that texts adds.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenchingActivityTest extends AppTest {

    private BenchingActivity open(Account me, long leagueID, String role) throws Exception {
        Intent intent = leagueIntent(BenchingActivity.class, leagueID).putExtra("role", role)
                .putExtra("teamInfo", call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1));
        return Robolectric.buildActivity(BenchingActivity.class, intent).setup().get();
    }

    private static JSONObject slot(Account me, long leagueID, String slot) throws Exception {
        // Fetches the team anew on each call, so assertions made after a tap see the server's new
        // state rather than the intent's copy.
        return new JSONObject(call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1)).getJSONObject(slot);
    }

    private static void assertBackOnTeamTab(BenchingActivity activity) {
        Intent back = nextStarted(activity);
        assertEquals(LeagueInfoActivity.class.getName(), back.getComponent().getClassName());
        // The screen must come back to tab 1, passed through the currentTab extra that
        // LeagueInfoActivity reads.
        assertEquals(1, back.getIntExtra("currentTab", 0));
    }

    @Test
    public void swapsASubWithTheStarterOfItsRole() throws Exception {
        Account me = register("me");
        long leagueID = myDraftedLeague(me);
        JSONObject sub = slot(me, leagueID, "SubOne");
        String role = sub.getString("role");
        JSONObject starter = slot(me, leagueID, role);

        BenchingActivity activity = open(me, leagueID, "SubOne");
        ListView list = (ListView) activity.findViewById(R.id.benchAndFreeAgentsList);
        // More than four rows means both headers, the bench rows and at least one free agent are
        // in.
        waitFor(() -> list.getCount() > 4);
        String[] rows = rows(list).split("\n");
        assertEquals("Bench ", rows[0]);
        assertTrue(rows[1], rows[1].startsWith(starter.getString("playerName") + " "));
        assertEquals("Free Agents ", rows[3]);

        // Row 1 is the starter for the sub's role. Tapping it must swap the two, leaving the role
        // slot with the sub's old player and SubOne with the starter.
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> activity.isFinishing());
        assertBackOnTeamTab(activity);
        assertEquals(sub.getInt("playerID"), slot(me, leagueID, role).getInt("playerID"));
        assertEquals(starter.getInt("playerID"), slot(me, leagueID, "SubOne").getInt("playerID"));
    }

    @Test
    public void listsFreeAgentsByPointsAndPicksOneUp() throws Exception {
        Account me = register("me");
        long leagueID = myDraftedLeague(me);
        BenchingActivity activity = open(me, leagueID, "Top");
        ListView list = (ListView) activity.findViewById(R.id.benchAndFreeAgentsList);
        waitFor(() -> list.getCount() > 3);
        String[] rows = rows(list).split("\n");
        int agents = rows.length - 1;
        // Scans up from the last row until the row before is the Free Agents header, leaving
        // agents at the first free-agent row.
        while (!rows[agents - 1].equals("Free Agents ")) {
            agents--;
        }
        for (int i = agents; i < rows.length; i++) {
            assertTrue(rows[i], rows[i].contains(" Top Prev Week: "));
        }
        assertSortedByPoints(rows, agents);

        list.performItemClick(list.getChildAt(agents), agents, 0);
        waitFor(() -> activity.isFinishing());
        assertTrue(slot(me, leagueID, "Top").getString("playerName") + " " + rows[agents],
                rows[agents].startsWith(slot(me, leagueID, "Top").getString("playerName") + " "));
        assertBackOnTeamTab(activity);
    }
}
