/*
 * Places a content view in its own application window through the WindowManager. The WindowManager
 * and LayoutParams are static, so every instance moves the same parameters. The first constructor
 * after startup or after onDestroy builds them and saves (0, 100dp) as the stored location.
 * setContentView must come first: it reads that stored location into the parameters and then adds
 * or updates the view.
 */
package com.melrevan.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ToolsLayoutParamsHelper implements OnDestroyAction {

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams mLayoutParams;

    private Context mContext;
    private View mContentView;

    public ToolsLayoutParamsHelper(Context context) {
        mContext = context;

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (mLayoutParams == null) {
            mLayoutParams = new WindowManager.LayoutParams();

            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mLayoutParams.format = PixelFormat.RGBA_8888;// 背景透明
            // The window never takes key focus, so key events go to the windows behind it.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶
            mLayoutParams.y = DisplayUtils.dip2px(context, 100); // 以屏幕左上角为原点，设置x、y初始值

            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

            // Overwrites any previously saved position each time the parameters are rebuilt, so
            // after onDestroy the next window starts at the default place again.
            ToolsKeeper.setLocation(context, 0, mLayoutParams.y);
        }
    }

    public void updateLayout() {
        // A view with no parent is not yet attached, so the first call adds it and later calls
        // only update its layout. mContentView must already be set by setContentView.
        if (mContentView.getParent() == null) {
            mWindowManager.addView(mContentView, mLayoutParams);
        } else {
            mWindowManager.updateViewLayout(mContentView, mLayoutParams);// 更新浮标控件布局
        }
    }

    public void removeLayout() {
        if (mContentView != null && mContentView.getParent() != null) {
            mWindowManager.removeView(mContentView);
        }
    }

    /**
     * With LEFT|TOP gravity, x and y are pixel offsets from the top-left of the screen.
     */
    public void updateLayoutParams(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        updateLayout();
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
        int[] locations = ToolsKeeper.getLocation(mContext);
        updateLayoutParams(locations[0], locations[1]);
    }

    @Override
    public void onDestroy() {
        removeLayout();
        mContentView = null;
        mContext = null;
        // These fields are static, so clearing them affects every instance, not just this one.
        mWindowManager = null;
        mLayoutParams = null;
    }
}
