/*
 * On any broadcast delivered here, hands off to AlarmMaker.onBootHappened; the intent's action is
 * not checked.
 */
package com.jaldazo.healthcare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldazo.healthcare.utils.AlarmMaker;

public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmMaker alarmMaker = new AlarmMaker(context);
        alarmMaker.onBootHappened();
    }
}
