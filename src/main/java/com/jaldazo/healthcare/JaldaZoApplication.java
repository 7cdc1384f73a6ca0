/*
 * Starts Crashlytics through Fabric when the app process creates its Application, then saves the
 * device name in shared preferences under "als_model_name".
 */
package com.jaldazo.healthcare;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import io.fabric.sdk.android.Fabric;

public class JaldaZoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        ALSPreferencesManager.getInstance(this).putStringSharedPreference("als_model_name", ALSUtilities.getDeviceName());
    }
}
