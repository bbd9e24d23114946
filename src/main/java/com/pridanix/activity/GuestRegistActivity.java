/*
 * Collects account, password, confirmation, real name and ID number, validates them locally, then
 * follows one of two paths chosen by the "from" extra. With "rename" it signs a request of device
 * and user fields and sends it to the rename endpoint. On success it updates UserParam, replaces
 * the stored account row in the local SQLite table and may show a play-time dialog. Any other
 * value hands the input to DefaultLogin as a registration. onCreate reads the from and forbid
 * extras, initData adapts the title and visible parts to the path, and forbidMode decides what the
 * back key does.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.ClickListener;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.login.DefaultLogin;
import com.pridanix.login.LoginBase;
import com.pridanix.sdk.User;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestRegistActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registButton;
    /**
     * Kept as fields because saveAccount writes the password field into the stored row rather than
     * taking it as a parameter.
     */
    private String account,password,realName,identity;
    private EditText surePasswordEdit;
    private String surePassword;
    private EditText realNameEdit;
    private EditText idEdit;
    private TextView protocalText;
    private TextView guestTipText;
    private LinearLayout container;
    /**
     * Path selector read from the launching intent. "rename" selects the server rename flow;
     * anything else, including the default empty string, selects registration.
     */
    String from;
    /**
     * Back-key mode from the "forbid" extra: 1 allows normal back, 2 returns to LoginActivity, and
     * any other value ignores back.
     */
    int forbidMode;
    /**
     * Track whether each password field currently shows plain text; the eye icons toggle them.
     */
    private boolean passwordVisible = false;
    private boolean sureVisible = false;
    private ImageView seeImage;
    private ImageView sureSeeImage;

    /**
     * Tries an insert first. If the insert throws for any reason, such as a constraint failure, it
     * updates time, token and password on the row with the same id instead. The password written
     * is the activity's field, not a parameter.
     */
    private void saveAccount(String id,String uid,String username,String token,String nickname,String openid,String isguest,String time){
        AccountDbHelper helper = new AccountDbHelper( User.getInstance().getActivity());
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid) values(?,?,?,?,?,?,?,?,?)";
        Log.e("Login","excuteSql:"+sql);
        try {
            // The array follows the column list, so openid goes last even though it is the sixth
            // parameter.
            db.execSQL(sql, new Object[]{id, uid, username, token, nickname, isguest, time, password, openid});
            Log.e("Login","excuteSql:"+"success");
        }catch (Exception e){
            Log.e("Login","excuteSql:"+"fail");
            db.execSQL("update account_table set time = ?,token=?,password=? where id = ?", new Object[]{time, token, password, id});
        }
        db.close();
    }

    /**
     * Reads every field fresh from the views on each submit. The checks run in order and only the
     * first failure is shown as a toast: the five empty-field checks, then account and password
     * format via DeviceUtil, then password equality. Only input that passes all of them reaches a
     * network or login call.
     */
    private void submitRegist(){
        account = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();
        surePassword = surePasswordEdit.getText().toString();
        realName = realNameEdit.getText().toString();
        identity = idEdit.getText().toString();
        if(account == null||account.equals("")){
            ToastUtil.showToast(this,"账号不能为空");
        }else if(password == null||password.equals("")){
            ToastUtil.showToast(this,"密码不能为空");
        }else if(surePassword == null||surePassword.equals("")){
            ToastUtil.showToast(this,"确认密码不能为空");
        }else if(realName == null||realName.equals("")){
            ToastUtil.showToast(this,"真实姓名不能为空");
        }else if(identity == null||identity.equals("")){
            ToastUtil.showToast(this,"身份证不能为空");
        }else if(!DeviceUtil.isUserNameCorrect(account)){
            ToastUtil.showToast(this,"账号格式不对");
        }else if(!DeviceUtil.isPwdCorrect(password)){
            ToastUtil.showToast(this,"密码格式不对");
        }else if(!password.equals(surePassword)){
            ToastUtil.showToast(this,"密码与确认密码不一致");
        }else{
            if(from.equals("rename")){
                HashMap<String, Object> paramsMap = new HashMap<>();
                String productCode = UserParam.getProductCode();
                String equipmentname = DeviceUtil.getBase64(DeviceUtil.getDeviceModel());
                String equipmentos = DeviceUtil.getBase64(DeviceUtil.getDeviceVersion());
                paramsMap.put("product_code", productCode);
                // The timestamp in milliseconds is part of the map that getSign covers, so it has
                // to be added before the sign entry.
                paramsMap.put("time", System.currentTimeMillis());
                paramsMap.put("uniqueid", DeviceUtil.getImei(this));
                paramsMap.put("mac", DeviceUtil.getMac());
                paramsMap.put("idfa", "");
                paramsMap.put("oaid", DeviceUtil.getOaid(getApplicationContext()));
                paramsMap.put("identity", identity);
                paramsMap.put("realname",realName);
                paramsMap.put("open_id", account);
                // Both passwords are sent as MD5 hashes from DeviceUtil; the plain text is not put
                // into this map.
                paramsMap.put("password", DeviceUtil.getMD5(password));
                paramsMap.put("re_password", DeviceUtil.getMD5(surePassword));
                paramsMap.put("source", "DEFAULT");
                paramsMap.put("token", UserParam.getToken());
                paramsMap.put("os", "android");
                paramsMap.put("equipmentname", equipmentname);
                paramsMap.put("equipmentos", equipmentos);
                paramsMap.put("version", "2.1.3");
                paramsMap.put("package_code", DeviceUtil.getChannel(this));
                paramsMap.put("uuid", DeviceUtil.getUuid(this));
                paramsMap.put("imei", DeviceUtil.getImei(this));
                paramsMap.put("androidid", DeviceUtil.getAndroidid(this));
                // sign is computed last over the map as it stands at this point. Every other entry
                // must be added above this line, because an entry added afterwards would not be
                // covered.
                paramsMap.put("sign", DeviceUtil.getSign(paramsMap));

                HttpUtil.sendGetRequest(ApiUrls.renameUrl, paramsMap, new JsonCallback(this) {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        Log.e("TAG","loginsuccess-----------");
                        try {
                            int code = paramObject.getInt("code");
                            String msg = paramObject.getString("msg");
                            // Codes 0 and 5008 both count as success and run the same update. 5008
                            // also shows the server's msg in a tip dialog whose button adds no
                            // action.
                            if (code == 0 ||code == 5008) {
                                if(code == 5008){
                                    NetworkTipDialog dialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(),"whale_dialog"), new ClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });
                                    dialog.setTips(msg);
                                    dialog.show();
                                }
                                JSONObject dataObject = paramObject.getJSONObject("data");
                                String uid = dataObject.getString("uid");
                                String token = dataObject.getString("token");
                                String nickName = dataObject.getString("nickname");
                                String open_id = dataObject.getString("open_id");
                                // The local account id is open_id followed by source. For example,
                                // open_id "abc" with source "DEFAULT" gives "abcDEFAULT".
                                // saveAccount and deleteAccount key rows by this id.
                                String id = open_id+dataObject.getString("source");
                                // This identity comes from the response and shadows the field. The
                                // field holding the typed ID number is what goes into UserParam
                                // below; this local value is only used for the youngster check.
                                String identity = dataObject.getString("identity");
                                String realname = dataObject.getString("realname");
                                int isGuest = dataObject.getInt("is_guest");
                                // Guests are shown by nickname, others by open_id.
                                String userName = isGuest == 1?nickName:open_id;
                                String time = ""+System.currentTimeMillis();
                                UserParam.setIsGuest(isGuest);
                                UserParam.setOpenid(open_id);
                                UserParam.setUserName(userName);
                                UserParam.setToken(token);
                                UserParam.setIdentity(GuestRegistActivity.this.identity);
                                UserParam.setHasRealIdentified(true);
                                // An enable-charge value of 2 is switched to 1 after binding;
                                // other values are left unchanged.
                                if(UserParam.getEnableCharge() == 2){
                                    UserParam.setEnableCharge(1);
                                }
                                // saveAccount runs before deleteAccount, and both run before
                                // setId. So deleteAccount removes the row keyed by the id that was
                                // current before this rename, and only then does UserParam move to
                                // the new id.
                                saveAccount(id,uid,userName,token,nickName,open_id,isGuest+"",time);
                                deleteAccount();
                                UserParam.setId(id);
                                ToastUtil.showToast(GuestRegistActivity.this,"绑定成功");
                                String from = GuestRegistActivity.this.getIntent().getStringExtra("from");
                                if(from != null && from.equals("identify")){
                                    GuestRegistActivity.this.setResult(Activity.RESULT_OK);
                                }
                                if(from != null && from.equals("login")){
                                    Intent intent = new Intent(GuestRegistActivity.this, IdentifyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "login");
                                    intent.putExtras(bundle);
                                    GuestRegistActivity.this.startActivity(intent);
                                }
                                // The youngster block runs only when UserParam's needIdentify is 5
                                // and the response marks the user as a youngster with non-empty
                                // identity and realname.
                                int needIdentify = UserParam.getNeedIdentify();
                                if(needIdentify == 5){
                                    JSONObject young = dataObject.getJSONObject("youngster");
                                    int is_youngster = young.getInt("is_youngster");
                                    if(is_youngster == 1 && !identity.equals("") && !realname.equals("")) {
                                        // The play-time dialog also needs is_realname_registration
                                        // to be 1 and gametime to be positive.
                                        int is_realname = dataObject.getInt("is_realname_registration");
                                        if (is_realname == 1) {
                                            long gametime = young.getLong("gametime");
                                            long device_gametime = young.getLong("device_gametime");
                                            if(gametime > 0){
                                                // The difference is divided by 60 with integer
                                                // division, then clamped at zero. For example,
                                                // gametime 3600 and device_gametime 1200 give 2400 /
                                                // 60 = 40, while 1200 and 3600 give -40, which
                                                // becomes 0.
                                                long validTime = (gametime - device_gametime)/60;
                                                if(validTime < 0){
                                                    validTime = 0;
                                                }
                                                ValidTimeDialog validTimeDialog = new ValidTimeDialog(User.getInstance().getActivity(),ResourceUtil.getStyleId(GuestRegistActivity.this,"whale_dialog"));
                                                validTimeDialog.setInfo(getString(ResourceUtil.getStringId(GuestRegistActivity.this,"whale_valid_time")));
                                                validTimeDialog.setTime(validTime+"");
                                                // After the clamp validTime is at least 0, so the
                                                // dialog is shown whenever gametime is positive.
                                                if(validTime >= 0){
                                                    validTimeDialog.show();
                                                }
                                            }

                                        }
                                        //设置识别成功time
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        // Stores today's date, formatted yyyy-MM-dd, under
                                        // WCNLoginTime in the WCNLastLoginTime preferences. This
                                        // runs for every youngster match, even when no dialog was
                                        // shown.
                                        String loginTime = sdf.format(new Date());
                                        SharedPreferences preferences = GuestRegistActivity.this.getSharedPreferences("WCNLastLoginTime", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("WCNLoginTime", loginTime);
                                        editor.apply();
                                    }
                                }
                                // Closes this screen for both success codes, after UserParam and
                                // the account row have been updated.
                                GuestRegistActivity.this.finish();
                            } else if (code==5003) {
                                ExitDialog exitDialog = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        User.getInstance().getActivity().finish();
                                    }
                                }, null,msg);
                                exitDialog.show();
                                exitDialog.setHidden(true);
                                GuestRegistActivity.this.finish();
                                JSONObject dataObject = paramObject.getJSONObject("data");
                                String uid = dataObject.getString("uid");
                                String token = dataObject.getString("token");
                                String nickName = dataObject.getString("nickname");
                                String open_id = dataObject.getString("open_id");
                                String id = open_id+dataObject.getString("source");
                                int isGuest = dataObject.getInt("is_guest");
                                String userName = isGuest == 1?nickName:open_id;
                                String time = ""+System.currentTimeMillis();
                                UserParam.setIsGuest(isGuest);
                                UserParam.setOpenid(open_id);
                                UserParam.setUserName(userName);
                                UserParam.setToken(token);
                                UserParam.setIdentity(GuestRegistActivity.this.identity);
                                UserParam.setHasRealIdentified(true);
                                if(UserParam.getEnableCharge() == 2){
                                    UserParam.setEnableCharge(1);
                                }
                                saveAccount(id,uid,userName,token,nickName,open_id,isGuest+"",time);
                                deleteAccount();
                                UserParam.setId(id);
                            } else {
                                // Any other code only shows the server message; nothing is stored
                                // and the screen stays open.
                                ToastUtil.showToast(GuestRegistActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Left empty, so a failed request gives no feedback from this screen.
                    @Override
                    public void callbackError(String errorMsg) {

                    }
                });
            }else{
                //执行DEFAULT登录流程
                LoginBase defaultLogin = new DefaultLogin();
                // Registration path: the map goes to DefaultLogin.callLogin with this activity as
                // context. The hashed password is under password, the plain one under passwordsee,
                // and regist is set to 1.
                HashMap<String, Object> map = new HashMap<>();
                map.put("open_id", account);
                map.put("password", DeviceUtil.getMD5(password));
                map.put("passwordsee", password);
                map.put("source", "DEFAULT");
                map.put("identity", identity);
                map.put("realname",realName);
                map.put("regist", 1);
                defaultLogin.callLogin(this, map);

            }

        }
    }

    /**
     * Deletes the row whose id equals UserParam's current id, so callers must invoke it before
     * UserParam.setId changes that id.
     */
    private void deleteAccount(){
        AccountDbHelper helper = new AccountDbHelper( User.getInstance().getActivity());
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("delete from account_table where id=?", new Object[]{UserParam.getId()});
        db.close();
    }

    @Override
    protected void setupLayout() {
        // Uses the base class's setContentView that takes a layout name. The back and close icons
        // are hidden, although listeners are still bound to them below.
        setContentView("whale_guest_regist_layout");
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if(forbidMode == 1){
            super.onBackPressed();
        }else if(forbidMode ==2){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that from and forbidMode already hold their
        // values while the base class creates the screen. The intent must carry extras; from
        // defaults to "" and forbid to 0.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        from = bundle.getString("from","");
        forbidMode = bundle.getInt("forbid",0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindListeners() {
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegist();
            }
        });
        protocalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestRegistActivity.this,ProtocalActivity.class);
                GuestRegistActivity.this.startActivity(intent);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestRegistActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestRegistActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Each eye icon switches its field between plain text and password input type and swaps
        // its drawable. The two fields toggle independently.
        seeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordVisible) {
                    passwordVisible = true;
                    seeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_open"));
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordVisible = false;
                    seeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_close"));
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        sureSeeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sureVisible) {
                    sureVisible = true;
                    sureSeeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_open"));
                    surePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    sureVisible = false;
                    sureSeeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_close"));
                    surePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    @Override
    protected void findViews() {
        accountEdit = (EditText)findViewById(ResourceUtil.getId(this,"regist_account_edit"));
        passwordEdit = (EditText)findViewById(ResourceUtil.getId(this,"regist_pwd_edit"));
        registButton = (Button)findViewById(ResourceUtil.getId(this,"regist_btn"));
        surePasswordEdit = (EditText)findViewById(ResourceUtil.getId(this,"regist_sure_pwd_edit"));
        realNameEdit = (EditText)findViewById(ResourceUtil.getId(this,"regist_realname_edit"));
        idEdit = (EditText)findViewById(ResourceUtil.getId(this,"regist_id_edit"));
        protocalText = (TextView)findViewById(ResourceUtil.getId(this,"protocal"));
        container = (LinearLayout)findViewById(ResourceUtil.getId(this,"ll"));
        guestTipText = (TextView)findViewById(ResourceUtil.getId(this,"guestTip"));
        sureSeeImage = (ImageView)findViewById(ResourceUtil.getId(this,"guest_see_sure"));
        seeImage = (ImageView)findViewById(ResourceUtil.getId(this,"guest_see"));
    }

    @Override
    protected void initData() {
        // Rename mode relabels the button, makes the ll container invisible while keeping its
        // space, and sets the setusername title. Registration mode hides the guest tip and uses
        // the whale_regist title.
        if(from.equals("rename")){
            registButton.setText("提交");
            container.setVisibility(View.INVISIBLE);
            titleText.setText(getString(ResourceUtil.getStringId(this,"setusername")));
        }else{
            guestTipText.setVisibility(View.GONE);
            titleText.setText(getString(ResourceUtil.getStringId(this,"whale_regist")));
        }

    }
}
