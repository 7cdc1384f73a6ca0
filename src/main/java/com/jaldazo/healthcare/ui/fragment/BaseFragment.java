/*
 * Base for fragments that own a video view of type T and react to drawer broadcasts. Subclasses
 * register a receiver for DRAWER_ACTION, pass each intent to handleVideoViewOnDrawerStateChanged,
 * and later unregister the same receiver instance.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jaldazo.healthcare.interfaces.IVideoView;
import com.jaldazo.healthcare.utils.ALSConstants;

public abstract class BaseFragment <T extends IVideoView> extends Fragment implements ALSConstants {
    protected T mVideoView;

    protected final void registerDrawerStateReceiver(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DRAWER_ACTION");
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    protected final void unregisterDrawerStateReceiver(BroadcastReceiver broadcastReceiver) {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    protected final void handleVideoViewOnDrawerStateChanged(Intent intent, IVideoView videoView) {
        // Intents without DRAWER_OPENING are ignored; true hides the video while the drawer opens,
        // and false shows it again and rewinds it via resetViews.
        if (intent.hasExtra("DRAWER_OPENING")) {
            if (intent.getBooleanExtra("DRAWER_OPENING", false)) {
                videoView.setVisibility(View.INVISIBLE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                resetViews();
            }
        }
    }

    /**
     * Works on mVideoView, not on the view passed to the drawer handler; it pauses and seeks to
     * position 1, and does nothing if no video view is set.
     */
    public void resetViews() {
        if (mVideoView == null) {
            return;
        }
        mVideoView.pause();
        mVideoView.seekTo(1);
    }
}
