// Stand-in for the native game: answers com.teltano.sugar.Sugar's native methods.
package nativegame;

import com.teltano.sugar.Sugar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The getters return whatever a test last set in NativeGame, and the other methods only record
 * their arguments in NativeGame.calls.
 */
@Implements(Sugar.class)
public class ShadowSugar {

    @Implementation
    protected static String[] getIapItems() {
        return NativeGame.iapItems;
    }

    /**
     * An sku with no entry in NativeGame.iapItemTypes gets 0, the consumable type.
     */
    @Implementation
    protected static int getIapItemType(String sku) {
        return NativeGame.iapItemTypes.getOrDefault(sku, 0);
    }

    @Implementation
    protected static String getUserToken() {
        return NativeGame.userToken;
    }

    @Implementation
    protected static void onPayResult(String productId, boolean success, int errorCode, String errorMessage) {
        NativeGame.record("onPayResult", productId, success, errorCode, errorMessage);
    }

    @Implementation
    protected static void onIapRestoreFinish() {
        NativeGame.record("onIapRestoreFinish");
    }

    @Implementation
    protected static void setSubscriptionExpired(String productId, boolean expired) {
        NativeGame.record("setSubscriptionExpired", productId, expired);
    }

    @Implementation
    protected static void onImagePicked(String path, int error) {
        NativeGame.record("onImagePicked", path, error);
    }

    @Implementation
    protected static void onImageSaved(int result) {
        NativeGame.record("onImageSaved", result);
    }

    @Implementation
    protected static void trackFirebaseToken(String token) {
        NativeGame.record("trackFirebaseToken", token);
    }

    @Implementation
    protected static void trackFirebaseAnalyticsId() {
        NativeGame.record("trackFirebaseAnalyticsId");
    }

    @Implementation
    protected static void onFacebookSignInRsp(String id, String token, String name, String picture) {
        NativeGame.record("onFacebookSignInRsp", id, token, name, picture);
    }

    @Implementation
    protected static void setThinkingFCMToken(String token) {
        NativeGame.record("setThinkingFCMToken", token);
    }
}
