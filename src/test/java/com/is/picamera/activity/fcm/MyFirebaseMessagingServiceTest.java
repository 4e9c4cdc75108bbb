/*
 * Feeds RemoteMessage bundles to the messaging service under Robolectric and checks the
 * notification it posts under id 0. Each notification's PendingIntent is unpacked to check which
 * intent it opens. When the message carries a url, the test follows it into MainActivity and
 * checks that MainActivity then starts a VIEW intent for that url. Bundles with the gcm.n.* keys
 * are notification messages, and a bundle without them is data only.
 */
package com.is.picamera.activity.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.is.picamera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Posts the message through the service and returns the intent its notification opens. */
    private static Intent notificationIntent(Bundle message) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // These gcm.n.* keys turn the bundle into a notification message with this title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "News");
        message.putString("gcm.n.body", "A new frame is out");
        service.onMessageReceived(new RemoteMessage(message));

        // getNotification(0) reads the notification posted under id 0 with no tag.
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
        // The shown title is a fixed app name, not the message's title, while the text is the
        // message body.
        assertEquals("Pip Photo Editor", shadowOf(notification).getContentTitle());
        assertEquals("A new frame is out", shadowOf(notification).getContentText());
        // getSavedIntent gives back the intent packed inside the PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void messageBecomesANotificationThatOpensTheApp() {
        assertNull(notificationIntent(new Bundle()).getStringExtra("url"));
    }

    @Test
    public void urlMessageIsOpenedByMainActivity() {
        // A message without a url is posted first. Because the helper reads id 0 again, the url
        // message must replace it under the same id.
        notificationIntent(new Bundle());
        Bundle message = new Bundle();
        message.putString("url", "https://example.com/frames");
        Intent open = notificationIntent(message);
        assertEquals("https://example.com/frames", open.getStringExtra("url"));

        // Starting MainActivity with that intent must at once start a VIEW intent for the url.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/frames"), view.getData());
    }

    @Test
    public void dataOnlyMessageIsNotifiedToo() {
        // Without any gcm.n.* keys this is a data-only message, and a notification carrying its
        // url must still be posted.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = new Bundle();
        message.putString("url", "https://example.com/frames");
        service.onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("https://example.com/frames",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
