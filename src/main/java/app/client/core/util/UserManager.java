/*
 * Holds the last login response in one process-wide instance, and saveLoginInfo replaces it. Each
 * flag check is false until a response is saved, and true only when that flag equals 1.
 */
package app.client.core.util;

import com.torrira.klf.net.response.UserLoginResponse;

public class UserManager {

    private static final UserManager INSTANCE = new UserManager();
    private UserLoginResponse loginInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void saveLoginInfo(UserLoginResponse response) {
        loginInfo = response;
    }

    public boolean isFallbackOpen() {
        return loginInfo != null && loginInfo.getFallbackOpen() == 1;
    }

    public boolean isFallbackExempt() {
        return loginInfo != null && loginInfo.getFallbackExempt() == 1;
    }
}
