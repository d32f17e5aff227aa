/*
 * Shows one player's per-week stats for a league and split, loaded from a server. onCreate reads
 * the player and league values from the launching intent and binds an adapter to the shared
 * playerDetails list. It then shows a spinner and starts the request. The response callback fills
 * that same list, refreshes the adapter and removes the spinner. The Up button and the back key
 * both start LeagueInfoActivity with the league ID, name, split and tab 2, then finish this
 * screen.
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

public class PlayerDetailsActivity extends ActionBarActivity {

    private int playerID;
    private String playerName;
    private long leagueID;
    private int split;
    /**
     * Only the request callback fills this list. The adapter is built on this same list object, so
     * adding to it and then calling notifyDataSetChanged is what updates the rows.
     */
    private ArrayList<JSONObject> playerDetails;
    private String leagueName;

    //Views
    private ListView detailsListView;

    /**
     * Inside the anonymous response handler `this` is the handler, not the Activity, so the error
     * dialog takes its Context from this field.
     */
    private Context context;

    private PlayerDetailsListAdapter detailsListAdapter;

    private ProgressBar progressBar;

    /**
     * Runs before onCreate, so the list already exists when onCreate builds the adapter around it.
     */
    public PlayerDetailsActivity() {
        playerDetails = new ArrayList<JSONObject>();
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Missing extras fall back to defaults: playerID and leagueID become 0, split becomes 1,
        // and the two strings become null.
        playerID = intent.getIntExtra("playerID", 0);
        playerName = intent.getStringExtra("playerName");
        leagueID = intent.getLongExtra("leagueID", 0);
        split = intent.getIntExtra("split", 1);
        leagueName = intent.getStringExtra("leagueName");

        setTitle(playerName);

        detailsListAdapter = new PlayerDetailsListAdapter(this, playerDetails);
        detailsListView = (ListView) findViewById(R.id.playerDetailsList);
        detailsListView.setAdapter(detailsListAdapter);
        // The spinner must be added before the request starts, because both callbacks end by
        // removing it.
        showProgressBar();
        getPlayerDetails();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                // Up starts a new league screen instead of going back in the stack. It passes the
                // same extras as onBackPressed, including currentTab 2, so both exits open the
                // same tab.
                Intent intent = new Intent(this, LeagueInfoActivity.class);
                intent.putExtra("leagueID", leagueID);
                intent.putExtra("leagueName", leagueName);
                intent.putExtra("currentTab", 2);
                intent.putExtra("split", split);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void getPlayerDetails() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("playerID", playerID);
        params.put("leagueID", leagueID);
        params.put("split", split);

        // playerID, leagueID and split go out as request parameters on a GET. The handler's
        // onSuccess receives the body as a JSONArray, and onFailure receives it as a String.
        client.get(Constants.getPlayerDetails, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                // Each array element becomes one row, in order. An element that is not an object
                // is logged and skipped, and every later row then takes the next lower week label.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        playerDetails.add(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                detailsListAdapter.notifyDataSetChanged();
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.d("Error", response);
                // The dialog has only a dismiss button with an empty handler. After it closes, the
                // list stays empty and the screen stays open.
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(response)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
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
     * Each call creates a new large spinner centred in the root layout. The field keeps a
     * reference to it so that hideProgressBar can remove it.
     */
    private void showProgressBar() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.playerDetailsLayout);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(params);
        rl.addView(progressBar);
    }

    private void hideProgressBar() {
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.playerDetailsLayout);
        // After the spinner is removed the field is set to null, so a second call does nothing.
        if (progressBar != null) {
            rl.removeView(progressBar);
            progressBar = null;
        }
    }

    public class PlayerDetailsListAdapter extends ArrayAdapter<JSONObject> {

        private final Context context;
        private final ArrayList<JSONObject> details;
        public PlayerDetailsListAdapter(Context context, ArrayList<JSONObject> playerDetails) {
            super(context, R.layout.player_details_row_layout, playerDetails);
            this.context = context;
            this.details = playerDetails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is never reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.player_details_row_layout, parent, false);

            JSONObject playerDetails = details.get(position);

            // Fields are filled in order. If a key is missing, the exception stops at that field:
            // the views before it keep their new text, and the views after it keep the layout's
            // defaults.
            try {
                TextView weekHeaderTextView = (TextView) rowView.findViewById(R.id.weekHeaderTextView);
                // The week label comes from list position alone, so position 0 shows "Week 1".
                weekHeaderTextView.setText("Week " + (position + 1));

                TextView pointsValueTextView = (TextView) rowView.findViewById(R.id.pointsValueTextView);
                // Points are shown with two decimals in the default locale, so 12.5 becomes
                // "12.50".
                pointsValueTextView.setText(String.format("%.2f", playerDetails.getDouble("points")));

                TextView kdaValueTextView = (TextView) rowView.findViewById(R.id.kdaValueTextView);
                // For kills 3, deaths 1 and assists 7 this shows "3/1/7". The multi-kill line
                // below uses the same pattern for triples, quadras and pentas.
                kdaValueTextView.setText(String.format("%d/%d/%d", playerDetails.getInt("kills"), playerDetails.getInt("deaths"), playerDetails.getInt("assists")));

                TextView csValueTextView = (TextView) rowView.findViewById(R.id.csValueTextView);
                csValueTextView.setText(playerDetails.getInt("cs") + "");

                TextView multiKillValueTextView = (TextView) rowView.findViewById(R.id.multiKillValuesTextView);
                multiKillValueTextView.setText(String.format("%d/%d/%d", playerDetails.getInt("triples"), playerDetails.getInt("quadras"), playerDetails.getInt("pentas")));

            } catch (JSONException e) {

            }

            return rowView;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this Activity. The intent below is still started,
        // so the back key leads to a fresh league screen.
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
