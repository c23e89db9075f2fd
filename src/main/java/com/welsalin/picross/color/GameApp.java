/*
 * Application class that installs MultiDex as soon as the base context is attached. On create it
 * runs a SafeDK hook, then the superclass onCreate, then tracking setup in the production
 * environment.
 */
package com.welsalin.picross.color;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import core.AppContext;

public class GameApp extends AppContext {

    public static void performOnCreate(GameApp app) {
        // The superclass onCreate runs before tracking is set up.
        app.superOnCreate();
        app.initTracking("YOUR_ADJUST_APP_TOKEN", "production");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that the classes from secondary dex files can load
        // before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/welsalin/picross/color/GameApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
