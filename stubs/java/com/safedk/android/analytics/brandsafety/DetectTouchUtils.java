// Stand-in for the SafeDK ad-safety SDK's touch watcher: it watches nothing here.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
