/*
 * The host's single entry point. init and login pass straight to Sdk, pay starts RechargeActivity
 * with the role and order parcelled in, and exit shows the exit dialog. The notifiers are only
 * stored here for later lookup through the getters, so the host sets them before init or login, as
 * the demo does.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.activity.RechargeActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.dialog.ExitTrackingDialog;
import com.pridanix.util.ResourceUtil;

/**
 * What the host game calls: init, login, pay and exit, and the notifiers that report back.
 */
public class PridaNix {
    private static PridaNix instance;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private ExitNotifier exitNotifier;

    /**
     * Lazily creates the one instance; synchronized so two threads cannot each create one.
     */
    public static synchronized PridaNix getInstance() {
        if (instance == null) {
            instance = new PridaNix();
        }
        return instance;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public void init(Activity activity, PrivacyNotifier notifier) {
        Sdk.getInstance().init(activity, notifier);
    }

    public void login(Activity activity) {
        Sdk.getInstance().login(activity);
    }

    public void pay(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo) {
        Bundle bundleRole = new Bundle();
        // Each object goes in its own Bundle, under bundle_role and bundle_order, with keys
        // roleInfo and orderInfo. Any reader of this Intent must use the same names.
        bundleRole.putParcelable("roleInfo", roleInfo);
        Bundle bundleOrder = new Bundle();
        bundleOrder.putParcelable("orderInfo", orderInfo);
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("bundle_role", bundleRole);
        intent.putExtra("bundle_order", bundleOrder);
        activity.startActivity(intent);
    }

    /**
     * Shows the exit dialog unless one is showing.
     */
    public void exit(Activity activity) {
        // The flag is cleared before showing, so further back presses do nothing until
        // Sdk.exitDialogDismissed is true again.
        if (Sdk.exitDialogDismissed) {
            Sdk.exitDialogDismissed = false;
            new ExitTrackingDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog")).show();
        }
    }
}
