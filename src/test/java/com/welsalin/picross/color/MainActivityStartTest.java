/*
 * Starts MainActivity through a full Robolectric setup and checks that it becomes
 * GameActivity.instance. It must hold Google Play billing in the private billing field, a Facebook
 * login handler at helper index 1, and an intent share handler as the default helper. It also
 * checks that isPaused turns true on pause and false again on resume.
 */
package com.welsalin.picross.color;

import static org.junit.Assert.*;

import app.billing.GooglePayBilling;

import com.teltano.sugar.GameActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import share.FacebookLoginHandler;
import share.IntentShareHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startSetsUpBillingAndHelpers() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertSame(activity, GameActivity.instance);
        // The billing object is only reachable through reflection on the private field.
        Field billing = GameActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        assertTrue(billing.get(activity) instanceof GooglePayBilling);
        assertTrue(activity.getHelperAt(1) instanceof FacebookLoginHandler);
        assertTrue(activity.getHelper() instanceof IntentShareHandler);

        // The game asks isPaused while the activity is in the background.
        assertFalse(activity.isPaused());
        controller.pause();
        assertTrue(activity.isPaused());
        controller.resume();
        assertFalse(activity.isPaused());
    }
}
