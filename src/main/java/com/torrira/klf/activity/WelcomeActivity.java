/*
 * Runs the app's launch screen as one asynchronous chain: a version-check request, then runtime
 * permissions, then an optional update dialog, then an optional location fix, then a login request
 * whose reply opens a URL, shows a notice with a restart countdown, or saves the login and moves
 * on. The version reply is kept in mResponse so that checkUpdate can later decide whether to show
 * the update dialog. The countDownApp flag decides whether the 10-second fallback runnable
 * actually opens the fallback page: it is cleared once the permission stage is reached and set
 * again when a notice or exit dialog takes over the screen. The fallback is cancelled in onStop,
 * so leaving this screen disarms it.
 */
package com.torrira.klf.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenreren.jklib.JkCore;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.permission.JkCheckPermissionUtil;
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkMacUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libcommon.utils.location.XzLocationManager;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;
import com.torrira.klf.R;
import com.torrira.klf.base.BaseActivity;
import com.torrira.klf.base.MyApplication;
import com.torrira.klf.net.AppUrl;
import com.torrira.klf.net.NetActionHelper;
import com.torrira.klf.net.request.CheckVersionRequest;
import com.torrira.klf.net.request.UserLoginRequest;
import com.torrira.klf.net.response.CheckVersionResponse;
import com.torrira.klf.net.response.UserLoginResponse;

import app.client.core.dialog.ExitDialog;
import app.client.core.dialog.UpdateDialog;
import app.client.core.util.AddressUtil;
import app.client.core.util.ConfigUtil;
import app.client.core.util.ImeiUtil;
import app.client.core.util.NetworkTypeUtil;
import app.client.core.util.OsUtil;
import app.client.core.util.PageNavigator;
import app.client.core.util.SppidUtil;
import app.client.core.util.StartupCheck;
import app.client.core.util.TimeUtil;
import app.client.core.util.UserManager;

import java.util.WeakHashMap;

public class WelcomeActivity extends BaseActivity {

    /**
     * All five permissions are requested together; the two location entries are checked again in
     * startLocation to choose between logging in with or without a location.
     */
    public final String[] mPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Filled only by a successfully parsed version-check reply; checkUpdate does nothing when it
     * is still null.
     */
    public CheckVersionResponse mResponse;
    /**
     * Set just before the app settings screen is opened after a denial, so that the next onResume
     * asks for the permissions again exactly once.
     */
    public boolean isSettingPermission = false;
    public ScrollView noticeScroll;
    public TextView titleView;
    public TextView contentView;
    public TextView subtitleView;
    /**
     * Notice countdown length in seconds taken from the login reply; the timer runs for countDown
     * * 1000 ms.
     */
    public long countDown;
    public TextView restartButton;
    public CountDownTimer timer;
    /**
     * Starts true, so a fallback firing before the permission stage is reached does nothing.
     */
    public boolean countDownApp = true;
    /**
     * Opens the fallback page only when startup has passed the permission stage and no notice or
     * exit dialog has set the flag back. For example, if permissions are granted at 3 s and login
     * has not navigated away by 10 s, the fallback page opens.
     */
    public final Runnable fallbackRunnable = new Runnable() {
        @Override
        public void run() {
            JkLogUtils.d("TAG", "打底..countDownApp." + countDownApp);
            if (!countDownApp) {
                JkLogUtils.d("TAG", "打底...");
                PageNavigator.getInstance().openFallbackPage(WelcomeActivity.this);
            }
        }
    };
    /**
     * Bound to the main looper, so the fallback runs on the UI thread and can start an activity.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onLayoutView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);

        // A null intent action throws from action.equals, lands in the catch, and startup
        // continues normally.
        try {
            // 防止用户点击桌面图标的打开方式启动
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 10秒后执行打底跳转
        handler.postDelayed(fallbackRunnable, 10 * 1000);

        checkVersion();

        noticeScroll = findViewById(R.id.scroll_notice);
        restartButton = findViewById(R.id.timeText);
        // The button is hidden until a notice with a positive countdown appears, and it only
        // becomes clickable when the timer finishes; CLEAR_TOP relaunches this screen so the whole
        // startup chain runs again.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        titleView = findViewById(R.id.content_title);
        contentView = findViewById(R.id.content_info);
        subtitleView = findViewById(R.id.content_title_2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSettingPermission) {
            isSettingPermission = false;
            // 权限页面返回，继续申请权限
            requestPermissions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here covers every way of leaving the screen, including the trip to app
        // settings. This also removes the pending fallback for good.
        XzLocationManager.INSTANCE.stopLocation(this);
        if (handler != null && fallbackRunnable != null) {
            Log.e("TAG", "移除打底Handler");
            handler.removeCallbacks(fallbackRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops countdown ticks from updating the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 申请权限
     */
    public final void requestPermissions() {
        // Below API 23 permissions are granted at install time, so the else branch goes straight
        // to reading device info and the update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JkCheckPermissionUtil.requestPermissions(this, mPermissions, new IJkPermissionCallback() {
                @Override
                public void onReqGranted() {
                    // Reaching this callback arms the fallback runnable.
                    countDownApp = false;
                    if (JkCore.getJkMainModule().hasNeedPermission(WelcomeActivity.this)) {
                        JkCore.getJkMainModule().getMobileInfo();
                    } else {
                        JkCore.getJkMainModule().requestPermission(WelcomeActivity.this);
                    }
                    checkUpdate();
                }

                @Override
                public void onReqDenied() {
                    countDownApp = false;
                    // Pairs with onResume: when the user returns from the settings screen, the
                    // permissions are requested again.
                    isSettingPermission = true;
                    Toast.makeText(WelcomeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                    Intent localIntent = new Intent();
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(localIntent);
                }
            });
        } else {
            countDownApp = false;
            JkCore.getJkMainModule().getMobileInfo();
            checkUpdate();
        }
    }

    /**
     * Sends the request body as JSON under an empty-string key, alongside an sppid value derived
     * from the request object. On ret_code "1" it stores server config and moves on to
     * permissions. Any other code is handed to NetActionHelper. A network failure or an
     * unparseable reply shows the exit dialog.
     */
    public final void checkVersion() {
        CheckVersionRequest request = new CheckVersionRequest();
        request.setPosition(0L);
        String postJson = new Gson().toJson(request);
        String apiName = SppidUtil.getSppid(request);
        WeakHashMap<String, String> sppidParams = new WeakHashMap<>();
        sppidParams.put("sppid", apiName);
        WeakHashMap<String, String> paramValues = new WeakHashMap<>();
        paramValues.put("", postJson);
        JkHttpProcessor.getInstance()
                .post(AppUrl.getHOST() + AppUrl.APP_CHECK_VERSION, sppidParams, paramValues, new IJkHttpCallback() {
                    @Override
                    public void onReqFailed(String errorMsg) {
                        JkLogUtils.i("TAG", "检查更新返回error: " + errorMsg);
                        showExitDialog("");
                    }

                    @Override
                    public void onReqSuccess(String response) {
                        try {
                            // Gson returns null for empty input and throws on malformed JSON; both
                            // cases fall through to the null check below.
                            mResponse = new Gson().fromJson(response, CheckVersionResponse.class);
                        } catch (JsonParseException e) {
                            mResponse = null;
                        }
                        if (mResponse == null) {
                            // Reuses the failure path, so an unreadable reply also ends in the
                            // exit dialog.
                            onReqFailed(response);
                            return;
                        }
                        JkLogUtils.i("TAG", "版本更新:" + mResponse.getRet_code());
                        if ("1".equals(mResponse.getRet_code())) {
                            // A blank AES key keeps the previously stored key, while the three
                            // URLs below are overwritten with whatever the reply holds.
                            if (!TextUtils.isEmpty(mResponse.getAes())) {
                                ConfigUtil.setAesKey(mResponse.getAes());
                            }
                            ConfigUtil.setPrivacyUrl(mResponse.getPrivacyurl());
                            ConfigUtil.setAgreementUrl(mResponse.getAgreementurl());
                            ConfigUtil.setAboutUsUrl(mResponse.getAboutUsUrl());
                            requestPermissions();
                        } else {
                            NetActionHelper.getInstance().action(WelcomeActivity.this, mResponse);
                        }
                    }
                });
    }

    /**
     * The fallback page is opened when the fallback flag is on and the user is not exempt. Only
     * the main-page path finishes this activity.
     */
    public final void navigateOnStart() {
        if (UserManager.getInstance().isFallbackOpen() && !UserManager.getInstance().isFallbackExempt()) {
            PageNavigator.getInstance().openFallbackPage(WelcomeActivity.this);
        } else {
            PageNavigator.getInstance().openMainPage(WelcomeActivity.this);
            finish();
        }
    }

    /**
     * 有定位权限时定位后登录，否则直接登录
     */
    @SuppressLint("MissingPermission")
    public final void startLocation() {
        // With either location permission granted, login waits for the location callback and then
        // stops location updates. Without them, it logs in at once with an empty address.
        String[] locPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        boolean have_locPermissions = JkCheckPermissionUtil.checkPermission(locPermissions);
        try {
            if (have_locPermissions) {
                // On success the address is stored in MyApplication as JSON and sent to login. On
                // failure login receives an empty string.
                XzLocationManager.INSTANCE.startLocation(this, (isSuccess, defaultInfo, address) -> {
                    if (isSuccess) {
                        if (address != null) {
                            String locationAddress = AddressUtil.toJson(address);
                            Log.d("TAG", "locationAddress = " + locationAddress);
                            MyApplication.mGPSLocationInfo = locationAddress;
                            login(locationAddress);
                        }
                    } else {
                        login("");
                    }
                    XzLocationManager.INSTANCE.stopLocation(WelcomeActivity.this);
                });
            } else {
                login("");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            login("");
        }
    }

    /**
     * A failed StartupCheck ends in the exit dialog. When isupdate is 1, location and login
     * continue only after the update dialog is dismissed. Otherwise they continue at once.
     */
    public final void checkUpdate() {
        if (StartupCheck.isPassed()) {
            if (mResponse != null) {
                if (mResponse.getIsupdate() == 1) {
                    UpdateDialog updateDialog = new UpdateDialog(this, mResponse);
                    updateDialog.setOnDismissListener(dialog -> {
                        //更新弹窗关闭后继续定位登录
                        startLocation();
                    });
                    // If the activity is already finishing, the dialog is not shown, so its
                    // dismiss listener and the login after it never run.
                    if (!isFinishing()) {
                        updateDialog.show();
                    }
                } else {
                    //无需更新，直接定位登录
                    startLocation();
                }
            }
        } else {
            showExitDialog("");
        }
    }

    /**
     * Collects device details and posts them in the same envelope format as checkVersion. On API
     * 23+ the IMEI is read only when READ_PHONE_STATE is granted; otherwise an empty string is
     * sent.
     */
    public final void login(String locationAddress) {
        String strImei = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                strImei = ImeiUtil.getImei();
            }
        } else {
            strImei = ImeiUtil.getImei();
        }
        UserLoginRequest request = new UserLoginRequest();
        // The address, even when empty, passes through ConfigUtil.encode twice before it is sent.
        request.setGps_info(ConfigUtil.encode(ConfigUtil.encode(locationAddress)));
        request.setSysver(OsUtil.getVersion());
        request.setImei(strImei);
        request.setMac(JkMacUtil.get().getMac());
        request.setAndroidid(JkPhoneUtils.readAndroidId());
        request.setNetworktype(NetworkTypeUtil.getNetworkType(AppGlobals.Companion.getApplication()));
        request.setOperator(JkPhoneUtils.getSimOperatorName());//获取运营商信息
        request.setMobilemode(JkPhoneUtils.getMobileModel());//手机型号
        request.setMobilebrand(JkPhoneUtils.getMobileBrand());//手机厂家名称
        request.setSim(JkPhoneUtils.getSimOperator());//运营商代码

        String postJson = new Gson().toJson(request);//最原始的json串
        String apiName = SppidUtil.getSppid(request);

        WeakHashMap<String, String> sppidParams = new WeakHashMap<>();
        sppidParams.put("sppid", apiName);
        WeakHashMap<String, String> paramValues = new WeakHashMap<>();
        paramValues.put("", postJson);

        JkHttpProcessor.getInstance()
                .post(AppUrl.getHOST() + AppUrl.APP_LOGIN_URL, sppidParams, paramValues, new IJkHttpCallback() {
                    @Override
                    public void onReqFailed(String errorMsg) {
                        showExitDialog("");
                    }

                    @Override
                    public void onReqSuccess(String response) {
                        JkLogUtils.i("TAG", "用户登录:" + response);
                        UserLoginResponse loginResponse;
                        try {
                            loginResponse = new Gson().fromJson(response, UserLoginResponse.class);
                        } catch (JsonParseException e) {
                            loginResponse = null;
                        }
                        // With a parsed reply and ret_code "1", jump selects the outcome: 1 opens
                        // a URL, 2 shows a notice, and any other value saves the login and
                        // navigates. Other codes go to NetActionHelper. A null reply shows a toast
                        // and opens the fallback page.
                        if (loginResponse != null) {
                            if ("1".equals(loginResponse.getRet_code())) {
                                // Guide settings are written only when isShowGuide is 1; otherwise
                                // MyApplication keeps its previous values. The + "" concatenation
                                // converts each value to a String.
                                if (loginResponse.getShareGuideItem() != null && 1 == loginResponse.getShareGuideItem().getIsShowGuide()) {
                                    MyApplication.showArticleListGuide = loginResponse.getShareGuideItem().getIsShowGuide();
                                    MyApplication.showArticleListGuideMaskTopPic = loginResponse.getShareGuideItem().getMaskTopPic() + "";
                                    MyApplication.showArticleListGuideMaskBottomPic = loginResponse.getShareGuideItem().getMaskBottomPic() + "";
                                    MyApplication.showArticleListGuideUserCenterPop = loginResponse.getShareGuideItem().getUserCenterPop() + "";
                                }
                                if (loginResponse.getUserupTypeinfo() != null) {
                                    MyApplication.mCityTypeId = loginResponse.getUserupTypeinfo().getTypeid();
                                    MyApplication.mCityTypeName = loginResponse.getUserupTypeinfo().getTypename();
                                }
                                MyApplication.feedback_desc = loginResponse.getFeedback_desc();
                                if (1 == loginResponse.getJump()) {
                                    //跳转指定链接
                                    PageNavigator.getInstance().openUrl(WelcomeActivity.this, loginResponse.getJumpurl() + "");
                                } else if (2 == loginResponse.getJump()) {
                                    //显示公告及重启倒计时
                                    countDownApp = true;
                                    noticeScroll.setVisibility(View.VISIBLE);
                                    titleView.setText(Html.fromHtml(loginResponse.getNoticeTitle()));
                                    contentView.setText(Html.fromHtml(loginResponse.getNoticeContent()));
                                    subtitleView.setText(Html.fromHtml(loginResponse.getNoticeSecondTitle()));
                                    countDown = loginResponse.getCountDown();
                                    // A countdown of zero or less leaves the restart button
                                    // hidden, so the notice offers no way to restart.
                                    if (countDown > 0) {
                                        restartButton.setVisibility(View.VISIBLE);
                                        // For a countDown of 90, the timer runs 90000 ms and ticks
                                        // every 1000 ms. Each tick passes the remaining whole
                                        // seconds, for example 89, to TimeUtil and keeps the
                                        // button disabled. onFinish enables it for the restart.
                                        timer = new CountDownTimer(countDown * 1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                if (restartButton != null) {
                                                    restartButton.setClickable(false);
                                                    restartButton.setEnabled(false);
                                                    restartButton.setText(TimeUtil.formatCountDown(millisUntilFinished / 1000) + "即可进入App");
                                                    restartButton.setTextColor(Color.parseColor("#999999"));
                                                    restartButton.setBackgroundResource(R.drawable.bg_count_down);
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (restartButton != null) {
                                                    restartButton.setClickable(true);
                                                    restartButton.setEnabled(true);
                                                    restartButton.setText("App已开放，点击重启");
                                                    restartButton.setTextColor(Color.parseColor("#FFFFFF"));
                                                    restartButton.setBackgroundResource(R.drawable.bg_restart);
                                                }
                                            }
                                        };
                                        timer.start();
                                    }
                                } else {
                                    // The login info and package name are stored before
                                    // navigateOnStart, which reads UserManager's fallback flags.
                                    UserManager.getInstance().saveLoginInfo(loginResponse);
                                    ConfigUtil.setPackageName(loginResponse.getPackageName());
                                    navigateOnStart();
                                }
                            } else {
                                NetActionHelper.getInstance().action(WelcomeActivity.this, loginResponse);
                            }
                        } else {
                            JkToastUtils.showCenterToast("登录失败:获取用户数据为空");
                            PageNavigator.getInstance().openFallbackPage(WelcomeActivity.this);
                        }
                    }
                });
    }

    /**
     * Sets countDownApp so the fallback cannot open another page while the dialog is up. Only the
     * dialog_ok button acts: it finishes the activity and ends the process with System.exit(0).
     * Nothing is shown if the activity is already finishing.
     */
    public final void showExitDialog(String msg) {
        countDownApp = true;
        if (!isFinishing()) {
            ExitDialog failDialog = new ExitDialog(this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewId = view.getId();
                    if (viewId == R.id.dialog_ok) {
                        finish();
                        System.exit(0);
                    }
                }
            });
            failDialog.show();
        }
    }
}
