/*
 * Records one arm at a time with sensors, then uploads both sides' results. Starting a count
 * creates a single-thread scheduler that ticks every second from minus three. Negative ticks show
 * the preparation countdown; tick 0 vibrates and starts the sensors; tick 15 vibrates, stops
 * ticking and stops the sensors. The next button moves the pager to the next proper side and
 * counts a refusal when the side being left never started. When no side is left, it sends results
 * or warns that the task is incomplete. Uploads use the inherited MultiPerformer in two rounds,
 * sendResults first and then informSapServer.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.ui.HumanSide;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.SensorsTaskActivity;
import com.jaldazo.healthcare.ui.fragment.SensorsTaskFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.models.ArmLiftResult;
import healthcare.jaldazo.com.models.IncludePhoneMultiData;
import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class ArmsLiftActivity extends SensorsTaskActivity {

	/**
	 * Preparation length in seconds; the timer starts at its negative.
	 */
	private static final int PREPARING_TIME = 3;
	/**
	 * The tick at which recording stops. run() also compares done times against it to append "
	 * max".
	 */
	private static final int MAX_RECORDING_TIME = 15;
	private Vibrator mVibrator;


	@Override
	protected Integer getScreenTitleResId() {
		return R.string.arm_lift;
	}

	@Override
	protected TaskId getTaskType() {
		return TaskId.ARMLIFT_TEST;
	}

	@Override
	protected void init() {
		super.init();
		// Used for the 500 ms pulses that mark the start and the end of recording.
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void setInitState() {
		super.setInitState();
		mSwitchText.setText(R.string.switch_arm);
	}

	@Override
	public void onCountStart() {
		// Drops any pending posts of this activity's own run() before the new timer starts.
		mHandler.removeCallbacks(this);
		isTimerTick = true;
		// negative time counts down the preparation phase before recording
		mTotalTime = - PREPARING_TIME;
		// A new one-thread scheduler is created for each start. The first tick runs immediately,
		// then each next tick one second after the previous one ends.
		mScheduler = Executors.newScheduledThreadPool(1);
		mScheduler.scheduleWithFixedDelay(getRecordingTimerTask(), 0, 1, TimeUnit.SECONDS);
	}

	@Override
	protected Runnable getRecordingTimerTask() {
		return new Runnable() {
			@Override
			public void run() {
				// Once the flag is cleared, later ticks return without changing mTotalTime.
				if (!isTimerTick) {
					return;
				}
				// Trace: ticks -3, -2 and -1 show the countdown. Tick 0 vibrates, starts the
				// sensors and shows 0. Ticks 1 to 14 show the elapsed time, and tick 15 shows 15
				// and stops the recording.
				if (mTotalTime < 0) {

					// The tick runs on the scheduler thread, so view updates are posted to the UI
					// thread.
					runOnUiThread(getShowPrepareTask(mTotalTime));

				} else {

					if (mTotalTime == 0) {
						ALSUtilities.vibrate(mVibrator, 500);
						sensorsStart();
					}

					runOnUiThread(getShowRecordingTask(mTotalTime));

					// Checked after showing the time, so the final second is still displayed
					// before the sensors stop.
					if (mTotalTime == MAX_RECORDING_TIME) {
						isTimerTick = false;
						ALSUtilities.vibrate(mVibrator, 500);
						onSensorsStop();
					}
				}
				mTotalTime++;
			}
		};
	}

	@Override
	public void run() {
		super.run();
		// Shows the current side's done time and appends " max" when it equals MAX_RECORDING_TIME,
		// meaning the recording ran to the limit.
		int time = mTaskFragments[mCurrentFragmentNumber].getType().getDoneTimes();
		String toWrite = ALSUtilities.getFullTime(time) + (time == MAX_RECORDING_TIME ? " max" : "");
		mDoneTime.setText(toWrite);
	}

	@Override
	protected boolean swipeFragment(final int direction) {
		// Only forward moves are handled; zero or a negative direction returns false without
		// changing pages.
		if (direction > 0) {
			stopStartedSubtask();
			SensorsTaskFragment oldFragment = mTaskFragments[mCurrentFragmentNumber];
			HumanSide oldSide = oldFragment.getType();
			// Leaving a side that never started counts one refusal for it under this task's key.
			if (!oldSide.isStarted()) {
				oldSide.incrementRefusedTimes(mPrefsManager, getTaskType().toString());
			}

			InfoHolder next = InfoHolder.Helper.getNextProper(oldFragment.getType());
			// Null means there is no further side, so the caller falls through to sending or to
			// the incomplete dialog.
			if (next == null) {
				return false;
			}
			// The page offset is the ordinal difference and wraps by the fragment count. For
			// example, index 0 with ordinals moving from 0 to 1 gives a mover of 1 and page 1.
			int mover = next.ordinal() - oldFragment.getType().ordinal();
			mCurrentFragmentNumber = (mCurrentFragmentNumber + mover) % mTaskFragments.length;
			mViewPager.setCurrentItem(mCurrentFragmentNumber, true);

			SensorsTaskFragment fragment = mTaskFragments[mCurrentFragmentNumber];
			HumanSide newSide = fragment.getType();

			// Reuses the right-hand icon, rotated 0 degrees for RIGHT and 180 otherwise; the
			// hold-in-hand text is picked by the new side's ordinal.
			showTaskRemindDialog(R.drawable.ic_right_hand_remind, newSide == HumanSide.RIGHT ? 0 : 180, R.string.switch_arm, HumanSide.HOLD_IN_HAND[newSide.ordinal()]);
			// A completed side only has its done time redrawn, while any other side has its
			// fragment reset.
			if (newSide.isJustCompleted()) {
				run();
			} else {
				resetFragment(fragment);
			}
			resolveNextText(fragment);
			// The flag is raised while the dot is checked, so a call made during that check
			// returns here without checking it again.
			if (isSystemChange) {
				return true;
			}
			isSystemChange = true;
			mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
			isSystemChange = false;
			return true;
		}
		return false;
	}

	@Override
	protected String getDescription(int pos) {
		// Descriptions are indexed by pager position.
		return getString(HumanSide.ARM_LIFT_DESCRIPTION[pos]);
	}

	@Override
	protected void openTutorials() {
		openTutorial(getTaskType(), R.string.arm_lift, true, R.array.tutorial_arms_lift, R.raw.arm_lift_1, R.raw.arm_lift_2, R.raw.arm_lift_3);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.DITC_not_show) {
			// Shares the inverted "armlift show" key with the lobby screen.
			mPreferencesManager.putBooleanSharedPreference("armlift show", !isChecked);
		}
	}

	@Override
	protected boolean showAgain() {
		return mPreferencesManager.getBooleanSharedPreference("armlift show", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.LH_help:
				openTutorials();
				break;

			case R.id.AST_next:
				stopStartedSubtask();
				// False means no next side is left, so the screen either sends or shows the
				// incomplete-task dialog.
				if (!swipeFragment(1)) {
					if (isStartedTaskExist() && !isIncompleteTaskExist()) {
						sendResults();
					} else {
						showIncompleteTaskDialog();
					}
				}
				break;

			case R.id.LTA_try_again:
				SensorsTaskFragment fragment = mTaskFragments[mCurrentFragmentNumber];
				// Retrying a completed side asks for confirmation first; an unfinished side is
				// reset at once.
				if (fragment.getType().isJustCompleted()) {
					showCompletedPartDialog(mTryAgainOnClickListener);
				} else {
					resetFragment(fragment);
				}
				break;


			case R.id.AST_switch_layout:
				stopStartedSubtask();
				// The exit dialog is shown only when some side has started; otherwise the cancel
				// result is returned directly.
				if (isStartedTaskExist()) {
					showExitTaskDialog(mExitTaskOnClickListener);
				} else {
					returnCancelledTaskResult();
				}

				break;

		}
	}

	/**
	 * Counts a refusal for the current side unless it is completed. It runs before cancelling or
	 * finishing, so leaving in the middle of a side is recorded.
	 */
	private void setRefusedIfNotCompleted() {
		InfoHolder task = mTaskFragments[mCurrentFragmentNumber].getType();
		if (!task.isJustCompleted()) {
			task.incrementRefusedTimes(mPrefsManager, getTaskType().toString());
		}
	}

	@Override
	protected void returnCancelledTaskResult() {
		setRefusedIfNotCompleted();
		super.returnCancelledTaskResult();
	}

	@Override
	protected void sendRemoteTaskFinishedBroadcast() {
		setRefusedIfNotCompleted();
		super.sendRemoteTaskFinishedBroadcast();
	}

	@Override
	protected void informSapServer() {
		// Resets the performer with its listener before the second round of per-side
		// acknowledgements.
		mMultiPerformer.fullReset(mPerformerListener);

		for (final HumanSide side : HumanSide.values()) {
			ArmLiftResult armLiftResult = new ArmLiftResult();
			// Same fixed payload as the lobby uses: count 10, an empty results list and the side's
			// name.
			armLiftResult.setCount(10);
			armLiftResult.setHand(side.getSideName());
			armLiftResult.setResults(new ArrayList<>());
			RequestHelper.sendArmLiftOldResult(getApplicationContext(), armLiftResult, new IResponseSuccessListener<Object, RequestInfo>() {
				@Override
				public void onResponse(RequestInfo response, Object result) {
					// Uses SensorsTaskActivity's EventCode for the second round, because that is
					// the type the inherited performer carries.
					mMultiPerformer.ackPerforming(SensorsTaskActivity.EventCode.SEND_TASK_TO_SAP_SERVER, side, true, "");
				}
			}, mTryAgainErrorListener);
		}
	}


	@Override
	protected void sendResults() {
		if (mFeedbackDialog != null) {
			mFeedbackDialog.dismiss();
		}

		// One request per side. Each success acknowledges the first round for that side, and
		// errors go to mTryAgainErrorListener without an acknowledgement.
		for (final HumanSide side : HumanSide.values()) {
			IncludePhoneMultiData<LimbSensorsData> results = new IncludePhoneMultiData<>();
			results.setData(side.getResult());
			results.setDeviceModel(ALSUtilities.getDeviceName());
			results.setPhoneNumber(ALSPreferencesManager.getInstance(this).getStringSharedPreference("als_phone", ""));
			results.setArm(side.name().toLowerCase());
			RequestHelper.sendLimbData(this, "http://203.0.113.10:8080/tasks/arms_lift/", results, new IResponseSuccessListener<Response, RequestInfo>() {
				@Override
				public void onResponse(RequestInfo response, Response result) {
					mMultiPerformer.ackPerforming(SensorsTaskActivity.EventCode.SEND_TASK_TO_LORVELIO_SERVER, side, true, "");
				}
			}, mTryAgainErrorListener);

		}
	}
}
