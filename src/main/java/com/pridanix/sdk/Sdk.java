/*
 * Drives start-up and login for PridaNix. init reads the PRIDANIX_HW and PRIDANIX_H5 meta-data
 * into UserParam and requests the server settings. Whatever that answer is, privacyStep follows:
 * it either ends at once through requestPermission or opens the consent page. requestPermission
 * then reports the privacy flag to the host's PrivacyNotifier. login replays the first saved
 * account through DefaultLogin or opens the login page.
 */
package com.pridanix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.PrivacyAgreementActivity;
import com.pridanix.bean.AccountData;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.constant.ApiUrls;
import com.pridanix.login.DefaultLogin;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Init, privacy consent and login start: the work behind PridaNix.
 */
public class Sdk {
    /**
     * Set false by init; the heartbeat stops once it is true.
     */
    public static boolean isStop = false;
    /**
     * True while no exit dialog is showing; PridaNix.exit clears it before showing one.
     */
    public static boolean exitDialogDismissed = true;
    private static Sdk instance;
    private PrivacyNotifier privacyNotifier;
    /**
     * False until init ends, so a login before init opens the login page unless setCanAutoLogin
     * was called.
     */
    private boolean canAutoLogin;

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    /**
     * Reads the host's meta-data (before ApiUrls is first used) and asks the server for its
     * settings; the privacy step follows the answer.
     */
    public void init(Activity activity, PrivacyNotifier notifier) {
        User.getInstance().setActivity(activity);
        privacyNotifier = notifier;
        isStop = false;
        Bundle metaData = DeviceUtil.getMetaData(activity);
        UserParam.setProductCode(DeviceUtil.getProductCode(activity));
        // A missing PRIDANIX_HW turns into the string null, which parseInt rejects with
        // NumberFormatException.
        UserParam.setHw(Integer.parseInt(String.valueOf(metaData.get("PRIDANIX_HW"))));
        // Any value other than 1, or a missing key, leaves isH5Game false.
        UserParam.setIsH5Game("1".equals(String.valueOf(metaData.get("PRIDANIX_H5"))));
        requestInit(activity);
        setCanAutoLogin(true);
    }

    /**
     * Runs the privacy step once the init answer is in: at once when agreed before, else on the
     * consent page.
     */
    private void privacyStep(Activity activity) {
        // The flag lives in the Privacy preferences under agree. Only 1 counts as agreed, and a
        // first run reads the default 0.
        if (activity.getSharedPreferences("Privacy", Context.MODE_PRIVATE).getInt("agree", 0) == 1) {
            requestPermission();
        } else {
            activity.startActivity(new Intent(activity, PrivacyAgreementActivity.class));
        }
    }

    private void requestInit(final Activity activity) {
        HashMap<String, Object> params = DeviceUtil.getBaseParams(activity);
        params.put("sign", DeviceUtil.getSign(params));
        HttpUtil.sendGetRequest(ApiUrls.initUrl, params, new JsonCallback(activity) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    // The return still passes through finally, so a refused init also runs
                    // privacyStep.
                    if (paramObject.getInt("code") != 0) {
                        ToastUtil.showToast(activity, paramObject.getString("msg"));
                        return;
                    }
                    JSONObject data = paramObject.getJSONObject("data");
                    UserParam.setNeedIdentify(data.getInt("need_identify"));
                    UserParam.setHeartbeat(data.getInt("heartbeat"));
                    UserParam.setEnableCharge(data.getInt("enable_charge"));
                    UserParam.setToutiao(data.getInt("toutiao"));
                    UserParam.setGdt(data.getInt("gdt"));
                    // A new list is filled and then swapped in, so a parse error midway leaves the
                    // old list in place.
                    ArrayList<PayWay> payWays = new ArrayList<PayWay>();
                    JSONArray ways = data.getJSONArray("pay_ways");
                    for (int i = 0; i < ways.length(); i++) {
                        JSONObject way = ways.getJSONObject(i);
                        payWays.add(new PayWay(way.getString("pay_way"), way.getString("type"), way.getString("name"), way.getString("icon")));
                    }
                    UserParam.setPayWays(payWays);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running privacyStep in finally keeps the host's flow going even after a bad
                    // answer, with the earlier UserParam values kept.
                    privacyStep(activity);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                ToastUtil.showToast(activity, "网络异常，请稍后再试");
                // A network failure also continues to the privacy step, with defaults such as the
                // 60-second heartbeat.
                privacyStep(activity);
            }
        });
    }

    /**
     * Asks the runtime permissions that the device ids need, reloads the privacy flag and ends
     * the privacy step.
     */
    public void requestPermission() {
        Activity activity = User.getInstance().getActivity();
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 1. Below API 23 the permission is granted at install, so nothing is
            // asked.
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Read again because agree may have changed since privacyStep read it.
        UserParam.setPrivacy(activity.getSharedPreferences("Privacy", Context.MODE_PRIVATE).getInt("agree", 0));
        // privacyNotifier is set only by init, so calling this before init throws
        // NullPointerException.
        privacyNotifier.onFinished(UserParam.getPrivacy());
    }

    /**
     * Logs in with the newest saved account while auto-login is allowed, else opens the login page.
     */
    public void login(Activity activity) {
        User.getInstance().setActivity(activity);
        ArrayList<AccountData> accounts = DeviceUtil.getAccountList(activity);
        if (canAutoLogin && accounts.size() > 0) {
            AccountData account = accounts.get(0);
            HashMap<String, Object> params = new HashMap<>();
            // Replays the first saved account as a DEFAULT login. open_id is its stored name, and
            // the saved plain password goes both as MD5 and as passwordsee; fromAuto 1 marks the
            // automatic path.
            params.put("source", "DEFAULT");
            params.put("open_id", account.userName);
            params.put("password", DeviceUtil.getMD5(account.password));
            params.put("passwordsee", account.password);
            params.put("fromAuto", 1);
            new DefaultLogin().callLogin(activity, params);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
}
