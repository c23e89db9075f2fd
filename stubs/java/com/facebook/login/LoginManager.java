// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here). Login starts the
// sign-in screen for result LOGIN_REQUEST_CODE; its answer is RESULT_OK with "access_token" and
// "user_id", or with "error", or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * Held only in this in-memory singleton, so a new process starts signed out; the real SDK
     * caches the current access token across launches.
     */
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register((requestCode, resultCode, data) -> {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                currentToken = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                callback.onSuccess(new LoginResult(currentToken));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }

    public AccessToken getCurrentToken() {
        return currentToken;
    }
}
