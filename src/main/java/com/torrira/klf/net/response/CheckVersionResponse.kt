/*
 * Version-check reply: the AES key, three page URLs, and an update flag with its download URL.
 */
package com.torrira.klf.net.response

class CheckVersionResponse : BaseResponse() {
    var aes: String? = null
    var privacyurl: String? = null
    var agreementurl: String? = null
    var aboutUsUrl: String? = null
    var isupdate: Int = 0
    var downloadurl: String? = null
}
