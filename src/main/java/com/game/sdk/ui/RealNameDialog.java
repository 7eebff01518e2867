/*
 * Prompts the user to complete real-name verification and, on confirm, opens FloatWebActivity on
 * the verification page. The constructor stores flag, is_skip and the page URL, then init binds
 * the confirm button. Confirm clears TTWSDKManager.isRealNameDialog, starts the page with the
 * user's id, login token and SDK version appended, and closes the dialog.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.UserManager;

public class RealNameDialog extends Dialog {
	private Context mContext;
	private Button btnConfirm;
	
	private String flag;
	private String is_skip;
	private String realNameUrl;
	
	public RealNameDialog(Context context, String flag, String is_skip, String realNameUrl, int theme) {
		super(context, theme);
		mContext = context;
		this.flag = flag;
		this.is_skip = is_skip;
		this.realNameUrl = realNameUrl;
		init(context);
	}

	private void init(Context context) {
		int layout_id = context.getResources().getIdentifier("dialog_real_name", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(true);
		setCancelable(false);
		btnConfirm = (Button)findViewById(getContext().getResources().getIdentifier("btn_confirm", 
		        "id", getContext().getPackageName()));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared static flag is reset before the page opens.
				TTWSDKManager.isRealNameDialog = false;
				web("实名认证", realNameUrl);
				dismiss();
			}
		});
	}
	
	private void web(final String name, final String url){
		mContext.startActivity(buildWebIntent(name, url));
	}
	
	private Intent buildWebIntent(String title, String url) {
		Intent intent = new Intent(mContext, FloatWebActivity.class);
		// The parameters are joined with "&", so realNameUrl must already carry a query string;
		// for ".../verify?a=1" the result is
		// ".../verify?a=1&sdk_uid=...&sdk_token=...&version=...".
		url = url + "&sdk_uid=" + UserManager.getInstance(mContext).getUserInfo().appuid 
				+ "&sdk_token=" + UserManager.getInstance(mContext).getUserInfo().loginToken + "&version=" + TTWAppService.sdkVersion;
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// flag and is_skip are passed through unchanged for the web activity to read.
		intent.putExtra("is_skip", is_skip);
		intent.putExtra("flag", flag);
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
