/*
 * Lets a signed-in user change their password: three password fields each get an eye toggle that
 * flips their input type between masked and plain, and the commit button runs submitChange.
 * submitChange checks the input locally, builds a parameter map of device identifiers plus MD5
 * digests of the passwords, signs it, and sends it as a GET request. On a success code the
 * callback refreshes the session values held in UserParam, rewrites the matching row of the local
 * account table through updateLocalPassword, returns result code 2 to the caller and finishes.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private Button commitButton;
    /**
     * Visibility flags start false to match the masked fields. Each eye listener flips its flag
     * and sets the icon and input type from the new value, so a flag and its field stay in step
     * only while nothing else changes that field's input type.
     */
    private boolean newPwdVisible = false;
    private boolean surePwdVisible = false;
    private boolean oldPwdVisible = false;
    private ImageView newPwdSee;
    private ImageView surePwdSee;
    private ImageView oldPwdSee;

    /**
     * Rewrites time, token and password of the account_table row whose id matches, and changes
     * nothing if no row has that id. The id is the openId plus source key built in the success
     * callback. Values go in through bound placeholders, and the database is opened and closed on
     * every call.
     */
    private void updateLocalPassword(String id, String password, String token, String time) {
        SQLiteDatabase db = new AccountDbHelper(this).getReadableDatabase();
        db.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
                new Object[]{time, token, password, id});
        db.close();

    }

    @Override
    protected void setupLayout() {
        setContentView("whale_modify_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "whale_modify_pwd")));
        // Only the close control is hidden here; the back control stays visible and is wired in
        // bindListeners.
        closeView.setVisibility(View.GONE);

    }

    @Override
    protected void findViews() {
        oldPwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "old_pwd_edit"));
        newPwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "new_pwd_edit"));
        surePwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "sure_pwd_edit"));
        newPwdSee = (ImageView) findViewById(ResourceUtil.getId(this, "new_pwd_see"));
        surePwdSee = (ImageView) findViewById(ResourceUtil.getId(this, "sure_pwd_see"));
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "modify_commit"));
        oldPwdSee = (ImageView) findViewById(ResourceUtil.getId(this, "old_pwd_see"));

    }

    @Override
    protected void bindListeners() {
        Log.e("ModifyActivity", "------------setListener");

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("ModifyActivity", "------------back onClick");
                // Back opens UserCenterActivity explicitly and then finishes, instead of just
                // popping this screen.
                Intent intent = new Intent(ModifyActivity.this, UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
        newPwdSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newPwdVisible) {
                    newPwdVisible = true;
                    newPwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_open"));
                    // Plain TYPE_CLASS_TEXT shows the characters, and adding
                    // TYPE_TEXT_VARIATION_PASSWORD in the else branch masks them again.
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwdVisible = false;
                    newPwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_close"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });
        oldPwdSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the new-password field, applied to the old-password field with
                // its own flag and icon.
                if (!oldPwdVisible) {
                    oldPwdVisible = true;
                    oldPwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_open"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPwdVisible = false;
                    oldPwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_close"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });

        surePwdSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!surePwdVisible) {
                    surePwdVisible = true;
                    surePwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_open"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    surePwdVisible = false;
                    surePwdSee.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this, "qg_eye_close"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });


    }

    @Override
    protected void initData() {

    }

    private void submitChange() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String surePwd = surePwdEdit.getText().toString();
        // Checks run in a fixed order and stop at the first failure with a toast: old, new and
        // confirm must be non-empty, new must differ from old, and new must pass
        // DeviceUtil.isPwdCorrect. Nothing is sent until all of them pass.
        if (oldPwd == null || oldPwd.equals("")) {
            ToastUtil.showToast(this, "请输入旧密码");
            return;
        }
        if (newPwd == null || newPwd.equals("")) {
            ToastUtil.showToast(this, "请输入新密码");
            return;
        }
        if (surePwd == null || surePwd.equals("")) {
            ToastUtil.showToast(this, "请输入确认密码");
            return;
        }
        if (oldPwd.equals(newPwd)) {
            ToastUtil.showToast(this, "新旧密码不能一致");
            return;
        }
        if (!DeviceUtil.isPwdCorrect(newPwd)) {
            ToastUtil.showToast(this, "新密码格式不对");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        String productCode = UserParam.getProductCode();
        //设备相关
        String equipmentName = DeviceUtil.getDeviceModel();
        // Device model and OS version are Base64-encoded through DeviceUtil before they go into
        // the map.
        equipmentName = DeviceUtil.getBase64(equipmentName);
        String equipmentOs = DeviceUtil.getDeviceVersion();
        equipmentOs = DeviceUtil.getBase64(equipmentOs);

        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", DeviceUtil.getImei(this));
        params.put("mac", DeviceUtil.getMac());
        params.put("idfa", "");
        // Passwords are sent only as DeviceUtil.getMD5 digests: the old one under password, and
        // the new one and the confirmation under their own keys.
        params.put("password", DeviceUtil.getMD5(oldPwd));
        params.put("new_password", DeviceUtil.getMD5(newPwd));
        params.put("re_password", DeviceUtil.getMD5(surePwd));
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("equipmentname", equipmentName);
        params.put("equipmentos", equipmentOs);
        params.put("version", "2.1.3");
        params.put("package_code", DeviceUtil.getChannel(this));
        params.put("uuid", DeviceUtil.getUuid(this));
        params.put("imei", DeviceUtil.getImei(this));
        params.put("oaid", DeviceUtil.getOaid(getApplicationContext()));
        params.put("androidid", DeviceUtil.getAndroidid(this));

        // 获取签名值
        String sign = DeviceUtil.getSign(params);
        // The sign is computed over the map as it stands at this point, so every other parameter
        // must be put before this line. Anything added afterwards would go out unsigned, and the
        // sign key itself is added last.
        params.put("sign", sign);
        HttpUtil.sendGetRequest(ApiUrls.changePasswordUrl, params, new JsonCallback(this) {
            @Override
            public void callbackError(String error) {
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.e("TAG", "loginsuccess-----------");
                try {
                    // Code 0 is the only success path. Any other code shows the server's msg and
                    // leaves the screen open.
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");
                    if (code == 0) {
                        JSONObject jsonObject = paramObject.getJSONObject("data");
                        // All five data fields are read before any UserParam setter runs. A
                        // missing field therefore throws JSONException into the catch below and
                        // leaves the session values untouched.
                        String uid = jsonObject.getString("uid");
                        String token = jsonObject.getString("token");
                        String nickName = jsonObject.getString("nickname");
                        String openId = jsonObject.getString("open_id");
                        String source = jsonObject.getString("source");
                        // The local account key is openId followed by source, for example openId
                        // "u42" and source "phone" give "u42phone". updateLocalPassword matches on
                        // this same string.
                        String id = openId + source;
                        UserParam.setOpenid(openId);
                        UserParam.setId(id);
                        UserParam.setSource(source);
                        String loginTime = "" + System.currentTimeMillis();
                        UserParam.setUid(uid);
                        UserParam.setUserName(openId);
                        UserParam.setToken(token);
                        // The stored password is surePwd as typed, not the digest sent to the
                        // server. It is written together with the new token and a fresh
                        // millisecond timestamp as text.
                        updateLocalPassword(id, surePwd, token, loginTime);
                        ToastUtil.showToast(ModifyActivity.this, "修改成功");
                        Intent intent = new Intent();
                        // Result code 2 with an empty intent is set only on this success path,
                        // just before the screen closes.
                        setResult(2, intent);
                        ModifyActivity.this.finish();
                    } else {
                        ToastUtil.showToast(ModifyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        });

    }


}
