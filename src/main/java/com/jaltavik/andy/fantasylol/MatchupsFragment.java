/*
 * Lists a league's matchups for one week and lets the user switch weeks from a horizontal strip of
 * nine week labels. getMatchups posts the user ID, league ID, split and an optional week. Its
 * reply replaces the shared matchups list, sets selectedWeek and the notification badge on the
 * hosting LeagueInfoActivity, and refreshes both adapters. The first load sends no week, and the
 * week in the reply is used to scroll and highlight the strip. While a request runs, a large
 * spinner is centred in the fragment's RelativeLayout, tracked through the rl and progressBar
 * fields.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchupsFragment extends Fragment {

    /**
     * Labels "Week 1" to "Week 9". Position p stands for week p + 1.
     */
    ArrayList<String> weeks = new ArrayList<String>();
    /**
     * Filled from the last successful response. MatchupsAdapter is backed by this same list, so
     * clearing it, refilling it and notifying the adapter is enough to redraw.
     */
    ArrayList<JSONObject> matchups = new ArrayList<JSONObject>();
    WeeksAdapter weeksAdapter;
    MatchupsAdapter matchupsAdapter;
    /**
     * The 1-based week from the last response. WeeksAdapter highlights position selectedWeek - 1.
     */
    int selectedWeek;
    HListView weekListView;
    ListView matchupsListView;
    ProgressBar progressBar;
    /**
     * Container for the spinner. hideProgressBar nulls it, so the week click handler looks it up
     * again before adding a new spinner.
     */
    RelativeLayout rl;

    /**
     * Written by MatchupsAdapter while it draws row 0: true when the current user is not User1 of
     * that matchup. It only holds a computed value after row 0 has been drawn.
     */
    boolean userDictionarySwap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matchups, container, false);


        // onCreateView can run again on the same fragment instance. Clearing first keeps a second
        // set of labels from being appended.
        weeks.clear();
        // i runs from 1 to 9, giving nine labels.
        for (int i = 1; i  < 10; i++) {
            weeks.add("Week " + i);
        }

        weeksAdapter = new WeeksAdapter(getActivity(), weeks);

        rl = (RelativeLayout)rootView.findViewById(R.id.matchups_fragment);

        weekListView = (HListView)rootView.findViewById(R.id.weeksListView);
        weekListView.setAdapter(weeksAdapter);
        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the 0-based position to a week number. Tapping the third label (i = 2)
                // requests week 3.
                i += 1;

                // Removes any spinner still showing from an earlier request before a new one is
                // added.
                hideProgressBar();
                // rl may have been nulled by hideProgressBar, so it is fetched again from the
                // activity's views.
                rl = (RelativeLayout)getActivity().findViewById(R.id.matchups_fragment);
                progressBar = new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleLarge);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                progressBar.setLayoutParams(params);

                rl.addView(progressBar);

                getMatchups(i);
            }
        });

        matchupsAdapter = new MatchupsAdapter(getActivity(), matchups);
        matchupsListView = (ListView)rootView.findViewById(R.id.matchupsList);
        matchupsListView.setAdapter(matchupsAdapter);
        matchupsListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MatchupDetailsActivity.class);
                // The matchup is passed as JSON text and parsed again by the details screen.
                intent.putExtra("matchupDetails", matchups.get(position).toString());
                // Only the first row gets the swap flag, because MatchupsAdapter computes it only
                // for row 0. Other rows open unswapped, since the extra then defaults to false.
                if (position == 0) {
                    intent.putExtra("userDictionarySwap", userDictionarySwap);
                }
                intent.putExtra("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
                intent.putExtra("leagueName", ((LeagueInfoActivity)getActivity()).leagueName);
                intent.putExtra("split", ((LeagueInfoActivity)getActivity()).split);
                getActivity().startActivity(intent);

                // The host activity finishes here. The details screen relaunches
                // LeagueInfoActivity with these same league extras when it exits.
                getActivity().finish();
            }
        });

        // Week 0 sends no week parameter. The response's Week field then says which week was
        // returned and which label to highlight.
        showProgressBar();
        getMatchups(0);



        AdView mAdView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        return rootView;
    }

    /**
     * Asynchronous POST authenticated by the AuthKey header, with the user ID taken from
     * Authentication. Both callbacks return early when getActivity() is null, so a detached
     * fragment does not touch views or the host activity.
     */
    private void getMatchups(final int week) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(getActivity()));
        params.put("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
        params.put("split", ((LeagueInfoActivity)getActivity()).split);
        // A week of 0 leaves the parameter out entirely.
        if (week != 0) {
            params.put("week", week);
        }

        client.addHeader("AuthKey", Authentication.getAuthKey(getActivity()));

        client.post(Constants.getMatchupsURL, params, new JsonTextFailureHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                if (getActivity() == null) {
                    return;
                }
                try {

                    // The list is cleared only once a reply arrives, so the previous rows stay
                    // visible while loading.
                    matchups.clear();

                    JSONArray matchupsArray = responseBody.getJSONArray("Matchups");
                    for (int i = 0; i < matchupsArray.length(); i++) {
                        matchups.add(matchupsArray.getJSONObject(i));
                    }

                    selectedWeek = responseBody.getInt("Week");

                    // A count of zero hides the badge on the host activity. Any other count is
                    // shown as its number.
                    int notificationCount = responseBody.getInt("notifcationCount");
                    if (notificationCount == 0) {
                        ((LeagueInfoActivity)getActivity()).notificationText.setVisibility(View.INVISIBLE);
                    } else {
                        ((LeagueInfoActivity) getActivity()).notificationText.setText("" + notificationCount);
                        ((LeagueInfoActivity)getActivity()).notificationText.setVisibility(View.VISIBLE);
                    }

                    // Only the first load scrolls the strip. A reply with Week 4 gives
                    // setSelection(3). Taps already come from the strip, so they need no scroll.
                    if (week == 0) {
                        weekListView.setSelection(selectedWeek - 1);
                    }


                    // Redraws the strip so the highlight follows selectedWeek, and redraws the
                    // list with the new matchups.
                    weeksAdapter.notifyDataSetChanged();
                    matchupsAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse error as well, so the spinner is removed even when parsing
                // fails.
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Error", responseString);
                if (getActivity() == null) {
                    return;
                }

                // Shows the error text from the response unchanged in a dialog. The No button only
                // dismisses it.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage(responseString)
                                // The dialog is automatically dismissed when a dialog button is clicked.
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
     * Sums the points of the seven role entries. score is assigned only after all fourteen lookups
     * succeed, so one missing role or points key makes the total 0 rather than a partial sum. For
     * example, 10 + 8 + 12 + 9 + 5 + 6 + 7 gives 57.
     */
    private double calculateScoreForUser(JSONObject userTeam) {
        double score = 0;

        try {
            JSONObject top = userTeam.getJSONObject("Top");
            JSONObject jungle = userTeam.getJSONObject("Jungle");
            JSONObject mid = userTeam.getJSONObject("Mid");
            JSONObject adc = userTeam.getJSONObject("ADC");
            JSONObject support = userTeam.getJSONObject("Support");
            JSONObject team = userTeam.getJSONObject("Team");
            JSONObject flex = userTeam.getJSONObject("Flex");

            double topPoints = top.getDouble("points");
            double junglePoints = jungle.getDouble("points");
            double midPoints = mid.getDouble("points");
            double adcPoints = adc.getDouble("points");
            double supportPoints = support.getDouble("points");
            double teamPoints = team.getDouble("points");
            double flexPoints = flex.getDouble("points");

            score = (topPoints + junglePoints + midPoints + adcPoints + supportPoints + teamPoints + flexPoints);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return score;
    }

    private void showProgressBar() {
        // Adds a new centred large spinner to rl. It needs rl to be set, as it is in onCreateView
        // before this is called.
        progressBar = new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(params);

        rl.addView(progressBar);
    }

    private void hideProgressBar() {
        // The null check makes a repeat call do nothing. The first call removes the spinner and
        // drops both references.
        if (rl != null) {
            rl.removeView(progressBar);
            rl = null;
            progressBar = null;
        }
    }


    /*---------------------------------------------Custom adapter for custom list view-------------------------------------------------*/

    public class MatchupsAdapter extends ArrayAdapter<JSONObject> {
        private final Context context;
        private final ArrayList<JSONObject> matchups;

        public MatchupsAdapter(Context context, ArrayList<JSONObject> matchups) {
            super(context, R.layout.matchups_row_layout, matchups);
            this.context = context;
            this.matchups = matchups;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and both totals are recomputed from the team
            // objects each time.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.matchups_row_layout, parent, false);

            JSONObject matchup = matchups.get(position);

            TextView userOneTextView = (TextView) rowView.findViewById(R.id.userOneNameLabel);
            TextView userOnePointsTextView = (TextView) rowView.findViewById(R.id.userOnePointsLabel);
            TextView userTwoTextView = (TextView) rowView.findViewById(R.id.userTwoNameLabel);
            TextView userTwoPointsTextView = (TextView) rowView.findViewById(R.id.userTwoPointsLabel);

            try {
                String username1 = matchup.getString("Username1");
                String username2 = matchup.getString("Username2");
                double user1Score = calculateScoreForUser(matchup.getJSONObject("Team1"));
                double user2Score = calculateScoreForUser(matchup.getJSONObject("Team2"));

                // User1 is compared with the current user's ID only to orient the first row.
                long user1ID = matchup.getLong("User1");

                // Row 0 is drawn with the current user on the left. If User1 is someone else,
                // names and scores are swapped and userDictionarySwap is set to true, so the
                // details screen flips its teams the same way. Other rows keep Team1 on the left.
                if (position == 0) {
                    if (user1ID == Authentication.getUserID(getActivity()) ) {
                        userOneTextView.setText(username1);
                        userTwoTextView.setText(username2);
                        userOnePointsTextView.setText(String.format("%.2f", user1Score));
                        userTwoPointsTextView.setText(String.format("%.2f", user2Score));

                        userDictionarySwap = false;
                    } else {
                        userOneTextView.setText(username2);
                        userTwoTextView.setText(username1);
                        userOnePointsTextView.setText(String.format("%.2f", user2Score));
                        userTwoPointsTextView.setText(String.format("%.2f", user1Score));

                        userDictionarySwap = true;
                    }
                } else {
                    userOneTextView.setText(username1);
                    userTwoTextView.setText(username2);
                    userOnePointsTextView.setText(String.format("%.2f", user1Score));
                    userTwoPointsTextView.setText(String.format("%.2f", user2Score));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rowView;
        }
    }


    /*---------------------------------------------Custom adapter for custom list view-------------------------------------------------*/

    public class WeeksAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> weeks;

        public WeeksAdapter(Context context, ArrayList<String> weeks) {
            super(context, R.layout.week_row_layout, weeks);
            this.context = context;
            this.weeks = weeks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.week_row_layout, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.weekTextView);
            String weekText = weeks.get(position);
            // Highlights the label for selectedWeek. With selectedWeek 3, position 2 gets the blue
            // background and every other position gets grey. Before any response selectedWeek is
            // 0, so no position matches.
            if (position == selectedWeek - 1) {
                rowView.setBackgroundColor(Color.rgb(69,111,178));
            } else {
                rowView.setBackgroundColor(Color.rgb(170, 170, 170));
            }


            textView.setText(weekText);
            return rowView;
        }
    }

}
