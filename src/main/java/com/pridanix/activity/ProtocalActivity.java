/*
 * Shows the protocol page in a WebView. initData loads ApiUrls.agreementUrl with the device's
 * product code appended as the product_code query parameter, and the back control simply finishes.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;

import com.pridanix.constant.ApiUrls;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.ResourceUtil;

public class ProtocalActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void setupLayout() {
        setContentView("whale_protocal_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"protocaltitle")));
        // The back listener is set here in setupLayout, so bindListeners stays empty.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocalActivity.this.finish();
            }
        });
    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(ResourceUtil.getId(this,"protocal_webview"));

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData() {
        String url = ApiUrls.agreementUrl+ "?product_code="+DeviceUtil.getProductCode(this);
        webView.loadUrl(url);
    }
}
