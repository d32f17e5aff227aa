/*
 * Lists every player in a league split, highest points first, with a search box that narrows the
 * list; tapping a row opens a detail screen. The host must be LeagueInfoActivity, because its
 * leagueID, leagueName and split fields are read through casts. onCreateView binds the adapter to
 * playersList, shows a spinner and requests all players. On success the raw array is kept in
 * arrayOfPlayers as the unfiltered source, and its objects are copied into playersList and sorted.
 * Each search edit rebuilds playersList from arrayOfPlayers. A tap sends entries with role "Team"
 * to TeamDetailsActivity and all others to PlayerDetailsActivity, then finishes the host.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersFragment extends Fragment {

    /**
     * This is the list the adapter shows. It is always cleared and refilled in place, never
     * replaced, so the adapter's reference to it stays valid.
     */
    private ArrayList<JSONObject> playersList;
    PlayersListAdapter playersListAdapter;
    ListView playersListView;

    ProgressBar progressBar;
    /**
     * Root layout that hosts the spinner. hideProgressBar sets this field to null.
     */
    RelativeLayout rl;
    /**
     * Holds the full result of the last successful load. It is null until then, and searching does
     * nothing while it is null.
     */
    JSONArray arrayOfPlayers;

    public PlayersFragment() {
        playersList = new ArrayList<JSONObject>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_players, container, false);

        rl = (RelativeLayout) rootView.findViewById(R.id.playersFragment);

        playersListAdapter = new PlayersListAdapter(getActivity(), playersList);

        playersListView = (ListView)rootView.findViewById(R.id.playersListView);
        playersListView.setAdapter(playersListAdapter);
        playersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes playersList, which is already filtered and sorted, so the tap
                // resolves to the entry shown in that row.
                JSONObject player = playersList.get(position);

                // If "role" is missing, role stays an empty string, so the check below takes the
                // player branch instead of failing on null.
                String role = "";

                Intent intent;
                try {
                    role = player.getString("role");
                } catch ( JSONException e) {
                    e.printStackTrace();
                }
                // The match is exact and case-sensitive. Any other role, including a missing one,
                // opens PlayerDetailsActivity.
                if(role.equals("Team")) {
                    intent = new Intent(getActivity(), TeamDetailsActivity.class);

                    try {
                        // If playerID or playerName is missing, the extras after it are not added,
                        // but the Activity is still started below.
                        intent.putExtra("playerID", player.getInt("playerID"));
                        intent.putExtra("playerName", player.getString("playerName"));
                        intent.putExtra("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
                        intent.putExtra("leagueName", ((LeagueInfoActivity)getActivity()).leagueName);
                        intent.putExtra("split", ((LeagueInfoActivity)getActivity()).split);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    intent = new Intent(getActivity(), PlayerDetailsActivity.class);

                    try {
                        intent.putExtra("playerID", player.getInt("playerID"));
                        intent.putExtra("playerName", player.getString("playerName"));
                        intent.putExtra("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
                        intent.putExtra("leagueName", ((LeagueInfoActivity)getActivity()).leagueName);
                        intent.putExtra("split", ((LeagueInfoActivity)getActivity()).split);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(intent);
                // The host is finished here, so leaving the detail screen relies on that screen
                // starting a new LeagueInfoActivity.
                getActivity().finish();
            }
        });
        showProgressBar();
        // Runs each time the view is created, so a recreated view requests the list again.
        getAllPlayers();

        EditText searchEditText = (EditText)rootView.findViewById(R.id.searchTextField);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Before the first successful load there is nothing to filter, so typing changes
                // nothing.
                if(arrayOfPlayers != null) {
                    // Filtering runs on every keystroke and always starts from the full array.
                    // Typing "mi" keeps entries whose name, team or role contains "mi" in any
                    // letter case.
                    filterPlayersList(playersList, charSequence.toString());
                    playersListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return rootView;
    }

    private void getAllPlayers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Both casts throw ClassCastException if the host is not LeagueInfoActivity.
        params.put("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
        params.put("split", ((LeagueInfoActivity)getActivity()).split);

        client.get(Constants.getAllPlayersURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                arrayOfPlayers = jsonArray;
                // The list is cleared before it is filled, so a repeated load does not duplicate
                // rows.
                playersList.clear();
                for(int i = 0; i < jsonArray.length(); i++) {
                    try {
                        playersList.add(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Points order is applied here, when the list is loaded from the server, and
                // again after each search.
                Collections.sort(playersList, new PlayerScoreJSONComparator());
                playersListAdapter.notifyDataSetChanged();
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.d("Error", response);
                // The response can arrive after the fragment is detached. In that case getActivity
                // is null and no dialog is shown.
                if (getActivity() == null) {
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage(response)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                hideProgressBar();
            }
        });
    }

    private void showProgressBar() {
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(params);
        rl.addView(progressBar);
    }

    private void hideProgressBar() {
        // The check makes a second call do nothing. After the first call rl is null.
        if(rl != null) {
            rl.removeView(progressBar);
            rl = null;
            progressBar=null;
        }
    }

    /**
     * The parameter hides the field of the same name. The list passed in is emptied and refilled
     * with the same JSONObject instances that are held in arrayOfPlayers, in points order.
     */
    private void filterPlayersList(ArrayList<JSONObject> playersList, String searchText) {
        playersList.clear();

        for(int i = 0; i < arrayOfPlayers.length(); i++) {
            try {
                // An empty search matches every entry, because contains("") is always true, so
                // clearing the box restores the full list.
                String searchString = searchText.toLowerCase();

                JSONObject tempPlayer = arrayOfPlayers.getJSONObject(i);

                // All three keys must be present. An entry missing any of them is logged and left
                // out of the results.
                String playerName = tempPlayer.getString("playerName");
                playerName = playerName.toLowerCase();

                String playerTeam = tempPlayer.getString("playerTeam");
                playerTeam = playerTeam.toLowerCase();

                String playerRole = tempPlayer.getString("role");
                playerRole = playerRole.toLowerCase();

                if(playerName.contains(searchString) || playerTeam.contains(searchString) || playerRole.contains(searchString)) {
                    playersList.add(tempPlayer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(playersList, new PlayerScoreJSONComparator());
    }

    //Array List adapter

    public class PlayersListAdapter extends ArrayAdapter<JSONObject> {

        private final Context context;
        private final ArrayList<JSONObject> players;
        public PlayersListAdapter(Context context, ArrayList<JSONObject> players) {
            super(context, R.layout.players_row_layout, players);
            this.context = context;
            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.players_row_layout, parent, false);

            JSONObject player = players.get(position);

            // If a key is missing, the fields after it keep the layout's default text.
            try {
                TextView playerNameTextView = (TextView) rowView.findViewById(R.id.playerNameTextView);
                playerNameTextView.setText(player.getString("playerName"));

                TextView teamTextView = (TextView) rowView.findViewById(R.id.teamTextView);
                teamTextView.setText(player.getString("playerTeam"));

                TextView roleTextView = (TextView) rowView.findViewById(R.id.roleTextView);
                roleTextView.setText(player.getString("role"));

                TextView prevWeekTextView = (TextView) rowView.findViewById(R.id.prevWeekTextView);

                // 8 points are shown as "Prev Week: 8.00pts".
                prevWeekTextView.setText(String.format("Prev Week: %.2fpts", player.getDouble("points")));

            } catch (JSONException e) {

            }

            return rowView;
        }
    }

    // Sorts players by points, highest first
    private class PlayerScoreJSONComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            double valA = 0;
            double valB = 0;

            try {
                // has() covers a missing key, but a non-numeric value still throws. The values
                // read before it keep their numbers, and that value and any not yet read stay 0.
                valA = a.has("points") ? a.getDouble("points") : 0;
                valB = b.has("points") ? b.getDouble("points") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Orders from high to low: a=12.5 and b=8.0 returns -1, so a comes first. An entry
            // without points counts as 0.
            return valA > valB ? -1 : valA < valB ? 1 : 0;
        }
    }
}
