/*
 * Opens the Mid pick screen during a draft with 60 seconds left and checks the player list and
 * countdown. It then drafts a player and shows that a second pick, made out of turn, is refused.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickPlayerActivityTest extends AppTest {

    /**
     * The extras give the role to list and the seconds left on the clock.
     */
    private static PickPlayerActivity open(long leagueID) {
        Intent intent = leagueIntent(PickPlayerActivity.class, leagueID).putExtra("role", "Mid").putExtra("secondsLeft", 60L);
        return Robolectric.buildActivity(PickPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheRolesPlayersCountsDownAndDraftsTheTappedOne() throws Exception {
        Account me = register("me"), b = register("b");
        long leagueID = draftingLeague(me, b, register("c"), register("d"));
        signIn(me);
        PickPlayerActivity activity = open(leagueID);
        ListView list = (ListView) activity.findViewById(R.id.playerList);
        waitFor(() -> list.getCount() == 14);
        String[] rows = rows(list).split("\n");
        for (String row : rows) {
            assertTrue(row, row.endsWith(" Mid "));
        }
        TextView timer = (TextView) activity.findViewById(R.id.timerTextView);
        // The timer shows one less than the seconds passed, and idling the main looper for 3
        // seconds takes it from 59 to 56.
        assertEquals("Timer: 59", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Timer: 56", timer.getText().toString());

        list.performItemClick(list.getChildAt(2), 2, 0);
        waitFor(() -> activity.isFinishing());
        JSONObject info = new JSONObject(call(me, "getLeagueInfo", "leagueID", leagueID));
        // The first word of the tapped row is the player now in the first team's Mid slot, and the
        // turn has moved to drafter 1.
        assertEquals(rows[2].split(" ")[0], info.getJSONArray("Teams").getJSONObject(0).getString("Mid"));
        assertEquals(1, info.getInt("turnToDraft"));

        PickPlayerActivity outOfTurn = open(leagueID);
        ListView again = (ListView) outOfTurn.findViewById(R.id.playerList);
        // The drafted player is gone, leaving 13 of 14, and my pick is now refused with a dialog
        // while the screen stays open.
        waitFor(() -> again.getCount() == 13);
        rows(again);
        again.performItemClick(again.getChildAt(0), 0, 0);
        assertEquals("It is not your turn to draft", dialogMessage());
        assertTrue(!outOfTurn.isFinishing());
    }
}
