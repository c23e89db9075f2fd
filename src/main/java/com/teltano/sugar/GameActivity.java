/*
 * Hosts a Cocos2d-x game on Android and connects it to platform services: picking and saving
 * images, the Firebase messaging token, in-app billing, runtime permissions, vibration and share
 * handlers. onCreate publishes the activity in the static instance field, and the static entry
 * points reach the live activity only through that field. Work that touches Android UI or billing
 * is posted with runOnUiThread. Results for the game are posted through runOnGameThread or
 * runOnGLThread into static Sugar methods. Activity results are routed by request code (100 image
 * pick, 200 token helper, any other code to registered share handlers), and permission results by
 * code (300 storage, 400 notifications).
 */
package com.teltano.sugar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebViewCompat;

import base.BaseActivity;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.teltano.stats.Stats;

import account.AccountUtils;

import app.billing.IapItemCatalog;

import auth.TokenHelper;

import platform.PlatformInfo;

import share.IntentShareHandler;
import share.ShareHandler;

import startup.SugarInitializer;

import core.FileNameValidator;
import util.StreamUtils;
import util.SignInListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("Registered")
public abstract class GameActivity extends BaseActivity {

    /**
     * Reads the advertising ID off the main thread and stores it in adId only when the user has
     * not limited ad tracking; otherwise adId stays null, so getAdId returns null until this task
     * finishes with tracking allowed.
     */
    private static class AdIdFetchTask extends AsyncTask<GameActivity, Void, Void> {
        @Override
        protected Void doInBackground(GameActivity... activities) {
            try {
                GameActivity activity = activities[0];
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if(!info.isLimitAdTrackingEnabled()) {
                    activity.adId = info.getId();
                }
            } catch (Exception error) {
                Log.d("GoogleAdId", "Failed to get ad id:" + error.getMessage());
            }
            return null;
        }
    }

    /**
     * Set only by onCreate when this activity is the task root, and cleared by onDestroy only if
     * it still points at the activity being destroyed, so a newer activity's reference survives an
     * older one's teardown.
     */
    public static GameActivity instance;
    /**
     * Reads false from the moment a permission result arrives until clearPermissionFlag runs one
     * second later; isPermissionFlagSet exposes it.
     */
    private static boolean permissionFlag = true;

    private ShareHandler helper;
    /**
     * Share handlers keyed by request code; onActivityResult forwards unclaimed results to every
     * entry here.
     */
    private final SparseArray<ShareHandler> helpers = new SparseArray<>();
    protected IapItemCatalog billing;

    private TokenHelper tokenHelper;
    private SignInListener listener;
    private String userId;
    private String adId;

    /**
     * Created lazily so both request code 200 results and the start and stop calls share one
     * TokenHelper.
     */
    private TokenHelper getTokenHelper() {
        if (tokenHelper == null) {
            tokenHelper = new TokenHelper(this);
        }
        return tokenHelper;
    }

    /**
     * A private preferences file named "Sugar", separate from the default preferences that hold
     * the Firebase token.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("Sugar", Context.MODE_PRIVATE);
    }

    private int getPushRequestCount() {
        return this.getPrefs().getInt("push_req_count", 0);
    }

    /**
     * Error codes reported to the game: cancel keeps error 1 with an empty path, an invalid name
     * keeps error 1, and a null URI, null DocumentFile, empty name, unknown result code or
     * successfully decoded image gives 0. A null data intent throws inside the try, is printed,
     * and reports an empty path with error 1.
     */
    private void handleImagePick(int result, Intent data) {
        String path = "";
        int error = 1;
        String outPath = "";
        try {
            Uri uri = data.getData();
            switch (result) {
                case Activity.RESULT_CANCELED:
                    break;
                case Activity.RESULT_OK:
                    if(uri == null) {
                        error = 0;
                        break;
                    }
                    DocumentFile file = DocumentFile.fromSingleUri(Cocos2dxActivity.getContext(), uri);
                    if(file == null) {
                        error = 0;
                        break;
                    }
                    String name = file.getName();
                    // The validator runs before the empty-name check, so an invalid name leaves
                    // error at 1 and nothing is written.
                    if(!FileNameValidator.isValid(name)) {
                        break;
                    }
                    if(name.isEmpty()) {
                        error = 0;
                        break;
                    }
                    String writablePath = Cocos2dxHelper.getCocos2dxWritablePath();
                    outPath = writablePath + "/" + name;
                    // The output file is created before decoding, so a stream that does not decode
                    // as a bitmap still leaves a file at outPath, and path is set to it with error
                    // 1.
                    FileOutputStream out = new FileOutputStream(outPath);
                    Bitmap bitmap;
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap != null) {
                        // The byte threshold is checked, but the scale factor fits the image
                        // inside a 1000x1668 box with its aspect ratio kept. For a 2000x3000
                        // ARGB_8888 bitmap (24,000,000 bytes), f = 0.5 and f1 ≈ 0.556, so the
                        // output is 1000x1500. An 800x600 bitmap (1,920,000 bytes) would give
                        // f = 1.25, so f is capped at 1 and its size is kept.
                        if (bitmap.getByteCount() > 1668000) {
                            // scale down images that are too large
                            float f = (float) 1000 / (float) bitmap.getWidth();
                            float f1 = (float) 1668 / (float) bitmap.getHeight();
                            f = Math.min(1f, Math.min(f1, f));
                            Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, (int)((float)bitmap.getWidth() * f), (int)((float)bitmap.getHeight() * f), false);
                            scaledImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        } else {
                            // A second stream is opened because the first was consumed by
                            // decoding; small images keep their original bytes and format instead
                            // of being re-encoded.
                            StreamUtils.copy(getContentResolver().openInputStream(uri), out);
                        }
                        error = 0;
                    }
                    out.close();
                    path = outPath;
                    break;
                default:
                    error = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            notifyImageSavePath(outPath, 0);
            throw t;
        }
        notifyImageSavePath(path, error);
    }

    /**
     * A missing stored token reads as an empty string, so the first non-empty token always counts
     * as changed.
     */
    private boolean checkTokenChanged(String token) {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldToken = prefs.getString("firebase_token", "");
        boolean changed = !oldToken.equals(token);
        logDebug((changed ? "new token" : "token not changed") + "(oldToken:" + oldToken + ")");
        return changed;
    }

    private boolean canPostNotifications() {
        // Below API 33 notifications need no runtime permission, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < 33 || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The value is the Firebase app instance ID; it becomes the Crashlytics user ID, then the game
     * is told on the GL thread to track it.
     */
    private void applyUserId(String userId) {
        this.userId = userId;
        FirebaseCrashlytics.getInstance().setUserId(this.userId);
        runOnGLThread(Sugar::trackFirebaseAnalyticsId);
    }

    private void notifyBilling(String value) {
        billing.consume(value);
    }

    private void onFirebaseTokenReceived(String token) {
        logDebug("retrieve token successful : " + token);
        // Empty or unchanged tokens return early, so Adjust, the stored copy and the game are
        // updated only when the token differs from the saved one.
        if (TextUtils.isEmpty(token) || !checkTokenChanged(token)) {
            return;
        }
        Adjust.setPushToken(token, this);

        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saving before notifying the game means a repeat delivery of the same token is dropped by
        // checkTokenChanged.
        prefs.edit().putString("firebase_token", token).apply();

        runOnGLThread(() -> reportFirebaseToken(token));
    }

    private static void clearPermissionFlag() {
        permissionFlag = true;
    }

    private static void reportImagePicked(String path, int error) {
        Sugar.onImagePicked(path, error);
    }

    private static void reportImageSaved(int result) {
        Sugar.onImageSaved(result);
    }

    private static void reportFirebaseToken(String token) {
        Sugar.trackFirebaseToken(token);
    }

    private static void notifyFacebookSignIn(String id, String token, String email, String username) {
        Sugar.onFacebookSignInRsp(id, token, email, username);
    }

    private static void onFirebaseTokenFailed(Exception error) {
        logDebug("FirebaseMessaging token failed: " + error.getMessage());
    }

    private static void logDebug(String message) {}

    /**
     * Only intents carrying a taskId extra count as notification clicks; sTaskId is copied as is
     * and may be null.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("taskId")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("taskId", intent.getStringExtra("taskId"));
        bundle.putString("sTaskId", intent.getStringExtra("sTaskId"));
        Stats.onEvent("Notification_click", bundle);
    }

    /**
     * Read-modify-write on the "Sugar" file; requestNotificationPermission uses the count to cap
     * how often the system prompt is shown.
     */
    private void incrementPushRequestCount() {
        this.getPrefs().edit().putInt("push_req_count", getPushRequestCount() + 1).apply();
    }

    /**
     * Hold a save request deferred while storage permission is asked for;
     * onRequestPermissionsResult replays it and then resets all three to empty strings.
     */
    private String pendingName;
    private String pendingPath;
    private String pendingFolder;

    /**
     * Uses request code 300, which onRequestPermissionsResult matches to resume the pending save.
     * It needs instance to be set.
     */
    public static void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
        }
    }

    private void reportWebViewInfo() {
        PackageInfo p = WebViewCompat.getCurrentWebViewPackage(this);
        // Defaults reported to Crashlytics when no WebView package is installed or enabled.
        String name = "none";
        String version = "0.0";
        if (p != null) {
            name = p.packageName;
            version = p.versionName;
        }
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("webview_package", name);
            crashlytics.setCustomKey("webview_version", version);
        } catch (IllegalStateException error) {
            Log.d("SugarActivity", error.getMessage());
        }
    }

    /**
     * Copies the file at path into Pictures/subDir on shared storage and broadcasts a media scan
     * so galleries pick it up. The game receives 0 on success or 3 on an IOException. The context
     * argument is not used; instance sends the broadcast and the result.
     */
    public static void saveImageLegacy(Context context, String path, String subDir, String fileName) {
        int error = 0;
        try {
            File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + subDir);
            File outFile = new File(publicDirectory, fileName);
            // An existing file of the same name is opened for writing and overwritten rather than
            // given a new name.
            if (!outFile.exists()) {
                File outDir = outFile.getParentFile();
                outDir.mkdirs();
                outFile.createNewFile();
            }
            InputStream in = new FileInputStream(path);
            FileOutputStream out = new FileOutputStream(outFile);
            StreamUtils.copy(in, out);
            out.flush();
            out.close();
            Uri uri = Uri.fromFile(outFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            instance.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            error = 3;
        }
        instance.reportSaveResult(error);
    }

    /**
     * Below API 23 permissions are granted at install, and from API 29 saves go through
     * MediaStore, which needs no storage permission; only API 23 to 28 checks
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Chooses the save route by API level; when permission is missing the request is parked in the
     * pending fields and finished by onRequestPermissionsResult. Returns silently with no callback
     * when no activity is live.
     */
    public static void saveImage(String path, String subDir, String fileName) {
        if (instance == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            saveImageScoped(instance, path, subDir, fileName);
        } else if (hasStoragePermission()) {
            saveImageLegacy(instance, path, subDir, fileName);
        } else {
            instance.pendingPath = path;
            instance.pendingFolder = subDir;
            instance.pendingName = fileName;
            requestStoragePermission();
        }
    }

    @TargetApi(29)
    public static void saveImageScoped(Context context, String path, String subDir, String fileName) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + subDir);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // MediaStore dates are in seconds: for time = 5,000,000 ms the entry gets 5000, and the
        // expiry adds one day, (5,000,000 + 86,400,000) / 1000 = 91,400.
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (time + (1000 * 60 * 60 * 24)) / 1000);
        // While IS_PENDING is 1 other apps do not see the entry, so a partly written image is
        // never shown.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        int error = 0;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            InputStream in = new FileInputStream(path);
            OutputStream out = resolver.openOutputStream(uri);
            StreamUtils.copy(in, out);
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            // The insert is removed again only on API 30 and later; the expiry set above is what
            // clears an abandoned pending entry otherwise.
            if (Build.VERSION.SDK_INT >= 30) {
                resolver.delete(uri, null);
            }
            error = 3;
        }
        instance.reportSaveResult(error);
    }

    private void notifyImageSavePath(String path, int error) {
        runOnGameThread(() -> reportImagePicked(path, error));
    }

    /**
     * Result codes used by the save paths are 0 for success, 2 for permission denied and 3 for an
     * I/O failure.
     */
    private void reportSaveResult(int result) {
        runOnGameThread(() -> reportImageSaved(result));
    }

    /**
     * This and the other queryBridge methods return a neutral value (null or 0) while billing is
     * null, and otherwise pass the product ID straight to the catalog.
     */
    public String queryBridgeString(String id) {
        if(billing == null) {
            return null;
        }
        return billing.getCurrencyCode(id);
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    public ShareHandler getHelper() {
        return helper;
    }

    public void startTokenHelper() {
        getTokenHelper().start();
    }

    public String getUserId() {
        return userId;
    }

    public void stopTokenHelper() {
        getTokenHelper().stop();
    }

    /**
     * Free bytes available to this app on the primary external storage volume.
     */
    long getAvailableStorage() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return fs.getAvailableBytes();
    }

    /**
     * Skips the token request when the device has no accounts; otherwise the token arrives
     * asynchronously in onFirebaseTokenReceived or onFirebaseTokenFailed.
     */
    public void fetchFirebaseToken() {
        if(!hasAccount()) {
            return;
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this::onFirebaseTokenReceived)
                .addOnFailureListener(GameActivity::onFirebaseTokenFailed);
    }

    public String getAdId() {
        return adId;
    }

    /**
     * 250 ms at amplitude 40 on the 1 to 255 scale from API 26; older APIs cannot set amplitude
     * and use the device default strength.
     */
    public void vibrateDefault() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            final int amp = 40;
            v.vibrate(VibrationEffect.createOneShot(250, amp));
        } else {
            v.vibrate(250);
        }
    }

    /**
     * Failures such as an amplitude outside 1 to 255 (or DEFAULT_AMPLITUDE) make createOneShot
     * throw, which is logged instead of reaching the caller.
     */
    public void vibrateOneShot(long duration, int amplitude) {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(duration, amplitude));
            } else {
                v.vibrate(duration);
            }
        } catch (Exception error) {
            Log.d("VibrationEffect", "Failed to create one shot:" + error.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 100 and 200 are consumed here; any other code is offered to every registered share
        // handler, each of which must ignore codes that are not its own.
        if(requestCode == 100) {
            handleImagePick(resultCode, data);
        } else if(requestCode == 200) {
            getTokenHelper().handleResult(data);
        } else {
            for(int i = 0; i < helpers.size(); i++) {
                int key = helpers.keyAt(i);
                helpers.get(key).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Covers notification taps that reach an already-running activity; the launching intent is
        // handled at the end of onCreate.
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    public String getExtraInfo() {
        return null;
    }

    private ViewConfiguration viewConfig = null;

    public int getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }

    public long queryBridgeLong(String id) {
        if(billing == null) {
            return 0;
        }
        return billing.getPriceMicros(id);
    }

    public String queryBridgeValue(String id) {
        if(billing == null) {
            return null;
        }
        return billing.getPrice(id);
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    /**
     * Falls back to 10 px when viewConfig is unset, which is the case before onCreate or when
     * onCreate returned early for a non-root task.
     */
    public int getTouchSlop() {
        if(viewConfig != null) {
            return viewConfig.getScaledTouchSlop();
        } else {
            return 10;
        }
    }

    public ShareHandler getHelperAt(int id) {
        return helpers.get(id);
    }

    /**
     * A storage result resumes the pending save only if one was parked; a notification result only
     * records whether permission is now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        permissionFlag = false;
        if(requestCode == 300) {
            if( pendingPath != null && !pendingPath.isEmpty() ) {
                // Permission is checked again instead of reading results, so a grant made by any
                // other route is also honoured.
                if(hasStoragePermission()) {
                    saveImageLegacy(instance, pendingPath, pendingFolder, pendingName);
                } else {
                    reportSaveResult(2);
                }
                pendingPath = "";
                pendingFolder = "";
                pendingName = "";
            }
        } else if(requestCode == 400) {
            logDebug("notification granted => " + canPostNotifications());
            if(canPostNotifications()) {
                Stats.onEvent("Notification_granted");
            } else {
                Stats.onEvent("Notification_rejected");
            }
        }

        // Restores permissionFlag one second after the dialog result, keeping it false across the
        // focus changes that follow the dialog.
        handler.postDelayed(GameActivity::clearPermissionFlag, 1000);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-root launch returns before instance, viewConfig, share handler or SDK setup, so
        // static entry points keep using the earlier activity.
        if(!isTaskRoot()) {
            return;
        }

        instance = this;

        // Disables split touch dispatch and multitouch so the game receives a single pointer.
        mFrameLayout.setMotionEventSplittingEnabled(false);
        getGLSurfaceView();
        Cocos2dxGLSurfaceView.setMultipleTouchEnabled(false);
        getGLSurfaceView().setKeepScreenOn(true);

        helper = new IntentShareHandler(this);
        viewConfig = ViewConfiguration.get(this);
        // Runs on AsyncTask's background executor; adId fills in later.
        new AdIdFetchTask().execute(this);
        SugarInitializer.init(this);

        // The instance ID is fetched only when the device has accounts, matching the guard in
        // fetchFirebaseToken.
        if(hasAccount()) {
            FirebaseAnalytics.getInstance(this).getAppInstanceId().addOnSuccessListener(this::applyUserId);
        }

        reportWebViewInfo();
        fetchFirebaseToken();

        handleNotificationIntent(getIntent());
    }

    protected boolean hasAccount() {
        return !AccountUtils.getAccounts(this).isEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.activityOnTouch("org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A later registration with the same request code replaces the earlier handler.
     */
    public void registerHelper(int requestCode, ShareHandler helper) {
        helpers.put(requestCode, helper);
    }

    public abstract void onHelperResult(int requestCode);

    public abstract void notifyPurchaseResult(int level, int index, String email, String providerId, boolean success);

    public abstract String getPlatformId();

    public abstract String getStoragePath();

    public boolean isPermissionFlagSet() {
        return permissionFlag;
    }

    public boolean isPaused() {
        return paused;
    }

    @RequiresApi(api = 33)
    public void requestNotificationPermission() {
        if(canPostNotifications()) {
            return;
        }
        if(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            logDebug("shouldShowRequestPermissionRationale => true");
            return;
        }
        int count = getPushRequestCount();
        if(count < 3) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 400);
            incrementPushRequestCount();
            Stats.onEvent("Notification_request");
        }
    }

    public String getAdvertisingId() {
        return Adjust.getAdid();
    }

    /**
     * All four values are captured and delivered to the game on its own thread.
     */
    public void sendFacebookSignIn(String id, String token, String email, String username) {
        runOnGameThread(() -> notifyFacebookSignIn(id, token, email, username));
    }

    /**
     * This and the following notify methods deliver billing outcomes to the game by posting to
     * runOnGameThread, so they can be called from any thread.
     */
    public void notifyIapRestoreFinished() {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onIapRestoreFinish();
            }
        });
    }

    public void notifyPayResult(final String productId, final boolean success, final int errorCode, final String errorMessage) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onPayResult(productId, success, errorCode, errorMessage);
            }
        });
    }

    public void notifySubscriptionExpired(final String productId, final boolean expired) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.setSubscriptionExpired(productId, expired);
            }
        });
    }

    /**
     * The package: URI opens this app's details page in system settings; a failure to start it is
     * printed rather than thrown.
     */
    public void openAppSettings() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("package:" + instance.getPackageName());
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            uri
                    );
                    safeStartActivity(GameActivity.this, intent);
                } catch(Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public String getAppVersionLabel() {
        try {
            PackageManager pm = getPackageManager();
            String n = getPackageName();
            PackageItemInfo ai = pm.getApplicationInfo(n, 0);
            PackageInfo pi = pm.getPackageInfo(n, 0);
            return String.format("%s %s(%d)", ai.loadLabel(pm), pi.versionName, pi.versionCode);
        } catch (PackageManager.NameNotFoundException error) {
            error.printStackTrace();
            return "";
        }
    }

    PlatformInfo getLegacyHelper() {
        return null;
    }

    /**
     * Without billing the game is told at once that the purchase failed, with code -1 and
     * "payment_invalid"; otherwise the purchase flow starts on the UI thread.
     */
    public void processPurchase(final String productId) {
        if(billing == null) {
            notifyPayResult(productId, false, -1, "payment_invalid");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billing.purchase(productId);
            }
        });
    }

    /**
     * Uses the view's long-press haptic constant, so it follows the user's system haptic setting;
     * does nothing if the frame layout is null.
     */
    public void vibrateHaptic() {
        View v = getFrameLayout();
        if(v == null) {
            return;
        }
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Result comes back through onActivityResult with code 100 and is handled by handleImagePick.
     */
    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        safeStartActivityForResult(this, intent, 100);
    }

    public void requestImagePicker() {
        runOnUiThread(this::launchImagePicker);
    }

    /**
     * Without billing the finish callback still fires immediately, so the game always receives the
     * restore-finished notice.
     */
    public void triggerIapRestore() {
        if(billing == null) {
            notifyIapRestoreFinished();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billing.restorePurchases();
            }
        });
    }

    /**
     * Silently ignored when billing is null; otherwise the value is passed to billing.consume on
     * the UI thread.
     */
    public void forwardToBilling(final String value) {
        if(billing == null) {
            return;
        }
        runOnUiThread(() -> notifyBilling(value));
    }

    /**
     * A null intent is ignored without any callback. Otherwise the intent is passed to
     * BrandSafetyUtils.detectAdClick before the activity starts it with the given request code.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");

        if (intent == null) return;

        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Null intents are dropped; starting from a non-activity context may need
     * FLAG_ACTIVITY_NEW_TASK on the intent, which is left to the caller.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) return;

        context.startActivity(intent);
    }

}
