/*
 * Tapping task page: the user taps to play an instruction video through PlayOnTouchListener, which
 * calls back onTapDown and onTapUp. Each tap is counted and recorded as a TappingItem with its
 * finger-down time and the gap since the previous tap. The first tap starts a Timer that, until
 * mPercent reaches MAX_PROGRESS, posts this fragment's run to the progress bar, which advances it.
 * When the video completes, playback stops, the IVideoStopListener is told, and the type is marked
 * completed. Resets requested before the views exist are queued and replayed after setup, and
 * drawer broadcasts are forwarded to the video handling of the base class.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.broadcast.IReceiveListener;
import com.jaldazo.healthcare.broadcast.InternalReceiver;
import com.jaldazo.healthcare.interfaces.IVideoView;
import com.jaldazo.healthcare.ui.PlayOnTouchListener;
import com.jaldazo.healthcare.utils.view.SwipeManagedViewPager;

import healthcare.jaldazo.com.models.TappingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TappingFragment extends MotionTaskFragment<SwipeManagedViewPager.TappingBy> implements
		MediaPlayer.OnCompletionListener, PlayOnTouchListener.ITappingListener, Runnable, MediaPlayer.OnPreparedListener, IReceiveListener {

	private static final String TAG = "TappingFragment";
	/**
	 * Number of progress steps. The timer period is LIMIT_TIME_FINISH_VIDEO / 500 in integer
	 * milliseconds; a 10000 ms limit, for example, gives a 20 ms period.
	 */
	private static final int MAX_PROGRESS = 500;
	private TextView mTime;
	private TextView mWellDone;
	private ProgressBar mProgress;
	private ImageView mLastPicture;
	private IVideoStopListener mVideoStopListener;
	private View mRootView;
	private Timer mTimer;
	private PlayOnTouchListener mPlayOnTouchListener;
	private long startFingerDownTime;
	private long startTapIntervalTime;
	/**
	 * Read on the Timer thread and incremented on the UI thread in run, hence volatile.
	 */
	private volatile int mPercent = 0;
	private boolean isFirstTap = true;
	private TappingItem mItem;
	/**
	 * Deferred resetViews calls, run in order at the end of setInitialState.
	 */
	private List<Runnable> mDelayedQueue = new ArrayList<>();
	protected InternalReceiver mBroadcastReceiver = new InternalReceiver();

	public void setVideoStopListener(IVideoStopListener listener) {
		this.mVideoStopListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views, listeners and initial state are set up only when the view is first built.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_tapping, null);
			init();
			setListeners();
			setInitialState();
		}
		return mRootView;
	}

	private void init() {
		mTime = (TextView) mRootView.findViewById(R.id.FT_time);
		mWellDone = (TextView) mRootView.findViewById(R.id.FT_well_done);
		mProgress = (ProgressBar) mRootView.findViewById(R.id.FT_progress);
		mVideoView = (com.jaldazo.healthcare.utils.view.CustomVideoView) mRootView.findViewById(R.id.FT_video);
		mLastPicture = (ImageView) mRootView.findViewById(R.id.FT_last_picture);
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserVisibleHint();
	}

	/**
	 * A type that was already completed is restored with a full bar, its tap count, the well-done
	 * text and the last picture in place of the video. Otherwise the page is reset.
	 */
	private void setInitialState() {
		final SwipeManagedViewPager.TappingBy type = getType();
		Log.d(TAG, "setRecyclerFragmentInitialState = " + SwipeManagedViewPager.TappingBy.NAMES[type.ordinal()]);
		setVideoResource(SwipeManagedViewPager.TappingBy.MOVIES[type.ordinal()]);
		mLastPicture.setImageResource(SwipeManagedViewPager.TappingBy.LAST_PICTURES[type.ordinal()]);
		mVideoView.setZOrderOnTop(true);
		mProgress.setMax(MAX_PROGRESS);
		if (type.isJustCompleted()) {
			mProgress.setProgress(MAX_PROGRESS);
			mTime.setText(String.valueOf(type.getDoneTimes()));
			mWellDone.setVisibility(View.VISIBLE);
			mLastPicture.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
		} else {
			reset();
		}
		mBroadcastReceiver.setReceiveListener(this);
		registerDrawerStateReceiver(mBroadcastReceiver);

		// run the view resets that were postponed while the views were not ready
		while (!mDelayedQueue.isEmpty()) {
			// Runs the head entry and then removes it, so queued resets execute first-in,
			// first-out.
			mDelayedQueue.get(0).run();
			mDelayedQueue.remove(0);
		}

	}

	private void setListeners() {
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mBroadcastReceiver.setReceiveListener(this);
	}

	/**
	 * Cancelling the timer stops further progress posts after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		unregisterDrawerStateReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		getType().isJustCompleted();
	}

	/**
	 * resetViews throws NullPointerException while the views are unbound, for example before
	 * onCreateView. In that case the reset is queued and replayed at the end of setInitialState.
	 */
	public void reset() {
		try {
			resetViews();

		} catch (NullPointerException e) {
			mDelayedQueue.add(new Runnable() {
				@Override
				public void run() {
					resetViews();
				}
			});
		}
	}

	@Override
	public void resetViews() {
		// Cancels the previous timer so it stops posting progress. isFirstTap is set back to true,
		// so the next tap starts a new timer, and its interval is recorded as 0 again.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mPercent = 0;
		super.resetViews();
		final SwipeManagedViewPager.TappingBy type = getType();
		type.setDoneTimes(0);
		type.setJustCompleted(false);
		type.resetTapping();
		isFirstTap = true;
		startTapIntervalTime = 0;

		// A fresh touch listener on the video view, with this fragment as its tapping callback.
		mPlayOnTouchListener = new PlayOnTouchListener(mVideoView, getContext());
		mPlayOnTouchListener.setTappingListener(this);

		// Ticks already posted by the cancelled timer would count on from the new zero.
		mProgress.removeCallbacks(this);
		mProgress.setProgress(mPercent);
		mTime.setText(String.valueOf(0));
		mWellDone.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mLastPicture.setVisibility(View.GONE);
	}

	/**
	 * Disables play-on-touch and pauses the video if it can pause. Both null checks allow calls
	 * before the views exist.
	 */
	public void stop() {
		if (mPlayOnTouchListener != null) {
			mPlayOnTouchListener.setAllowPlay(false);
		}
		if (mVideoView != null && mVideoView.canPause()) {
			mVideoView.pause();
		}
	}

	/**
	 * Stops playback, reports the completed type to mVideoStopListener (which must be set), then
	 * marks the type completed and shows the well-done text.
	 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		stop();
		mVideoStopListener.onVideoStop(mType);
		getType().setJustCompleted(true);
		mWellDone.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds an android.resource URI from the package name and the resource id. Nothing happens
	 * while the fragment has no context.
	 */
	private void setVideoResource(int videoResource) {
		Context context = getContext();
		if (context != null) {
			String videoUrl = "android.resource://"
					+ context.getPackageName() + "/" + videoResource;
			mVideoView.setVideoURI(Uri.parse(videoUrl));
		}
	}

	/**
	 * The first tap after a reset starts the progress timer with no delay. Each tap creates a new
	 * TappingItem. Its interval is the time since the previous finger-up, or 0 for the first tap:
	 * an up at 1000 ms and a down at 1300 ms give 300.
	 */
	@Override
	public void onTapDown() {

		if (isFirstTap) {
			mPercent = 0;

			isFirstTap = false;
			mTimer = new Timer();
			mTimer.schedule(getProgressTimerTask(), 0, PlayOnTouchListener.LIMIT_TIME_FINISH_VIDEO / MAX_PROGRESS);
		}

		mItem = new TappingItem();
		startFingerDownTime = System.currentTimeMillis();
		if (startTapIntervalTime != 0) {
			mItem.setTappingTimesInterval(startFingerDownTime - startTapIntervalTime);
		} else {
			mItem.setTappingTimesInterval(startTapIntervalTime);
		}
	}

	/**
	 * Must follow onTapDown, which creates mItem. The done count is incremented and used as the
	 * item id, so the third tap gets id 3. The finger-down time is up minus down, and the up time
	 * becomes the start of the next interval.
	 */
	@Override
	public void onTapUp() {

		final SwipeManagedViewPager.TappingBy type = getType();
		int i = type.getDoneTimes() + 1;
		type.setDoneTimes(i);
		mTime.setText(String.valueOf(i));

		startTapIntervalTime = System.currentTimeMillis();
		mItem.setTappingTimesid(i);
		mItem.setTappingTimeFingerDown(startTapIntervalTime - startFingerDownTime);
		getType().getTapping().getTappingList().add(mItem);
	}

	/**
	 * Runs on the Timer thread and cannot touch the view directly, so it posts run to the progress
	 * bar's UI thread. Once mPercent reaches MAX_PROGRESS it cancels itself.
	 */
	private TimerTask getProgressTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mPercent >= MAX_PROGRESS) {
					cancel();
					return;
				}
				mProgress.post(TappingFragment.this);
			}
		};
	}

	/**
	 * Runs on the UI thread: shows the current value and then advances it, so the first tick shows
	 * 0.
	 */
	@Override
	public void run() {
		mProgress.setProgress(mPercent);
		mPercent++;
	}

	/**
	 * Drawer state broadcasts are passed, along with the video view, to the shared handler in the
	 * base class.
	 */
	@Override
	public void onReceived(Intent intent) {
		handleVideoViewOnDrawerStateChanged(intent, mVideoView);
	}

	/**
	 * Implemented by the host, which is told which tapping type finished its video.
	 */
	public interface IVideoStopListener {

		void onVideoStop(SwipeManagedViewPager.TappingBy type);

	}

}
