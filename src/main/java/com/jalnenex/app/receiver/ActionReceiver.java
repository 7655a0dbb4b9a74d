/*
 * Handles the CTA broadcast from a notification button by opening the intent's launchURL extra
 * through ACTION_VIEW and then cancelling the notification given by its notificationId extra.
 * Intents that are null, carry no extras or have another action are ignored.
 */
package com.jalnenex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.NotificationHelper;

@SuppressWarnings("SpellCheckingInspection")
public class ActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(@NonNull Context context, @Nullable Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                if ("com.x_myapp_x.app.service.CTA".equals(intent.getAction())) {
                    final String launchUrl = intent.getStringExtra("launchURL");
                    final int notificationId = intent.getIntExtra("notificationId", 0);
                    final String notificationTag = intent.getStringExtra("notificationTag");
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                    // The notification manager keys a notification by tag plus id, so it is
                    // cancelled both with no tag and with the given tag; an exception from
                    // startActivity is swallowed before either cancel runs.
                    new NotificationHelper(context).getManager().cancel(null, notificationId);
                    new NotificationHelper(context).getManager().cancel(notificationTag, notificationId);
                }
            }
        } catch (Exception e) {
        }
    }
}
