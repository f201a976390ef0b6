package com.zenreren.libcommon

import android.app.ActivityThread
import android.app.Application

class AppGlobals {
    companion object {
        /**
         * The running Application of this process.
         */
        fun getApplication(): Application = ActivityThread.currentApplication()
    }
}
