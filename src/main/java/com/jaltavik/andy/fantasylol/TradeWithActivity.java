/*
 * Lists the other users in a league so the user can pick one to trade with, then opens
 * TradingActivity for that user. onCreate reads the league ID and name from the launching intent,
 * attaches the list adapter, shows a spinner and posts a request for the other users. The success
 * callback appends each returned user object to the list the adapter reads. Both the Up button and
 * Back return to PendingTradesActivity with the same league extras and a slide animation,
 * finishing this screen.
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeWithActivity extends ActionBarActivity {

    /**
     * Kept so the anonymous listeners and callbacks can use the activity as a Context.
     */
    Context context = this;

    private ArrayList<JSONObject> otherUsersList = new ArrayList<JSONObject>();
    private OtherUsersAdapter adapter;
    private long leagueID;
    private String leagueName;
    /**
     * Guards the click handler so repeated taps launch TradingActivity only once before this
     * activity finishes.
     */
    boolean listItemSelected = false;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_with);

        setTitle("Trade With");

        Intent i = getIntent();
        // A missing extra gives league ID 0, which is then sent to the server as is.
        leagueID = i.getLongExtra("leagueID", 0);
        leagueName = i.getStringExtra("leagueName");

        ListView listView = (ListView)findViewById(R.id.tradeWithList);


        adapter = new OtherUsersAdapter(this, otherUsersList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!listItemSelected){
                    listItemSelected = true;
                    JSONObject otherUser = otherUsersList.get(position);

                    Intent i = new Intent(context, TradingActivity.class);
                    i.putExtra("leagueID", leagueID);
                    i.putExtra("leagueName", leagueName);
                    try {
                        // If a user object has no numeric "UserID", the extra is left out and
                        // TradingActivity is still started.
                        i.putExtra("otherUserID", otherUser.getLong("UserID"));
                    } catch (JSONException e) {}
                    startActivity(i);
                    finish();
                }
            }
        });

        showProgressBar();
        getOtherUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if(id == android.R.id.home){
            // Up goes explicitly to PendingTradesActivity rather than relying on the back stack,
            // carrying the league ID and name it needs.
            Intent i = new Intent(TradeWithActivity.this, PendingTradesActivity.class);
            i.putExtra("leagueID", leagueID);
            i.putExtra("leagueName", leagueName);
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same PendingTradesActivity launch as the
        // Up button.
        super.onBackPressed();
        Intent i = new Intent(TradeWithActivity.this, PendingTradesActivity.class);
        i.putExtra("leagueID", leagueID);
        i.putExtra("leagueName", leagueName);
        startActivity(i);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    private void getOtherUsers(){
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(this));
        params.put("leagueID", leagueID);

        client.addHeader("AuthKey", Authentication.getAuthKey(this));
        client.post(Constants.getOtherUsersURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Appends to whatever the list already holds; if an element is not an object,
                    // the ones added before stay but the adapter is not notified.
                    for(int i = 0; i < response.length(); i++){
                        otherUsersList.add(response.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.d("Error", e.getMessage());
                }
                // The selection flag and spinner are reset on both success and failure so the list
                // becomes usable either way.
                listItemSelected = false;
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Error", responseString);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                listItemSelected = false;
                hideProgressBar();
            }
        });
    }

    /**
     * Reuses the league row layout, putting each user's "Username" into its league name label; a
     * user without that key shows the layout's default text.
     */
    public class OtherUsersAdapter extends ArrayAdapter<JSONObject> {
        private final Context context;
        private final ArrayList<JSONObject> otherUsers;

        public OtherUsersAdapter(Context context, ArrayList<JSONObject> values) {
            super(context,R.layout.leagues_row_layout, values);
            this.context = context;
            this.otherUsers = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.leagues_row_layout, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.leagueNameLabel);
            JSONObject otherUser = otherUsers.get(position);
            try {
                textView.setText(otherUser.getString("Username"));
            } catch (JSONException e) {}

            return rowView;
        }
    }

    /**
     * Looks up the activity's root layout and centers a large spinner over it.
     */
    private void showProgressBar(){
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.tradeWithLayout);
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar.setLayoutParams(params);
        rl.addView(progressBar);
    }

    private void hideProgressBar(){
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.tradeWithLayout);
        // The null check makes a repeat call harmless after the spinner is already gone.
        if(progressBar != null) {
            rl.removeView(progressBar);
            progressBar = null;
        }
    }
}
