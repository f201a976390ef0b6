package g.b.a.a;

import android.os.Build;

public class b {

    public static String a() {
        return Build.VERSION.RELEASE;
    }
}
