/*
 * Builds a signed order request from the session token, the subclass's pay type, the role, the
 * order and any extra fields, and sends it to the order endpoint. It then opens the returned
 * pay_url with an ACTION_VIEW intent. The activity is kept so onResume can finish it once paying
 * is set, which happens only after the URL has been opened. A refused order shows the server's
 * message in a PayLimitDialog instead.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.ClickListener;
import com.pridanix.dialog.PayLimitDialog;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;
import com.pridanix.util.ResourceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places an order with the server and hands its pay URL to the wallet app. The payment result
 * goes from the wallet's server to ours, so the recharge page only closes once the wallet is done.
 */
public abstract class PayHandler {
    private Activity activity;
    private boolean paying = false;

    /**
     * The pay_type that the server builds the wallet's pay URL for.
     */
    protected abstract String getPayType();

    public void pay(final Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, HashMap<String, Object> extra) {
        this.activity = activity;
        HashMap<String, Object> params = DeviceUtil.getBaseParams(activity);
        params.put("token", UserParam.getToken());
        params.put("pay_type", getPayType());
        roleInfo.putParams(params);
        orderInfo.putParams(params);
        // extra is merged after the fixed fields, so a key such as pay_channel is added, and a
        // same-named key overrides what came before.
        params.putAll(extra);
        // Signing last covers every field above, extra included.
        params.put("sign", DeviceUtil.getSign(params));
        HttpUtil.sendGetRequest(ApiUrls.orderUrl, params, new JsonCallback(activity) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    if (paramObject.getInt("code") == 0) {
                        String payUrl = paramObject.getJSONObject("data").getString("pay_url");
                        // Set before startActivity, so the resume that follows the wallet sees it.
                        paying = true;
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                    } else {
                        // The dialog's click handler is empty, so the user just reads msg and
                        // stays on the page.
                        PayLimitDialog dialog = new PayLimitDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new ClickListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                        dialog.setTips(paramObject.getString("msg"));
                        dialog.show();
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

    /**
     * Back from the wallet: closes the recharge page.
     */
    public void onResume() {
        if (paying) {
            activity.finish();
        }
    }
}
