package core;

import android.content.Context;

/**
 * Checks file names taken from outside before they are used under an app folder.
 */
public class FileNameValidator {

    public static CharSequence getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    // An empty name passes: the caller reports that case itself.
    public static boolean isValid(String name) {
        if (name == null || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
}
