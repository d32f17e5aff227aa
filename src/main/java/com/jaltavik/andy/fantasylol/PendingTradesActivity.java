/*
 * Shows the user's pending trades for one league and lets them cancel, accept or decline each one.
 * onCreate reads the league ID and name from the intent, binds PendingTradesAdapter to the shared
 * listOfTrades, shows a spinner and starts getPendingTrades. The server's JSON array replaces the
 * list contents and the adapter is notified. Each row's buttons ask for confirmation, then call
 * cancelTrade or acceptTrade, and their success handlers call getPendingTrades again to refresh.
 * Up and Back both start LeagueInfoActivity on tab 0 with the league ID and name, then finish this
 * activity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class PendingTradesActivity extends ActionBarActivity
{
    /**
     * Sent with the trade list request and passed on to LeagueInfoActivity and TradeWithActivity;
     * it is 0 when the intent carries no leagueID extra.
     */
    private long leagueID;
    /**
     * The activity itself, kept in a field so the anonymous HTTP handlers can build dialogs on it.
     */
    private Context context = this;
    /**
     * Backing list shared by reference with the adapter; getPendingTrades clears and refills this
     * same object, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<JSONObject> listOfTrades = new ArrayList<>();
    private PendingTradesAdapter adapter;
    private String leagueName;
    /**
     * Spinner currently attached to the layout, or null when none is shown; hideProgressBar relies
     * on the null so that a repeated call does nothing.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_trades);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Pending Trades");

        // Get league ID
        Intent intent = getIntent();
        leagueID = intent.getLongExtra("leagueID", 0);
        leagueName = intent.getStringExtra("leagueName");

        ListView tradeList = (ListView)findViewById(R.id.pendingTradesList);
        adapter = new PendingTradesAdapter(this, listOfTrades);
        tradeList.setAdapter(adapter);

        // The spinner goes up before the request so it covers the wait, and both callbacks in
        // getPendingTrades take it down.
        showProgressBar();
        getPendingTrades();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pending_trades, menu);
        return true;
    }

    /**
     * The new-trade branch does not return, so control goes on to the home check and then to the
     * superclass; only the settings item returns true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == R.id.newTrade)
        {
            Intent intent = new Intent(PendingTradesActivity.this, TradeWithActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving TradeWithActivity does
            // not return here.
            PendingTradesActivity.this.finish();
        }

        // Up starts LeagueInfoActivity explicitly with the league ID, name and tab 0, so the
        // league screen receives its extras again, and then this activity finishes.
        if (id == android.R.id.home) {
            Intent upIntent = new Intent(PendingTradesActivity.this, LeagueInfoActivity.class);
            upIntent.putExtra("leagueID", leagueID);
            upIntent.putExtra("leagueName", leagueName);
            upIntent.putExtra("currentTab", 0);
            startActivity(upIntent);
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
            PendingTradesActivity.this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the user ID and league ID with the AuthKey header and expects a JSON array with one
     * object per trade. Each object is stored unchanged and read later by the adapter, which needs
     * userInitiated, otherUsername, userPlayer, otherPlayer and tradeID. Called from onCreate and
     * again after each successful cancel or accept.
     */
    private void getPendingTrades()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(PendingTradesActivity.this));
        params.put("leagueID", leagueID);
        client.addHeader("AuthKey", Authentication.getAuthKey(PendingTradesActivity.this));

        client.post(Constants.getPendingTradesURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                try
                {
                    // Clearing first makes a refresh replace the rows rather than append to them,
                    // so a trade that the server no longer returns disappears from the list.
                    listOfTrades.clear();

                    for(int x = 0; x < jsonArray.length(); x++)
                    {
                        // Add trade info to list
                        JSONObject tradeInfo = jsonArray.getJSONObject(x);

                        listOfTrades.add(tradeInfo);
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.d("Error", e.getMessage());
                }

                // Sits outside the try, so a malformed entry still takes the spinner down.
                hideProgressBar();
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable t) {
                // The handler's text response becomes the dialog message; the single No button
                // only dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(response)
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
     * Posts the user ID and trade ID to the cancel endpoint. Both the initiator's Cancel button
     * and the recipient's No button use it. On success it reloads the list through
     * getPendingTrades instead of editing listOfTrades locally, so the screen shows what the
     * server now holds.
     */
    private void cancelTrade(long tradeID)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(PendingTradesActivity.this));
        params.put("tradeID", tradeID);
        client.addHeader("AuthKey", Authentication.getAuthKey(PendingTradesActivity.this));

        client.post(Constants.cancelTradeURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                getPendingTrades();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(response != null ? new String(response, "UTF-8") : "")
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // No spinner is shown for this request, but hideProgressBar does nothing when
                // progressBar is null, so the call is harmless; otherwise it removes whatever
                // spinner is still attached.
                hideProgressBar();
            }
        });
    }

    /**
     * Uses the same request shape and error handling as cancelTrade, posted to the accept
     * endpoint. Only the recipient's Yes button calls it, and a successful accept reloads the
     * list.
     */
    private void acceptTrade(long tradeID)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(PendingTradesActivity.this));
        params.put("tradeID", tradeID);
        client.addHeader("AuthKey", Authentication.getAuthKey(PendingTradesActivity.this));

        client.post(Constants.acceptTradeURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                getPendingTrades();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(response != null ? new String(response, "UTF-8") : "")
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                hideProgressBar();
            }
        });
    }

    /**
     * Back leads to the same place as Up: after the default handling, LeagueInfoActivity is
     * started with the league ID, name and tab 0, and this activity is finished.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        Intent upIntent = new Intent(this, LeagueInfoActivity.class);
        upIntent.putExtra("leagueID", leagueID);
        upIntent.putExtra("leagueName", leagueName);
        upIntent.putExtra("currentTab", 0);

        overridePendingTransition(R.anim.left_in,R.anim.right_out);
        startActivity(upIntent);
        PendingTradesActivity.this.finish();
    }

    /**
     * An inner, non-static class, so its button listeners can call the activity's cancelTrade and
     * acceptTrade directly. Its rows come from the list passed in, which is listOfTrades.
     */
    public class PendingTradesAdapter extends ArrayAdapter<JSONObject>
    {
        private final Context context;
        private final ArrayList<JSONObject> trades;

        public PendingTradesAdapter(Context context, ArrayList<JSONObject> trades)
        {
            super(context, R.layout.trade_request_row_layout, trades);
            this.context = context;
            this.trades = trades;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. A userInitiated value
         * of 1 selects the outgoing layout with a Cancel button; any other value selects the
         * incoming layout with Yes and No buttons.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = null;

            JSONObject tradeInfo = trades.get(position);

            try {
                if(tradeInfo.getInt("userInitiated") == 1)
                {
                    rowView = inflater.inflate(R.layout.trade_request_row_layout, parent, false);
                    TextView messageText = (TextView)rowView.findViewById(R.id.pendingTradeTextView);
                    // With otherUsername "u2", userPlayer "P1" and otherPlayer "P2", this reads
                    // "Give u2 P1 for P2"; the incoming branch uses the same wording.
                    messageText.setText(String.format("Give %s %s for %s", tradeInfo.getString("otherUsername"), tradeInfo.getString("userPlayer"), tradeInfo.getString("otherPlayer")));

                    // Held in a final local so the click listeners can capture the ID of this
                    // row's trade.
                    final long tradeID = tradeInfo.getLong("tradeID");

                    Button cancelButton = (Button)rowView.findViewById(R.id.cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Cancelling needs a confirmation: only the Yes button sends the
                            // request, and No just dismisses the dialog.
                            new AlertDialog.Builder(context)
                                    .setMessage("Are you sure?")
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelTrade(tradeID);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                    });
                }
                else
                {
                    rowView = inflater.inflate(R.layout.accept_trade_row_layout, parent, false);
                    TextView messageText = (TextView)rowView.findViewById(R.id.pendingTradeTextView);
                    messageText.setText(String.format("Give %s %s for %s", tradeInfo.getString("otherUsername"), tradeInfo.getString("userPlayer"), tradeInfo.getString("otherPlayer")));

                    final long tradeID = tradeInfo.getLong("tradeID");

                    Button yesButton = (Button)rowView.findViewById(R.id.yesButton);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(context)
                                    .setMessage("Are you sure?")
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            acceptTrade(tradeID);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                    });

                    // Declining an incoming trade goes to the same cancel endpoint as withdrawing
                    // an outgoing one.
                    Button noButton = (Button)rowView.findViewById(R.id.noButton);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(context)
                                    .setMessage("Are you sure?")
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelTrade(tradeID);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                    });
                }

            } catch (JSONException e) {

            }

            return rowView;
        }
    }


    /**
     * Builds a new large spinner centred in the pendingTradesLayout RelativeLayout. Each call adds
     * a new view and points progressBar at it, and hideProgressBar removes only the view that
     * progressBar refers to.
     */
    private void showProgressBar()
    {
        // Get the layout
        RelativeLayout lay = (RelativeLayout)findViewById(R.id.pendingTradesLayout);

        // Create the progress bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The two rules together centre the spinner both horizontally and vertically.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar.setLayoutParams(params);
        lay.addView(progressBar);
    }

    private void hideProgressBar()
    {
        // Get the layout
        RelativeLayout lay = (RelativeLayout)findViewById(R.id.pendingTradesLayout);

        // The null check lets the list callbacks and the cancel and accept failure handlers call
        // this even when no spinner is showing.
        if(progressBar != null)
        {
            lay.removeView(progressBar);
            progressBar = null;
        }
    }
}
