package com.mivitec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments. setFragments swaps in new instances: the old ones
 * are removed from the FragmentManager so the pager creates the new ones.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fm;
    private ArrayList<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : this.fragments) {
            if (!fragments.contains(f) && f.getFragmentManager() == fm) {
                ft.remove(f);
            }
        }
        ft.commitNowAllowingStateLoss();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Fragments dropped by setFragments are already removed; detaching them again would
        // bring them back into the FragmentManager.
        if (fragments.contains(object)) {
            super.destroyItem(container, position, object);
        }
    }
}
