/*
 * Game activity base that keeps the ad provider given through setAdProvider and leaves the helper
 * and purchase result callbacks empty. It reports its platform as "android" and uses the app's
 * internal files directory as the storage path.
 */
package game;

import com.teltano.ad.AdProvider;
import com.teltano.sugar.GameActivity;

public abstract class BaseMainActivity extends GameActivity {

    private AdProvider adProvider;

    public void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    @Override
    public void onHelperResult(int requestCode) {
    }

    @Override
    public void notifyPurchaseResult(int level, int index, String email, String providerId, boolean success) {
    }

    @Override
    public String getPlatformId() {
        return "android";
    }

    @Override
    public String getStoragePath() {
        return getFilesDir().getAbsolutePath();
    }
}
