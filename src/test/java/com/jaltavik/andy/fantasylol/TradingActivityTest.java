/*
 * Checks that the trading screen against member b sends a trade only once both one of the user's
 * bench players and one of b's players are picked. It waits for three bench rows and ten rows of
 * b's team. It picks the second bench row and expects the doneTrade menu item to ask for players.
 * After also picking b's fifth row, it expects "Trade request sent". It then reads b's pending
 * trades to confirm which two players were paired.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradingActivityTest extends AppTest {

    @Test
    public void sendsTheSelectedPairOnlyWhenBothAreSelected() throws Exception {
        Account me = register("me"), b = register("b");
        long leagueID = draftedLeague(me, b, register("c"), register("d"));
        signIn(me);
        TradingActivity activity = Robolectric.buildActivity(TradingActivity.class,
                leagueIntent(TradingActivity.class, leagueID).putExtra("otherUserID", b.id)).setup().get();
        ListView bench = (ListView) activity.findViewById(R.id.yourBenchList);
        ListView theirs = (ListView) activity.findViewById(R.id.otherTeamList);
        waitFor(() -> bench.getCount() == 3 && theirs.getCount() == 10);
        JSONObject myTeam = new JSONObject(call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1));
        JSONObject theirTeam = new JSONObject(call(b, "teamManagementInfo", "leagueID", leagueID, "split", 1));
        // Confirms the second bench row is the SubTwo player, so the pair checked at the end is
        // known.
        assertContains(rows(bench).split("\n")[1], myTeam.getJSONObject("SubTwo").getString("playerName"));

        rows(bench);
        bench.performItemClick(bench.getChildAt(1), 1, 0);
        shadowOf(activity).clickMenuItem(R.id.doneTrade);
        assertEquals("Please select players to trade", dialogMessage());

        rows(theirs);
        theirs.performItemClick(theirs.getChildAt(4), 4, 0);
        shadowOf(activity).clickMenuItem(R.id.doneTrade);
        shadowOf(activity).clickMenuItem(R.id.doneTrade);
        assertEquals("Trade request sent", dialogMessage());
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.tradingActivityLayout);
        // The server is only read once the layout's last child is no longer a ProgressBar.
        waitFor(() -> !(layout.getChildAt(layout.getChildCount() - 1) instanceof ProgressBar));
        // Exactly one trade must be pending for b in this league.
        assertEquals(1, new JSONArray(call(b, "getPendingTrades", "leagueID", leagueID)).length());
        JSONObject trade = new JSONArray(call(b, "getPendingTrades", "leagueID", leagueID)).getJSONObject(0);
        // From b's side, userPlayer is b's own player and otherPlayer is the asker's. Position 4
        // of b's list is expected to be b's Support player, and the asker's player is their
        // SubTwo.
        assertEquals(theirTeam.getJSONObject("Support").getString("playerName"), trade.getString("userPlayer"));
        assertEquals(myTeam.getJSONObject("SubTwo").getString("playerName"), trade.getString("otherPlayer"));
    }
}
