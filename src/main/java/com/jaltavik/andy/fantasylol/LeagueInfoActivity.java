/*
 * Shows one league as swipeable tabs, with the league taken from the Intent that started the
 * screen. Its options menu leads to pending trades or back. The league's ID, name and split are
 * read from extras in onCreate, and the ID and name are passed on when the trades screen opens.
 */
package com.jaltavik.andy.fantasylol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class LeagueInfoActivity extends ActionBarActivity {
    long leagueID;
    String leagueName;
    int split;
    TextView notificationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing leagueID extra gives 0, and a missing split gives 1.
        leagueID = intent.getLongExtra("leagueID", 0);
        leagueName = intent.getStringExtra("leagueName");
        split = intent.getIntExtra("split", 1);
        setTitle(leagueName);

        notificationText = (TextView) findViewById(R.id.notificationText);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        // Callers pick the opening tab with the currentTab extra; without it, the first tab (index
        // 0) shows.
        viewPager.setCurrentItem(intent.getIntExtra("currentTab", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.league_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.pendingTrades) {
            Intent intent = new Intent(this, PendingTradesActivity.class);
            intent.putExtra("leagueID", leagueID);
            intent.putExtra("leagueName", leagueName);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            // Finishing after starting the trades screen takes this screen off the back stack, so
            // Back from trades does not return here.
            finish();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
