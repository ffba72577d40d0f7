package ir.jalnomex.xinsta.fcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ir.jalnomex.xinsta.Startup;
import ir.jalnomex.xinsta.downloader.example.utils.Constants;

/** Hands Firebase messages and new tokens on to Startup, as the local broadcasts it listens for. */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // While the notification switch is on, the message data goes out as "pushNotification". The
    // intent is aimed at Startup, which reuses it as the notification's target.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!Constants.isElan) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        Intent pushNotification = new Intent(this, Startup.class).setAction("pushNotification");
        for (String key : new String[]{"title", "message", "image", "url", "id", "type"}) {
            pushNotification.putExtra(key, data.get(key));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    // On "registrationComplete" Startup subscribes to the "global" topic.
    @Override
    public void onNewToken(String token) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
