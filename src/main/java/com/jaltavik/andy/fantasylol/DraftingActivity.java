/*
 * Runs a league's draft screen. onCreate shows a DraftingFragment, copies the league ID and name
 * from the Intent into static fields, and starts a background thread that logs in to an XMPP
 * server and creates or joins a multi-user chat room for the league. Messages from other room
 * members appear as a centered banner for one second and make the drafting fragment reload its
 * league info. PickPlayerFragment replaces the drafting fragment on the back stack, loads the
 * available players for one role over HTTP, filters them by search text and posts a pick; on
 * success it announces the pick in the room and pops back. A static countdown ticks once a second
 * while the pick screen is visible and pops back when it reaches zero, and onDestroy leaves the
 * room and disconnects.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for back stack changes so the up arrow stays enabled after every fragment push or pop.
 */
public class DraftingActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener
    {
        /**
         * Kept as a field because inside the anonymous Runnable and listener classes below, 'this'
         * refers to those classes rather than the activity.
         */
        Context context = this;
        /**
         * Static so the static nested PickPlayerFragment can read it as DraftingActivity.leagueID
         * when it builds its HTTP requests.
         */
        static long leagueID;
        static String leagueName;
        /**
         * Both are assigned on the login thread; muc stays null if the chat manager was never
         * reached, and draftPlayer checks for that before sending.
         */
        AbstractXMPPConnection conn;
        MultiUserChat muc;

        /**
         * Holds the most recently shown banner; the delayed removal clears it only while it still
         * refers to the banner that removal was scheduled for.
         */
        TextView alertTextView;

        /**
         * Static, so every PickPlayerFragment shares one count; updateTimer is the only code that
         * changes it, subtracting one per tick.
         */
        static long secondsLeft = 120;


        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_drafting);

                // Adds the fragment only on first creation, because after a configuration change
                // the FragmentManager restores the existing fragment and a second add would stack
                // a duplicate under the same tag.
                if (savedInstanceState == null)
                    {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, new DraftingFragment(), "draftingFragment").commit();
                    }

                getSupportFragmentManager().addOnBackStackChangedListener(this);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Keeps the screen awake during the draft so the countdown and incoming pick
                // banners stay visible.
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                Intent intent = getIntent();
                leagueName = intent.getStringExtra("leagueName");
                // Falls back to 0 when the Intent carries no league ID.
                leagueID = intent.getLongExtra("leagueID", 0);

                this.setTitle(leagueName);

                // The login runs on its own thread because Android forbids network I/O on the main
                // thread.
                loginToXMPP();
            }
        @Override
        protected void onResume()
            {
                super.onResume();
            }

        @Override
        protected void onPause()
            {
                super.onPause();
            }


        @Override
        protected void onDestroy()
            {
                super.onDestroy();
                // An exception from leaving, including one raised before the room was ever
                // obtained, is swallowed so the finally block still disconnects.
                try
                    {
                        muc.leave();
                    }
                catch (Exception ignored)
                    {

                    }
                finally
                    {
                        // conn can still be null if the activity is destroyed before the login
                        // thread has assigned it.
                        if (conn != null)
                            {
                                conn.disconnect();
                            }
                    }

            }

        @Override
        public void onBackStackChanged()
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }


        @Override
        public boolean onOptionsItemSelected(MenuItem item)
            {
                boolean handled;
                int id = item.getItemId();
                // The settings item is consumed without any further action.
                if (id == R.id.action_settings)
                    {
                        handled = true;
                    }
                else if (id == android.R.id.home)
                    {
                        FragmentManager fm = getSupportFragmentManager();
                        // The up arrow first undoes an open pick-player screen; only with an empty
                        // back stack does it close the activity with the reverse slide.
                        if (fm.getBackStackEntryCount() > 0)
                            {
                                fm.popBackStack();
                            }
                        else
                            {
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                finish();
                            }
                        handled = true;
                    }
                else
                    {
                        handled = super.onOptionsItemSelected(item);
                    }

                return handled;
            }

        /**
         * Opens LeagueInfoActivity for the same league and finishes this activity so Back does not
         * return to the draft.
         */
        public void presentNextScreen()
            {
                Intent intent = new Intent(this, LeagueInfoActivity.class);
                intent.putExtra("leagueID", leagueID);
                intent.putExtra("leagueName", leagueName);
                startActivity(intent);
                finish();
            }

        /**
         * The role must be given before the fragment is added, because its onCreateView requests
         * players for that role right away.
         */
        public void presentPickPlayerScreen(String role)
            {
                DraftingFragment draftingFragment = (DraftingFragment)getSupportFragmentManager().findFragmentByTag("draftingFragment");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PickPlayerFragment pickPlayerFragment = new PickPlayerFragment();
                pickPlayerFragment.setRole(role);
                // The four animations are enter, exit, pop-enter and pop-exit, so popping this
                // entry slides the drafting screen back in from the left.
                ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
                ft.add(R.id.container, pickPlayerFragment, "pickPlayerFragment");
                // The drafting fragment is removed rather than hidden; because the transaction is
                // on the back stack, popping it re-adds that same instance under its tag.
                ft.remove(draftingFragment);
                ft.addToBackStack(null);
                ft.commit();
            }


        private void loginToXMPP()
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                        {


                            // Builds the connection settings for the chat service on port 5222,
                            // the standard XMPP client port.
                            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                                    .setServiceName("chat-server.example").setHost(Constants.xmppHost("chat-server.example")).setPort(5222)
                                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build();

                            // Assigned before connect so onDestroy can still disconnect a
                            // connection that failed partway.
                            conn = new XMPPTCPConnection(config);
                            try
                                {
                                    conn.connect();
                                    // The numeric user ID serves as the XMPP username, and later
                                    // as the room nickname.
                                    conn.login(String.valueOf(Authentication.getUserID(context)), "<XMPP_PASSWORD>");

                                    MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(conn);
                                    // The room's local part is the league ID, so every member of
                                    // the same league ends up in the same room.
                                    muc = manager.getMultiUserChat(leagueID + "@conference.chat-server.example");

                                }

                            catch (SmackException e)
                                {
                                    Log.d("hello", "1" + e.getMessage());

                                }
                            catch (IOException e)
                                {
                                    Log.d("hello", "2" + e.getMessage());
                                }
                            catch (XMPPException e)
                                {
                                    Log.d("hello", "3" + e.getMessage());
                                }
                            // Stops here without registering a listener when no room object
                            // exists.
                            if (muc == null)
                                {
                                    return;
                                }
                            try
                                {
                                    // Tries to create the room with the user ID as nickname; the
                                    // SmackException branch below falls back to joining the
                                    // existing room as an ordinary occupant.
                                    muc.create(String.valueOf(Authentication.getUserID(context)));
                                    // Send an empty room configuration form which indicates that we want
                                    // an instant room
                                    muc.sendConfigurationForm(new Form(DataForm.Type.submit));
                                }
                            catch (XMPPException.XMPPErrorException e)
                                {
                                    e.printStackTrace();
                                }
                            catch (SmackException e)
                                {
                                    // A history limit of zero characters asks the server to replay
                                    // no past messages on joining, so earlier pick announcements
                                    // do not reappear as banners.
                                    DiscussionHistory history = new DiscussionHistory();
                                    history.setMaxChars(0);
                                    try
                                        {
                                            // Joins with no password and waits up to the
                                            // connection's reply timeout.
                                            muc.join(String.valueOf(Authentication.getUserID(context)), null, history, conn.getPacketReplyTimeout());
                                        }
                                    catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                }


                            // Registered on every path that gets past the null check above,
                            // whether create or join succeeded.
                            muc.addMessageListener(new MessageListener()
                            {
                                @Override
                                public void processMessage(Message message)
                                    {
                                        final String messageBody = message.getBody();
                                        String messageSender = message.getFrom();

                                        // The room echoes each message back from the room address
                                        // plus the sender's nickname; since the nickname is the
                                        // user ID, for league 7 and user 42 the self address is
                                        // the league-7 room followed by /42, and such messages are
                                        // skipped.
                                        String selfJID = leagueID + "@conference.chat-server.example/" + Authentication.getUserID(context);
                                        if (!messageSender.equals(selfJID))
                                            {
                                                // Smack calls listeners on its own thread, so all
                                                // view changes are posted to the UI thread.
                                                DraftingActivity.this.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                        {
                                                            DraftingFragment fragment = (DraftingFragment) getSupportFragmentManager().findFragmentByTag("draftingFragment");

                                                            final RelativeLayout rl = (RelativeLayout) findViewById(R.id.draftingRelativeLayout);

                                                            // Each incoming message gets a new banner, and the
                                                            // field is overwritten to point at it.
                                                            alertTextView = new TextView(context);
                                                            // The banner spans the parent's width minus
                                                            // 100-pixel margins on each side and is centered in
                                                            // both directions.
                                                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                    RelativeLayout.LayoutParams.FILL_PARENT,
                                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                                                            params.setMargins(100, 0, 100, 0);
                                                            alertTextView.setLayoutParams(params);

                                                            alertTextView.setText(messageBody);
                                                            alertTextView.setBackgroundResource(R.drawable.rounded_textview);
                                                            alertTextView.setTextColor(Color.WHITE);
                                                            alertTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                                                            alertTextView.setPadding(0, 20, 0, 20);
                                                            rl.addView(alertTextView);

                                                            // Capturing this banner lets the delayed removal
                                                            // delete exactly this view even if a newer message
                                                            // has since replaced alertTextView; with messages at
                                                            // 0 ms and 400 ms, the first removal at 1000 ms
                                                            // deletes only the first banner and leaves the field
                                                            // pointing at the second, which its own removal
                                                            // clears at 1400 ms.
                                                            final TextView shownAlert = alertTextView;
                                                            // Created on the UI thread, so the delayed removal
                                                            // also runs on the UI thread.
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                    {
                                                                        rl.removeView(shownAlert);
                                                                        if (alertTextView == shownAlert)
                                                                            {
                                                                                alertTextView = null;
                                                                            }
                                                                    }
                                                            }, 1000);

                                                            // Reloads the drafting fragment's league data after
                                                            // another member's message, such as a pick
                                                            // announcement.
                                                            fragment.getLeagueInfo();

                                                        }
                                                });


                                            }
                                    }
                            });


                        }

                }).start();



            }


        /**
         * Static nested so the framework can recreate it without an enclosing activity; it reaches
         * league data through DraftingActivity's static fields.
         */
        public static class PickPlayerFragment extends Fragment
            {

                public void setRole(String role)
                    {
                        this.role = role;
                    }


                /**
                 * The raw server response is kept as the unfiltered source, while players is the
                 * filtered list the adapter displays by reference.
                 */
                JSONArray playerArray;
                ArrayList<Player> players = new ArrayList<>();
                PickPlayerAdapter adapter;
                TextView timer;
                /**
                 * Each updateTimer call reposts this runnable, so a single posted callback keeps a
                 * one-second loop running.
                 */
                Handler h = new Handler();
                Runnable runnable = new Runnable()
                {

                    public void run()
                        {
                            updateTimer();
                        }
                };
                String role;

                /**
                 * Blocks a second tap while a pick request is in flight; both draftPlayer
                 * callbacks set it back to false.
                 */
                boolean listItemSelected = false;

                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState)
                    {
                        View rootView = inflater.inflate(R.layout.activity_pick_player, container, false);
                        timer = (TextView) rootView.findViewById(R.id.timerTextView);
                        // The request is asynchronous, so the list starts empty and fills later
                        // when onSuccess notifies the adapter.
                        getPlayers();
                        adapter = new PickPlayerAdapter(getActivity(), players);

                        ListView listView = (ListView) rootView.findViewById(R.id.playerList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                                {
                                    // The position indexes the currently filtered list, not the
                                    // full server response.
                                    Player player = players.get(position);

                                    if (!listItemSelected)
                                        {
                                            listItemSelected = true;
                                            draftPlayer(player.getPlayerID(), player.getPlayerName());

                                        }

                                }
                        });

                        // Runs one tick at once so the timer shows a value immediately; since
                        // onCreateView precedes onResume, onResume's removeCallbacks cancels the
                        // repost made here and starts the single loop, so from 120 the screen
                        // shows 119 at once and 118 a second after resuming.
                        runnable.run();


                        EditText searchEditText = (EditText) rootView.findViewById(R.id.searchTextField);
                        searchEditText.addTextChangedListener(new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                {

                                }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                                {
                                    // Filtering needs the server response as its source, so typing
                                    // before it arrives changes nothing.
                                    if (playerArray != null)
                                        {
                                            filterPlayersList(players, s.toString());
                                            adapter.notifyDataSetChanged();
                                        }
                                }

                            @Override
                            public void afterTextChanged(Editable s)
                                {

                                }
                        });


                        return rootView;
                    }


                @Override
                public void onResume()
                    {
                        super.onResume();
                        // Removing first guarantees that resuming never leaves two loops ticking
                        // twice a second.
                        h.removeCallbacks(runnable);
                        h.postDelayed(runnable, 1000L);
                    }

                @Override
                public void onStop()
                    {
                        super.onStop();
                        // Stops ticking while the fragment is not visible; onResume restarts it.
                        h.removeCallbacks(runnable);
                    }

                private void updateTimer()
                    {
                        // With the shared count at 120, the 120th tick shows 0 and returns to the
                        // drafting screen.
                        secondsLeft -= 1;
                        timer.setText("Timer: " + secondsLeft);
                        if (secondsLeft <= 0)
                            {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                if (fm.getBackStackEntryCount() > 0)
                                    {
                                        // popBackStack is asynchronous, so the repost below still
                                        // happens; removing the fragment then triggers onStop,
                                        // whose removeCallbacks cancels it.
                                        fm.popBackStack();
                                    }
                            }
                        h.postDelayed(runnable, 1000L);
                    }

                @Override
                public boolean onOptionsItemSelected(MenuItem item)
                    {
                        boolean handled;
                        int id = item.getItemId();
                        if (id == R.id.action_settings)
                            {
                                handled = true;
                            }

                        else
                            {
                                handled = super.onOptionsItemSelected(item);
                            }

                        return handled;
                    }


                /**
                 * Posts the user ID, league ID and role with the AuthKey header; onSuccess expects
                 * a JSON array of player objects.
                 */
                private void getPlayers()
                    {
                        // Create the HTTP Client
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Get our parameters in the right format
                        final RequestParams params = new RequestParams();
                        params.put("userID", Authentication.getUserID(getActivity()));
                        params.put("leagueID", DraftingActivity.leagueID);
                        params.put("role", role);

                        // Do a Post Request to the URL with the Params
                        client.addHeader("AuthKey", Authentication.getAuthKey(getActivity()));
                        client.post(Constants.getAvailablePlayersURL, params,
                                new JsonTextFailureHandler()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          JSONArray response)
                                        {
                                            // Populate the players list
                                            try
                                                {
                                                    // Stored so filterPlayersList can rebuild the
                                                    // visible list from the full response later.
                                                    playerArray = response;
                                                    for (int i = 0; i < response.length(); i++)
                                                        {

                                                            // Each object must carry playerID, playerName, team
                                                            // and role; a missing key throws, which ends the
                                                            // loop, keeps the players added so far and skips the
                                                            // adapter refresh.
                                                            JSONObject obj = response.getJSONObject(i);
                                                            int playerID = obj.getInt("playerID");
                                                            String playerName = obj.getString("playerName");
                                                            String team = obj.getString("team");
                                                            String role = obj.getString("role");
                                                            players.add(new Player(playerID, playerName, team, role));

                                                        }

                                                    adapter.notifyDataSetChanged();
                                                }
                                            catch (JSONException e)
                                                {
                                                    Log.d("Error", e.getMessage());
                                                }
                                        }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                                        {
                                            // Shows the server's error text in a dialog whose only
                                            // button just dismisses it.
                                            Log.d("Error", responseString);

                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("Error")
                                                    .setMessage(responseString)


                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // do nothing
                                                            }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();


                                        }
                                });

                    }


                /**
                 * Inflates a fresh pick_player_row_layout row on each call and fills it with the
                 * player's name, team and role.
                 */
                public class PickPlayerAdapter extends ArrayAdapter<Player>
                    {
                        private final Context context;
                        /**
                         * The same list object the fragment filters in place, so
                         * notifyDataSetChanged shows the filtered result.
                         */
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
                                LayoutInflater inflater = (LayoutInflater)
                                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View rowView = inflater.inflate(R.layout.pick_player_row_layout, parent, false);

                                TextView playerNameTextView = (TextView) rowView.findViewById(R.id.playerNameLabel);
                                TextView teamNameTextView = (TextView) rowView.findViewById(R.id.teamLabel);
                                TextView roleTextView = (TextView) rowView.findViewById(R.id.roleLabel);


                                Player player = players.get(position);

                                playerNameTextView.setText(player.getPlayerName());
                                teamNameTextView.setText(player.getTeamName());
                                roleTextView.setText(player.getRole());

                                return rowView;
                            }

                    }

                /**
                 * Posts the pick for this fragment's role; on success it announces the pick in the
                 * room and returns to the drafting screen, and on failure it shows the server's
                 * error.
                 */
                private void draftPlayer(final int playerID, final String playerName)
                    {
                        // Create the HTTP Client
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Get our parameters in the right format
                        final RequestParams params = new RequestParams();
                        params.put("userID", Authentication.getUserID(getActivity()));
                        params.put("leagueID", DraftingActivity.leagueID);
                        params.put("playerID", playerID);
                        params.put("role", role);

                        // Do a Post Request to the URL with the Params; the reply may come after this
                        // fragment has left its activity
                        final DraftingActivity activity = (DraftingActivity) getActivity();
                        client.addHeader("AuthKey", Authentication.getAuthKey(getActivity()));
                        client.post(Constants.draftPlayerURL, params,
                                new JsonTextFailureHandler()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                                        {
                                            FragmentManager fm = activity.getSupportFragmentManager();
                                            try
                                                {
                                                    if (activity.muc != null)
                                                        {
                                                            // The announcement reads as the username followed by
                                                            // "has drafted" and the player name, and other
                                                            // members' listeners turn it into a banner.
                                                            activity.muc.sendMessage(Authentication.getUsername(activity) + " has drafted " + playerName);
                                                        }
                                                }
                                            catch (SmackException.NotConnectedException e)
                                                {
                                                    e.printStackTrace();
                                                }

                                            // Pops only while this fragment is still attached, so
                                            // a reply arriving after the countdown has already
                                            // returned does not pop a second time.
                                            if (isAdded() && fm.getBackStackEntryCount() > 0)
                                                {



                                                    fm.popBackStack();
                                                }
                                            // Allows another pick once this request has finished.
                                            listItemSelected = false;
                                        }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                                        {
                                            Log.d("Error", responseString);
                                            // Skips the dialog when the activity is closing, since
                                            // a dialog needs a live window.
                                            if (activity.isFinishing())
                                                {
                                                    return;
                                                }

                                            new AlertDialog.Builder(activity)
                                                    .setTitle("Error")
                                                    .setMessage(responseString)


                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // do nothing
                                                            }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();

                                            // Re-enables picking after a failed request so the
                                            // user can try again.
                                            listItemSelected = false;
                                        }
                                });


                    }

                /**
                 * Rebuilds the list from the full response, keeping each player whose name, team
                 * or role contains the search text, ignoring case; an empty search keeps everyone,
                 * since every string contains the empty string, and typing "mid" keeps a player
                 * with role "Mid" as well as any whose name contains "mid".
                 */
                private void filterPlayersList(ArrayList<Player> arrayList, String searchText)
                    {
                        arrayList.clear();

                        for (int i = 0; i < playerArray.length(); i++)
                            {
                                try
                                    {
                                        // Lowercases with the default locale; the player fields
                                        // are lowercased the same way before comparing.
                                        searchText = searchText.toLowerCase();
                                        JSONObject tempPlayer = playerArray.getJSONObject(i);

                                        String playerName = tempPlayer.getString("playerName");
                                        playerName = playerName.toLowerCase();
                                        String playerTeam = tempPlayer.getString("team");
                                        playerTeam = playerTeam.toLowerCase();
                                        String role = tempPlayer.getString("role");
                                        role = role.toLowerCase();

                                        if (playerName.contains(searchText) ||
                                                playerTeam.contains(searchText) ||
                                                role.contains(searchText))
                                            {

                                                // Builds the Player from the original-case values so
                                                // the list keeps the server's capitalization.
                                                arrayList.add(new Player(tempPlayer.getInt("playerID"),
                                                        tempPlayer.getString("playerName"),
                                                        tempPlayer.getString("team"),
                                                        tempPlayer.getString("role")));
                                            }
                                    }
                                catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }

                            }

                    }


            }
    }
