/*
 * Stores settings from the backend as strings in the private "config" preferences of the running
 * Application. Each setter writes one fixed key. Only the AES key is read back here, as "" when
 * absent, which makes StartupCheck fail. encode URL-encodes request values as UTF-8.
 */
package app.client.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenreren.libcommon.AppGlobals;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's settings from the backend, kept in SharedPreferences.
 */
public class ConfigUtil {

    public static final String PREFS = "config";

    private static SharedPreferences prefs() {
        return AppGlobals.Companion.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a get
     * right after it already sees the new value.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setAesKey(String aesKey) {
        put("aes_key", aesKey);
    }

    public static String getAesKey() {
        return prefs().getString("aes_key", "");
    }

    public static void setPrivacyUrl(String url) {
        put("privacy_url", url);
    }

    public static void setAgreementUrl(String url) {
        put("agreement_url", url);
    }

    public static void setAboutUsUrl(String url) {
        put("about_us_url", url);
    }

    public static void setPackageName(String packageName) {
        put("package_name", packageName);
    }

    public static String encode(String value) {
        try {
            // Spaces become '+'. Every Java platform must support UTF-8, so this catch is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
