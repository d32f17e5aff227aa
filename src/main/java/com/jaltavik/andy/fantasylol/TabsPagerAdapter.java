/*
 * Supplies the three pages of a tabbed screen: position 0 shows matchups, 1 team management and 2
 * players, each with a matching title.
 */
package com.jaltavik.andy.fantasylol;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        // Any index outside 0 to 2 returns null; getCount keeps the pager inside that range.
        Fragment fragment = null;
        switch (index) {
            case 0:
                //Matchups fragment
                fragment = new MatchupsFragment();
                break;
            case 1:
                //Team management fragment
                fragment = new TeamManagementFragment();
                break;
            case 2:
                //Players fragment
                fragment = new PlayersFragment();
                break;
            default:

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same index order as getItem, so both switches must change together and
        // agree with getCount.
        String title = null;
        switch (position){
            case 0:
                title = "Matchups";
                break;

            case 1:
                title = "Team";
                break;

            case 2:
                title = "Players";
                break;

            default:
                break;
        }
        return title;
    }
}
