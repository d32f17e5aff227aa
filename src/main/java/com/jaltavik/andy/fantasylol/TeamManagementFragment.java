/*
 * Shows the user's team in a league as a list of roster slots, one row per slot, filled from a
 * server response fetched when the view is created. The view creation step builds the list over an
 * empty roles list, shows a spinner and posts the request. On success the response is stored in
 * teamInfo, the ten slot names are added, and the adapter renders each row by looking up that
 * slot's player object in teamInfo. Tapping a row opens BenchingActivity for that slot, passing
 * the league details from the host LeagueInfoActivity and the whole team JSON as a string.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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

public class TeamManagementFragment extends Fragment {

    RelativeLayout rl;
    ProgressBar progressBar;
    ListView teamListView;
    /**
     * Stays null until the request succeeds; because rolesList is empty until then, no row is
     * drawn and getView never reads it while null.
     */
    JSONObject teamInfo = null;
    /**
     * Doubles as the adapter's backing list and as the set of keys looked up in teamInfo, so its
     * order fixes which row shows which slot.
     */
    ArrayList<String> rolesList = new ArrayList<String>();
    TeamManagementAdapter teamManagementAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_management, container, false);

        rl = (RelativeLayout)rootView.findViewById(R.id.teamManagementFragment);

        // The adapter keeps a reference to rolesList itself, so later changes to that list show up
        // after notifyDataSetChanged.
        teamManagementAdapter = new TeamManagementAdapter(getActivity(), rolesList);

        teamListView = (ListView)rootView.findViewById(R.id.teamManagementList);
        teamListView.setAdapter(teamManagementAdapter);
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity is cast to LeagueInfoActivity to read the league fields, so
                // this fragment only works inside that activity.
                Intent i = new Intent(getActivity(), BenchingActivity.class);
                i.putExtra("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
                i.putExtra("leagueName", ((LeagueInfoActivity)getActivity()).leagueName);
                i.putExtra("split", ((LeagueInfoActivity)getActivity()).split);
                i.putExtra("teamInfo", teamInfo.toString());
                // Row positions map to the same names, in the same order, that fillRolesList adds;
                // position 7, for example, sends "SubOne".
                switch (position){
                    case 0:i.putExtra("role", "Top");
                        break;
                    case 1:i.putExtra("role", "Jungle");
                        break;
                    case 2:i.putExtra("role", "Mid");
                        break;
                    case 3:i.putExtra("role", "ADC");
                        break;
                    case 4:i.putExtra("role", "Support");
                        break;
                    case 5:i.putExtra("role", "Team");
                        break;
                    case 6:i.putExtra("role", "Flex");
                        break;
                    case 7:i.putExtra("role", "SubOne");
                        break;
                    case 8:i.putExtra("role", "SubTwo");
                        break;
                    case 9:i.putExtra("role", "SubThree");
                        break;
                }
                startActivity(i);
                // Finishing the host activity removes this screen, so coming back from
                // BenchingActivity means starting the league screen again.
                getActivity().finish();
            }
        });

        // The spinner goes on before the request starts and is taken off by either callback.
        showProgressBar();
        getTeamInfo();

        return rootView;
    }

    /**
     * Adds all ten slots with no duplicate check, so callers clear the list first; these names are
     * both row labels and keys into teamInfo.
     */
    private void fillRolesList(){
        rolesList.add("Top");
        rolesList.add("Jungle");
        rolesList.add("Mid");
        rolesList.add("ADC");
        rolesList.add("Support");

        rolesList.add("Team");
        rolesList.add("Flex");
        rolesList.add("SubOne");
        rolesList.add("SubTwo");
        rolesList.add("SubThree");
    }

    private void getTeamInfo(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userID", Authentication.getUserID(getActivity()));
        params.put("leagueID", ((LeagueInfoActivity)getActivity()).leagueID);
        params.put("split", ((LeagueInfoActivity)getActivity()).split);

        client.addHeader("AuthKey", Authentication.getAuthKey(getActivity()));
        client.post(Constants.getTeamManagementInfoURL, params, new JsonTextFailureHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Clearing before refilling keeps the list at exactly ten entries.
                rolesList.clear();
                teamInfo = response;
                fillRolesList();
                // teamInfo is set before the list is refilled, so every row drawn after this call
                // finds its data.
                teamManagementAdapter.notifyDataSetChanged();
                hideProgressBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Error", responseString);
                // The request can finish after the fragment has left its activity; with no
                // activity there is nothing to show a dialog in.
                if (getActivity() == null) {
                    return;
                }
                // The dialog shows the server's raw response text as its message.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage(responseString)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                hideProgressBar();
            }
        });
    }

    public class TeamManagementAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> roles;

        public TeamManagementAdapter(Context context, ArrayList<String> values) {
            super(context, R.layout.team_management_row_layout, values);
            this.context = context;
            this.roles = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.team_management_row_layout, parent, false);
            // The slot name is used unchanged as the key; SubOne, SubTwo and SubThree are only
            // shortened to "Sub" for display afterwards.
            String role = roles.get(position);
            try {
                JSONObject playerInfo = teamInfo.getJSONObject(role);
                if(role.equals("SubOne") || role.equals("SubTwo") || role.equals("SubThree")){
                    role = "Sub";
                }

                TextView playerNameTextView = (TextView)rowView.findViewById(R.id.playerNameTextView);
                playerNameTextView.setText(playerInfo.getString("playerName"));

                TextView teamTextView = (TextView)rowView.findViewById(R.id.teamTextView);
                teamTextView.setText(playerInfo.getString("playerTeam"));

                TextView roleTextView = (TextView)rowView.findViewById(R.id.roleTextView);
                roleTextView.setText(role);

                TextView prevWeekTextView = (TextView)rowView.findViewById(R.id.prevWeekTextView);
                // Two decimals are always shown, so 12.5 points reads "Prev Week: 12.50pts".
                prevWeekTextView.setText(String.format("Prev Week: %.2fpts", playerInfo.getDouble("points")));

                JSONArray nextWeekMatches = playerInfo.getJSONArray("UpcomingMatches");
                String nextWeekString = "Next Week: ";
                // Joins the matches with ", " and no trailing comma: ["A", "B"] gives "Next Week:
                // A, B", and an empty array gives just "Next Week: ".
                for(int i = 0; i < nextWeekMatches.length(); i++){
                    String current = nextWeekMatches.getString(i);
                    if(i < nextWeekMatches.length()-1){
                        nextWeekString += current + ", ";
                    } else {
                        nextWeekString += current;
                    }
                }

                TextView nextWeekTextView = (TextView)rowView.findViewById(R.id.nextWeekTextView);
                nextWeekTextView.setText(nextWeekString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rowView;
        }
    }

    /**
     * Centers a large spinner over the fragment's root layout held in rl.
     */
    private void showProgressBar(){
        progressBar = new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar.setLayoutParams(params);
        rl.addView(progressBar);
    }

    /**
     * Clears rl along with the spinner, so a second call does nothing; rl is used for nothing else
     * in this class.
     */
    private void hideProgressBar(){
        if(rl != null) {
            rl.removeView(progressBar);
            rl = null;
            progressBar = null;
        }
    }

}
