/*
 * Checks that a first launch on a fresh device leaves the splash screen for the welcome screen
 * only when four seconds of main-looper time have passed, and not before.
 */
package com.jaldazo.healthcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.WelcomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // AppDriver resets the device state before each test, so this launch is handled as the
        // first run the test's name relies on.
        AppDriver.freshDevice();
    }

    @Test
    public void firstRunArrivesAtWelcomeOnceTheTimerHasRunOut() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        // 3900 ms is just short of the delay, so nothing may have been started yet; peek leaves
        // the queue as it is for the get below.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // These 100 ms bring the total to 4000 ms, by which time the start of Welcome must have
        // been issued.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
