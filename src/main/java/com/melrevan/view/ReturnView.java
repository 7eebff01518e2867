/*
 * Back button at the left end: the base item labelled 返回 with a back icon above, and a left-side
 * selector replacing the base background.
 */
package com.melrevan.view;

import android.content.Context;

import com.melrevan.utils.BitmapUtils;
import com.melrevan.utils.SpeedDrawableUtils;

public class ReturnView extends FWItemView {

    public ReturnView(Context context) {
        super(context);
        setText("返回");
        setBackgroundDrawable(SpeedDrawableUtils.getIns(context).getCommonTranslucenceLeftSelector());
        setCompoundDrawablesWithIntrinsicBounds(null, BitmapUtils.getIns(context).getToolsBack(), null, null);
    }

}
