// Stand-in for Facebook's share SDK (a sign-in service's, not rebuilt here): a link to share.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final Uri link;

    private ShareLinkContent(Uri link) {
        this.link = link;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("link", link);
    }

    public static class Builder {
        private Uri link;

        public Builder setContentUrl(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(link);
        }
    }
}
