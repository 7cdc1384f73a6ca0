/*
 * Extends a ViewPager so that swiping can be turned on and off, and defines the tapping tasks that
 * go with it. While paging is disabled, both touch handlers return false without reaching the
 * pager. Each TappingBy constant carries its task layout id, and the static arrays are indexed by
 * ordinal(), so their order must match the order of the constants. Each constant also holds
 * mutable progress: a Tapping record, a refusal count saved to preferences under tag plus ordinal,
 * and a just-completed flag. Because enum constants are single instances, this state is shared by
 * all code that uses them.
 */
package com.jaldazo.healthcare.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.interfaces.InfoHolder;

import healthcare.jaldazo.com.models.Tapping;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

/**
 * This class is custom extension of {@link ViewPager} whose swiping can be switched on and off.
 */
public class SwipeManagedViewPager extends ViewPager implements IFragmentPager {

  private boolean isPagingEnabled = true;

  public SwipeManagedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // The && short-circuits, so when paging is disabled the pager never sees the event and starts
    // no drag.
    return this.isPagingEnabled && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Returning false here leaves the gesture to child views instead of taking it for a swipe.
    return this.isPagingEnabled && super.onInterceptTouchEvent(event);
  }

  @Override public void setPagingEnabled(boolean enabled) {
    this.isPagingEnabled = enabled;
  }

  /**
   * Tapping tasks switched by rightFinger rightNail leftFinger leftNail;
   * each constant holds the id of its task layout
   * @see #mTapping
   * @see #getTaskLayoutId
   */
  public enum TappingBy implements InfoHolder {
    RIGHT_FINGER(R.id.ATPL_right_finger),
    RIGHT_NAIL(R.id.ATPL_right_nail),
    LEFT_FINGER(R.id.ATPL_left_finger),
    LEFT_NAIL(R.id.ATPL_left_nail);

    /**
     * Order matches the constants, and resetTapping picks the name by ordinal.
     */
    public static final String[] NAMES = {"FingerTappingRight", "NailTappingRight", "FingerTappingLeft", "NailTappingLeft"};
    public static final int[] MOVIES = {R.raw.egg, R.raw.champain, R.raw.smile, R.raw.bucket_floor};
    public static final int[] LAST_PICTURES = {R.drawable.ic_egg, R.drawable.ic_champagne, R.drawable.ic_smile, R.drawable.ic_backet};
    public static final int[] IMAGE_RESOURCES = {
        R.drawable.ic_finger_right,
        R.drawable.ic_nail_right,
        R.drawable.ic_finger_left,
        R.drawable.ic_nail_left,
    };
    public static final int[] TITLE_RESOURCES = {
        R.string.right_finger,
        R.string.right_nail,
        R.string.left_finger,
        R.string.left_nail,
    };
    public static final int[] CONTENT_RESOURCES = {
        R.string.tap_with_right_finger,
        R.string.tap_with_right_nail,
        R.string.tap_with_left_finger,
        R.string.tap_with_left_nail,
    };

    private int taskLayoutId;
    private boolean isJustCompleted;
    /**
     * isNotRefusedTwice becomes false from 2 on, for example after two incrementRefusedTimes calls
     * starting from 0.
     */
    private int refusedTimes = 0;
    /**
     * Starts without a name; only resetTapping assigns one from NAMES.
     */
    private Tapping mTapping = new Tapping();

    TappingBy(int taskLayoutId) {
      this.taskLayoutId = taskLayoutId;
    }

    public int getTaskLayoutId() {
      return taskLayoutId;
    }

    @Override public InfoHolder[] getAllMembers() {
      return values();
    }

    @Override public boolean isJustCompleted() {
      return this.isJustCompleted;
    }

    @Override public void incrementRefusedTimes(ALSPreferencesManager preferencesManager, String tag) {
      ++refusedTimes;
      // The key is tag plus ordinal, so with tag "t" LEFT_FINGER is saved under "t2".
      preferencesManager.putIntSharedPreference(tag + ordinal(), refusedTimes);
    }

    @Override public void setRefusedTimes(int number, ALSPreferencesManager preferencesManager, String tag) {
      this.refusedTimes = number;
      preferencesManager.putIntSharedPreference(tag + ordinal(), refusedTimes);
    }

    @Override public boolean isNotRefusedTwice() {
      return refusedTimes < 2;
    }

    @Override public boolean isStarted() {
      // Started means the record holds more than zero taps.
      return mTapping.getTimes()>0;
    }

    @Override public void setDoneTimes(int times) {
      this.mTapping.setTimes(times);
    }

    public int getDoneTimes() {
      return this.mTapping.getTimes();
    }

    @Override public void setJustCompleted(boolean justCompleted) {
      this.isJustCompleted = justCompleted;
    }

    @Override public String toString() {
      // For example, RIGHT_FINGER becomes "right finger".
      return super.toString().replace('_', ' ').toLowerCase();
    }

    public Tapping getTapping() {
      return mTapping;
    }

    public void resetTapping() {
      // This replaces the record rather than clearing it, so a Tapping returned earlier by
      // getTapping keeps its old data.
      this.mTapping = new Tapping();
      this.mTapping.setTappingName(NAMES[ordinal()]);
    }

  }


}
