/*
 * Payment-limit notice with one button that shows a tip text. On confirm it dismisses and then
 * runs a ClickListener. Only the three-argument constructor builds the views.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class PayLimitDialog extends Dialog {
    private Activity activity;
    private Button sureButton;
    private TextView tipText;

    public PayLimitDialog(@NonNull Context context) {
        super(context);
    }

    public PayLimitDialog(@NonNull final Context context, int themeResId, final ClickListener listener) {
        super(context, themeResId);
        this.activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context, "whale_pay_limit_tip"));
        // Back can still cancel the dialog, which closes it without the listener.
        setCanceledOnTouchOutside(false);
        sureButton = (Button) findViewById(ResourceUtil.getId(activity, "pay_limit_sure"));
        tipText = (TextView) findViewById(ResourceUtil.getId(activity, "pay_limit_text"));

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, the reverse of the network and identify tips, which call the
                // listener first.
                PayLimitDialog.this.dismiss();
                listener.onClick();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Sets the message shown with the sure button. Needs the views from the three-argument
     * constructor.
     */
    public void setTips(String text) {
        tipText.setText(text);
    }
}
