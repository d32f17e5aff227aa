/*
 * Checks the create-league screen: a full creation against the test server, the order of its input
 * checks, and the bounds of its plus and minus buttons. The first test reads the result back
 * through getLeagues and getReadyStatus instead of trusting the dialog alone.
 */
package com.jaltavik.andy.fantasylol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateLeagueActivityTest extends AppTest {

    @Test
    public void createsTheLeagueWithTheChosenValues() throws Exception {
        Account owner = register("owner");
        signIn(owner);
        CreateLeagueActivity activity = Robolectric.buildActivity(CreateLeagueActivity.class).setup().get();
        String name = "Created" + unique.incrementAndGet();
        ((EditText) activity.findViewById(R.id.leagueName)).setText(name);
        ((RadioButton) activity.findViewById(R.id.sizeSix)).performClick();
        ((Switch) activity.findViewById(R.id.publicRoomSwitch)).setChecked(true);
        Locale locale = Locale.getDefault();
        // Pressing plus while the default locale writes decimals with a comma must still lead to a
        // created league. The finally restores the locale so later tests run under the usual one.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.findViewById(R.id.killsPlusButton).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        shadowOf(activity).clickMenuItem(R.id.create);

        assertEquals("League Created", dialogMessage());
        // The owner was just registered, so the new league is expected at index 0.
        JSONObject league = new JSONArray(call(owner, "getLeagues")).getJSONObject(0);
        assertEquals(name, league.getString("leagueName"));
        JSONObject status = new JSONObject(call(owner, "getReadyStatus", "leagueID", league.getLong("leagueID")));
        assertEquals(6, status.getInt("LeagueSize"));
        assertEquals(1, status.getInt("IsPublic"));
    }

    @Test
    public void refusesAMissingNameThenAMissingSize() throws Exception {
        // Name is checked before size: with neither set only the name message shows, and setting
        // the name brings up the size message.
        CreateLeagueActivity activity = Robolectric.buildActivity(CreateLeagueActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.create);
        assertEquals("Please enter a league name", dialogMessage());

        ((EditText) activity.findViewById(R.id.leagueName)).setText("No Size");
        shadowOf(activity).clickMenuItem(R.id.create);
        assertEquals("Please select a league size", dialogMessage());
    }

    @Test
    public void plusAndMinusStepAndStopAtTheirBounds() {
        CreateLeagueActivity activity = Robolectric.buildActivity(CreateLeagueActivity.class).setup().get();
        TextView cs = (TextView) activity.findViewById(R.id.csValueTextView);
        activity.findViewById(R.id.csPlusButton).performClick();
        // One step up gives 0.02. Five steps down would pass below zero, so "0.00" shows that the
        // floor holds.
        assertEquals("0.02", cs.getText().toString());
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.csMinusButton).performClick();
        }
        assertEquals("0.00", cs.getText().toString());

        TextView deaths = (TextView) activity.findViewById(R.id.deathsValueTextView);
        activity.findViewById(R.id.deathsMinusButton).performClick();
        activity.findViewById(R.id.deathsMinusButton).performClick();
        assertEquals("0.0", deaths.getText().toString());
        for (int i = 0; i < 45; i++) {
            activity.findViewById(R.id.deathsPlusButton).performClick();
        }
        // Forty-five presses up end at 20.0, the cap, and go no further.
        assertEquals("20.0", deaths.getText().toString());
    }
}
