package com.jaldazo.healthcare.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays broadcasts to a listener that can be swapped at runtime.
 */
public class InternalReceiver extends BroadcastReceiver {

    private IReceiveListener receiver;

    public void setReceiveListener(IReceiveListener receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, received broadcasts are dropped.
        if (receiver!=null) {
            receiver.onReceived(intent);
        }
    }
}
