/*
 * Response fields common to every response. The class is open so each response can extend it;
 * ret_code is a string, not a number.
 */
package com.torrira.klf.net.response

open class BaseResponse {
    var ret_code: String? = null
    var ret_msg: String? = null
}
