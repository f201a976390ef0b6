/*
 * Offers one shared main module for the phone-state permission and device facts. hasNeedPermission
 * reports whether READ_PHONE_STATE is held, and requestPermission asks the system for it.
 * getMobileInfo fills a map with Android ID, model, brand and SIM operator name.
 */
package com.zenreren.jklib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.zenreren.libcommon.permission.JkCheckPermissionUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class JkCore {

    private static final JkMainModule MAIN_MODULE = new JkMainModule();

    public static JkMainModule getJkMainModule() {
        return MAIN_MODULE;
    }

    public static class JkMainModule {

        /**
         * Differs from JkCheckPermissionUtil's 1001, so when BaseActivity forwards this result,
         * that helper drops it and no callback fires.
         */
        private static final int REQUEST_CODE = 1002;
        /**
         * One map serves every call: getMobileInfo overwrites the same four keys and returns this
         * instance, so a map from an earlier call changes too.
         */
        private final Map<String, String> mobileInfo = new HashMap<>();

        public boolean hasNeedPermission(Context context) {
            return JkCheckPermissionUtil.checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
        }

        public void requestPermission(Activity activity) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
        }

        public Map<String, String> getMobileInfo() {
            mobileInfo.put("androidid", JkPhoneUtils.readAndroidId());
            mobileInfo.put("mobilemode", JkPhoneUtils.getMobileModel());
            mobileInfo.put("mobilebrand", JkPhoneUtils.getMobileBrand());
            mobileInfo.put("operator", JkPhoneUtils.getSimOperatorName());
            return mobileInfo;
        }
    }
}
