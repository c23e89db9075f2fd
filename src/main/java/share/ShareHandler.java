/*
 * Base share handler for a game activity. It has empty login, logout, activity-result and share
 * hooks for subclasses to override. It also has helpers that start an intent and turn a file path
 * into a FileProvider content URI. The activity is held through a weak reference, so the helpers
 * that use it check for null and do nothing once it is gone.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.teltano.sugar.GameActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareHandler {

    /**
     * Weak so the handler does not keep a finished activity alive; getActivity returns null once
     * the activity has been collected.
     */
    protected WeakReference<GameActivity> activityRef;

    protected ShareHandler(GameActivity activity) {
        activityRef = new WeakReference<GameActivity>(activity);
    }

    public void logIn()
    {
    }

    public void logOut()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Any exception from starting the activity, such as no app being able to handle the intent, is
     * logged and swallowed.
     */
    protected void startIntent(Intent intent)
    {
        try {
            GameActivity activity = getActivity();
            if (activity != null) {
                startActivityLogged(activity, intent);
            }
        }
        catch (Exception e) {
            Log.e("Sugars", "startActivity", e);
        }
    }

    public GameActivity getActivity()
    {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void share(int target, String imagePath, String title, String subtitle, String url)
    {
    }

    /**
     * Returns null for an empty path, when the activity is gone, or when FileProvider cannot map
     * the file. The authority is the package name plus ".fileprovider", which has to match a
     * provider declared by the app.
     */
    protected Uri getImageUri(String path)
    {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        try {
            File file = new File(path);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        catch (Exception e) {
            Log.e("Sugars", "getImageUri", e);
        }
        return null;
    }

    // Logs the call and skips a null intent.
    public static void startActivityLogged(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
