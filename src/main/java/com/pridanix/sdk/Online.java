/*
 * Runs a repeating Runnable on the main looper that sends a signed token request to the online
 * endpoint, then reposts itself after the given seconds. Each start replaces the previous beat.
 * The loop stops for good as soon as a run finds Sdk.isStop set or the user logged out.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The heartbeat: tells the server every few seconds that the user is online, until the game
 * exits (Sdk.isStop) or the user logs out.
 */
public class Online {
    private static Online instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable beat;

    public static synchronized Online getInstance() {
        if (instance == null) {
            instance = new Online();
        }
        return instance;
    }

    public void start(final Activity activity, final int seconds) {
        // Removing the old beat first keeps two loops from running at once after a second start.
        handler.removeCallbacks(beat);
        beat = new Runnable() {
            @Override
            public void run() {
                if (Sdk.isStop || !User.getInstance().isHasLogined()) {
                    // Returning without reposting ends the loop; only a new start revives it.
                    return;
                }
                HashMap<String, Object> params = DeviceUtil.getBaseParams(activity);
                params.put("token", UserParam.getToken());
                params.put("sign", DeviceUtil.getSign(params));
                HttpUtil.sendGetRequest(ApiUrls.onlineUrl, params, new JsonCallback(activity) {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                    }
                });
                // The long multiply keeps large values from overflowing int; 60 seconds gives
                // 60000 ms.
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        handler.postDelayed(beat, seconds * 1000L);
    }
}
