/*
 * Gives every SDK page one startup order: after the platform's onCreate, it calls setupLayout,
 * findViews, initData and bindListeners in turn. setupLayout must call setContentView(name), which
 * inflates the named layout and fills titleText, backView and closeView. The later steps read
 * views that exist only once that has run.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

/**
 * Every SDK page: onCreate runs setupLayout, findViews, initData and bindListeners in turn, and
 * setContentView(name) finds the shared title bar.
 */
public abstract class BaseActivity extends Activity {
    protected TextView titleText;
    protected ImageView backView;
    protected ImageView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        findViews();
        initData();
        bindListeners();
    }

    /**
     * Layout and ids are resolved by name at run time. A layout without title, whale_iv_back or
     * whale_iv_close leaves the matching field null.
     */
    public void setContentView(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(this, layoutName));
        titleText = (TextView) findViewById(ResourceUtil.getId(this, "title"));
        backView = (ImageView) findViewById(ResourceUtil.getId(this, "whale_iv_back"));
        closeView = (ImageView) findViewById(ResourceUtil.getId(this, "whale_iv_close"));
    }

    protected abstract void setupLayout();

    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void bindListeners();
}
