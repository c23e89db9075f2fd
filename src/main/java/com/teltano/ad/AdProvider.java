/*
 * Bridges ad events from Java to native game code. Private static natives are reached through
 * package-level notify wrappers. The instance report helpers look up the host GameActivity through
 * a weak reference and run those wrappers on the game thread through runOnGameThread. Subclasses
 * supply the public load, show and query operations.
 */
package com.teltano.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.teltano.sugar.GameActivity;

import java.lang.ref.WeakReference;

public class AdProvider {

    /**
     * Implemented natively. The report helpers below call them through runOnGameThread.
     */
    private native static void onInterstitialShowing();

    private native static void onInterstitialClosed();

    private native static void onRewardAdStarted();
    private native static void onRewardAdShowing();
    private native static void onRewardAdClosed();
    private native static void onRewardAdCompleted();
    private native static void onRewardAdFailed();

    /**
     * Implemented natively; takes an ad type code.
     */
    public static native boolean isRewardAd(int type);

    /**
     * These wrappers call the native side directly on the caller's thread; the report helpers
     * below are the ones that hop to the game thread first.
     */
    static void notifyRewardStarted() {
        onRewardAdStarted();
    }

    static void notifyRewardShowing() {
        onRewardAdShowing();
    }

    static void notifyRewardCompleted() {
        onRewardAdCompleted();
    }

    static void notifyRewardClosed() {
        onRewardAdClosed();
    }

    static void notifyRewardFailed() {
        onRewardAdFailed();
    }

    static void notifyInterstitialClosed() {
        onInterstitialClosed();
    }

    /**
     * Weak, so the provider does not keep the activity alive; every report helper silently does
     * nothing once it has been collected.
     */
    protected WeakReference<GameActivity> activityRef;
    /**
     * Main-looper handler, used here only for the delayed reward-closed report.
     */
    protected Handler handler;

    public AdProvider(GameActivity activity) {
        activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
    }

    protected GameActivity getHost() {
        return activityRef.get();
    }

    protected void reportInterstitialClosed() {
        GameActivity host = getHost();
        if (host == null) {
            return;
        }
        host.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyInterstitialClosed();
            }
        });
    }

    /**
     * Unlike the report helpers, this calls the native method directly on the current thread.
     */
    protected void notifyInterstitialShowing() {
        onInterstitialShowing();
    }

    protected void reportRewardClosedAfterDelay() {
        // The local holds a strong reference, so the delayed runnable still reaches this activity
        // after 500 ms even if the weak reference is cleared in the meantime.
        GameActivity activity = getHost();
        if (activity == null) {
            return;
        }
        // The close is reported 500 ms later, first on the main thread and then forwarded to the
        // game thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyRewardClosed();
                    }
                });
            }
        }, 500);
    }

    protected void reportRewardFailed() {
        GameActivity host = getHost();
        if (host == null) {
            return;
        }
        host.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyRewardFailed();
            }
        });
    }

    protected void reportRewardCompleted() {
        GameActivity host = getHost();
        if (host == null) {
            return;
        }
        host.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyRewardCompleted();
            }
        });
    }


    protected void reportRewardShowing() {
        GameActivity host = getHost();
        if (host == null) {
            return;
        }
        host.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyRewardShowing();
            }
        });
    }

    protected void reportRewardStarted() {
        GameActivity host = getHost();
        if (host == null) {
            return;
        }
        host.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyRewardStarted();
            }
        });
    }

    public void loadInterstitial() {
        throw null;
    }

    public void showInterstitial() {
        throw null;
    }

    public void setMuted(boolean muted) {
        throw null;
    }

    public void release() {
        throw null;
    }

    public void loadRewardAd() {
        throw null;
    }

    public void showRewardAd() {
        throw null;
    }

    public String getAdUnitId(Activity activity) {
        throw null;
    }

    public int getAdStatus(Activity activity) {
        throw null;
    }

    public double getEcpm() {
        throw null;
    }

    public int getAdType() {
        throw null;
    }

    public void preload() {
        throw null;
    }

    public void destroy() {
        throw null;
    }

    public boolean isAdReady(int adType) {
        throw null;
    }

    public boolean hasAd() {
        throw null;
    }

    public void setAdState(int state) {
        throw null;
    }

    public void setAdConfig(int adType, String adUnitId) {
        throw null;
    }

}
