/*
 * Shares through the system chooser. It builds an ACTION_SEND intent that carries text and, when
 * the image path resolves to a content URI, the image, then starts the chooser through the base
 * class.
 */
package share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.sugar.GameActivity;
import com.teltano.sugar.R;

public class IntentShareHandler extends ShareHandler {

    public IntentShareHandler(GameActivity activity) {
        super(activity);
    }

    /**
     * The text is the title and url joined by one space, e.g. "Hi" and "u" give "Hi u". Either one
     * alone is used as it is. When both are empty, no EXTRA_TEXT is set.
     */
    private static Intent createShareIntent(Uri imageUri, String title, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        if (!TextUtils.isEmpty(url)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(url);
        }
        if (sb.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }
        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
        }
        else {
            shareIntent.setType("text/plain");
        }
        return shareIntent;
    }

    @Override
    public void share(int target, String imagePath, String title, String subtitle, String url) {
        if (!TextUtils.isEmpty(subtitle)) {
            // The subtitle is folded into the title with a space so it appears in the shared text,
            // e.g. "A" and "B" give "A B". The target argument is not used by this handler.
            title = TextUtils.isEmpty(title) ? subtitle : title + ' ' + subtitle;
        }
        GameActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent shareIntent = createShareIntent(getImageUri(imagePath), title, url);
        Intent targetIntent = Intent.createChooser(shareIntent, activity.getString(R.string.share_title));
        startIntent(targetIntent);
    }
}
