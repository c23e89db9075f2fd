// Stand-in for an ad SDK's metadata value type, named by app.media.ExoMetadataBridge.
package com.yandex.mobile.ads.impl;

public class nz {
}
