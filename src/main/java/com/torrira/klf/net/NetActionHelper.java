package com.torrira.klf.net;

import android.app.Activity;

import com.torrira.klf.net.response.BaseResponse;
import com.zenreren.libcommon.utils.JkToastUtils;

public class NetActionHelper {

    private static final NetActionHelper INSTANCE = new NetActionHelper();

    public static NetActionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Handles a response whose ret_code is not a success: the server's message is shown.
     */
    public void action(Activity activity, BaseResponse response) {
        JkToastUtils.showCenterToast(response.getRet_msg());
    }
}
