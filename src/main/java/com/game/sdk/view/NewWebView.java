/*
 * WebView that sorts each scroll change into exactly one of three listener calls: page end, page
 * top, or ordinary scroll. With no listener set, scrolling does only the default work.
 */
package com.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能通知滚动到顶部、底部的 WebView
 */
public class NewWebView extends WebView {

	private OnScrollChangeListener mOnScrollChangeListener;

	public NewWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener == null) {
			return;
		}
		// 网页内容高度（缩放后）与当前可见区域下沿比较
		float webContent = getContentHeight() * getScale();
		float webNow = getHeight() + getScrollY();
		// The end test runs first and allows under 1 px of slack. For example, content height 2000
		// at scale 1.5 is 3000 px, which equals view height 1000 plus scrollY 2000. A page exactly
		// as tall as the view, at scrollY 0, is reported as end, not top.
		if (Math.abs(webContent - webNow) < 1) {
			// 到底部
			mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
		} else if (getScrollY() == 0) {
			// 到顶部
			mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
		} else {
			mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		mOnScrollChangeListener = listener;
	}

	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onPageTop(int l, int t, int oldl, int oldt);

		void onPageEnd(int l, int t, int oldl, int oldt);
	}
}
