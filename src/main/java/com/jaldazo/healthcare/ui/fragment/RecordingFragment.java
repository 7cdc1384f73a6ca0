/*
 * Keeps the state and output file for one page of a speech-recording task and shows its reading
 * text, taken from the "speech text" argument in a scrollable TextView. getProperOutputFilePath
 * prepares a per-page file under the external-storage folder and holds it as a temporary path.
 * acceptOutputFilePath then promotes that path to the recording path.
 * getRecordingOutputFilePathAsIs and getTotalDuration use only the accepted path.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.to_extend.RecordingTaskActivity;

import java.io.File;
import java.io.IOException;

public class RecordingFragment extends BaseFragment {

	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	public static final String PATH_FOLDER_SPEECH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ALSRecording";
	private RecordingTaskActivity.RecordingState mCurrentState = RecordingTaskActivity.RecordingState.NONE;
	private int mTotalTime;

	public RecordingTaskActivity.RecordingState getCurrentState() {
		return mCurrentState;
	}

	public void setCurrentState(final RecordingTaskActivity.RecordingState currentState) {
		mCurrentState = currentState;
	}

	public int getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(final int totalTime) {
		mTotalTime = totalTime;
	}

	private String mTemporaryOutputFilePath;
	private String mRecordingOutputFilePath;
	private TextView mTextView;
	private int mFragmentNumber;
	private View mRootView;

	public void setFragmentNumber(int fragmentNumber) {
		mFragmentNumber = fragmentNumber;
	}

	public void acceptOutputFilePath() {
		mRecordingOutputFilePath = mTemporaryOutputFilePath;
	}

	public String getRecordingOutputFilePathAsIs() {
		return mRecordingOutputFilePath;
	}

	/**
	 * Returns the accepted path once one exists. Otherwise it creates the folder with mkdir, which
	 * needs the parent to exist, and builds a per-page name; for page 2 that is
	 * ".../ALSRecording/als2.mp3". An existing file is reused. If the folder or file cannot be
	 * created, it falls through and returns the still-null accepted path.
	 */
	public String getProperOutputFilePath() {
		if (mRecordingOutputFilePath == null) {
			final File folderSpeech = new File(PATH_FOLDER_SPEECH);
			if (!folderSpeech.exists()) {
				if (!folderSpeech.mkdir()) {
					return null;
				}
			}
			mTemporaryOutputFilePath = PATH_FOLDER_SPEECH + "/als" + mFragmentNumber + ".mp3";
			File temporaryOutputFile = new File(mTemporaryOutputFilePath);
			if (temporaryOutputFile.exists()) {
				return mTemporaryOutputFilePath;
			} else {
				try {
					if (temporaryOutputFile.createNewFile()) {
						return mTemporaryOutputFilePath;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mRecordingOutputFilePath;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// The inflated view is kept, but the views are rebound and the text reapplied on every
		// call.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_speech, null);
		}
		init();
		setInitialState();
		return mRootView;
	}

	private void init() {
		mTextView = (TextView) mRootView.findViewById(R.id.FS_text);
	}

	private void setInitialState() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("speech text")) {
				String text = arguments.getString("speech text");
				mTextView.setMovementMethod(new ScrollingMovementMethod());
				mTextView.setText(text);
			}
		}
	}

	/**
	 * Duration of the accepted recording in milliseconds, as a string. It is "0" when nothing was
	 * accepted or the file cannot be played. The temporary player is released at once.
	 */
	public String getTotalDuration() {
		String totalDuration = "0";
		if (mRecordingOutputFilePath != null) {
			final MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(mRecordingOutputFilePath));
			// MediaPlayer.create returns null when the file cannot be played
			if (mp != null) {
				totalDuration = "" +  mp.getDuration();
				mp.release();
			}
		}
		return totalDuration;
	}

}
