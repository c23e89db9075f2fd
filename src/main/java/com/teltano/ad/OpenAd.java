/*
 * Base class for the two app-open ad variants, plus the factory that picks one of them. initOpenAd
 * reads the remote-config value "ad_open": 0 builds the AdMob app-open ad from the "openAd" unit
 * and 1 builds the interstitial variant from "max_open_inter"; any other value, or an empty unit
 * id, creates nothing. Subclasses share the restriction reporting, the background-interval lookup
 * and the native open-ad showing and closed notifications.
 */
package com.teltano.ad;

import android.os.Bundle;
import android.text.TextUtils;

import base.AdConfig;
import base.BaseActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.stats.Stats;
import com.teltano.sugar.GameActivity;

public class OpenAd {

    private native static void onOpenAdShowing();

    private native static void onOpenAdClosed();

    static void notifyOpenAdClosed() {
        onOpenAdClosed();
    }

    /**
     * Holds the most recently created ad object; each successful initOpenAd call replaces it.
     */
    private static OpenAd instance;

    protected void reportRestricted(int ret) {
        Bundle data = new Bundle();
        // ret must be a valid ordinal, including values passed through from
        // SugarAds.canShowOpenAd; any other number throws ArrayIndexOutOfBoundsException.
        RestrictionState state = RestrictionState.values()[ret];
        data.putString("state", state.getValue());

        Stats.onEvent("Ad_Open_restricted", data);
    }

    public static void initOpenAd(GameActivity activity, AdConfig config) {
        // Remote config returns 0 for a missing long key, so the AdMob variant is the default.
        long providerId = FirebaseRemoteConfig.getInstance().getLong("ad_open");
        if (providerId == 0) {
            String unitId = config.getAdId("openAd");
            if (!TextUtils.isEmpty(unitId)) {
                instance = new AdMobAppOpenAd(activity.getApplication(), unitId);
            }
        } else if (providerId == 1) {
            String unitId = config.getAdId("max_open_inter");
            if (!TextUtils.isEmpty(unitId)) {
                instance = new AppOpenInterstitial(activity, unitId);
            }
        }
    }

    protected long getBackgroundInterval() {
        // In seconds; subclasses treat a negative value as "never show".
        return FirebaseRemoteConfig.getInstance().getLong("ad_open_bg_interval");
    }

    protected void dispatchAdClosed() {
        BaseActivity activity = GameActivity.instance;
        if (activity == null) {
            return;
        }
        // The closed event is posted to the game thread, while notifyAdShowing calls native code
        // on the current thread.
        activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyOpenAdClosed();
            }
        });
    }

    protected void notifyAdShowing() {
        onOpenAdShowing();
    }

    /**
     * Passed around as ordinal ints and read back with values()[ret], so reordering the constants
     * changes the meaning of those ints; value is the string sent in the stats event.
     */
    public enum RestrictionState {
        OpenAdPass("pass"),
        OpenAdShortIntervalRestricted("shortinterval"), //下限时间
        OpenAdHadDialogInTopRestricted("haddialog"), //顶部有对话框
        OpenAdNoFinishedRestricted("nofinished"),
        OpenAdOthersRestricted("others"),
        OpenAdBackgroundRestricted("background"),
        OpenAdGameAdIntervalRestricted("adinterval"),
        OpenAdJumpToStoreToRate("jumptostorerate");
        String value;

        RestrictionState(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }
}
