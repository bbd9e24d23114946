/*
 * Notice dialog whose text is a template with a %available placeholder, filled by the time passed
 * to setTime. Its button dismisses the dialog in every case. When the stored time is the string
 * "0", the button also finishes the activity held by User. setInfo must be called before setTime,
 * and setTime before the button is tapped, because each step reads a field the earlier one sets.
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

import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

public class ValidTimeDialog extends Dialog {

    private Activity activity;
    private TextView infoText;
    private Button sureButton;
    /**
     * Raw text from setInfo, kept so setTime can substitute into it.
     */
    private String infoTemplate;
    /**
     * The last time given to setTime. The button compares it with "0".
     */
    private String validTime;

    public ValidTimeDialog(@NonNull Context context) {
        this(context, ResourceUtil.getStyleId(context, "whale_dialog"));
    }

    public ValidTimeDialog(@NonNull final Context context, int themeResId) {
        super(context, themeResId);

        this.activity = (Activity) context;

        setContentView(ResourceUtil.getLayoutId(context, "whale_login_validtime_tip"));
        setCanceledOnTouchOutside(false);
        infoText = (TextView) findViewById(ResourceUtil.getId(activity, "info_text"));
        sureButton = (Button) findViewById(ResourceUtil.getId(activity, "valid_sure"));

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact string comparison, so "00" or " 0" only dismiss and do not finish the
                // activity.
                if (validTime.equals("0")) {

                    ValidTimeDialog.this.dismiss();
                    // Finishes User's activity, which need not be the one that owns this dialog.
                    User.getInstance().getActivity().finish();

                } else {
                    ValidTimeDialog.this.dismiss();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Shows the template without substitution until setTime is called.
     */
    public void setInfo(String text) {
        infoTemplate = text;
        infoText.setText(text);
    }

    public void setTime(String time) {
        // Every occurrence is replaced. For example, "Valid for %available days" with "3" gives
        // "Valid for 3 days".
        String info = infoTemplate.replace("%available",time);
        infoText.setText(info);
        validTime = time;

    }
}
