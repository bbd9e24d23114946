/*
 * Dialog that shows a username and password and offers three actions: save a screenshot of it to
 * external storage, open the protocol screen, or continue. Continuing dismisses the dialog. When
 * UserParam.getNeedIdentify() returns 5, it also starts IdentifyActivity from the activity held by
 * User, with a from=register extra. Saving grabs the dialog window's drawing cache and writes it
 * as a PNG, named by the current time, under DCIM on external storage. If any step fails, the save
 * control is restored.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.ProtocalActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

public class SaveDialog extends Dialog {

    private Activity activity;
    private Button enterButton;
    private TextView usernameText;
    private TextView passwordText;
    private TextView saveText;
    private TextView protocolText;

    public SaveDialog(@NonNull Context context) {
        // Uses the whale_dialog style, resolved by name.
        this(context, ResourceUtil.getStyleId(context, "whale_dialog"));
    }

    public SaveDialog(@NonNull final Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity. It is used for id lookups, the toasts and starting the
        // protocol screen.
        this.activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context, "whale_save_layout"));
        setCanceledOnTouchOutside(false);

        enterButton = (Button) findViewById(ResourceUtil.getId(activity, "tip_enter"));
        saveText = (TextView) findViewById(ResourceUtil.getId(activity, "save"));
        protocolText = (TextView) findViewById(ResourceUtil.getId(activity, "protocal"));
        usernameText = (TextView) findViewById(ResourceUtil.getId(activity, "tip_username"));
        passwordText = (TextView) findViewById(ResourceUtil.getId(activity, "tip_pwd"));

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDialog.this.dismiss();
                // Any other value only dismisses. The identify screen starts from User's activity,
                // not from this dialog's activity.
                if (UserParam.getNeedIdentify() == 5) {
                    Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "register");
                    intent.putExtras(bundle);
                    User.getInstance().getActivity().startActivity(intent);
                }

            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled after the first tap so each dialog saves one screenshot. A failed save
                // restores the label and the button.
                saveText.setEnabled(false);
                saveText.setText("已保存");
                saveScreenshot();

            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the dialog's own activity without dismissing, so the dialog stays
                // showing.
                Intent intent = new Intent(activity, ProtocalActivity.class);
                activity.startActivity(intent);
            }
        });
    }


    /**
     * Returns the external storage root as a string. When storage is not mounted, the null branch
     * makes toString throw a NullPointerException, which saveScreenshot catches as a failed save.
     */
    private String getSdCardPath() {
        boolean exist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return (exist ? Environment.getExternalStorageDirectory() : null)
                .toString();
    }

    private void saveScreenshot() {
        // The decor view covers the whole dialog window, so the image includes the username and
        // password it shows.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        Bitmap screenshot = view.getDrawingCache();
        String screenShotName;
        String filePath;
        try {
            filePath = getSdCardPath() + "/DCIM/";
            File dirFile = new File(filePath);
            // The file name is epoch milliseconds plus .png. A save in the same millisecond as an
            // existing file reuses that path, and the stream overwrites it.
            screenShotName = filePath + System.currentTimeMillis() + ".png";
            File screenShotFile = new File(screenShotName);
            if (!dirFile.exists()) {// 判断文件夹是否存在
                // If the directory cannot be made, opening the stream below throws and the catch
                // reports the failure.
                dirFile.mkdirs();
            }
            if (!screenShotFile.exists()) {// 判断文件是否存在
                screenShotFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(screenShotFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            Toast.makeText(activity, "截屏文件已保存至" + filePath + "下", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            saveText.setEnabled(true);
            saveText.setText(ResourceUtil.getStringId(activity, "whale_save_btn"));
            Toast.makeText(activity, "截屏保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the two credential views. Needs the views built by the constructor.
     */
    public void setData(String username, String password) {
        usernameText.setText(username);
        passwordText.setText(password);
    }
}
