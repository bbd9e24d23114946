/*
 * Keeps the last toast in a static field, so each new message cancels the one still on screen
 * instead of queuing after it.
 */
package com.pridanix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the one showing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        cancelToast();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
