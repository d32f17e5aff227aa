/*
 * Lets the user draft one player for a given role while a countdown runs. onCreate reads
 * secondsLeft, leagueID and role from the intent, starts getPlayers to fill the shared players
 * list, and starts the timer. Tapping a row sends draftPlayer once, and itemSelected blocks
 * further taps until a failure resets it. A successful draft finishes the activity, and when the
 * timer runs out it calls onBackPressed. The countdown is driven by runnable on Handler h; onStop
 * halts it and onRestart resumes it.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickPlayerActivity extends ActionBarActivity
{
    /**
     * Set on the first tap so a double tap cannot send two draft requests; draftPlayer's failure
     * handler clears it so the user can pick again.
     */
    boolean itemSelected = false;
    Context context = this;
    long leagueID;
    String role;
    TextView timer;
    /**
     * Remaining seconds, decremented by one on each updateTimer run; it does not change while the
     * activity is stopped, so time spent in the background is not counted.
     */
    long secondsLeft;
    Handler h = new Handler();
    ArrayList<Player> players = new ArrayList<>();
    PickPlayerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_player);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        timer = (TextView)findViewById(R.id.timerTextView);

        Intent intent = getIntent();
        secondsLeft = intent.getLongExtra("secondsLeft", 0);
        leagueID = intent.getLongExtra("leagueID", 0);
        role = intent.getStringExtra("role");

        // This only starts the request; the callback uses adapter, which is assigned just below.
        getPlayers();

        adapter = new PickPlayerAdapter(PickPlayerActivity.this, players);
        ListView playerList = (ListView)findViewById(R.id.playerList);
        playerList.setAdapter(adapter);

        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Player player = players.get(position);

                if(!itemSelected)
                {
                    itemSelected = true;
                    draftPlayer(player.getPlayerID());
                }
            }
        });

        // The first run decrements at once: an intent with secondsLeft 30 shows "Timer: 29"
        // immediately, then one less each second. With no extra, 0 becomes -1 and the screen
        // closes straight away.
        runnable.run();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Resumes the countdown that onStop halted; this run also takes one second off at once.
        runnable.run();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Removing the pending posts stops the countdown, so goBack cannot fire while the screen
        // is stopped.
        h.removeCallbacks(runnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();

            // Override transition animation
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the user, league and role and expects an array of objects with playerID, playerName,
     * team and role. Entries are appended to players without clearing it, and the method is called
     * only once, from onCreate.
     */
    private void getPlayers()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(PickPlayerActivity.this));
        params.put("leagueID", leagueID);
        params.put("role", role);
        client.addHeader("AuthKey", Authentication.getAuthKey(PickPlayerActivity.this));

        client.post(Constants.getAvailablePlayersURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                try
                {
                    for(int x = 0; x < jsonArray.length(); x++)
                    {
                        JSONObject obj = jsonArray.getJSONObject(x);

                        int playerID = obj.getInt("playerID");
                        String playerName = obj.getString("playerName");
                        String team = obj.getString("team");
                        String role = obj.getString("role");

                        players.add(new Player(playerID, playerName, team, role));
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable t) {
                Log.d("Error", response);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(response)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Sends the chosen player ID with the user, league and role. On success the activity finishes.
     * On failure itemSelected is reset so another tap can retry, and the server's message is
     * logged and shown in a dialog.
     */
    private void draftPlayer(int playerID)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(PickPlayerActivity.this));
        params.put("leagueID", leagueID);
        params.put("playerID", playerID);
        params.put("role", role);
        client.addHeader("AuthKey", Authentication.getAuthKey(PickPlayerActivity.this));

        client.post(Constants.draftPlayerURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                finish();
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable t) {
                Log.d("Error", response);
                itemSelected = false;

                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(response)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }


    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    /**
     * Decrements first, then displays, then checks: reaching 0 shows "Timer: 0" and calls goBack
     * without rescheduling; otherwise it posts itself again one second later.
     */
    private void updateTimer()
    {
        secondsLeft--;

        timer.setText("Timer: " + secondsLeft);
        if (secondsLeft <= 0)
        {
            goBack();
            return;
        }
        h.postDelayed(runnable, 1000);
    }

    private void goBack()
    {
        onBackPressed();
    }

    /**
     * Builds rows from the same players list the activity fills; getView inflates
     * pick_player_row_layout anew for each position and sets the name, team and role.
     */
    public class PickPlayerAdapter extends ArrayAdapter<Player>
    {
        private final Context context;
        private final ArrayList<Player> players;


        public PickPlayerAdapter(Context context, ArrayList<Player> players)
        {
            super(context, R.layout.ready_users_row_layout, players);
            this.context = context;
            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.pick_player_row_layout, parent, false);

            // Set field values
            TextView playerNameTextView = (TextView)rowView.findViewById(R.id.playerNameLabel);
            TextView teamNameTextView = (TextView)rowView.findViewById(R.id.teamLabel);
            TextView roleTextView = (TextView)rowView.findViewById(R.id.roleLabel);

            Player player = players.get(position);
            playerNameTextView.setText(player.getPlayerName());
            teamNameTextView.setText(player.getTeamName());
            roleTextView.setText(player.getRole());

            return rowView;
        }
    }
}
