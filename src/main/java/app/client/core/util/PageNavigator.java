/*
 * Starts the app's pages from a given activity through one process-wide instance. The main and
 * fallback pages open by explicit intent, and a URL goes to whichever activity handles ACTION_VIEW
 * for it. No method here finishes the calling activity, so callers decide that.
 */
package app.client.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torrira.klf.activity.FallbackActivity;
import com.torrira.klf.activity.MainActivity;

public class PageNavigator {

    private static final PageNavigator INSTANCE = new PageNavigator();

    public static PageNavigator getInstance() {
        return INSTANCE;
    }

    public void openMainPage(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public void openFallbackPage(Activity activity) {
        activity.startActivity(new Intent(activity, FallbackActivity.class));
    }

    public void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
