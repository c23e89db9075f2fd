// Stand-in for Facebook's share SDK (a sign-in service's, not rebuilt here): photos to share.
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * The real SDK has no writeTo; this stub puts each photo's bitmap, in order, under the
     * "photos" extra.
     */
    @Override
    public void writeTo(Intent intent) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : photos) {
            bitmaps.add(photo.bitmap);
        }
        intent.putParcelableArrayListExtra("photos", bitmaps);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
