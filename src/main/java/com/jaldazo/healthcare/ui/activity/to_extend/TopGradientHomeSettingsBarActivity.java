/*
 * Back-and-settings bar screen with a blue gradient background; after the base bar is set up, the
 * back icon switches to its HOME image level.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import com.jaldazo.healthcare.R;

public abstract class TopGradientHomeSettingsBarActivity extends BackSettingsBarActivity {

    @Override
    protected void initBar() {
        super.initBar();
        mBack.setImageLevel(HOME);
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return R.drawable.rectangle_blue_gradient_vertical;
    }
}
