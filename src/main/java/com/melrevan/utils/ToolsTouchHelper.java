/*
 * Turns touch events on a floating view into window moves. onInterceptTouchEvent decides whether a
 * gesture is a drag once it passes the touch slop. onTouchEvent turns raw screen coordinates,
 * minus the finger's offset inside the view, into a new window position and passes it to
 * OnFWTouchAction. On release or cancel it also saves that position through ToolsKeeper. Both
 * methods share the down position and mIsBeingDragged, so they must see the same gesture.
 */
package com.melrevan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.lang.reflect.Field;

public class ToolsTouchHelper implements OnDestroyAction {
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;

    private boolean mIsBeingDragged = false;

    private Context mContext;

    public interface OnFWTouchAction {
        void updateLayoutParams(int x, int y);
    }

    private OnFWTouchAction mAction;

    public ToolsTouchHelper(Context context) {
        mContext = context;
        final float density = context.getResources().getDisplayMetrics().density;
        // The slop is 5dp truncated to whole pixels: at density 1.5, 5 * 1.5 = 7.5 becomes 7 px.
        mTouchSlop = (int) (5 * density);

        statusBarHeight = getStatusBarHeight(context);
    }

    private int statusBarHeight;

    /**
     * Reads the platform's internal status_bar_height dimension by reflection. If any step throws,
     * it falls back to the top of the visible display frame, but only when the context is an
     * Activity; otherwise it returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = (Integer) field.get(o);
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
            //非应用顶部:通用判断
            if (context instanceof Activity) {
                Rect frame = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                result = frame.top;
            }
        }
        return result;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // A down that reaches onTouchEvent directly is treated as a drag at once, with no
                // slop check, unlike the intercept path.
                mIsBeingDragged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // getRawX is a screen coordinate and getX is relative to the view, so
                    // subtracting the down offset keeps the finger over the same spot. For
                    // example, a touch 20 px into the view with the finger at raw x 300 gives a
                    // window x of 280.
                    int newX = (int) (ev.getRawX() - mLastMotionX);
                    int newY = (int) (ev.getRawY() - mLastMotionY);

                    if (mAction != null) {
                        mAction.updateLayoutParams(newX, newY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    int newY = (int) (ev.getRawY() - mLastMotionY);

                    int newX = (int) (ev.getRawX() - mLastMotionX);

                    if (mAction != null) {
                        mAction.updateLayoutParams(newX, newY);
                    }

                    // Saving only on release or cancel means the final position is what
                    // setContentView restores next time.
                    ToolsKeeper.setLocation(mContext, newX, newY);
                }
                break;
            default:
                break;
        }

        // Always consuming the event keeps the rest of the gesture coming here.
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag has started, further moves are intercepted without recomputing the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();

                final int xDiff = (int) Math.abs(x - mLastMotionX);

                final float y = ev.getY();
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // Either axis alone is enough: with a 10 px slop, a 12 px sideways move starts a
                // drag even if y did not change.
                if (yDiff > mTouchSlop || xDiff > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            // A new down clears the flag, so a plain tap is not intercepted and still reaches the
            // children.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }

        return mIsBeingDragged;
    }


    public void setOnFWTouchAction(OnFWTouchAction action) {
        mAction = action;
    }

    @Override
    public void onDestroy() {
        mAction = null;
        mContext = null;
    }
}
