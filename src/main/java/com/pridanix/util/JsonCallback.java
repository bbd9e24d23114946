/*
 * Exactly one of the two methods runs for each HttpUtil request. The stored context is there for
 * subclasses to use.
 */
package com.pridanix.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * The answer of an HttpUtil request, handed over on the main thread.
 */
public abstract class JsonCallback {
    protected Context context;

    public JsonCallback(Context context) {
        this.context = context;
    }

    public abstract void callbackSuccess(JSONObject paramObject);

    public abstract void callbackError(String errorMsg);
}
