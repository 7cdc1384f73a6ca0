/*
 * Base for task activities that show their steps as fragment pages. It holds the pager, the
 * fragment array and the current page index, handles the skip-cause radio group, and shows task
 * dialogs in the inherited feedback-dialog slot. Subclasses supply resetFragment and
 * swipeFragment, and the try-again dialog calls the first on the current page. Finishing or
 * cancelling a remote task sends ACTION_FINISH_REMOTE_TASK and returns to MainActivity.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

/**
 * All ALS task activities that show their steps as fragment pages extend this
 * to share the paging and dialog features
 */
public abstract class FragmentPagerTaskActivity<TaskFragmentType extends Fragment> extends AbstractTaskActivity {

    protected final static int RECORD_AUDIO_REQUEST_CODE = 111;
    protected static final int[] RADIO_IDS = {R.id.GWD_1, R.id.GWD_2, R.id.GWD_3,
            R.id.GWD_4, R.id.GWD_5};
    protected boolean isSystemChange;
    protected GenericFragmentsAdapter mFragmentAdapter;
    protected RadioGroup mPagerDots;
    protected LinearLayout mWellDone;
    protected CheckBox mPictureBack;
    protected TaskFragmentType[] mTaskFragments;
    protected IFragmentPager mViewPager;
    /**
     * Index into mTaskFragments of the page shown; cannotSwipe and the try-again handler rely on
     * it staying within 0 to length-1.
     */
    protected int mCurrentFragmentNumber = 0;
    /**
     * Runs during construction with this, before onCreate.
     */
    protected ALSPreferencesManager mPreferencesManager = ALSPreferencesManager.getInstance(this);
    /**
     * "No" resets the current fragment and then falls through to dismiss as well; "yes" only
     * dismisses.
     */
    protected View.OnClickListener mTryAgainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.DET_no:
                    resetFragment(mTaskFragments[mCurrentFragmentNumber]);
                    //noinspection fallthrough
                case R.id.DET_yes:
                    mFeedbackDialog.dismiss();
                    break;
            }
        }
    };
    private View.OnClickListener mRemindTaskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.DS_close) {
                mFeedbackDialog.dismiss();
            }
        }
    };
    /**
     * Dismisses on any click, but only the close button finishes the remote task and returns to
     * MainActivity.
     */
    @NonNull
    protected View.OnClickListener mExitRemoteTaskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFeedbackDialog.dismiss();
            if (v.getId() == R.id.DS_close) {
                sendRemoteTaskFinishedBroadcast();
            }
        }
    };


    protected abstract void resetFragment(TaskFragmentType fragment);

    protected abstract boolean swipeFragment(int position);

    /**
     * Records whether the user said their condition prevents the task; any other checked id in
     * that group leaves mConditionPrevents unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getId()) {
            case R.id.DITC_skip_cause:
                switch (checkedId) {
                    case R.id.DITC_condition_prevents:
                        mConditionPrevents = true;
                        break;
                    case R.id.DITC_other:
                        mConditionPrevents = false;
                        break;
                }
                break;
        }
    }

    /**
     * True when moving forward from the last page or back from the first. With three fragments,
     * direction 1 at index 2 or -1 at index 0 is blocked, and direction 0 never is.
     */
    protected boolean cannotSwipe(int direction) {
        return ((direction > 0) && mCurrentFragmentNumber == (mTaskFragments.length - 1))
                || (direction < 0 && mCurrentFragmentNumber == 0);
    }

    /**
     * Reminder dialog whose image is rotated on the Y axis by the given amount; its close button
     * only dismisses.
     */
    protected final void showTaskRemindDialog(int imageResource, int rotation, int title, int action) {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_submitted)
                .setOnClickListener(mRemindTaskListener, R.id.DS_close)
                .changeSrc(R.id.DS_image, imageResource)
                .setRotationY(R.id.DS_image, rotation)
                .changeText(R.id.DS_title, title)
                .changeText(R.id.DS_action, action)
                .changeText(R.id.DS_close, R.string.close);

        mFeedbackDialog.show();
    }

    /**
     * Carries the task type and the visible questions, and returns to MainActivity before
     * broadcasting.
     */
    protected void sendRemoteTaskFinishedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH_REMOTE_TASK");
        intent.putExtra("TASK_ID", getTaskType());
        intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        closeAllUntil(MainActivity.class);
        sendBroadcast(intent);
    }

    /**
     * Marks the task as cancelled without the questions array, and broadcasts before returning to
     * MainActivity.
     */
    protected void sendRemoteTaskCancelledBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH_REMOTE_TASK");
        intent.putExtra("TASK_ID", getTaskType());
        intent.putExtra("TASK_CANCELLED", true);
        sendBroadcast(intent);
        closeAllUntil(MainActivity.class);
    }
}
