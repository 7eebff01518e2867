/*
 * Asks the user whether to log out, offering an exit button and a continue button. Exit hands the
 * stored OnLogoutListener to TTWSDKManager.recycle and then closes the dialog; continue only
 * closes it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLogoutListener;

public class LogoutDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private View exitBtn, continueBtn;
	private OnLogoutListener onLogoutListener;
	public LogoutDialog(Context context, int theme, OnLogoutListener listener) {
		super(context, theme);
		init(context, listener);
	}

	private void init(Context context, OnLogoutListener listener) {
		mContext = context;
		onLogoutListener = listener;
		int layout_id = context.getResources().getIdentifier("dialog_logout", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		// Outside taps and the back key do nothing, so the user has to press one of the two
		// buttons.
		setCancelable(false);
		initWidget();
	}

	private void initWidget() {
		exitBtn = findViewById(getContext().getResources().getIdentifier("exitBtn", 
				"id", getContext().getPackageName()));
		continueBtn = findViewById(getContext().getResources().getIdentifier("continueBtn", 
				"id", getContext().getPackageName()));
		exitBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, and a click from any other view is ignored.
		if(v.getId() == exitBtn.getId()) {
			// recycle runs before dismiss, so the listener is passed on while the dialog is still
			// showing.
			TTWSDKManager.getInstance(mContext).recycle(onLogoutListener);
			dismiss();
		}else if(v.getId() == continueBtn.getId()) {
			dismiss();
		}
	}
}
