/*
 * Middle number label: drops the base item's padding and icon gap so digits sit centred on one
 * line, at 14 sp with state-dependent text colours.
 */
package com.melrevan.view;

import android.content.Context;
import android.view.Gravity;

import com.melrevan.utils.SpeedDrawableUtils;

public class SpeedNumView extends FWItemView {

    public SpeedNumView(Context context) {
        super(context);
        setSingleLine();
        setPadding(0,0,0,0);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(0);
        setTextColor(SpeedDrawableUtils.getIns(context).getSpeedNumSelector());
        setTextSize(14);
    }
}
