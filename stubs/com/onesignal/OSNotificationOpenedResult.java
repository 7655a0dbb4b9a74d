// Stand-in for the OneSignal push SDK's opened-notification result (see OneSignal.java); the app's handler reads none
// of it.
package com.onesignal;

public class OSNotificationOpenedResult {
}
