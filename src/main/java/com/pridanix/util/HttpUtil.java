/*
 * Runs each GET on a new background thread and hands exactly one outcome to the callback on the
 * main thread. The outcome is the parsed JSON object on HTTP 200, or an error message for any
 * other status, a network failure or a body that is not JSON. Parameters are URL-encoded into the
 * query in the map's iteration order. The base URL can be redirected through a system property
 * that is read at request time.
 */
package com.pridanix.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GET requests to the account server. The system property pridanix.server (e.g.
 * http://127.0.0.1:8080), when set, replaces the scheme and host of every request URL.
 */
public class HttpUtil {
    public static void sendGetRequest(final String url, final HashMap<String, Object> params, final JsonCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder query = new StringBuilder();
                    // Values become text through String.valueOf, so a null value is sent as the
                    // text null.
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    String server = System.getProperty("pridanix.server");
                    // getFile keeps the path and any query of url. So a server value S and a url
                    // whose path is /api/login give S followed by /api/login.
                    String target = server == null ? url : server + new URL(url).getFile();
                    HttpURLConnection connection = (HttpURLConnection) new URL(target + query).openConnection();
                    // Both limits are 10 seconds. A timeout surfaces as an exception and so
                    // reaches callbackError.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200, including other 2xx codes, goes to callbackError
                    // with text such as HTTP 500.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // A body that is not a JSON object, such as a JSON array or an HTML error
                    // page, throws here and is reported as an error.
                    final JSONObject answer = new JSONObject(out.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callbackSuccess(answer);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null exception message reaches the callback as the text null,
                            // never as a null reference.
                            callback.callbackError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
