/*
 * Login reply read by Gson. It holds nested guide and city-type objects, a jump mode with its URL,
 * and notice texts with a countdown. It also carries a package name and two fallback flags;
 * numbers the reply leaves out stay 0.
 */
package com.torrira.klf.net.response

class UserLoginResponse : BaseResponse() {
    var shareGuideItem: ShareGuideItem? = null
    var userupTypeinfo: UserupTypeinfo? = null
    var feedback_desc: String? = null
    var jump: Int = 0
    var jumpurl: String? = null
    var noticeTitle: String? = null
    var noticeContent: String? = null
    var noticeSecondTitle: String? = null
    var countDown: Long = 0
    var packageName: String? = null
    var fallbackOpen: Int = 0
    var fallbackExempt: Int = 0

    class ShareGuideItem {
        /**
         * Pins the Java getter to getIsShowGuide; for an is-prefixed property, Kotlin would
         * otherwise name the getter isShowGuide.
         */
        @get:JvmName("getIsShowGuide")
        var isShowGuide: Int = 0
        var maskTopPic: String? = null
        var maskBottomPic: String? = null
        var userCenterPop: String? = null
    }

    class UserupTypeinfo {
        var typeid: String? = null
        var typename: String? = null
    }
}
