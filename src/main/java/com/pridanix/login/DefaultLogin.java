/*
 * Picks the register or login endpoint from a marker in the request parameters, then hands the
 * remaining parameters to the shared request flow in LoginBase.
 */
package com.pridanix.login;

import android.app.Activity;

import com.pridanix.constant.ApiUrls;

import java.util.HashMap;

public class DefaultLogin extends LoginBase {

    @Override
    public void callLogin(Activity activity, HashMap<String, Object> params) {
        this.activity = activity;

        String url;
        if(params.containsKey("regist")) {
            params.remove("regist");
            url = ApiUrls.registerUrl;
        } else {
            url = ApiUrls.loginUrl;
        }
        loginLogic(url, params);
    }


}
