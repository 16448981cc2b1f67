/*
 * Builds the three main pages of a ViewPager, creating a new fragment for each position.
 * FragmentStatePagerAdapter can destroy pages that are off screen and call getItem again later to
 * recreate them.
 */
package com.melmenia.smartsecurity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melmenia.smartsecurity.fragment.door.DoorFragment;
import com.melmenia.smartsecurity.fragment.mine.MineFragment;
import com.melmenia.smartsecurity.fragment.monitor.MonitorFragment;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the number of positions handled in getItem.
     */
    public static final int COUNT = 3;
    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position){
            case 0:
                fragment = DoorFragment.newInstance();
                break;
            case 1:
                fragment = MonitorFragment.newInstance();
                break;
            case 2:
                fragment = MineFragment.newInstance();
                break;
            // Any position outside 0 to 2 falls back to the same kind of page as position 0.
            default:
                fragment = DoorFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return COUNT;
    }


}
