/*
 * Builds and posts the app's notifications through the application context. The constructor
 * registers three channels on Android 8.0 and later. applyDefaults gives a caller's builder the
 * shared look, and addCtaAction attaches a broadcast button for ActionReceiver. showNotification
 * then posts the builder. The string notification id is the common key: it is the tag, and its
 * hash is both the int id and the button's request code. That way the CTA intent's extras match
 * exactly what showNotification posts under.
 */
package ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.jalnenex.app.R;
import com.jalnenex.app.receiver.ActionReceiver;

/**
 * Posts the app's notifications: creates their channels (new posts high/default, and the push
 * channel), sets the common look and adds the CTA button that ActionReceiver handles.
 */
public class NotificationHelper extends ContextWrapper {
    public final Context context;

    public NotificationHelper(Context context) {
        // Only the application context is kept, and getBaseContext then returns that same context.
        // Every later call here, including the PendingIntents, uses it.
        super(context.getApplicationContext());
        this.context = getBaseContext();
        // Channels exist only from API 26. Creating a channel whose id is already registered does
        // not add a duplicate, so running this on each construction is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The two post channels share one visible name and differ only in importance, so a
            // builder chooses loud or quiet delivery by channel id alone.
            manager.createNotificationChannel(new NotificationChannel("new_posts_channel_high",
                    getString(R.string.notification_channel_name_posts), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel("new_posts_channel_default",
                    getString(R.string.notification_channel_name_posts), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.notification_channel_fcm_default),
                    getString(R.string.notification_channel_name_default), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationManagerCompat getManager() {
        return NotificationManagerCompat.from(context);
    }

    public int getNotificationColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void applyDefaults(NotificationCompat.Builder builder) {
        // PRIORITY_HIGH only matters before API 26; from then on the channel's importance decides.
        // Auto-cancel removes the notification once its content is tapped.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setColor(getNotificationColor())
                .setAutoCancel(true);
    }

    /** Adds a button that opens launchUrl through ActionReceiver, which then clears this notification. */
    public void addCtaAction(NotificationCompat.Builder builder, String label, String launchUrl, String notificationId) {
        // A missing label or URL leaves the builder unchanged, and the notification can still be
        // posted with no button.
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(launchUrl)) return;
        Intent intent = new Intent("com.x_myapp_x.app.service.CTA").setClass(context, ActionReceiver.class)
                .putExtra("launchURL", launchUrl)
                .putExtra("notificationId", idOf(notificationId))
                .putExtra("notificationTag", notificationId);
        // The request code is the hashed id, so each notification id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT then refreshes the extras of an earlier one with the same code.
        builder.addAction(0, label, PendingIntent.getBroadcast(context, idOf(notificationId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** Posts under the push's id as tag; the int id is derived from it. */
    @SuppressWarnings("MissingPermission")
    public void showNotification(NotificationCompat.Builder builder, String notificationId) {
        // Tag plus int id identify the notification, so posting again with the same notificationId
        // replaces it instead of adding a second one.
        getManager().notify(notificationId, idOf(notificationId), builder.build());
    }

    private static int idOf(String notificationId) {
        // A null id maps to 0; otherwise String.hashCode is used, so "a" gives 97.
        return notificationId == null ? 0 : notificationId.hashCode();
    }
}
