/*
 * Lets a GIF view stand wherever an IVideoView is expected: the GIF library view draws the
 * animation, while each video call is accepted and ignored, so no URI or listener is kept.
 */
package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import com.jaldazo.healthcare.interfaces.IVideoView;

import pl.droidsonroids.gif.GifImageView;

// GifImageView exposed through IVideoView; the playback methods do nothing
public class CustomGifImageView extends GifImageView implements IVideoView {
  public CustomGifImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void setZOrderOnTop(boolean onTop) {
  }

  @Override public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
  }

  @Override public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
  }

  @Override public void setVideoURI(Uri uri) {
  }

  @Override public void start() {
  }

  @Override public void pause() {
  }

  @Override public void seekTo(int millis) {
  }

  /**
   * Returning false tells an IVideoView user that pausing is not supported here.
   */
  @Override public boolean canPause() {
    return false;
  }

  @Override public int getCurrentPosition() {
    // Always 0, since no playback position is tracked.
    return 0;
  }
}
