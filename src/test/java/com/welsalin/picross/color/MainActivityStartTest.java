package com.welsalin.picross.color;

import static org.junit.Assert.*;

import app.billing.GooglePayBilling;

import com.teltano.sugar.GameActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.FacebookLoginHandler;
import share.IntentShareHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startSetsUpBillingAndHelpers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, GameActivity.instance);
        Field billing = GameActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        assertTrue(billing.get(activity) instanceof GooglePayBilling);
        assertTrue(activity.getHelperAt(1) instanceof FacebookLoginHandler);
        assertTrue(activity.getHelper() instanceof IntentShareHandler);
    }
}
