/*
 * Opens a drafted four-member league on its middle tab after another member has offered a trade.
 * It then checks the tab titles, the pending-trade badge and that the menu item leads to the
 * pending trades screen.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeagueInfoActivityTest extends AppTest {

    @Test
    public void showsThreeTabsOnTheGivenTabWithThePendingTradeCount() throws Exception {
        Account me = register("me"), other = register("other");
        long leagueID = draftedLeague(me, other, register("c"), register("d"));
        askTrade(other, me, leagueID, 0);
        signIn(me);

        LeagueInfoActivity activity = leagueScreen(leagueID, 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Matchups Team Players", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));

        TextView count = (TextView) activity.findViewById(R.id.notificationText);
        // The badge is hidden until the pending trades are loaded, so the count is read only once
        // it is visible; with the one offer from other, it reads 1.
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.pendingTrades);
        assertEquals(PendingTradesActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
