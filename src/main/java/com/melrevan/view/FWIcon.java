/*
 * Floating icon that draws its image semi-transparent unless pressed or focused, and while
 * recording blinks a small dot in its top-right corner. onStartRecord and onStopRecord set the
 * state and queue a redraw; each recording onDraw flips the dot's alpha and queues the next redraw
 * 400 ms later, so drawing itself drives the blink until recording stops.
 */
package com.melrevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrevan.utils.BitmapUtils;
import com.melrevan.utils.DisplayUtils;
import com.melrevan.utils.SpeedDrawableUtils;

/**
 * 浮动层的View，一个icon，略微透明，录制时右上角闪烁红点
 */
public class FWIcon extends ImageView {

    /**
     * Alphas on Drawable's 0-255 scale, about half and nearly opaque, used for both the image and
     * the dot.
     */
    private static final int ALPHA_LIGHT = 125;
    private static final int ALPHA_FULL = 250;
    private Drawable mRedIcon;
    private boolean mRecording;
    private boolean mAlphaFull;

    public FWIcon(Context context) {
        super(context);
        init();
        setMinimumWidth(DisplayUtils.dip2px(context, 45));
        setMinimumHeight(DisplayUtils.dip2px(context, 45));
        setImageDrawable(BitmapUtils.getIns(context).getToolsIcon());
        setBackground(SpeedDrawableUtils.getIns(context).getCommonTranslucenceLightRoundSelector());
    }

    /**
     * Loads only the dot; minimum size, image and background are left unset by this constructor.
     */
    public FWIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRedIcon = BitmapUtils.getIns(getContext()).getToolsRecordingSmall();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getDrawable() != null){
            final Drawable drawable = getDrawable();
            drawable.setAlpha(isPressed() || isFocused() ? ALPHA_FULL : ALPHA_LIGHT);
        }
        super.onDraw(canvas);
        if(mRecording && mRedIcon != null){
            // Right-aligned at intrinsic size: a 135 px wide view and a 24 px dot give bounds 111,
            // 0, 135, 24.
            int left = getWidth() - mRedIcon.getIntrinsicWidth();
            int top = 0;
            mRedIcon.setBounds(left, top, left + mRedIcon.getIntrinsicWidth(), top + mRedIcon.getIntrinsicHeight());
            mRedIcon.setAlpha(mAlphaFull ? ALPHA_FULL : ALPHA_LIGHT);
            mRedIcon.draw(canvas);
            mAlphaFull = !mAlphaFull;
            postDelayed(400);
        }
    }

    public void onStartRecord() {
        mRecording = true;
        mAlphaFull = true;
        postDelayed(0);
    }

    public void onStopRecord() {
        // With this false, the queued redraw skips the dot and posts nothing further, which ends
        // the blink loop.
        mRecording = false;
        mAlphaFull = true;
        postDelayed(0);
    }

    public void onRecordClick() {
    }

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    private void postDelayed(long time) {
        // Only one redraw waits at a time, so an extra draw or start does not add a blink loop.
        removeCallbacks(mRedraw);
        postDelayed(mRedraw, time);
    }

    public void onDestroy() {
        mRedIcon = null;
    }
}
