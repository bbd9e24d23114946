// Stand-in for the ad-tracking SDK's GDTAction (not served here): logs what it is given.
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {
    /**
     * Only logs, whereas the SDK's method reports the action to its ad service.
     */
    public static void logAction(String action) {
        Log.i("GDTAction", "logAction " + action);
    }
}
