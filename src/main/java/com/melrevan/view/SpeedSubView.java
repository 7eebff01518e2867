/*
 * Slow-down button: the base item labelled 减速 with the slow-down icon above its text.
 */
package com.melrevan.view;

import android.content.Context;

import com.melrevan.utils.BitmapUtils;

public class SpeedSubView extends FWItemView {

    public SpeedSubView(Context context) {
        super(context);
        setText("减速");
        setCompoundDrawablesWithIntrinsicBounds(null, BitmapUtils.getIns(context).getToolsSpeedSub(), null, null);
    }
}
