// Stand-in for Facebook's share SDK (a sign-in service's, not rebuilt here): content to share.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    public abstract void writeTo(Intent intent);
}
