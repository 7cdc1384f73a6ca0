/*
 * Speech task in which each sentence from speech_array gets its own RecordingFragment, created
 * with that sentence passed under "speech text" and its index set. The parent
 * RecordingTaskActivity drives recording and paging through these hooks. Results are posted only
 * when a network is available. The "speech show" preference decides whether the tutorial returns.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.RecordingTaskActivity;
import com.jaldazo.healthcare.ui.fragment.RecordingFragment;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.validations.Validator;

public class SpeechActivity extends RecordingTaskActivity implements ALSConstants, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
{

    @Override
    protected Integer getScreenTitleResId()
    {
        return R.string.speech;
    }

    @Override
    protected TaskId getTaskType()
    {
        return TaskId.SPEECH_TEST;
    }

    @Override
    protected String[] getTextResources(Resources resources)
    {
        return resources.getStringArray(R.array.speech_array);
    }

    @Override
    protected void initializeFragments(int length)
    {
        // Fragment i reads mTextResources[i], so length must not exceed the number of loaded
        // sentences.
        mTaskFragments = new RecordingFragment[length];
        for (int i = 0; i < mTaskFragments.length; i++)
        {
            mTaskFragments[i] = new RecordingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("speech text", mTextResources[i]);
            mTaskFragments[i].setFragmentNumber(i);
            mTaskFragments[i].setArguments(bundle);
        }
    }

    @Override
    protected void updateTitle()
    {
        mTitle.setText(R.string.click_record_and_read_this_sentence);
    }

    @Override
    protected void openTutorials()
    {
        openTutorial(TaskId.SPEECH_TEST, R.string.speech, true, R.array.tutorial_speech, R.raw.recording_1, R.raw.speech_2, R.raw.speech_3);
    }

    @Override
    protected boolean showAgain()
    {
        return mPreferencesManager.getBooleanSharedPreference("speech show", true);
    }

    @Override
    protected void sendResults()
    {
        // Without a network, nothing is sent and this method shows no message.
        if (Validator.isNetworkAvailable(this))
        {
            // This activity is the success listener and mTryAgainErrorListener handles failures.
            RequestHelper.sendRecordingResults("https://tasks-service.example/als/api/tasks/speechTests", this, getRequestParams(), this, mTryAgainErrorListener);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == R.id.DITC_not_show)
        {
            // The inverse of the box is stored, so ticking "don't show" makes showAgain return
            // false. The default is true.
            mPreferencesManager.putBooleanSharedPreference("speech show", !isChecked);
        }
    }

}
