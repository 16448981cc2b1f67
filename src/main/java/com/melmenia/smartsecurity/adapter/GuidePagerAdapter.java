/*
 * Supplies a ViewPager with one guide page fragment per entry of the int array; only the page for
 * the final entry is flagged as last.
 */
package com.melmenia.smartsecurity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmenia.smartsecurity.fragment.guide.GuideGalleyFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private  int [] list ;
    public GuidePagerAdapter(FragmentManager fm, int [] list) {
        super(fm);
        this.list=list;
    }

    @Override
    public Fragment getItem(int position) {
        // The flag is true only at the final index, e.g. with three entries only position 2 passes
        // true.
        return GuideGalleyFragment.newInstance(list[position],list.length==position+1);
    }

    @Override
    public int getCount() {
        return list.length;
    }
}
