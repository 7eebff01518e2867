package com.game.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.game.sdk.util.MResource;

/**
 * 微信H5支付：用一个很小的弹窗里的WebView打开支付地址，页面跳转到 weixin:// 时拉起微信
 */
public class H5PayDialog extends Dialog {
	private Context mContext;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public H5PayDialog(Context context, String url) {
		super(context);
		mContext = context;
		setContentView(MResource.getIdByName(context, "layout", "dialog_h5pay"));
		webView = (WebView) findViewById(MResource.getIdByName(context, "id", "h5pay_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin://")) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
					}
					// Dismissed on success and on failure alike, so the dialog never stays open
					// after the hand-off.
					dismiss();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(url);
	}
}
