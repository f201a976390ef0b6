/*
 * Holds process-wide values in public static fields that other code writes and reads directly.
 * Nothing here resets them, so they keep their last value across activities.
 */
package com.torrira.klf.base;

import android.app.Application;

public class MyApplication extends Application {

    public static String mGPSLocationInfo = "";
    public static int showArticleListGuide;
    public static String showArticleListGuideMaskTopPic;
    public static String showArticleListGuideMaskBottomPic;
    public static String showArticleListGuideUserCenterPop;
    public static String mCityTypeId;
    public static String mCityTypeName;
    public static String feedback_desc;
}
