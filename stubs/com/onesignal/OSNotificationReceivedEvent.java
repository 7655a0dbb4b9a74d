// Stand-in for OneSignal's received-push event (see OneSignal here): complete(null) tells the SDK not to show
// the push itself, which this stand-in never does anyway.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification shown) {
    }
}
