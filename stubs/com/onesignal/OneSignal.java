// Stand-in for the OneSignal push SDK, which is not served here: it keeps the app id and handlers it is given and
// receives no pushes by itself. deliverNotification(context, notification) hands one push to the app's
// notification service extension (the manifest's com.onesignal.NotificationServiceExtension meta-data).
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;

public class OneSignal {
    static String appId;
    static OSNotificationOpenedHandler openedHandler;
    static boolean unsubscribeWhenNotificationsDisabled;

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenNotificationsDisabled = set;
    }

    public static OSNotificationReceivedEvent deliverNotification(Context context, OSNotification notification)
            throws Exception {
        String extension = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        ((OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance())
                .remoteNotificationReceived(context, event);
        return event;
    }
}
