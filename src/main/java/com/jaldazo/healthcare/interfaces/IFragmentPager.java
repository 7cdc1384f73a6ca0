/*
 * Paging controls a pager exposes: swipe toggling, adapter binding and page selection.
 */
package com.jaldazo.healthcare.interfaces;

import android.support.v4.view.PagerAdapter;

public interface IFragmentPager {
    void setPagingEnabled(boolean pagingEnabled);
    void setAdapter(PagerAdapter adapter);
    void setCurrentItem(int position, boolean smooth);
}
