/*
 * Checks device-facing helpers of the game activity under Robolectric: vibration, touch slop, the
 * app-details settings intent, the version label, storage queries, advertising-ID reading, the
 * token helper round trip, and which activity is kept as GameActivity.instance. Each test starts
 * the activity through AppRun.start, then inspects Robolectric shadows or private fields read
 * through AppRun.field to see what the helper did.
 */
package com.teltano.sugar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.ViewConfiguration;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welsalin.picross.color.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

import testutil.AppRun;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /**
     * Reads ShadowVibrator's recorded effect segments through reflection and returns the text of
     * the newest one. The null target means the field is static. With nothing recorded, the index
     * is -1 and get throws.
     */
    private static String lastVibration() throws Exception {
        List<?> segments = (List<?>) AppRun.field(null, ShadowVibrator.class, "vibrationEffectSegments");
        return segments.get(segments.size() - 1).toString();
    }

    @Test
    public void vibrations() throws Exception {
        MainActivity activity = AppRun.start();
        activity.vibrateDefault();
        // vibrateDefault is expected to use amplitude 40 on the 0–255 scale, which the effect
        // stores as 40/255f, for 250 ms.
        assertTrue(lastVibration().contains("amplitude=" + (40 / 255f)));
        assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        activity.vibrateOneShot(120, 255);
        // Full amplitude 255 maps to 1.0 in the segment text.
        assertTrue(lastVibration().contains("amplitude=1.0"));
        assertEquals(120, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        activity.vibrateHaptic();
        // Haptic feedback goes through the frame layout's view, not through the vibrator.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.getFrameLayout()).lastHapticFeedbackPerformed());
    }

    @Test
    public void settingsPageVersionLabelTouchSlopAndStorage() {
        // An activity that is only built, never created, already reports 10, so getTouchSlop has a
        // value before onCreate. After start it must equal the scaled slop from ViewConfiguration.
        assertEquals(10, Robolectric.buildActivity(MainActivity.class).get().getTouchSlop());
        MainActivity activity = AppRun.start();
        assertEquals(ViewConfiguration.get(activity).getScaledTouchSlop(), activity.getTouchSlop());
        activity.openAppSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: data URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("Color Nonogram 1.0(1)", activity.getAppVersionLabel());
        // Under Robolectric the permission check passes. ShadowStatFs uses 4096-byte blocks, so
        // the 10 available blocks registered here give 40960 bytes.
        assertTrue(GameActivity.hasStoragePermission());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        assertEquals(10L * 4096, ((GameActivity) activity).getAvailableStorage());
    }

    @Test
    public void adIdIsReadAtStartUnlessTrackingIsLimited() throws Exception {
        MainActivity activity = AppRun.start();
        // The activity reads the ID off the main thread at start, so the test idles until the
        // value matches the one the client returns.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        AppRun.idleUntil(() -> id.equals(activity.getAdId()));

        // commit writes limit_ad_tracking synchronously, so the flag is in place before the next
        // start. The sleep and idle give that activity's background read time to finish, so the
        // null below is not just a read still in flight.
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_id_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("limit_ad_tracking", true).commit();
        MainActivity limited = AppRun.start();
        Thread.sleep(500);
        AppRun.idle();
        assertNull(limited.getAdId());
    }

    @Test
    public void tokenHelperResultComesBackAsRequest200() throws Exception {
        MainActivity activity = AppRun.start();
        // startTokenHelper launches an activity for result with request code 200. Feeding back
        // RESULT_OK with a token extra must store "tk" in the private tokenHelper field, and
        // stopTokenHelper clears it.
        activity.startTokenHelper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("token", "tk"));
        auth.TokenHelper helper = (auth.TokenHelper) AppRun.field(activity, GameActivity.class, "tokenHelper");
        assertEquals("tk", helper.getToken());
        activity.stopTokenHelper();
        assertNull(helper.getToken());
    }

    @Test
    public void onlyTheRootActivityHoldsTheInstance() {
        // The first activity set up is the task root and becomes GameActivity.instance. The second
        // is marked non-root before setup so its onCreate sees that; it must not replace the
        // instance or set up helpers. Destroying the second leaves the instance, and destroying
        // the root clears it to null.
        ActivityController<MainActivity> root = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(root.get(), GameActivity.instance);
        assertNull(second.get().getHelperAt(1));
        second.pause().stop().destroy();
        assertSame(root.get(), GameActivity.instance);
        root.pause().stop().destroy();
        assertNull(GameActivity.instance);
    }
}
