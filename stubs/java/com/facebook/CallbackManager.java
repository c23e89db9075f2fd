// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): hands activity results
// to the login callback registered for them.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private ResultHandler handler;

    public interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(ResultHandler handler) {
        this.handler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return handler != null && handler.onActivityResult(requestCode, resultCode, data);
    }
}
