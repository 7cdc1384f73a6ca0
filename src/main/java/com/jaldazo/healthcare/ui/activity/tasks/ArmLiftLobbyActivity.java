/*
 * Runs the arm-lift lobby, where the user picks the right or left arm, opens ArmsLiftActivity for
 * it and comes back with each side's completion flags. After a return, each side's lobby pointer
 * is marked by whether that side is complete, and the finish button appears once any side is
 * complete. Sending runs in two rounds through one shared MultiPerformer. sendResults posts each
 * side's limb sensor data and acknowledges SEND_TASK_TO_LORVELIO_SERVER. When the performer
 * reports that stage positive, the listener sends one ArmLiftResult per side, which drives
 * SEND_TASK_TO_SAP_SERVER and ends with the submitted dialog. setInitialState must run before any
 * send, because it creates the performer.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.ui.HumanSide;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.TaskLobbyActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.MultiPerformer;

import healthcare.jaldazo.com.models.ArmLiftResult;
import healthcare.jaldazo.com.models.IncludePhoneMultiData;
import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.ArrayList;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class ArmLiftLobbyActivity extends TaskLobbyActivity {

	/**
	 * Holds per-side acknowledgements keyed by HumanSide. The success callbacks in sendResults and
	 * in the listener dereference it, so it must already exist when those callbacks fire.
	 */
	private MultiPerformer<EventCode, HumanSide, String, MultiPerformer.IAsyncResult<EventCode,
			HumanSide, String>> mMultiPerformer;
	/**
	 * Chains the two upload rounds by event code. Negative results and per-side task callbacks are
	 * deliberately left empty, so a failed side only reaches mTryAgainErrorListener.
	 */
	private MultiPerformer.IAsyncResult<EventCode, HumanSide, String>
			mPerformerListener =
			new MultiPerformer.IAsyncResult<EventCode, HumanSide, String>() {

				@Override
				public void onPerformerPositiveResult(EventCode eventCode) {
					switch (eventCode) {
						case SEND_TASK_TO_LORVELIO_SERVER:
							// Resets the performer with this same listener before the second
							// round, so its acknowledgements are not mixed with those of the first
							// round.
							mMultiPerformer.fullReset(mPerformerListener);

							for (final HumanSide side : HumanSide.values()) {
								ArmLiftResult armLiftResult = new ArmLiftResult();
								// Every side gets the same fixed count of 10 and an empty results
								// list. Only the hand name differs between the two requests.
								armLiftResult.setCount(10);
								armLiftResult.setHand(side.getSideName());
								armLiftResult.setResults(new ArrayList<>());
								RequestHelper.sendArmLiftOldResult(getApplicationContext(),
										armLiftResult,
										new IResponseSuccessListener<Object, RequestInfo>() {
											@Override
											public void onResponse(RequestInfo response,
													Object result) {
												// Acknowledges with the second-round code, so the
												// SEND_TASK_TO_SAP_SERVER case below runs when the
												// performer reports success.
												mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_SAP_SERVER, side, true, "");
											}
										}, mTryAgainErrorListener);
							}
							break;
						case SEND_TASK_TO_SAP_SERVER:
							dismissProgressDialog();
							showSubmittedDialog(mSubmittedDialogClickListener);
							break;
					}
				}

				@Override
				public void onPerformerNegativeResult(EventCode eventCode,
						int firstNotValid, String resultMessage) {

				}

				@Override
				public void onTaskPerformed(boolean succeeded, HumanSide humanSide,
						String resultMessage) {

				}
			};


	/**
	 * Marks which upload round an acknowledgement or a positive result belongs to.
	 */
	private enum EventCode {
		SEND_TASK_TO_LORVELIO_SERVER,
		SEND_TASK_TO_SAP_SERVER
	}

	@Override
	protected TaskId getTaskType() {
		return TaskId.ARMLIFT_TEST;
	}

	@Override
	protected Integer getScreenTitleResId() {
		return R.string.arm_lift_lobby;
	}

	@Override
	protected void resetInfos() {
		// Also clears each side's cached samples, not only the stored info.
		InfoHolder.Helper.reset(HumanSide.values(), mPrefsManager, getTaskType().toString());
		// A side's samples from an earlier run are not sent again.
		for (HumanSide side : HumanSide.values())
			side.setResult(null);
	}

	@Override
	protected void openTutorials() {
		openTutorial(getTaskType(), R.string.arm_lift, true, R.array.tutorial_arms_lift, R.raw.arm_lift_1, R.raw.arm_lift_2, R.raw.arm_lift_3);
	}

	@Override
	protected void setInitialState() {
		Resources res = getResources();
		mRight.setLevel(R.drawable.level_list_arm, res.getInteger(R.integer
				.right_arm), R.string.right_arm);
		mLeft.setLevel(R.drawable.level_list_arm, res.getInteger(R.integer
				.left_arm), R.string.left_arm);
		mTitle.setText(R.string.choose_arm);

		// Preselected but hidden; onActivityResult shows it once a side comes back completed.
		mFinishTask.setSelected(true);
		mFinishTask.setVisibility(View.INVISIBLE);

		mMultiPerformer = new MultiPerformer<EventCode, HumanSide, String,
				MultiPerformer.IAsyncResult<EventCode, HumanSide, String>>(HumanSide.values()) {
			@Override
			protected void onFirstNotSucceedFound(HumanSide humanSide,
					String resultMessage) {

			}
		};
		// Attaches the listener right after creation, so the acknowledgements from sendResults
		// reach mPerformerListener.
		mMultiPerformer.fullReset(mPerformerListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.LH_help:
				openTutorials();
				break;

			case R.id.ATL_right:
				performTask(R.integer.right_arm, HumanSide.RIGHT, ArmsLiftActivity.class);
				break;

			case R.id.ATL_left:
				performTask(R.integer.left_arm, HumanSide.LEFT, ArmsLiftActivity.class);
				break;
			case R.id.ATL_next:
				// Needs at least one started side and no side left incomplete. For example, if
				// right is completed and left was never started, isIncompleteTaskExist is true and
				// the incomplete dialog shows instead of sending.
				if (isStartedTaskExist() && !isIncompleteTaskExist()) {
					sendResults();
				} else {
					showIncompleteTaskDialog();
				}
				break;
		}
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.DITC_not_show) {
			// The flag is stored inverted: ticking "not show" writes false. showAgain defaults to
			// true when the key is unset, and ArmsLiftActivity reads the same key.
			mPreferencesManager.putBooleanSharedPreference("armlift show", !isChecked);
		}
	}

	@Override
	protected boolean showAgain() {
		return mPreferencesManager.getBooleanSharedPreference("armlift show", true);
	}

	@Override
	protected boolean isStartedTaskExist() {
		for (HumanSide side : HumanSide.values()) {
			if (side.isStarted()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isIncompleteTaskExist() {
		for (HumanSide side : HumanSide.values()) {
			// One side that is not just completed is enough, so this is false only when every side
			// is completed.
			if (!side.isJustCompleted()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean anyCompleted = false;
		// Runs after the base handling, refreshing every side's pointer from its completion flag
		// so that stale selections are cleared.
		for (HumanSide side : HumanSide.values()) {
			boolean isCompleted = side.isJustCompleted();
			if (isCompleted) {
				anyCompleted = true;
			}
			new LobbyPointer(side.getTaskLayoutId()).setSelected(isCompleted);
		}
		mFinishTask.setVisibility(anyCompleted ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void sendResults() {
		// Dismisses the feedback dialog, if one is open, before the uploads start.
		if (mFeedbackDialog != null) {
			mFeedbackDialog.dismiss();
		}

		// Sends one request per side without waiting for the previous one. Each success
		// acknowledges the first round for its own side; a failure goes to mTryAgainErrorListener
		// and acknowledges nothing.
		for (final HumanSide side : HumanSide.values()) {
			IncludePhoneMultiData<LimbSensorsData> results = new IncludePhoneMultiData<>();
			results.setData(side.getResult());
			results.setDeviceModel(ALSUtilities.getDeviceName());
			// Uses an empty phone number when the "als_phone" preference is unset.
			results.setPhoneNumber(ALSPreferencesManager.getInstance(this).getStringSharedPreference("als_phone", ""));
			// The arm label is the lowercased enum constant, so RIGHT is sent as "right".
			results.setArm(side.name().toLowerCase());
			RequestHelper.sendLimbData(this, "http://203.0.113.10:8080/tasks/arms_lift/", results, new IResponseSuccessListener<Response, RequestInfo>() {
				@Override
				public void onResponse(RequestInfo response, Response result) {
					mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_LORVELIO_SERVER, side, true, "");
				}
			}, mTryAgainErrorListener);

		}
	}
}
