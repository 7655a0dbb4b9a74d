// Stand-in for OneSignal's push payload (see OneSignal here), read from the push's JSON: notificationId, title,
// body, largeIcon, bigPicture, launchURL and actionButtons [{"id": ...}].
package com.onesignal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OSNotification {
    private final JSONObject payload;

    public OSNotification(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * Only the id is kept here, whereas OneSignal's action buttons also carry their text and icon.
     */
    public static class ActionButton {
        private final String id;

        ActionButton(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public String getNotificationId() {
        return payload.optString("notificationId", null);
    }

    public String getTitle() {
        return payload.optString("title", null);
    }

    public String getBody() {
        return payload.optString("body", null);
    }

    public String getLargeIcon() {
        return payload.optString("largeIcon", null);
    }

    public String getBigPicture() {
        return payload.optString("bigPicture", null);
    }

    public String getLaunchURL() {
        return payload.optString("launchURL", null);
    }

    public List<ActionButton> getActionButtons() {
        JSONArray buttons = payload.optJSONArray("actionButtons");
        if (buttons == null) {
            return null;
        }
        List<ActionButton> list = new ArrayList<>();
        for (int i = 0; i < buttons.length(); i++) {
            list.add(new ActionButton(buttons.optJSONObject(i).optString("id", null)));
        }
        return list;
    }
}
