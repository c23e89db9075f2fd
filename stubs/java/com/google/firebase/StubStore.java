// Part of the Firebase stand-in (Google's servers can't be had): ids that Firebase would keep per
// install, made once and kept in the app's preferences.
package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class StubStore {

    public static String installId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
