package com.jaldazo.healthcare.ui.activity.to_extend;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.fragment.RecordingFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lorvelio.co.il.httpclient.data_parts.FileDataPart;
import lorvelio.co.il.httpclient.data_parts.StringDataPart;
import lorvelio.co.il.httpclient.helper_class.AppHelper;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.model.FormData;

/**
 * This class implements basement for all the recording tests.
 */
public abstract class RecordingTaskActivity extends
        FragmentPagerTaskActivity<RecordingFragment> implements View.OnClickListener,
        TextToSpeech.OnInitListener, MediaPlayer.OnCompletionListener,
        IResponseSuccessListener<Status<String>, RequestInfo>
{
    /**
     * Represents the recording state of a fragment.
     */
    public enum RecordingState
    {
        NONE, RECORDING, STOPPED, PLAYING
    }

    //--------UI variables----------------
    /**
     * Shows the elapsed recording time. Updated on ui thread.
     * @see {@link #changeTime(RecordingFragment)}
     */
    private TextView mTimeCount;
    protected TextView mTitle;
    protected String[] mTextResources;
    private TextToSpeech mSpeaker;
    private Timer mTimer;
    private ImageView mRecord;
    private TextView mRecordText;
    private TextView mRedoText;
    private LinearLayout mRedoLayout;
    private LinearLayout mListenLayout;
    private ImageView mRedo;
    private Button mNext;

    //--------Audio settings-------------
    /**
     * Provides audio recording and playing for all recording tasks.
     */
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    /**
     * If permission is granted to use all the audio, file read and write (external) interfaces.
     */
    private boolean isPermissionGranted;

    //--------Miscellaneous--------------
    /**
     * Used to stop the recording automatically after a time limit.
     */
    private Handler mHandler = new Handler();
    /**
     * The time when the task should be stopped automatically.
     */
    protected static final int TEST_TIME = 60000;
    /**
     * Posted through mHandler, so it runs on the thread that created the activity.
     */
    private final Runnable mStopRecording = new Runnable()
    {
        @Override
        public void run()
        {
            setState(RecordingState.STOPPED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        init();
        //should be called after init(), because mCurrentFragmentNumber will be initialized.
        setInitState();
        setListeners();
        // The request code must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE }, RECORD_AUDIO_REQUEST_CODE);
    }

    protected void init()
    {
        mTitle = (TextView) findViewById(R.id.AR_title);
        mHelp = findViewById(R.id.LH_help);
        mRedoLayout = (LinearLayout) findViewById(R.id.AR_redo_layout);
        mListenLayout = (LinearLayout) findViewById(R.id.AR_listen_layout);
        mRecord = (ImageView) findViewById(R.id.AR_record_play_stop);
        mRedo = (ImageView) findViewById(R.id.AR_redo);
        mRecordText = (TextView) findViewById(R.id.AR_record_play_stop_text);
        mRedoText = (TextView) findViewById(R.id.AR_redo_text);
        mTimeCount = (TextView) findViewById(R.id.AR_time);
        mViewPager = (IFragmentPager) findViewById(R.id.AR_pager);
        mNext = (Button) findViewById(R.id.AR_next);
        mPictureBack = (CheckBox) findViewById(R.id.LPB_picture_back);
        mPagerDots = (RadioGroup) findViewById(R.id.DL_radio_group);
        // Texts come from the "mother_tongue" preference, falling back to the device language.
        Resources resources = ALSUtilities.getExistingResourcesByLocale(this,
                mPreferencesManager.getStringSharedPreference("mother_tongue",
                        Locale.getDefault().getLanguage()));
        mTextResources = getTextResources(resources);
        int fragmentNum = mTextResources.length;
        // Hides the dots beyond the number of texts. With 5 dots and 3 texts, dots 3 and 4 become
        // GONE.
        for (int i = 0; i < mPagerDots.getChildCount(); i++)
        {
            if (i > fragmentNum - 1)
            {
                mPagerDots.getChildAt(i).setVisibility(View.GONE);
            }
        }

        mFragmentAdapter = new GenericFragmentsAdapter(getSupportFragmentManager());
        initializeFragments(fragmentNum);

        mSpeaker = new TextToSpeech(this.getApplicationContext(), this);
        mMediaRecorder = new MediaRecorder();
        mMediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy()
    {
        // Ends the automatic stop and the timer, and frees the recorder, player and speech engine.
        mHandler.removeCallbacks(mStopRecording);
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        mSpeaker.shutdown();
        mMediaRecorder.release();
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Allows derived class to initialize specific resources of tasks.
     * @param resources to be used for task
     */
    protected abstract String[] getTextResources(Resources resources);

    /**
     * Allows derived class to initialize all fragments that will be used for tasks.
     * @param fragmentNum - the number of sub tasks that will be used.
     */
    protected abstract void initializeFragments(int fragmentNum);

    private void setInitState()
    {
        setState(RecordingState.NONE);
        updateTitle();
        mFragmentAdapter.setFragments(mTaskFragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Swiping is disabled, so only Next and back change pages and keep mCurrentFragmentNumber
        // in step with the pager.
        mViewPager.setPagingEnabled(false);
        mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
        mPictureBack.setVisibility(View.INVISIBLE);
        // Must come after setState(NONE), which enables this layout. It stays disabled until
        // onInit reports a successful TextToSpeech start.
        mListenLayout.setEnabled(false);
        mListenLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0)
        {
            for (int grantResult : grantResults)
            {
                // A single denial among the three permissions returns before the record and redo
                // buttons get listeners, so those buttons stay inert.
                if (grantResult == PackageManager.PERMISSION_DENIED)
                {
                    return;
                }
            }
        }
        else
        {
            // An interrupted request delivers no results, so nothing was granted.
            return;
        }
        if (requestCode == RECORD_AUDIO_REQUEST_CODE)
        {
            isPermissionGranted = true;
            ALSUtilities.setOnClickListener(this, mRecord, mRedo);
        }
    }

    private void initializePlayer()
    {
        // reset() returns the player to the idle state, where setDataSource is allowed. With a
        // null path the player stays idle, and the prepare() in performPlaying throws; that
        // exception is caught and logged.
        mMediaPlayer.reset();
        mMediaPlayer.setOnCompletionListener(this);
        String outputFilePath = mTaskFragments[mCurrentFragmentNumber].getProperOutputFilePath();
        if (outputFilePath != null)
        {
            try
            {
                mMediaPlayer.setDataSource(outputFilePath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void initializeRecorder()
    {
        // MediaRecorder needs this order: audio source, then output format, then encoder. The
        // output file can only be set after the format.
        mMediaRecorder.reset();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        String outputFilePath = mTaskFragments[mCurrentFragmentNumber].getProperOutputFilePath();
        if (outputFilePath != null)
        {
            mMediaRecorder.setOutputFile(outputFilePath);
        }
    }

    private void setListeners()
    {
        ALSUtilities.setOnClickListener(this, mHelp, mNext, mPictureBack,
                mListenLayout);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.LH_help:
            openTutorials();
            break;
        case R.id.AR_next:
            // false means no move was made, so Next acts as finish: it shows a dialog when only
            // some fragments are recorded, and sends otherwise.
            if (!swipeFragment(1))
            {
                if (isIncompleteTaskExist())
                {
                    showIncompleteTaskDialog();
                }
                else
                {
                    sendResults();
                }
            }
            break;
        case R.id.LPB_picture_back:
            swipeFragment(-1);
            break;
        case R.id.AR_listen_layout:
            ALSUtilities.speak(mSpeaker, mTextResources[mCurrentFragmentNumber]);
            break;
        case R.id.AR_record_play_stop:
            switch (mTaskFragments[mCurrentFragmentNumber].getCurrentState())
            {
            case NONE:
                setState(RecordingState.RECORDING);
                break;
            case RECORDING:
                setState(RecordingState.STOPPED);
                break;
            case STOPPED:
                setState(RecordingState.PLAYING);
                break;
            case PLAYING:
                setState(RecordingState.STOPPED);
                break;
            }
            break;
        // This is the send button of the feedback dialog; the dialog is closed before sending.
        case R.id.DITC_send:
            mFeedbackDialog.dismiss();
            sendResults();
            break;
        case R.id.AR_redo:
            // Redo restarts recording only from STOPPED or PLAYING. In NONE and RECORDING it is
            // ignored.
            switch (mTaskFragments[mCurrentFragmentNumber].getCurrentState())
            {
            case STOPPED:
            case PLAYING:
                setState(RecordingState.RECORDING);
                break;
            }
            break;
        }
    }

    /**
     * Creates task for dynamic changing of time. Actual time change is performed by {@link #changeTime(RecordingFragment)}.
     * @see {@link Timer#schedule(TimerTask, long, long)}.
     * @return ready task for scheduling.
     */
    private TimerTask getChangeTimeTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                RecordingFragment currentFragment = mTaskFragments[mCurrentFragmentNumber];
                // Ticks that arrive after the state has left RECORDING change nothing.
                if (currentFragment.getCurrentState() == RecordingState.RECORDING)
                {
                    changeTime(currentFragment);
                }
            }
        };
    }

    /**
     * Increments the recorded time of the fragment and posts its display.
     *
     * @param fragment currently active fragment.
     */
    private void changeTime(RecordingFragment fragment)
    {
        final int time = fragment.getTotalTime();
        fragment.setTotalTime(time + 1);
        final String fullTime = ALSUtilities.getFullTime(time);
        // TimerTask runs on the Timer's own thread, so the text change is posted to the view's UI
        // thread. The text shows the value from before the increment: the first tick shows time 0
        // and stores 1.
        mTimeCount.post(getShowTimeRunnable(time, fullTime));
    }

    /**
     * Creates task for displaying time when recording. When the time reaches 2
     * the record button, disabled at the start of recording, is enabled again.
     *
     * @see {@link TextView#post(Runnable)}.
     * @param time   elapsed recording time.
     * @param output actual string to display.
     * @return ready runnable for posting.
     */
    private Runnable getShowTimeRunnable(final int time, final String output)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // The task is scheduled with no delay and a 1000 ms period, so time 2 is the third
                // tick, about two seconds after recording started. Until then the record button
                // stays disabled.
                if (time == 2)
                {
                    mRecord.setEnabled(true);
                }
                mTimeCount.setText(output);
            }
        };
    }

    /**
     * Allows necessary state change for playing/recording/stopping task. For state STOPPED previous state is relevant.
     * Changes the state of the current fragment and the appearance depending on a state. Also delegates recorder control calls.
     *
     * @param state a new recording state.
     */
    private void setState(RecordingState state)
    {
        RecordingFragment fragment = mTaskFragments[mCurrentFragmentNumber];
        // Read the state before overwriting it, because performStopping needs it to choose between
        // stopping the recorder and stopping the player.
        RecordingState previous = fragment.getCurrentState();
        fragment.setCurrentState(state);
        switch (state)
        {
        case NONE:
            setInInitialState();
            break;
        case RECORDING:
            // The fragment's state is changed even without permission; only the recorder and the
            // button updates are skipped.
            if (isPermissionGranted)
            {
                performRecording(fragment);
            }
            break;
        case STOPPED:
            if (isPermissionGranted)
            {
                performStopping(previous, fragment);
            }
            break;
        case PLAYING:
            if (isPermissionGranted)
            {
                performPlaying();
            }
            break;
        }
    }

    private void setInInitialState()
    {
        mTimeCount.setVisibility(View.INVISIBLE);
        mRecord.setEnabled(true);
        mRecord.setActivated(false);
        mRecord.setSelected(false);
        mRecordText.setSelected(false);
        mRecordText.setText(R.string.record);
        mRedoLayout.setVisibility(View.GONE);
        mListenLayout.setEnabled(true);
    }

    /**
     * Perform playing of the recording. Playing takes a while and when it is finished {@link MediaPlayer#setOnCompletionListener(MediaPlayer.OnCompletionListener)}
     * callback will be called and the state will be changed automatically.
     * Exceptions are only logged.
     */
    private void performPlaying()
    {
        mRecord.setEnabled(false);
        mRecord.setActivated(true);
        mRecord.setSelected(true);
        mRecordText.setSelected(true);
        mRecordText.setText(R.string.stop);
        mRedoLayout.setVisibility(View.GONE);
        mListenLayout.setEnabled(false);
        try
        {
            initializePlayer();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Re-enabled even when prepare or start failed, so the button can still be pressed.
        mRecord.setEnabled(true);
    }

    /**
     * Perform stopping of recording or playing for corresponding fragment. As a result of this method recording
     * as well as playing are stopped. Timer is always stopped.
     * @param previous a state before {@link #setState(RecordingState)} was called.
     * @param fragment the current fragment.
     */
    private void performStopping(RecordingState previous, RecordingFragment fragment)
    {
        mRecord.setEnabled(false);
        switch (previous)
        {
        case RECORDING:
            mNext.setEnabled(true);
            // Drops the pending automatic stop. Without this, it would fire later and call
            // setState(STOPPED) on a recording that was already stopped.
            mHandler.removeCallbacks(mStopRecording);
            try
            {
                mMediaRecorder.stop();
                // Only the RECORDING path accepts the output path, after the recorder has stopped.
                fragment.acceptOutputFilePath();
            }
            catch (RuntimeException e)
            {
                // stop() throws when the recorder got no data yet; there is no recording to keep.
                e.printStackTrace();
            }
            break;
        case PLAYING:
            mMediaPlayer.stop();
            break;
        }
        mTimer.cancel();
        mRecord.setActivated(true);
        mRecord.setSelected(false);
        mRecordText.setSelected(true);
        mRecordText.setText(R.string.play);
        mRedoLayout.setVisibility(View.VISIBLE);
        mRedo.setEnabled(true);
        mRedoText.setText(R.string.redo);
        mListenLayout.setEnabled(true);
        mRecord.setEnabled(true);
    }

    /**
     * Perform recording of the task for corresponding fragment. Timer schedules time changing,
     * which is done by {@link #changeTime(RecordingFragment)} every second. For a short period of time the record
     * button isn't active. The recording automatically stops after {@link #TEST_TIME} milliseconds.
     *
     * @param fragment the current fragment.
     */
    private void performRecording(RecordingFragment fragment)
    {
        mRecord.setEnabled(false);
        fragment.setTotalTime(0);
        mTimeCount.setVisibility(View.VISIBLE);
        mTimeCount.setText(R.string.empty_time);
        mTimer = new Timer();
        mTimer.schedule(getChangeTimeTask(), 0, 1000L);
        mRecord.setActivated(false);
        mRecord.setSelected(true);
        mRecordText.setText(R.string.stop);
        mRecordText.setSelected(false);
        mRedoLayout.setVisibility(View.GONE);
        try
        {
            initializeRecorder();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The automatic stop after TEST_TIME (60000 ms, that is 60 s) is posted only after the
            // recorder has started.
            mHandler.postDelayed(mStopRecording, TEST_TIME);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Nothing records: the timer stops and the page goes back to its start.
            mTimer.cancel();
            setState(RecordingState.NONE);
            return;
        }
        mListenLayout.setEnabled(false);
    }

    @Override
    protected void resetFragment(RecordingFragment task)
    {
        // Does nothing.
    }

    @Override
    protected boolean swipeFragment(int direction)
    {
        if (cannotSwipe(direction))
        {
            return false;
        }
        RecordingFragment fragment;
        // Leaving a fragment while it records or plays stops it first. NONE and STOPPED need
        // nothing.
        switch (mTaskFragments[mCurrentFragmentNumber].getCurrentState())
        {
        case STOPPED:
            break;
        case RECORDING:
        case PLAYING:
            setState(RecordingState.STOPPED); //forcibly stop recording for current fragment.
            break;
        }
        // Moves the index by one step. With three fragments, (1 + 1) % 3 = 2.
        mCurrentFragmentNumber = (mCurrentFragmentNumber + direction)
                % mTaskFragments.length;
        fragment = mTaskFragments[mCurrentFragmentNumber];
        // Re-applies the stored state of the fragment being entered so the buttons match it. The
        // fragment being left was forced out of RECORDING and PLAYING above, so the entered
        // fragment arrives here in NONE or STOPPED. Entering a STOPPED fragment runs
        // performStopping with previous STOPPED, which only cancels the timer and redraws.
        setState(fragment.getCurrentState());
        int time = fragment.getTotalTime();
        updateTitle();
        mTimeCount.setText(ALSUtilities.getFullTime(time));
        // The recorder and player are prepared only for a fragment that has an output path and
        // when permission is granted.
        if (fragment.getProperOutputFilePath() != null && isPermissionGranted)
        {
            initializeRecorder();
            initializePlayer();
        }
        mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
        mPictureBack
                .setVisibility(mCurrentFragmentNumber != 0 ? View.VISIBLE : View.INVISIBLE);
        // The last fragment turns Next into the finish button.
        boolean isSelected = mCurrentFragmentNumber == mTaskFragments.length - 1;
        mNext.setSelected(isSelected);
        mNext.setText(isSelected ? R.string.finish_task : R.string.next);
        // On the last fragment, Next stays enabled only if at least one fragment has a recording.
        mNext.setEnabled(!isSelected || isStartedTaskExist());
        // isSystemChange is true only while this method checks the pager dot below. If
        // swipeFragment runs again during that check, it returns here before touching the dots, so
        // one check cannot recurse.
        if (isSystemChange)
        {
            return true;
        }
        isSystemChange = true;
        mPagerDots.check(RADIO_IDS[mCurrentFragmentNumber]);
        isSystemChange = false;
        return true;
    }

    /**
     * Updates title for the current fragment number. Primary title content
     * specific to the concrete task.
     */
    protected abstract void updateTitle();

    @Override
    protected abstract boolean showAgain();

    protected abstract void openTutorials();

    /**
     * Started means at least one fragment holds a recording path.
     */
    @Override
    protected boolean isStartedTaskExist()
    {
        for (RecordingFragment task : mTaskFragments)
        {
            if (task.getRecordingOutputFilePathAsIs() != null)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isIncompleteTaskExist()
    {
        boolean startedTask = false;
        boolean notStartedTask = false;
        for (RecordingFragment task : mTaskFragments)
        {
            if (task.getRecordingOutputFilePathAsIs() == null)
            {
                notStartedTask = true;
            }
            else
            {
                startedTask = true;
            }
        }
        // Incomplete means a mix of recorded and unrecorded fragments. If every fragment is
        // unrecorded, or every fragment is recorded, this returns false.
        return startedTask && notStartedTask;
    }

    @Override
    public void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            mListenLayout.setEnabled(true);
            // Speech is set to English, regardless of the language used for the texts.
            mSpeaker.setLanguage(Locale.ENGLISH);
        }
    }

    /**
     * Called when playback ends; returns the fragment to STOPPED.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        setState(RecordingState.STOPPED);
    }

    /*Requests to the server*/
    @NonNull
    protected List<FormData> getRequestParams()
    {
        List<FormData> formData = new ArrayList<>();
        for (int i = 0; i < mTaskFragments.length; i++)
        {
            RecordingFragment fragment = mTaskFragments[i];
            String fileName = fragment.getRecordingOutputFilePathAsIs();
            if (fileName != null)
            {
                addRecordingParams(formData, i, fragment, fileName);
            }
        }
        // With no recordings at all, the activity is backed out. The list still gets the device
        // model and is returned.
        if (formData.isEmpty())
        {
            onBackPressed();
        }
        formData.add(new FormData("deviceModel", new StringDataPart(ALSUtilities.getDeviceName())));
        return formData;
    }

    protected void addRecordingParams(List<FormData> formData, int i,
            RecordingFragment fragment, String fileName)
    {
        try
        {
            // The bytes are read first. If reading fails, none of the three parts for this
            // fragment are added, so files, testIds and lengthes stay aligned per recording.
            byte[] bytes = AppHelper.convertMediaFileToBytes(fileName);
            formData.add(new FormData("files", new FileDataPart(fragment
                    .getRecordingOutputFilePathAsIs(), bytes)));
            // The fragment's index identifies which sub task the file belongs to.
            formData.add(new FormData("testIds", new StringDataPart("" + i)));
            formData.add(new FormData("lengthes", new StringDataPart(""
                    + fragment.getTotalDuration())));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
