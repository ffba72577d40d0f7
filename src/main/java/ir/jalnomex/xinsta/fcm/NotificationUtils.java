/*
 * Posts this app's notifications on channel "xinsta". One entry point shows text at once. The
 * other first loads a picture on a background thread, then returns to the main thread to show it.
 * Both end in show, which creates the channel where needed, wraps the intent as the tap action,
 * and posts under one fixed id. clearNotifications removes them.
 */
package ir.jalnomex.xinsta.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ir.jalnomex.xinsta.R;

public class NotificationUtils {
    private static final String CHANNEL_ID = "xinsta";
    // One id for every message, so a picture version replaces the plain one shown before it.
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * Shows at once, without a picture.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        show(title, message, intent, null);
    }

    /**
     * The picture is fetched on a background thread and shown in big-picture style; when it can't
     * be had, the plain notification is shown.
     */
    public void showNotificationMessage(final String title, final String message, String timeStamp,
                                        final Intent intent, final String imageUrl) {
        // Bound to the main looper, so show runs on the main thread whatever thread called this
        // method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null here makes show post the plain version.
                final Bitmap bitmap = getBitmapFromURL(imageUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(title, message, intent, bitmap);
                    }
                });
            }
        }).start();
    }

    private void show(String title, String message, Intent intent, Bitmap picture) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 (O). Creating one that already exists with this id does not
        // make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.menu_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means one shared PendingIntent whose extras are
        // replaced by the newest intent. FLAG_IMMUTABLE keeps the receiving app from filling it
        // in.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // icon is 0 when the application declares none; the system info icon stands in then.
        int icon = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The summary text shows under the picture when the notification is expanded.
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(picture)
                    .setSummaryText(message));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    // Null when the address is missing, unreachable or not a picture.
    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            // 10 s to connect and 10 s per read, so a slow host delays the notification by about
            // 20 s before the plain version shows.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification of this app, not only id 100.
        manager.cancelAll();
    }
}
