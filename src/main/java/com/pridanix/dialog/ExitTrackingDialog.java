/*
 * Exit confirmation dialog that, on confirm, reports an exit event with the current time to the
 * tracking SDK and waits behind a spinner for its callback. The callback sets Sdk.isStop,
 * dismisses the dialog and posts a message to ExitHandler. The handler then closes the spinner and
 * tells the exit notifier. The views, spinner and handler are static, so every instance shares
 * them, and each dialog built with the two-argument constructor replaces them. Any dismissal sets
 * Sdk.exitDialogDismissed.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tracking.Util.CustomCallback;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResourceUtil;
import com.pridanix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitTrackingDialog extends Dialog {

    private Activity activity;
    /**
     * Static so the static ExitHandler can reach it. A later instance overwrites it.
     */
    private static TextView cancelText;
    private static TextView sureText;
    protected static LoadingDialog loadingDialog;
    private static ExitHandler exitHandler;

    /**
     * Created without a Looper, so it handles messages on the thread that built the dialog, and
     * the tracking callback can hand work back to that thread.
     */
    static class ExitHandler extends Handler{

        /**
         * Weak, so a pending message does not keep the activity alive. A cleared reference drops
         * the message.
         */
        WeakReference<Activity> activityRef;

        public ExitHandler(Activity activity){
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg){
            if (activityRef == null || activityRef.get() == null){
                return;
            }
            // Message 1 follows a status of 1 from the tracking call. Message 2 follows any other
            // status or an error.
            switch (msg.what){
                case 1:
                    // When the activity is finishing, only the spinner is closed and the notifier
                    // is not called.
                    if (activityRef.get().isFinishing()){
                        loadingDialog.dismiss();
                        break;
                    }
                    // Only this path re-enables the confirm control. Message 2 leaves it disabled.
                    sureText.setEnabled(true);
                    loadingDialog.dismiss();
                    PridaNix.getInstance().getExitNotifier().onSuccess();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    PridaNix.getInstance().getExitNotifier().onSuccess();

            }
        }
    }
    /**
     * Sets up no views, handler or spinner, so the static fields keep whatever an earlier instance
     * set.
     */
    public ExitTrackingDialog(@NonNull Context context) {
        super(context);
    }

    public ExitTrackingDialog(@NonNull final Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        // Replaces the shared handler, so a callback from an earlier dialog's pending event also
        // reaches this handler.
        exitHandler = new ExitHandler(activity);
        setContentView(ResourceUtil.getLayoutId(context, "whale_exit_layout"));
        setCanceledOnTouchOutside(false);

        cancelText = (TextView) findViewById(ResourceUtil.getId(activity, "exit_cancel"));
        sureText = (TextView) findViewById(ResourceUtil.getId(activity, "exit_sure"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitTrackingDialog.this.dismiss();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot send another event while one is pending.
                sureText.setEnabled(false);
                JSONObject json = new JSONObject();
                try {
                    // The time is sent as a decimal string of epoch milliseconds.
                    json.put("exittime", "" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.show();
                // A null uid is sent as an empty string.
                TrackingEntry.getInstance().customEvent(context, UserParam.getUid() == null ? "" : UserParam.getUid(), "exit", json.toString(), new CustomCallback() {
                    @Override
                    public void onError(int err, String place) {
                        // An error takes the same message 2 path as a non-1 status, so the
                        // notifier still gets onSuccess.
                        exitHandler.sendEmptyMessage(2);
                        Sdk.isStop = true;
                        ExitTrackingDialog.this.dismiss();
                    }

                    @Override
                    public void onSuccess(int stat, String result) {
                        // Only a status of 1 takes the path that can re-enable the confirm
                        // control.
                        if (stat == 1) {
                            exitHandler.sendEmptyMessage(1);
                        } else {
                            exitHandler.sendEmptyMessage(2);
                        }
                        Sdk.isStop = true;
                        ExitTrackingDialog.this.dismiss();

                    }
                });
            }
        });

        // Runs on every dismissal, including the cancel button and both tracking callbacks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Sdk.exitDialogDismissed = true;
            }
        });

        loadingDialog = new LoadingDialog(activity, true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        // The user cannot cancel the spinner, so only the handler's dismiss closes it.
        loadingDialog.setCancelable(false);


    }
}
