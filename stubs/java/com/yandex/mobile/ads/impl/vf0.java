// Stand-in for an ad SDK's media format type and its builder, named by app.media.ExoMetadataBridge.
package com.yandex.mobile.ads.impl;

public class vf0 {

    public static class a_2 {
    }
}
