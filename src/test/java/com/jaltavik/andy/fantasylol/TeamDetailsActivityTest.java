/*
 * Compares the team details screen with the server's getTeamDetails reply for ID 6, Azure Owls, in
 * split 1 of a new league.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailsActivityTest extends AppTest {

    @Test
    public void showsOneRowAWeekWithPointsAndTeamStats() throws Exception {
        Account me = register("me");
        long leagueID = league(me, 4, 0).getLong("leagueID");
        signIn(me);
        JSONArray weeks = new JSONArray(call(null, "getTeamDetails", "playerID", 6, "leagueID", leagueID, "split", 1));
        TeamDetailsActivity activity = Robolectric.buildActivity(TeamDetailsActivity.class,
                leagueIntent(TeamDetailsActivity.class, leagueID).putExtra("playerID", 6).putExtra("playerName", "Azure Owls")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.teamDetailsList);
        // Three weekly rows; row 2 is week 3, with points to two decimals followed by first
        // bloods, towers, dragons, barons and wins.
        waitFor(() -> list.getCount() == 3);
        JSONObject w = weeks.getJSONObject(2);
        assertEquals(String.format("Week 3 %.2f %d %d %d %d %d ", w.getDouble("points"), w.getInt("firstBloods"), w.getInt("towers"),
                w.getInt("dragons"), w.getInt("barons"), w.getInt("wins")), rows(list).split("\n")[2]);
    }
}
