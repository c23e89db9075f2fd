// Stand-in for the interstitial/rewarded ad SDK (an ad service, not rebuilt here): its events.
package interstitial;

public interface InterstitialListener {
    default void onAdLoaded() {
    }

    default void onAdLoadFailed(String sdkName, String error) {
    }

    default void onAdDisplayFailed(String sdkName, String error) {
    }

    void onAdDisplayed();

    void onAdClosed();

    default void onUserRewarded() {
    }
}
