// Stand-in for the interstitial/rewarded ad SDK (an ad service, not rebuilt here): its events.
package interstitial;

public interface InterstitialListener {
    void onAdLoaded();

    void onAdLoadFailed(String sdkName, String error);

    void onAdDisplayFailed(String sdkName, String error);

    void onAdDisplayed();

    void onAdClosed();

    default void onUserRewarded() {
    }
}
