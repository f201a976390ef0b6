/*
 * Base for the app's activities. onCreate sets the layout that a subclass names, then calls the
 * subclass hook. Permission results go to JkCheckPermissionUtil so that its pending callback can
 * fire.
 */
package com.torrira.klf.base;

import android.app.Activity;
import android.os.Bundle;

import com.zenreren.libcommon.permission.JkCheckPermissionUtil;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onLayoutView());
        // Runs after setContentView, so subclasses can look up their views here.
        onCreateAfter(savedInstanceState);
    }

    public abstract int onLayoutView();

    public abstract void onCreateAfter(Bundle savedInstanceState);

    public void initStatusBar(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JkCheckPermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
    }
}
