/*
 * Lobby for a two-leg walking test that opens the recording activity for each HumanSide and tracks
 * which sides have finished. Sending runs in two rounds through a MultiPerformer. sendResults
 * posts every side's limb sensor data and acknowledges the first EventCode for each side. When the
 * performer reports a positive result for that step, the listener resets it and posts a walking
 * result per side, acknowledging the second EventCode. When that step also reports positive, the
 * progress dialog closes and the submitted dialog opens. The "mobility show" preference decides
 * whether the tutorial is offered again.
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

import healthcare.jaldazo.com.models.IncludePhoneMultiData;
import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.WalkingResult;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.ArrayList;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class MobilityLobbyActivity extends TaskLobbyActivity
{
    @Override
    protected TaskId getTaskType()
    {
        return TaskId.STEP_TEST;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        //noinspection SimplifiableIfStatement
        if (buttonView.getId() == R.id.DITC_not_show)
        {
            // The inverse of the box is stored, so ticking "don't show" saves false and showAgain
            // then returns false.
            mPreferencesManager.putBooleanSharedPreference("mobility show", !isChecked);
        }
    }

    @Override
    protected boolean showAgain()
    {
        // Defaults to true, so the tutorial is offered until the user opts out.
        return mPreferencesManager.getBooleanSharedPreference("mobility show", true);
    }

    @Override
    protected void openTutorials()
    {
        openTutorial(TaskId.STEP_TEST, R.string.mobility, true, R.array.tutorial_mobility, R.raw.mobility_1, R.raw.mobility_2, R.raw.mobility_3);
    }

    @Override
    protected Integer getScreenTitleResId()
    {
        return R.string.mobility_lobby;
    }

    @Override
    protected void resetInfos()
    {
        // Clears the saved per-side state under this task type's key before the local results are
        // dropped.
        InfoHolder.Helper.reset(HumanSide.values(), mPrefsManager, getTaskType().toString());
        // A side's samples from an earlier run are not sent again.
        for (HumanSide side : HumanSide.values())
            side.setResult(null);
    }

    @Override
    protected void setInitialState()
    {
        Resources resources = getResources();
        mRight.setLevel(R.drawable.level_list_leg, resources.getInteger(R.integer.right_leg), R.string.right_leg);
        mLeft .setLevel(R.drawable.level_list_leg, resources.getInteger(R.integer.left_leg) , R.string.left_leg);
        mFinishTask.setSelected(true);
        mFinishTask.setVisibility(View.INVISIBLE);
        // One performer tag per HumanSide, so each step waits on an acknowledgement from every
        // side. The empty onFirstNotSucceedFound means a failed side triggers nothing here.
        mMultiPerformer = new MultiPerformer<EventCode, HumanSide, String, MultiPerformer.IAsyncResult<EventCode, HumanSide, String>>(HumanSide.values())
        {
            @Override
            protected void onFirstNotSucceedFound(HumanSide side, String resultMessage)
            {

            }
        };
        // Binds the listener before any request can acknowledge. sendResults relies on this
        // initial reset having run.
        mMultiPerformer.fullReset(mPerformerListener);
    }

    private MultiPerformer<EventCode, HumanSide, String, MultiPerformer.IAsyncResult<EventCode, HumanSide, String>> mMultiPerformer;

    /**
     * Drives the second round of sending and the final dialog. Its negative and per-task callbacks
     * are empty, so request errors are handled only through mTryAgainErrorListener.
     */
    private MultiPerformer.IAsyncResult<EventCode, HumanSide, String> mPerformerListener = new MultiPerformer.IAsyncResult<EventCode, HumanSide, String>()
    {
        @Override
        public void onPerformerPositiveResult(EventCode currentStep)
        {
            switch (currentStep)
            {
                case SEND_TASK_TO_LORVELIO_SERVER:
                {
                    // Resets the performer so acknowledgements for the second step are counted
                    // from zero and not mixed with the first round.
                    mMultiPerformer.fullReset(mPerformerListener);
                    for (final HumanSide side : HumanSide.values())
                    {
                        // The walking result always carries a step count of 30 and an empty axes
                        // list. The side's recorded samples are not part of this request.
                        WalkingResult result = new WalkingResult();
                        result.setStepCount(30);
                        result.setAxes(new ArrayList<>());
                        RequestHelper.sendWalkingOldResult(
                                getApplicationContext(),
                                result, new IResponseSuccessListener<Object, RequestInfo>()
                        {
                        @Override
                        public void onResponse(RequestInfo requestInfo, Object response)
                        {
                            // `side` is final so each callback acknowledges its own side.
                            mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_SAP_SERVER, side, true, "");
                        }
                    }, mTryAgainErrorListener);
                    }
                    break;
                }
                case SEND_TASK_TO_SAP_SERVER:
                    // Reached once the second step reports positive, which ends the sending chain.
                    dismissProgressDialog();
                    showSubmittedDialog(mSubmittedDialogClickListener);
            }
        }

        @Override
        public void onPerformerNegativeResult(EventCode currentStep, int indexOfNotSucceeded, String errorDetails){}

        @Override
        public void onTaskPerformed(boolean isSucceed, HumanSide side, String resultMessage){}
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.LH_help:
                openTutorials();
                break;
            case R.id.ATL_left:
                performTask(R.integer.left_leg, HumanSide.LEFT, MobilityActivity.class);
                break;
            case R.id.ATL_right:
                performTask(R.integer.right_leg, HumanSide.RIGHT, MobilityActivity.class);
                break;
            case R.id.ATL_next:
                // Sending needs at least one started side and no side that is not just completed.
                // For example, left done and right never started gives started=true and
                // incomplete=true, so the dialog shows. Only both sides done leads to sendResults.
                if (!isStartedTaskExist() || isIncompleteTaskExist())
                {
                    showIncompleteTaskDialog();
                    break;
                }
                sendResults();
        }
    }

    @Override
    protected boolean isStartedTaskExist()
    {
        for (HumanSide side : HumanSide.values())
        {
            if (side.isStarted())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isIncompleteTaskExist()
    {
        for (HumanSide side : HumanSide.values())
        {
           // Any side without a fresh completion counts as incomplete.
           if (!side.isJustCompleted())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after each side activity returns. It re-marks each side's pointer from its
        // completion flag and shows the finish button if at least one side has completed.
        boolean anyCompleted = false;
        for (HumanSide side : HumanSide.values())
        {
            boolean isJustCompleted = side.isJustCompleted();
            if (isJustCompleted)
            {
                anyCompleted = true;
            }
            new LobbyPointer(side.getTaskLayoutId()).setSelected(isJustCompleted);
        }
        mFinishTask.setVisibility(anyCompleted ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void sendResults()
    {
        // Closes any open feedback dialog before the requests start.
        if (mFeedbackDialog != null)
        {
            mFeedbackDialog.dismiss();
        }
        final String url = "http://203.0.113.10:8080/tasks/walking/";
        for (final HumanSide side : HumanSide.values())
        {
            IncludePhoneMultiData<LimbSensorsData> data = new IncludePhoneMultiData<>();
            data.setData(side.getResult());
            data.setDeviceModel(ALSUtilities.getDeviceName());
            // Falls back to an empty string when no phone number was saved.
            data.setPhoneNumber(ALSPreferencesManager.getInstance(this).getStringSharedPreference("als_phone", ""));
            // The lower-cased constant name, e.g. LEFT becomes "left", tells the server which foot
            // the data belongs to.
            data.setFoot(side.name().toLowerCase());
            RequestHelper.sendLimbData(this, url, data, new IResponseSuccessListener<Response, RequestInfo>()
            {
                @Override
                public void onResponse(RequestInfo requestInfo, Response response)
                {
                    // Counts this side toward the first step. The performer's listener starts the
                    // second round.
                    mMultiPerformer.ackPerforming(EventCode.SEND_TASK_TO_LORVELIO_SERVER, side, true, "");
                }
            }, mTryAgainErrorListener);
        }
    }

    /**
     * Steps of the sending chain, in the order they are acknowledged.
     */
    private enum EventCode
    {
        SEND_TASK_TO_LORVELIO_SERVER, SEND_TASK_TO_SAP_SERVER
    }

}
