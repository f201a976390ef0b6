/*
 * Sends form-encoded POSTs through HttpURLConnection, starting one new thread per call. The thread
 * sets headers, writes the form body and reads the status, and reads the body only for a 2xx
 * status. A Handler on the main looper then calls back. onReqSuccess gets that body, and
 * onReqFailed gets either "HTTP <code>" or the I/O exception's message.
 */
package com.zenreren.libnetwork.processor.impl;

import android.os.Handler;
import android.os.Looper;

import com.zenreren.libnetwork.callback.IJkHttpCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JkHttpProcessor {

    private static final JkHttpProcessor INSTANCE = new JkHttpProcessor();
    /**
     * Bound to the main looper, so callbacks run there whichever thread called post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static JkHttpProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs off the main thread: headers become request headers, params the form body, where an
     * entry with an empty key is sent as its value alone. The callback runs on the main thread.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, IJkHttpCallback callback) {
        // Each call gets its own thread, so post returns at once and never blocks the caller.
        new Thread(() -> {
            String body = null;
            String error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set before the caller's headers, so a caller header with the same name replaces
                // it.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // An empty key appends its value raw and unencoded, letting a caller pass a
                    // ready-made body: {"": "a=1&b=2"} sends a=1&b=2.
                    if (!param.getKey().isEmpty()) {
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                        form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    } else {
                        form.append(param.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Set for every status but used only when no body was read; a 404, for example,
                // reports "HTTP 404".
                error = "HTTP " + code;
                // Integer division maps every status from 200 to 299 to 2.
                if (code / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            } catch (IOException e) {
                // getMessage may be null, and String.valueOf turns that into the text "null".
                error = String.valueOf(e.getMessage());
            }
            // Copied into effectively final locals so that the main-thread lambda can capture
            // them.
            String result = body;
            String errorMsg = error;
            mainHandler.post(() -> {
                // A 2xx reply with an empty body still succeeds, passing "".
                if (result != null) {
                    callback.onReqSuccess(result);
                } else {
                    callback.onReqFailed(errorMsg);
                }
            });
        }).start();
    }
}
