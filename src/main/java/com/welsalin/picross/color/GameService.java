/*
 * Short-lived started service that posts one notification and then stops. onStartCommand acts only
 * on the action "ACTION_NOTIFICATION", taking the title and text from the "extra_title" and
 * "extra_content" extras, and stops itself in every case. Tapping the notification opens
 * MainActivity. The fixed notification id 0 means each new post replaces the previous one.
 */
package com.welsalin.picross.color;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.nonogram.color.picturecross.sudoku.puzzle.R;

import core.FileNameValidator;

public class GameService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && "ACTION_NOTIFICATION".equals(intent.getAction())) {
            String title = intent.getStringExtra("extra_title");
            String message = intent.getStringExtra("extra_content");
            showNotification(title, message);
        }
        // Stops after every command and asks not to be recreated if the process is killed.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    private void showNotification(CharSequence title, CharSequence content) {
        //点击跳转的intent
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag;
        // The immutable flag is added from API 23, where it exists; newer Android versions require
        // a mutability flag on PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 0 with UPDATE_CURRENT reuses the same PendingIntent, updating its extras.
        PendingIntent openMainPage = PendingIntent.getActivity(this, 0, intent, flag);

        //准备消息
        String channelId = getString(R.string.default_notification_channel_id);
        // Badge count 1 and an ARGB accent colour; auto-cancel removes the notification when it is
        // tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setNumber(1)
                        .setColor(0xFF2F86FD)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(openMainPage);

        //获取通知管理器
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is posted.
        if (notificationManager == null) {
            return;
        }

        //8.0版本需要NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is the app name; creating a channel that already exists only
            // updates its name.
            CharSequence channelName = FileNameValidator.getAppName(this);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        //发起通知
        notificationManager.notify(0, notificationBuilder.build());
    }
}
