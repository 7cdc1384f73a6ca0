package com.jaldazo.healthcare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments. getItem hands out the array's own instances, so
 * callers keep working with the same fragments they passed in.
 */
public class GenericFragmentsAdapter extends FragmentPagerAdapter {

    private Fragment[] mFragments;

    public GenericFragmentsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setFragments(Fragment[] fragments) {
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
