package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jaldazo.healthcare.utils.ALSUtilities;

/**
 * This class is responsible for representing html in TextView without using fromHtml() in code
 * just set android:text in xml, and fill it with straight html tags
 * {@link com.jaldazo.healthcare.utils.ALSUtilities#fromHtml(String source)}
 */
public class HtmlRepresentingTextView extends AppCompatTextView {
  public HtmlRepresentingTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Only the text set in XML is parsed; text passed to setText later is shown as given, tags
    // included.
    setText(ALSUtilities.fromHtml(getText().toString()));
  }
}
