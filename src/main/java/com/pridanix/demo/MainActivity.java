/*
 * Shows how a host game wires the SDK. It registers the login, logout and exit notifiers first,
 * then calls init, whose privacy callback starts login, so the notifiers are in place when login
 * results come back. A pay button builds a fixed role and order, and the back key hands exit to
 * the SDK.
 */
package com.pridanix.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserInfo;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResourceUtil;

/**
 * The demo host game: sets the notifiers, inits the SDK and logs in once the privacy step ends;
 * a button pays, back exits, a text shows who is logged in.
 */
public class MainActivity extends Activity {
    private TextView userText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "demo_main_layout"));
        userText = (TextView) findViewById(ResourceUtil.getId(this, "demo_user_text"));
        Button payButton = (Button) findViewById(ResourceUtil.getId(this, "demo_pay_btn"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameRoleInfo role = new GameRoleInfo("1", "一区", "1001", "勇者", "10");
                // Prefixing the clock makes the order id differ on each click; amount 600 is 6
                // yuan for 60 diamonds.
                OrderInfo order = new OrderInfo("cp" + System.currentTimeMillis(), "gem60", "60钻石", 600, "");
                PridaNix.getInstance().pay(MainActivity.this, role, order);
            }
        });

        PridaNix.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                userText.setText("已登录：" + userInfo.getUserName() + "（uid " + userInfo.getUid() + "）");
            }

            @Override
            public void onH5Success(String data) {
                userText.setText("已登录：" + data);
            }

            @Override
            public void onFailed(String message, String trace) {
                userText.setText("登录失败：" + message);
            }

            @Override
            public void onCancel() {
                // getStringId returns a resource id, so setText(int) looks the string up instead
                // of printing the number.
                userText.setText(ResourceUtil.getStringId(MainActivity.this, "demo_not_login"));
            }
        });
        PridaNix.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                userText.setText(ResourceUtil.getStringId(MainActivity.this, "demo_not_login"));
                // After a logout the demo asks for a new login at once, so the player is not left
                // logged out.
                PridaNix.getInstance().login(MainActivity.this);
            }
        });
        PridaNix.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                finish();
            }
        });
        PridaNix.getInstance().init(this, new PrivacyNotifier() {
            @Override
            public void onFinished(int code) {
                // The privacy code is ignored; login runs whether or not the user agreed.
                PridaNix.getInstance().login(MainActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the game directly; only the exit notifier's finish does.
        PridaNix.getInstance().exit(this);
    }
}
