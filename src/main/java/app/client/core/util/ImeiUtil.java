/*
 * Reads the device ID from TelephonyManager. A null ID becomes "", and so does a
 * SecurityException, which the system throws when READ_PHONE_STATE is not held, so callers get a
 * string in those cases.
 */
package app.client.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenreren.libcommon.AppGlobals;

public class ImeiUtil {

    /**
     * The IMEI, or "" where the system refuses it.
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) AppGlobals.Companion.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
