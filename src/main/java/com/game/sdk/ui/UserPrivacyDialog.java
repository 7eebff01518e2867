/*
 * A blocking dialog that shows a privacy page in a web view, using a layout chosen by screen
 * orientation. The exit button shuts the app down through the SDK manager and then ends the
 * process. The continue button does nothing until a caller sets its listener. Callers load the
 * page with setWebLoadUrl and may set the title and make continue clickable. Web settings turn on
 * JavaScript, DOM storage, file access and mixed content, and the scroll listener only logs when
 * the page end is reached.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.view.NewWebView;

public class UserPrivacyDialog extends Dialog {
	private TextView tvTitle;
	private Button userContinueBtn;
	private View userExitBtn;
	private NewWebView mWebView;

	private Context mContext;

	public UserPrivacyDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * mContext must be set before isScreenPORTRAIT runs, because that method reads the
	 * configuration through it.
	 */
	private void init(Context context) {
		mContext = context;
		int layout_id = context.getResources().getIdentifier(
				isScreenPORTRAIT() ? "dialog_user_privacy_portrait" :  "dialog_user_privacy_landscape", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initWidget();
	}

	@SuppressLint("NewApi")
	private void initWidget() {
		tvTitle = (TextView) findViewById(this.getContext().getResources().getIdentifier("dialog_user_privacy_title", "id", this.getContext().getPackageName()));
		mWebView = (NewWebView) findViewById(this.getContext().getResources().getIdentifier("dialog_user_privacy_webview", "id", this.getContext().getPackageName()));
		userExitBtn = findViewById(this.getContext().getResources().getIdentifier("userExitBtn", "id", this.getContext().getPackageName()));
		userContinueBtn = (Button) findViewById(this.getContext().getResources().getIdentifier("userContinueBtn", "id", this.getContext().getPackageName()));
		userExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The SDK manager's exitApp runs before the process ends. killProcess is reached
				// only if System.exit does not end the process first.
				TTWSDKManager.getInstance(mContext).exitApp();
				System.exit(0);//正常退出App
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setAppCacheEnabled (false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Semi-transparent black background (alpha c0) behind the page.
		mWebView.setBackgroundColor(Color.parseColor("#c0000000"));
		// Mixed content mode is available from API 21. Older devices keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setBlockNetworkImage(false);
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Only the page-end callback acts, and it only writes a log line; nothing here changes the
		// buttons.
		mWebView.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {

			}

			@Override
			public void onPageTop(int l, int t, int oldl, int oldt) {

			}

			@Override
			public void onPageEnd(int l, int t, int oldl, int oldt) {
				Log.e("TAG","已经到底部了");
			}
		});
	}
	/**
	 * Returns true only for portrait; landscape and undefined orientations give false.
	 */
	private boolean isScreenPORTRAIT() {
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		int orientation = configuration.orientation;
		boolean flag = false;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			flag = false;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			flag = true;
		}
		return flag;
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setWebLoadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Only turns clickability on; this class never turns it off.
	 */
	public void setTrueClickable() {
		userContinueBtn.setClickable(true);
	}

	public void setUserContinueListener(View.OnClickListener l) {
		userContinueBtn.setOnClickListener(l);
	}
}
