/*
 * Base screen for sensor-recording tasks, with one pager page per HumanSide value. onCreate builds
 * the views, the pages and a MultiPerformer, then setInitState opens the page named by the
 * "TASK_ID" extra. When a page reports that its sensors stopped, onSensorsStop shuts down the
 * scheduler, stops the SensorsActivator and saves the elapsed time and limb data into that page's
 * HumanSide. Submitting goes through two steps: a positive Lorvelio result calls informSapServer,
 * and a positive SAP result shows the submitted dialog. Subclasses supply the timer runnables, the
 * page texts, the tutorials and the SAP step.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.ui.HumanSide;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.ui.fragment.SensorsTaskFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.MultiPerformer;
import com.jaldazo.healthcare.utils.sensors.SensorsActivator;

import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Activity for manage & inherit functionality for all sensor Task-Activities
 */
public abstract class SensorsTaskActivity extends FragmentPagerTaskActivity<SensorsTaskFragment>
        implements SensorsTaskFragment.ISensorsFragmentListener, Runnable {

    /**
     * The two submission steps reported back through mPerformerListener; their order comes from
     * onPerformerPositiveResult.
     */
    protected enum EventCode {SEND_TASK_TO_LORVELIO_SERVER, SEND_TASK_TO_SAP_SERVER}

    protected ScheduledExecutorService mScheduler;

    protected TextView mDoneTime;
    protected TextView mNext, mSwitchText;
    private LinearLayout mSwitch;
    private LinearLayout mTryAgain;

    /**
     * Set to false whenever recording stops, either through stopStartedSubtask or onSensorsStop.
     */
    protected boolean isTimerTick;
    private SensorsActivator mSensorsActivator;

    protected TimerTask mCurrentTimerTask;
    /**
     * Elapsed recording count; a stop saves mTotalTime - 1 as the done time, so 11 is stored as
     * 10, and a value of 1 or less counts as no result.
     */
    protected int mTotalTime;
    protected MultiPerformer<EventCode, HumanSide, String,
            MultiPerformer.IAsyncResult<EventCode, HumanSide, String>> mMultiPerformer;
    protected ALSPreferencesManager mPrefsManager = ALSPreferencesManager.getInstance(this);
    /**
     * Created with the activity, so it posts to the thread that built it; onSensorsStop uses it to
     * show the well-done views 3 seconds later.
     */
    protected Handler mHandler = new Handler();

    /**
     * Close action of the "cannot perform" dialog shown by init; closing it reports the remote
     * task as cancelled.
     */
    private final View.OnClickListener CANNOT_PERFORM_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendRemoteTaskCancelledBroadcast();
        }
    };
    /**
     * Only positive results act; per-side results and failures are ignored.
     */
    protected final MultiPerformer.IAsyncResult<EventCode, HumanSide, String> mPerformerListener
            = new MultiPerformer.IAsyncResult<EventCode, HumanSide, String>() {

        @Override
        public void onTaskPerformed(boolean isSucceed, HumanSide side, String resultMessage) {
        }

        @Override
        public void onPerformerPositiveResult(EventCode eventCode) {
            // The progress dialog is dismissed before branching so it does not stay over the
            // submitted dialog or the next step.
            dismissProgressDialog();
            switch (eventCode) {
                case SEND_TASK_TO_SAP_SERVER:
                    showSubmittedDialog(mExitRemoteTaskListener);
                    break;
                case SEND_TASK_TO_LORVELIO_SERVER:
                    informSapServer();
                    break;
            }
        }

        @Override
        public void onPerformerNegativeResult(EventCode eventCode, int firstNotValid, String msg) { }

    };

    /**
     * Receives the empty message from onSensorsStop, so the shutdown runs on this handler's thread
     * whatever thread reported the stop; the message contents are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mStopSensorsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mScheduler.shutdownNow();
        }
    };

    /**
     * Posted to the UI thread by onSensorsStop; it reads the limb data from the activator, which
     * has just been stopped.
     */
    protected final Runnable UPDATE_UI_STOP_TASK = new Runnable() {
        @Override
        public void run() {
            SensorsTaskFragment fragment = mTaskFragments[mCurrentFragmentNumber];
            // A run counts as done only when mTotalTime is above 1; otherwise the page just
            // switches to its stopped state.
            if (mTotalTime > 1) {
                HumanSide task = fragment.getType();
                task.setDoneTimes(mTotalTime - 1);
                task.setJustCompleted(true);
                // Refreshes the Next/Finish label after this side has been marked as completed.
                resolveNextText(fragment);
                LimbSensorsData result = mSensorsActivator.getLimbData();
                fragment.getType().setResult(result);
            }
            fragment.showStop();
        }
    };

    //====================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sensors_task);
        // init must come first because setInitState uses the views, pages and adapter it creates,
        // and listeners are attached only after the initial state is set.
        init();
        setInitState();
        setListeners();
    }

    protected void init() {
        // This activator is used only to check for a main listener; if there is none, a sad-face
        // dialog is shown that can only cancel the task, and sensorsStart later replaces it.
        mSensorsActivator = new SensorsActivator(getApplicationContext());
        if (!mSensorsActivator.hasMainListener()) {
            // Any earlier feedback dialog is dismissed before the field is overwritten.
            dismissFeedbackDialog();
            mFeedbackDialog = new UniversalFeedbackDialog(this)
                    .setLayoutResource(R.layout.dialog_submitted)
                    .changeSrc(R.id.DS_image, R.drawable.ic_sad_face)
                    .changeText(R.id.DS_title, R.string.sorry)
                    .changeText(R.id.DS_action, R.string.cannot_perform)
                    .setOnClickListener(CANNOT_PERFORM_LISTENER, R.id.DS_close);
            mFeedbackDialog.show();
        }
        mHelp = findViewById(R.id.LH_help);
        mSwitch = (LinearLayout) findViewById(R.id.AST_switch_layout);
        mSwitchText = (TextView) findViewById(R.id.AST_switch_text);
        mNext = (TextView) findViewById(R.id.AST_next);
        mTryAgain = (LinearLayout) findViewById(R.id.LTA_try_again);
        mViewPager = (IFragmentPager) findViewById(R.id.AST_pager);
        mPagerDots = (RadioGroup) findViewById(R.id.DL_radio_group);
        mWellDone = (LinearLayout) findViewById(R.id.LWD_well_done);
        mDoneTime = (TextView) mWellDone.findViewById(R.id.LWD_time);

        // INIT TEST VIEW PAGER
        int fragmentCount = HumanSide.values().length;
        // One page per HumanSide value; pager dots beyond that count are hidden, so with four dots
        // and two sides, dots 2 and 3 are hidden.
        mTaskFragments = new SensorsTaskFragment[fragmentCount];
        for (int i = 0; i < mPagerDots.getChildCount(); i++) {
            if (i > fragmentCount - 1) {
                mPagerDots.getChildAt(i).setVisibility(View.GONE);
            }
        }
        mFragmentAdapter = new GenericFragmentsAdapter(getSupportFragmentManager());
        HumanSide side;
        String description;
        Bundle args;
        for (int i = 0; i < mTaskFragments.length; i++) {
            side = HumanSide.values()[i];
            mTaskFragments[i] = new SensorsTaskFragment();
            mTaskFragments[i].setType(side);
            args = new Bundle();
            // The subclass text for this side's ordinal becomes the page's "TOP_TEXT" argument.
            description = getDescription(side.ordinal());
            try {
                args.putString("TOP_TEXT", description);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTaskFragments[i].setArguments(args);
            // Each page reports sensor stops back to this activity's onSensorsStop.
            mTaskFragments[i].setSensorsFragmentListener(this);
        }

        // Tracks every HumanSide; reaching the first side that failed does nothing.
        mMultiPerformer = new MultiPerformer<EventCode, HumanSide, String,
                MultiPerformer.IAsyncResult<EventCode, HumanSide, String>>(HumanSide.values()) {

            @Override
            protected void onFirstNotSucceedFound(HumanSide side, String error) { }
        };
        // Connects mPerformerListener so server results come back to the switch in
        // onPerformerPositiveResult.
        mMultiPerformer.fullReset(mPerformerListener);
    }

    protected void setInitState() {
        Intent intent = getIntent();
        mSwitchText.setText(intent.getStringExtra("SWITCH_WHAT"));
        mFragmentAdapter.setFragments(mTaskFragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Swiping is turned off, so the page changes only through setCurrentItem here.
        mViewPager.setPagingEnabled(false);
        // Checks the dot for the default page; it is checked again below if "TASK_ID" moves to
        // another page.
        mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);

        if (intent.hasExtra("TASK_ID")) {
            // The extra is put there by TaskLobbyActivity.startTask, and here it is read as a
            // HumanSide.
            HumanSide task = (HumanSide) intent.getSerializableExtra("TASK_ID");
            // Resets the stored refusal count for this side to 0, keyed by the task type name.
            task.setRefusedTimes(0, mPrefsManager, getTaskType().toString());
            // The ordinal is also the page index, because init built the pages in
            // HumanSide.values() order.
            mCurrentFragmentNumber = task.ordinal();
            // A side that is already completed shows the well-done and try-again views; otherwise
            // try-again stays hidden.
            if (task.isJustCompleted()) {
                run();
            } else {
                mTryAgain.setVisibility(View.GONE);
            }
            resolveNextText(mTaskFragments[mCurrentFragmentNumber]);
            mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
            mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
            if (task.isJustCompleted()) {
                run();
            }
        }
    }

    /**
     * Shows Finish only when this side has no next side and some side has been started; otherwise
     * it shows Next, and the selected state follows the same choice.
     */
    protected void resolveNextText(SensorsTaskFragment fragment) {
        boolean isNextLast = InfoHolder.Helper.getNextProper(fragment.getType()) == null;
        boolean isNextFinish = isNextLast && isStartedTaskExist();
        mNext.setSelected(isNextFinish);
        mNext.setText(isNextFinish ? R.string.finish_task : R.string.next);
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mHelp, mNext, mSwitch, mTryAgain);
    }

    /**
     * An open drawer takes the back press; otherwise recording stops and the remote task is
     * reported as cancelled.
     */
    @Override
    public void onBackPressed() {
        if (closeDrawerIfIsOpen()) {
            return;
        }
        stopStartedSubtask();
        sendRemoteTaskCancelledBroadcast();
    }

    @Override
    protected void returnSubmitTaskResult(Intent submitIntent) {
        sendRemoteTaskFinishedBroadcast();
    }

    /**
     * Creates a new sensors activator and starts it.
     */
    protected final void sensorsStart() {
        // Each start makes a new activator, and that instance is the one stopped later and read by
        // UPDATE_UI_STOP_TASK.
        mSensorsActivator = new SensorsActivator(getApplicationContext());
        mSensorsActivator.start();
    }

    /**
     * Stop current TASK_ID
     */
    protected final void stopStartedSubtask() {
        if (mSensorsActivator != null) {
            mSensorsActivator.stop();
        }
        isTimerTick = false;
        mTaskFragments[mCurrentFragmentNumber].showStop();
        if (mCurrentTimerTask != null) {
            mCurrentTimerTask.cancel();
        }
        // Removes a pending delayed run() from onSensorsStop, so the well-done views don't appear
        // after a manual stop.
        mHandler.removeCallbacks(this);
    }

    @Override
    protected final boolean isStartedTaskExist() {
        // Checks the shared HumanSide values, not state kept by this activity.
        for (HumanSide task : HumanSide.values()) {
            if (task.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final boolean isIncompleteTaskExist() {
        for (HumanSide task : HumanSide.values()) {
            if (!task.isJustCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scheduler shutdown goes through mStopSensorsHandler and the UI update through
     * runOnUiThread, so this method does not touch views on the calling thread.
     */
    @Override
    public void onSensorsStop() {
        mStopSensorsHandler.sendEmptyMessage(1);
        if (mSensorsActivator != null) {
            Log.e("SensorsActivator", "loop stop");
            mSensorsActivator.stop();
        }
        isTimerTick = false;
        if (mCurrentTimerTask != null) {
            mCurrentTimerTask.cancel();
        }
        if (mTotalTime > 1) {
            // The well-done and try-again views appear 3000 ms after a run with mTotalTime above
            // 1; stopStartedSubtask cancels this.
            mHandler.postDelayed(this, 3 * 1000);
        }
        runOnUiThread(UPDATE_UI_STOP_TASK);
    }

    /**
     * Called after the Lorvelio step succeeds; a positive SEND_TASK_TO_SAP_SERVER result then
     * shows the submitted dialog.
     */
    protected abstract void informSapServer();

    @Override
    public void run() {
        mWellDone.setVisibility(View.VISIBLE);
        mTryAgain.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resetFragment(SensorsTaskFragment fragment) {
        // INVISIBLE keeps the well-done space in the layout, while try-again is removed from it
        // with GONE.
        mWellDone.setVisibility(View.INVISIBLE);
        mTryAgain.setVisibility(View.GONE);
        fragment.reset();
    }

    /**
     * The count is negated before formatting, so a caller passing -3 shows "starting in" with 3;
     * the page is chosen when the runnable runs, not when it is created.
     */
    protected final Runnable getShowPrepareTask(final int countDown) {
        return new Runnable() {
            @Override
            public void run() {
                mTaskFragments[mCurrentFragmentNumber].showText(
                        getString(R.string.starting_in, -countDown));
            }
        };
    }

    protected final Runnable getShowRecordingTask(final int timeToShow) {
        return new Runnable() {
            @Override
            public void run() {
                // The page is read from mCurrentFragmentNumber when the runnable runs, and the
                // time is formatted by ALSUtilities.getFullTime.
                mTaskFragments[mCurrentFragmentNumber].showText(ALSUtilities.getFullTime(timeToShow));
            }
        };
    }

    protected abstract Runnable getRecordingTimerTask();

    protected abstract void openTutorials();

    /**
     * Description shown on top of the fragment for the specified side
     */
    protected abstract String getDescription(int sideOrdinal);
}
