/*
 * Callback that receives each broadcast Intent forwarded by InternalReceiver.
 */
package com.jaldazo.healthcare.broadcast;

import android.content.Intent;

public interface IReceiveListener {
    void onReceived(Intent intent);
}
