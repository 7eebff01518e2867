/*
 * Switches the floating UI between two layouts. The main icon layout is created on construction,
 * and tapping its icon opens the speed layout; the speed layout's return button swaps back.
 * Speed-layout button events and state queries are forwarded to the OnSpeedAction set by
 * setOnSpeedAciton, with fixed defaults while none is set. Each layout is created once and then
 * refreshed through updateLayout; onDestroy detaches the listeners and drops both layouts.
 */
package com.melrevan;

import android.content.Context;

import com.melrevan.utils.OnDestroyAction;
import com.melrevan.utils.OnSpeedAction;
import com.melrevan.view.MainLayout;
import com.melrevan.view.SpeedLayout;

public class ToolHelperUtils implements OnDestroyAction {

	private Context mContext;
	private MainLayout mainLayout;
	private SpeedLayout speedLayout;

	public ToolHelperUtils(Context context) {
		this.mContext = context;
		initMainLayout();
	}

	/**
	 * Builds the main layout with its icon listener the first time, or calls updateLayout on the
	 * existing one.
	 */
	public void initMainLayout() {
		if (mainLayout == null) {
			mainLayout = new MainLayout(mContext);
			mainLayout.setFwMainAciton(new MainLayout.FwMainAciton() {

				@Override
				public void onIconClick() {
					mainLayout.removeLayout();
					initSpeedLayout();
				}

			});
		} else {
			mainLayout.updateLayout();
		}

	}

	/**
	 * The listener is attached only when the layout is created. Its forwarding methods read
	 * mSpeedAction at call time, so a later setOnSpeedAciton still takes effect.
	 */
	public void initSpeedLayout() {
		if (speedLayout == null) {
			speedLayout = new SpeedLayout(mContext);
			speedLayout.setFwSpeedAction(new SpeedLayout.OnReturnAction() {

				@Override
				public void onSpeedSub() {
					if (mSpeedAction != null) {
						mSpeedAction.onSpeedSub();
					}
				}

				@Override
				public void onSpeedAdd() {
					if (mSpeedAction != null) {
						mSpeedAction.onSpeedAdd();
					}
				}

				@Override
				public void onSpeedNum() {
					if (mSpeedAction != null) {
						mSpeedAction.onSpeedNum();
					}
				}

				@Override
				public void onSpeedBtn() {
					if (mSpeedAction != null) {
						mSpeedAction.onSpeedBtn();
					}
				}

				@Override
				public void onReturnClick() {
					speedLayout.removeLayout();
					initMainLayout();
				}

				@Override
				public float getSpeedNum() {
					// With no listener set, the shown value is 1 and both flags read false.
					return mSpeedAction != null ? mSpeedAction.getSpeedNum()
							: 1;
				}

				@Override
				public boolean isSlowSpeed() {
					return mSpeedAction != null ? mSpeedAction.isSlowSpeed()
							: false;
				}

				@Override
				public boolean isStart() {
					return mSpeedAction != null ? mSpeedAction.isStart() : false;
				}
			});
		} else {
			speedLayout.updateLayout();
		}

	}

	private OnSpeedAction mSpeedAction;

	public void setOnSpeedAciton(OnSpeedAction speedAction) {
		this.mSpeedAction = speedAction;
	}

	/**
	 * Nulls each field after teardown, so a later initMainLayout or initSpeedLayout builds a new
	 * layout instead of updating a destroyed one.
	 */
	@Override
	public void onDestroy() {
		if (mainLayout != null) {
			mainLayout.setFwMainAciton(null);
			mainLayout.removeAllViews();
			mainLayout.onDestroy();
			mainLayout = null;
		}
		if (speedLayout != null) {
			speedLayout.setFwSpeedAction(null);
			speedLayout.removeAllViews();
			speedLayout.onDestroy();
			speedLayout = null;
		}
	}
}
