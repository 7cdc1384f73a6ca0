/*
 * Runs the lobby for the tapping test: it shows one panel per TappingBy value and hands the chosen
 * value, with TappingTaskActivity.class, to the inherited performTask. prepare runs in a fixed
 * order. It inflates the layout, binds the views, resets the stored per-value state, sets each
 * panel's level and label, and only then wires the clicks, because each step uses what the one
 * before created. When a task screen returns, onActivityResult marks every panel from its enum
 * value and shows the next button once any part is just completed. The next button either warns
 * about unfinished parts or packs every recorded Tapping into one TappingData request.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.TaskLobbyActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.view.SwipeManagedViewPager.TappingBy;

import healthcare.jaldazo.com.models.Tapping;
import healthcare.jaldazo.com.models.TappingData;

import java.util.ArrayList;
import java.util.List;

public class TappingLobbyActivity extends TaskLobbyActivity {

    private LobbyPointer mRightFinger;
    private LobbyPointer mRightNail;
    private LobbyPointer mLeftFinger;
    private LobbyPointer mLeftNail;

    @Override
    protected TaskId getTaskType() {
        return TaskId.TAPPING_TEST;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.DITC_not_show) {
            // The preference stores the inverse of the checkbox, so ticking "don't show" writes
            // false. showAgain reads it with a default of true, so the reminder keeps appearing
            // until the box has been ticked once.
            mPreferencesManager.putBooleanSharedPreference("tapping show", !isChecked);
        }
    }

    @Override
    protected boolean showAgain() {
        return mPreferencesManager.getBooleanSharedPreference("tapping show", true);
    }

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.tapping_lobby;
    }

    @Override
    protected void prepare() {
        setContentView(R.layout.activity_tapping_lobby);
        initTappingLobby();
        resetInfos();
        setInitialState();
        setTappingLobbyListeners();
    }

    @Override
    protected void resetInfos() {
        // Runs inside prepare before setInitialState. The reset uses every TappingBy value and the
        // task type's string as the key, so the panels are drawn after the stored per-value state
        // has been cleared.
        InfoHolder.Helper.reset(TappingBy.values(), mPrefsManager, getTaskType().toString());
    }

    @Override
    protected void openTutorials() {
        openTutorial(TaskId.TAPPING_TEST, R.string.fine_motor_skills, true, R.array.tutorial_finger,
                R.raw.finger_1, R.raw.finger_2);
    }

    private void initTappingLobby() {
        mFinishTask = (Button) findViewById(R.id.ATPL_next);
        mHelp = findViewById(R.id.LH_help);
        // Each pointer wraps one included panel layout by its root id, and
        // TappingLobbyPointer.init binds that panel's hand, done and describer views.
        mRightFinger = new TappingLobbyPointer(R.id.ATPL_right_finger);
        mRightNail = new TappingLobbyPointer(R.id.ATPL_right_nail);
        mLeftFinger = new TappingLobbyPointer(R.id.ATPL_left_finger);
        mLeftNail = new TappingLobbyPointer(R.id.ATPL_left_nail);
    }

    @Override
    protected void setInitialState() {
        // The next button starts hidden and only becomes visible in onActivityResult after at
        // least one part reports itself just completed.
        mFinishTask.setSelected(true);
        mFinishTask.setVisibility(View.INVISIBLE);

        Resources res = getResources();
        // All four panels share one drawable resource and differ only in the integer level and the
        // label string passed here.
        mRightFinger.setLevel(R.drawable.level_list_hand, res.getInteger(R.integer.right_finger),
                R.string.right_finger);
        mRightNail.setLevel(R.drawable.level_list_hand, res.getInteger(R.integer.right_nail),
                R.string.right_nail);
        mLeftFinger.setLevel(R.drawable.level_list_hand, res.getInteger(R.integer.left_finger),
                R.string.left_finger);
        mLeftNail.setLevel(R.drawable.level_list_hand, res.getInteger(R.integer.left_nail),
                R.string.left_nail);
    }

    private void setTappingLobbyListeners() {
        // Runs last in prepare because mHelp, mFinishTask and the four pointer roots are only
        // assigned by initTappingLobby.
        ALSUtilities.setOnClickListener(this, mHelp, mFinishTask,
                mRightFinger.root, mRightNail.root, mLeftFinger.root, mLeftNail.root);
    }

    @Override
    public void onClick(View v) {
        // The four panel cases differ only in the integer resource, which matches the level that
        // panel received in setInitialState, and in the TappingBy value handed on with the task
        // screen class.
        switch (v.getId()) {
            case R.id.ATPL_right_finger:
                performTask(R.integer.right_finger, TappingBy.RIGHT_FINGER,
                        TappingTaskActivity.class);
                break;

            case R.id.ATPL_right_nail:
                performTask(R.integer.right_nail, TappingBy.RIGHT_NAIL, TappingTaskActivity.class);
                break;

            case R.id.ATPL_left_finger:
                performTask(R.integer.left_finger, TappingBy.LEFT_FINGER,
                        TappingTaskActivity.class);
                break;

            case R.id.ATPL_left_nail:
                performTask(R.integer.left_nail, TappingBy.LEFT_NAIL, TappingTaskActivity.class);
                break;

            case R.id.LH_help:
                openTutorials();
                break;

            case R.id.ATPL_next:
                // Results are sent only when no TappingBy value is missing its just-completed
                // flag. Otherwise the incomplete-task dialog is shown instead.
                if (isIncompleteTaskExist()) {
                    showIncompleteTaskDialog();
                } else {
                    sendResults();
                }
                break;
        }
    }

    @Override
    protected boolean isStartedTaskExist() {
        // Returns true at the first started value and false only when none of them is started.
        for (TappingBy value : TappingBy.values()) {
            if (value.isStarted()) return true;
        }
        return false;
    }

    @Override
    protected boolean isIncompleteTaskExist() {
        // Returns true as soon as one value is not just completed, so a single unfinished part
        // blocks sending.
        for (TappingBy value : TappingBy.values()) {
            if (!value.isJustCompleted()) return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isJustCompletedExist = false;

        // The OR collects the flags of all values. For example, if only LEFT_NAIL is just
        // completed, the flag ends up true and the next button is shown.
        for (TappingBy value : TappingBy.values()) {
            boolean isJustCompleted = value.isJustCompleted();
            isJustCompletedExist |= isJustCompleted;

            // A new pointer is built from each value's own layout id to refresh the selected state
            // of the matching panel, rather than going through the four fields.
            new TappingLobbyPointer(value.getTaskLayoutId()).setSelected(isJustCompleted);
        }

        mFinishTask.setVisibility(!isJustCompletedExist ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void sendResults() {
        TappingData tappingData = new TappingData();
        tappingData.setDeviceModel(ALSUtilities.getDeviceName());
        List<Tapping> tappings = new ArrayList<>();
        tappingData.setTappingResults(tappings);

        for (TappingBy value : TappingBy.values()) {
            // Values without a recorded Tapping are skipped, so the request carries only the parts
            // that produced a result.
            if (value.getTapping() != null) tappings.add(value.getTapping());
        }
        RequestHelper.sendTappingsShowingProgress(this, tappingData, this, mTryAgainErrorListener);
    }

    private class TappingLobbyPointer extends LobbyPointer {

        private TappingLobbyPointer(int rootId) {
            super(rootId);
        }

        @Override
        protected void init() {
            hand = (ImageView) root.findViewById(R.id.TLS_hand);
            done = (ImageView) root.findViewById(R.id.TLS_done);
            // The done mark starts hidden whenever a pointer is built, including the temporary
            // ones created in onActivityResult.
            done.setVisibility(View.GONE);
            describer = (TextView) root.findViewById(R.id.TLS_describer);
        }
    }
}
