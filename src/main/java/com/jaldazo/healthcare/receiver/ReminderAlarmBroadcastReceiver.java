/*
 * Handles the two reminder events carried in the event_code extra: one schedules the repeating
 * reminder through AlarmMaker, the other posts the reminder notification only once the stored
 * alarm time has been reached.
 */
package com.jaldazo.healthcare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.AlarmMaker;

import java.util.concurrent.TimeUnit;

public class ReminderAlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventCode = intent.getStringExtra("event_code");
        // Final locals initialized with literals are compile-time constants, which lets them serve
        // as switch case labels.
        final String setReminderAlarm = "set_reminder_alarm";
        final String getReminderNotification = "get_reminder_notification";

        // Intents without event_code are ignored, and unknown codes match no case and do nothing.
        if (eventCode == null) return;

        AlarmMaker alarmMaker = new AlarmMaker(context);
        long alarmTime = alarmMaker.getStoredAlarmTime();
        long currentTime = System.currentTimeMillis();

        switch (eventCode) {
            case setReminderAlarm:
                // Passes the notification event code to setAlarmOn with a 24-hour interval,
                // 86,400,000 ms.
                long alarmInterval = TimeUnit.HOURS.toMillis(24);
                alarmMaker.setAlarmOn(getReminderNotification, alarmInterval);
                break;
            case getReminderNotification:
                long delta = ALSConstants.MINUTE_IN_MILLIS;
                // A stored alarm time more than MINUTE_IN_MILLIS beyond now suppresses the
                // notification; anything within that tolerance or already past goes through.
                if (alarmTime > currentTime + delta) return;
                alarmMaker.sendReminderNotification();

                break;
        }
    }
}
