/*
 * Checks that TradeWithActivity lists the three other members of a four-member drafted league
 * while "me" is signed in. The rows must appear in the order b, c, d, and the signed-in user must
 * be left out. Tapping one row must start TradingActivity for that member.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeWithActivityTest extends AppTest {

    @Test
    public void listsTheOtherMembersAndOpensTradingWithTheTappedOne() throws Exception {
        Account me = register("me"), b = register("b"), c = register("c"), d = register("d");
        long leagueID = draftedLeague(me, b, c, d);
        signIn(me);
        TradeWithActivity activity = Robolectric.buildActivity(TradeWithActivity.class, leagueIntent(TradeWithActivity.class, leagueID)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.tradeWithList);
        waitFor(() -> list.getCount() == 3);
        // Each row's text is the member's name followed by a space, and "me" must not appear.
        assertEquals(b.name + " \n" + c.name + " \n" + d.name + " \n", rows(list));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent trading = nextStarted(activity);
        assertEquals(TradingActivity.class.getName(), trading.getComponent().getClassName());
        // Position 1 is c, so the extra must be c's id. The default of 0 makes a missing extra
        // fail.
        assertEquals(c.id, trading.getLongExtra("otherUserID", 0));
    }
}
