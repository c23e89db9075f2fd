package com.welsalin.picross.color;

import com.teltano.sugar.GameActivity;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Starts the app as Android would: GameApp from the manifest, then MainActivity through create,
 * start and resume. Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameActivity game = GameActivity.instance;
        System.out.println("Started " + activity.getApplication().getClass().getName()
                + " and " + game.getClass().getName() + " (resumed: " + game.isForeground() + ")");
        java.lang.reflect.Field billing = GameActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        System.out.println("Billing: " + billing.get(game).getClass().getName() + "; helper 1: " + game.getHelperAt(1).getClass().getName()
                + "; share helper: " + game.getHelper().getClass().getName());
        System.out.println("The game was told: " + NativeGame.calls());
    }
}
