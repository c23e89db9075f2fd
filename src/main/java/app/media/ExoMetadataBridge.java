/*
 * Static metadata hooks that do nothing: populateMetadata leaves the builder unchanged, and
 * decodeEntry and getPayload return null for every entry.
 */
package app.media;

import androidx.annotation.Nullable;

import com.monetization.ads.exo.metadata.Metadata;
import com.yandex.mobile.ads.impl.nz;
import com.yandex.mobile.ads.impl.vf0;

public final class ExoMetadataBridge {
    public static void populateMetadata(Metadata.Entry entry,
                                        vf0.a_2 builder) {
    }

    @Nullable
    public static nz decodeEntry(Metadata.Entry entry) {
        return null;
    }

    @Nullable
    public static byte[] getPayload(Metadata.Entry entry) {
        return null;
    }
}
