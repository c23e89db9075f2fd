/*
 * Tests notifications and push messages: GameService posting a local notification, the manifest's
 * messaging service turning pushes and new tokens into notifications and native calls, token and
 * ID reporting once a Google account exists, and the capped notification-permission prompt.
 * Services are built and run through a single start command. Posted notifications are read from
 * the shadow NotificationManager, and analytics and crash-report events are checked through
 * ShadowLog messages under their tags.
 */
package com.welsalin.picross.color;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import testutil.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NativeGame.reset();
    }

    /**
     * Reads from the application context's NotificationManager, so posts from any service show up
     * here.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the intent wrapped by the notification's tap PendingIntent.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(text));
    }

    /**
     * Creates the service with the intent and delivers one start command with flags 0 and start id
     * 1.
     */
    private Service start(Class<? extends Service> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void gameServicePostsOnlyForItsAction() {
        // Any action other than ACTION_NOTIFICATION posts nothing, and the service must still stop
        // itself.
        Service other = start(GameService.class, new Intent("OTHER"));
        assertTrue(posted().isEmpty());
        assertTrue(shadowOf(other).isStoppedBySelf());

        Service service = start(GameService.class, new Intent("ACTION_NOTIFICATION")
                .putExtra("extra_title", "Daily").putExtra("extra_content", "New puzzle"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification notification = posted().get(0);
        assertEquals("Daily", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification uses default_channel, which must exist with the app name as its visible
        // name. A tap opens MainActivity.
        assertEquals("default_channel", notification.getChannelId());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals("Color Nonogram", manager.getNotificationChannel("default_channel").getName());
        assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());
    }

    // As Firebase does: every message and token goes to the one service that MESSAGING_EVENT resolves to here.
    private void deliver(Intent intent) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Fails unless exactly one service in this package handles the messaging event, then runs
        // that class directly with the given intent.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, found.size());
        start(Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class), intent);
    }

    @Test
    public void pushesReachTheGameAndATapIsLogged() throws Exception {
        // A real PNG in the files dir gives the push a file: URI for its big picture.
        File image = new File(context.getFilesDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gcm.notification extras carry title, body and image. taskId rides along and is
        // logged when the notification is tapped.
        deliver(new Intent().putExtra("gcm.notification.title", "Sale").putExtra("gcm.notification.body", "Now")
                .putExtra("gcm.notification.image", Uri.fromFile(image).toString()).putExtra("taskId", "t1"));
        Notification push = posted().get(0);
        assertEquals("Now", push.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(push.extras.getParcelable(Notification.EXTRA_PICTURE));
        // Launching MainActivity with the notification's own intent must log Notification_click
        // with task id t1 and a null sTaskId.
        Robolectric.buildActivity(MainActivity.class, opens(push)).setup();
        assertTrue(logged("FirebaseAnalytics", "Notification_click taskId=t1 sTaskId=null"));

        // A message without notification fields posts nothing, so the count stays at 1.
        deliver(new Intent().putExtra("taskId", "t2"));
        assertEquals(1, posted().size());
        // A NEW_TOKEN intent passes its token straight to the native side.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
        assertTrue(NativeGame.calls().contains("setThinkingFCMToken(fcm-2)"));
    }

    @Test
    public void withAGoogleAccountTheTokenAndIdsReachTheGameOnce() {
        // Without a Google account, a start tells the native side nothing and stores no
        // firebase_token. The crash log records that no WebView package is present.
        AppRun.start();
        assertTrue(NativeGame.calls().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("firebase_token"));
        assertTrue(logged("FirebaseCrashlytics", "webview_package=none"));

        // Once an account exists, the next start stores a token, passes it and the analytics ID to
        // the game, and logs a userId made of word characters. A third start, with the token
        // already stored, must not send it again.
        shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
        AppRun.start();
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("firebase_token", "");
        assertTrue(NativeGame.calls().contains("trackFirebaseToken(" + token + ")"));
        assertTrue(NativeGame.calls().contains("trackFirebaseAnalyticsId()"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(log -> log.msg.matches("userId=\\w+")));

        NativeGame.reset();
        AppRun.start();
        assertFalse(NativeGame.calls().toString().contains("trackFirebaseToken"));
    }

    @Test
    public void notificationPermissionIsAskedAtMostThreeTimes() {
        MainActivity activity = AppRun.start();
        // Four requests, but the count kept in the Sugar preferences stops at 3, and the system
        // request uses code 400.
        for (int i = 0; i < 4; i++) {
            activity.requestNotificationPermission();
        }
        assertEquals(3, activity.getSharedPreferences("Sugar", Context.MODE_PRIVATE).getInt("push_req_count", 0));
        assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial (-1) logs Notification_rejected. The permission flag is set only after one
        // second of main-looper time, so it is still false right after the result.
        activity.onRequestPermissionsResult(400, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
        assertTrue(logged("FirebaseAnalytics", "Notification_rejected"));
        assertFalse(activity.isPermissionFlagSet());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isPermissionFlagSet());

        // Once the permission is actually granted, a result of 0 logs Notification_granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(400, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        assertTrue(logged("FirebaseAnalytics", "Notification_granted"));
    }
}
