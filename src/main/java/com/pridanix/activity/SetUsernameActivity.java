/*
 * Screen that binds a username and password to the current account. submitBind validates three
 * inputs, builds a parameter map of credentials and device identifiers, signs it, and sends it as
 * a GET to ApiUrls.renameUrl. On a success reply it updates UserParam, writes the returned account
 * to account_table through saveAccount, and deletes the row for the id captured in initData
 * through deleteAccount. It then finishes or moves on, depending on the from extra. When
 * UserParam.getNeedIdentify() is 4, the back key is swallowed, and if the screen came from login
 * the back and close views are hidden too.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.dialog.ClickListener;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.sdk.User;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUsernameActivity extends BaseActivity {

    private String account;
    /**
     * Kept as a field because saveAccount writes this typed value into the password column instead
     * of taking it as a parameter.
     */
    private String pwd;
    private String pwdSure;
    /**
     * Id of the account current when the screen opened, read in initData; deleteAccount removes
     * the row with this id.
     */
    private String userId;

    /**
     * Inserts one row with binds in column order id, uid, username, token, nickname, isguest,
     * time, password, openid. The Object array must follow that column order, not the parameter
     * order, which puts openid before isguest. If the insert throws, an update of time, token and
     * password for the same id runs instead. A new helper is opened on
     * User.getInstance().getActivity() for each call.
     */
    private void saveAccount(String id, String uid, String username,
                             String token, String nickname, String openid, String isguest,
                             String time) {

        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance()
                .getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = "insert into " + "account_table" + "(" + "id" + ","
                    + "uid" + "," + "username" + "," + "token" + ","
                    + "nickname" + "," + "isguest" + "," + "time" + ","
                    + "password" + "," + "openid" + ") values(?,?,?,?,?,?,?,?,?)";
            Log.e("Login", "excuteSql:" + sql);
            db.execSQL(sql, new Object[]{id, uid, username, token, nickname, isguest, time, pwd, openid});
            Log.e("Login", "excuteSql:success");

        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
            // the row already exists, so refresh it instead
            String sql = "update " + "account_table" + " set " + "time" + " = ?,"
                    + "token" + "=?," + "password" + "=? where id = ?";
            // Binds time, token and password for the set clause, then id for the where clause.
            db.execSQL(sql, new Object[]{time, token, pwd, id});
        }
        db.close();
    }

    /**
     * Removes the account_table row whose id equals userId; when no row matches, the delete
     * changes nothing.
     */
    private void deleteAccount() {

        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance()
                .getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete from " + "account_table" + " where " + "id" + "=?";
        db.execSQL(sql, new Object[]{userId});
        db.close();
    }

    /**
     * Only the first failing check shows a message, in this order: empty username, empty password,
     * empty confirmation, mismatch, username format, password format. Both password fields are
     * sent as MD5 digests, and idfa always goes out empty.
     */
    private void submitBind() {

        account = accountEdit.getText().toString();
        pwd = pwdEdit.getText().toString();
        pwdSure = pwdSureEdit.getText().toString();
        if (account == null || account.equals("")) {
            ToastUtil.showToast(SetUsernameActivity.this, "请输入用户名");
        } else if (pwd == null || pwd.equals("")) {
            ToastUtil.showToast(SetUsernameActivity.this, "请输入密码");
        } else if (pwdSure == null || pwdSure.equals("")) {
            ToastUtil.showToast(SetUsernameActivity.this, "请再次输入密码");
        } else if (!pwdSure.equals(pwd)) {
            ToastUtil.showToast(SetUsernameActivity.this, "两次输入密码不一致");
        } else if (!DeviceUtil.isUserNameCorrect(account)) {
            ToastUtil.showToast(SetUsernameActivity.this, "账号格式不对");
        } else if (!DeviceUtil.isPwdCorrect(pwd)) {
            ToastUtil.showToast(SetUsernameActivity.this, "密码格式不对");
        } else {
            HashMap<String, Object> formParam = new HashMap<>();
            String productCode = UserParam.getProductCode();

            String model = DeviceUtil.getDeviceModel();
            String version = DeviceUtil.getDeviceVersion();
            // Model and OS version are Base64-encoded before sending, as the notes on the put
            // calls below require.
            String equipmentname = DeviceUtil.getBase64(model);
            String equipmentos = DeviceUtil.getBase64(version);

            formParam.put("product_code", productCode);
            // Time is sent as epoch milliseconds.
            formParam.put("time", System.currentTimeMillis());
            formParam.put("uniqueid", DeviceUtil.getImei(this));
            formParam.put("mac", DeviceUtil.getMac());
            formParam.put("idfa", "");
            formParam.put("oaid", DeviceUtil.getOaid(getApplicationContext()));
            formParam.put("open_id", account);
            formParam.put("password", DeviceUtil.getMD5(pwd));
            formParam.put("re_password", DeviceUtil.getMD5(pwdSure));
            formParam.put("source", "DEFAULT");
            formParam.put("token", UserParam.getToken());
            formParam.put("os", "android");
            formParam.put("equipmentname", equipmentname);//需要base64
            formParam.put("equipmentos", equipmentos);//需要base64
            formParam.put("version", "2.1.3");
            formParam.put("package_code", DeviceUtil.getChannel(this));
            formParam.put("uuid", DeviceUtil.getUuid(this));
            formParam.put("imei", DeviceUtil.getImei(this));
            formParam.put("androidid", DeviceUtil.getAndroidid(this));

            //签名
            String sign = DeviceUtil.getSign(formParam);
            // getSign sees the map with every other key already present, so any new parameter has
            // to be put before that call to be passed to it.
            formParam.put("sign", sign);
            HttpUtil.sendGetRequest(ApiUrls.renameUrl, formParam,
                    new JsonCallback(this) {

                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            Log.e("TAG", "loginsuccess-----------");
                            try {
                                int code = paramObject.getInt("code");
                                String msg = paramObject.getString("msg");
                                // Codes 0 and 5008 both take the success path; 5008 also shows msg
                                // in a NetworkTipDialog whose click listener does nothing. Any
                                // other code only toasts msg and leaves the screen open.
                                if (code == 0 || code == 5008) {
                                    if (code == 5008) {
                                        NetworkTipDialog networkTipDialog = new NetworkTipDialog(
                                                User.getInstance().getActivity(),
                                                ResourceUtil
                                                        .getStyleId(User.getInstance().getActivity(), "whale_dialog"),
                                                new ClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                    }
                                                });
                                        networkTipDialog.setTips(msg);
                                        networkTipDialog.show();
                                    }
                                    JSONObject dataObject = paramObject.getJSONObject("data");
                                    String uid = dataObject.getString("uid");
                                    String token = dataObject.getString("token");
                                    String nickname = dataObject.getString("nickname");
                                    String openid = dataObject.getString("open_id");
                                    // The local account key joins the open id and the source; for
                                    // example, open_id "abc" and source "DEFAULT" give
                                    // "abcDEFAULT". This key is stored in account_table and set on
                                    // UserParam.
                                    String id = openid + dataObject.getString("source");
                                    int isguest = dataObject.getInt("is_guest");
                                    String username;
                                    // Guests are shown by nickname, and other accounts by their
                                    // open id.
                                    if (isguest == 1) {
                                        username = nickname;
                                    } else {
                                        username = openid;
                                    }

                                    long time = System.currentTimeMillis();
                                    UserParam.setIsGuest(isguest);
                                    UserParam.setOpenid(openid);
                                    UserParam.setUserName(username);
                                    UserParam.setToken(token);
                                    // An enable-charge value of 2 becomes 1; other values are left
                                    // unchanged.
                                    if (UserParam.getEnableCharge() == 2) {
                                        UserParam.setEnableCharge(1);
                                    }
                                    // isguest and time become strings by concatenation with the
                                    // empty string, because saveAccount takes only String
                                    // arguments.
                                    saveAccount(id, uid, username, token, nickname,
                                            openid, "" + isguest, time + "");
                                    // This runs after saveAccount but before UserParam.setId, and
                                    // it deletes by the userId captured at start, not by the new
                                    // id.
                                    deleteAccount();
                                    UserParam.setId(id);
                                    ToastUtil.showToast(SetUsernameActivity.this, "绑定成功");
                                    // "identify" sets RESULT_OK for the caller, and "login" starts
                                    // IdentifyActivity with from=login. With any other value, or
                                    // none, the screen just finishes.
                                    String from = getIntent().getStringExtra("from");
                                    if (from != null && from.equals("identify")) {
                                        setResult(Activity.RESULT_OK);
                                    }
                                    if (from != null && from.equals("login")) {
                                        Intent intent = new Intent(SetUsernameActivity.this, IdentifyActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "login");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                    finish();

                                } else {
                                    ToastUtil.showToast(SetUsernameActivity.this, msg);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Empty, so this screen adds no handling of its own for a failed request.
                        @Override
                        public void callbackError(String msg) {

                        }
                    });
        }
    }

    @Override
    protected void setupLayout() {
        setContentView("whale_set_username_layout");
        titleText.setText(getString(ResourceUtil
                .getStringId(this, "setusername")));
    }

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText pwdSureEdit;
    private ImageView accountClearView;
    private ImageView pwdEyeView;
    private ImageView pwdSureEyeView;

    private Button commitButton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast so it does not stay on screen after the activity is gone.
        ToastUtil.cancelToast();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed whenever getNeedIdentify() is 4, whatever the from extra says;
        // otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (UserParam.getNeedIdentify() == 4) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes to UserCenterActivity, while the close view below only finishes and
                // returns to whatever lies beneath.
                Intent intent = new Intent(SetUsernameActivity.this, UserCenterActivity.class);
                startActivity(intent);
                finish();
            }

        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitBind();
            }

        });
        accountClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }

        });

        pwdEyeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle as the confirmation field's below, each with its own flag: plain
                // text when shown, password variation when hidden.
                if (!pwdVisible) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdVisible = true;
                    pwdEyeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_open"));
                } else {
                    pwdVisible = false;
                    pwdEyeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        pwdSureEyeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!pwdSureVisible) {
                    pwdSureEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdSureVisible = true;
                    pwdSureEyeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_open"));
                } else {
                    pwdSureVisible = false;
                    pwdSureEyeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_close"));
                    pwdSureEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }

    @Override
    protected void findViews() {
        accountEdit = findViewById(ResourceUtil.getId(this,
                "set_account_edit"));
        pwdEdit = findViewById(ResourceUtil.getId(this, "set_pwd_edit"));
        pwdSureEdit = findViewById(ResourceUtil.getId(this,
                "set_pwd_edit_sure"));
        accountClearView = findViewById(ResourceUtil.getId(this,
                "set_account_delete"));
        pwdEyeView = findViewById(ResourceUtil.getId(this, "set_pwd_see"));
        pwdSureEyeView = findViewById(ResourceUtil.getId(this, "set_see_sure"));
        commitButton = findViewById(ResourceUtil.getId(this, "set_commit"));
    }

    @Override
    protected void initData() {
        // Read here, before any reply overwrites UserParam's id in the success path, so that
        // deleteAccount still targets the earlier account.
        userId = UserParam.getId();
        // Both navigation views are hidden only when the value is 4 and the screen was opened with
        // from=login.
        if (UserParam.getNeedIdentify() == 4) {
            String from = getIntent().getStringExtra("from");
            if (from != null && from.equals("login")) {
                backView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both start false, so the first tap on either eye icon reveals its field.
     */
    private boolean pwdVisible = false;
    private boolean pwdSureVisible = false;
}
