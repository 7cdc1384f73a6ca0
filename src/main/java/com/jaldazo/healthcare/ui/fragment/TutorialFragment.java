/*
 * Shows one tutorial page: HTML text taken from the fragment arguments and a video view that a
 * caller hands in and that is placed in a holder layout. Calls to setVideo and play that arrive
 * before onCreateView has built the views are kept in a queue and run, in order, once
 * setInitialState has found the views. When the video is attached it gets the movie resource from
 * the arguments and starts at once. The video manager is told when the page is ready and when the
 * video completes, and drawer broadcasts reach the video through onReceived.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.broadcast.IReceiveListener;
import com.jaldazo.healthcare.broadcast.InternalReceiver;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.view.CustomVideoView;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends BaseFragment<CustomVideoView> implements IReceiveListener {

    /**
     * One object gets both events: onReady with the page number, and the completion callback,
     * because establishVideo sets the manager as the video's completion listener.
     */
    public interface IVideoManager extends MediaPlayer.OnCompletionListener {
        void onReady(int fragmentNumber);
    }

    private int mFragmentNumber;
    private View mRootView;
    private IVideoManager mVideoManager;
    /**
     * First-in, first-out list of actions asked for before the views existed; it is emptied once,
     * inside setInitialState.
     */
    private List<Runnable> mDelayedQueue = new ArrayList<>();
    protected InternalReceiver mBroadcastReceiver = new InternalReceiver();
    private TextView mTextView;
    private LinearLayout mVideoHolder;

    /**
     * Must be called before the view is first created, since onCreateView checks for a manager
     * only on first inflation.
     */
    public void setVideoManager(IVideoManager videoManager, int fragmentNumber) {
        mVideoManager = videoManager;
        mFragmentNumber = fragmentNumber;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is kept for the fragment's life, so setup, receiver registration and
        // onReady run only once; later calls return the same view.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_tutorial_common, null);
            init();
            setInitialState();
            setListeners();

            if (mVideoManager != null)
                mVideoManager.onReady(mFragmentNumber);
        }
        return mRootView;
    }

    private void init() {
        mVideoHolder = (LinearLayout) mRootView.findViewById(R.id.TCF_video_view);
        mTextView = (TextView) mRootView.findViewById(R.id.TCF_text);
    }

    @SuppressWarnings("deprecation")
    private void setInitialState() {
        mTextView.setMovementMethod(new ScrollingMovementMethod());
        Bundle args = getArguments();
        if (args != null && args.containsKey(ALSConstants.TEXT_RESOURCE_ID)) {
            mTextView.setText(ALSUtilities.fromHtml(args.getString(ALSConstants.TEXT_RESOURCE_ID)));
        }

        // Paired with the unregister call in onDestroy.
        registerDrawerStateReceiver(mBroadcastReceiver);

        // run actions that were requested before the views existed
        while (!mDelayedQueue.isEmpty()) {
            // Entries run in the order they were queued, and each is removed only after it has
            // run.
            Runnable runnable = mDelayedQueue.get(0);
            runnable.run();
            mDelayedQueue.remove(0);
        }
    }

    @Override
    public void onDestroy() {
        unregisterDrawerStateReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void setListeners() {
        mBroadcastReceiver.setReceiveListener(this);
    }

    private void setVideoResource(int res) {
        Context context = getContext();
        if (context != null) {
            String uriPath = "android.resource://" + context.getPackageName() + "/" + res;
            mVideoView.setVideoURI(Uri.parse(uriPath));
        }
    }

    public void play() {
        if (mVideoView != null) {
            mVideoView.start();
        } else {
            // No video is attached yet, so the start is queued and runs when setInitialState
            // drains the queue. Without a video by then, establishVideo starts it when it comes.
            mDelayedQueue.add(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null)
                        mVideoView.start();
                }
            });
        }
    }

    /**
     * Unlike play, a call made before a video exists is dropped, not queued.
     */
    public void stop() {
        if (mVideoView != null)
            mVideoView.pause();
    }

    /**
     * Attaches the video at once when the holder exists; otherwise the attach waits until
     * setInitialState empties the queue.
     */
    public final void setVideo(final CustomVideoView video) {
        if (mVideoHolder != null) {
            establishVideo(video);
        } else {
            mDelayedQueue.add(new Runnable() {
                @Override
                public void run() {
                    establishVideo(video);
                }
            });
        }
    }

    /**
     * Needs mVideoHolder to be set, which setVideo ensures by deferring the call until it is.
     */
    private void establishVideo(CustomVideoView video) {
        mVideoView = video;
        // The video fills the holder in both directions.
        mVideoHolder.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The video view is a SurfaceView, and this raises its surface above the window so that
        // other views don't cover it.
        mVideoView.setZOrderOnTop(true);
        mVideoView.setOnCompletionListener(mVideoManager);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ALSConstants.MOVIE_RESOURCE_ID)) {
            setVideoResource(args.getInt(ALSConstants.MOVIE_RESOURCE_ID));
        }
        // mVideoView is set by now, so play starts the video directly instead of queuing.
        play();
    }

    /**
     * Only takes the view out of the holder; mVideoView still refers to it, so play and stop still
     * reach it. The view must already exist.
     */
    public final void removeVideo() {
        mVideoHolder.removeAllViews();
    }

    @Override
    public void resetViews() {
        super.resetViews();
        // Needs a video that has been attached already; it restarts playback after the base reset.
        mVideoView.start();
    }

    @Override
    public void onReceived(Intent intent) {
        // A page whose video is not set yet has nothing to hide or reset.
        if (mVideoView != null)
            handleVideoViewOnDrawerStateChanged(intent, mVideoView);
    }
}
