/*
 * Version-check request body; with the default position, Gson writes {"position":0}.
 */
package com.torrira.klf.net.request

class CheckVersionRequest {
    var position: Long = 0
}
