// Stand-in for the tracking service's entry (the real tracking SDK isn't served here): it logs
// the events it is given and answers a callback at once as sent (stat 1).
package com.tracking.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tracking.Util.CustomCallback;

public class TrackingEntry {
    private static final String TAG = "TrackingEntry";
    private static TrackingEntry instance;

    public static synchronized TrackingEntry getInstance() {
        if (instance == null) {
            instance = new TrackingEntry();
        }
        return instance;
    }

    /**
     * The host's channel: the TRACKING_CHANNEL meta-data of its manifest, "" when it has none.
     */
    public String getSubPackageChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.get("TRACKING_CHANNEL") == null ? "" : String.valueOf(metaData.get("TRACKING_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void customEvent(Context context, String uid, String name, String json) {
        Log.i(TAG, "customEvent uid=" + uid + " name=" + name + " json=" + json);
    }

    public void customEvent(Context context, String uid, String name, String json, CustomCallback callback) {
        customEvent(context, uid, name, json);
        callback.onSuccess(1, "sent");
    }

    public void regist(Context context, String uid) {
        Log.i(TAG, "regist uid=" + uid);
    }

    public void login(Context context, String uid) {
        Log.i(TAG, "login uid=" + uid);
    }
}
