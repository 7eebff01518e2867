/*
 * Float-layer root holding one icon whose clicks are forwarded to a settable action. The icon is
 * built in initView and released in onDestroy before the parent's own teardown.
 */
package com.melrevan.view;

import android.content.Context;
import android.view.View;

/**
 * 浮动层的主View，只有一个可拖动的icon，点击icon打开加速面板
 */
public class MainLayout extends FWLayout {

    private FwMainAciton mFwMainAciton;
    private FWIcon mIcon;

    public MainLayout(Context context) {
        super(context);
    }

    /**
     * Called from the FWLayout constructor; the click reads the action at tap time, so it may be
     * set afterwards.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        mIcon = new FWIcon(context);
        addView(mIcon);
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is checked on each tap, so taps before setFwMainAciton, or after it
                // is set to null, do nothing.
                if (mFwMainAciton != null) {
                    mFwMainAciton.onIconClick();
                }
            }
        });
    }

    public void setFwMainAciton(FwMainAciton fwMainAciton) {
        this.mFwMainAciton = fwMainAciton;
    }

    @Override
    public void onDestroy() {
        if (mIcon != null) {
            mIcon.onDestroy();
            // Clearing the field makes a second onDestroy skip the icon instead of destroying it
            // twice.
            mIcon = null;
        }
        super.onDestroy();
    }

    public interface FwMainAciton {
        void onIconClick();
    }
}
