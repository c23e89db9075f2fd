package startup;

import android.app.Activity;

import com.teltano.sugar.Sugar;

public class SugarInitializer {

    // Hands the game bridge the activity it opens links from.
    public static void init(Activity activity) {
        Sugar.setActivity(activity);
    }
}
