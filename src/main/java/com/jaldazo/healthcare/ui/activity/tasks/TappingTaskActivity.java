/*
 * Runs the tapping parts in a pager that cannot be swiped, with one TappingFragment per TappingBy
 * value in enum order, so a fragment's index equals its value's ordinal. onCreate builds the
 * fragments, setInitialState jumps to the part named by the TASK_ID extra, and setListeners wires
 * the help, switch, try again and next controls. The next control moves ahead through
 * swipeFragment to the part given by InfoHolder.Helper.getNextProper. When no part is left, it
 * sends results if all parts are complete and warns otherwise. Video-stop callbacks and run switch
 * the next and try again controls through handleCompleteLayout, and onResponse ends the task on OK
 * or passes an ERROR to the try-again error listener.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.FragmentPagerTaskActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.fragment.TappingFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.view.SwipeManagedViewPager.TappingBy;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.models.Tapping;
import healthcare.jaldazo.com.models.TappingData;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class TappingTaskActivity extends FragmentPagerTaskActivity<TappingFragment>
        implements Runnable, TappingFragment.IVideoStopListener {

    /**
     * Used as the store for refused counts per TappingBy value, always keyed by the task type's
     * string.
     */
    protected ALSPreferencesManager mPrefsManager;

    private TouchButton mSmallNext;
    private LinearLayout mSwitch;
    private LinearLayout mTryAgain;

    public TappingTaskActivity() {
        super();
        this.mPrefsManager = ALSPreferencesManager.getInstance(this);
    }

    @Override
    protected TaskId getTaskType() {
        return TaskId.TAPPING_TEST;
    }

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.finger_movement;
    }

    protected void openTutorials() {
        openTutorial(TaskId.TAPPING_TEST, R.string.fine_motor_skills, true, R.array.tutorial_finger,
                R.raw.finger_1, R.raw.finger_2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tapping_task);
        init();
        setInitialState();
        setListeners();
    }

    private void init() {
        // The private TouchButton wrapper defined below turns
        // touches on the LPN_next view into clicks.
        mSmallNext = new TouchButton(findViewById(R.id.LPN_next));
        mHelp = findViewById(R.id.LH_help);

        mViewPager = (IFragmentPager) findViewById(R.id.ATT_pager);
        mPagerDots = (RadioGroup) findViewById(R.id.DL_radio_group);
        mSwitch = (LinearLayout) findViewById(R.id.ATT_switch_layout);
        mTryAgain = (LinearLayout) findViewById(R.id.LTA_try_again);
        // One fragment and one visible pager dot per enum value.
        int fragmentsCount = TappingBy.values().length;

        mTaskFragments = new TappingFragment[fragmentsCount];

        // Dots beyond the fragment count are hidden. For example, with four values, a fifth or
        // sixth dot at index 4 or 5 would be set to GONE.
        for (int index = 0; index < mPagerDots.getChildCount(); index++) {
            if (index > fragmentsCount - 1) mPagerDots.getChildAt(index).setVisibility(View.GONE);
        }
        mFragmentAdapter = new GenericFragmentsAdapter(getSupportFragmentManager());
        // The fragment index equals the value's ordinal, which swipeFragment and the TASK_ID jump
        // rely on when they turn ordinals into indexes.
        for (int index = 0; index < fragmentsCount; index++) {
            TappingBy value = TappingBy.values()[index];

            mTaskFragments[index] = new TappingFragment();
            mTaskFragments[index].setType(value);
            // Registered so onVideoStop hears from every fragment. The callback itself filters by
            // the current part.
            mTaskFragments[index].setVideoStopListener(this);
        }
    }

    private void setInitialState() {
        mFragmentAdapter.setFragments(mTaskFragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Paging is disabled, so the page changes only through setCurrentItem calls made in this
        // class.
        mViewPager.setPagingEnabled(false);

        // Checks the dot for the inherited starting index before any TASK_ID extra is applied.
        mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);

        mTryAgain.setVisibility(View.GONE);

        Intent intent = getIntent();
        // With a TASK_ID extra holding a TappingBy, the pager jumps straight to that part. Its
        // refused count is set to 0, its ordinal becomes the current index, next is made visible,
        // and try again shows only if the part was already completed.
        if (intent.hasExtra("TASK_ID")) {
            TappingBy preselectedTask = (TappingBy) intent.getSerializableExtra("TASK_ID");
            changeBarTitleTo(getString(getScreenTitleResId()) + " (" + preselectedTask + ")");
            preselectedTask.setRefusedTimes(0, mPrefsManager, getTaskType().toString());
            mCurrentFragmentNumber = preselectedTask.ordinal();
            resolveNextSight(mTaskFragments[mCurrentFragmentNumber]);
            mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
            mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
            handleCompleteLayout(View.VISIBLE, preselectedTask.isJustCompleted() ? View.VISIBLE : View.GONE);
        }
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mHelp, mSwitch, mTryAgain);
        mSmallNext.setOnClickListener(this);
    }

    @Override
    public void run() {
        // Hides next and shows try again, the same layout used when landing on an already
        // completed part.
        handleCompleteLayout(View.INVISIBLE, View.VISIBLE);
    }

    @Override
    protected void resetFragment(TappingFragment fragment) {
        // Shows next and hides try again before the fragment's own reset.
        handleCompleteLayout(View.VISIBLE, View.GONE);
        fragment.reset();
    }

    @Override
    public void onVideoStop(TappingBy type) {
        // Stops from fragments other than the one on screen are ignored, for example a late
        // callback from a part that was swiped away.
        if (type == TappingBy.values()[mCurrentFragmentNumber]) {
            handleCompleteLayout(View.VISIBLE, View.VISIBLE);
        }
    }

    private void handleCompleteLayout(int nextVisibility, int tryAgainVisibility) {
        mSmallNext.setVisibility(nextVisibility);
        mTryAgain.setVisibility(tryAgainVisibility);
    }

    @Override
    protected void sendResults() {
        TappingData tappingData = new TappingData();
        tappingData.setDeviceModel(ALSUtilities.getDeviceName());
        List<Tapping> tappings = new ArrayList<>();
        tappingData.setTappingResults(tappings);

        for (TappingBy value : TappingBy.values()) {
            if (value.getTapping() != null) tappings.add(value.getTapping());
        }
        RequestHelper.sendTappingsShowingProgress(this, tappingData, this, mTryAgainErrorListener);
    }

    @Override
    protected void returnSubmitTaskResult(Intent result) {
        // Ignores the intent. The overridden broadcast below first counts the current part as
        // refused if it is not just completed.
        sendRemoteTaskFinishedBroadcast();
    }

    @Override
    protected boolean isStartedTaskExist() {
        for (TappingBy value : TappingBy.values()) {
            if (value.isStarted()) return true;
        }
        return false;
    }

    @Override
    protected boolean isIncompleteTaskExist() {
        for (TappingBy value : TappingBy.values()) {
            if (!value.isJustCompleted()) return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press. Otherwise the fragment is stopped and the
        // cancellation is broadcast without the refused-count step that returnCancelledTaskResult
        // adds.
        if (closeDrawerIfIsOpen()) return;
        stopStartedSubtask();
        sendRemoteTaskCancelledBroadcast();
    }

    @Override
    protected boolean swipeFragment(int direction) {
        // Only forward moves are handled; any direction of zero or less returns false without
        // changing anything.
        if (direction > 0) {
            TappingFragment oldFragment = mTaskFragments[mCurrentFragmentNumber];
            TappingBy taskType = oldFragment.getType();
            // Leaving a part that was never started increments its refused count, even when no
            // further part exists.
            if (!taskType.isStarted())
                taskType.incrementRefusedTimes(mPrefsManager, getTaskType().toString());
            InfoHolder next = InfoHolder.Helper.getNextProper(oldFragment.getType());
            // A null next part means the current part is the last one. The method returns false
            // before stopping the fragment, so onClick can decide between sending and warning.
            if (next == null) return false;
            stopStartedSubtask();
            int difference = next.ordinal() - oldFragment.getType().ordinal();
            // Because index equals ordinal, this lands on the next part's index. For example,
            // current index 1 with the next ordinal 3 gives a difference of 2 and (1 + 2) % 4 = 3.
            mCurrentFragmentNumber = (mCurrentFragmentNumber + difference) % mTaskFragments.length;
            mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
        } else return false;

        TappingFragment currentFragment = mTaskFragments[mCurrentFragmentNumber];
        TappingBy currentTaskType = currentFragment.getType();
        // The static resource arrays are indexed by the new index, so their entries must follow
        // the enum order.
        showTaskRemindDialog(TappingBy.IMAGE_RESOURCES[mCurrentFragmentNumber], 0,
                TappingBy.TITLE_RESOURCES[mCurrentFragmentNumber],
                TappingBy.CONTENT_RESOURCES[mCurrentFragmentNumber]);
        resolveNextSight(currentFragment);

        // A completed part shows try again with next hidden. Any other part is reset to a fresh
        // attempt.
        if (currentTaskType.isJustCompleted()) handleCompleteLayout(View.INVISIBLE, View.VISIBLE);
        else resetFragment(currentFragment);

        changeBarTitleTo(getString(getScreenTitleResId()) + " (" + currentTaskType + ")");

        // The flag is raised around the dot check so code reading isSystemChange can tell this
        // programmatic check from a user tap. When the flag is already raised, the dot is left as
        // it is.
        if (isSystemChange) return true;

        isSystemChange = true;
        mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
        isSystemChange = false;
        return true;
    }

    private void resolveNextSight(TappingFragment current) {
        // On the last part, next is hidden and its text is set to finish. Otherwise it is shown
        // with the next label.
        InfoHolder nextProper = InfoHolder.Helper.getNextProper(current.getType());
        boolean isLast = nextProper == null;
        mSmallNext.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        mSmallNext.setText(isLast ? R.string.finish : R.string.next);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.DITC_not_show) {
            // Uses the same key as the lobby, so one tick hides the reminder on both screens.
            mPreferencesManager.putBooleanSharedPreference("tapping show", !isChecked);
        }
    }

    @Override
    protected boolean showAgain() {
        return mPreferencesManager.getBooleanSharedPreference("tapping show", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LH_help:
                openTutorials();
                break;

            case R.id.ATT_switch_layout:
                // The fragment is stopped first. The exit dialog appears only if some part was
                // started; otherwise the task is cancelled directly.
                stopStartedSubtask();
                if (isStartedTaskExist()) showExitTaskDialog(mExitTaskOnClickListener);
                else returnCancelledTaskResult();
                break;

            case R.id.LPN_next:
                // Tries to advance first. On the last part, results go out only if at least one
                // part started and none is incomplete; otherwise the incomplete-task dialog is
                // shown.
                if (!swipeFragment(1)) {
                    if (isStartedTaskExist() && !isIncompleteTaskExist()) {
                        sendResults();
                    } else {
                        showIncompleteTaskDialog();
                    }
                }
                break;

            case R.id.LTA_try_again:
                TappingFragment currentFragment = mTaskFragments[mCurrentFragmentNumber];
                // Redoing a completed part asks for confirmation first, while an unfinished part
                // is reset at once.
                if (currentFragment.getType().isJustCompleted())
                    showCompletedPartDialog(mTryAgainOnClickListener);
                else resetFragment(currentFragment);
                break;
        }
    }

    private void stopStartedSubtask() {
        mTaskFragments[mCurrentFragmentNumber].stop();
    }

    private void setRefusedIfNotCompleted() {
        TappingBy currentType = mTaskFragments[mCurrentFragmentNumber].getType();
        // Leaving an unfinished part through cancel or the finished broadcast counts one more
        // refusal for it.
        if (!currentType.isJustCompleted())
            currentType.incrementRefusedTimes(mPrefsManager, getTaskType().toString());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset the current fragment's views when returning from the tutorial
        if (requestCode == TUTORIAL_RESULT) {
            // Only a return from the tutorial resets the current fragment's views; other request
            // codes leave the fragment untouched.
            mTaskFragments[mCurrentFragmentNumber].resetViews();
        }
    }

    @Override
    public void onResponse(RequestInfo requestInfo, Status<String> response) {
        dismissProgressDialog();
        // The progress dialog is always dismissed first. A null response or status ends handling
        // there, and statuses other than OK and ERROR do nothing.
        if (response == null || response.getStatus() == null) return;

        switch (response.getStatus()) {
            case "OK":
                if (mFeedbackDialog != null) mFeedbackDialog.dismiss();
                showSubmittedDialog(mExitRemoteTaskListener);
                break;

            case "ERROR":
                // ERROR is handed to the try-again listener with a null error so it follows the
                // same path as a failed request.
                mTryAgainErrorListener.onErrorResponse(requestInfo, null);
                break;
        }
    }

    /**
     * Makes a text-and-image layout act as a button. It shows the pressed state on touch down and
     * clears it, then fires the click, on touch up.
     */
    private class TouchButton implements View.OnTouchListener {
        private View root;
        private TextView text;
        private ImageView image;
        private View.OnClickListener onClickListener;

        private TouchButton(View root) {
            this.root = root;
            // Registers itself as the touch listener, so the click is delivered only through
            // onTouch.
            root.setOnTouchListener(this);
            text = (TextView) root.findViewById(R.id.LPN_text);
            image = (ImageView) root.findViewById(R.id.LPN_image);
        }

        private void setSelected(boolean isSelected) {
            text.setPressed(isSelected);
            image.setPressed(isSelected);
        }

        private void setVisibility(int visibility) {
            root.setVisibility(visibility);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                    setSelected(false);
                    // The listener must be set before the first touch lifts; setListeners does
                    // this during onCreate.
                    onClickListener.onClick(root);
                    break;
            }
            // Returning true consumes every event, so the view's own click handling never runs.
            return true;
        }

        public void setText(int resId) {
            text.setText(resId);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
