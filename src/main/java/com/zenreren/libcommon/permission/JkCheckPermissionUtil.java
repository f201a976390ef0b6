/*
 * Checks and requests runtime permissions with one pending callback. requestPermissions answers at
 * once when every permission is held; otherwise it stores the callback and asks the system with
 * code 1001. BaseActivity forwards the answer to onRequestPermissionsResult, which reports granted
 * or denied once.
 */
package com.zenreren.libcommon.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback;

public class JkCheckPermissionUtil {

    public static final int REQUEST_CODE = 1001;
    /**
     * Waits for the system's answer to the last request, handed on by the activity.
     */
    private static IJkPermissionCallback sCallback;

    /**
     * Returns false at the first permission not held; an empty array returns true.
     */
    public static boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (AppGlobals.Companion.getApplication().checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, IJkPermissionCallback callback) {
        if (checkPermission(permissions)) {
            callback.onReqGranted();
        } else {
            // A second request before the first answer replaces this callback, so only the latest
            // caller hears back.
            sCallback = callback;
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        IJkPermissionCallback callback = sCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before the callback runs, so a repeated result is ignored and the callback may
        // start a new request.
        sCallback = null;
        // No results, as in a cancelled request, counts as denied. Otherwise one refusal decides:
        // {0,-1,0} is denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onReqGranted();
        } else {
            callback.onReqDenied();
        }
    }
}
