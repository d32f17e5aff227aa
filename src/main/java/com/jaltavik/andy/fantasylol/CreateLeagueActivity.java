/*
 * Builds a form for creating a league and, once it passes a local check, posts it to the server.
 * onCreate binds the views, records the chosen size through a radio-group listener, and wires a
 * minus/plus button pair for each of fourteen scoring weights. Each pair steps a double field and
 * writes the new value back into its TextView. The menu's create item runs createLeague, which
 * sends the league name, the remembered size, the public switch and the text of the fourteen value
 * TextViews, so what goes out is whatever those views show rather than the double fields. The
 * server's reply appears in a dialog, and dismissing a success dialog closes the activity.
 */
package com.jaltavik.andy.fantasylol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.apache.http.Header;

public class CreateLeagueActivity extends ActionBarActivity {

    /**
     * Dialogs and Authentication calls use this field because inside the anonymous listeners
     * "this" refers to the listener, not the activity.
     */
    Context context = this;
    EditText leagueNameEditText;
    RadioGroup sizeButtons;
    RadioButton sizeFour;
    RadioButton sizeSix;
    RadioButton sizeEight;
    /**
     * Holds the label text of the checked size button, not its id; it stays null until a size is
     * picked and is set back to null when the group reports no known selection, which createLeague
     * treats as a missing size.
     */
    private String leagueSize;
    Switch publicRoomSwitch;

    /**
     * Each of these shows one scoring weight; createLeague reads their text, not the double fields
     * below, as the values to send.
     */
    private TextView killsTextView;
    private TextView deathsTextView;
    private TextView assistsTextView;
    private TextView csTextView;
    private TextView triplesTextView;
    private TextView quadrasTextView;
    private TextView pentasTextView;
    private TextView carryTextView;
    private TextView firstBloodTextView;
    private TextView towerTextView;
    private TextView dragonTextView;
    private TextView baronTextView;
    private TextView winTextView;
    private TextView quickWinTextView;

    /**
     * Working copies of the weights that the minus/plus buttons step. They are set in
     * initializeScoreValues and copied into the matching TextView only after a click, so the view
     * text before the first click comes from the layout.
     */
    private double killValue;
    private double deathValue;
    private double assistValue;
    private double csValue;
    private double triplesValue;
    private double quadrasValue;
    private double pentasValue;
    private double carryValue;
    private double firstBloodValue;
    private double towerValue;
    private double dragonValue;
    private double baronValue;
    private double winValue;
    private double quickWinValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise those lookups find
        // nothing.
        setContentView(R.layout.activity_create_league);

        //Set up action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Create League");

        leagueNameEditText = (EditText) findViewById(R.id.leagueName);

        //Size buttons logic
        sizeButtons = (RadioGroup) findViewById(R.id.sizeButtons);
        sizeFour = (RadioButton) findViewById(R.id.sizeFour);
        sizeSix = (RadioButton) findViewById(R.id.sizeSix);
        sizeEight = (RadioButton) findViewById(R.id.sizeEight);
        // The listener receives the checked button's id; after a RadioGroup clearCheck that id is
        // -1, which falls to the default branch.
        sizeButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch(i) {
                    case R.id.sizeFour:
                        // The visible label becomes the leagueSize value that is posted, so
                        // changing a button's text in the layout changes what the server receives.
                        leagueSize = sizeFour.getText().toString();
                        break;
                    case R.id.sizeSix:
                        leagueSize = sizeSix.getText().toString();
                        break;
                    case R.id.sizeEight:
                        leagueSize = sizeEight.getText().toString();
                        break;
                    default:
                        leagueSize = null;
                }
            }
        });

        //Set score values
        initializeScoreValues();

        //Score buttons logic
        initializeButtons();

        // The switch is read only when the request is built, where it becomes public = 1 or 0.
        publicRoomSwitch = (Switch) findViewById(R.id.publicRoomSwitch);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_league, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Returns true for the create and home items, which are handled here, and defers any other
     * item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean answer = true;
        // A failed check shows a dialog and sends nothing; the form stays open until a success
        // dialog is dismissed.
        if (id == R.id.create) {
            //Check for validity of fields then start server call
            createLeague();
        }else  if (id == android.R.id.home) {
            // The up arrow closes the form without sending anything.
            this.finish();
            // Called right after finish so the exit uses these slide animations instead of the
            // default transition.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            answer =  super.onOptionsItemSelected(item);
        }
        return answer;
    }

    /**
     * Checks run in order, name first and then size, so at most one error dialog appears per tap.
     * Only when both checks pass does it build and send the request; the reply is handled later by
     * the handler overrides.
     */
    private void createLeague() {
        // Only an empty name is rejected; a name of spaces has length of at least one and passes.
        if (leagueNameEditText.getText().toString().length() < 1){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Error");
            // set dialog message
            alertDialogBuilder
                    .setMessage("Please enter a league name")
                    .setCancelable(false)
                    .setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (leagueSize == null){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Error");
            // set dialog message
            alertDialogBuilder
                    .setMessage("Please select a league size")
                    .setCancelable(false)
                    .setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else{
            // A new client is made on each tap, so tapping create twice sends two requests, and
            // each one shows its own dialog.
            AsyncHttpClient client = new AsyncHttpClient();
            // The auth key goes in a request header, while the user id goes as a form parameter;
            // both come from Authentication for this context.
            client.addHeader("AuthKey", Authentication.getAuthKey(context));
            RequestParams params = new RequestParams();
            params.put("userID", Authentication.getUserID(context));
            params.put("leagueName", leagueNameEditText.getText().toString());
            params.put("leagueSize", leagueSize);
            // Sent as the integer 1 or 0 rather than as a boolean.
            if (publicRoomSwitch.isChecked()) {
                params.put("public", 1);
            } else {
                params.put("public", 0);
            }
            // Weights are sent as their displayed strings, for example "2.5" after one plus tap on
            // kills from 2.0. The Locale.US formatting in the button handlers keeps the decimal
            // separator a dot in that text.
            params.put("kills", killsTextView.getText().toString());
            params.put("deaths", deathsTextView.getText().toString());
            params.put("assists", assistsTextView.getText().toString());
            params.put("cs", csTextView.getText().toString());
            params.put("triples", triplesTextView.getText().toString());
            params.put("quadras", quadrasTextView.getText().toString());
            params.put("pentas", pentasTextView.getText().toString());
            params.put("playerCarry", carryTextView.getText().toString());
            params.put("firstBloods", firstBloodTextView.getText().toString());
            params.put("towers", towerTextView.getText().toString());
            params.put("dragons", dragonTextView.getText().toString());
            params.put("barons", baronTextView.getText().toString());
            params.put("wins", winTextView.getText().toString());
            params.put("quickWin", quickWinTextView.getText().toString());
            // createLeague returns as soon as the post is started; one of the overrides below runs
            // later with the reply.
            client.post(Constants.registerLeagueURL, params, new JsonTextFailureHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseData) {
                    // Create AlertDialog
                    new AlertDialog.Builder(context)
                            .setTitle("Success!")
                            .setMessage("League Created")
                            .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // finish here closes the activity, because the dialog listener
                                    // has no finish method of its own.
                                    finish();
                                }} ).show();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    // A plain-text "League Created" reply still means success.
                    if ("League Created".equals(responseString)) {
                        // Create AlertDialog
                        new AlertDialog.Builder(context)
                                .setTitle("Success!")
                                .setMessage("League Created")
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }} ).show();
                        // Else, create an error message
                    } else{
                        //Initialize AlertDialog
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage(responseString)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    } }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            });
        }
    }

    /**
     * Sets the fourteen starting weights, for example kills 2.0 and cs 0.01, and looks up the
     * TextViews that show them; it does not write these numbers into the views.
     */
    private void initializeScoreValues(){
        killValue = 2.0;
        deathValue = 0.5;
        assistValue = 1.5;
        // cs is the only weight stepped by 0.01 and shown with two decimals; every other weight
        // steps by 0.5 and shows one decimal.
        csValue = 0.01;
        triplesValue = 2.0;
        quadrasValue = 5.0;
        pentasValue = 10.0;
        carryValue = 2.0;
        firstBloodValue = 2.0;
        towerValue = 1.0;
        dragonValue = 1.0;
        baronValue = 2.0;
        winValue = 3.0;
        quickWinValue = 2.0;

        // These ids must exist in activity_create_league, the layout set in onCreate, or
        // findViewById returns null and the later setText or getText calls fail.
        killsTextView = (TextView) findViewById(R.id.killsValueTextView);
        deathsTextView = (TextView) findViewById(R.id.deathsValueTextView);
        assistsTextView = (TextView) findViewById(R.id.assistsValueTextView);
        csTextView = (TextView) findViewById(R.id.csValueTextView);
        triplesTextView = (TextView) findViewById(R.id.triplesValueTextView);
        quadrasTextView = (TextView) findViewById(R.id.quadrasValueTextView);
        pentasTextView = (TextView) findViewById(R.id.pentasValueTextView);
        carryTextView = (TextView) findViewById(R.id.carryValueTextView);
        firstBloodTextView = (TextView) findViewById(R.id.firstBloodsValueTextView);
        towerTextView = (TextView) findViewById(R.id.towerValueTextView);
        dragonTextView = (TextView) findViewById(R.id.dragonsValueTextView);
        baronTextView = (TextView) findViewById(R.id.baronsValueTextView);
        winTextView = (TextView) findViewById(R.id.winsValueTextView);
        quickWinTextView = (TextView) findViewById(R.id.earlyWinValueTextView);
    }

    /**
     * Wires a minus and a plus button for each weight. Every pair follows the same rule: minus
     * acts only while the value is above 0, plus acts only while it is below the cap (20, or 1 for
     * cs), and each accepted click rewrites the matching TextView.
     */
    private void initializeButtons(){
        Button killMinusButton = (Button) findViewById(R.id.killsMinusButton);
        killMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps of 0.5 from a multiple of 0.5 are exact in binary, so the guard stops at
                // exactly 0.0: from 0.5 one tap gives 0.0, and the next tap is ignored.
                if (killValue > 0){
                    killValue = killValue - .5;
                    // Locale.US keeps a dot as the decimal separator whatever the device language;
                    // this text is what createLeague sends.
                    killsTextView.setText(String.format(Locale.US, "%.1f", killValue));
                }
            }
        });
        Button killPlusButton = (Button) findViewById(R.id.killsPlusButton);
        killPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs before the add, so 19.5 becomes 20.0 and further taps are
                // ignored; the highest value is 20.0, not 20.5.
                if (killValue < 20){
                    killValue = killValue + .5;
                    killsTextView.setText(String.format(Locale.US, "%.1f", killValue));
                }
            }
        });

        Button deathMinusButton = (Button) findViewById(R.id.deathsMinusButton);
        deathMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like kills, deaths stays within 0 to 20 and is stored here as a positive number.
                if (deathValue > 0){
                    deathValue = deathValue - .5;
                    deathsTextView.setText(String.format(Locale.US, "%.1f", deathValue));
                }
            }
        });
        Button deathPlusButton = (Button) findViewById(R.id.deathsPlusButton);
        deathPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deaths starts at 0.5, so 39 plus taps reach the 20.0 cap.
                if (deathValue < 20){
                    deathValue = deathValue + .5;
                    deathsTextView.setText(String.format(Locale.US, "%.1f", deathValue));
                }
            }
        });

        Button assistMinusButton = (Button) findViewById(R.id.assistsMinusButton);
        assistMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assists starts at 1.5, so three minus taps bring it to 0.0.
                if (assistValue > 0){
                    assistValue = assistValue - .5;
                    assistsTextView.setText(String.format(Locale.US, "%.1f", assistValue));
                }
            }
        });
        Button assistPlusButton = (Button) findViewById(R.id.assistsPlusButton);
        assistPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assistValue < 20){
                    assistValue = assistValue + .5;
                    assistsTextView.setText(String.format(Locale.US, "%.1f", assistValue));
                }
            }
        });

        Button csMinusButton = (Button) findViewById(R.id.csMinusButton);
        csMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (csValue > 0){
                    // Rounding to hundredths after each step keeps repeated 0.01 steps from
                    // drifting. From 0.01, one tap gives round(0.0) / 100 = 0.0, and the guard
                    // then blocks further taps.
                    csValue = Math.round((csValue - .01) * 100) / 100.0;
                    // Two decimals make each 0.01 step visible; with one decimal, both 0.01 and
                    // 0.02 would show as 0.0.
                    csTextView.setText(String.format(Locale.US, "%.2f", csValue));
                }
            }
        });
        Button csPlusButton = (Button) findViewById(R.id.csPlusButton);
        csPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (csValue < 1){
                    // The cap is 1: from 0.99 a tap gives round(100.0) / 100 = 1.0, after which
                    // csValue < 1 is false. Without the rounding, summed 0.01 steps could land
                    // just under 1 and allow one step past it.
                    csValue = Math.round((csValue + .01) * 100) / 100.0;
                    csTextView.setText(String.format(Locale.US, "%.2f", csValue));
                }
            }
        });

        Button triplesMinusButton = (Button) findViewById(R.id.triplesMinusButton);
        triplesMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Triples, quadras and pentas use the same 0.5 step and 0 to 20 range, though they
                // start at different weights (2.0, 5.0 and 10.0).
                if (triplesValue > 0){
                    triplesValue = triplesValue - .5;
                    triplesTextView.setText(String.format(Locale.US, "%.1f", triplesValue));
                }
            }
        });
        Button triplesPlusButton = (Button) findViewById(R.id.triplesPlusButton);
        triplesPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (triplesValue < 20){
                    triplesValue = triplesValue + .5;
                    triplesTextView.setText(String.format(Locale.US, "%.1f", triplesValue));
                }
            }
        });

        Button quadrasMinusButton = (Button) findViewById(R.id.quadrasMinusButton);
        quadrasMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quadras starts at 5.0, so ten minus taps reach 0.0.
                if (quadrasValue > 0){
                    quadrasValue = quadrasValue - .5;
                    quadrasTextView.setText(String.format(Locale.US, "%.1f", quadrasValue));
                }
            }
        });
        Button quadrasPlusButton = (Button) findViewById(R.id.quadrasPlusButton);
        quadrasPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quadrasValue < 20){
                    quadrasValue = quadrasValue + .5;
                    quadrasTextView.setText(String.format(Locale.US, "%.1f", quadrasValue));
                }
            }
        });

        Button pentasMinusButton = (Button) findViewById(R.id.pentasMinusButton);
        pentasMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pentasValue > 0){
                    pentasValue = pentasValue - .5;
                    pentasTextView.setText(String.format(Locale.US, "%.1f", pentasValue));
                }
            }
        });
        Button pentasPlusButton = (Button) findViewById(R.id.pentasPlusButton);
        pentasPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pentas starts at 10.0, so twenty plus taps reach the 20.0 cap.
                if (pentasValue < 20){
                    pentasValue = pentasValue + .5;
                    pentasTextView.setText(String.format(Locale.US, "%.1f", pentasValue));
                }
            }
        });

        Button carryMinusButton = (Button) findViewById(R.id.carryMinusButton);
        carryMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // carryValue is shown in carryTextView, whose text is posted under the key
                // playerCarry.
                if (carryValue > 0){
                    carryValue = carryValue - .5;
                    carryTextView.setText(String.format(Locale.US, "%.1f", carryValue));
                }
            }
        });
        Button carryPlusButton = (Button) findViewById(R.id.carryPlusButton);
        carryPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carryValue < 20){
                    carryValue = carryValue + .5;
                    carryTextView.setText(String.format(Locale.US, "%.1f", carryValue));
                }
            }
        });

        Button firstBloodMinusButton = (Button) findViewById(R.id.firstBloodsMinusButton);
        firstBloodMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first-blood weight is posted under the plural key firstBloods.
                if (firstBloodValue > 0){
                    firstBloodValue = firstBloodValue - .5;
                    firstBloodTextView.setText(String.format(Locale.US, "%.1f", firstBloodValue));
                }
            }
        });
        Button firstBloodPlusButton = (Button) findViewById(R.id.firstBloodsPlusButton);
        firstBloodPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firstBloodValue < 20){
                    firstBloodValue = firstBloodValue + .5;
                    firstBloodTextView.setText(String.format(Locale.US, "%.1f", firstBloodValue));
                }
            }
        });

        Button towerMinusButton = (Button) findViewById(R.id.towersMinusButton);
        towerMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tower starts at 1.0, so two minus taps reach 0.0; its text is posted under the
                // key towers.
                if (towerValue > 0){
                    towerValue = towerValue - .5;
                    towerTextView.setText(String.format(Locale.US, "%.1f", towerValue));
                }
            }
        });
        Button towerPlusButton = (Button) findViewById(R.id.towersPlusButton);
        towerPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (towerValue < 20){
                    towerValue = towerValue + .5;
                    towerTextView.setText(String.format(Locale.US, "%.1f", towerValue));
                }
            }
        });

        Button dragonMinusButton = (Button) findViewById(R.id.dragonsMinusButton);
        dragonMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dragon weight is posted under the key dragons and follows the same 0 to 20
                // range.
                if (dragonValue > 0){
                    dragonValue = dragonValue - .5;
                    dragonTextView.setText(String.format(Locale.US, "%.1f", dragonValue));
                }
            }
        });
        Button dragonPlusButton = (Button) findViewById(R.id.dragonsPlusButton);
        dragonPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dragonValue < 20){
                    dragonValue = dragonValue + .5;
                    dragonTextView.setText(String.format(Locale.US, "%.1f", dragonValue));
                }
            }
        });

        Button baronMinusButton = (Button) findViewById(R.id.baronsMinusButton);
        baronMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baronValue > 0){
                    baronValue = baronValue - .5;
                    baronTextView.setText(String.format(Locale.US, "%.1f", baronValue));
                }
            }
        });
        Button baronPlusButton = (Button) findViewById(R.id.baronsPlusButton);
        baronPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Baron starts at 2.0, so 36 plus taps reach the 20.0 cap.
                if (baronValue < 20){
                    baronValue = baronValue + .5;
                    baronTextView.setText(String.format(Locale.US, "%.1f", baronValue));
                }
            }
        });

        Button winMinusButton = (Button) findViewById(R.id.winsMinusButton);
        winMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The win weight starts highest among the 0.5-step weights after pentas and
                // quadras, at 3.0; its text is posted under the key wins.
                if (winValue > 0){
                    winValue = winValue - .5;
                    winTextView.setText(String.format(Locale.US, "%.1f", winValue));
                }
            }
        });
        Button winPlusButton = (Button) findViewById(R.id.winsPlusButton);
        winPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (winValue < 20){
                    winValue = winValue + .5;
                    winTextView.setText(String.format(Locale.US, "%.1f", winValue));
                }
            }
        });


        // The earlyWin buttons drive quickWinValue and quickWinTextView, whose text is posted
        // under the key quickWin.
        Button quickWinMinusButton = (Button) findViewById(R.id.earlyWinMinusButton);
        quickWinMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quickWinValue > 0){
                    quickWinValue = quickWinValue - .5;
                    quickWinTextView.setText(String.format(Locale.US, "%.1f", quickWinValue));
                }
            }
        });
        Button quickWinPlusButton = (Button) findViewById(R.id.earlyWinPlusButton);
        quickWinPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cap rule as the other 0.5-step weights: from 2.0, 36 taps reach 20.0, and
                // the next tap is ignored.
                if (quickWinValue < 20){
                    quickWinValue = quickWinValue + .5;
                    quickWinTextView.setText(String.format(Locale.US, "%.1f", quickWinValue));
                }
            }
        });
    }
}
