package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.jaldazo.healthcare.interfaces.IVideoView;

/**
 * This view is a {@link VideoView} that implements the {@link IVideoView} interface
 * so it can be used like the other video views
 */
public class CustomVideoView extends VideoView implements IVideoView {

  /**
   * The inherited VideoView methods serve as the IVideoView implementation, so no bodies are
   * needed here.
   */
  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomVideoView(Context context) {
    super(context);
  }
}
