// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no registry here serves.
// A plain stand-in that does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
