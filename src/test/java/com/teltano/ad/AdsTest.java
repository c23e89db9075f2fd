/*
 * Checks the open ad, interstitial and rewarded ads on a started MainActivity under Robolectric,
 * driving the process lifecycle by hand and moving the main looper's clock. AppOpenAd and
 * InterstitialAdHelper expose static switches and counters (noFill, loads, showing), which setUp
 * resets together with NativeGame and the remote config defaults before each start. Restrictions
 * are read back from Firebase Analytics log lines, and what the game hears from NativeGame's
 * recorded calls.
 */
package com.teltano.ad;

import static androidx.lifecycle.Lifecycle.Event.ON_PAUSE;
import static androidx.lifecycle.Lifecycle.Event.ON_RESUME;
import static androidx.lifecycle.Lifecycle.Event.ON_START;
import static androidx.lifecycle.Lifecycle.Event.ON_STOP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welsalin.picross.color.MainActivity;

import game.BaseMainActivity;

import interstitial.InterstitialAdHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Must come before AppRun.start, whose new open ad then becomes the only observer reacting
        // to lifecycle events.
        dropOpenAds();
        NativeGame.reset();
        NativeGame.adEnabled = true;
        AppOpenAd.noFill = false;
        AppOpenAd.loads = 0;
        InterstitialAdHelper.noFill = false;
        // Both values at 0: the AdMob app open ad, and no wait required before showing on return.
        config(0, 0);
        activity = AppRun.start();
    }

    // One process for the whole run: drop the open ads that earlier activities started.
    private static void dropOpenAds() throws Exception {
        // Replacing the registry's observer map removes every process lifecycle observer in one
        // step.
        AppRun.setField(lifecycle(), LifecycleRegistry.class, "mObserverMap", new FastSafeIterableMap<>());
    }

    private static LifecycleRegistry lifecycle() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    /**
     * Sets remote config defaults: ad_open picks the kind of open ad, and a nonzero
     * ad_open_bg_interval such as 30 blocks an immediate return as "shortinterval".
     */
    private static void config(long adOpen, long interval) {
        Map<String, Object> values = new HashMap<>();
        values.put("ad_open", adOpen);
        values.put("ad_open_bg_interval", interval);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /**
     * Feeds the process lifecycle events in order, then runs the main looper so work they post
     * finishes.
     */
    private static void process(Lifecycle.Event... events) {
        for (Lifecycle.Event event : events) {
            lifecycle().handleLifecycleEvent(event);
        }
        AppRun.idle();
    }

    /**
     * Advances the main looper's clock, running any delayed work that falls due within it.
     */
    private static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True once an "Ad_Open_restricted" event with that state has been logged under the
     * FirebaseAnalytics tag.
     */
    private static boolean restricted(String state) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("Ad_Open_restricted state=" + state));
    }

    /**
     * Reads OpenAd's static instance field, which holds the open ad chosen at start.
     */
    private static Object openAd() throws Exception {
        return AppRun.field(null, OpenAd.class, "instance");
    }

    /**
     * ad_open 0 picks AdMobAppOpenAd, 1 AppOpenInterstitial, and 2 none; the instance is cleared
     * first so that null proves 2 creates nothing.
     */
    @Test
    public void remoteConfigChoosesTheOpenAdFromMainActivitysUnits() throws Exception {
        assertTrue(openAd() instanceof AdMobAppOpenAd);
        config(1, 0);
        AppRun.start();
        assertTrue(openAd() instanceof AppOpenInterstitial);
        config(2, 0);
        AppRun.setField(null, OpenAd.class, "instance", null);
        AppRun.start();
        assertEquals(null, openAd());
    }

    @Test
    public void theAppOpenAdShowsOnReturnAndIsReplacedAfterClosing() {
        assertEquals(1, AppOpenAd.loads);
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertEquals(Collections.singletonList("onOpenAdShowing()"), NativeGame.calls());
        AppOpenAd.showing.dismiss();
        AppRun.idle();
        assertEquals(Arrays.asList("onOpenAdShowing()", "onOpenAdClosed()"), NativeGame.calls());
        assertEquals(2, AppOpenAd.loads);
    }

    @Test
    public void theAppOpenAdHonoursItsRestrictions() throws Exception {
        config(0, 30);
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertTrue(restricted("shortinterval"));
        config(0, 0);
        NativeGame.openAdRestriction = OpenAd.RestrictionState.OpenAdHadDialogInTopRestricted.ordinal();
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertTrue(restricted("haddialog"));
        NativeGame.openAdRestriction = 0;
        AppRun.setField(null, com.teltano.sugar.GameActivity.class, "instance", null);
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertTrue(restricted("others"));
        assertTrue(NativeGame.calls().isEmpty());
    }

    @Test
    public void aFailedAppOpenLoadIsRetriedThreeTimes() throws Exception {
        AppOpenAd.noFill = true;
        AppRun.setField(openAd(), AdMobAppOpenAd.class, "appOpenAd", null);
        process(ON_PAUSE, ON_STOP, ON_START);
        assertEquals(2, AppOpenAd.loads);
        clock(10_000);
        clock(20_000);
        assertEquals(4, AppOpenAd.loads);
        clock(30_000);
        clock(600_000);
        assertEquals(5, AppOpenAd.loads);
    }

    @Test
    public void theInterstitialOpenAdShowsBehindTheOverlay() throws Exception {
        config(1, 0);
        dropOpenAds();
        activity = AppRun.start();
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertEquals(2, activity.getFrameLayout().getChildCount());
        clock(500);
        process(ON_PAUSE);
        clock(1000);
        assertTrue(NativeGame.calls().isEmpty());
        assertEquals(1, activity.getFrameLayout().getChildCount());

        process(ON_STOP, ON_START, ON_RESUME);
        clock(1000);
        assertEquals(Collections.singletonList("onOpenAdShowing()"), NativeGame.calls());

        // Closed, it loads again; failed loads back off 2, 4 s; not ready, the show fails and loads again.
        InterstitialAdHelper.noFill = true;
        InterstitialAdHelper ad = (InterstitialAdHelper) AppRun.field(openAd(), AppOpenInterstitial.class, "interstitialAd");
        // Load count before closing, so each step below checks exactly one more load.
        int loads = ad.loads;
        InterstitialAdHelper.showing.close();
        AppRun.idle();
        assertEquals(Arrays.asList("onOpenAdShowing()", "onOpenAdClosed()"), NativeGame.calls());
        assertEquals(loads + 1, ad.loads);
        clock(2000);
        assertEquals(loads + 2, ad.loads);
        clock(4000);
        assertEquals(loads + 3, ad.loads);
        process(ON_PAUSE, ON_STOP, ON_START, ON_RESUME);
        assertEquals(loads + 4, ad.loads);
        process(ON_PAUSE, ON_STOP);
        // The activity's resumed flag is forced false, so the next return finds it in the
        // background and logs the background restriction.
        AppRun.setField(activity, base.BaseActivity.class, "resumed", false);
        process(ON_START, ON_RESUME);
        assertTrue(restricted("background"));
    }

    @Test
    public void theProviderServesInterstitialAndRewardedAds() throws Exception {
        AdProvider provider = (AdProvider) AppRun.field(activity, BaseMainActivity.class, "adProvider");
        provider.showRewardAd();
        provider.loadInterstitial();
        provider.loadRewardAd();
        AppRun.idle();
        provider.showInterstitial();
        InterstitialAdHelper.showing.close();
        provider.showRewardAd();
        InterstitialAdHelper.showing.close();
        AppRun.idle();
        assertEquals(Arrays.asList("onRewardAdStarted()", "onRewardAdFailed()", "onInterstitialShowing()", "onInterstitialClosed()",
                "onRewardAdStarted()", "onRewardAdShowing()", "onRewardAdCompleted()"), NativeGame.calls());
        // The reward close is reported only after 500 ms, as the eighth call.
        clock(500);
        assertEquals("onRewardAdClosed()", NativeGame.calls().get(7));
    }
}
