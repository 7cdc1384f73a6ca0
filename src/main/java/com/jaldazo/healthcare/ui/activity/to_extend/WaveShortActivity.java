/*
 * Back-bar screen with no title resource and a background taken from the blue_wave_top color.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import com.jaldazo.healthcare.R;

public abstract class WaveShortActivity extends BackBarActivity {

    @Override
    protected Integer getScreenTitleResId() {
        return null;
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return R.color.blue_wave_top;
    }
}
