/*
 * Turns a JkAddress into JSON with a fresh Gson, which leaves out transient fields such as extras.
 */
package app.client.core.util;

import com.google.gson.Gson;
import com.zenreren.libcommon.model.JkAddress;

public class AddressUtil {

    public static String toJson(JkAddress address) {
        return new Gson().toJson(address);
    }
}
