/*
 * Start/stop button at the right end, first labelled 开始 with the start icon; SpeedLayout swaps its
 * text and icon after each click.
 */
package com.melrevan.view;

import android.content.Context;

import com.melrevan.utils.BitmapUtils;
import com.melrevan.utils.SpeedDrawableUtils;

public class SpeedBtnView extends FWItemView {

    public SpeedBtnView(Context context) {
        super(context);
        setText("开始");
        setBackgroundDrawable(SpeedDrawableUtils.getIns(context).getCommonTranslucenceRightSelector());
        setCompoundDrawablesWithIntrinsicBounds(null, BitmapUtils.getIns(context).getToolsStart(), null, null);
    }

}
