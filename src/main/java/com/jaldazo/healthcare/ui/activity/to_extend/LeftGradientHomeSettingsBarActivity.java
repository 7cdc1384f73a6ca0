package com.jaldazo.healthcare.ui.activity.to_extend;

/**
 * Same as LeftGradientBackSettingsBarActivity with the back icon switched to its home level
 */
public abstract class LeftGradientHomeSettingsBarActivity extends LeftGradientBackSettingsBarActivity {

    @Override
    protected void initBar() {
        // Runs after the superclass bar setup. Level 1 switches the back icon to home.
        super.initBar();
        mBack.setImageLevel(HOME);
    }

}
