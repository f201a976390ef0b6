/*
 * Login request body of device and location fields. Each stays null until set, and Gson leaves
 * null fields out by default.
 */
package com.torrira.klf.net.request

class UserLoginRequest {
    var gps_info: String? = null
    var sysver: String? = null
    var imei: String? = null
    var mac: String? = null
    var androidid: String? = null
    var networktype: String? = null
    var operator: String? = null
    var mobilemode: String? = null
    var mobilebrand: String? = null
    var sim: String? = null
}
