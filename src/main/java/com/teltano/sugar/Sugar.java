/*
 * Holds the current activity only through a weak reference, so a pending link never keeps a
 * finished activity alive. setActivity replaces that reference, and openLink starts a view intent
 * for the parsed url on whatever activity is still there. The native declarations carry purchase,
 * restore, subscription, image, token and sign-in results to the game, and read its item list,
 * item types and user token.
 */
package com.teltano.sugar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Bridge to the game. The native methods are answered by the game's C++ side.
 */
public class Sugar {

    /**
     * Empty at first, so a link opened before setActivity runs is dropped without error.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void openLink(String url) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static native String[] getIapItems();

    public static native int getIapItemType(String sku);

    public static native String getUserToken();

    public static native void onPayResult(String productId, boolean success, int errorCode, String errorMessage);

    public static native void onIapRestoreFinish();

    public static native void setSubscriptionExpired(String productId, boolean expired);

    public static native void onImagePicked(String path, int error);

    public static native void onImageSaved(int result);

    public static native void trackFirebaseToken(String token);

    public static native void trackFirebaseAnalyticsId();

    public static native void onFacebookSignInRsp(String id, String token, String name, String picture);

    public static native void setThinkingFCMToken(String token);
}
