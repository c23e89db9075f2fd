// Stand-in for the SafeDK ad-safety SDK's ad click check: it checks nothing here.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {

    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
