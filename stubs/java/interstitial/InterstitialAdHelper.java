// Stand-in for the interstitial/rewarded ad SDK (an ad service, not rebuilt here). A load answers on
// the main looper: loaded, or "no fill" while noFill is set. A shown ad stays up until close() is
// called, as a user's close would; a rewarded ad grants its reward when shown.
package interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdHelper {
    public static boolean noFill;
    public static InterstitialAdHelper showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean rewarded;
    private InterstitialListener listener;
    private boolean ready;
    public int loads;

    private InterstitialAdHelper(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public static InterstitialAdHelper create(Activity activity, String adUnitId) {
        return new InterstitialAdHelper(false);
    }

    public static InterstitialAdHelper createRewarded(Activity activity, String adUnitId) {
        return new InterstitialAdHelper(true);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        loads++;
        handler.post(() -> {
            if (noFill) {
                listener.onAdLoadFailed("stand-in", "No fill");
            } else {
                ready = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String placement) {
        if (!ready) {
            notifyShowFailed(placement, "Ad Not Ready");
            return;
        }
        ready = false;
        showing = this;
        listener.onAdDisplayed();
        if (rewarded) {
            listener.onUserRewarded();
        }
    }

    public void close() {
        showing = null;
        listener.onAdClosed();
    }

    public void notifyShowFailed(String placement, String error) {
        listener.onAdDisplayFailed("stand-in", error);
    }
}
