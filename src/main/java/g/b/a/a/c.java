package g.b.a.a;

import com.google.gson.Gson;
import com.zenreren.libcommon.model.JkAddress;

public class c {

    public static String a(JkAddress address) {
        return new Gson().toJson(address);
    }
}
