/*
 * Hosts a full-screen WebView that loads a gift page for the current user, passing uid, openid and
 * product code from UserParam as query parameters. onCreate does all the setup itself. It locks
 * the orientation from CustomEntry.screenSetting, builds a RelativeLayout holding the WebView and
 * a centred ProgressBar, and configures the WebView settings. It then attaches a client that
 * toggles the progress bar and cancels on SSL errors, registers a JavaScript bridge and loads the
 * page. The page closes the screen by calling the bridge's returnGame, and the base-class hooks
 * are left empty.
 */
package com.pridanix.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.ActivityAssist;
import com.custom.CustomEntry;
import com.pridanix.bean.UserParam;

public class GiftActivity extends BaseActivity {
    RelativeLayout rootLayout;
    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private WebSettings webSettings = null;
    /**
     * Exposes an object to page scripts under the name PridaNix. It must be registered before
     * loadUrl so that the loaded page already sees it.
     */
    private void addJsBridge() {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void returnGame() {
                // JavaScript bridge methods are invoked on a WebView background thread, so finish
                // is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        },"PridaNix");
    }
    @Override
    protected void setupLayout() {

    }
    /**
     * Maps the shared screenSetting onto the matching requested orientation. Only the four listed
     * portrait and landscape values are applied. Any other value, or null, leaves the orientation
     * unchanged and is only logged.
     */
    private void setScreenOrientation(){
        if(CustomEntry.screenSetting != null){
            switch (CustomEntry.screenSetting) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    Log.e("CustomActivity","set screen failed ... screen_setting:"+CustomEntry.screenSetting);
                    break;
            }
        }else{
            Log.e("CustomActivity","set screen failed ... screen_setting is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the gift page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setScreenOrientation();
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        webView = new WebView(this);
        rootLayout.addView(webView);
        progressBar = new ProgressBar (this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar,params);
        // Hidden until a page load starts. The WebViewClient below shows it in onPageStarted and
        // hides it again in onPageFinished.
        progressBar.setVisibility(View.GONE);
        setContentView(rootLayout);
        ActivityAssist.assistActivity(this);
        url = "https://h5sdk.sdkservice.example/gift/?uid="+UserParam.getUid()+"&openid="+ UserParam.getOpenid()+"&pdCode="+UserParam.getProductCode();
        Log.e("url","url="+url);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptEnabled(true);//设置webview是否可以运行JavaScript状态
        // Bypasses the cache so the page is always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置加载模式
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);//设置是否支持变焦
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName ( "utf-8" ) ;
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21){
          webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("TAG","onReceivedSslError----------"+error.getPrimaryError());
                // Cancelling stops the load, so a page with a certificate error is not displayed.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default, so the WebView itself loads every link inside this screen.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        addJsBridge();
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void findViews() {

    }
}
