/*
 * Shows a web page in a fixed layout whose single button closes the screen. initData chooses the
 * page from the "from" extra and adds the current product code as a query parameter. The back key
 * is disabled, so the button is the only way to leave.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.util.ResourceUtil;

public class AgreementActivity extends BaseActivity {

    private WebView webView;
    private Button agreeButton;
    private String url;

    @Override
    protected void setupLayout() {
        setContentView("whale_agreement_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"protocaltitle")));
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);

    }

    /**
     * Left empty, so the system back key does nothing and the user has to press the agree button
     * to leave.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void bindListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementActivity.this.finish();
            }
        });

    }

    @Override
    protected void findViews() {
        webView = (WebView)findViewById(ResourceUtil.getId(this,"agree_webview"));
        agreeButton = (Button)findViewById(ResourceUtil.getId(this,"agree_agree"));
    }

    @Override
    protected void initData() {
        int from = getIntent().getIntExtra("from", -1);
        // A from value of 0 loads the agreement page and 1 loads the privacy policy page. Any
        // other value, including the default -1, assigns no url.
        if(from == 0){
            url = ApiUrls.agreementUrl+"?product_code="+UserParam.getProductCode();
        }else if ( from == 1){
            url = ApiUrls.privacyPolicyUrl+"?product_code="+UserParam.getProductCode();
        }
        webView.loadUrl(url);
    }
}
