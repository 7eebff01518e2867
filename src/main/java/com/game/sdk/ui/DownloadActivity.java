/*
 * Download screen for the box app: with a url in the Intent it starts ApkDownloader at once,
 * otherwise it first asks the server for the download url and picture. The downloader reports
 * through the main-thread Handler with what codes 2 to 6, each turned into a status line. The stop
 * button and back are separate actions, and back only closes the screen.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.util.MResource;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.quicksdk.download.ApkDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 盒子下载页：url 为空时先向服务器取下载页信息（apk地址 url、图片 img），再用 ApkDownloader 下载，可停止。
 */
public class DownloadActivity extends Activity implements View.OnClickListener {

	/**
	 * Fixed name, so the completion message always shows the downloader's save directory plus this
	 * name.
	 */
	private static final String APK_NAME = "up7723.apk";// 下载完成后的文件名

	private TextView tvTitle;
	private View tvBack;
	private ImageView ivImage;
	private TextView tvStatus;
	private View btnStop;
	private ApkDownloader downloader;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 开始下载
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_start")));
				break;
			case 3:// 下载中
				// Sizes are read from the downloader when the message is handled, not carried in
				// the message.
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_progress"),
						downloader.getDownloadedMb(), downloader.getTotalMb()));
				break;
			case 4:// 下载错误
				// String concatenation turns a null obj into the text null instead of failing.
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_error"), "" + msg.obj));
				break;
			case 5:// 下载完成
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_done"),
						downloader.getSaveDir() + File.separator + APK_NAME));
				break;
			case 6:// 下载停止
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_stopped")));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_download"));

		tvTitle = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "download_title"));
		tvBack = findViewById(MResource.getIdByName(getApplication(), "id", "download_back"));
		ivImage = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "download_image"));
		tvStatus = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "download_status"));
		btnStop = findViewById(MResource.getIdByName(getApplication(), "id", "download_stop"));

		String title = getIntent().getStringExtra("title");
		tvTitle.setText(title == null ? "" : title);
		tvBack.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		// Created before the branch because both paths, the direct one and the one after
		// getBoxMsg, start downloads through it.
		downloader = new ApkDownloader(this, handler);

		String url = getIntent().getStringExtra("url");
		// A missing url and an empty url both take the server path.
		if (TextUtils.isEmpty(url)) {
			getBoxMsg();
		} else {
			downloader.startDownload(url, APK_NAME);
		}
	}

	/**
	 * 向服务器获取盒子下载页信息
	 */
	private void getBoxMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gameid", TTWAppService.gameid);
		OkhttpRequestUtil.get(this, ServiceInterface.getBoxMsg, params, new TCallback<BoxMsg>(this, BoxMsg.class) {

			@Override
			public void onSuccess(BoxMsg response, int id) {
				// The picture is optional; a missing one leaves the image view unchanged.
				if (!TextUtils.isEmpty(response.getImg())) {
					Glide.with(DownloadActivity.this).load(response.getImg()).into(ivImage);
				}
				if (TextUtils.isEmpty(response.getUrl())) {
					// When the server gives no url, the error line shows the literal word url and
					// nothing downloads.
					tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_error"), "url"));
				} else {
					downloader.startDownload(response.getUrl(), APK_NAME);
				}
			}

			@Override
			public void onFaild(int code, String errorMsg) {
				tvStatus.setText(getString(MResource.getIdByName(getApplication(), "string", "download_error"), "" + errorMsg));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without calling stopDownload; only the stop button stops the
		// download.
		if (v.getId() == tvBack.getId()) {
			finish();
		} else if (v.getId() == btnStop.getId()) {
			downloader.stopDownload();
		}
	}

	/**
	 * 下载页信息：apk下载地址 url，图片 img
	 */
	static class BoxMsg {
		private String url;
		private String img;

		public String getUrl() {
			return url;
		}

		public String getImg() {
			return img;
		}
	}
}
