/*
 * Reads the MAC address from the current Wi-Fi connection through one shared instance. It gives ""
 * when the manager, the connection info or the address is missing. Recent Android versions report
 * a fixed placeholder address to apps.
 */
package com.zenreren.libcommon.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenreren.libcommon.AppGlobals;

public class JkMacUtil {

    private static final JkMacUtil INSTANCE = new JkMacUtil();

    public static JkMacUtil get() {
        return INSTANCE;
    }

    public String getMac() {
        WifiManager wifiManager = (WifiManager) AppGlobals.Companion.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
