/*
 * Draggable floating container. Touches go to a ToolsTouchHelper, which reports new positions back
 * through updateLayoutParams, and those pass to a ToolsLayoutParamsHelper that holds this view as
 * its content; removeLayout and updateLayout forward to the same helper. Subclasses add children
 * in initView, which only the code constructor calls, while inflated layouts get the initBase hook
 * after inflation. onDestroy drops both helpers, after which the forwarding methods do nothing and
 * touches fall back to LinearLayout's handling.
 */
package com.melrevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.melrevan.utils.OnDestroyAction;
import com.melrevan.utils.SpeedDrawableUtils;
import com.melrevan.utils.ToolsLayoutParamsHelper;
import com.melrevan.utils.ToolsTouchHelper;

/**
 * 拖动的View
 */
public class FWLayout extends LinearLayout implements ToolsTouchHelper.OnFWTouchAction,OnDestroyAction {

    private ToolsTouchHelper mToolsTouchHelper;
    private ToolsLayoutParamsHelper mToolsLayoutParamsHelper;

    public FWLayout(Context context) {
        super(context);
        // Order matters: helpers first, then the subclass hook, then the background, which a
        // subclass may set again.
        init(context);
        initView(context);
        setBackgroundDrawable(SpeedDrawableUtils.getIns(context).getCommonTranslucenceLightRound(context));
    }

    public FWLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    protected void init(Context context) {
        mToolsTouchHelper = new ToolsTouchHelper(context);
        mToolsTouchHelper.setOnFWTouchAction(this);
        mToolsLayoutParamsHelper = new ToolsLayoutParamsHelper(context);
        mToolsLayoutParamsHelper.setContentView(this);
    }

    protected void initView(Context context) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBase();
    }

    protected void initBase() {
    }

    /**
     * The helper both decides whether to steal touches from children and handles them; the null
     * check covers the time after onDestroy.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mToolsTouchHelper != null ? mToolsTouchHelper.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mToolsTouchHelper != null ? mToolsTouchHelper.onInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
    }

    @Override
    public void updateLayoutParams(int x, int y) {
        if(mToolsLayoutParamsHelper != null){
            mToolsLayoutParamsHelper.updateLayoutParams(x, y);
        }
    }

    public void removeLayout() {
        if(mToolsLayoutParamsHelper != null){
            mToolsLayoutParamsHelper.removeLayout();
        }
    }

    public void updateLayout() {
        if(mToolsLayoutParamsHelper != null){
            mToolsLayoutParamsHelper.updateLayout();
        }
    }

    public void onReturnClick() {

    }

    @Override
    public void onDestroy() {
        if (mToolsTouchHelper != null) {
            // Cleared before destroying so the helper can no longer call back into this view.
            mToolsTouchHelper.setOnFWTouchAction(null);
            mToolsTouchHelper.onDestroy();
            mToolsTouchHelper = null;
        }
        if(mToolsLayoutParamsHelper != null){
            mToolsLayoutParamsHelper.onDestroy();
            mToolsLayoutParamsHelper = null;
        }
    }

}
