// Stand-in for the ad-tracking SDK's AppLog (not served here): logs what it is given.
package com.bytedance.applog;

import android.util.Log;

public class AppLog {
    /**
     * Only logs, whereas the SDK's method sets the user id that its later event reports carry.
     */
    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "setUserUniqueID " + id);
    }
}
