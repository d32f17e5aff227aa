/*
 * Shows a league's pre-draft lobby: the user's own ready state, the other members and open seats,
 * the invite code, and a button that changes readiness on the server. onCreate wires the list
 * adapter and button, then starts a background thread that connects to an XMPP server and joins or
 * creates a chat room named after the league ID. Ready changes are announced in that room, and any
 * message from another occupant makes getReadyStatus fetch the lobby state again over HTTP and
 * rebuild otherUsersList on the UI thread. Whenever a server reply reports the draft has begun,
 * the activity opens DraftingActivity and finishes.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ReadyActivity extends ActionBarActivity {
    /**
     * Kept so anonymous callbacks can reach the activity as a Context for intents, dialogs and
     * Authentication lookups.
     */
    Context context = this;
    /**
     * Read from the launching intent, 0 if the extra is missing; sent with every request and used
     * to build the chat room address.
     */
    long leagueID;
    String leagueName;
    /**
     * Assigned on xmppThread and read in onDestroy on the main thread, so it can still be null at
     * destroy time.
     */
    AbstractXMPPConnection conn;
    /**
     * Stays null if connecting or logging in fails; readyButtonPressed checks for that before
     * announcing a change.
     */
    MultiUserChat muc;
    Thread xmppThread;

    /**
     * Backing list for adapter: rows for the other members first, then "Empty" seats; cleared and
     * refilled on each status reply.
     */
    ArrayList<ReadyUsers> otherUsersList = new ArrayList<ReadyUsers>();
    OtherUsersAdapter adapter;

    Button readyButton;
    ImageView readyLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        leagueName = intent.getStringExtra("leagueName");
        leagueID = intent.getLongExtra("leagueID", 0);
        setTitle(leagueName);

        readyButton = (Button) findViewById(R.id.readyButton);
        readyLight = (ImageView) findViewById(R.id.readyLight);

        adapter = new OtherUsersAdapter(this, otherUsersList);
        ListView listView = (ListView) findViewById(R.id.usersList);
        listView.setAdapter(adapter);

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyButtonPressed();
            }
        });

        // The first getReadyStatus call is posted from the XMPP thread after the connection
        // attempt, so the lobby is not loaded directly here.
        loginToXMPP();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // muc.leave() throws if muc is null or the room was never joined; the empty catch lets the
        // finally block still disconnect.
        try {
            muc.leave();
        } catch (Exception e) { } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ready, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnVal = true;
        // Refresh fetches the lobby state again; home finishes with a reverse slide animation.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                getReadyStatus();
                break;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * Posts user ID, league ID and the AuthKey header, then redraws the lobby from the JSON reply:
     * button and light, other-user rows, invite code and, for public leagues, the instructions. A
     * missing or mistyped field stops the update at that point and is only logged.
     */
    private void getReadyStatus() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(context));
        params.put("leagueID", leagueID);
        client.addHeader("AuthKey", Authentication.getAuthKey(context));
        client.post(Constants.getReadyStatusURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long readyStatus = response.getLong("ReadyToDraft");
                    long draftStatus = response.getLong("IsDrafting");
                    int leagueSize = response.getInt("LeagueSize");

                    // A draft already under way jumps to DraftingActivity; the code below still
                    // runs against the finishing activity.
                    if (draftStatus == 1){ //start drafting activity
                        Intent intent = new Intent(context, DraftingActivity.class);
                        intent.putExtra("leagueID", leagueID);
                        intent.putExtra("leagueName", leagueName);
                        startActivity(intent);
                        finish();

                    }

                    // 1 means the current user is ready; any other value shows the not-ready
                    // style.
                    if (readyStatus == 1){
                        readyButton.setText("Ready");
                        readyButton.setBackgroundResource(R.drawable.register_signin_button);
                        readyLight.setBackgroundResource(R.drawable.green_ready_ring);
                    } else {
                        readyButton.setText("Not Ready");
                        readyButton.setBackgroundResource(R.drawable.not_ready_button);
                        readyLight.setBackgroundResource(R.drawable.notification_ring);
                    }
                    otherUsersList.clear();
                    JSONArray others = response.getJSONArray("OtherUsers");
                    //add empty spots
                    int emptySpots = leagueSize - others.length();
                    for (int i = 0; i < others.length(); i++) {
                        JSONObject obj = others.getJSONObject(i);
                        otherUsersList.add(new ReadyUsers(obj.getString("Username"), obj.getInt("isReady")));
                    }

                    // Runs emptySpots - 1 times: with emptySpots 5 this adds 4 "Empty" rows; with
                    // emptySpots 0 or 1 it adds none.
                    for (int i = 0; i < emptySpots - 1; i++){
                        otherUsersList.add(new ReadyUsers("Empty", 0));
                    }
                    adapter.notifyDataSetChanged();

                    TextView inviteCode = (TextView) findViewById(R.id.inviteCodeTextView);
                    // Appending "" passes a String, since setText(int) would treat the number as a
                    // resource ID.
                    inviteCode.setText(response.getInt("InviteCode") + "");

                    int isPublic = response.getInt("IsPublic");
                    // Public leagues start when full, so the ready controls are made INVISIBLE,
                    // which keeps their layout space.
                    if (isPublic == 1){
                        readyButton.setVisibility(View.INVISIBLE);
                        readyLight.setVisibility(View.INVISIBLE);
                        TextView inst = (TextView) findViewById(R.id.instructionsTextView);
                        inst.setText("The draft will automatically begin once the league is full");
                    }

                } catch (JSONException e) { Log.d("Error", e.getMessage());}
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                // Shows the server's text reply in a dialog whose only button just dismisses it.
                Log.d("Error", response);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(response)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

    }

    /**
     * Posts to the ready-to-draft endpoint, whose reply carries the user's new ready state and
     * whether the draft started; the button and light are redrawn from it, and a room message
     * tells other clients to refresh.
     */
    private void readyButtonPressed(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(context));
        params.put("leagueID", leagueID);
        client.addHeader("AuthKey", Authentication.getAuthKey(context));
        client.post(Constants.readyToDraftURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    long readyStatus = response.getLong("ReadyToDraft");
                    // This endpoint names the draft flag DraftStarted, while getReadyStatus reads
                    // IsDrafting.
                    long draftStatus = response.getLong("DraftStarted");

                    if (draftStatus == 1){ //start drafting activity
                        Intent intent = new Intent(context, DraftingActivity.class);
                        intent.putExtra("leagueID", leagueID);
                        intent.putExtra("leagueName", leagueName);
                        startActivity(intent);
                        finish();

                    }

                    if (readyStatus == 1){
                        readyButton.setText("Ready");
                        readyButton.setBackgroundResource(R.drawable.register_signin_button);
                        readyLight.setBackgroundResource(R.drawable.green_ready_ring);
                    } else {
                        readyButton.setText("Not Ready");
                        readyButton.setBackgroundResource(R.drawable.not_ready_button);
                        readyLight.setBackgroundResource(R.drawable.notification_ring);
                    }

                    try {
                        // When the XMPP login failed, muc is null: the HTTP update still stands
                        // and only the notice to others is skipped.
                        if (muc != null) {
                            // Receivers never read this text; any message from another occupant
                            // triggers their refresh.
                            muc.sendMessage("" + Authentication.getUsername(context) + " has changed ready status");
                        }
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) { Log.d("Error", e.getMessage());}
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Error", responseString);
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    /**
     * Smack calls block, so the connection runs on its own thread and each lobby fetch is posted
     * back with runOnUiThread.
     */
    private void loginToXMPP() {
        xmppThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // TLS is required (SecurityMode.required) on port 5222.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setServiceName("xmpp.example").setHost(Constants.xmppHost("xmpp.example")).setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();
                conn = new XMPPTCPConnection(config);

                try {
                    conn.connect();
                    // The numeric user ID is the XMPP username and, below, the room nickname.
                    conn.login(String.valueOf(Authentication.getUserID(context)), "<XMPP_PASSWORD>");
                    MultiUserChatManager mucManager = MultiUserChatManager.getInstanceFor(conn);
                    // The room address is built from the league ID, so all members of one league
                    // share one room.
                    muc = mucManager.getMultiUserChat(leagueID+"@conference.chat.example");
                } catch (SmackException e) {
                    Log.d("hello", "1"+e.getMessage());
                } catch (IOException e){
                    Log.d("hello", "2"+e.getMessage());
                } catch (XMPPException e) {
                    Log.d("hello", "3"+e.getMessage());
                }
                // If connecting or login failed, the lobby is still loaded once over HTTP, but no
                // live updates will arrive.
                if (muc == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getReadyStatus();
                        }
                    });
                    return;
                }

                try {

                    // Tries to create the room first; a SmackException from create sends control
                    // to the join path below.
                    muc.create(String.valueOf(Authentication.getUserID(context)));
                    // Send an empty room configuration form which indicates that we want
                    // an instant room
                    muc.sendConfigurationForm(new Form(DataForm.Type.submit));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getReadyStatus();
                        }
                    });

                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    // Room could not be created, so join it without any history
                    DiscussionHistory history = new DiscussionHistory();
                    // Zero characters of history, so earlier room messages are not delivered on
                    // join.
                    history.setMaxChars(0);
                    try {
                       muc.join(String.valueOf(Authentication.getUserID(context)), null, history, conn.getPacketReplyTimeout());
                        // Announcing the join makes members already in the room refresh and see
                        // this user.
                        muc.sendMessage(Authentication.getUsername(context) + " has changed ready status");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getReadyStatus();
                            }
                        });
                    } catch (XMPPException.XMPPErrorException e1) {
                        e1.printStackTrace();
                    } catch (SmackException.NoResponseException e1) {
                        e1.printStackTrace();
                    } catch (SmackException.NotConnectedException e1) {
                        e1.printStackTrace();
                    } catch (XMPPException e1) {
                        e1.printStackTrace();
                    }
                }

                // The message body is ignored; each message from someone else only triggers a
                // fresh HTTP status fetch.
                muc.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(Message message) {
                        String from = message.getFrom();
                        String meJid = leagueID + "@conference.chat.example" + "/" + Authentication.getUserID(context);

                        // Refresh only on messages sent by other users
                        if (!from.equals(meJid)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getReadyStatus();
                                }
                            });

                        }
                    }
                });
            }
        });

        xmppThread.start();
    }


    /**
     * Renders each ReadyUsers entry as a row; rows named "Empty" are open seats with a gray name
     * and a blank status.
     */
    public class OtherUsersAdapter extends ArrayAdapter<ReadyUsers> {
        private final Context context;
        private final ArrayList<ReadyUsers> otherUsers;

        public OtherUsersAdapter(Context context, ArrayList<ReadyUsers> values) {
            super(context, R.layout.ready_users_row_layout, values);
            this.context = context;
            this.otherUsers = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.ready_users_row_layout, parent, false);
            TextView userNameTextView = (TextView) rowView.findViewById(R.id.userNameLabel);
            TextView readyTextView = (TextView) rowView.findViewById(R.id.readyLabel);

            ReadyUsers user = otherUsers.get(position);
            userNameTextView.setText(user.getUsername());
            // The "Empty" name check comes first, so seat rows show no ready text even though
            // their flag is 0.
            if (user.getUsername().equals("Empty")){
                readyTextView.setText("");
                userNameTextView.setTextColor(Color.GRAY);
            } else if (user.getIsReady() == 1){
                readyTextView.setText("Ready");
                readyTextView.setTextColor(Color.parseColor("#233e6d"));
            } else {
                readyTextView.setText("Not Ready");
                readyTextView.setTextColor(Color.RED);
            }

            return rowView;
        }

    }

}
