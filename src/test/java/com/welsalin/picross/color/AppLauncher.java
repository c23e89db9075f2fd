package com.welsalin.picross.color;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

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
        // Android creates the manifest's providers when the process starts; androidx.startup's
        // attaches the process lifecycle that the open ad follows.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.nonogram.color.picturecross.sudoku.puzzle.androidx-startup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameActivity game = GameActivity.instance;
        System.out.println("Started " + activity.getApplication().getClass().getName()
                + " and " + game.getClass().getName() + " (resumed: " + game.isForeground() + ")");
        java.lang.reflect.Field billing = GameActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        System.out.println("Billing: " + billing.get(game).getClass().getName() + "; helper 1: " + game.getHelperAt(1).getClass().getName()
                + "; share helper: " + game.getHelper().getClass().getName());
        System.out.println("Process: " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        System.out.println("The game was told: " + NativeGame.calls());
    }
}
