/*
 * Shows a scrollable description of the app and a version line filled from the build's version
 * name, under the title bar supplied by the base activity.
 */
package com.jaldazo.healthcare.ui.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.jaldazo.healthcare.BuildConfig;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.to_extend.LeftGradientBackSettingsBarActivity;

public class AboutThisAppActivity extends LeftGradientBackSettingsBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the views below are looked up, or findViewById finds
        // nothing.
        setContentView(R.layout.activity_about_this_app);

        ((TextView) findViewById(R.id.AATA_content)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) findViewById(R.id.AATA_app_version)).setText(getString(R.string.app_version, BuildConfig.VERSION_NAME));
    }

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.about_this_app;
    }

    @Override
    public void onBackPressed() {
        // A true result from closeDrawerIfIsOpen ends the press here, so only a later press runs
        // the default back handling.
        if (closeDrawerIfIsOpen()) return;
        super.onBackPressed();
    }
}
