/*
 * Shared look for the bar's buttons: at least 50 dp square, white 10 sp centred text, 7.5 dp top
 * padding and 2 dp between a top icon and its label; subclasses add text and icon.
 */
package com.melrevan.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.melrevan.utils.DisplayUtils;
import com.melrevan.utils.SpeedDrawableUtils;

public class FWItemView extends TextView {

    public FWItemView(Context context) {
        super(context);
        setMinimumWidth(DisplayUtils.dip2px(context,50));
        setMinimumHeight(DisplayUtils.dip2px(context,50));
        setGravity(Gravity.CENTER);
        setPadding(0,DisplayUtils.dip2px(context, 7.5f),0,0);
        setCompoundDrawablePadding(DisplayUtils.dip2px(context, 2));
        setTextColor(Color.WHITE);
        setTextSize(10);
        setBackgroundDrawable(SpeedDrawableUtils.getIns(context).getCommonTranslucenceSelector());
    }
}
