/*
 * Wires two InterstitialAdHelper instances, one plain and one rewarded, to the AdProvider report
 * methods, and starts the open ad from the same AdConfig. Each helper's listener turns its
 * display, reward, failure and close callbacks into provider reports, so the game's load and show
 * calls only reach the helpers.
 */
package com.teltano.ad;

import base.AdConfig;

import com.teltano.sugar.GameActivity;

import interstitial.InterstitialAdHelper;
import interstitial.InterstitialListener;

/**
 * Starts the open ad and serves the game's interstitial and rewarded ads.
 */
public class DefaultAdProvider extends AdProvider {
    private final InterstitialAdHelper interstitial;
    private final InterstitialAdHelper rewardAd;

    public DefaultAdProvider(GameActivity activity, AdConfig config) {
        super(activity);
        OpenAd.initOpenAd(activity, config);
        // Ad unit ids come from the config keys "max_interstitial" and "max_reward"; a key missing
        // from the config's map gives null.
        interstitial = InterstitialAdHelper.create(activity, config.getAdId("max_interstitial"));
        interstitial.setListener(new InterstitialListener() {
            @Override
            public void onAdDisplayed() {
                notifyInterstitialShowing();
            }

            @Override
            public void onAdClosed() {
                reportInterstitialClosed();
            }
        });
        rewardAd = InterstitialAdHelper.createRewarded(activity, config.getAdId("max_reward"));
        rewardAd.setListener(new InterstitialListener() {
            @Override
            public void onAdDisplayFailed(String sdkName, String error) {
                reportRewardFailed();
            }

            @Override
            public void onAdDisplayed() {
                reportRewardShowing();
            }

            @Override
            public void onUserRewarded() {
                reportRewardCompleted();
            }

            @Override
            public void onAdClosed() {
                // The reward close goes through the delayed report, unlike the interstitial close,
                // which is reported at once.
                reportRewardClosedAfterDelay();
            }
        });
    }

    @Override
    public void loadInterstitial() {
        interstitial.load();
    }

    @Override
    public void showInterstitial() {
        interstitial.show("Interstitial");
    }

    @Override
    public void loadRewardAd() {
        rewardAd.load();
    }

    @Override
    public void showRewardAd() {
        // The start is reported before the readiness check, so the game gets it whether or not an
        // ad is loaded.
        reportRewardStarted();
        if (rewardAd.isReady()) {
            rewardAd.show("Reward");
        } else {
            // With nothing loaded, the failure goes through the helper with the placement name and
            // a reason rather than straight to the provider.
            rewardAd.notifyShowFailed("Reward", "Ad Not Ready");
        }
    }
}
