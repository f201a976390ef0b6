/*
 * Reads device facts through the running Application. The Android ID comes from secure settings,
 * the SIM operator code and name from TelephonyManager, and model and brand from Build.
 */
package com.zenreren.libcommon.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenreren.libcommon.AppGlobals;

public class JkPhoneUtils {

    /**
     * Looked up anew on every call rather than kept.
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) AppGlobals.Companion.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String readAndroidId() {
        return Settings.Secure.getString(AppGlobals.Companion.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSimOperatorName() {
        return telephony().getSimOperatorName();
    }

    /**
     * Returns the operator's MCC+MNC digits, such as "46000", while getSimOperatorName returns the
     * carrier's display name.
     */
    public static String getSimOperator() {
        return telephony().getSimOperator();
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileBrand() {
        return Build.BRAND;
    }
}
