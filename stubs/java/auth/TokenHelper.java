// Stand-in for the sign-in token service (a sign-in service, not rebuilt here): start opens its
// sign-in screen for result 200, handleResult keeps the "token" it answers, stop forgets it.
package auth;

import android.app.Activity;
import android.content.Intent;

public class TokenHelper {
    public static final String ACTION_SIGN_IN = "auth.SIGN_IN";
    private final Activity activity;
    private String token;

    public TokenHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), 200);
    }

    public void handleResult(Intent data) {
        token = data == null ? null : data.getStringExtra("token");
    }

    public void stop() {
        token = null;
    }

    public String getToken() {
        return token;
    }
}
