/*
 * Builds and posts a notification for any Context; tapping it opens MainActivity, with the
 * optional uri set as the intent's data. On API 26+ it first creates a high-importance channel
 * named after the app. It always uses notification id 0, so a newer notification replaces the one
 * shown before it.
 */
package com.welsalin.picross.color;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nonogram.color.picturecross.sudoku.puzzle.R;

import core.FileNameValidator;

public class NotificationHelper {
    static void showNotification(Context context, CharSequence title, CharSequence content, Uri uri) {
        //点击跳转的intent
        Intent intent = new Intent(context, MainActivity.class);
        if (uri != null) {
            // The uri becomes the intent data, which MainActivity receives when the notification
            // is tapped.
            intent.setData(uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // PendingIntent matching compares intent data, so different uris give separate
        // PendingIntents, while an identical one has its extras updated.
        PendingIntent openMainPage = PendingIntent.getActivity(context, 0, intent, flag);

        //准备消息
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setNumber(1)
                        .setColor(0xFF2F86FD)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(openMainPage);

        //获取通知管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is posted.
        if (notificationManager == null) {
            return;
        }

        //8.0版本需要NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is the app name; creating a channel that already exists only
            // updates its name.
            CharSequence channelName = FileNameValidator.getAppName(context);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        //发起通知
        notificationManager.notify(0, notificationBuilder.build());
    }
}
