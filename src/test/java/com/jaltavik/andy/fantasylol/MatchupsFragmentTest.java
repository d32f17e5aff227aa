/*
 * Checks the matchups tab and the matchup details screen against the scores the server returns for
 * the same league. A week's score is the sum of seven slot points; tapping a week button reloads
 * the list, and touching a details row on one side or the other opens that side's breakdown.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchupsFragmentTest extends AppTest {

    /**
     * Adds the points of the seven lineup slots; for example, Top 12.5, Mid 3.0 and zeros
     * elsewhere give 15.5, which a row shows as 15.50.
     */
    static double score(JSONObject team) throws Exception {
        double sum = 0;
        for (String slot : new String[]{"Top", "Jungle", "Mid", "ADC", "Support", "Team", "Flex"}) {
            sum += team.getJSONObject(slot).getDouble("points");
        }
        return sum;
    }

    @Test
    public void showsMyMatchupFirstAndLoadsAnotherWeekFromTheStrip() throws Exception {
        Account me = register("me"), b = register("b"), c = register("c"), d = register("d");
        long leagueID = draftedLeague(b, c, me, d);
        signIn(me);
        LeagueInfoActivity activity = leagueScreen(leagueID, 0);
        ListView matchups = (ListView) activity.findViewById(R.id.matchupsList);
        waitFor(() -> matchups.getCount() == 2);
        // me drafts third, yet its matchup is the first row, with a total of 0.00.
        assertTrue(rows(matchups).startsWith(me.name + " 0.00 "));

        ViewGroup weeks = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.weeksListView)).getChildAt(0);
        // Nine week buttons; child 1 is week 2, which the expected text below reads from the
        // server for split 1.
        assertEquals(9, weeks.getChildCount());
        weeks.getChildAt(1).performClick();
        JSONObject week2 = new JSONObject(call(me, "getMatchups", "leagueID", leagueID, "split", 1, "week", 2))
                .getJSONArray("Matchups").getJSONObject(0);
        String expected = me.name + " " + String.format("%.2f", score(week2.getJSONObject("Team1"))) + " "
                + week2.getString("Username2") + " " + String.format("%.2f", score(week2.getJSONObject("Team2")));
        // Both totals use %.2f as the row does, and the test waits because the new week arrives
        // after the click.
        waitFor(() -> rows(matchups).startsWith(expected));

        // the screen is left before its replies come
        Robolectric.buildActivity(LeagueInfoActivity.class, leagueIntent(LeagueInfoActivity.class, leagueID)).setup().pause().stop().destroy();
        // Running for three seconds lets the replies arrive after the screen is destroyed; the
        // test needs only that nothing throws.
        runFor(3000);
    }

    @Test
    public void matchupDetailsShowEachRoleAndTheTouchedSidesScores() throws Exception {
        Account me = register("me");
        long leagueID = myDraftedLeague(me);
        LeagueInfoActivity league = leagueScreen(leagueID, 0);
        ListView matchups = (ListView) league.findViewById(R.id.matchupsList);
        waitFor(() -> matchups.getCount() == 2);
        rows(matchups);
        matchups.performItemClick(matchups.getChildAt(0), 0, 0);
        Intent intent = nextStarted(league);
        // The row click passes the whole matchup as JSON in the matchupDetails extra, and the
        // details screen is built from that same intent.
        JSONObject matchup = new JSONObject(intent.getStringExtra("matchupDetails"));

        MatchupDetailsActivity activity = Robolectric.buildActivity(MatchupDetailsActivity.class, intent).setup().get();
        ListView details = (ListView) activity.findViewById(R.id.matchupDetailsList);
        String text = rows(details);
        JSONObject myTop = matchup.getJSONObject("Team1").getJSONObject("Top");
        JSONObject theirTeam = matchup.getJSONObject("Team2").getJSONObject("Team");
        assertTrue(text, text.startsWith(myTop.getString("playerName") + " Top " + myTop.getString("playerTeam") + " 0.00 "));
        // Seven rows, one per slot, with my Top player first, followed by its role, team and 0.00
        // points.
        assertEquals(7, details.getChildCount());

        // A small x selects my side, so the breakdown names my Top player; touching the breakdown
        // removes it.
        touch(details.getChildAt(0), 100);
        assertEquals(myTop.getString("playerName"), texts(activity.findViewById(R.id.scoreDetailsLayout)).split(" ")[0]);
        touch(activity.findViewById(R.id.scoreDetailsLayout), 100);
        assertEquals(null, activity.findViewById(R.id.scoreDetailsLayout));

        // Row 5 is the Team slot in score's order, and a large x selects the opponent, so Team2's
        // team stats appear.
        touch(details.getChildAt(5), 1000);
        assertContains(texts(activity.findViewById(R.id.teamScoreDetailsLayout)), theirTeam.getString("teamName") + " First Bloods: 0 Towers: 0");
    }

    /**
     * Sends one ACTION_DOWN at (x, 10) with zero event times and no meta state.
     */
    static void touch(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }
}
