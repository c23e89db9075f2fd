// Stand-in for an ad SDK's media metadata type, named by app.media.ExoMetadataBridge.
package com.monetization.ads.exo.metadata;

public final class Metadata {

    public interface Entry {
    }
}
