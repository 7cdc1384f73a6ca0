/*
 * Shows one page at a time from a PagerAdapter by replacing the fragment in a container. It slides
 * in from the end when moving forward and from the start when moving back. setAdapter must come
 * first: it stores the adapter the pages come from and shows page 0. Each page change goes onto
 * the back stack.
 */
package com.jaldazo.healthcare.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;

public class FragmentsPager implements IFragmentPager {

    private FragmentManager mFragmentManager;
    private PagerAdapter mPagerAdapter;
    /**
     * Index of the page shown now; starts at 0 and is set to -1 by setAdapter.
     */
    private int mCurrentItem;
    private ViewGroup mContainer;

    public FragmentsPager(FragmentManager fm, ViewGroup container) {
        mFragmentManager = fm;
        mContainer = container;
    }

    @Override
    public void setCurrentItem(int currentItem, boolean setEndTransition) {
        // Asking for the page already shown does nothing; before setAdapter, the initial 0 makes a
        // request for page 0 a no-op.
        if (currentItem == mCurrentItem)
            return;
        // The adapter supplies the fragment for this position within the container.
        Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mContainer, currentItem);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // A higher index slides in from the end, a lower one from the start.
        if (currentItem > mCurrentItem) {
            ft.setCustomAnimations(R.anim.slide_in_from_end, R.anim.slide_out_from_start);
        } else {
            ft.setCustomAnimations(R.anim.slide_in_from_start, R.anim.slide_out_from_end);
        }
        mCurrentItem = currentItem;
        ft.addToBackStack(null);
        // The container must have an id, because replace targets it by that id.
        ft.replace(mContainer.getId(), fragment).commit();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mPagerAdapter = adapter;
        // No page is shown yet, so the first page differs from the current one and is shown.
        mCurrentItem = -1;
        setCurrentItem(0, true);
    }

    @Override
    public void setPagingEnabled(boolean b) {

    }
}
