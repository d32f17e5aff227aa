/*
 * Runs the home screen: a sign-in/register form when no auth key is stored, otherwise the user's
 * leagues fetched from the server. showScreen is the hub. onResume, a successful sign-in or
 * register, and sign-out all call it, and it toggles the two views, refreshes the menu and reloads
 * the list. Two parallel stores back the list: leagues keeps the server's JSON objects and
 * leagueNames the shown names. Both are filled from the same reply, so a row position indexes its
 * league.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    Context context = this;
    EditText usernameEditText, passwordEditText, emailEditText;
    View signInLayout;
    ListView leaguesListView;
    /**
     * Holds the last league array from the server. It is read by row position when a league is
     * tapped, so it must stay in step with leagueNames.
     */
    JSONArray leagues = new JSONArray();
    ArrayList<String> leagueNames = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("My Leagues");

        signInLayout = findViewById(R.id.signInLayout);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);

        adapter = new ArrayAdapter<String>(this, R.layout.leagues_row_layout, R.id.leagueNameLabel, leagueNames);
        leaguesListView = (ListView) findViewById(R.id.leaguesList);
        leaguesListView.setAdapter(adapter);
        leaguesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject league = leagues.getJSONObject(position);
                    Class<?> screen;
                    // isDrafting picks the screen: 0 opens ReadyActivity, 1 opens
                    // DraftingActivity, and any other value opens LeagueInfoActivity, so 2 goes to
                    // the league's tabs.
                    switch (league.getInt("isDrafting")) {
                        case 0:
                            screen = ReadyActivity.class;
                            break;
                        case 1:
                            screen = DraftingActivity.class;
                            break;
                        default:
                            screen = LeagueInfoActivity.class;
                    }
                    Intent intent = new Intent(context, screen);
                    intent.putExtra("leagueID", league.getLong("leagueID"));
                    intent.putExtra("leagueName", league.getString("leagueName"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        ((Button) findViewById(R.id.signInButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(Constants.loginURL);
            }
        });
        ((Button) findViewById(R.id.registerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(Constants.RegisterURL);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume reloads the league list when the user comes back from creating
        // or joining a league.
        showScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The signed-in items show only with a stored auth key. showScreen calls
        // supportInvalidateOptionsMenu so that this runs again after signing in or out.
        menu.setGroupVisible(R.id.signedInGroup, isSignedIn());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.createLeague) {
            startActivity(new Intent(this, CreateLeagueActivity.class));
        } else if (id == R.id.joinLeague) {
            startActivity(new Intent(this, JoinLeagueActivity.class));
        } else if (id == R.id.signOut) {
            Authentication.logout(context);
            showScreen();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private boolean isSignedIn() {
        // Signed in means the stored auth key is non-empty.
        return Authentication.getAuthKey(context).length() > 0;
    }

    private void showScreen() {
        signInLayout.setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);
        leaguesListView.setVisibility(isSignedIn() ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
        // The names are cleared and the adapter notified before any fetch, so leagues shown
        // earlier, such as a previous user's, vanish at once rather than waiting on the reply.
        leagueNames.clear();
        adapter.notifyDataSetChanged();
        if (isSignedIn()) {
            getLeagues();
        }
    }

    private void signIn(String url) {
        // Read once and held final so the success callback can store it with the credentials the
        // server returns.
        final String password = passwordEditText.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", usernameEditText.getText().toString());
        params.put("password", password);
        if (url.equals(Constants.RegisterURL)) {
            params.put("email", emailEditText.getText().toString());
        }
        // JsonTextFailureHandler funnels a JSON error body, or a request that reached no server,
        // into the String onFailure below, so every failure ends in a dialog.
        client.post(url, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // userID, username, email and authKey come from the server reply, and only the
                    // password from the form. A reply missing any of them throws before the call,
                    // so nothing is stored.
                    Authentication.storeUserCredentials(response.getLong("userID"), response.getString("username"),
                            password, response.getString("email"), response.getString("authKey"), context);
                    showScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showError(responseString);
            }
        });
    }

    private void getLeagues() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(context));
        // The auth key goes in an AuthKey header and the user ID as a form parameter.
        client.addHeader("AuthKey", Authentication.getAuthKey(context));
        client.post(Constants.getLeaguesURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The whole array replaces leagues, and the names are rebuilt from it in the same
                // order, so row i and leagues[i] stay the same league.
                leagues = response;
                leagueNames.clear();
                for (int i = 0; i < response.length(); i++) {
                    leagueNames.add(response.optJSONObject(i).optString("leagueName"));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showError(responseString);
            }
        });
    }

    private void showError(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    // The button needs no action; an AlertDialog closes on its own when a button
                    // is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
