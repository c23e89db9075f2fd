// Stand-in for the native game: answers com.teltano.ad.SugarAds's native methods.
package nativegame;

import com.teltano.ad.SugarAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both answers come from NativeGame's fields: false and 0 after reset.
 */
@Implements(SugarAds.class)
public class ShadowSugarAds {

    @Implementation
    protected static boolean isAdEnabled() {
        return NativeGame.adEnabled;
    }

    @Implementation
    protected static int canShowOpenAd() {
        return NativeGame.openAdRestriction;
    }
}
