// Stand-in for Firebase Cloud Messaging's message (Google's servers can't be had): the
// notification is read from the "gcm.notification.*" extras, every other extra but "google.*",
// "from" and "collapse_key" is the data map.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String PREFIX = "gcm.notification.";
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith(PREFIX)) {
                return new Notification(extras);
            }
        }
        return null;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from") && !key.equals("collapse_key")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public static class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        public String getBody() {
            return extras.getString(PREFIX + "body");
        }

        // The image, or null.
        public Uri getImageUrl() {
            String image = extras.getString(PREFIX + "image");
            return image == null ? null : Uri.parse(image);
        }

        public String getTitle() {
            return extras.getString(PREFIX + "title");
        }
    }
}
