/*
 * Runs the shared sign-in request and everything that follows a server answer. loginLogic fills
 * the caller's map with device and product fields, signs it and sends it. The success callback
 * then notifies the host via onLoginSuccess, stores session values in UserParam, persists the
 * account through saveAccount, re-attaches the floating view and, depending on
 * UserParam.getNeedIdentify() and the response code, opens identity, rename or exit screens. The
 * fields activity, password and autoLogin are set before the request and read later inside the
 * asynchronous callbacks. logout sends a signed token logout and removes the floating views.
 */
package com.pridanix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.ClickListener;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.dialog.SaveDialog;
import com.pridanix.sdk.Online;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBase {
    /**
     * Must be set by the subclass in callLogin before loginLogic runs, which reads it immediately
     * for device lookups and later for toasts, finish() and the login-date preference.
     */
    public Activity activity;
    /**
     * Floating view created after each successful login and tagged 10010; the next login first
     * removes whatever view carries that tag, so only one remains.
     */
    private FloatView_util floatView;
    /**
     * Value taken from the "passwordsee" parameter, shown in the guest SaveDialog and written to
     * the account table. It starts empty and is only overwritten when a request carries that key,
     * so a request without it reuses the earlier value.
     */
    private String password = "";
    /**
     * Becomes true when a request carries "fromAuto"; it then decides whether a failure opens
     * LoginActivity and whether the calling activity is finished. Nothing in this class sets it
     * back to false.
     */
    private boolean autoLogin = false;

    /**
     * Channel reported by TrackingEntry for this package; sent as package_code with each login
     * request.
     */
    public String getChannel(Context context){
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * Implementations must assign activity before calling loginLogic, because loginLogic
     * dereferences it at once.
     */
    public abstract void callLogin(Activity activity, HashMap<String,Object> params);

    // 登录失败时调用，登录页据此恢复按钮
    protected void onLoginFailed() {
    }

    /**
     * Mutates the caller's map in place: strips local-only markers, adds device and product
     * fields, computes the signature over everything then in the map and adds it last. Any key
     * added after the signature would not be covered by it. The url argument is compared with
     * ApiUrls.registerUrl in the callback to tell registration from login.
     */
    public void loginLogic(final String url, final HashMap<String, Object> params) {
        // Marker keys are removed before signing, so they are neither sent nor included in the
        // signature input.
        if (params.containsKey("passwordsee")) {
            password = (String) params.get("passwordsee");
            params.remove("passwordsee");
        }
        if(params.containsKey("fromAuto")) {
            autoLogin = true;
            params.remove("fromAuto");
        }

        String product_code = UserParam.getProductCode();
        // uniqueid and imei both carry the same DeviceUtil.getImei value.
        String uniqueId = DeviceUtil.getImei(activity);
        // Model and OS version are Base64-encoded by DeviceUtil before they go into the request.
        String equipName = DeviceUtil.getBase64(DeviceUtil.getDeviceModel());
        String equipVersion = DeviceUtil.getBase64(DeviceUtil.getDeviceVersion());
        params.put("product_code", product_code);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", uniqueId);
        params.put("mac",DeviceUtil.getMac());
        params.put("idfa","");//ios用
        params.put("os","android");
        // device_id carries the push id from UserParam; onLoginSuccess later copies the same value
        // into the response data.
        params.put("device_id", UserParam.getPushId());
        params.put("package_name", DeviceUtil.getPackageName(activity));
        params.put("oaid", DeviceUtil.getOaid(activity.getApplicationContext()));
        params.put("equipmentname",equipName);
        params.put("equipmentos",equipVersion);
        params.put("package_code",getChannel(activity));
        // The same version literal is sent by logout, so both requests report one SDK version.
        params.put("version", "2.1.3");
        params.put("uuid",DeviceUtil.getUuid(activity));
        params.put("imei",DeviceUtil.getImei(activity));
        params.put("androidid",DeviceUtil.getAndroidid(activity));
        // The signature must be computed after every other field is in the map; sign itself is put
        // afterwards so it is not part of its own input.
        String sign = DeviceUtil.getSign(params);
        params.put("sign",sign);

        // The request completes asynchronously; the callbacks read url and params from this call,
        // and password and autoLogin as they are when the answer arrives.
        HttpUtil.sendGetRequest(url, params, new JsonCallback(activity) {
            @Override
            public void callbackError(String errorMsg) {
                // Network-level failure: restores the login page, reports the error to the host
                // listener with an empty second argument, shows a generic toast and, for an
                // automatic attempt, opens the manual LoginActivity from the current User
                // activity.
                Log.e("TAG", "callbackError-----------error=" + errorMsg);
                onLoginFailed();
                PridaNix.getInstance().getLoginNotifier().onFailed(errorMsg,"");
                ToastUtil.showToast(activity, "网络异常，请稍后再试");
                if(autoLogin) {
                    Intent intent = new Intent(User.getInstance().getActivity(), LoginActivity.class);
                    User.getInstance().getActivity().startActivity(intent);
                }
            }
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.e("TAG", "loginsuccess-----------");
                try {
                    int code = paramObject.getInt("code");
                    final String msg = paramObject.getString("msg");
                    // Codes 0, 5002, 5008 and 5200 all count as a session and run the success
                    // path; every other code goes to the failure branch at the end. Only code 0
                    // starts the heartbeat below.
                    if (code == 0 || code == 5002|| code == 5008 || code == 5200) {
                        if(url.equals(ApiUrls.registerUrl)){
                            // On registration, code 5008 also shows the server message in a dialog
                            // whose button does nothing; processing then continues as a normal
                            // success.
                            if(code==5008){
                                NetworkTipDialog networkTipDialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"), new ClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                                networkTipDialog.setTips(msg);
                                networkTipDialog.show();
                            }
                        }

                        JSONObject data = paramObject.getJSONObject("data"); // 处理data 获取里面的数据进一步进行处理
                        // onLoginSuccess runs first, so the host is notified and a manual login's
                        // activity is finished before the identity screens, dialogs and tracking
                        // below.
                        onLoginSuccess(data);
                        User.getInstance().setHasLogined(true);
                        Sdk.getInstance().setCanAutoLogin(false);

                        if(code == 0) {
                            //心跳
                            Online.getInstance().start(User.getInstance().getActivity(), UserParam.getHeartbeat());
                        }
                        // Each getString/getInt throws JSONException when its key is absent, which
                        // jumps to the catch block with no failure callback; the host has by then
                        // already been told of success.
                        String uid = data.getString("uid");
                        String token = data.getString("token");
                        String nickname = data.getString("nickname");
                        String open_id = data.getString("open_id");
                        String identity = data.getString("identity");
                        String source = data.getString("source");
                        String realname = data.getString("realname");

                        // Local account key is open_id followed by source, e.g. open_id "abc" with
                        // source "PHONE" gives "abcPHONE"; saveAccount uses it to insert or update
                        // the row.
                        String id = open_id+source;
                        // Missing identity or realname on a non-guest request marks the user
                        // unidentified and, when need_identify is 5, opens IdentifyActivity with
                        // from set to register. The request's source parameter must be present,
                        // because it is dereferenced here and again below.
                        if((identity.equals("") || realname.equals("")) && !params.get("source").equals("GUEST")){
                            UserParam.setHasRealIdentified(false);
                            if(UserParam.getNeedIdentify() == 5) {
                                Intent identifyIntent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle b = new Bundle();
                                b.putString("from", "register");
                                identifyIntent.putExtras(b);
                                User.getInstance().getActivity().startActivity(identifyIntent);
                            }
                        } else {
                            UserParam.setHasRealIdentified(true);
                        }
                        // Applies to guests as well, so a guest without identity data is also
                        // marked unidentified after the branch above.
                        if(identity.equals("") || realname.equals("")){
                            UserParam.setHasRealIdentified(false);
                        }
                        UserParam.setIdentity(identity);
                        UserParam.setOpenid(open_id);
                        UserParam.setSource(source);
                        UserParam.setId(id);
                        int is_guest = data.getInt("is_guest");
                        UserParam.setIsGuest(is_guest);

                        String userName = "";
                        // is_guest 1 shows the nickname as user name; any other value shows
                        // open_id.
                        if (is_guest == 1) {
                            userName = nickname;
                        } else {
                            userName = open_id;
                        }
                        // Guest requests show SaveDialog with the chosen user name and the stored
                        // password field.
                        if(params.get("source").equals("GUEST")) {
                            SaveDialog saveDialog = new SaveDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"));
                            saveDialog.setData(userName, password);
                            saveDialog.show();
                        }

                        //数据库中保存账号信息
                        String lastLoginTime = System.currentTimeMillis()+"";
                        // Session values go into UserParam before the account row is written and
                        // the floating view is shown.
                        UserParam.setUid(uid);
                        UserParam.setUserName(userName);
                        UserParam.setToken(token);
                        saveAccount(id, uid, userName, token, nickname, open_id,""+is_guest, lastLoginTime);
                        FrameLayout rootContainer = (FrameLayout) User.getInstance().getActivity().getWindow().getDecorView();
                        // Removes any floating view left by an earlier login, found by tag 10010,
                        // before a fresh one is attached to the decor view.
                        rootContainer.removeView(rootContainer.findViewWithTag(10010));
                        floatView = new FloatView_util(User.getInstance().getActivity());
                        floatView.setTag(10010);
                        floatView.show();
                        int need_identify = UserParam.getNeedIdentify();

                        // need_identify 1 or 4 opens identification whenever identity data is
                        // missing, regardless of the response code or guest status.
                        if (need_identify == 1 || need_identify == 4) {
                            if (identity.equals("") || realname.equals("")) {
                                final Intent identifyIntent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle b = new Bundle();
                                b.putString("from", "login");
                                identifyIntent.putExtras(b);
                                User.getInstance().getActivity().startActivity(identifyIntent);
                            }
                        }
                        // action is read on every success, so the response must carry it even when
                        // need_identify is not 5.
                        String action = data.getString("action");

                        // need_identify 5: code 5002 opens rename for guests or identification
                        // otherwise and returns early, skipping tracking and the login-date save;
                        // code 5200 shows an exit dialog for identified users who are not
                        // registering.
                        if (UserParam.getNeedIdentify() == 5) {
                            if (code == 5002) {// 5002 进入实名
                                Intent identifyIntent = null;
                                Bundle b = null;
                                if(UserParam.getSource().equals("GUEST")){
                                    //引导至修改账号页面
                                    identifyIntent = new Intent(User.getInstance().getActivity(), GuestRegistActivity.class);
                                    b = new Bundle();
                                    b.putString("from", "rename");
                                } else {
                                    identifyIntent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                    b = new Bundle();
                                    b.putString("from", "login");
                                }
                                identifyIntent.putExtras(b);
                                User.getInstance().getActivity().startActivity(identifyIntent);
                                return;
                            } else if(code == 5200){
                                if(UserParam.isHasRealIdentified() && !action.equals("register")){
                                    // The dialog's button sends logout with the server message;
                                    // the calling activity is also finished unless this was an
                                    // automatic attempt.
                                    ExitDialog ed = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            logout(msg);

                                        }
                                    }, null, msg);
                                    ed.show();
                                    ed.setHidden(true);
                                    if(!autoLogin) {
                                        activity.finish();
                                    }
                                }
                            }

                            // Reached for codes 0, 5008 and 5200 under need_identify 5, so data
                            // must then carry the youngster object and is_realname_registration.
                            JSONObject youngster = data.getJSONObject("youngster");
                            int is_youngster = youngster.getInt("is_youngster");
                            int is_realname_registration = data.getInt("is_realname_registration");
                            // A non-register code 0 login flagged as youngster with real-name
                            // registration shows the server's tip; otherwise missing identity data
                            // on a non-register login opens IdentifyActivity.
                            if(code==0 && is_youngster==1 && !action.equals("register") && is_realname_registration==1) {

                                String lang_login_tips = youngster.getString("lang_login_tips");

                                NetworkTipDialog networkTipDialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"), new ClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                                networkTipDialog.setTips(lang_login_tips);
                                networkTipDialog.show();
                            } else if ((identity.equals("") || realname.equals("")) && !action.equals("register")) {
                                final Intent identifyIntent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle b = new Bundle();
                                b.putString("from", "login");
                                identifyIntent.putExtras(b);
                                User.getInstance().getActivity().startActivity(identifyIntent);
                            }

                        }

                        if(action.equals("register")) {//action 字段 为 register 代表是新用户。其他为登录
                            TrackingEntry.getInstance().regist(User.getInstance().getActivity(), uid);
                            // Extra register events are sent only when UserParam enables the
                            // matching toggle with value 1.
                            if(UserParam.getToutiao() == 1) {
                                GameReportHelper.onEventRegister("wechat", true);
                            }
                            if (UserParam.getGdt() == 1) {
                                GDTAction.logAction("REGISTER");
                            }
                        }
                        if(UserParam.getToutiao() == 1) {
                            AppLog.setUserUniqueID(uid);
                        }

                        // The tracking login call runs on its own thread so it does not hold up
                        // the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TrackingEntry.getInstance().login(User.getInstance().getActivity(), uid);
                            }
                        }).start();

                        // need_identify 3 asks for identification only on the first login of the
                        // day for an unidentified user; this check runs before saveLoginDate
                        // records today's date.
                        if(UserParam.getNeedIdentify() == 3 && DeviceUtil.isTodayFirstLogin(activity) && !UserParam.isHasRealIdentified()){
                            final Intent identifyIntent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                            Bundle b = new Bundle();
                            b.putString("from", "login");
                            identifyIntent.putExtras(b);
                            User.getInstance().getActivity().startActivity(identifyIntent);
                        }

                        saveLoginDate();
                    } else {
                        // Any other code is handled like a network error, except that the server
                        // message is shown in a long toast.
                        onLoginFailed();
                        PridaNix.getInstance().getLoginNotifier().onFailed(msg,"");
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        if(autoLogin) {
                            Intent intent = new Intent(User.getInstance().getActivity(), LoginActivity.class);
                            User.getInstance().getActivity().startActivity(intent);
                        }
                    }
                }catch (JSONException e) {
                    // Parse failures are only logged: no failure callback fires and every later
                    // step is skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveLoginDate(){
        // Stores today's date in yyyy-MM-dd form under LoginTime in the LastLoginTime preferences;
        // apply() writes it asynchronously.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(new Date(System.currentTimeMillis()));
        SharedPreferences.Editor editor = activity.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE).edit();
        editor.putString("LoginTime", today);
        editor.apply();
    }

    /**
     * Inserts a new row with agree fixed at '0'. If the insert throws for any reason, it falls
     * back to updating time, token and password of the row with that id; other columns of an
     * existing row keep their old values.
     */
    private void saveAccount(String id, String uid, String username, String token, String nickname, String open_id, String is_guest, String time) {
        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid,agree)"
                + " values(?,?,?,?,?,?,?,?,?,'0')";

        Log.e("Login", "excuteSql:"+sql);
        try {
            db.execSQL(sql, new Object[]{id, uid, username, token, nickname, is_guest, time, password, open_id});
            Log.e("Login", "excuteSql:"+"success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:"+"fail");
            String sql_update = "update account_table set time = ?,token=?,password=? where id = ?";
            db.execSQL(sql_update, new Object[]{time, token, password, id});
        }
        db.close();
    }
    // 处理登录成功
    private void onLoginSuccess(JSONObject data){
        // Builds UserInfo from uid, token and open_id, then notifies the host: H5 games receive
        // the whole data JSON with device_id and package_name added, others receive UserInfo. The
        // additions change the caller's data object, which later steps keep reading.
        try{

            String uid = data.getString("uid");
            String token = data.getString("token");
            String user_name = data.getString("open_id");
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            userInfo.setToken(token);
            userInfo.setUserName(user_name);

            data.put("device_id", UserParam.getPushId());
            data.put("package_name", DeviceUtil.getPackageName(activity));
            if(UserParam.isIsH5Game()){
                PridaNix.getInstance().getLoginNotifier().onH5Success(data.toString());
            } else {
                PridaNix.getInstance().getLoginNotifier().onSuccess(userInfo);
            }
            
            // Manual logins finish the calling activity right after notifying the host; automatic
            // ones leave it open.
            if(!autoLogin) {
                activity.finish();
                Log.e("Time", " ac.finish() after " + System.currentTimeMillis());
            }


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void logout(final String msg){
        // Sends a signed token logout built like the login request, but with the current token and
        // DeviceUtil.getChannel for package_code; msg is kept only to rebuild the exit dialog if
        // the request fails.
        HashMap<String, Object> params = new HashMap<>();
        String product_code = UserParam.getProductCode();

        String equipName = DeviceUtil.getBase64(DeviceUtil.getDeviceModel());
        String equipVersion = DeviceUtil.getBase64(DeviceUtil.getDeviceVersion());
        params.put("product_code", product_code);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", DeviceUtil.getImei(User.getInstance().getActivity()));
        params.put("mac",DeviceUtil.getMac());
        params.put("idfa","");
        params.put("oaid", DeviceUtil.getOaid(User.getInstance().getActivity().getApplicationContext()));
        params.put("token", UserParam.getToken());
        params.put("os","android");
        params.put("equipmentname",equipName);
        params.put("equipmentos",equipVersion);
        params.put("version", "2.1.3");
        params.put("package_code",DeviceUtil.getChannel(User.getInstance().getActivity()));
        params.put("uuid",DeviceUtil.getUuid(User.getInstance().getActivity()));
        params.put("imei",DeviceUtil.getImei(User.getInstance().getActivity()));
        params.put("androidid",DeviceUtil.getAndroidid(User.getInstance().getActivity()));
        String sign = DeviceUtil.getSign(params);
        params.put("sign",sign);
        HttpUtil.sendGetRequest(ApiUrls.logoutUrl, params, new JsonCallback(User.getInstance().getActivity()) {
            @Override
            public void callbackError(String errorMsg) {
                // On network failure the exit dialog is shown again, and its button retries logout
                // with the same message, so the user can repeat until a response arrives.
                ExitDialog ed = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout(msg);
                    }
                }, null, msg);
                ed.show();
                ed.setHidden(true);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");
                    if(code==0){// 退出成功
                        // On code 0 every FloatView_util child of the decor view is destroyed,
                        // iterating downward so that if destroy() detaches the view, the remaining
                        // indexes stay valid.
                        FrameLayout rootContainer = (FrameLayout) User.getInstance().getActivity().getWindow().getDecorView();
                        for(int i=rootContainer.getChildCount()-1; i>=0; i--){
                            View view = rootContainer.getChildAt(i);
                            if(view instanceof FloatView_util){
                                FloatView_util floatView_util = (FloatView_util) view;
                                floatView_util.destroy();
                            }
                        }
                        //自动登录中标志清空
                        Sdk.getInstance().setCanAutoLogin(false);
                        //重置用户
                        User.getInstance().setHasLogined(false);

                        // The host logout listener is told only after the auto-login flag and
                        // login state have been reset.
                        PridaNix.getInstance().getLogoutNotifier().onSuccess();
                    } else {
                        // Other codes only toast the server message; login state and floating
                        // views stay as they were.
                        ToastUtil.showToast(User.getInstance().getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
