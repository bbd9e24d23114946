/*
 * Provides a clickable image view that adds itself to the activity's window decor, on the left
 * edge and vertically centred, and removes itself again. A tap starts UserCenterActivity from that
 * activity. show adds the view to a parent, so it must not be called again while the view is still
 * attached.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridanix.activity.UserCenterActivity;

/**
 * The floating button on the game's window after login; a tap opens the user center.
 */
public class FloatView_util extends ImageView {
    private Activity activity;

    public FloatView_util(final Activity activity) {
        super(activity);
        this.activity = activity;
        // The drawable is looked up by name in the host's package, so an unknown name gives id 0.
        setImageResource(ResourceUtil.getDrawableId(activity, "whale_float_icon"));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UserCenterActivity.class));
            }
        });
    }

    public void show() {
        // A 48 dip square, for example 96 px at density 2.
        int size = DeviceUtil.dip2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        ((FrameLayout) activity.getWindow().getDecorView()).addView(this, params);
    }

    public void destroy() {
        // A view that was never shown has no parent, so destroy then does nothing, and calling it
        // twice does no harm.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
