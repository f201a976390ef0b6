/*
 * Outcome of a JkHttpProcessor POST, delivered on the main thread: either the body or an error
 * message.
 */
package com.zenreren.libnetwork.callback;

public interface IJkHttpCallback {

    void onReqFailed(String errorMsg);

    void onReqSuccess(String response);
}
