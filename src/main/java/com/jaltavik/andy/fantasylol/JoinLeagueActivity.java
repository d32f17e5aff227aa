/*
 * Lets the user join a league by name and invite code. A click on the join button posts both, with
 * the user ID and an auth key header, to the join endpoint. Success shows a dialog whose button
 * closes the screen, and any other reply is shown as an error dialog.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class JoinLeagueActivity extends ActionBarActivity {
    EditText leagueNameEditText, inviteCodeEditText;
    Button joinLeagueButton;
    /**
     * The activity itself, held so the anonymous listeners and callbacks below can build dialogs
     * and read credentials.
     */
    final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_league);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Join League");
        leagueNameEditText = (EditText)findViewById(R.id.leagueName);
        inviteCodeEditText = (EditText)findViewById(R.id.inviteCode);
        joinLeagueButton = (Button)findViewById(R.id.joinLeague);
        // Only attaches the click listener; no request is sent until the button is pressed.
        joinLeague();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; the Up arrow closes the screen with a
        // slide-out animation.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void joinLeague() {
        joinLeagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client is built on each click, so every press sends its own request
                // carrying whatever the fields hold then.
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("AuthKey", Authentication.getAuthKey(context));
                RequestParams params = new RequestParams();
                params.put("userID", Authentication.getUserID(context));
                params.put("leagueName", leagueNameEditText.getText().toString());
                params.put("inviteCode", inviteCodeEditText.getText().toString());
                client.post(Constants.joinLeagueURL, params, new JsonTextFailureHandler() {
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        new AlertDialog.Builder(context)
                                .setTitle("Success")
                                .setMessage("League joined")
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    // Closing the dialog also finishes the activity, returning to
                                    // the previous screen.
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // display the failed message in a alert dialog
                        if (responseString.equals("League joined")) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Success")
                                    .setMessage("League joined")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Error")
                                    .setMessage(responseString)
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                });
            }
        });
    }
}
