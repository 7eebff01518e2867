package com.game.sdk.view;

/**
 * SpringLayout 的子控件实现此接口，告诉它何时可以拉动
 */
public interface Pullable {
	/**
	 * 已到顶部（开头），可以向下（向右）拉
	 */
	boolean canPullDown();

	/**
	 * 已到底部（末尾），可以向上（向左）拉
	 */
	boolean canPullUp();
}
