package com.melrevan.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转 px，四舍五入；例如 density 3 时 45dp 为 135px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; at density
        // 1.5, 3dp gives 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
