/*
 * Floating speed bar built from five items in a row: return, slow down, the current speed number,
 * speed up, and start/stop. Clicks go to the OnReturnAction set with setFwSpeedAction, and after
 * each the bar reads the action's state back to refresh the number or the start/stop label and
 * icon. With no action set, clicks do nothing.
 */
package com.melrevan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.melrevan.utils.BitmapUtils;
import com.melrevan.utils.OnSpeedAction;
import com.melrevan.utils.SpeedDrawableUtils;

/**
 * 浮动层的View
 */
public class SpeedLayout extends FWLayout {

    private OnReturnAction mReturnAciton;
    /**
     * These fields must stay without initializers: initView runs from the superclass constructor,
     * and an initializer would run afterwards and wipe what it assigned.
     */
    private SpeedNumView numView;
    private SpeedBtnView speedBtnView;

    public SpeedLayout(Context context) {
        super(context);
        setBackgroundDrawable(SpeedDrawableUtils.getIns(context).getCommonTranslucenceLightRound(context));
    }

    public SpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        ReturnView returnView = new ReturnView(context);
        SpeedSubView speedSubView = new SpeedSubView(context);
        numView = new SpeedNumView(context);
        SpeedAddView speedAddView = new SpeedAddView(context);
        speedBtnView = new SpeedBtnView(context);
        addView(returnView);
        addView(speedSubView);
        addView(numView);
        addView(speedAddView);
        addView(speedBtnView);
        setGravity(Gravity.CENTER);


        returnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReturnAciton != null) {
                    mReturnAciton.onReturnClick();
                }
            }
        });

        speedSubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed is read back from the action rather than tracked here, so the label
                // shows the value the action reports after the change.
                if (mReturnAciton != null) {
                    mReturnAciton.onSpeedSub();
                    updateNumView();
                }
            }
        });

        speedAddView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReturnAciton != null) {
                    mReturnAciton.onSpeedAdd();
                    updateNumView();
                }
            }
        });

        speedBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReturnAciton != null) {
                    mReturnAciton.onSpeedBtn();
                    updateBtn();
                }
            }
        });

        // Runs during construction, before any action can be set, so it shows 0 with one decimal.
        updateNumView();
    }

    private void updateNumView() {
        float speedNum = mReturnAciton != null ? mReturnAciton.getSpeedNum() : 0;
        // One decimal with half-up rounding, e.g. 0.75 becomes 0.8; the decimal mark follows the
        // default locale.
        numView.setText(String.format("%.1f", speedNum));
    }

    private void updateBtn() {
        // No action counts as stopped, giving the 开始 label and start icon.
        boolean isStarted = mReturnAciton != null ? mReturnAciton.isStart() : false;
        String btnStr = isStarted ? "停止" : "开始";
        Drawable drawable = isStarted ? BitmapUtils.getIns(getContext()).getToolsStop() : BitmapUtils.getIns(getContext()).getToolsStart();
        speedBtnView.setText(btnStr);
        speedBtnView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setFwSpeedAction(OnReturnAction speedAction) {
        this.mReturnAciton = speedAction;
    }

    public interface OnReturnAction extends OnSpeedAction {
        void onReturnClick();
    }
}
