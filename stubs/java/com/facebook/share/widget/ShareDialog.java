// Stand-in for Facebook's share dialog (a sign-in service's, not rebuilt here): starts the share
// screen with the content in the intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.writeTo(intent);
        activity.startActivity(intent);
    }
}
