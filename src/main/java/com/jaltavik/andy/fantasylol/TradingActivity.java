/*
 * Lets the user pick one player from their own bench and one from another user's team in a league,
 * then send a trade request for that pair. onCreate reads the league and other-user ids from the
 * launching intent and binds two list views to adapters that share the activity's JSONObject
 * lists. It then posts a roster request, and the response fills both lists and refreshes the
 * adapters. A tap on a row stores that player's id in a selection field, which the adapter also
 * reads to shade rows. The progressBar field doubles as a busy flag: it is set before each request
 * and cleared by each response handler.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingActivity extends ActionBarActivity {

    /**
     * Held so the anonymous listeners and HTTP handlers below can build dialogs against this
     * activity.
     */
    Context context = this;
    private long leagueID;
    private String leagueName;
    private long otherUserID;

    /**
     * The row currently shaded in each list, kept so the next tap in that list can reset it to
     * white first.
     */
    View benchSelectedView;
    View otherTeamSelectedView;

    private TradingPlayersAdapter benchAdapter;
    private TradingPlayersAdapter otherTeamAdapter;

    /**
     * These lists are passed by reference to the adapters, so adding to them and then calling
     * notifyDataSetChanged is what makes rows appear.
     */
    private ArrayList<JSONObject> yourBenchList = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> otherTeamList = new ArrayList<JSONObject>();

    /**
     * -1 means nothing is selected yet; the done button refuses to send while either field is
     * still -1.
     */
    private int userPlayerIDSelected = -1;
    private int otherPlayerIDSelected = -1;

    /**
     * Non-null only while a request is running, so it serves as the in-flight flag checked before
     * a trade is sent.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Trade Players");

        // intent
        Intent intent = getIntent();
        // Missing extras give 0 for both ids, and that 0 is posted to the server unchanged.
        leagueID = intent.getLongExtra("leagueID", 0);
        leagueName = intent.getStringExtra("leagueName");
        otherUserID = intent.getLongExtra("otherUserID", 0);

        // your bench list
        ListView benchListView = (ListView)findViewById(R.id.yourBenchList);
        benchAdapter = new TradingPlayersAdapter(this, yourBenchList);
        benchListView.setAdapter(benchAdapter);
        benchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes the same list the adapter wraps, so it maps directly
                // to the tapped player.
                JSONObject player = yourBenchList.get(i);
                try {
                    // Clearing the old row before shading the new one keeps at most one grey row
                    // per list.
                    if (benchSelectedView != null)
                        benchSelectedView.setBackgroundColor(Color.WHITE);

                    view.setBackgroundColor(Color.LTGRAY);
                    userPlayerIDSelected = player.getInt("playerID");
                    benchSelectedView = view;
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });

        // other team list
        ListView otherTeamListView = (ListView)findViewById(R.id.otherTeamList);
        otherTeamAdapter = new TradingPlayersAdapter(this, otherTeamList);
        otherTeamListView.setAdapter(otherTeamAdapter);
        otherTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject player = otherTeamList.get(i);
                try {
                    if (otherTeamSelectedView != null)
                        otherTeamSelectedView.setBackgroundColor(Color.WHITE);

                    view.setBackgroundColor(Color.LTGRAY);
                    otherPlayerIDSelected = player.getInt("playerID");
                    otherTeamSelectedView = view;
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });

        // get data
        showProgressBar();
        getPlayersForTrade();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trading, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.doneTrade) {
            // check that players were selected
            if (userPlayerIDSelected == -1 || otherPlayerIDSelected == -1) {
                new AlertDialog.Builder(context)
                        .setTitle("Oops")
                        .setMessage("Please select players to trade")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else if (progressBar == null) {
                showProgressBar();
                sendTradeRequest();
            }

            return true;
        } else if (id == android.R.id.home) {
            // go to trade screen
            Intent intent = new Intent(this, TradeWithActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            startActivity(intent);
            this.overridePendingTransition(R.anim.left_in, R.anim.right_out);

            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getPlayersForTrade() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // The server uses these three form fields to choose which two rosters to return.
        params.put("userID", Authentication.getUserID(this));
        params.put("otherUserID", otherUserID);
        params.put("leagueID", leagueID);

        // Every request here carries the stored auth key as a header.
        client.addHeader("AuthKey", Authentication.getAuthKey(this));
        client.post(Constants.getPlayersForTradeURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                // parse response
                try {
                    // The response must hold both the "userBench" and "otherUserTeam" arrays; if
                    // either is missing, getJSONArray throws and the catch below runs.
                    JSONArray yourBenchJSON = jsonObject.getJSONArray("userBench");
                    JSONArray otherTeamJSON = jsonObject.getJSONArray("otherUserTeam");

                    // Appends without clearing, which relies on this fetch running once, from
                    // onCreate.
                    for (int i2 = 0 ; i2 < yourBenchJSON.length() ; i2++)
                        yourBenchList.add(yourBenchJSON.getJSONObject(i2));

                    for (int i2 = 0 ; i2 < otherTeamJSON.length() ; i2++)
                        otherTeamList.add(otherTeamJSON.getJSONObject(i2));

                    // notify adapters
                    benchAdapter.notifyDataSetChanged();
                    otherTeamAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // On a parse error the adapter refresh is skipped, but the spinner is still
                    // removed below.
                    Log.d("Error", e.getMessage());
                }

                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // responseString is used both for the log and as the dialog text.
                Log.d("Error", responseString);

                // Shows the server's failure text to the user, then clears the spinner so another
                // trade can be attempted.
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                hideProgressBar();
            }
        });
    }

    private void sendTradeRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(this));
        params.put("otherUserID", otherUserID);
        // The two selected player ids are sent as ints alongside the user, other user and league
        // ids.
        params.put("userPlayer", userPlayerIDSelected);
        params.put("otherPlayer", otherPlayerIDSelected);
        params.put("leagueID", leagueID);

        client.addHeader("AuthKey", Authentication.getAuthKey(this));
        client.post(Constants.sendTradeRequestURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Selections are not reset on success, so pressing done again posts the same pair
                // a second time.
                new AlertDialog.Builder(context)
                        .setTitle("Sent")
                        .setMessage("Trade request sent")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // no body when the request never reached the server
                    String message = errorResponse != null
                            ? new String(errorResponse, "UTF-8")
                            : (e != null ? e.getMessage() : null);
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(message)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // Runs after the dialog or the encoding error, so the in-flight flag is always
                // cleared on failure.
                hideProgressBar();
            }
        });
    }

    /**
     * A non-static inner class, so getView can read the activity's two selection fields when
     * shading rows.
     */
    public class TradingPlayersAdapter extends ArrayAdapter<JSONObject> {
        private final Context context;
        private final ArrayList<JSONObject> players;

        public TradingPlayersAdapter(Context context, ArrayList<JSONObject> values) {
            super(context, R.layout.leagues_row_layout, values);
            this.context = context;
            this.players = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so convertView is never reused and earlier
            // row views are not recycled.
            View rowView = inflater.inflate(R.layout.trading_row_layout, parent, false);
            TextView playerNameTextView = (TextView)rowView.findViewById(R.id.playerNameTextView);
            TextView positionTextView = (TextView)rowView.findViewById(R.id.positionTextView);
            TextView teamTextView = (TextView)rowView.findViewById(R.id.teamTextView);

            // display data
            JSONObject player = players.get(position);
            // Stays 0 if any field is missing, because the catch swallows the error; the row then
            // shows whichever texts were set before the failure.
            int playerID = 0;
            try {
                playerNameTextView.setText(player.getString("playerName"));
                positionTextView.setText(player.getString("playerRole"));
                teamTextView.setText(player.getString("playerTeam"));

                playerID = player.getInt("playerID");
            } catch (JSONException e) { }

            // Shading is rebuilt from the stored ids each time a row is built, so the grey
            // highlight reappears after scrolling. A row is grey when its id matches either
            // selection, whichever list it is in.
            if (playerID == userPlayerIDSelected || playerID == otherPlayerIDSelected)
                rowView.setBackgroundColor(Color.LTGRAY);
            else
                rowView.setBackgroundColor(Color.WHITE);

            return rowView;
        }
    }

    // helper progress bar functions
    private void showProgressBar(){
        // The spinner is added to the activity's root RelativeLayout, centred both ways.
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.tradingActivityLayout);

        // A new large spinner is created for each request, and the field points at it until
        // hideProgressBar removes it.
        progressBar = new ProgressBar(
                TradingActivity.this,
                null,
                android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(params);
        relativeLayout.addView(progressBar);
    }

    private void hideProgressBar() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.tradingActivityLayout);

        // The null check makes a second hide call harmless.
        if (progressBar != null) {
            relativeLayout.removeView(progressBar);
            progressBar = null;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the previous screen is started explicitly with the
        // league extras and the same slide transition used by the up button.
        super.onBackPressed();

        // go to trade screen
        Intent intent = new Intent(this, TradeWithActivity.class);
        intent.putExtra("leagueID", leagueID);
        intent.putExtra("leagueName", leagueName);
        startActivity(intent);
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);

        this.finish();
    }
}
