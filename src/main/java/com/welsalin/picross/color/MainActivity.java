/*
 * Main game activity. For the task root it sets up the ad provider from a map of unit ids, creates
 * billing and registers a Facebook login handler under id 1. Every touch event is passed to SafeDK
 * before normal dispatch.
 */
package com.welsalin.picross.color;

import android.os.Bundle;
import android.view.MotionEvent;

import base.AdConfig;

import app.billing.GooglePayBilling;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.teltano.ad.DefaultAdProvider;

import game.BaseMainActivity;

import java.util.HashMap;

import share.FacebookLoginHandler;

public class MainActivity extends BaseMainActivity {

    private void initAds() {
        // Double-brace HashMap; the keys are looked up by name, as OpenAd does with "openAd" and
        // "max_open_inter".
        AdConfig config = new AdConfig(new HashMap<String, String>() {{
            put("openAd", "YOUR_ADMOB_OPEN_AD_UNIT_ID");
            put("max_banner", "YOUR_MAX_BANNER_AD_UNIT_ID");
            put("max_interstitial", "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
            put("max_reward", "YOUR_MAX_REWARD_AD_UNIT_ID");
            put("max_open_inter", "YOUR_MAX_OPEN_INTER_AD_UNIT_ID");
            put("admob_banner", "YOUR_ADMOB_BANNER_AD_UNIT_ID");
            put("admob_interstitial", "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            put("admob_reward", "YOUR_ADMOB_REWARD_AD_UNIT_ID");
        }});
        setAdProvider(new DefaultAdProvider(this, config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch on top of an existing task finishes the superclass setup but skips ads, billing
        // and login.
        if (!isTaskRoot()) {
            return;
        }
        // Init the activity, avoid initialization of non-root activity
        initAds();
        // Assigns the billing field from the base class, passing server and attribution endpoints
        // and an empty map.
        billing = new GooglePayBilling(this, "https://game-server.example", "https://attribution.example/api/v1/adjust", new HashMap<>());
        registerHelper(1, new FacebookLoginHandler(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before the superclass dispatch, so every touch is seen whether or not it is
        // consumed.
        DetectTouchUtils.activityOnTouch("org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }
}
