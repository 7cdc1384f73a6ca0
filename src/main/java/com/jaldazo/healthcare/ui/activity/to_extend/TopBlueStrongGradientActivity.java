/*
 * Back-bar screen whose background is the vertical blue gradient drawable.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import com.jaldazo.healthcare.R;

public abstract class TopBlueStrongGradientActivity extends BackBarActivity {

    @Override
    protected int getBackgroundDrawableResource() {
        return R.drawable.rectangle_blue_gradient_vertical;
    }
}
