// Stand-in for the native game: answers com.teltano.ad.AdProvider's native methods.
package nativegame;

import com.teltano.ad.AdProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback here only appends its name to NativeGame.calls and does nothing else in place of
 * the native game.
 */
@Implements(AdProvider.class)
public class ShadowAdProvider {

    @Implementation
    protected static void onInterstitialShowing() {
        NativeGame.record("onInterstitialShowing");
    }

    @Implementation
    protected static void onInterstitialClosed() {
        NativeGame.record("onInterstitialClosed");
    }

    @Implementation
    protected static void onRewardAdStarted() {
        NativeGame.record("onRewardAdStarted");
    }

    @Implementation
    protected static void onRewardAdShowing() {
        NativeGame.record("onRewardAdShowing");
    }

    @Implementation
    protected static void onRewardAdClosed() {
        NativeGame.record("onRewardAdClosed");
    }

    @Implementation
    protected static void onRewardAdCompleted() {
        NativeGame.record("onRewardAdCompleted");
    }

    @Implementation
    protected static void onRewardAdFailed() {
        NativeGame.record("onRewardAdFailed");
    }
}
