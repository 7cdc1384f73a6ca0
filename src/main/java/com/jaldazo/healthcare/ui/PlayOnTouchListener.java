/*
 * Plays a video only while the user keeps tapping it. Each press starts playback and an animation
 * and re-arms a 333 ms timer that pauses the video, so rapid taps keep it running. The first press
 * also starts a ten-second timer, after which the pause timer is cancelled, playback resumes if
 * still allowed and touch handling is detached. StopPlayListener owns both timers and calls back
 * through ICountdownTime, while ITappingListener reports presses and releases to callers.
 */
package com.jaldazo.healthcare.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IVideoView;

import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
public class PlayOnTouchListener implements View.OnTouchListener {
    public static final long LIMIT_TIME_FINISH_VIDEO = TimeUnit.SECONDS.toMillis(10);
    private final IVideoView mVideoView;
    private final Context mContext;
    private final StopPlayListener mStopPlayListener;
    private boolean allowPlay = true;
    private boolean isStart;
    private Animation mHyperspaceJumpAnimation;
    private ITappingListener mTappingListener;

    public void setAllowPlay(boolean canPlay) {
        this.allowPlay = canPlay;
    }

    /**
     * Registers itself as the video's touch listener; StopPlayListener is built on this thread,
     * and its Handler uses this thread's Looper.
     */
    public PlayOnTouchListener(IVideoView videoView, Context context) {
        mVideoView = videoView;
        mContext = context;
        videoView.setOnTouchListener(this);
        mStopPlayListener = new StopPlayListener(getCountDownTime());
    }

    public void setTappingListener(ITappingListener tappingListener) {
        mTappingListener = tappingListener;
    }

    public interface ICountdownTime {
        void stopPlay();
        void finishVideo();
    }

    private ICountdownTime getCountDownTime() {
        return new ICountdownTime() {

            @Override
            public void stopPlay() {
                mVideoView.pause();
            }

            @Override
            public void finishVideo() {
                // Playback restarts only if allowPlay is still set; the listener is detached in
                // either case, which ends the tapping phase.
                if (allowPlay) {
                    mVideoView.start();
                }
                mVideoView.setOnTouchListener(null);
            }
        };
    }


    public interface ITappingListener {
        void onTapDown();
        void onTapUp();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // pressed
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN declines the gesture, so the later events of that
                // touch are not delivered here.
                if (!allowPlay) {
                    return false;
                }
                mVideoView.start();
                addAnimToVideo();

                // Only the first press starts the ten-second finish timer; later presses just
                // re-arm the pause timer, so a press at 0 ms pauses at 333 ms, and a second press
                // at 200 ms moves the pause to 533 ms.
                if (isStart) {
                    mStopPlayListener.play();
                } else {
                    mStopPlayListener.start();
                    isStart = true;
                }
                if (mTappingListener !=null) mTappingListener.onTapDown();
                return true;

            case MotionEvent.ACTION_UP:
                // Releasing does not pause the video; the pending 333 ms timer does that.
                if (mTappingListener !=null) mTappingListener.onTapUp();
                return true;
        }

        return false;
    }

    private void addAnimToVideo() {
        // Loaded once and reused for every press.
        if (mHyperspaceJumpAnimation == null) {
            mHyperspaceJumpAnimation = AnimationUtils
                    .loadAnimation(mContext, R.anim.hyperspace_jump);
        }
        mVideoView.startAnimation(mHyperspaceJumpAnimation);
    }

    private class StopPlayListener implements Runnable {
        private static final long LIMIT_TIME_PLAY = 333;
        private Handler mHandler;
        private ICountdownTime countdownTime;

        StopPlayListener(ICountdownTime time) {
            this.countdownTime = time;
            this.mHandler = new Handler();
        }

        void start() {
            // Posted on a new Handler rather than mHandler, so stop() and play() never cancel this
            // finish callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancels any pending pause first, so the video is not paused right after it
                    // restarts.
                    stop();
                    if (countdownTime !=null) {
                        countdownTime.finishVideo();
                    }
                }
            }, LIMIT_TIME_FINISH_VIDEO);
            play();
        }

        void play() {
            // Removing the previous callback first keeps at most one pause pending, so each press
            // restarts the full 333 ms window.
            stop();
            mHandler.postDelayed(this, LIMIT_TIME_PLAY);
        }

        void stop() {
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (countdownTime !=null) {
                countdownTime.stopPlay();
            }
        }
    }
}
