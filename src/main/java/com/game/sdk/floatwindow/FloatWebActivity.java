/*
 * Web page screen: shows the title and loads the url from its Intent in a WebView with JavaScript
 * and DOM storage on. http and https links stay in the page, other schemes go to the system, and
 * the JS bridge flag is chosen from the url. Back, by button or key, steps through web history
 * before closing.
 */
package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.domain.JSInterface;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;

/**
 * SDK内的网页界面：标题、返回、加载 intent 中 url 的 WebView，页面通过 JSInterface（JS名 "android"）调用SDK。
 */
public class FloatWebActivity extends Activity implements View.OnClickListener {

	private TextView tvTitle;
	private View tvBack;
	private WebView wv;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and views are looked up by name through MResource, which gives 0 when a name is
		// missing.
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_float_web"));

		tvTitle = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "web_title"));
		tvBack = findViewById(MResource.getIdByName(getApplication(), "id", "web_back"));
		wv = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "web_webview"));

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		tvTitle.setText(title == null ? "" : title);
		tvBack.setOnClickListener(this);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http(s) 在本页打开；其他协议（如支付页跳转的 weixin://、alipays://）交给系统打开对应应用
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Returning false lets the WebView load the link itself.
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK lets the target app start in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no app handles the scheme, the error is printed and the link is still
					// consumed, so the page stays where it was.
					e.printStackTrace();
				}
				return true;
			}
		});

		// 页面的JS桥；flag: "0" 奇币充值页（打开盒子的充值界面），"1" 其他页面（打开盒子的游戏详情）
		JSInterface jsInterface = new JSInterface();
		jsInterface.context = this;
		jsInterface.wv = wv;
		// Plain substring test; a null url gives "1".
		jsInterface.flag = (url != null && url.contains(Constants.URL_Chong_Zhi)) ? "0" : "1";
		wv.addJavascriptInterface(jsInterface, "android");

		// Without a url the page stays blank, though the title and bridge are set.
		if (url != null) {
			wv.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvBack.getId()) {
			goBack();
		}
	}

	@Override
	public void onBackPressed() {
		// Routed through goBack so the system back key steps through web history first.
		goBack();
	}

	/**
	 * 网页有历史时先后退，否则关闭页面
	 */
	private void goBack() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}
}
