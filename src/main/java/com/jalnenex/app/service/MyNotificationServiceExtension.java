/*
 * Handles each OneSignal push as it arrives and decides which background job deals with it. The
 * notification's fields go into a map that becomes WorkManager input. If the launch URL's host
 * appears in any configured Blogger or WordPress base URL, or if the first action button has an
 * id, a one-time NotificationWorker job is enqueued. Otherwise FeedPeriodicSyncWorker.enqueue
 * runs. The received event is then completed with null, including after an exception.
 */
package com.jalnenex.app.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.service.feed.FeedPeriodicSyncWorker;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AppPrefs;

public class MyNotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, @NonNull OSNotificationReceivedEvent receivedEvent) {
        try {
            final OSNotification notification = receivedEvent.getNotification();
            final String notificationId = notification.getNotificationId();
            final String title = notification.getTitle();
            final String content = notification.getBody();
            final String largeIcon = notification.getLargeIcon();
            final String bigPicture = notification.getBigPicture();
            final String launchURL = notification.getLaunchURL();
            final List<OSNotification.ActionButton> actionButtons = notification.getActionButtons();

            // These keys are the ones NotificationWorker reads back from its input Data, such as
            // launchURL and notificationId.
            final Map<String, Object> map = new HashMap<>();
            map.put("notificationId", notificationId);
            map.put("title", title);
            map.put("content", content);
            map.put("bigPicture", bigPicture);
            map.put("largeIcon", largeIcon);
            map.put("launchURL", launchURL);

            String cta = null;
            // Only the first action button's id is kept, as the CTA value; with no buttons cta
            // stays null, which later counts as empty.
            if (actionButtons != null && actionButtons.size() > 0) {
                cta = actionButtons.get(0).getId();
                map.put("CTA", cta);
            }

            // An empty or null launch URL skips the host checks and goes straight to the feed
            // sync; a malformed one makes new URL throw, so nothing is enqueued.
            if (!TextUtils.isEmpty(launchURL)) {
                final String host = new URL(launchURL).getHost();
                // Each contains call is a substring test on the whole stored base URL, so both
                // flags can be true at once; the worker then takes the Blogger branch first.
                boolean isBlogger = AppPrefs.getBloggerMavApiBaseUrl(context).contains(host)
                        || AppPrefs.getBloggerMicApiBaseUrl(context).contains(host)
                        || AppPrefs.getBloggerMubApiBaseUrl(context).contains(host)
                        || AppPrefs.getBloggerMuvApiBaseUrl(context).contains(host);

                boolean isWordpress = AppPrefs.getWpMavApiBaseUrl(context).contains(host)
                        || AppPrefs.getWpMicApiBaseUrl(context).contains(host)
                        || AppPrefs.getWpMubApiBaseUrl(context).contains(host)
                        || AppPrefs.getWpMuvApiBaseUrl(context).contains(host);

                // The module flags tell the worker to fetch the post from the matching API instead
                // of showing the push contents as they are.
                if (isBlogger || isWordpress) {
                    map.put("is_module_notification", true);
                    map.put("is_module_blogger", isBlogger);
                    map.put("is_module_wordpress", isWordpress);

                    final Data inputData = new Data(map);
                    // throws if the data exceeds the allowed size
                    Data.toByteArrayInternal(inputData);
                    // When the size check throws, control jumps to the outer catch, so no work is
                    // enqueued, but the event is still completed below.
                    final OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                            .setInputData(inputData)
                            .build();
                    WorkManager.getInstance(context)
                            .beginWith(Collections.singletonList(myWorkRequest))
                            .enqueue();
                } else if (!TextUtils.isEmpty(cta)) {
                    // A push that has an action button but no module host still goes through the
                    // worker, which shows it as a feed entry because the module flag is false.
                    map.put("is_module_notification", false);

                    final Data inputData = new Data(map);
                    // throws if the data exceeds the allowed size
                    Data.toByteArrayInternal(inputData);
                    final OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                            .setInputData(inputData)
                            .build();
                    WorkManager.getInstance(context)
                            .beginWith(Collections.singletonList(myWorkRequest))
                            .enqueue();
                } else {
                    // A plain push with neither a module host nor a CTA only triggers a feed sync
                    // job; nothing is displayed here.
                    FeedPeriodicSyncWorker.enqueue(context);
                }
            } else {
                FeedPeriodicSyncWorker.enqueue(context);
            }
        } catch (Exception e) {
        }

        // Kept in its own try so that complete runs even when the block above throws; passing null
        // tells OneSignal not to show its own notification for this push.
        try {
            receivedEvent.complete(null);
        } catch (Exception e) {
        }
    }
}
