/*
 * The start, a stand-in for the phone (see README): mvn -B test -Dtest=Launch
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torrira.klf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Drives the app's launcher activity under Robolectric in place of a phone. For seconds 0 through
 * the seconds property (12 by default), it idles the main looper, feeds the same location fix and
 * prints the toast, dialog and splash texts whenever they change. It also lists each activity the
 * app starts and stops the splash after the first one. Unlike on a phone, clock time moves only
 * through the explicit idle calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app.getString(R.string.app_host));
        // Unlike a real phone, where the user answers each runtime prompt, every permission the
        // manifest requests is granted before launch.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimOperatorName("中国移动");
        sim.setSimOperator("46000");
        sim.setDeviceId("867530900000001");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "39.9087")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lng", "116.3975")));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Activity welcome = controller.get();
        String seen = "";
        boolean covered = false;
        for (int second = 0; second <= Integer.getInteger("seconds", 12); second++) {
            for (int i = 0; i < 5; i++) {
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String screen = "toast: " + ShadowToast.getTextOfLatestToast()
                    + (dialog != null && dialog.isShowing() ? "\n  dialog: " + text(dialog.findViewById(R.id.dialog_msg)) : "")
                    + "\n  notice: " + text(welcome.findViewById(R.id.content_title)) + " / "
                    + text(welcome.findViewById(R.id.content_title_2)) + " / " + text(welcome.findViewById(R.id.content_info))
                    + "\n  restart button: " + text(welcome.findViewById(R.id.timeText));
            if (!screen.equals(seen)) {
                System.out.println("app @" + second + "s " + (seen = screen));
            }
            for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("app @" + second + "s opens: " + (opened.getComponent() != null
                        ? opened.getComponent().getShortClassName() : opened.getAction() + " " + opened.getData()));
                if (!covered) {
                    // The opened page covers the splash, which the system then stops.
                    covered = true;
                    controller.pause().stop();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(View view) {
        return view.isShown() ? ((TextView) view).getText().toString() : "-";
    }
}
