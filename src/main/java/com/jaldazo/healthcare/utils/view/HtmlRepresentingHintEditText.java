package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.jaldazo.healthcare.utils.ALSUtilities;

/**
 * This class is responsible for representing html in EditText hints without using fromHtml() in code
 * just set android:hint in xml, and fill it with straight html tags
 * {@link com.jaldazo.healthcare.utils.ALSUtilities#fromHtml(String source)}
 */
public class HtmlRepresentingHintEditText extends AppCompatEditText {
  public HtmlRepresentingHintEditText(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // android:hint must be set in XML, or getHint() is null. Only the hint present at construction
    // is parsed; later setHint calls show raw tags.
    setHint(ALSUtilities.fromHtml(getHint().toString()));
  }
}
