/*
 * Speed-up button: the base item labelled 加速 with the speed-up icon above its text.
 */
package com.melrevan.view;

import android.content.Context;

import com.melrevan.utils.BitmapUtils;

public class SpeedAddView extends FWItemView {

    public SpeedAddView(Context context) {
        super(context);
        setText("加速");
        setCompoundDrawablesWithIntrinsicBounds(null, BitmapUtils.getIns(context).getToolsSpeedAdd(), null, null);
    }

}
