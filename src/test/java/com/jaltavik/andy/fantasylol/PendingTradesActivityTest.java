/*
 * Sets up three pending trades in a drafted league, one sent by me and two received. It then
 * accepts one, declines one and cancels mine through the list, confirming each, and checks the
 * rosters and the server afterward.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PendingTradesActivityTest extends AppTest {

    /**
     * Each action first asks "Are you sure?"; the last dialog shown is that prompt, and its
     * positive button carries the action out.
     */
    private static void confirm() throws Exception {
        assertEquals("Are you sure?", dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 1))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancelsMineAcceptsAndDeclinesTheirsAfterAskingAndOpensANewTrade() throws Exception {
        Account me = register("me"), b = register("b"), c = register("c"), d = register("d");
        long leagueID = draftedLeague(me, b, c, d);
        askTrade(me, b, leagueID, 0);
        askTrade(c, me, leagueID, 2);
        askTrade(d, me, leagueID, 3);
        JSONObject cGives = new JSONObject(call(c, "teamManagementInfo", "leagueID", leagueID, "split", 1)).getJSONObject("SubOne");
        JSONObject myMid = new JSONObject(call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1)).getJSONObject("Mid");
        signIn(me);

        PendingTradesActivity activity = Robolectric.buildActivity(PendingTradesActivity.class, leagueIntent(PendingTradesActivity.class, leagueID)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pendingTradesList);
        waitFor(() -> list.getCount() == 3);
        String[] rows = rows(list).split("\n");
        // Row 1 is c's offer: c would get my Mid player for its SubOne. A received offer shows
        // Accept and Decline.
        assertEquals("Give " + c.name + " " + myMid.getString("playerName") + " for " + cGives.getString("playerName") + " Accept Decline ", rows[1]);

        list.getChildAt(1).findViewById(R.id.yesButton).performClick();
        confirm();
        waitFor(() -> list.getCount() == 2);
        // Accepting swaps the two players: my Mid slot now holds c's former SubOne, and c's SubOne
        // holds my former Mid.
        assertEquals(cGives.getInt("playerID"), new JSONObject(call(me, "teamManagementInfo", "leagueID", leagueID, "split", 1)).getJSONObject("Mid").getInt("playerID"));
        assertEquals(myMid.getInt("playerID"), new JSONObject(call(c, "teamManagementInfo", "leagueID", leagueID, "split", 1)).getJSONObject("SubOne").getInt("playerID"));

        rows(list);
        // After the accept, row 1 is d's offer and row 0 is still mine, so this declines d's offer
        // and the next click cancels mine.
        list.getChildAt(1).findViewById(R.id.noButton).performClick();
        confirm();
        waitFor(() -> list.getCount() == 1);
        rows(list);
        list.getChildAt(0).findViewById(R.id.cancelButton).performClick();
        confirm();
        waitFor(() -> list.getCount() == 0);
        // Cancelling removes the trade on the server too, so b has none left.
        assertEquals(0, new JSONArray(call(b, "getPendingTrades", "leagueID", leagueID)).length());

        shadowOf(activity).clickMenuItem(R.id.newTrade);
        assertEquals(TradeWithActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
