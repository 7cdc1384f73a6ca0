/*
 * Runs a drawing test of four pictures. Each page of a pager that cannot be swiped holds a
 * DrawingFragment fed one shape provider from PICTURES. The activity mirrors the current page's
 * completion percent in the round bar, the try-again control and the pager dots. Pages change only
 * through the next and back buttons, which go through swipeFragment. Progress comes in through
 * onDrawnSquareChanged: on the last page, with no drawing left half-done, the next button is
 * detached, and three seconds later run reattaches it and shows the well-done view. Finishing
 * sends every fragment through RequestHelper, with this class as the success listener.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.FragmentPagerTaskActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.fragment.DrawingFragment;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.auto_creating.IDrawingListener;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.auto_creating.forms.Hexagon;
import com.jaldazo.healthcare.utils.auto_creating.forms.House;
import com.jaldazo.healthcare.utils.auto_creating.forms.Spiral;
import com.jaldazo.healthcare.utils.auto_creating.forms.Star;
import com.jaldazo.healthcare.utils.validations.Validator;
import com.jaldazo.healthcare.utils.view.PercentRoundBar;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

/**
 * The task screen for Drawing tests
 * Contains pager with all the drawings task and shows their states
 *
 */
public class DrawingActivity extends FragmentPagerTaskActivity<DrawingFragment>
		implements ALSConstants, View.OnClickListener, IDrawingListener, Runnable,
		RadioGroup.OnCheckedChangeListener, IResponseSuccessListener<Status<String>, RequestInfo> {

	/**
	 * Array order is page order: fragment i draws PICTURES[i], and resetFragment reloads the shape
	 * from the same index.
	 */
	private static final ISegmentsProvider[] PICTURES = {new House(), new Spiral(), new Star(), new Hexagon()};

	private PercentRoundBar mPercentBar;
	private Button mNext;
	private LinearLayout mTryAgain;
	/**
	 * A no-argument Handler binds to the looper of the thread creating the activity, so the
	 * delayed run executes on that thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected Integer getScreenTitleResId() {
		return R.string.fine_motor_skills;
	}

	@Override
	protected TaskId getTaskType() {
		return TaskId.WRITING_TEST;
	}

	@Override
	protected boolean showAgain() {
		// Defaults to true, so the intro keeps showing until the not-show box is checked;
		// onCheckedChanged stores the inverse of the box.
		return mPreferencesManager.getBooleanSharedPreference("drawings show", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawings);
		init();
		setInitState();
		setListeners();
	}

	private void init() {
		mHelp = findViewById(R.id.LH_help);
		mPercentBar = (PercentRoundBar) findViewById(R.id.AD_percent_bar);
		mViewPager = (IFragmentPager) findViewById(R.id.AD_pager);
		mNext = (Button) findViewById(R.id.AD_next);
		mTryAgain = (LinearLayout) findViewById(R.id.LTA_try_again);
		mPictureBack = (CheckBox) findViewById(R.id.LPB_picture_back);
		mPagerDots = (RadioGroup) findViewById(R.id.DL_radio_group);
		mWellDone = (LinearLayout) findViewById(R.id.LWD_well_done);


		mTaskFragments = new DrawingFragment[PICTURES.length];
		// Dots beyond the number of pictures are hidden; with five radio children and four
		// pictures, child 4 becomes GONE.
		for (int i = 0; i < mPagerDots.getChildCount(); i++) {
			if (i > PICTURES.length - 1) {
				mPagerDots.getChildAt(i).setVisibility(View.GONE);
			}
		}
		mFragmentAdapter = new GenericFragmentsAdapter(getSupportFragmentManager());

		for (int i = 0; i < mTaskFragments.length; i++) {
			mTaskFragments[i] = new DrawingFragment();
			mTaskFragments[i].setDrawingFragmentListener(this);
			mTaskFragments[i].setFormProvider(PICTURES[i]);
		}

	}

	private void setInitState() {
		findViewById(R.id.LWD_time).setVisibility(View.INVISIBLE);

		mFragmentAdapter.setFragments(mTaskFragments);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setPagingEnabled(false);
		mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
		mPictureBack.setVisibility(View.INVISIBLE);
		mTryAgain.setVisibility(View.INVISIBLE);

		setWellDoneVisible(false);
	}

	private void setListeners() {
		ALSUtilities.setOnClickListener(this, mHelp, mNext, mTryAgain, mPictureBack);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.AD_next:
				// When swipeFragment refuses the move, Next acts as finish. Results are sent only
				// if some drawing was started and none is partly done; otherwise the
				// incomplete-task dialog appears.
				if (!swipeFragment(1)) {
					if (isStartedTaskExist() && !isIncompleteTaskExist()) {
						sendResults();
					} else {
						showIncompleteTaskDialog();
					}
				}
				break;
			case R.id.LPB_picture_back:
				swipeFragment(-1);
				break;
			case R.id.LTA_try_again:
				DrawingFragment fragment = mTaskFragments[mCurrentFragmentNumber];
				// A finished drawing asks for confirmation through a dialog before it is cleared,
				// while a partial one is reset at once.
				if (fragment.getCurrentPercent() == 100) {
					showCompletedPartDialog(mTryAgainOnClickListener);
				} else {
					resetFragment(fragment);
				}
				break;
			case R.id.LH_help:
				openTutorial(TaskId.WRITING_TEST, R.string.fine_motor_skills, true,
						R.array.tutorial_fine_motor_skills, R.raw.fine_motor_skills_1,
						R.raw.fine_motor_skills_2);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.DITC_not_show) {
			mPreferencesManager.putBooleanSharedPreference("drawings show", !isChecked);
		}
	}

	@Override
	protected void resetFragment(DrawingFragment fragment) {
		// Hides well-done, reapplies the shape for the current index, and zeros and unhighlights
		// the bar.
		setWellDoneVisible(false);
		fragment.setFormProvider(PICTURES[mCurrentFragmentNumber]);
		mPercentBar.setPercent(0);
		mPercentBar.setSelected(false);
		mTryAgain.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean isIncompleteTaskExist() {
		for (DrawingFragment f : mTaskFragments) {
			int percent = f.getCurrentPercent();
			// Partial means strictly between 0 and 100: untouched pages at 0 and finished pages at
			// 100 do not count.
			if (percent > 0 && percent < 100) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isStartedTaskExist() {
		for (DrawingFragment f : mTaskFragments) {
			if (f.getCurrentPercent() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean swipeFragment(int step) {

		if (cannotSwipe(step)) {
			return false;
		}
		// For example, moving one step from page 2 with four fragments gives index 3, the last
		// page.
		mCurrentFragmentNumber = (mCurrentFragmentNumber + step)
				% mTaskFragments.length;

		mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
		mPictureBack.setVisibility(mCurrentFragmentNumber == 0 ? View.INVISIBLE : View.VISIBLE);
		boolean lastFragment = mCurrentFragmentNumber == mTaskFragments.length - 1;
		mNext.setSelected(lastFragment);
		mNext.setText(lastFragment ? R.string.finish_task : R.string.next);
		// On the last page Next stays disabled until at least one drawing has been started.
		mNext.setEnabled(!lastFragment || isStartedTaskExist());

		int currentPercent = mTaskFragments[mCurrentFragmentNumber].getCurrentPercent();
		mPercentBar.setPercent(currentPercent);
		mPercentBar.setSelected(currentPercent == 100);
		mTryAgain.setVisibility(ALSUtilities.getVisibility(currentPercent > 0));

		// The flag is held true around the dot check, so a checked-change handler can tell the
		// change came from code. If it is already true, the dots were the source and are left as
		// they are.
		if (isSystemChange) {
			return true;
		}
		isSystemChange = true;
		mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
		isSystemChange = false;
		return true;
	}

	@Override
	public void onDrawnSquareChanged(int percent) {
		mPercentBar.setPercent(percent);
		mTryAgain.setVisibility(ALSUtilities.getVisibility(percent > 0));
		// This fires on every progress report made while on the last page with nothing half-done,
		// so each such report posts another delayed run.
		if (mCurrentFragmentNumber == mTaskFragments.length - 1 && !isIncompleteTaskExist()) {
			mNext.setOnClickListener(null);
			mPercentBar.setSelected(true);
			mHandler.postDelayed(this, 3000);
		}
		// Enabling here lifts the last-page disable set in swipeFragment once drawing begins.
		mNext.setEnabled(true);
	}

	@Override
	public void run() {
		mNext.setOnClickListener(this);
		setWellDoneVisible(true);
	}

	private void setWellDoneVisible(boolean isVisible) {
		// The well-done view and the percent bar are shown in turn, never both.
		mWellDone.setVisibility(ALSUtilities.getVisibility(isVisible));
		mPercentBar.setVisibility(ALSUtilities.getVisibility(!isVisible));
	}

	@Override
	protected void sendResults() {
		// Without a network, nothing is sent and the pending run stays queued.
		if (Validator.isNetworkAvailable(DrawingActivity.this)) {
			// Cancels a delayed run that is still queued, so the well-done view does not appear
			// after sending starts.
			mHandler.removeCallbacks(this);
			RequestHelper.sendDrawingsResults(DrawingActivity.this, mTaskFragments, this,
					mTryAgainErrorListener);
		}
	}
}
