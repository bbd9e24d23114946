/*
 * Exit confirmation dialog that fills a layout resolved by name through ResourceUtil and sends its
 * buttons to two click listeners supplied by the caller. The four-argument constructor inflates
 * the views, sets the game text and wires the handlers. Each handler dismisses the dialog and then
 * passes the clicked view to its listener. setHidden swaps the two-button row for a single confirm
 * control. setInfo gives both confirm controls the same label, so either layout shows the same
 * text.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class ExitDialog extends Dialog {
    private Activity activity;
    private TextView cancelText;
    private TextView sureText;
    private TextView gameText;
    private TextView aloneSureText;
    private RelativeLayout buttonLayout;
    private View horizontalLine;
    private View.OnClickListener exitListener;
    private View.OnClickListener cancelListener;

    /**
     * Only sets the theme. It inflates no layout, so every view field stays null and setHidden and
     * setInfo need the other constructor.
     */
    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExitDialog(@NonNull Context context, final View.OnClickListener listener, final View.OnClickListener cancelListener, String game) {
        super(context, ResourceUtil.getStyleId(context, "whale_dialog"));
        this.exitListener = listener;
        this.cancelListener = cancelListener;
        // The context must be an Activity, or the cast throws ClassCastException. The activity is
        // used for every id lookup below.
        this.activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context, "whale_exit_layout"));
        // Back and outside taps do not close the dialog, so it ends through one of the buttons or
        // a dismiss from the caller.
        setCancelable(false);
        cancelText = (TextView) findViewById(ResourceUtil.getId(activity, "exit_cancel"));
        sureText = (TextView) findViewById(ResourceUtil.getId(activity, "exit_sure"));
        gameText = (TextView) findViewById(ResourceUtil.getId(activity, "exit_game"));

        aloneSureText = (TextView) findViewById(ResourceUtil.getId(activity, "alone_sure"));
        buttonLayout = (RelativeLayout) findViewById(ResourceUtil.getId(activity, "rl_btn"));
        horizontalLine = findViewById(ResourceUtil.getId(activity, "view_hor"));

        gameText.setText(game);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                listener.onClick(v);
            }
        });

        // The single confirm control runs the same exit listener as sureText, so hiding the button
        // row keeps the exit path.
        aloneSureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                listener.onClick(v);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                cancelListener.onClick(v);
            }
        });
    }

    /**
     * With true, shows the divider and the lone confirm control and removes the two-button row.
     * With false, nothing changes.
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            horizontalLine.setVisibility(View.VISIBLE);
            aloneSureText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The sure label goes to both confirm controls, so whichever layout setHidden chose shows it.
     */
    public void setInfo(String sureStr, String cancelStr, String gameStr) {
        sureText.setText(sureStr);
        aloneSureText.setText(sureStr);
        cancelText.setText(cancelStr);
        gameText.setText(gameStr);
    }
}
