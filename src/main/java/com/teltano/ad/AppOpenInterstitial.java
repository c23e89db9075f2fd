/*
 * Uses an interstitial from InterstitialAdHelper as an app-open ad that is shown when the process
 * returns to the foreground. The constructor registers a process lifecycle observer, creates the
 * helper with its listener and starts the first load. The listener maintains isLoading and
 * retryCount and schedules backoff retries, and a closed or failed display triggers a reload. On
 * resume, once the restriction checks pass and the ad is ready, it adds a loading overlay from
 * manifest meta-data, shows the ad after 1 s and removes the overlay after 1.5 s. ON_PAUSE cancels
 * a show that has not run yet.
 */
package com.teltano.ad;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.teltano.sugar.GameActivity;

import interstitial.InterstitialAdHelper;
import interstitial.InterstitialListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AppOpenInterstitial extends OpenAd implements LifecycleEventObserver {
    private final InterstitialAdHelper interstitialAd;
    /**
     * Weak, so this object does not keep the activity alive; checks and the overlay treat a
     * cleared reference as no activity.
     */
    private final WeakReference<GameActivity> activityRef;
    private boolean isLoading;
    private final Handler handler;
    private int retryCount;
    private long lastBackgroundTime = 0;

    /**
     * A single Runnable instance, so loadAd can cancel a pending retry with removeCallbacks.
     */
    private final Runnable retryRunnable = () -> retryLoad();
    private InterstitialListener adListener = new InterstitialListener() {

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
            isLoading = false;
            retryCount = 0;
        }

        @Override
        public void onAdLoadFailed(String sdkName, String error) {
            log("onAdFailedToLoad:" + error);
            isLoading = false;
            retryCount += 1;
            // Exponential backoff with no retry limit: retryCount 1 waits 2 s, 2 waits 4 s, and 6
            // or more is capped at 2^6 = 64 s.
            long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
            log("schedule retry after: " + retryDelay + " ms");
            handler.postDelayed(retryRunnable, retryDelay);
        }

        @Override
        public void onAdDisplayFailed(String sdkName, String error) {
            log("onAdDisplayFailed:" + error);
            // After a display failure a new load is started; the isLoading guard ignores it if one
            // is already running.
            loadAd();
        }

        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
            notifyAdShowing();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            dispatchAdClosed();
            loadAd();
        }
    };

    static void log(String s) {
        logDebug(s);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        logDebug("onStateChanged:" + event);
        if (event == Lifecycle.Event.ON_STOP) {
            lastBackgroundTime = System.currentTimeMillis();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            // Leaving the foreground within the 1 s delay cancels the pending show; the
            // overlay-removal runnable stays queued.
            handler.removeCallbacks(showAdRunnable);
        } else if (event == Lifecycle.Event.ON_RESUME) {
            if (interstitialAd == null) return;
            int ret = checkShowRestriction();
            if (ret != RestrictionState.OpenAdPass.ordinal()) {
                reportRestricted(ret);
                return;
            }
            if (interstitialAd.isReady()) {
                View loadingView = showLoadingView();
                // The show is only scheduled after an overlay was added, so with no overlay layout
                // configured no ad is shown on this resume.
                if (loadingView != null) {
                    handler.postDelayed(showAdRunnable, 1000);
                    // The overlay is removed 500 ms after the show call so that it covers the gap
                    // until the ad appears.
                    handler.postDelayed(() -> removeLoadingView(loadingView), 1500);
                }
            } else {
                interstitialAd.notifyShowFailed("OpenAd", "Ad Not Ready");
            }
        }
    }

    /**
     * Same checks as the AdMob variant, except that a missing or hidden activity reports the
     * background state.
     */
    private int checkShowRestriction() {
        long intervalSeconds = getBackgroundInterval();
        if (intervalSeconds < 0) {
            return RestrictionState.OpenAdShortIntervalRestricted.ordinal();
        }

        //监听x s 没有在后台也不弹
        if (System.currentTimeMillis() - lastBackgroundTime < 1000 * intervalSeconds) {
            logDebug("background time is less than 3 seconds, don't show");
            return RestrictionState.OpenAdShortIntervalRestricted.ordinal();
        }

        GameActivity activity = activityRef.get();
        if (activity == null || !activity.isForeground() || !activity.isVisibleToUser()) {
            logDebug("activity is not in foreground");
            return RestrictionState.OpenAdBackgroundRestricted.ordinal();
        }

        return SugarAds.canShowOpenAd();
    }

    private static void logDebug(String s) {
    }

    private void retryLoad() {
        loadAd();
    }

    /**
     * Ignored while a load is in flight; otherwise it cancels any scheduled retry so that only one
     * load runs.
     */
    void loadAd() {
        logDebug("loadAd");
        if (isLoading) {
            logDebug("still loading, ignore");
            return;
        }
        isLoading = true;
        handler.removeCallbacks(retryRunnable);
        interstitialAd.load();
    }

    public AppOpenInterstitial(GameActivity activity, String adUnitId) {
        activityRef = new WeakReference<>(activity);
        // If the process is already resumed, addObserver replays events at once; ON_RESUME then
        // returns at its null check because interstitialAd is not yet assigned.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        handler = new Handler(Looper.getMainLooper());
        interstitialAd = InterstitialAdHelper.create(activity, adUnitId);
        interstitialAd.setListener(adListener);
        loadAd();
    }

    /**
     * Detaches the overlay from the parent it was added to, which is the activity's frame layout.
     */
    private static void removeLoadingView(View loadingView) {
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        parent.removeView(loadingView);
    }

    private final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd == null) return;
            interstitialAd.show("OpenAd");
        }
    };

    private View showLoadingView() {
        GameActivity activity = activityRef.get();
        if (activity == null) return null;
        try {
            // Reads the application's manifest meta-data; an absent key gives 0, which means no
            // overlay.
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            @LayoutRes int viewId = metaData.getInt("com.welsalin.open_ad_loading");
            if (viewId == 0) return null;
            View loadingView = LayoutInflater.from(activity).inflate(viewId, null);
            // The overlay fills the whole frame layout, with its content centred.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            activity.getFrameLayout().addView(loadingView, params);
            return loadingView;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
