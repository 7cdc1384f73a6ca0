/*
 * Runs the breathing recording task with one RecordingFragment per entry of the breathing text
 * array. Each fragment gets its index and its text in a bundle. The screen title follows the
 * current fragment from a parallel titles array. Results are posted only when the network check
 * passes, and the tutorial opt-out is kept under "breathing show".
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.RecordingTaskActivity;
import com.jaldazo.healthcare.ui.fragment.RecordingFragment;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.validations.Validator;

public class BreathingActivity extends RecordingTaskActivity
        implements
        ALSConstants,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Loaded in init after super.init; indexed by mCurrentFragmentNumber.
     */
    private String[] mBreathingTitles;

    @Override
    protected TaskId getTaskType() {
        return TaskId.BREATH_TEST;
    }

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.breathing;
    }

    @Override
    protected String[] getTextResources(Resources res) {
        return res.getStringArray(R.array.breathing_array);
    }

    @Override
    protected void init() {
        super.init();
        mBreathingTitles = getResources().getStringArray(R.array.breathing_titles_array);
    }

    @Override
    protected void initializeFragments(int amount) {
        // Reads mTextResources[i] for each index, so amount must not exceed that array's length.
        mTaskFragments = new RecordingFragment[amount];
        for (int i = 0; i < mTaskFragments.length; i++) {
            mTaskFragments[i] = new RecordingFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its own text under the "speech text" key, along with its
            // position.
            bundle.putString("speech text", mTextResources[i]);
            mTaskFragments[i].setFragmentNumber(i);
            mTaskFragments[i].setArguments(bundle);
        }
    }

    @Override
    protected void updateTitle() {
        // Needs a title for every fragment index; a shorter titles array throws when the user
        // reaches a later page.
        mTitle.setText(mBreathingTitles[mCurrentFragmentNumber]);
    }

    @Override
    protected void openTutorials() {
        openTutorial(getTaskType(), R.string.breathing, true, R.array.tutorial_breathing, R.raw.recording_1, R.raw.breathing_2, R.raw.breathing_3);
    }

    @Override
    protected boolean showAgain() {
        return mPreferencesManager.getBooleanSharedPreference("breathing show", true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.DITC_not_show) {
            // Stored inverted: ticking "not show" writes false, and showAgain defaults to true.
            mPreferencesManager.putBooleanSharedPreference("breathing show", !isChecked);
        }
    }

    @Override
    protected void sendResults() {
        // Without a network nothing is sent and neither listener is called.
        if (Validator.isNetworkAvailable(this)) {
            // This activity is the success listener, and failures go to mTryAgainErrorListener.
            RequestHelper.sendRecordingResults("https://tasks-api.example/als/api/tasks/breathTests", this, getRequestParams(), this, mTryAgainErrorListener);
        }
    }
}
