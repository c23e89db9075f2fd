/*
 * Returns the Kotlin runtime's version string, or null when the KotlinVersion class cannot be
 * loaded at run time.
 */
package app.useragent;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class KotlinVersionHelper {
    @Nullable
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
