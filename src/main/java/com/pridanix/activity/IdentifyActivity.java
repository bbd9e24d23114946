/*
 * Collects a real name and an id number and sends them with the session token to the profile
 * endpoint. On success it marks the user as identified in UserParam and moves to the identified
 * page. The commit button submits. The back key and both title-bar icons only open a leave dialog,
 * and only that dialog's click finishes the page.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.ClickListener;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class IdentifyActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText idEdit;
    private Button commitButton;

    @Override
    protected void setupLayout() {
        setContentView("whale_identify_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "identifytitle")));
    }

    @Override
    protected void findViews() {
        nameEdit = (EditText) findViewById(ResourceUtil.getId(this, "identify_name_edit"));
        idEdit = (EditText) findViewById(ResourceUtil.getId(this, "identify_id_edit"));
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "identify_commit"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIdentify();
            }
        });
        // One listener serves both icons, so back and close behave the same.
        View.OnClickListener leaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveTip();
            }
        };
        backView.setOnClickListener(leaveListener);
        closeView.setOnClickListener(leaveListener);
    }

    /**
     * Overrides the back key so that leaving always goes through the dialog instead of closing the
     * page at once.
     */
    @Override
    public void onBackPressed() {
        showLeaveTip();
    }

    private void showLeaveTip() {
        IdentifyTipDialog dialog = new IdentifyTipDialog(this, ResourceUtil.getStyleId(this, "whale_dialog"), new ClickListener() {
            @Override
            public void onClick() {
                IdentifyActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void submitIdentify() {
        final String realName = nameEdit.getText().toString();
        final String identity = idEdit.getText().toString();
        // Only an empty string is refused; a name made of spaces passes and goes to the server.
        if (realName.equals("")) {
            ToastUtil.showToast(this, "真实姓名不能为空");
            return;
        }
        if (identity.equals("")) {
            ToastUtil.showToast(this, "身份证不能为空");
            return;
        }
        // The sign is computed over every other parameter, so it must be put last; a field added
        // after it would not be covered.
        HashMap<String, Object> params = DeviceUtil.getBaseParams(this);
        params.put("token", UserParam.getToken());
        params.put("realname", realName);
        params.put("identity", identity);
        params.put("sign", DeviceUtil.getSign(params));
        HttpUtil.sendGetRequest(ApiUrls.profileUrl, params, new JsonCallback(this) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    // Code 0 records the result in UserParam, so the user center opens
                    // IdentifiedActivity next time, then replaces this page with it. Any other
                    // code shows the server's msg and keeps the form.
                    if (paramObject.getInt("code") == 0) {
                        UserParam.setHasRealIdentified(true);
                        UserParam.setIdentity(identity);
                        startActivity(new Intent(IdentifyActivity.this, IdentifiedActivity.class));
                        finish();
                    } else {
                        ToastUtil.showToast(IdentifyActivity.this, paramObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String errorMsg) {
            }
        });
    }
}
