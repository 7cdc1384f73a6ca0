/*
 * Lists the playback, touch, layering, visibility and animation calls that PlayOnTouchListener
 * needs from a video surface, so any view exposing them can be driven by it through start, pause,
 * setOnTouchListener and startAnimation.
 */
package com.jaldazo.healthcare.interfaces;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;

public interface IVideoView {
    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
    void seekTo(int millis);
    int getCurrentPosition();
    void pause();
    void start();
    void setOnTouchListener(View.OnTouchListener listener);
    void setZOrderOnTop(boolean onTop);
    void setVisibility(int visibility);
    void setVideoURI(Uri uri);
    boolean canPause();
    void startAnimation (Animation anim);
}
