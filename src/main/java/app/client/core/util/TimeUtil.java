/*
 * Formats seconds as hours:minutes:seconds with at least two digits each; for example, 3725 gives
 * 01:02:05.
 */
package app.client.core.util;

import java.util.Locale;

public class TimeUtil {

    public static String formatCountDown(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
