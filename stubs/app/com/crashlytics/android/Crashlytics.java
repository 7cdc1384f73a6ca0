// Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting kit, which no registry
// here serves. A plain stand-in that does nothing: nothing is recorded or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
