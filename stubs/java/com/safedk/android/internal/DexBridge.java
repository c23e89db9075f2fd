// Stand-in for the SafeDK ad-safety SDK's start hook: it watches nothing here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
