package ir.jalnomex.xinsta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import ir.jalnomex.xinsta.downloader.example.utils.Constants;
import ir.jalnomex.xinsta.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Issues 7 and 13: Firebase messages and tokens, through the app's service, reaching a resumed Startup; a launch carrying a url. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Startup startup;
    private MyFirebaseMessagingService service;

    /** A resumed Startup, and the service handed a message with the given data, as Firebase delivers it. */
    private Startup push(String... data) {
        // LocalBroadcastManager's instance outlives a test, with the receivers of earlier tests'
        // screens, which are never paused; start afresh so only this screen gets the push.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        startup = Robolectric.buildActivity(Startup.class).setup().get();
        shadowOf(startup).clearNextStartedActivities();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        StartupListTest.idle(100);
        return startup;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) startup.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void switchOff_urlOpensAddress_idAndTypeDoNothing_plainShowsNotificationOpeningStartup() {
        push("title", "Hello", "message", "New post");
        assertEquals(0, notifications().size());

        Constants.isElan = true;
        push("url", "https://www.instagram.com/p/abc/");
        Intent view = shadowOf(startup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.instagram.com/p/abc/", view.getDataString());
        assertEquals(0, notifications().size());

        push("id", "7", "type", "post", "title", "t");
        assertNull(shadowOf(startup).getNextStartedActivity());
        assertEquals(0, notifications().size());

        push("title", "Hello", "message", "New post");
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New post", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Startup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void imageShowsBigPicture() {
        standin.StandIns.start();
        Constants.isElan = true;
        push("title", "Hello", "message", "Picture", "image",
                "https://scontent.cdninstagram.com/media/post_Bphoto01.jpg");
        TestUtil.waitFor(() -> notifications().size() == 1 && notifications().getAllNotifications().get(0)
                .extras.containsKey(Notification.EXTRA_PICTURE));
        Notification n = notifications().getAllNotifications().get(0);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, notifications().size());
    }

    @Test
    public void registrationCompleteAndLaunchUrl() {
        // Firebase keeps its apps and its store (static field zzb of firebase-iid 20.0.1) from the
        // first test of this JVM; start them afresh on this test's application.
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "zzb", null);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        push();
        service.onNewToken("token");
        // FirebaseMessaging queues the subscription to "global" in its own prefs.
        TestUtil.waitFor(() -> startup.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!global"));

        Intent launch = new Intent(startup, Startup.class).putExtra("url", "https://www.instagram.com/p/xyz/");
        Startup opened = Robolectric.buildActivity(Startup.class, launch).setup().get();
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.instagram.com/p/xyz/", view.getDataString());
    }
}
