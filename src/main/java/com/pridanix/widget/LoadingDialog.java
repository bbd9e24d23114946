/*
 * A progress dialog with a fixed message. The constructor flag decides, per instance, whether a
 * touch outside dismisses it.
 */
package com.pridanix.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog; the flag says whether a touch outside closes it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, boolean cancelOnTouchOutside) {
        super(context);
        setMessage("加载中...");
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
