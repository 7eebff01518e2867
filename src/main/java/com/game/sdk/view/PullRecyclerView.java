/*
 * RecyclerView that can be resized in dp and tells a pulling parent whether it rests at its start
 * or its end.
 */
package com.game.sdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.game.sdk.util.DensityUtil;

/**
 * 可被 SpringLayout 拉动回弹的 RecyclerView（支付方式列表）
 */
public class PullRecyclerView extends RecyclerView implements Pullable {

	public PullRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置宽高（dp），0 表示保留布局中原来的值
	 */
	public void setLayout(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Sizes are in dp, so 100 at density 3 becomes 300 px. A value of 0 or below keeps the
		// layout's own width or height.
		if (width > 0) {
			params.width = DensityUtil.dip2px(getContext(), width);
		}
		if (height > 0) {
			params.height = DensityUtil.dip2px(getContext(), height);
		}
		setLayoutParams(params);
	}

	@Override
	public boolean canPullDown() {
		// 不能再向开头滚动，即已在顶部（横向列表为最左）
		return !canScrollVertically(-1) && !canScrollHorizontally(-1);
	}

	@Override
	public boolean canPullUp() {
		// 不能再向末尾滚动，即已在底部（横向列表为最右）
		return !canScrollVertically(1) && !canScrollHorizontally(1);
	}
}
