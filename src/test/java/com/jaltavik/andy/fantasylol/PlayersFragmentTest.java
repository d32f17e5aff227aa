/*
 * Checks the players tab of a drafted league: the full list sorted by points, filtering by the
 * search text, and which details screen a tapped row opens.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayersFragmentTest extends AppTest {

    @Test
    public void sortsByPointsFiltersAndOpensPlayerOrTeamDetails() throws Exception {
        Account me = register("me");
        long leagueID = myDraftedLeague(me);
        LeagueInfoActivity activity = leagueScreen(leagueID, 2);
        ListView list = (ListView) activity.findViewById(R.id.playersListView);
        waitFor(() -> list.getCount() == 84);
        assertSortedByPoints(rows(list).split("\n"), 0);

        ((EditText) activity.findViewById(R.id.searchTextField)).setText("owls");
        // The filter applies as soon as the text is set; "owls" gives the six Azure Owls rows, and
        // "support" gives 14.
        String[] owls = rows(list).split("\n");
        assertEquals(6, owls.length);
        for (String row : owls) {
            assertTrue(row, row.contains(" Azure Owls "));
        }
        ((EditText) activity.findViewById(R.id.searchTextField)).setText("support");
        assertEquals(14, list.getCount());

        ((EditText) activity.findViewById(R.id.searchTextField)).setText("Azure Owls");
        rows(list);
        int team = 0;
        // Finds the team row among the owls rows. The full-name search is expected to list the
        // same rows in the same order, so the index carries over.
        while (!owls[team].contains(" Team ")) {
            team++;
        }
        list.performItemClick(list.getChildAt(team), team, 0);
        Intent details = nextStarted(activity);
        assertEquals(TeamDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Azure Owls", details.getStringExtra("playerName"));
        // Any other row is a player, so index 1 is used when the team is row 0.
        list.performItemClick(list.getChildAt(team == 0 ? 1 : 0), team == 0 ? 1 : 0, 0);
        assertEquals(PlayerDetailsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
