// Stand-in for Firebase Cloud Messaging (Google's servers can't be had): the token is kept per
// install.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StubStore;

import core.AppContext;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Context context = AppContext.getContext();
        return Tasks.forResult(StubStore.installId(context, "fcm_token"));
    }
}
