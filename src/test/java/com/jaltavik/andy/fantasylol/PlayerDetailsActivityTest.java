/*
 * Compares the player details screen with the server's getPlayerDetails reply for player 3 in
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
public class PlayerDetailsActivityTest extends AppTest {

    @Test
    public void showsOneRowAWeekWithPointsAndStats() throws Exception {
        Account me = register("me");
        long leagueID = league(me, 4, 0).getLong("leagueID");
        signIn(me);
        // Called without an account, so the reply the screen formats can be rebuilt here.
        JSONArray weeks = new JSONArray(call(null, "getPlayerDetails", "playerID", 3, "leagueID", leagueID, "split", 1));
        PlayerDetailsActivity activity = Robolectric.buildActivity(PlayerDetailsActivity.class,
                leagueIntent(PlayerDetailsActivity.class, leagueID).putExtra("playerID", 3).putExtra("playerName", "Ivoyelmel")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.playerDetailsList);
        // There is one row per week; row 1 is week 2 and shows points to two decimals,
        // kills/deaths/assists, cs, then triples/quadras/pentas.
        waitFor(() -> list.getCount() == 3);
        JSONObject w = weeks.getJSONObject(1);
        assertEquals(String.format("Week 2 %.2f %d/%d/%d %d %d/%d/%d ", w.getDouble("points"), w.getInt("kills"), w.getInt("deaths"),
                w.getInt("assists"), w.getInt("cs"), w.getInt("triples"), w.getInt("quadras"), w.getInt("pentas")), rows(list).split("\n")[1]);
    }
}
