/*
 * Shows the live draft screen: a one-second countdown, a horizontal list of drafters in pick
 * order, and ten position buttons for the signed-in user. The fragment's own Handler re-posts
 * `runnable` every second. When `DraftingActivity.secondsLeft` runs out, it calls `getLeagueInfo`,
 * which posts to the league info endpoint. A successful response rebuilds `draftOrder` and resets
 * the shared countdown. It also locks the buttons for positions the user has already filled.
 * Tapping a drafter lays a details panel over the screen and blocks the buttons and list until the
 * panel is tapped away.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftingFragment extends Fragment {
    /**
     * Last league info response, kept so that closing the details panel can re-lock the filled
     * slots without a new request.
     */
    JSONObject leagueInfoDict;
    TextView timer;
    Button pickTopButton, pickJungleButton, pickMidButton, pickADCButton, pickSupportButton, pickFlexButton, pickTeamButton, pickSubOneButton, pickSubTwoButton, pickSubThreeButton;
    ArrayList<DraftOrderUser> draftOrder = new ArrayList<>();
    DraftOrderAdapter adapter;
    /**
     * User IDs, not list positions: the drafter whose turn it is and the one after, read from
     * `OrderOfDraft` by `createDraftOrder` and matched against rows by the adapter.
     */
    long turnToDraft, nextToDraft;
    /**
     * Cleared while the details panel is shown, so a tap on the list cannot stack a second panel.
     */
    boolean listViewClickable = true;
    Handler h = new Handler();
    /**
     * One tick of the countdown; each run posts the next one, so at most one pending post should
     * exist at a time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drafting, container, false);
        loadButtons(rootView);
        timer = (TextView)rootView.findViewById(R.id.timerTextView);
        adapter = new DraftOrderAdapter(getActivity(), draftOrder);
        HListView listView = (HListView)rootView.findViewById(R.id.hListView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // `position` indexes `draftOrder` directly, because the adapter is backed by that
                // same list.
                if (listViewClickable) {
                    DraftOrderUser user = draftOrder.get(position);
                    presentPlayersDraftedDetails(user);
                }
            }
        });
        listView.setAdapter(adapter);
        // Runs one tick right away so the timer text is set at once; this also posts the first
        // delayed tick.
        runnable.run();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        getLeagueInfo();
        // Drops the tick posted from `onCreateView` (or an earlier resume) before posting a new
        // one, so two chains never decrement the counter twice a second.
        h.removeCallbacks(runnable);
        h.postDelayed(runnable, 1000);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops the tick chain while the fragment is not visible; `onResume` starts it again.
        h.removeCallbacks(runnable);
    }
    private void updateTimer() {
        // At zero or below, each tick asks for new league info. The counter keeps dropping into
        // negatives, and the request keeps firing every second, until a response resets it.
        if (DraftingActivity.secondsLeft <= 0) {
            getLeagueInfo();
        }
        DraftingActivity.secondsLeft--;
        timer.setText("Timer: " + DraftingActivity.secondsLeft);
        h.postDelayed(runnable, 1000);
    }
    /**
     * Posts the user ID and `DraftingActivity.leagueID`, with the auth key as a header. On success
     * it refreshes the draft order, the locked buttons and the countdown.
     */
    protected void getLeagueInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(getActivity()));
        params.put("leagueID", DraftingActivity.leagueID);
        client.addHeader("AuthKey", Authentication.getAuthKey(getActivity()));
        client.post(Constants.getLeagueInfoURL, params, new JsonTextFailureHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response can arrive after the fragment is detached. Everything below needs
                // the activity, so the callback stops here.
                if (getActivity() == null) {
                    return;
                }
                try {
                    leagueInfoDict = response;
                    // The list is cleared before `createDraftOrder` appends, so each response
                    // replaces the order rather than adding to it.
                    draftOrder.clear();
                    // Runs before the rest of the parsing; if the draft has ended this opens the
                    // next screen, but the remaining steps still run on this response.
                    checkDraftStatus(response);
                    createDraftOrder(response);
                    checkDraftedPlayersForUser(response);
                    String timeString = response.getString("Time");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // Both the server time and the current time are read as UTC, so the
                    // subtraction below compares the same clock.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = sdf.parse(timeString);
                    Date currentDate = new Date();
                    String currentDateString = sdf.format(currentDate);
                    // Whole seconds since the server's `Time`. For example, `Time` 12:00:00.000
                    // with now at 12:00:30.500 gives 30500 ms / 1000 = 30 (integer division
                    // truncates).
                    long difference = (sdf.parse(currentDateString).getTime() - date.getTime()) / 1000;
                    // Each turn gets 120 seconds; with the example above, 120 - 30 = 90 seconds
                    // are left. A stale `Time` can make this negative, which triggers another
                    // fetch on the next tick.
                    DraftingActivity.secondsLeft = 120 - difference;
                    // Redraws the rows so the "Drafting" and "Next" labels follow the new
                    // `turnToDraft` and `nextToDraft`.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.d("Error", e.getMessage());
                } catch (ParseException e) {
                    Log.d("Error", e.getMessage());
                }
            }
            // Logs the body, then shows it in a dialog only while the fragment is still attached.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // display the failed message in a alert dialog
                Log.d("Error", responseString);
                if (getActivity() == null) {
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }
    /**
     * A value of 2 in `isDrafting` hands control to the activity's next screen; any other value
     * leaves the draft screen as is.
     */
    private void checkDraftStatus(JSONObject response) {
        try {
            if (response.getInt("isDrafting") == 2) {
                ((DraftingActivity) getActivity()).presentNextScreen();
            }
        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }
    /**
     * Reads `OrderOfDraft` as comma-separated user IDs. `turnToDraft` is an index into it, and
     * `draftDirection` picks which neighbour drafts next. It then appends one `DraftOrderUser` per
     * ID, in that order. A `JSONException` part way through leaves `draftOrder` partly filled.
     */
    private void createDraftOrder(JSONObject response) {
        try {
            // list of members in order they get to draft
            String orderOfDraft = response.getString("OrderOfDraft");
            JSONArray teams = response.getJSONArray("Teams");
            String[] orderOfIDArray = orderOfDraft.split(",");
            int draftPosition = response.getInt("turnToDraft");
            // The index must fall inside the split array; otherwise the array access throws, and
            // that exception is not caught here.
            turnToDraft = Long.parseLong(orderOfIDArray[draftPosition]);
            int direction = response.getInt("draftDirection");
            // check if the next position is index out of bounds
            if (direction == 0) {
                if (draftPosition < orderOfIDArray.length - 1) {
                    nextToDraft = Long.parseLong(orderOfIDArray[draftPosition + 1]);
                } else {
                    nextToDraft = turnToDraft;
                }
            } else {
                if (draftPosition > 0) {
                    nextToDraft = Long.parseLong(orderOfIDArray[draftPosition - 1]);
                } else {
                    nextToDraft = turnToDraft;
                }
            }
            // create a list order based on the order of draft
            for (int i = 0; i < orderOfIDArray.length; i++) {
                String IDString = orderOfIDArray[i];
                long orderedUserID = Long.parseLong(IDString);

                for (int j = 0; j < teams.length(); j++) {
                    JSONObject team = teams.getJSONObject(j);
                    long userID = team.getLong("userID");
                    Log.d("Error", "userID:" + userID);
                    Log.d("Error", "OrderedID:" + orderedUserID);
                    if (userID == orderedUserID) {
                        DraftOrderUser tempUser = new DraftOrderUser(team.getString("userName"), userID);
                        tempUser.setTop(team.getString("Top"));
                        tempUser.setJungle(team.getString("Jungle"));
                        tempUser.setMid(team.getString("Mid"));
                        tempUser.setADC(team.getString("ADC"));
                        tempUser.setSupport(team.getString("Support"));
                        tempUser.setTeam(team.getString("Team"));
                        tempUser.setFlex(team.getString("Flex"));
                        tempUser.setSubOne(team.getString("SubOne"));
                        tempUser.setSubTwo(team.getString("SubTwo"));
                        tempUser.setSubThree(team.getString("SubThree"));
                        draftOrder.add(tempUser);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }
    /**
     * Finds the team whose `userID` is the signed-in user and stops there. A slot holding a single
     * space counts as empty. Each filled slot turns its button into plain black text showing the
     * pick and makes it unclickable. Empty slots' buttons are left as they are.
     */
    public void checkDraftedPlayersForUser(JSONObject response) {
        try {
            JSONArray teams = response.getJSONArray("Teams");
            for (int i = 0; i < teams.length(); i++) {
                JSONObject team = teams.getJSONObject(i);
                long userID = team.getLong("userID");
                if (userID == Authentication.getUserID(getActivity())) {
                    String topPlayer = team.getString("Top");
                    if (!topPlayer.equals(" ")) {
                        pickTopButton.setClickable(false);
                        pickTopButton.setTextColor(Color.BLACK);
                        pickTopButton.setBackgroundResource(0);
                        pickTopButton.setText(topPlayer);
                    }
                    String jgPlayer = team.getString("Jungle");
                    if (!jgPlayer.equals(" ")) {
                        pickJungleButton.setClickable(false);
                        pickJungleButton.setTextColor(Color.BLACK);
                        pickJungleButton.setBackgroundResource(0);
                        pickJungleButton.setText(jgPlayer);
                    }
                    String midPlayer = team.getString("Mid");
                    if (!midPlayer.equals(" ")) {
                        pickMidButton.setClickable(false);
                        pickMidButton.setTextColor(Color.BLACK);
                        pickMidButton.setBackgroundResource(0);
                        pickMidButton.setText(midPlayer);
                    }
                    String adc = team.getString("ADC");
                    if (!adc.equals(" ")) {
                        pickADCButton.setClickable(false);
                        pickADCButton.setTextColor(Color.BLACK);
                        pickADCButton.setBackgroundResource(0);
                        pickADCButton.setText(adc);
                    }
                    String supportPlayer = team.getString("Support");
                    if (!supportPlayer.equals(" ")) {
                        pickSupportButton.setClickable(false);
                        pickSupportButton.setTextColor(Color.BLACK);
                        pickSupportButton.setBackgroundResource(0);
                        pickSupportButton.setText(supportPlayer);
                    }
                    String flexPlayer = team.getString("Flex");
                    if (!flexPlayer.equals(" ")) {
                        pickFlexButton.setClickable(false);
                        pickFlexButton.setTextColor(Color.BLACK);
                        pickFlexButton.setBackgroundResource(0);
                        pickFlexButton.setText(flexPlayer);
                    }
                    String selectedTeam = team.getString("Team");
                    if (!selectedTeam.equals(" ")) {
                        pickTeamButton.setClickable(false);
                        pickTeamButton.setTextColor(Color.BLACK);
                        pickTeamButton.setBackgroundResource(0);
                        pickTeamButton.setText(selectedTeam);
                    }
                    String subOne = team.getString("SubOne");
                    if (!subOne.equals(" ")) {
                        pickSubOneButton.setClickable(false);
                        pickSubOneButton.setTextColor(Color.BLACK);
                        pickSubOneButton.setBackgroundResource(0);
                        pickSubOneButton.setText(subOne);
                    }
                    String subTwo = team.getString("SubTwo");
                    if (!subTwo.equals(" ")) {
                        pickSubTwoButton.setClickable(false);
                        pickSubTwoButton.setTextColor(Color.BLACK);
                        pickSubTwoButton.setBackgroundResource(0);
                        pickSubTwoButton.setText(subTwo);
                    }
                    String subThree = team.getString("SubThree");
                    if (!subThree.equals(" ")) {
                        pickSubThreeButton.setClickable(false);
                        pickSubThreeButton.setTextColor(Color.BLACK);
                        pickSubThreeButton.setBackgroundResource(0);
                        pickSubThreeButton.setText(subThree);
                    }
                    // Only one team belongs to the current user, so the search stops at the first
                    // match.
                    break;
                }
            }
        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }
    /**
     * Shows one drafter's picks in a panel added on top of the fragment's layout, and blocks input
     * underneath until the panel is tapped.
     */
    private void presentPlayersDraftedDetails(DraftOrderUser user) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Passing the parent as root attaches the inflated layout to it and returns that parent.
        // The panel is therefore found by id below, not taken from the return value.
        View draftedDetailsView = inflater.inflate(R.layout.drafted_players_layout, (ViewGroup)getView().getParent());
        final RelativeLayout rl = (RelativeLayout)draftedDetailsView.findViewById(R.id.drafted_players_layout);
        final TextView usernameTextView = (TextView)draftedDetailsView.findViewById(R.id.usernameTextView);
        usernameTextView.setText(user.getUsername());
        final TextView topTextView = (TextView)draftedDetailsView.findViewById(R.id.topPlayerTextView);
        topTextView.setText("Top: " + user.getTop());
        final TextView jungleTextView = (TextView)draftedDetailsView.findViewById(R.id.junglePlayerTextView);
        jungleTextView.setText("Jungle: " + user.getJungle());
        final TextView midTextView = (TextView)draftedDetailsView.findViewById(R.id.midPlayerTextView);
        midTextView.setText("Mid: " + user.getMid());
        final TextView adcTextView = (TextView)draftedDetailsView.findViewById(R.id.adcPlayerTextView);
        adcTextView.setText("ADC: " + user.getADC());
        final TextView supportTextView = (TextView)draftedDetailsView.findViewById(R.id.supportPlayerTextView);
        supportTextView.setText("Support: " + user.getSupport());
        final TextView teamTextView = (TextView)draftedDetailsView.findViewById(R.id.teamPlayerTextView);
        teamTextView.setText("Team: " + user.getTeam());
        final TextView flexTextView = (TextView)draftedDetailsView.findViewById(R.id.flexPlayerTextView);
        flexTextView.setText("Flex: " + user.getFlex());
        final TextView subOneTextView = (TextView)draftedDetailsView.findViewById(R.id.subOneTextView);
        subOneTextView.setText("Sub: " + user.getSubOne());
        final TextView subTwoTextView = (TextView)draftedDetailsView.findViewById(R.id.subTwoTextView);
        subTwoTextView.setText("Sub: " + user.getSubTwo());
        final TextView subThreeTextView = (TextView)draftedDetailsView.findViewById(R.id.subThreeTextView);
        subThreeTextView.setText("Sub: " + user.getSubThree());
        // Buttons and list are blocked while the panel is shown; the panel's click listener undoes
        // this.
        disableButtons();
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup)getView().getParent()).removeView(rl);
                // `enableButtons` makes every slot clickable again, so the saved response is
                // reapplied right after it to re-lock the slots already filled.
                enableButtons();
                checkDraftedPlayersForUser(leagueInfoDict);
            }
        });
    }
    /**
     * Turns off all ten pick buttons and the list taps together, for as long as the details panel
     * is up.
     */
    private void disableButtons() {
        pickTopButton.setClickable(false);
        pickJungleButton.setClickable(false);
        pickMidButton.setClickable(false);
        pickADCButton.setClickable(false);
        pickSupportButton.setClickable(false);
        pickFlexButton.setClickable(false);
        pickTeamButton.setClickable(false);
        pickSubOneButton.setClickable(false);
        pickSubTwoButton.setClickable(false);
        pickSubThreeButton.setClickable(false);
        listViewClickable = false;
    }
    /**
     * Makes all ten buttons clickable, including already filled ones, so callers must follow with
     * `checkDraftedPlayersForUser`.
     */
    public void enableButtons() {
        pickTopButton.setClickable(true);
        pickJungleButton.setClickable(true);
        pickMidButton.setClickable(true);
        pickADCButton.setClickable(true);
        pickSupportButton.setClickable(true);
        pickFlexButton.setClickable(true);
        pickTeamButton.setClickable(true);
        pickSubOneButton.setClickable(true);
        pickSubTwoButton.setClickable(true);
        pickSubThreeButton.setClickable(true);
        listViewClickable = true;
    }
    /**
     * Inner class, so rows can read the fragment's current `turnToDraft` and `nextToDraft` when
     * drawn.
     */
    public class DraftOrderAdapter extends ArrayAdapter<DraftOrderUser> {
        private final Context context;
        private final ArrayList<DraftOrderUser> users;

        public DraftOrderAdapter(Context context, ArrayList<DraftOrderUser> values) {
            super(context, R.layout.draft_order_row_layout, values);
            this.context = context;
            this.users = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.draft_order_row_layout, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.usernameLabel);
            DraftOrderUser user = users.get(position);
            // The current drafter is checked first. When the order's end makes `nextToDraft` equal
            // `turnToDraft`, that row shows "Drafting" in blue rather than "Next".
            if (user.getUserID() == turnToDraft) {
                textView.setText("Drafting:\n" + user.getUsername());
                rowView.setBackgroundColor(Color.rgb(69, 111, 178));
            } else if (user.getUserID() == nextToDraft) {
                textView.setText("Next:\n" + user.getUsername());
                rowView.setBackgroundColor(Color.rgb(170, 170, 170));
            } else {
                textView.setText(user.getUsername());
                rowView.setBackgroundColor(Color.rgb(170, 170, 170));
            }

            return rowView;
        }
    }
    /**
     * Binds the ten slot buttons. Each sends the activity to its pick screen with a position key,
     * the same key string that `checkDraftedPlayersForUser` reads from the team JSON for that
     * slot.
     */
    private void loadButtons(View rootView) {
        pickTopButton = (Button)rootView.findViewById(R.id.pickTopButton);
        pickJungleButton = (Button)rootView.findViewById(R.id.pickJungleButton);
        pickMidButton = (Button)rootView.findViewById(R.id.pickMidButton);
        pickADCButton = (Button)rootView.findViewById(R.id.pickADCButton);
        pickSupportButton = (Button)rootView.findViewById(R.id.pickSupportButton);
        pickFlexButton = (Button)rootView.findViewById(R.id.pickFlexButton);
        pickTeamButton = (Button)rootView.findViewById(R.id.pickTeamButton);
        pickSubOneButton = (Button)rootView.findViewById(R.id.pickSubOneButton);
        pickSubTwoButton = (Button)rootView.findViewById(R.id.pickSubTwoButton);
        pickSubThreeButton = (Button)rootView.findViewById(R.id.pickSubThreeButton);
        pickTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Top");
            }
        });
        pickJungleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Jungle");
            }
        });
        pickMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Mid");
            }
        });
        pickADCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("ADC");
            }
        });
        pickSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Support");
            }
        });
        pickFlexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Flex");
            }
        });
        pickTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("Team");
            }
        });
        pickSubOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("SubOne");
            }
        });
        pickSubTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("SubTwo");
            }
        });
        pickSubThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DraftingActivity)getActivity()).presentPickPlayerScreen("SubThree");
            }
        });
    }
}
