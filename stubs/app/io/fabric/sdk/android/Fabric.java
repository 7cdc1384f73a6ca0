// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK, which no registry here serves.
// A plain stand-in that does nothing: no crash reporting is started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
