/*
 * Forwards each received broadcast to an optional IReceiveListener. Broadcasts that arrive while
 * no listener is set are dropped.
 */
package com.jaldazo.healthcare.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternalReceiver extends BroadcastReceiver {

    private IReceiveListener listener;

    public void setReceiveListener(IReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener!=null) {
            listener.onReceived(intent);
        }
    }
}
