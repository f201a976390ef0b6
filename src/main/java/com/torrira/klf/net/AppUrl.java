/*
 * Holds the backend's API paths. The host comes from the app_host string resource of the running
 * Application, read on each call.
 */
package com.torrira.klf.net;

import com.torrira.klf.R;
import com.zenreren.libcommon.AppGlobals;

public class AppUrl {

    public static final String APP_CHECK_VERSION = "/api/app/checkVersion";
    public static final String APP_LOGIN_URL = "/api/user/login";

    /**
     * The backend's base URL, from the app_host setting.
     */
    public static String getHOST() {
        return AppGlobals.Companion.getApplication().getString(R.string.app_host);
    }
}
