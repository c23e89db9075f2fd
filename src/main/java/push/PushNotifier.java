/*
 * Builds and posts a notification whose tap reopens the app's launch activity with the given
 * extras, optionally showing an image as a big picture. The image is read synchronously from the
 * web or a content uri before posting, so the caller waits on that read. On Android O and later
 * the channel is created before notifying. Every call posts under id 0, so a new message replaces
 * the one still shown.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.nonogram.color.picturecross.sudoku.puzzle.R;

import core.FileNameValidator;

import java.io.InputStream;
import java.net.URL;

/**
 * Posts a push message. A tap opens the app's launch activity with the message's extras.
 */
public class PushNotifier {

    public static void showNotification(Context context, String title, String body, Uri imageUri, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // No launch intent for the package means there is nothing to open, so nothing is posted.
        if (intent == null) {
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP clears activities above an existing launch activity instead of stacking a new
        // copy over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new message rewrites the extras of the
        // one pending intent; the platform requires an explicit mutability flag from Android 12
        // on.
        PendingIntent openMainPage = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(openMainPage);
        // A null bitmap, from no uri or a failed read, keeps the plain title and text style.
        Bitmap picture = loadImage(context, imageUri);
        if (picture != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the app's label; creating a channel that already exists
            // does not reset its importance or visibility.
            NotificationChannel channel = new NotificationChannel(channelId, FileNameValidator.getAppName(context), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    // A web image is fetched, any other uri is read through the content resolver.
    private static Bitmap loadImage(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Only the http and https schemes open a network connection; file, content and any other
        // scheme go through the content resolver.
        try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
