/*
 * Shows one fantasy matchup role by role. The matchup JSON arrives as a string extra, and a fixed
 * list of seven role keys drives a ListView whose adapter pulls the same key from each side's team
 * object. The userDictionarySwap flag decides which of Team1 and Team2 is drawn on the left.
 * Touching a row opens a stats popup for whichever half was touched, and the shared popupPresented
 * flag blocks a second popup until the first is touched away. Leaving through Up or Back
 * relaunches LeagueInfoActivity with the league ID, name and split this activity received.
 */
package com.jaltavik.andy.fantasylol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchupDetailsActivity extends ActionBarActivity {

    /**
     * Parsed from the "matchupDetails" extra in onCreate and stays null when parsing throws
     * JSONException. It holds Team1 and Team2 objects, each keyed by role name.
     */
    JSONObject matchupDetails;
    /**
     * When true, the adapter draws Team2 on the left and Team1 on the right. It is false when the
     * extra is absent.
     */
    boolean userDictionarySwap;
    /**
     * League ID, name and split are only carried here so they can be handed back to
     * LeagueInfoActivity on exit.
     */
    long leagueID;
    String leagueName;
    int split;

    /**
     * Role names in display order. Each one doubles as the key looked up in both team objects.
     */
    ArrayList<String> playerMatchups = new ArrayList<String> ();
    MatchupDetailsAdapter matchupDetailsAdapter;
    ListView matchupDetailsListView;

    /**
     * Set when a row touch shows a popup and cleared when that popup is touched away, so row
     * touches open at most one popup at a time.
     */
    boolean popupPresented = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchup_details);
        setTitle("Matchup Details");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        try {
            matchupDetails = new JSONObject(intent.getStringExtra("matchupDetails"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userDictionarySwap = intent.getBooleanExtra("userDictionarySwap", false);
        leagueName = intent.getStringExtra("leagueName");
        leagueID = intent.getLongExtra("leagueID", 0);
        // Falls back to split 1 and league ID 0 when the extras are missing.
        split = intent.getIntExtra("split", 1);
        Log.d("hello", "" + split);

        // Roles must be filled before the adapter is built, because the adapter is backed by this
        // same list.
        fillRolesList();

        matchupDetailsAdapter = new MatchupDetailsAdapter(this, playerMatchups);
        matchupDetailsListView = (ListView)findViewById(R.id.matchupDetailsList);
        matchupDetailsListView.setAdapter(matchupDetailsAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets a menu show, but nothing is inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings item is consumed without action
        } else if (id == android.R.id.home) {
            // Up rebuilds the league screen with the same league extras instead of popping the
            // back stack. It then finishes this activity so it is not left underneath.
            Intent intent = new Intent(this, LeagueInfoActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            intent.putExtra("split", split);
            this.startActivity(intent);

            // Applies the slide animation to the transition that was just started.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);

            this.finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /**
     * Seven fixed roles. Their spelling must match the keys in the matchupDetails team objects,
     * because getView calls getJSONObject(role) with them.
     */
    private void fillRolesList() {
        playerMatchups.add("Top");
        playerMatchups.add("Jungle");
        playerMatchups.add("Mid");
        playerMatchups.add("ADC");
        playerMatchups.add("Support");
        playerMatchups.add("Team");
        playerMatchups.add("Flex");
    }

    /**
     * Builds a stats popup for a single player. Inflating with the matchupDetails view as root
     * attaches score_details_layout to it at once, and the inner scoreDetailsLayout is then found
     * through the returned root. A missing key throws at that field, so it and the later fields
     * keep their layout text. The popup removes itself from its parent on the first ACTION_DOWN
     * and clears popupPresented. Returning true consumes every event it receives.
     */
    private void presentPlayerScoreDetails(JSONObject player) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.score_details_layout, (ViewGroup)findViewById(R.id.matchupDetails)).findViewById(R.id.scoreDetailsLayout);

        try {
            TextView playerNameTextView = (TextView)rl.findViewById(R.id.playerNameTextView);
            playerNameTextView.setText(player.getString("playerName"));
            TextView killsTextView = (TextView)rl.findViewById(R.id.killsTextView);
            killsTextView.setText("Kills: " + player.getInt("kills"));
            TextView deathsTextView = (TextView)rl.findViewById(R.id.deathsTextView);
            deathsTextView.setText("Deaths: " + player.getInt("deaths"));
            TextView assistsTextView = (TextView)rl.findViewById(R.id.assistsTextView);
            assistsTextView.setText("Assists: " + player.getInt("assists"));
            TextView csTextView = (TextView)rl.findViewById(R.id.csTextView);
            csTextView.setText("CS: " + player.getInt("cs"));
            TextView triplesTextView = (TextView)rl.findViewById(R.id.triplesTextView);
            triplesTextView.setText("Triples: " + player.getInt("triples"));
            TextView quadrasTextView = (TextView)rl.findViewById(R.id.quadrasTextView);
            quadrasTextView.setText("Quadras: " + player.getInt("quadras"));
            TextView pentasTextView = (TextView)rl.findViewById(R.id.pentasTextView);
            pentasTextView.setText("Pentas: " + player.getInt("pentas"));
        } catch (JSONException e) {

        }

        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ViewGroup)v.getParent()).removeView(rl);
                    popupPresented = false;
                }

                return true;
            }
        });
    }

    /**
     * Team counterpart of presentPlayerScoreDetails. It uses the same attach, fill and dismiss
     * steps, with team_score_details_layout and the team statistic keys.
     */
    private void presentTeamScoreDetails(JSONObject team) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.team_score_details_layout, (ViewGroup)findViewById(R.id.matchupDetails)).findViewById(R.id.teamScoreDetailsLayout);

        try {
            TextView teamNameTextView = (TextView)rl.findViewById(R.id.teamNameTextView);
            teamNameTextView.setText(team.getString("teamName"));
            TextView firstBloodsTextView = (TextView)rl.findViewById(R.id.firstBloodsTextView);
            firstBloodsTextView.setText("First Bloods: " + team.getInt("firstBloods"));
            TextView towersTextView = (TextView)rl.findViewById(R.id.towersTextView);
            towersTextView.setText("Towers: " + team.getInt("towers"));
            TextView dragonsTextView = (TextView)rl.findViewById(R.id.dragonsTextView);
            dragonsTextView.setText("Dragons: " + team.getInt("dragons"));
            TextView baronsTextView = (TextView)rl.findViewById(R.id.baronsTextView);
            baronsTextView.setText("Barons: " + team.getInt("barons"));
            TextView winsTextView = (TextView)rl.findViewById(R.id.winsTextView);
            winsTextView.setText("Wins: " + team.getInt("wins"));
        } catch (JSONException e) {

        }

        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ViewGroup)v.getParent()).removeView(rl);
                    popupPresented = false;
                }

                return true;
            }
        });
    }



    /**
     * Entries whose "role" is "Team" get the team popup. When the role key is missing, the
     * exception is logged and false is returned, so the player popup is used.
     */
    private boolean playerIsATeam(JSONObject player) {
        try {
            if (player.getString("role").equals("Team")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }




    /**
     * Mirrors the Up handling, so Back also leads to a freshly started league screen carrying the
     * same extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, LeagueInfoActivity.class);
        intent.putExtra("leagueID", leagueID);
        intent.putExtra("leagueName", leagueName);
        intent.putExtra("split", split);

        overridePendingTransition(R.anim.left_in, R.anim.right_out);

        this.startActivity(intent);

        this.finish();
    }




    /*---------------------------------------------Custom adapter for custom list view-------------------------------------------------*/

    public class MatchupDetailsAdapter extends ArrayAdapter<String> {
        /**
         * Each row pairs the same role from both teams. The roles list is the activity's
         * playerMatchups list.
         */
        private final Context context;
        private final ArrayList<String> roles;

        public MatchupDetailsAdapter(Context context, ArrayList<String> roles) {
            super(context, R.layout.matchup_detail_row_layout, roles);
            this.context = context;
            this.roles = roles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.matchup_detail_row_layout, parent, false);

            TextView player1TextView = (TextView)rowView.findViewById(R.id.playerOneNameLabel);
            TextView role1TextView = (TextView)rowView.findViewById(R.id.positionOneTextView);
            TextView team1TextView = (TextView)rowView.findViewById(R.id.teamOneTextView);
            TextView player1PointsTextView = (TextView)rowView.findViewById(R.id.playerOnePointsLabel);
            TextView player2PointsTextView = (TextView)rowView.findViewById(R.id.playerTwoPointsLabel);
            TextView player2TextView = (TextView)rowView.findViewById(R.id.playerTwoNameLabel);
            TextView role2TextView = (TextView)rowView.findViewById(R.id.positionTwoTextView);
            TextView team2TextView = (TextView)rowView.findViewById(R.id.teamTwoTextView);

            String role = roles.get(position);
            JSONObject player1 = null;
            JSONObject player2 = null;

            try {
                JSONObject team1 = null;
                JSONObject team2 = null;
                // The swap is true when MatchupsFragment found that the current user is not User1
                // of the first matchup. Flipping the teams keeps that user's side on the left, as
                // in the matchup list.
                if (userDictionarySwap == false) {
                    team1 = matchupDetails.getJSONObject("Team1");
                    team2 = matchupDetails.getJSONObject("Team2");
                } else {
                    team1 = matchupDetails.getJSONObject("Team2");
                    team2 = matchupDetails.getJSONObject("Team1");
                }

                player1 = team1.getJSONObject(role);
                player2 = team2.getJSONObject(role);

                // Player entries carry playerName, while the team entry carries teamName instead.
                // A missing playerName therefore falls back to teamName.
                String player1Name = null;
                try {
                    player1Name = player1.getString("playerName");
                } catch (JSONException e) {
                    player1Name = player1.getString("teamName");
                }

                String player2Name = null;
                try {
                    player2Name = player2.getString("playerName");
                } catch (JSONException e) {
                    player2Name = player2.getString("teamName");
                }
                // Every entry also needs playerTeam and points. Any missing key skips the rest of
                // this block and leaves the row's remaining labels unset.
                String player1Team = player1.getString("playerTeam");
                String player2Team = player2.getString("playerTeam");
                double player1Score = player1.getDouble("points");
                double player2Score = player2.getDouble("points");


                player1TextView.setText(player1Name);
                role1TextView.setText(role);
                team1TextView.setText(player1Team);
                // Formats to two decimals, so 12.5 is shown as 12.50. String.format uses the
                // default locale, so the decimal separator can differ.
                player1PointsTextView.setText(String.format("%.2f", player1Score));

                player2TextView.setText(player2Name);
                role2TextView.setText(role);
                team2TextView.setText(player2Team);
                player2PointsTextView.setText(String.format("%.2f", player2Score));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Final copies let the touch listener capture this row's two entries.
            final JSONObject tempPlayer1 = player1;
            final JSONObject tempPlayer2 = player2;
            rowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only a press starts a popup, and only while none is open.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (popupPresented == false) {
                            float xPosition = event.getX();
                            int width = v.getWidth();
                            // Splits the row at its midpoint. On a 1080-pixel-wide row, a touch at
                            // x=300 is below 540 and opens the left entry, while x=700 opens the
                            // right one. width / 2 is integer division, so an odd width rounds
                            // down.
                            if (xPosition < (width / 2)) {
                                if (playerIsATeam(tempPlayer1)) {
                                    presentTeamScoreDetails(tempPlayer1);
                                } else {
                                    presentPlayerScoreDetails(tempPlayer1);
                                }
                            } else {
                                if (playerIsATeam(tempPlayer2)) {
                                    presentTeamScoreDetails(tempPlayer2);
                                } else {
                                    presentPlayerScoreDetails(tempPlayer2);
                                }
                            }

                            // Set after either kind of popup is attached. The popup's own touch
                            // handler clears it.
                            popupPresented = true;
                        }
                    }

                    // Every event is consumed here, so the row's own touch handling does not run.
                    return true;
                }
            });

            return rowView;
        }
    }

}
