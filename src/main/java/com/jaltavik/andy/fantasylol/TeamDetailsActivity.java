/*
 * Shows one player's weekly fantasy stats for a league and split. onCreate reads the identifiers
 * from the launching intent, shows a spinner and requests the stats; each JSON object in the reply
 * becomes one list row, labelled as a week by its position. Both the home button and the back key
 * return to LeagueInfoActivity on tab 2, passing league ID, name and split back so that screen
 * reopens in the same state.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailsActivity extends ActionBarActivity {
    private Context context = this;
    /**
     * 0 if the intent has no playerID extra.
     */
    private int playerID;
    private String playerName;
    private long leagueID;
    private String leagueName;
    /**
     * Defaults to 1 when the intent lacks it; sent with the request and passed back on navigation.
     */
    private int split;
    private ProgressBar progressBar;
    private TeamDetailsListAdapter detailsListAdapter;
    /**
     * Shared with detailsListAdapter, which reads rows straight from this list; filled by
     * getTeamDetails.
     */
    private ArrayList<JSONObject> teamDetails = new ArrayList<JSONObject>();
    private ListView detailsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        playerID = intent.getIntExtra("playerID", 0);
        playerName = intent.getStringExtra("playerName");
        leagueID = intent.getLongExtra("leagueID", 0);
        leagueName = intent.getStringExtra("leagueName");
        split = intent.getIntExtra("split", 1);
        setTitle(playerName);
        detailsListAdapter = new TeamDetailsListAdapter(this, teamDetails);
        detailsListView = (ListView) findViewById(R.id.teamDetailsList);
        detailsListView.setAdapter(detailsListAdapter);
        // The spinner is added before the request starts; both reply paths remove it.
        showProgressBar();
        getTeamDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_settings is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }else if (id == android.R.id.home) {
            // Starts LeagueInfoActivity anew so it opens on tab 2 with league and split restored,
            // then finishes this screen.
            Intent intent = new Intent(this, LeagueInfoActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            intent.putExtra("currentTab", 2);
            intent.putExtra("split", split);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * GET with player, league and split; the reply is a JSON array whose element i the adapter
     * labels as week i + 1.
     */
    private void getTeamDetails(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("playerID", playerID);
        params.put("leagueID", leagueID);
        params.put("split", split);
        client.get(Constants.getTeamDetails, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                for (int i = 0; i < response.length(); i++){
                    try {
                        // An element that is not an object is skipped, which shifts every later
                        // week's label down by one.
                        teamDetails.add(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                detailsListAdapter.notifyDataSetChanged();
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Error", responseString);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                // Removed on failure too, so the spinner does not stay over the dialog's parent
                // screen.
                hideProgressBar();
            }
        });
    }

    private void showProgressBar(){
        RelativeLayout mylayout = (RelativeLayout) findViewById(R.id.teamDetailsLayout);
        // Built in code and centered in the root RelativeLayout, so the layout file holds no
        // spinner.
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(params);
        mylayout.addView(progressBar);
    }

    private void hideProgressBar(){
        RelativeLayout mylayout = (RelativeLayout) findViewById(R.id.teamDetailsLayout);
        // Clearing the field makes a second call do nothing.
        if (progressBar!=null){
            mylayout.removeView(progressBar);
            progressBar=null;
        }
    }

    public class TeamDetailsListAdapter extends ArrayAdapter<JSONObject> {
        private final Context context;
        private final ArrayList<JSONObject> details;

        public TeamDetailsListAdapter(Context context, ArrayList<JSONObject> values) {
            super(context, R.layout.team_details_row_layout, values);
            this.context = context;
            this.details = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.team_details_row_layout, parent, false);
            JSONObject fantasyPlayer = details.get(position);

            // A missing or mistyped key stops filling at that field; the labels after it keep
            // their layout defaults.
            try{
                TextView weekNumTextView = (TextView) rowView.findViewById(R.id.weekHeaderTextView);
                // Week number comes from list position: element 0 is Week 1.
                weekNumTextView.setText("Week " + (position + 1));

                TextView pointsTextView = (TextView) rowView.findViewById(R.id.pointsValueTextView);
                // Two decimals, e.g. 12.5 becomes "12.50".
                pointsTextView.setText(String.format("%.2f", fantasyPlayer.getDouble("points")));

                TextView firstBlooodsTextView = (TextView) rowView.findViewById(R.id.fbValueTextView);
                // Appending "" passes a String, since setText(int) would treat the count as a
                // resource ID.
                firstBlooodsTextView.setText(fantasyPlayer.getInt("firstBloods") + "");

                TextView towersTextView = (TextView) rowView.findViewById(R.id.towersValueTextView);
                towersTextView.setText(fantasyPlayer.getInt("towers") + "");

                TextView dragonsTextView = (TextView) rowView.findViewById(R.id.dragonValueTextView);
                dragonsTextView.setText(fantasyPlayer.getInt("dragons") + "");

                TextView baronsTextView = (TextView) rowView.findViewById(R.id.baronValueTextView);
                baronsTextView.setText(fantasyPlayer.getInt("barons") + "");

                TextView winsTextView = (TextView) rowView.findViewById(R.id.winsValueTextView);
                winsTextView.setText(fantasyPlayer.getInt("wins") + "");

            } catch (JSONException e){

            }

            return rowView;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first; the intent below still starts,
        // reopening the league screen on tab 2.
        super.onBackPressed();
        Intent intent = new Intent(this, LeagueInfoActivity.class);
        intent.putExtra("leagueID", leagueID);
        intent.putExtra("leagueName", leagueName);
        intent.putExtra("currentTab", 2);
        intent.putExtra("split", split);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        startActivity(intent);
        finish();
    }
}
