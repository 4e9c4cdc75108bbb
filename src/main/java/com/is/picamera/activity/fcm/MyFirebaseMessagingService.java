/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification that
 * opens MainActivity when tapped. onMessageReceived picks one of two private builders by whether
 * the data map carries a url. Both builders make the same notification: the fixed app name as
 * title and ticker, the message body as text, the app icon, and the default sound. They differ
 * only in the url extra on the launch intent. Both post under id 0, so a new message replaces one
 * still on screen.
 */
package com.is.picamera.activity.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.is.picamera.R;
import com.is.picamera.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Messages whose data map has a "url" key take the url path; all others take the plain
		// path. A data-only message has no notification part and is shown without text.
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		String title = notification == null ? null : notification.getTitle();
		String body = notification == null ? null : notification.getBody();
		if (remoteMessage.getData().containsKey("url")) {
			// Only the body is passed on; the url path shows the fixed app name instead of any
			// notification title.
			sendNotificationUrl(remoteMessage.getData().get("url"), body);

		} else {
			sendNotification(title, body);
		}
	}

	/**
	 * The title argument is not displayed; the content title is always the fixed app name.
	 */
	private void sendNotification(String title, String body) {
		Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// closed and that instance receives the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_ONE_SHOT means this PendingIntent can be sent only once; FLAG_UPDATE_CURRENT gives
		// an unsent earlier one this message's extras, since extras alone don't tell intents apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.app_icon)
				.setTicker("Pip Photo Editor").setContentTitle("Pip Photo Editor")
				.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon))
				.setContentText(body).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, notificationBuilder.build());
	}

	private void sendNotificationUrl(String url, String body) {
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity can read the link from this extra; the plain path sends the same intent
		// without it.
		intent.putExtra("url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 and the same target component as the plain path give both the same
		// PendingIntent identity, so UPDATE_CURRENT makes the latest message's extras win.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.app_icon)
				
				.setTicker("Pip Photo Editor").setContentTitle("Pip Photo Editor")
				.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon))
				.setContentText(body).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, notificationBuilder.build());
	}
}
