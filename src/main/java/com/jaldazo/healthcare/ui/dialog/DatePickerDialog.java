/*
 * Shows a date picker built from three scrolling lists (year, month, day) and reports the chosen
 * date to an OnDateSetListener when OK is pressed. The dialog acts as the IPickerHandler for all
 * three GenericItemsAdapters, and it tells them apart by the list view id, which it passes as the
 * topic id. getAllMatching builds each list from the chosen year and month and the min/max bounds,
 * framed by one padding row at each end. A ScrollingListener per list turns the idle scroll
 * position or a clicked row into a chosen value. It then rebuilds the lists that depend on that
 * value and clamps them with fitToList. hideViewsById, setMinDate and setMaxDate must be called
 * before the dialog is created, because onCreate reads them once.
 */
package com.jaldazo.healthcare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.models.StringItem;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.utils.ALSUtilities;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePickerDialog extends Dialog implements View.OnClickListener, GenericItemsAdapter.IPickerHandler<StringItem, View>, AdapterView.OnItemClickListener {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private Resources mResources;

    private TextView mTitle;
    private ListView mYearListView, mMonthListView, mDayListView;
    private Button mOk, mCancel;

    private OnDateSetListener mDateListener;
    private int mTitleId;

    /**
     * Chosen values keep their number as the real year, the 0-based Calendar month or the day of
     * month; fillItem compares these numbers to decide which row is highlighted.
     */
    private StringItem mChosenYear, mChosenMonth, mChosenDay;
    /**
     * One listener per list, so each keeps its own visible range between onScroll and the idle
     * callback.
     */
    private ScrollingListener mYearListener, mMonthListener, mDayListener;
    private GenericItemsAdapter<StringItem> mYearAdapter, mMonthAdapter, mDayAdapter;

    private AbsListView mCurrentlyScrolledListView;

    /**
     * The min bounds default to January 1 1900 and the max bounds to the initial date; setMinDate
     * and setMaxDate overwrite them.
     */
    private int mMinYear, mMinMonth, mMinDay;
    private int mMaxYear, mMaxMonth, mMaxDay;

    private int[] mViewsToHide; // Ids of views to hide when the dialog is created

    private final String[] MONTH_NAMES = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
    /**
     * One padding item is placed at both ends of every list so the first and last real values can
     * scroll into the selection row. Its number -1 never matches a chosen value.
     */
    private static final StringItem EMPTY = new StringItem("", -1);// An empty item for all lists

    public DatePickerDialog(@NonNull Activity context, OnDateSetListener listener,
                            int titleId, int initialYear, int initialMonth, int initialDay) {
        super(context);
        mActivity = context;
        mResources = mActivity.getResources();
        mDateListener = listener;
        mTitleId = titleId;
        mInflater = LayoutInflater.from(mActivity);

        // mMinYear is still zero at this point, so the number stored here equals initialYear.
        mChosenYear = new StringItem(initialYear + "", initialYear - mMinYear);
        mChosenMonth = new StringItem(MONTH_NAMES[initialMonth], initialMonth);
        mChosenDay = new StringItem(initialDay + "", initialDay);

        mMinYear = 1900;
        mMinMonth = 0;
        mMinDay = 1;
        // The initial date doubles as the default upper bound, so without setMaxDate no later date
        // can be picked.
        mMaxYear = initialYear;
        mMaxMonth = initialMonth;
        mMaxDay = initialDay;
    }

    /**
     * The ids are only read in init during onCreate, so this must be called before the dialog is
     * first shown.
     */
    public void hideViewsById(int... viewIds) {
        mViewsToHide = viewIds;
    }

    /**
     * The calendar fields are split into year, 0-based month and day. getAllMatching compares them
     * against the chosen values to trim the edges of each list.
     */
    public void setMinDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        mMinYear = calendar.get(Calendar.YEAR);
        mMinMonth = calendar.get(Calendar.MONTH);
        mMinDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setMaxDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        mMaxYear = calendar.get(Calendar.YEAR);
        mMaxMonth = calendar.get(Calendar.MONTH);
        mMaxDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The order matters: init finds the views, setInitialState needs them to attach adapters, and
     * listeners are set last so the initial setSelection calls are made before any listener is
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        init();
        setInitialState();
        setListeners();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.DPD_title);
        mYearListView = (ListView) findViewById(R.id.DPD_year);
        mMonthListView = (ListView) findViewById(R.id.DPD_month);
        mDayListView = (ListView) findViewById(R.id.DPD_day);
        mOk = (Button) findViewById(R.id.DPD_ok);
        mCancel = (Button) findViewById(R.id.DPD_cancel);

        // Hiding some views, if we don't need them.
        if (mViewsToHide != null)
            for (int viewId : mViewsToHide)
                findViewById(viewId).setVisibility(View.GONE);
    }

    /**
     * Each adapter gets this dialog as its handler and the list view id as its topic id, so
     * getAllMatching and fillItem switch on that id.
     */
    private void setInitialState() {
        mTitle.setText(mActivity.getString(mTitleId));

        mYearListView.setAdapter(mYearAdapter = new GenericItemsAdapter<>(this, R.id.DPD_year));
        mMonthListView.setAdapter(mMonthAdapter = new GenericItemsAdapter<>(this, R.id.DPD_month));
        mDayListView.setAdapter(mDayAdapter = new GenericItemsAdapter<>(this, R.id.DPD_day));

        // setSelection puts the row one before the chosen value at the top, which leaves the
        // chosen value in the second row. For example, year 1950 with min 1900 gives offset 50,
        // and list index 51 holds 1950. Day offsets count from 1.
        mYearListView.setSelection(mChosenYear.getNumber() - mMinYear);
        mMonthListView.setSelection(mChosenMonth.getNumber());
        mDayListView.setSelection(mChosenDay.getNumber() - 1);
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mOk, mCancel);
        mYearListView.setOnScrollListener(mYearListener = new ScrollingListener());
        mMonthListView.setOnScrollListener(mMonthListener = new ScrollingListener());
        mDayListView.setOnScrollListener(mDayListener = new ScrollingListener());

        mYearListView.setOnItemClickListener(this);
        mMonthListView.setOnItemClickListener(this);
        mDayListView.setOnItemClickListener(this);
    }

    @Override
    public void dismiss() {
        if (isShowing())
            super.dismiss();
    }

    /**
     * OK reports the chosen numbers, with the month 0-based, and then falls through into the
     * cancel case so both buttons dismiss.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DPD_ok:
                mDateListener.onDateSet(mTitleId, mChosenYear.getNumber(), mChosenMonth.getNumber(), mChosenDay.getNumber());
            case R.id.DPD_cancel:
                dismiss();
        }
    }

    /**
     * When some item is clicked on one of the lists - we can perform an operation on it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The padding rows at both ends hold no value.
        if (position == 0 || position == adapterView.getCount() - 1)
            return;
        // position - 1 turns a list index into an offset from the lowest real value. Index 1, the
        // first value after the padding row, gives offset 0.
        switch (adapterView.getId()) {
            case R.id.DPD_year:
                mYearListener.handleSelection((AbsListView) adapterView, position - 1);
                break;
            case R.id.DPD_month:
                mMonthListener.handleSelection((AbsListView) adapterView, position - 1);
                break;
            case R.id.DPD_day:
                mDayListener.handleSelection((AbsListView) adapterView, position - 1);
                break;
        }
    }

    /**
     * A listener for scrolling over one of the listViews. When scrolling stops, the value
     * matching the current scroll position is chosen and the dependent lists are refreshed.
     */
    private class ScrollingListener implements AbsListView.OnScrollListener {

        /**
         * These fields are updated on every onScroll and are read once the list goes idle.
         */
        private int mFirstVisibleItem;
        private int mTotalItemsCount;
        private int mLastVisibleItem;

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mCurrentlyScrolledListView = listView;
            mFirstVisibleItem = firstVisibleItem;
            mLastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            mTotalItemsCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView adapterView, int scrollState) {
            // Selection is only resolved when scrolling stops, not while a fling is still moving.
            if (scrollState == SCROLL_STATE_IDLE) {
                // The first visible index is used as the offset. Because row 0 is padding, the
                // chosen value is the one in the row just below the top visible row. For example,
                // first visible 4 in a year list starting at 1900 selects 1904, shown at index 5.
                int positionToSelect = mLastVisibleItem != mTotalItemsCount ? mFirstVisibleItem : mLastVisibleItem;

                handleSelection(adapterView, positionToSelect);
            }
        }

        /**
         * The lists depend on each other: months depend on the chosen year, and days depend on
         * year and month. So each branch sets its own value first and then rebuilds and clamps the
         * lists below it before the day list is refitted.
         */
        private void handleSelection(AbsListView adapterView, int positionToSelect) {
            switch (adapterView.getId()) {
                case R.id.DPD_year:
                    // Offsets count from the list's lowest value, the one after the padding row.
                    // For example, min 1900 and offset 50 give 1950.
                    mChosenYear = new StringItem(null, mMinYear + positionToSelect);

                    mYearAdapter.notifyDataSetChanged();
                    mMonthAdapter.setItemsList(getAllMatching(R.id.DPD_month, ""));
                    mMonthAdapter.notifyDataSetChanged();
                    // A month outside the new year's range is clamped to the nearest allowed
                    // month, and the month list scrolls to it.
                    mMonthListView.setSelection(fitToList(mChosenMonth, R.id.DPD_month));
                    mDayAdapter.setItemsList(getAllMatching(R.id.DPD_day, ""));
                    break;
                case R.id.DPD_month:
                    // The offset counts from the first real month, which is not January when the
                    // chosen year equals the min year. With a min month of March (2), offset 1
                    // gives April (3).
                    mChosenMonth = new StringItem(null, getAllMatching(R.id.DPD_month, "").get(1).getNumber() + positionToSelect);
                    mMonthAdapter.notifyDataSetChanged();
                    mDayAdapter.setItemsList(getAllMatching(R.id.DPD_day, ""));
                    break;
                case R.id.DPD_day:
                    mChosenDay = new StringItem(null, getAllMatching(R.id.DPD_day, "").get(1).getNumber() + positionToSelect);
                    break;
            }

            // This runs for every list, because any change can alter the day range or the
            // highlighted day.
            mDayAdapter.notifyDataSetChanged();

            // A day the new month lacks falls back to the month's nearest day, e.g. 31 to April 30.
            int position = fitToList(mChosenDay, R.id.DPD_day);

            mDayListView.setSelection(position);

            // Snap the scrolled or clicked list to the selected position.
            adapterView.setSelection(positionToSelect);
        }
    }

    /**
     * A new list is built on each call, and the filter is ignored. An id other than the three
     * lists gives just the two padding items.
     */
    @Override
    public List<StringItem> getAllMatching(int id, @NonNull String filter) {
        List<StringItem> itemsToChoose = new ArrayList<>();
        itemsToChoose.add(EMPTY);

        switch (id) {
            case R.id.DPD_year:
                for (int i = mMinYear; i <= mMaxYear; i++)
                    itemsToChoose.add(new StringItem("" + i, i));
                break;
            case R.id.DPD_month:
                // A year strictly between the bounds gets all twelve months. At the max year the
                // upper bound is exclusive, so a max of June (5) gives months 0 to 5.
                int minMonth = 0;
                // MONTH_NAMES has an empty 13th entry, so the bound is December + 1.
                int maxMonth = Calendar.DECEMBER + 1;
                if (mChosenYear.getNumber() == mMinYear) minMonth = mMinMonth;
                if (mChosenYear.getNumber() == mMaxYear) maxMonth = mMaxMonth + 1;
                for (int i = minMonth; i < maxMonth; i++)
                    itemsToChoose.add(new StringItem(MONTH_NAMES[i], i));
                break;
            case R.id.DPD_day:
                // Day 1 is set so that getActualMaximum measures the chosen month itself, for
                // example 29 for February 2024. The increment turns it into an exclusive bound.
                Calendar calendar = Calendar.getInstance();
                calendar.set(mChosenYear.getNumber(), mChosenMonth.getNumber(), 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                daysInMonth++;
                int minDay = 1;
                int maxDay = daysInMonth;
                // The day range is only trimmed when both year and month sit on a bound. A max of
                // 15 June gives days 1 to 15 in that June only.
                if (mChosenYear.getNumber() == mMinYear && mChosenMonth.getNumber() == mMinMonth)
                    minDay = mMinDay;
                if (mChosenYear.getNumber() == mMaxYear && mChosenMonth.getNumber() == mMaxMonth)
                    maxDay = mMaxDay + 1;
                for (int i = minDay; i < maxDay; i++)
                    itemsToChoose.add(new StringItem("" + i, i));
                break;
        }
        itemsToChoose.add(EMPTY);// Trailing empty item

        return itemsToChoose;
    }

    /**
     * Moves the chosen value into the range the list now holds, and returns its offset from the
     * list's lowest value.
     */
    private int fitToList(StringItem chosen, int id) {
        // Index 1 and size - 2 are the lowest and highest real values, just inside the padding
        // rows. Day 31 against an April list (1 to 30) is set to 30 and returns offset 29.
        List<StringItem> items = getAllMatching(id, "");
        int lowest = items.get(1).getNumber();
        chosen.setNumber(Math.max(lowest, Math.min(items.get(items.size() - 2).getNumber(), chosen.getNumber())));
        return chosen.getNumber() - lowest;
    }

    @Override
    public View getNewItemView(int id, int positionHorizontal, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_text_blue_line, parent, false);
    }

    /**
     * The highlight compares each item's number with the chosen value for its list instead of
     * using isSelected, which stays false because these adapters are never given a selected item.
     */
    @Override
    public void fillItem(int id, int positionVertical, int positionHorizontal, @NonNull View view, @NonNull StringItem object, boolean isSelected) {
        TextView text = (TextView) view.findViewById(R.id.IY_text);
        text.setText(object.value);

        int textStyle = Typeface.NORMAL;
        float textSize = mResources.getDimension(R.dimen.app_large_text_height);

        switch (id) {
            case R.id.DPD_year:
                if (mChosenYear.getNumber() == object.getNumber()) {
                    textStyle = Typeface.BOLD;
                    textSize = mResources.getDimension(R.dimen.item_largest_text_height);
                }
                break;
            case R.id.DPD_month:
                if (mChosenMonth.getNumber() == object.getNumber()) {
                    textStyle = Typeface.BOLD;
                    textSize = mResources.getDimension(R.dimen.item_largest_text_height);
                }
                break;
            case R.id.DPD_day:
                if (mChosenDay.getNumber() == object.getNumber()) {
                    textStyle = Typeface.BOLD;
                    textSize = mResources.getDimension(R.dimen.item_largest_text_height);
                }
                break;
        }

        // Passing the current typeface keeps the font family and changes only the style.
        // getDimension returns pixels, hence COMPLEX_UNIT_PX.
        text.setTypeface(text.getTypeface(), textStyle);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Required by IPickerHandler. This dialog reports through OnDateSetListener on OK instead.
     */
    @Override
    public void onDonePressed(int id, @NonNull StringItem selected) {
    }

    @Override
    public void onItemChosen(int id, StringItem itemChosen) {
    }

    /**
     * Interface for handling the pressing of the OK button.
     */
    public interface OnDateSetListener {
        /**
         * month is the 0-based Calendar month, and titleId is the value given to the constructor
         * so one listener can serve several pickers.
         */
        void onDateSet(int titleId, int year, int month, int day);
    }
}
