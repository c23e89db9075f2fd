// Stand-in for the native game: answers com.teltano.ad.OpenAd's native methods.
package nativegame;

import com.teltano.ad.OpenAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both callbacks only append their name to NativeGame.calls.
 */
@Implements(OpenAd.class)
public class ShadowOpenAd {

    @Implementation
    protected static void onOpenAdShowing() {
        NativeGame.record("onOpenAdShowing");
    }

    @Implementation
    protected static void onOpenAdClosed() {
        NativeGame.record("onOpenAdClosed");
    }
}
