package com.jaldazo.healthcare.ui.activity.to_extend;

import com.jaldazo.healthcare.R;

/**
 * Back/settings bar page with a horizontal blue gradient background
 */
public abstract class LeftGradientBackSettingsBarActivity extends BackSettingsBarActivity {

    /**
     * Replaces BaseActivity's white default. It is applied only on API 21 and up.
     */
    @Override
    protected int getBackgroundDrawableResource() {
        return R.drawable.rectangle_blue_gradient_horizontal;
    }
}
