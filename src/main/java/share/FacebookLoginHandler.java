/*
 * Signs a player in with Facebook and shares a photo or a link through Facebook's share dialog.
 * The constructor registers this object with the LoginManager through a CallbackManager. logIn
 * starts the login, and the activity must pass its results in through onActivityResult. On success
 * the user's name and picture are fetched from the Graph API and sent to the activity with
 * sendFacebookSignIn. A cancel or a failure sends four empty strings instead, and failures are
 * also recorded as a stats event.
 */
package share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.teltano.stats.Stats;
import com.teltano.sugar.GameActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHandler extends ShareHandler implements FacebookCallback<LoginResult> {

    /**
     * Receives the login results forwarded by onActivityResult and dispatches them to this
     * handler's onSuccess, onCancel or onError.
     */
    private CallbackManager callbackManager;

    public FacebookLoginHandler(GameActivity activity)
    {
        super(activity);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    /**
     * Runs in the Graph request's callback. A response error or a missing picture.data.url counts
     * as a failure. A missing name only gives an empty nickname, because optString is used for it.
     */
    private void fetchUserProfile(String userId, AccessToken token, GraphResponse response)
    {
        try {
            if (response.getError() != null) {
                reportSignInFailure(response.getError().toString());
                return;
            }
            JSONObject jsonAbout = response.getJSONObject();
            String nickName = jsonAbout.optString("name");
            JSONObject jsonPicture = jsonAbout.getJSONObject("picture");
            JSONObject jsonData = jsonPicture.getJSONObject("data");
            String headIcon = jsonData.getString("url");
            // The activity is held weakly and may be gone when the asynchronous response arrives;
            // in that case the result is dropped.
            GameActivity activity = getActivity();
            if (activity != null) {
                activity.sendFacebookSignIn(userId, token.getToken(), nickName, headIcon);
            }
        }
        catch (JSONException e) {
            reportSignInFailure(e.toString());
            e.printStackTrace();
        }
    }

    private void reportEmptyResult() {
        GameActivity activity = getActivity();
        if (activity != null) {
            activity.sendFacebookSignIn("", "", "", "");
        }
    }

    /**
     * Records a sign_in_failed event tagged with the platform and the error text, then reports the
     * same empty result that a cancel gives.
     */
    private void reportSignInFailure(String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("platform", "facebook");
        bundle.putString("err", message);
        Stats.onEvent("sign_in_failed", bundle);
        reportEmptyResult();
    }

    @Override
    public void onSuccess(LoginResult loginResult)
    {
        AccessToken token = loginResult.getAccessToken();
        final String userId = token.getUserId();
        // The Graph path is the user id followed by a field list, e.g. user id 123 gives
        // "123?fields=picture.width(72),name", which asks for the name and a 72-wide picture.
        String fields = userId + "?fields=picture.width(72),name";
        GraphRequest request = new GraphRequest(token, fields);
        request.setCallback((GraphResponse response) -> {
            fetchUserProfile(userId, token, response);
        });
        // Returns at once; the profile is handled later in fetchUserProfile.
        request.executeAsync();
    }

    @Override
    public void onCancel()
    {
        reportEmptyResult();
    }

    @Override
    public void onError(FacebookException error) {
        reportSignInFailure(error.toString());
    }

    @Override
    public void logOut()
    {
        GameActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().logOut();
    }

    @Override
    public void logIn()
    {
        GameActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String[] accesses = {"gaming_profile"};
        // The login result comes back through callbackManager, so it reaches the callbacks only if
        // the activity forwards it to onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(accesses));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void share(int target, String imagePath, String title, String subtitle, String url)
    {
        GameActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A non-empty image path shares the decoded file as a photo and ignores title, subtitle,
        // url and target. Otherwise only the url is shared, as a link.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog.show(activity, photoContent);
        }
        else {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog.show(activity, linkContent);
        }
    }
}
