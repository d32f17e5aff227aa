/*
 * Walks one user through the launcher screen: registering, seeing a waiting league and a drafted
 * one, opening each league and the menu targets, signing out, failing with a wrong password and
 * signing back in. The leagues are made by server calls after the screen has loaded, so the screen
 * must be made to fetch them again.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Fills all three fields because one form serves both register and sign-in; the email is
     * derived from the username.
     */
    private void fillIn(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(username + "@example.com");
    }

    @Test
    public void registersSeesLeaguesSignsOutAndSignsInAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final View signIn = activity.findViewById(R.id.signInLayout);
        ListView leagues = (ListView) activity.findViewById(R.id.leaguesList);
        assertEquals(View.VISIBLE, signIn.getVisibility());

        // The counter suffix keeps the name fresh, so registering does not collide with accounts
        // made earlier.
        String username = "newcomer" + unique.incrementAndGet();
        fillIn(activity, username, "pass1");
        activity.findViewById(R.id.registerButton).performClick();
        waitFor(() -> signIn.getVisibility() == View.GONE);
        // Rebuilds the account from the stored credentials so that later server calls act as the
        // user the screen registered.
        Account me = new Account();
        me.id = Authentication.getUserID(activity);
        me.key = Authentication.getAuthKey(activity);
        assertEquals(username, Authentication.getUsername(activity));
        // Only the username and key are kept; the stored password is empty.
        assertEquals("", Authentication.getPassword(activity));

        Account other = register("other");
        String waiting = league(me, 4, 0).getString("leagueName");
        long done = draftedLeague(other, me, register("third"), register("fourth"));
        // Pausing and resuming makes the screen fetch the list again, which should give two rows:
        // the waiting league and the drafted one.
        controller.pause().resume();
        waitFor(() -> leagues.getCount() == 2);
        assertContains(rows(leagues), waiting);
        // Row 0, the league still waiting for members, opens the ready screen; row 1, the drafted
        // league, opens the league screen with its ID in the leagueID extra.
        leagues.performItemClick(leagues.getChildAt(0), 0, 0);
        assertEquals(ReadyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        leagues.performItemClick(leagues.getChildAt(1), 1, 0);
        Intent opened = nextStarted(activity);
        assertEquals(LeagueInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(done, opened.getLongExtra("leagueID", 0));

        shadowOf(activity).clickMenuItem(R.id.createLeague);
        assertEquals(CreateLeagueActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.joinLeague);
        assertEquals(JoinLeagueActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.signOut);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals("", Authentication.getAuthKey(RuntimeEnvironment.getApplication()));

        fillIn(activity, username, "wrong");
        activity.findViewById(R.id.signInButton).performClick();
        assertEquals("Wrong username or password", dialogMessage());

        fillIn(activity, username, "pass1");
        activity.findViewById(R.id.signInButton).performClick();
        // The right password brings back the leagues and the same user ID that registering
        // produced.
        waitFor(() -> leagues.getCount() == 2);
        assertEquals(me.id, Authentication.getUserID(activity));
    }
}
