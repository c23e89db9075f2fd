package core;

import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * Base application: keeps the application context for code that has no other way to reach it.
 */
public class AppContext extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    protected void initTracking(String appToken, String environment) {
        Adjust.onCreate(new AdjustConfig(this, appToken, environment));
    }
}
