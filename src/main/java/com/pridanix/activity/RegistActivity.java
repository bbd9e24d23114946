/*
 * Registration screen: on submit it validates the typed account and password, requires the
 * agreement checkbox, and hands a form map to DefaultLogin.callLogin with regist set to 1. The
 * overridden hooks are findViews, bindListeners, initData and setupLayout. bindListeners and
 * initData use view fields that only findViews assigns, so they rely on it having run first.
 * initData also turns the checkbox label into two tappable spans that open AgreementActivity. The
 * back key and the back and close views all leave by starting LoginActivity and finishing this
 * screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.login.DefaultLogin;
import com.pridanix.login.LoginBase;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

public class RegistActivity extends BaseActivity {

    private String account;
    private String pwd;

    /**
     * Checks stop at the first failure with a toast, in this order: empty account, empty password,
     * account format, password format, unticked checkbox. Only when all pass is the form built.
     * The password goes out both as DeviceUtil's MD5 under password and as typed under
     * passwordsee.
     */
    private void submitRegist() {

        account = accountEdit.getText().toString();
        pwd = pwdEdit.getText().toString();
        if (account == null || account.equals("")) {
            ToastUtil.showToast(RegistActivity.this, "账号不能为空");
            return;
        }
        if (pwd == null || pwd.equals("")) {
            ToastUtil.showToast(RegistActivity.this, "密码不能为空");
            return;
        }
        if (!DeviceUtil.isUserNameCorrect(account)) {
            ToastUtil.showToast(RegistActivity.this, "账号格式不对");
            return;
        }
        if (!DeviceUtil.isPwdCorrect(pwd)) {
            ToastUtil.showToast(RegistActivity.this, "密码格式不对");
            return;
        }
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.showToast(RegistActivity.this, "请先阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        // A new DefaultLogin is made on each submit, so no login state is kept on this screen
        // between attempts.
        LoginBase loginBase = new DefaultLogin();
        HashMap<String, Object> formParam = new HashMap<>();
        formParam.put("open_id", account);
        formParam.put("password", DeviceUtil.getMD5(pwd));
        formParam.put("passwordsee", pwd);
        formParam.put("source", "DEFAULT");
        formParam.put("regist", 1);
        loginBase.callLogin(this, formParam);
    }

    @Override
    protected void setupLayout() {
        // Layouts and strings are looked up by resource name through ResourceUtil, so renaming a
        // resource breaks the lookup at run time rather than at compile time.
        setContentView("whale_regist_layout");
        titleText.setText(getString(ResourceUtil
                .getStringId(this, "whale_regist")));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never pops to whatever was beneath; it always opens
        // LoginActivity and closes this screen.
        Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private ImageView accountClearView;
    private ImageView pwdEyeView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button registButton;
    private CheckBox privacyCheckBox;

    @Override
    protected void bindListeners() {

        accountClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        pwdEyeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // TYPE_CLASS_TEXT alone shows the text plainly, and adding
                // TYPE_TEXT_VARIATION_PASSWORD masks it again; the icon is swapped to match the
                // new state.
                if (!pwdVisible) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdVisible = true;
                    pwdEyeView.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this, "qg_eye_open"));
                } else {
                    pwdVisible = false;
                    pwdEyeView.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this, "qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }

            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitRegist();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                // Only this exit passes checked=1; the close view and the back key start
                // LoginActivity with no extras.
                intent.putExtra("checked", 1);
                startActivity(intent);
                finish();
            }

        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        });
    }

    @Override
    protected void findViews() {
        accountClearView = findViewById(ResourceUtil.getId(this,
                "account_delete"));
        pwdEyeView = findViewById(ResourceUtil.getId(this, "regist_see"));
        accountEdit = findViewById(ResourceUtil.getId(this,
                "regist_account_edit"));
        pwdEdit = findViewById(ResourceUtil.getId(this, "regist_pwd_edit"));
        registButton = findViewById(ResourceUtil.getId(this, "regist_btn"));
        privacyCheckBox = findViewById(ResourceUtil.getId(this, "ck_book"));
    }

    @Override
    protected void initData() {


        // The label as set by the layout becomes the span text, so the span offsets below depend
        // on that label's wording.
        agreementText = privacyCheckBox.getText().toString();

        SpannableString ss = new SpannableString(agreementText);

        // The first span covers characters 7 to 12 (end exclusive at 13) and opens
        // AgreementActivity with from=0; the second covers 14 to 19 and passes from=1.
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {

                Intent intent = new Intent(RegistActivity.this, AgreementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Colors the span text and drops the underline ClickableSpan draws by default.
                ds.setColor(Color.parseColor("#289DFB"));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {

                Intent intent = new Intent(RegistActivity.this, AgreementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 1);
                intent.putExtras(bundle);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#289DFB"));
                ds.setUnderlineText(false);
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        privacyCheckBox.setText(ss);
        // Without LinkMovementMethod the checkbox would not deliver taps to the ClickableSpans.
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // The box starts ticked only when getPrivacy returns 1; any other value leaves it
        // unticked, and submitRegist then refuses to proceed until the user ticks it.
        if (UserParam.getPrivacy() == 1) {
            privacyCheckBox.setChecked(true);
        } else {
            privacyCheckBox.setChecked(false);
        }
    }


    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean pwdVisible = false;
    private String agreementText;
}
