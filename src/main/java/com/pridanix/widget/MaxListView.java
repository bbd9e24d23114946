/*
 * Caps the list's measured height. Once a positive limit is set, the parent's height spec is
 * replaced by AT_MOST that limit, so the list shrinks to its rows but never grows past the limit.
 */
package com.pridanix.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView no taller than the height set by setListViewHeight.
 */
public class MaxListView extends ListView {
    private int listViewHeight = -1;

    public MaxListView(Context context) {
        super(context);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default of -1, or a limit of 0, leaves the parent's spec untouched.
        if (listViewHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
