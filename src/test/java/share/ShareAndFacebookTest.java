/*
 * Tests the share helpers and Facebook login of MainActivity. Setup starts a MockWebServer and
 * points the facebook.graph.url system property at it before starting the activity, so profile
 * lookups after login get canned replies. It also writes a small PNG into the files dir for image
 * shares. The native side's answers are read from NativeGame.calls(), and sign-in failures from
 * FirebaseAnalytics log entries.
 */
package share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.welsalin.picross.color.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import nativegame.NativeGame;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ShareAndFacebookTest {
    /**
     * The reply the game gets when login fails or is cancelled: all four fields empty.
     */
    private static final String EMPTY = "onFacebookSignInRsp(, , , )";
    private final MockWebServer graph = new MockWebServer();
    private MainActivity activity;
    private File image;

    @Before
    public void setUp() throws Exception {
        NativeGame.reset();
        graph.start();
        System.setProperty("facebook.graph.url", graph.url("/").toString());
        activity = AppRun.start();
        image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after each test, since setUp starts a fresh one.
        graph.shutdown();
    }

    /**
     * Shares through the default helper and unwraps the target intent from the chooser, which must
     * be titled "Share".
     */
    private Intent shared(String path, String title, String subtitle, String url) {
        activity.getHelper().share(0, path, title, subtitle, url);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTextAndAnImageThroughTheChooser() {
        Intent send = shared(image.getPath(), "Hi", "there", "http://u");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title, subtitle and URL are joined with single spaces. An image inside the files dir
        // goes out as a content URI of the app's .fileprovider authority, with read permission
        // granted.
        assertEquals("Hi there http://u", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSkipsEmptyPartsAndImagesOutsideTheProvider() {
        // An empty title is left out of the text, and no image path gives text/plain. An image
        // outside the provider's directories is shared as text only, and a null subtitle is
        // skipped like an empty one.
        Intent send = shared("", "", "there", "http://u");
        assertEquals("there http://u", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        send = shared("/elsewhere/shot.png", "Hi", null, "");
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A handler whose activity is gone drops the share.
        IntentShareHandler gone = new IntentShareHandler(activity);
        gone.activityRef.clear();
        gone.share(0, "", "Hi", "there", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Logs in and answers the sign-in screen as the user and Facebook would.
    private void logIn(int resultCode, Intent answer) {
        // Helper 1 starts the login activity for result; the answer is then delivered as if the
        // sign-in screen had returned it.
        activity.getHelperAt(1).logIn();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(activity).receiveResult(login, resultCode, answer);
    }

    private static Intent token() {
        // A successful login answer: access token t1 for user u1.
        return new Intent().putExtra("access_token", "t1").putExtra("user_id", "u1");
    }

    private boolean signInFailedLogged() {
        // Matches any sign_in_failed event that names facebook as its platform.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("sign_in_failed") && log.msg.contains("platform=facebook"));
    }

    @Test
    public void loginSendsTheProfileToTheGame() throws Exception {
        // The graph reply supplies name and picture URL. The game receives user id, token, name
        // and picture in that order. The request asks for a 72-pixel-wide picture and the name,
        // with the token in the query.
        graph.enqueue(new MockResponse().setBody("{\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://p/1.png\"}}}"));
        logIn(Activity.RESULT_OK, token());
        AppRun.idleUntil(() -> !NativeGame.calls().isEmpty());
        assertEquals(Collections.singletonList("onFacebookSignInRsp(u1, t1, Ann, http://p/1.png)"), NativeGame.calls());
        assertEquals("/u1?fields=picture.width(72),name&access_token=t1", graph.takeRequest().getPath());

        // Logging out clears the current access token.
        activity.getHelperAt(1).logOut();
        assertNull(LoginManager.getInstance().getCurrentToken());
    }

    @Test
    public void cancelReportsEmptyWithoutAnEvent() {
        // A cancelled login reports the empty reply but logs no failure event.
        logIn(Activity.RESULT_CANCELED, null);
        AppRun.idle();
        assertEquals(Collections.singletonList(EMPTY), NativeGame.calls());
        assertFalse(signInFailedLogged());
    }

    @Test
    public void loginAndGraphFailuresAreReportedAsSignInFailed() {
        // An answer carrying an error reports empty and logs sign_in_failed.
        logIn(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        AppRun.idle();
        assertEquals(Collections.singletonList(EMPTY), NativeGame.calls());
        assertTrue(signInFailedLogged());

        // Next come a graph 500 and a reply without a picture. Each must give the second and third
        // empty replies and a failure event. ShadowLog is cleared each round so an earlier event
        // cannot satisfy the check.
        graph.enqueue(new MockResponse().setResponseCode(500));
        graph.enqueue(new MockResponse().setBody("{\"name\":\"Ann\"}"));
        for (int i = 2; i <= 3; i++) {
            ShadowLog.clear();
            logIn(Activity.RESULT_OK, token());
            // Copied into a final local so the lambda can capture it.
            final int calls = i;
            AppRun.idleUntil(() -> NativeGame.calls().size() == calls);
            assertEquals(EMPTY, NativeGame.calls().get(i - 1));
            assertTrue(signInFailedLogged());
        }
    }

    @Test
    public void facebookShareSendsAPhotoOrALink() {
        // With an image path, helper 1 opens the share dialog carrying the photo. With only a URL
        // it shares the link, and with its activity reference cleared it starts nothing.
        activity.getHelperAt(1).share(0, image.getPath(), "", "", "http://u");
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION_SHARE, photo.getAction());
        assertNotNull(photo.getParcelableArrayListExtra("photos").get(0));

        activity.getHelperAt(1).share(0, "", "", "", "http://u");
        assertEquals(Uri.parse("http://u"), shadowOf(activity).getNextStartedActivity().getParcelableExtra("link"));

        activity.getHelperAt(1).activityRef.clear();
        activity.getHelperAt(1).share(0, "", "", "", "http://u");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
