/*
 * EditText limited to six characters and entered as a numeric password; the text is returned
 * exactly as typed.
 */
package com.game.sdk.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位数字支付密码输入框
 */
public class PayPsdInputView extends EditText {

	private static final int MAX_LENGTH = 6;

	public PayPsdInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// setFilters replaces any filters set earlier, such as from XML, so typed or pasted text
		// beyond six characters is cut off.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	/**
	 * 输入的密码
	 */
	public String getPasswordString() {
		return getText().toString();
	}
}
