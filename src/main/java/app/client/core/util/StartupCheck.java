package app.client.core.util;

import android.text.TextUtils;

public class StartupCheck {

    /**
     * Startup may go on only once the backend has handed over an AES key.
     */
    public static boolean isPassed() {
        return !TextUtils.isEmpty(ConfigUtil.getAesKey());
    }
}
