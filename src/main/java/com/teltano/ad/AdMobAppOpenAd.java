/*
 * Loads and shows an AdMob app-open ad whenever the whole app process comes back to the
 * foreground. Process lifecycle events drive it: ON_STOP records when the app went to the
 * background, ON_START fetches an ad if none is usable, and ON_RESUME runs the restriction checks
 * and then either shows the ad or reports why it was blocked. The load callback and fetchAd share
 * isLoading, retryCount, appOpenAd and lastLoadTime. Failed loads retry through a main-looper
 * handler message, and a dismissed ad is cleared so that a fresh one is fetched.
 */
package com.teltano.ad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.teltano.stats.Stats;
import com.teltano.sugar.GameActivity;

public class AdMobAppOpenAd extends OpenAd implements LifecycleEventObserver {
    private final Application application;
    private final String adUnitId;
    private AppOpenAd appOpenAd = null;
    /**
     * Time of the last successful load; hasValidAd treats the ad as expired 4 hours after this.
     */
    private long lastLoadTime = 0;
    /**
     * Set on ON_STOP; while it is still 0, the first resume passes the background-interval check
     * for any ordinary interval.
     */
    private long lastBackgroundTime = 0;
    private boolean isLoading = false;
    private boolean shouldShowOnResume = true;
    private int retryCount = 0;

    private Handler handler;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            log("onAdLoaded");
            isLoading = false;
            retryCount = 0;
            appOpenAd = ad;
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            log("onAdFailedToLoad:" + error);
            isLoading = false;
            // Post-increment: the first failure compares 0 < 3 and then schedules with retryCount
            // 1, which is 10 000 ms; the next two failures wait 20 s and 30 s. A fourth failure
            // schedules nothing, and only a successful load resets the count.
            if (retryCount++ < 3) {
                // Message what 1 goes to handleMessage, which calls fetchAd on the main thread.
                handler.sendEmptyMessageDelayed(1, retryCount * 10 * 1000);
            }
        }
    };

    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");
            dispatchAdClosed();
            // Clearing the ad before fetchAd matters, because fetchAd returns early while a valid
            // ad is still held.
            appOpenAd = null;
            fetchAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            log("onAdFailedToShowFullScreenContent:" + adError);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");
            Stats.onEvent("Ad_open_showing");
            notifyAdShowing();
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }
    };

    static void log(String message) {
        logDebug(message);
    }

    /**
     * Returns a RestrictionState ordinal. Its own checks give the short-interval or others state;
     * otherwise it passes through whatever SugarAds.canShowOpenAd returns.
     */
    private int checkShowRestriction() {
        long intervalSeconds = getBackgroundInterval();
        // A negative interval from remote config blocks every show.
        if (intervalSeconds < 0) {
            return RestrictionState.OpenAdShortIntervalRestricted.ordinal();
        }

        //监听x s 没有在后台也不弹
        if (System.currentTimeMillis() - lastBackgroundTime < 1000 * intervalSeconds) {
            // Example: with an interval of 3 and a stop 2 s ago, 2000 < 3000, so the show is
            // restricted.
            logDebug("background time is less than 3 seconds, don't show");
            return RestrictionState.OpenAdShortIntervalRestricted.ordinal();
        }

        GameActivity activity = GameActivity.instance;
        if (activity == null || !activity.isForeground() || !activity.isVisibleToUser()) {
            logDebug("activity is not in foreground");
            return RestrictionState.OpenAdOthersRestricted.ordinal();
        }

        return SugarAds.canShowOpenAd();
    }


    public AdMobAppOpenAd(Application application, String adId) {
        this.application = application;
        adUnitId = adId;
        // Posts retries to the main looper, and the lambda routes them to handleMessage.
        handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
        // If the process is already started, addObserver replays ON_START right away, which starts
        // a load; the fetchAd call below is then dropped by the isLoading guard.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    private static void logDebug(String message) {
    }

    private void fetchAd() {
        logDebug("fetch ad");
        if (!SugarAds.isAdEnabled()) {
            logDebug("user paid remove ad, ignore");
            return;
        }
        if (hasValidAd()) {
            logDebug("already have an ad, ignore");
            return;
        }
        if (isLoading) {
            logDebug("Still in loading, ignore");
            return;
        }
        isLoading = true;
        // Drops any pending retry so a direct fetch and a scheduled one cannot start two loads.
        handler.removeMessages(1);
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean hasValidAd() {
        return appOpenAd != null && !isAdExpired();
    }

    private boolean isAdExpired() {
        // 4 * 60 * 60 * 1000 = 14 400 000 ms, which fits in int arithmetic.
        return System.currentTimeMillis() - lastLoadTime >= 4 * 60 * 60 * 1000;
    }

    /**
     * Returns true only for what 1, marking the message as handled.
     */
    private boolean handleMessage(Message message) {
        if (message.what == 1) {
            fetchAd();
            return true;
        }
        return false;
    }

    private void showAd() {
        GameActivity activity = GameActivity.instance;
        if (activity == null) {
            return;
        }
        if (!hasValidAd()) {
            return;
        }

        logDebug("Will show ad");
        // The callback is attached before show so that the showing, dismissed and failure events
        // reach this class.
        appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.show(activity);
        Stats.onEvent("Ad_open_show");
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        logDebug("onStateChanged:" + event);
        if (event == Lifecycle.Event.ON_START) {
            if (!hasValidAd()) {
                fetchAd();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            int ret = checkShowRestriction();
            if (ret == RestrictionState.OpenAdPass.ordinal()) {
                showAd();
                // Logged whenever the checks pass, even if showAd returned early because no valid
                // ad was held.
                Stats.onEvent("Ad_open_request");
            } else {
                reportRestricted(ret);
            }
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            lastBackgroundTime = System.currentTimeMillis();
        }
    }

}
