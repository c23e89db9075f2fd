/*
 * Sends named events, with or without a parameter bundle, to Firebase Analytics on the context
 * that AppContext keeps.
 */
package com.teltano.stats;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.AppContext;

public class Stats {

    public static void onEvent(String name) {
        onEvent(name, null);
    }

    public static void onEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(name, params);
    }
}
