/*
 * Firebase messaging receiver that passes notification messages, with their title, body, image URL
 * and data payload, to PushNotifier; messages with no notification part are ignored. Each new FCM
 * token is handed to Sugar.
 */
package com.welsalin.push;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltano.sugar.Sugar;

import java.util.Map;

import push.PushNotifier;

public class MessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();
            Uri imageUri = notification.getImageUrl();
            Map<String, String> map = message.getData();
            // Stays null when the data payload is empty, so the notifier gets null rather than an
            // empty Bundle.
            Bundle extras = null;
            if (!map.isEmpty()) {
                extras = new Bundle();
                // Each data entry is copied into the Bundle as a string under the same key.
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    extras.putString(key, value);
                }
            }
            PushNotifier.showNotification(this, title, body, imageUri, extras);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Runs on every token refresh, so Sugar always holds the latest token.
        Sugar.setThinkingFCMToken(token);
        Log.v("FirebaseToken", "onNewToken");
    }
}
