package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaldazo.healthcare.R;

/**
 * EditLayout changes its background color to transparent on Android Lollipop and higher
 */
public class EditLayout extends LinearLayout {

    public EditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview and pre-Lollipop devices keep whatever background the XML
        // gives.
        if(!this.isInEditMode() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundResource(R.color.transparent);
        }
    }


}
