/*
 * Lets the user fill one roster slot, named by the role extra, with a teammate or a free agent.
 * onCreate parses the team JSON from the intent, binds playersList to the list adapter and
 * requests tradeable players. The success callback rebuilds playersList as a "Bench" header, the
 * matching team rows, a "Free Agents" header and then the server's players sorted by points.
 * Tapping a row that has a teamRole posts a bench swap; tapping any other enabled row posts a
 * free-agent pickup. On success, either request returns to LeagueInfoActivity on tab 1 and
 * finishes this screen.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenchingActivity extends ActionBarActivity {

    /**
     * This is the same ArrayList the adapter is given, so whatever is added here is what the
     * ListView shows once notifyDataSetChanged runs.
     */
    private ArrayList<JSONObject> playersList;
    private BenchingListAdapter benchingListAdapter;
    private ListView benchOrTradeList;

    private ProgressBar progressBar;

    private long leagueID;
    private String leagueName;
    /**
     * Defaults to 1 when the intent has no split extra.
     */
    private int split;
    /**
     * This is the key of the slot being changed, such as "Flex" or "SubOne". It selects which team
     * rows are listed and is sent to the server as role or role1.
     */
    private String role;
    /**
     * Team JSON keyed by slot name; it stays null if teamInfo fails to parse. The player objects
     * inside it are changed in place when they are listed.
     */
    private JSONObject teamObject;

    /**
     * Gives the anonymous HTTP callbacks the activity, because inside them this is the handler.
     */
    private Context context = this;

    public BenchingActivity() {
        // The list is created here so the adapter built in onCreate always receives a non-null
        // list.
        playersList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benching);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Bench/Trade");

        Intent intent = getIntent();
        leagueID = intent.getLongExtra("leagueID", 0);
        leagueName = intent.getStringExtra("leagueName");
        split = intent.getIntExtra("split", 1);
        role = intent.getStringExtra("role");

        try {
            teamObject = new JSONObject(intent.getStringExtra("teamInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rows are read from playersList at draw time, so the list starts empty until
        // getFreeAgents fills it.
        benchingListAdapter = new BenchingListAdapter(this, playersList);
        benchOrTradeList = (ListView) findViewById(R.id.benchAndFreeAgentsList);
        benchOrTradeList.setAdapter(benchingListAdapter);

        benchOrTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject player = playersList.get(position);

                // Server free agents have no teamRole, so they keep this default, while the add
                // methods always set teamRole on team rows. Header rows also lack it, but
                // isEnabled keeps them from being clicked.
                String teamRole = "notOnTeam";
                try {
                    teamRole = player.getString("teamRole");
                } catch (JSONException e){
                    //can be ignored if teamRole does not exist (means the player is a free agent)
                }

                if(teamRole.equals("notOnTeam")) {
                    //pick up the selected free agent
                    try {
                        int playerID = player.getInt("playerID");
                        getFreeAgent(playerID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // bench/make starter currently selected player

                    try {
                        // When a sub is selected, the rows are a starter and Flex, and their role
                        // names the target slot; Flex's role was set to "Flex" earlier. When a
                        // starter is selected, the rows are subs, whose slot key is in teamRole.
                        if(selectedPlayerIsASub())
                            benchPlayer(player.getString("role"));
                        else
                            benchPlayer(player.getString("teamRole"));
                    } catch (JSONException e) {

                    }
                }
            }
        });

        // Both callbacks in getFreeAgents remove this spinner again.
        showProgressBar();
        getFreeAgents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnValue = true;
        int id = item.getItemId();

        // Settings does nothing but still returns true, so the click counts as handled.
        if (id == R.id.action_settings) {
        } else if (id == android.R.id.home){
            // Up navigation rebuilds the league screen with the same extras and tab 1 rather than
            // just popping the back stack.
            Intent intent = new Intent(this, LeagueInfoActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            intent.putExtra("currentTab", 1);
            intent.putExtra("split", split);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            finish();
        }
        else
        {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Posts to the tradeable-players endpoint. The server's array becomes the free-agent part of
     * the list, below the team rows for the selected slot.
     */
    private void getFreeAgents(){

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(this));
        params.put("leagueID", leagueID);
        params.put("role", role);
        params.put("split", split);

        // Every request in this activity sends the stored auth key in an AuthKey header.
        client.addHeader("AuthKey", Authentication.getAuthKey(this));

        client.post(Constants.getTradeablePlayersURL, params, new JsonTextFailureHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The list is cleared first so that a repeated load does not duplicate rows.
                playersList.clear();

                if(selectedPlayerIsASub())
                    addStartersToArrayList();
                else
                    addBenchToArrayList();

                ArrayList<JSONObject> freeAgents = new ArrayList<>();
                // An entry that is not an object is logged and skipped; the rest are still listed.
                for(int i = 0; i < response.length(); i++){
                    try {
                        freeAgents.add(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sorted by points from highest to lowest. For example, 12.5, 30 and an entry with
                // no points come out as 30, 12.5 and then the one with no points.
                Collections.sort(freeAgents, new PlayerScoreJSONComparator());

                for (int i = 0; i < freeAgents.size(); i++) {
                    playersList.add(freeAgents.get(i));
                }

                // The adapter is only notified after the full rebuild, so the list never shows a
                // half-built state.
                benchingListAdapter.notifyDataSetChanged();
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d("Error", responseString);

                // The server's text is shown as the message, and the spinner is removed after the
                // dialog is shown.
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                hideProgressBar();
            }
        });
    }

    /**
     * Asks the server to swap the selected slot (role1) with the tapped slot (role2).
     */
    private void benchPlayer(String newPlayerRole){

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(this));
        params.put("leagueID", leagueID);
        params.put("role1", role);
        params.put("role2", newPlayerRole);

        client.addHeader("AuthKey", Authentication.getAuthKey(this));

        client.post(Constants.benchPlayerURL, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // After a successful swap, the league screen is reopened on tab 1, where it loads
                // the changed lineup.
                Intent intent = new Intent(context, LeagueInfoActivity.class);
                intent.putExtra("leagueID", leagueID);
                intent.putExtra("leagueName", leagueName);
                intent.putExtra("currentTab", 1);
                intent.putExtra("split", split);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(responseBody != null ? new String(responseBody, "UTF-8") : String.valueOf(error))
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to put the free agent with this playerID into the selected slot.
     */
    private void getFreeAgent(int playerID){

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(this));
        params.put("leagueID", leagueID);
        params.put("role", role);
        params.put("playerID", playerID);

        client.addHeader("AuthKey", Authentication.getAuthKey(this));

        client.post(Constants.getFreeAgentURL, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same return path as a successful bench swap.
                Intent intent = new Intent(context, LeagueInfoActivity.class);
                intent.putExtra("leagueID", leagueID);
                intent.putExtra("leagueName", leagueName);
                intent.putExtra("currentTab", 1);
                intent.putExtra("split", split);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(responseBody != null ? new String(responseBody, "UTF-8") : String.valueOf(error))
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        //Do same thing as action bar button (go back to team management)
        super.onBackPressed();
        Intent intent = new Intent(this, LeagueInfoActivity.class);
        intent.putExtra("leagueID", leagueID);
        intent.putExtra("leagueName", leagueName);
        intent.putExtra("currentTab", 1);
        intent.putExtra("split", split);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        startActivity(intent);
        finish();
    }

    /**
     * Adds a large spinner centred in benchingLayout. The field holds it so that hideProgressBar
     * can remove this exact view.
     */
    private void showProgressBar() {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.benchingLayout);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar.setLayoutParams(layoutParams);

        layout.addView(progressBar);
    }

    private void hideProgressBar() {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.benchingLayout);

        // The field is nulled after removal, so a second call does nothing.
        if (progressBar != null) {
            layout.removeView(progressBar);
            progressBar = null;
        }
    }

    private boolean selectedPlayerIsASub() {
        // Expects role to be set by the launching intent, since calling equals on a null role
        // would throw.
        return role.equals("SubOne") || role.equals("SubTwo") || role.equals("SubThree");
    }

    /**
     * Lists the subs that can take the selected starter slot. A sub is listed when its role
     * matches the slot, or every sub is listed when the slot is "Flex". For example, with role
     * "Mid" and only SubTwo playing Mid, the rows are Bench, SubTwo and Free Agents.
     */
    private void addBenchToArrayList()
    {
        try {
            JSONObject benchRow = new JSONObject();
            benchRow.put("section", "Bench");
            playersList.add(benchRow);

            // A missing sub key throws, which ends the method early, so the rows after it,
            // including the Free Agents header, are not added.
            JSONObject subOne = teamObject.getJSONObject("SubOne");
            JSONObject subTwo = teamObject.getJSONObject("SubTwo");
            JSONObject subThree = teamObject.getJSONObject("SubThree");

            if(subOne.getString("role").equals(role) || role.equals("Flex")){
                // teamRole is written onto the team's own object, which marks the row as a
                // teammate for the click listener.
                subOne.put("teamRole", "SubOne");
                playersList.add(subOne);
            }
            if(subTwo.getString("role").equals(role) || role.equals("Flex")){
                subTwo.put("teamRole", "SubTwo");
                playersList.add(subTwo);
            }
            if(subThree.getString("role").equals(role) || role.equals("Flex")){
                subThree.put("teamRole", "SubThree");
                playersList.add(subThree);
            }

            //free agents section header
            JSONObject freeAgentsRow = new JSONObject();
            freeAgentsRow.put("section", "Free Agents");
            playersList.add(freeAgentsRow);

        } catch (JSONException e) {

        }
    }

    /**
     * For a selected sub, lists the starter holding the sub's position plus the Flex starter. For
     * example, if SubTwo's role is "Top", the rows are Bench, the "Top" starter, Flex and Free
     * Agents.
     */
    private void addStartersToArrayList() {
        try {
            JSONObject benchRow = new JSONObject();
            benchRow.put("section", "Bench");
            playersList.add(benchRow);
            // The sub's role field is reused as the key of the starter slot for that position.
            String benchedPlayerRole = teamObject.getJSONObject(role).getString("role");
            JSONObject starter = teamObject.getJSONObject(benchedPlayerRole);
            starter.put("teamRole", benchedPlayerRole);
            playersList.add(starter);

            JSONObject flexPlayer = teamObject.getJSONObject("Flex");
            // Flex's role is overwritten with "Flex" so that a tap sends "Flex" as role2 instead
            // of Flex's real position.
            flexPlayer.put("role", "Flex");
            flexPlayer.put("teamRole", "Flex");
            playersList.add(flexPlayer);

            //free agents section header
            JSONObject freeAgentsRow = new JSONObject();
            freeAgentsRow.put("section", "Free Agents");
            playersList.add(freeAgentsRow);

        } catch (JSONException e) {

        }

    }

    /**
     * Draws section headers and player rows from the shared list; header rows are those with a
     * "section" key.
     */
    public class BenchingListAdapter extends ArrayAdapter<JSONObject> {
        private final Context context;
        private final ArrayList<JSONObject> playersList;

        public BenchingListAdapter(Context context, ArrayList<JSONObject> playersList) {
            super(context, R.layout.team_management_row_layout, playersList);
            this.context = context;
            this.playersList = playersList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, since header and player rows use different
            // layouts.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            JSONObject player = playersList.get(position);

            // Rows without a "section" key keep this default and are drawn as players.
            String sectionHeader = "isAPlayer";
            try {
                sectionHeader = player.getString("section");
            } catch (JSONException e) {
            }

            View rowView;

            if (sectionHeader.equals("Bench") || sectionHeader.equals("Free Agents")) {
                rowView = inflater.inflate(R.layout.bench_separator_row_layout, parent, false);
                TextView sectionHeaderTextView = (TextView) rowView.findViewById(R.id.sectionHeader);
                sectionHeaderTextView.setText(sectionHeader);
            } else {
                rowView = inflater.inflate(R.layout.team_management_row_layout, parent, false);

                try {
                    //first textview
                    TextView playerNameTextView = (TextView) rowView.findViewById(R.id.playerNameTextView);
                    playerNameTextView.setText(player.getString("playerName"));

                    //second textview
                    TextView teamTextView = (TextView) rowView.findViewById(R.id.teamTextView);
                    teamTextView.setText(player.getString("playerTeam"));

                    //third textview
                    TextView roleTextView = (TextView) rowView.findViewById(R.id.roleTextView);
                    roleTextView.setText(player.getString("role"));

                    //fourth textview
                    TextView prevWeekTextView = (TextView) rowView.findViewById(R.id.prevWeekTextView);
                    // Formats points with two decimals in the default locale, so 12.5 becomes
                    // "Prev Week: 12.50pts".
                    prevWeekTextView.setText(String.format("Prev Week: %.2fpts", player.getDouble("points")));

                    //fifth textview - build the list of next week's matches
                    JSONArray nextWeekMatches = player.getJSONArray("UpcomingMatches");
                    String nextWeekString = "Next Week: ";

                    // Joins the matches with commas and no trailing comma: ["A","B"] gives "Next
                    // Week: A, B", and an empty array leaves just "Next Week: ".
                    for (int i = 0; i < nextWeekMatches.length(); i++) {
                        String tempString = nextWeekMatches.getString(i);
                        if (i < (nextWeekMatches.length()) - 1) {
                            nextWeekString += tempString + ", ";
                        } else {
                            nextWeekString += tempString;
                        }
                    }

                    TextView nextWeekTextView = (TextView) rowView.findViewById(R.id.nextWeekTextView);
                    nextWeekTextView.setText(nextWeekString);
                } catch (JSONException e)
                {
                    // A missing field stops the filling here, so the text views after it keep
                    // their layout text.
                    e.printStackTrace();
                }
            }

            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows with no "section" key are enabled, so the ListView delivers no clicks for
            // the two headers.
            JSONObject object = playersList.get(position);

            String sectionHeader = "isAPlayer";

            try {
                sectionHeader = object.getString("section");
            } catch (JSONException e) {
                //do nothing
            }
            return sectionHeader.equals("isAPlayer");
        }
    }

    /**
     * Orders players by points, highest first.
     */
    private class PlayerScoreJSONComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            double x = 0;
            double y = 0;
            try {
                // A missing "points" counts as 0. If getDouble throws, a value already read is
                // kept and the other stays 0.
                x = lhs.has("points") ? lhs.getDouble("points") : 0;
                y = rhs.has("points") ? rhs.getDouble("points") : 0;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //descending order
            return x > y ? -1 : (x < y) ? 1 : 0;
        }
    }

}
