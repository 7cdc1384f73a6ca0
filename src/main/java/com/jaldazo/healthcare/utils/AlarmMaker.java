/*
 * Schedules a reminder for patient users and restores it after a reboot. onAppEntered pushes the
 * reminder a week ahead through setAlarmOn. setAlarmOn arms a wakeup alarm aimed at
 * ReminderAlarmBroadcastReceiver and records the wall-clock trigger time under "alarm_time".
 * Alarms do not survive a reboot, so onBootHappened reads that time back and either notifies at
 * once or re-arms for the time left. sendReminderNotification builds the notification that opens
 * the splash screen.
 */
package com.jaldazo.healthcare.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.receiver.ReminderAlarmBroadcastReceiver;
import com.jaldazo.healthcare.ui.activity.SplashActivity;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

/**
 * This class handles the notification sending
 */
public class AlarmMaker implements ALSConstants {
    /**
     * A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new alarm
     * replaces the previous one and its event code is updated.
     */
    private static final int REQUEST_CODE = 0;
    private Context mContext;
    private ALSPreferencesManager mPrefsManager;

    public AlarmMaker(Context context) {
        mContext = context;
        mPrefsManager = ALSPreferencesManager.getInstance(mContext);
    }

    private void storeNextAlarmTime(long triggerTime) {
        // Only moves the stored time forward; a trigger earlier than the stored one is not
        // recorded.
        long currentTime = mPrefsManager.getLongSharedPreference("alarm_time", 0L);
        if (triggerTime > currentTime) {
            mPrefsManager.putLongSharedPreference("alarm_time", triggerTime);
        }
    }

    public long getStoredAlarmTime() {
        // With nothing stored this returns now, which onBootHappened treats as neither overdue nor
        // still pending.
        return mPrefsManager.getLongSharedPreference("alarm_time", System.currentTimeMillis());
    }

    public void setAlarmOn(String eventCode, long millis) {
        long current = System.currentTimeMillis();

        Intent intent = new Intent(mContext, ReminderAlarmBroadcastReceiver.class);
        intent.putExtra("event_code", eventCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, pendingIntent);
        storeNextAlarmTime(current + millis);
    }

    public void sendReminderNotification() {
        Intent intent = new Intent(mContext, SplashActivity.class);
        Intent closeIntent = new Intent(mContext, ReminderAlarmBroadcastReceiver.class);
        // The close action sends the "set_reminder_alarm" event back to the receiver.
        closeIntent.putExtra("event_code", "set_reminder_alarm");
        NotificationUtils utils = new NotificationUtils(mContext);
        utils.sendNotification(mContext, R.string.app_name, R.drawable.ic_logo_als,
                R.string.tap_here, R.string.tap_here, intent, closeIntent);
    }

    private boolean isUserPatient() {
        // Only the exact "PATIENT" type counts; a missing type means not a patient.
        return "PATIENT".equals(mPrefsManager.getStringSharedPreference(
                "als_user_type", null));
    }

    public void onAppEntered() {
        if (!isUserPatient())
            return;
        long timeInMillis = WEEK_IN_MILLIS;
        Log.d("ALARM_MAKER", "set on: " + timeInMillis);
        setAlarmOn("get_reminder_notification", timeInMillis);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Entering the app also removes any reminder notification still shown.
        if (manager != null)
            manager.cancel(NotificationUtils.REMINDER_NOTIFICATION_ID);
    }

    public void onBootHappened() {
        if (!isUserPatient())
            return;
        long lastAlarmTime = getStoredAlarmTime();
        long current = System.currentTimeMillis();
        Log.d("ALARM_MAKER", "BOOT");
        // A stored time more than a minute in the past is overdue and is shown now; a time within
        // the last minute is left alone.
        if (lastAlarmTime < current - MINUTE_IN_MILLIS) {
            sendReminderNotification();
        } else if (lastAlarmTime > current) {
            // The reboot cleared the pending alarm, so it is set again for the stored time.
            setAlarmOn("get_reminder_notification", lastAlarmTime - current);
        }
    }

}
