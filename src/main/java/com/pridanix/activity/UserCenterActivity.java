/*
 * Shows the logged-in user's name and routes to the password, binding, real-name and gift pages,
 * reading everything from UserParam. The back icon is hidden, so close is the way out. Every
 * button except real name finishes this page after starting the next one, so returning from the
 * real-name page lands back here.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.util.ResourceUtil;

/**
 * 用户中心: the user's name and the pages for password, binding, real name and gifts.
 */
public class UserCenterActivity extends BaseActivity {
    private TextView userNameText;
    private Button modifyButton;
    private Button bindButton;
    private Button identifyButton;
    private Button giftButton;

    @Override
    protected void setupLayout() {
        setContentView("whale_user_center_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "usercenter")));
        backView.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        userNameText = (TextView) findViewById(ResourceUtil.getId(this, "center_user_name"));
        modifyButton = (Button) findViewById(ResourceUtil.getId(this, "center_modify"));
        bindButton = (Button) findViewById(ResourceUtil.getId(this, "center_bind"));
        identifyButton = (Button) findViewById(ResourceUtil.getId(this, "center_identify"));
        giftButton = (Button) findViewById(ResourceUtil.getId(this, "center_gift"));
    }

    @Override
    protected void initData() {
        userNameText.setText(UserParam.getUserName());
        // isGuest 1 means a guest account, the only case that may bind a username; any other value
        // hides the button.
        bindButton.setVisibility(UserParam.getIsGuest() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListeners() {
        // Closing just finishes this page.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this, ModifyActivity.class));
                finish();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this, SetUsernameActivity.class));
                finish();
            }
        });
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made on each click, so once IdentifyActivity records success, the
                // next click opens IdentifiedActivity.
                Class<?> page = UserParam.isHasRealIdentified() ? IdentifiedActivity.class : IdentifyActivity.class;
                // Unlike the other buttons, this one keeps the center open, and it tags the intent
                // with from=usercenter for the opened page.
                startActivity(new Intent(UserCenterActivity.this, page).putExtra("from", "usercenter"));
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this, GiftActivity.class));
                finish();
            }
        });
    }
}
