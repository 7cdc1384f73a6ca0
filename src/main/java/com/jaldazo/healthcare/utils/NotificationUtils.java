/*
 * Posts the app's reminder notification through a single high-importance channel, which the
 * constructor registers on Android O and later. sendNotification builds the notice from string and
 * drawable resource ids and can attach a tap action and a dismiss action. One fixed id is reused
 * for the notification and both pending intents, so each send replaces the reminder already shown.
 */
package com.jaldazo.healthcare.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils extends ContextWrapper {
	private NotificationManager mManager;
	public static final String REMINDER_MESSAGE_CHANNEL_ID = "com.jaldazo.healthcare.REMINDER";
	public static final String REMINDER_MESSAGE_CHANNEL_NAME = "REMINDER";
	
	public static final int REMINDER_NOTIFICATION_ID = 84367;
	
	public NotificationUtils(Context base) {
		super(base);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannels();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createChannels() {
		NotificationChannel reminderMessage = new NotificationChannel(REMINDER_MESSAGE_CHANNEL_ID,
				REMINDER_MESSAGE_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
		reminderMessage.enableLights(true);
		reminderMessage.enableVibration(true);
		reminderMessage.setLightColor(Color.BLUE);
		reminderMessage.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		getManager().createNotificationChannel(reminderMessage);
	}
	
	private NotificationManager getManager() {
		// Fetched lazily and cached; only channel creation uses it, since sendNotification asks
		// the passed context for its own manager.
		if (mManager == null) mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return mManager;
	}
	
	public void sendNotification(Context context, @StringRes int contentTitle,
								 @DrawableRes int smallIcon, @StringRes int contentText, @StringRes int bigText,
								 Intent contentAction, Intent deleteAction) {
		// On O and later a notice is shown only if this channel id exists, which the constructor
		// ensures.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REMINDER_MESSAGE_CHANNEL_ID)
				.setSmallIcon(smallIcon)
				.setContentTitle(context.getString(contentTitle))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(bigText)))
				.setContentText(context.getString(contentText))
				.setAutoCancel(true);
		
		if (contentAction != null) {
			// Modifies the caller's own Intent; NEW_TASK lets the activity start from the
			// notification, outside any existing task.
			contentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentPendingIntent = PendingIntent
					.getActivity(context, REMINDER_NOTIFICATION_ID, contentAction, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentPendingIntent);
		}
		
		if (deleteAction != null) {
			PendingIntent deletePendingIntent = PendingIntent
					.getBroadcast(context, REMINDER_NOTIFICATION_ID, deleteAction, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setDeleteIntent(deletePendingIntent);
		}
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A null manager means nothing is posted and no error is raised.
		if (manager != null) manager.notify(REMINDER_NOTIFICATION_ID, builder.build());
	}
}
