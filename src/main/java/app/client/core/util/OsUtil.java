/*
 * Returns the user-visible Android release string, which login sends as sysver.
 */
package app.client.core.util;

import android.os.Build;

public class OsUtil {

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
