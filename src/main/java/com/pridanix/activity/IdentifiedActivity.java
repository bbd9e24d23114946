/*
 * Confirmation screen built from a named layout, with a title and a single commit button. Its back
 * and close icons are hidden, and initData does nothing.
 */
package com.pridanix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.pridanix.util.ResourceUtil;

public class IdentifiedActivity extends BaseActivity {
    private Button commitButton;

    @Override
    protected void setupLayout() {
        setContentView("whale_identified_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"identifiedtitle")));
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        // Pressing the button only closes the screen; no result is set for the caller.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifiedActivity.this.finish();
            }
        });
    }

    @Override
    protected void findViews() {
        commitButton = (Button)findViewById(ResourceUtil.getId(this,"commit_btn"));
    }
}
