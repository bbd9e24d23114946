/*
 * Notice dialog with one button that shows a tip text. On confirm it runs a ClickListener and then
 * dismisses. Only the three-argument constructor inflates the layout and finds the views.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class NetworkTipDialog extends Dialog {
    private Activity activity;
    private TextView sureText;
    private TextView tipText;

    public NetworkTipDialog(@NonNull Context context) {
        super(context);
    }

    public NetworkTipDialog(@NonNull final Context context, int themeResId, final ClickListener listener) {
        super(context, themeResId);
        this.activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context, "whale_network_tip"));
        // Outside taps do not close it, but back still can, which skips the listener.
        setCanceledOnTouchOutside(false);
        sureText = (TextView) findViewById(ResourceUtil.getId(activity, "network_sure"));
        tipText = (TextView) findViewById(ResourceUtil.getId(activity, "net_tip"));

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener first, then dismissal.
                listener.onClick();
                NetworkTipDialog.this.dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Needs the views from the three-argument constructor.
     */
    public void setTips(String text) {
        tipText.setText(text);
    }

}
