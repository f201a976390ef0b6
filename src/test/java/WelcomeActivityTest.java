/*
 * Drives WelcomeActivity's startup under Robolectric: the version check, stored config, permission
 * prompts, location, login, and the page or dialog each outcome leads to. Before a launch, a test
 * puts the reply for each path into Backend.answers. Backend.requests records each call in order
 * as path, API name and JSON body. Requests finish on other threads, so await polls a condition
 * while idling the main looper. The other wait helpers use await to wait for a started activity, a
 * showing dialog or the decoded login request.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrira.klf.R;
import com.torrira.klf.activity.FallbackActivity;
import com.torrira.klf.activity.MainActivity;
import com.torrira.klf.activity.WelcomeActivity;
import com.torrira.klf.base.MyApplication;
import com.torrira.klf.net.AppUrl;
import com.torrira.klf.net.request.UserLoginRequest;
import com.zenreren.libcommon.permission.JkCheckPermissionUtil;
import com.zenreren.libcommon.utils.location.XzLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.client.core.util.ConfigUtil;

/**
 * PhoneGeocoder is registered as a shadow, and its static province field decides whether geocoding
 * a fix yields an address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class WelcomeActivityTest {

    /**
     * A successful version reply with an AES key and three page URLs. It has no closing brace, so
     * tests can append fields such as isupdate before adding "}".
     */
    private static final String VERSION_OK = "{\"ret_code\":\"1\",\"aes\":\"k1\",\"privacyurl\":\"p\",\"agreementurl\":\"a\",\"aboutUsUrl\":\"u\"";
    private Application app;
    private ActivityController<WelcomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host comes from the same app_host resource that AppUrl reads, so the app's requests
        // reach Backend. The recorded requests persist between tests, so they are cleared here.
        Backend.start(app.getString(R.string.app_host));
        Backend.requests.clear();
        // Each test starts with a province set, so geocoding yields an address unless a test sets
        // it to null.
        PhoneGeocoder.province = "北京市";
        // By default the version check succeeds with a key, so the startup check passes.
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, VERSION_OK + "}");
    }

    private WelcomeActivity launch(boolean granted) {
        controller = Robolectric.buildActivity(WelcomeActivity.class);
        if (granted) {
            // Granted on the shadow application before setup runs onCreate, so the activity finds
            // its permissions already held.
            shadowOf(app).grantPermissions(controller.get().mPermissions);
        }
        return controller.setup().get();
    }

    /** Launches with every permission and gives a location fix, so login is sent; a null answer is none. */
    private WelcomeActivity launchToLogin(String loginAnswer) {
        // compute with a null result removes the mapping, so a null loginAnswer leaves login with
        // no reply instead of storing null.
        Backend.answers.compute(AppUrl.APP_LOGIN_URL, (path, old) -> loginAnswer);
        WelcomeActivity activity = launch(true);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The fix is fed only after the activity registers a location listener; otherwise
        // simulateLocation would reach no one.
        await(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).simulateLocation(fix);
        return activity;
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so that posted
     * callbacks run; the assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent awaitOpened() {
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each wait consumes one started
        // activity; the array carries it out of the lambda.
        await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static Dialog awaitDialog() {
        // The latest dialog may be an earlier, dismissed one, so it must also be showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private UserLoginRequest awaitLogin() {
        // Request 0 is the version check and request 1 the login. Waiting for a started page as
        // well means the login reply was handled before its body is decoded.
        await(() -> Backend.requests.size() == 2);
        assertEquals("UserLogin", Backend.requests.get(1)[1]);
        awaitOpened();
        return new Gson().fromJson(Backend.requests.get(1)[2], UserLoginRequest.class);
    }

    private static void clickAndExpectExit(View button) {
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the exit is seen without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            // Reached only when the click did not exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startStoresConfigAndRequestsPermissions() {
        // Without permissions, the version check still runs first and its four config values are
        // stored; only then does the activity ask for its permissions.
        WelcomeActivity activity = launch(false);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertArrayEquals(activity.mPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(new String[]{AppUrl.APP_CHECK_VERSION, "CheckVersion", "{\"position\":0}"}, Backend.requests.get(0));
        // A TreeMap sorts the keys, giving a stable string to compare.
        assertEquals("{about_us_url=u, aes_key=k1, agreement_url=a, privacy_url=p}",
                new TreeMap<>(app.getSharedPreferences(ConfigUtil.PREFS, 0).getAll()).toString());
    }

    @Test
    public void emptyAesKeyKeepsTheStoredOne() {
        // With a key already stored, an empty aes in the reply must leave the old key in place.
        ConfigUtil.setAesKey("old");
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, "{\"ret_code\":\"1\",\"aes\":\"\"}");
        WelcomeActivity activity = launch(false);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals("old", ConfigUtil.getAesKey());
    }

    @Test
    public void versionCheckFailureShowsExitDialogWhoseOkExits() {
        // Removing the reply makes the version check fail. OK on the exit dialog must call
        // System.exit(0) and leave the activity finishing.
        Backend.answers.remove(AppUrl.APP_CHECK_VERSION);
        WelcomeActivity activity = launch(true);
        Dialog dialog = awaitDialog();
        clickAndExpectExit(dialog.findViewById(R.id.dialog_ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableVersionAnswerShowsExitDialog() {
        // An empty body and a non-JSON body must each raise the dialog. Dismissing it makes the
        // next round wait for a new one.
        for (String body : new String[]{"", "<html>"}) {
            Backend.answers.put(AppUrl.APP_CHECK_VERSION, body);
            launch(true);
            awaitDialog().dismiss();
        }
    }

    @Test
    public void otherVersionCodeShowsServerMessage() {
        // A ret_code other than "1" must show the server's ret_msg as a toast.
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, "{\"ret_code\":\"0\",\"ret_msg\":\"停服维护\"}");
        launch(false);
        await(() -> "停服维护".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void grantedPermissionsGoOnToLoginWithoutLocation() {
        Backend.answers.put(AppUrl.APP_LOGIN_URL, "{\"ret_code\":\"1\"}");
        WelcomeActivity activity = launch(false);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The system answers granted, yet READ_PHONE_STATE is not held: the main module asks for it.
        activity.onRequestPermissionsResult(JkCheckPermissionUtil.REQUEST_CODE, activity.mPermissions, new int[5]);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        UserLoginRequest login = awaitLogin();
        // With no location fix and no phone-state permission, gps_info and imei are sent as empty
        // strings.
        assertEquals("", login.getGps_info());
        assertEquals("", login.getImei());
    }

    @Test
    public void deniedPermissionsOpenSettingsThenAskAgainOnReturn() {
        WelcomeActivity activity = launch(false);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // {0,-1,0,0,0} denies only the second permission. That alone must bring the
        // missing-permission toast and this package's app details settings page.
        activity.onRequestPermissionsResult(JkCheckPermissionUtil.REQUEST_CODE, activity.mPermissions, new int[]{0, -1, 0, 0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torrira.klf", settings.getDataString());
        // Pausing and resuming stands for coming back from settings; a new request object shows
        // that the activity asked again.
        controller.pause().resume();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void failedStartupCheckShowsExitDialog() {
        // ret_code 1 without aes stores no key, so StartupCheck fails and the exit dialog shows
        // the message compared below.
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, "{\"ret_code\":\"1\"}");
        launch(true);
        assertEquals("网络连接失败，请检查网络后重新打开App",
                ((TextView) awaitDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void updateDialogOpensDownloadThenLocationFollows() {
        // isupdate 1 brings up the update dialog. OK must open the download URL and dismiss the
        // dialog, and a location listener is registered afterwards.
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, VERSION_OK + ",\"isupdate\":1,\"downloadurl\":\"http://d/app.apk\"}");
        launch(true);
        Dialog dialog = awaitDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent download = awaitOpened();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://d/app.apk", download.getDataString());
        assertFalse(dialog.isShowing());
        await(() -> !shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationFixIsGeocodedIntoLoginGpsInfo() {
        // The fix at 39.9, 116.4 is geocoded through PhoneGeocoder into JSON kept in
        // MyApplication.mGPSLocationInfo. The listener is removed once the fix is used.
        launchToLogin("{\"ret_code\":\"1\"}");
        UserLoginRequest login = awaitLogin();
        assertTrue(MyApplication.mGPSLocationInfo.contains("\"subLocality\":\"东城区\",\"countryCode\":\"CN\",\"countryName\":\"中国\",\"latitude\":39.9,\"longitude\":116.4"));
        // gps_info is that JSON URL-encoded twice: a quote becomes %22, then its % becomes %25,
        // giving %2522.
        assertEquals(ConfigUtil.encode(ConfigUtil.encode(MyApplication.mGPSLocationInfo)), login.getGps_info());
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noGeocoderResultLogsInWithoutLocation() {
        // A null province gives no address, so login still goes out, with an empty gps_info.
        PhoneGeocoder.province = null;
        launchToLogin("{\"ret_code\":\"1\"}");
        assertEquals("", awaitLogin().getGps_info());
    }

    @Test
    public void loginSendsDeviceFields() {
        // The telephony values set here must reach imei, sim (the operator code) and operator (the
        // name). The remaining fields come from the test environment and Build.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("CM");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        launchToLogin("{\"ret_code\":\"1\"}");
        UserLoginRequest login = awaitLogin();
        assertEquals("860000000000001|a1|46000|CM|02:00:00:00:00:00|MOBILE|" + Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + Build.BRAND,
                String.join("|", login.getImei(), login.getAndroidid(), login.getSim(), login.getOperator(), login.getMac(), login.getNetworktype(),
                        login.getSysver(), login.getMobilemode(), login.getMobilebrand()));
    }

    @Test
    public void loginKeepsValuesAndOpensMainPageForExemptUser() {
        // With fallbackOpen and fallbackExempt both 1, the main page opens and the welcome
        // activity finishes. Guide, city type, feedback and package name are kept.
        WelcomeActivity activity = launchToLogin("{\"ret_code\":\"1\",\"shareGuideItem\":{\"isShowGuide\":1,\"maskTopPic\":\"t\"},"
                + "\"userupTypeinfo\":{\"typeid\":\"7\",\"typename\":\"城市\"},\"feedback_desc\":\"f\",\"packageName\":\"pk\","
                + "\"fallbackOpen\":1,\"fallbackExempt\":1}");
        assertEquals(MainActivity.class.getName(), awaitOpened().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // One concatenation checks five values at once: 1, t, 7, the typename and f.
        assertEquals("1t7城市f", MyApplication.showArticleListGuide + MyApplication.showArticleListGuideMaskTopPic
                + MyApplication.mCityTypeId + MyApplication.mCityTypeName + MyApplication.feedback_desc);
        assertEquals("pk", app.getSharedPreferences(ConfigUtil.PREFS, 0).getString("package_name", null));
    }

    @Test
    public void openFallbackOpensFallbackPageForOtherUsers() {
        // fallbackOpen 1 without the exemption opens the fallback page instead, and the welcome
        // activity does not finish.
        WelcomeActivity activity = launchToLogin("{\"ret_code\":\"1\",\"fallbackOpen\":1}");
        assertEquals(FallbackActivity.class.getName(), awaitOpened().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void jumpOneOpensJumpUrl() {
        // jump 1 opens jumpurl.
        launchToLogin("{\"ret_code\":\"1\",\"jump\":1,\"jumpurl\":\"http://j/\"}");
        assertEquals("http://j/", awaitOpened().getDataString());
    }

    @Test
    public void jumpTwoShowsNoticeAndRestartCountsDownThenRestarts() {
        // jump 2 shows the notice texts and a disabled restart button counting down from 3725
        // seconds, shown as 01:02:05.
        WelcomeActivity activity = launchToLogin("{\"ret_code\":\"1\",\"jump\":2,\"noticeTitle\":\"T\",\"noticeContent\":\"C\","
                + "\"noticeSecondTitle\":\"S\",\"countDown\":3725}");
        await(() -> activity.noticeScroll.isShown());
        assertEquals("TSC", "" + activity.titleView.getText() + activity.subtitleView.getText() + activity.contentView.getText());
        assertEquals("01:02:05即可进入App", activity.restartButton.getText().toString());
        assertFalse(activity.restartButton.isEnabled());
        // Advancing the looper clock by the whole countdown runs every pending tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3725));
        assertEquals("App已开放，点击重启", activity.restartButton.getText().toString());
        // When the countdown ends, the button restarts WelcomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertTrue(activity.restartButton.performClick());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void loginFailureShowsExitDialog() {
        // With no reply for login the request fails, and the exit dialog must show.
        launchToLogin(null);
        awaitDialog();
    }

    @Test
    public void emptyOrUnreadableLoginBodyToastsAndOpensFallback() {
        // An empty or non-JSON login body must toast the fixed message and open the fallback page.
        for (String body : new String[]{"", "<html>"}) {
            launchToLogin(body);
            assertEquals(FallbackActivity.class.getName(), awaitOpened().getComponent().getClassName());
            assertEquals("登录失败:获取用户数据为空", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fallbackTimerOpensFallbackPageAfterPermissionStep() {
        // isupdate 1 with no download URL holds the app at the update dialog; ten seconds of
        // looper time must then open the fallback page.
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, VERSION_OK + ",\"isupdate\":1}");
        launch(true);
        awaitDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(FallbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopRemovesFallbackTimer() {
        Backend.answers.put(AppUrl.APP_CHECK_VERSION, VERSION_OK + ",\"isupdate\":1}");
        launch(true);
        awaitDialog();
        // Stopping the activity before the ten seconds pass must remove that timer, so no activity
        // is started.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationManagerWithoutPermissionCallsBackFailureAndStopRemovesListener() {
        List<Object> result = new ArrayList<>();
        // Without location permission, startLocation at once passes false, a message and no
        // address to the callback, and toasts the same message.
        XzLocationManager.INSTANCE.startLocation(app, (success, message, address) -> result.addAll(Arrays.asList(success, message, address)));
        assertEquals(Arrays.asList(false, "没有定位权限", null), result);
        assertEquals("没有定位权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission, two starts must still leave one network listener, and stopLocation
        // removes every listener.
        XzLocationManager.INSTANCE.startLocation(app, null);
        XzLocationManager.INSTANCE.startLocation(app, null);
        LocationManager manager = app.getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        XzLocationManager.INSTANCE.stopLocation(app);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void secondLaunchFromHomeIconFinishesAtOnce() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(WelcomeActivity.class, home);
        // A launcher intent into an activity that is not the task root must finish that activity
        // during setup.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.setup().get().isFinishing());
    }
}
