/*
 * Base game activity on the Cocos2d-x activity that tracks its own visibility in two flags.
 * onStart and onStop set and clear started, which isVisibleToUser reports; onResume and onPause
 * set and clear resumed, which isForeground reports. The flags are set after the superclass start
 * and resume run and cleared before its pause and stop run. Game callbacks go to the engine's GL
 * thread, and the handler posts work to the main thread.
 */
package base;

import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class BaseActivity extends Cocos2dxActivity {

    protected boolean paused;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean resumed;

    // Game callbacks run on the engine's GL thread.
    public void runOnGameThread(Runnable runnable) {
        runOnGLThread(runnable);
    }

    public boolean isForeground() {
        return resumed;
    }

    public boolean isVisibleToUser() {
        return started;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }
}
