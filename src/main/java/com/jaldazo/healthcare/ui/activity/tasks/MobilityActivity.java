/*
 * Runs a walking test for each leg on top of SensorsTaskActivity. After the count starts, a
 * one-thread scheduler ticks every second, first through a five-second preparation countdown and
 * then up to fifteen seconds of recording. It speaks start and stop cues through TextToSpeech and
 * starts and stops the sensors. Next moves to the side returned by InfoHolder.Helper.getNextProper
 * and reminds the user where to put the phone. When no next side exists, it either finishes or
 * warns about incomplete parts. sendResults posts each side's limb data, and each success is
 * acknowledged to mMultiPerformer.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.speech.tts.TextToSpeech;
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

import healthcare.jaldazo.com.models.IncludePhoneMultiData;
import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.WalkingResult;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class MobilityActivity extends SensorsTaskActivity implements TextToSpeech.OnInitListener {

	/**
	 * Counted in scheduler ticks, one per second; run appends " max" when a side's done time
	 * equals this value.
	 */
	private static final int MAX_RECORDING_TIME = 15;
	/**
	 * The time for preparing for same task
	 */
	private static final int PREPARING_TIME = 5;

	private TextToSpeech mSpeaker;

	@Override
	protected Integer getScreenTitleResId() {
		return R.string.mobility;
	}

	@Override
	protected void init() {
		super.init();
		mSpeaker = new TextToSpeech(getApplicationContext(), this);
	}

	@Override
	public void onDestroy() {
		mSpeaker.shutdown();
		super.onDestroy();
	}

	@Override
	protected void setInitState() {
		super.setInitState();
		mSwitchText.setText(R.string.switch_leg);
	}

	@Override
	public void onCountStart() {
		mHandler.removeCallbacks(this);
		isTimerTick = true;
		// Starting negative gives the preparation phase: values -5 to -1 show the countdown, and 0
		// starts the sensors.
		mTotalTime = -PREPARING_TIME;
		mScheduler = Executors.newScheduledThreadPool(1);
		// Zero initial delay, so the first preparation tick runs at once, and each later tick
		// follows one second after the previous one ends.
		mScheduler.scheduleWithFixedDelay(getRecordingTimerTask(), 0, 1, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		super.run();
		int time = mTaskFragments[mCurrentFragmentNumber].getType().getDoneTimes();
		// For example, a side that recorded for 15 seconds shows its full time followed by " max".
		String timeText = ALSUtilities.getFullTime(time) + (time == MAX_RECORDING_TIME ? " max" : "");
		mDoneTime.setText(timeText);
	}

	@Override
	protected TimerTask getRecordingTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Once recording stops, the flag is false and later ticks return early, even
				// though the scheduler keeps firing.
				if (!isTimerTick) {
					return;
				}
				if (mTotalTime < 0) {
					runOnUiThread(getShowPrepareTask(mTotalTime));
				} else {
					// The start cue and the sensors begin on the tick where the counter reaches 0,
					// the sixth tick.
					if (mTotalTime == 0) {
						ALSUtilities.speak(mSpeaker, getString(R.string.start_walking));
						sensorsStart();
					}
					runOnUiThread(getShowRecordingTask(mTotalTime));
					// The counter is shown for 0 through 15 before stopping, so the stop cue comes
					// on the twenty-first tick.
					if (mTotalTime == MAX_RECORDING_TIME) {
						isTimerTick = false;
						ALSUtilities.speak(mSpeaker, getString(R.string.stop_walking));
						onSensorsStop();
					}
				}
				// Incremented after the work, so on tick n (counting from 0) the counter held n
				// minus 5.
				++mTotalTime;
			}
		};
	}

	@Override
	protected TaskId getTaskType() {
		return TaskId.STEP_TEST;
	}

	@Override
	protected String getDescription(int index) {
		return getString(HumanSide.MOBILITY_DESCRIPTION[index]);
	}

	@Override
	protected void openTutorials() {
		openTutorial(TaskId.STEP_TEST, R.string.mobility, true, R.array.tutorial_mobility,
				R.raw.mobility_1, R.raw.mobility_2, R.raw.mobility_3);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.DITC_not_show) {
			mPreferencesManager.putBooleanSharedPreference("mobility show", !isChecked);
		}
	}

	@Override
	protected boolean showAgain() {
		return mPreferencesManager.getBooleanSharedPreference("mobility show", true);
	}

	@Override
	protected boolean swipeFragment(int direction) {
		// Only forward moves are allowed, and the started subtask is stopped before the page
		// changes.
		if (direction <= 0) {
			return false;
		}
		stopStartedSubtask();
		SensorsTaskFragment fragment = mTaskFragments[mCurrentFragmentNumber];
		InfoHolder next = InfoHolder.Helper.getNextProper(fragment.getType());

		if (next == null) {
			return false;
		}
		// The page index moves by the ordinal gap between the current and next side; ordinals 0
		// and 1 give a step of 1.
		int step = next.ordinal() - fragment.getType().ordinal();
		mCurrentFragmentNumber = (mCurrentFragmentNumber + step) % mTaskFragments.length;
		mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
		SensorsTaskFragment nextFragment = mTaskFragments[mCurrentFragmentNumber];
		HumanSide side = nextFragment.getType();
		// The pocket icon is drawn unrotated for LEFT and turned 180 degrees for the other side.
		showTaskRemindDialog(R.drawable.ic_pocket_left, side == HumanSide.LEFT ? 0 : 180,
				R.string.switch_leg, HumanSide.PLACE_IN_POCKET[side.ordinal()]);
		// A side that is already done shows its recorded time through run; otherwise its page is
		// reset for a new recording.
		if (side.isJustCompleted()) {
			run();
		} else {
			resetFragment(nextFragment);
		}
		resolveNextText(nextFragment);

		// Same programmatic-change guard as the dot update elsewhere: the flag stays true only
		// while the dot is checked from code.
		if (isSystemChange) {
			return true;
		}
		isSystemChange = true;
		mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
		isSystemChange = false;
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.AST_next:
				stopStartedSubtask();
				if (!swipeFragment(1)) {
					if (isStartedTaskExist() && !isIncompleteTaskExist()) {
						sendResults();
					} else {
						showIncompleteTaskDialog();
					}
				}
				break;
			case R.id.AST_switch_layout:
				stopStartedSubtask();
				// Leaving after any side has started asks for confirmation; otherwise the task is
				// returned as cancelled right away.
				if (isStartedTaskExist()) {
					showExitTaskDialog(mExitTaskOnClickListener);
				} else {
					returnCancelledTaskResult();
				}
				break;
			case R.id.LTA_try_again:
				SensorsTaskFragment fragment = mTaskFragments[mCurrentFragmentNumber];
				if (fragment.getType().isJustCompleted()) {
					showCompletedPartDialog(mTryAgainOnClickListener);
				} else {
					resetFragment(fragment);
				}
				break;
			case R.id.LH_help:
				openTutorials();
				break;
		}
	}

	@Override
	public void onInit(int status) {
		mSpeaker.setLanguage(Locale.ENGLISH);
	}


	@Override
	protected void informSapServer() {
		// Resets the multi-step tracker, then sends one walking result per side with a fixed step
		// count of 30 and no axes, acknowledging each side on success.
		mMultiPerformer.fullReset(mPerformerListener);
		for (final HumanSide side : HumanSide.values()) {
			WalkingResult result = new WalkingResult();
			result.setStepCount(30);
			result.setAxes(new ArrayList<>());
			RequestHelper.sendWalkingOldResult(getApplicationContext(), result,
					new IResponseSuccessListener<Object, RequestInfo>() {
						@Override
						public void onResponse(RequestInfo info, Object object) {
							mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_SAP_SERVER, side, true, "");
						}
					}, mTryAgainErrorListener);
		}
	}

	@Override
	protected void sendResults() {
		// Closes the feedback dialog if one is open before the per-side uploads begin.
		if (mFeedbackDialog != null){
			mFeedbackDialog.dismiss();
		}
		for (final HumanSide side : HumanSide.values()) {
			IncludePhoneMultiData<LimbSensorsData> data = new IncludePhoneMultiData<>();
			data.setData(side.getResult());
			data.setDeviceModel(ALSUtilities.getDeviceName());
			// The phone number comes from preferences and is empty when none is stored; the side's
			// name in lower case is sent as the foot.
			data.setPhoneNumber(ALSPreferencesManager.getInstance(this).getStringSharedPreference("als_phone", ""));
			data.setFoot(side.name().toLowerCase());

			// Each success acknowledges only its own side, which the anonymous listener captures
			// as the final loop variable.
			RequestHelper.sendLimbData(this, "http://203.0.113.10:8080/tasks/walking/",
					data, new IResponseSuccessListener<Response, RequestInfo>() {
						@Override
						public void onResponse(RequestInfo requestInfo, Response response) {
							mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_LORVELIO_SERVER, side, true, "");
						}
					}, mTryAgainErrorListener);
		}
	}
}
