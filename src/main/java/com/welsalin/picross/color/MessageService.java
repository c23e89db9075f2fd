/*
 * Firebase messaging receiver that shows notification-payload messages through NotificationHelper
 * without a link; messages with no notification part and token refreshes are ignored.
 */
package com.welsalin.picross.color;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            // A null uri means tapping opens MainActivity with no intent data.
            NotificationHelper.showNotification(this, notification.getTitle(), notification.getBody(), null);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
    }
}
