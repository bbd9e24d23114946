/*
 * Shows the user agreement and privacy policy text and blocks progress until the user decides.
 * Agreeing stores agree=1 in the Privacy shared preferences, asks the SDK to request permissions
 * and closes this screen. Rejecting opens a confirmation dialog whose leave option finishes both
 * this screen and the activity held by User. The agreement text gets two clickable spans that open
 * AgreementActivity with from 0 or 1. Back, close and the hardware back key are all disabled, so
 * one of the two buttons must be used.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.dialog.PrivacyAgreementDialog;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

public class PrivacyAgreementActivity extends BaseActivity {
    private TextView agreeText;
    private Button agreeButton;
    private Button rejectButton;

    @Override
    protected void setupLayout() {
        setContentView("whale_privacy_agreement_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "privacyandprotocaltitle")));
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        agreeText = (TextView) findViewById(ResourceUtil.getId(this, "agree_text"));
        agreeButton = (Button) findViewById(ResourceUtil.getId(this, "agree_agree"));
        rejectButton = (Button) findViewById(ResourceUtil.getId(this, "agree_reject"));
    }

    @Override
    protected void bindListeners() {
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog takes two listeners. The first, for returning, does nothing here. The
                // second, for leaving, finishes this screen and then the activity held by
                // User.getInstance().
                PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(PrivacyAgreementActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //返回
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyAgreementActivity.this.finish();
                        User.getInstance().getActivity().finish();
                    }
                }, getString(ResourceUtil.getStringId(PrivacyAgreementActivity.this, "whale_tip")));
                // Labels come in the same order as the listeners above: the return label first,
                // the leave label second, then the message.
                dialog.setInfo("返回", "离开", "需要同意用户协议和隐私政策才可进入游戏");
                dialog.show();

            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("Privacy", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // commit writes synchronously, so the flag is stored before the permission request
                // starts and this screen finishes.
                editor.putInt("agree", 1);
                editor.commit();
                Sdk.getInstance().requestPermission();
                PrivacyAgreementActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Two full-width spaces are added in front to indent the first line. Span positions are
        // then searched in this longer string, so indexOf already includes that offset.
        String textString = "　　" + agreeText.getText().toString();
        SpannableString spannableString = new SpannableString(textString);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#289DFB"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyAgreementActivity.this, AgreementActivity.class);
                Bundle bundle = new Bundle();
                // The user agreement span passes from 0 and the privacy span passes from 1, so
                // AgreementActivity can tell which link was tapped.
                bundle.putInt("from", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, textString.indexOf("《用户协议》"), textString.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#289DFB"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyAgreementActivity.this, AgreementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, textString.indexOf("《隐私政策》"), textString.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.setText(spannableString);
        // LinkMovementMethod is needed for taps to reach the ClickableSpans; without it the spans
        // are only colored.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * The empty override swallows the back key, so the screen can only be left through agree or
     * reject.
     */
    @Override
    public void onBackPressed() {
        //禁止返回键
    }
}
