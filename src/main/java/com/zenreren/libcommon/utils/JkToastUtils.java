/*
 * Shows a short toast centred on screen. It is built on the Application context, so no activity is
 * needed.
 */
package com.zenreren.libcommon.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.zenreren.libcommon.AppGlobals;

public class JkToastUtils {

    public static void showCenterToast(String msg) {
        Toast toast = Toast.makeText(AppGlobals.Companion.getApplication(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
