// Stand-in for the host toolkit's ActivityAssist (not served here): keeps an activity's content
// above the soft keyboard by resizing the content view to the visible frame on layout changes.
package com.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ActivityAssist {

    public static void assistActivity(Activity activity) {
        final View content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                content.getWindowVisibleDisplayFrame(frame);
                if (frame.height() != lastHeight) {
                    lastHeight = frame.height();
                    content.getLayoutParams().height = lastHeight;
                    content.requestLayout();
                }
            }
        });
    }
}
