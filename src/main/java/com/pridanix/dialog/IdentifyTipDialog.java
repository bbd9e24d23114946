/*
 * Confirmation dialog with two buttons. Confirm runs a ClickListener and then dismisses, while
 * cancel only dismisses. setTips writes the tip into the delete_account view. Only the
 * three-argument constructor builds the views.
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

public class IdentifyTipDialog extends Dialog {

    private Activity activity;
    private TextView cancelText;
    private TextView sureText;
    private TextView deleteAccountText;

    public IdentifyTipDialog(@NonNull Context context) {
        super(context);
    }

    public IdentifyTipDialog(@NonNull final Context context, int themeResId, final ClickListener listener) {
        super(context, themeResId);
        // The context must be an Activity for this cast and for the id lookups below.
        activity = (Activity) context;

        setContentView(ResourceUtil.getLayoutId(context, "whale_identify_tip_layout"));
        // Outside taps are ignored, but back still cancels the dialog without running the
        // listener.
        setCanceledOnTouchOutside(false);
        cancelText = (TextView) findViewById(ResourceUtil.getId(activity, "identify_tip_cancel"));
        sureText = (TextView) findViewById(ResourceUtil.getId(activity, "identify_tip_sure"));
        deleteAccountText = (TextView) findViewById(ResourceUtil.getId(activity, "delete_account"));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyTipDialog.this.dismiss();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, so the dialog is still showing while it
                // runs.
                listener.onClick();
                IdentifyTipDialog.this.dismiss();
            }
        });

        // Registered with an empty body, so dismissal has no side effect here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Needs the views from the three-argument constructor, or deleteAccountText is null.
     */
    public void setTips(String text) {
        deleteAccountText.setText(text);
    }
}
