// Stand-in for the ad-tracking SDK's GameReportHelper (not served here): logs what it is given.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    /**
     * Only logs, whereas the SDK's method sends a registration event to its reporting service.
     */
    public static void onEventRegister(String method, boolean success) {
        Log.i("GameReportHelper", "onEventRegister " + method + " " + success);
    }
}
