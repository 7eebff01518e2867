/*
 * Downloads an APK update with pause and resume, shows its progress, and opens the package
 * installer when it completes. The update button's text is the state: onClick reads it to start,
 * pause, resume or install, and the handler switches it to the install label at 100%. A background
 * thread streams into a temp file, appending each chunk, persisting the byte counts to
 * SharedPreferences and posting a progress message. Resuming reloads those counts and sends an
 * HTTP Range request. setAppUpdateData must run before a download starts, since it sets the URL
 * and resets the saved state.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.game.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

//app版本更新弹窗
public class AppUpdateDialog extends Dialog implements View.OnClickListener {
	private View appIcon;// 游戏图标
	private TextView versionNameTxt;// 版本名
	private TextView gameNameTxt;// 游戏名
	private TextView processTxt;// 下载进度
	private Button updateBtn;// 更新按钮
	private View currentProcessLayout;
	private Context mContext;
	private String appVersionName = "";
	private String appName = "";
	/**
	 * init appends the app label plus ".apk", and the runnable copies it into mFileName only when
	 * a fresh download begins.
	 */
	private String downfile = "demobox";
	private String downloadUrl = "";
	private SeekBar downloadProcess;
	/**
	 * Set on the UI thread by onClick and read by the download loop, which stops after its current
	 * read once this is false.
	 */
	private boolean mIsDownloading = false;

	private HttpURLConnection mConnection;
	private File mTargetFile;
	/**
	 * Zero until getData restores it; getMemoryCacheSize then substitutes 100.
	 */
	private int mMemoryCacheSize;
	private String mFileName, mTempFilePath;
	private String mFilePath;
	private FileOutputStream mOutputStream;
	private ByteArrayOutputStream mByteOutput;
	/**
	 * Bytes already written to the temp file, and the full file size; both feed the progress
	 * percentage, and the first also gives the Range offset.
	 */
	private long mLoadedByteLength, mTotalByteLength;

	private static final String FOLDER_PATH = "/demobox/";// 默认缓存目录名
	private static final int DEFAULT_MEMORY_CACHE_SIZE = 100;// 内存缓存大小

	/**
	 * Rows for UpdateMsgAdapter; setAppUpdateData replaces this array only when there is text to
	 * show.
	 */
	String descriptions[] = new String[] {};
	private ListView updateListView;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Percentage from the shared counters, e.g. 5 MB of 20 MB gives 25. Messages carry no
			// data, so each reports the counters as they stand when it is handled.
			int progress = (int) (mLoadedByteLength * 1.0 / mTotalByteLength * 100);

			float loaded = mLoadedByteLength / 1024f / 1024f;
			DecimalFormat decimalFormat1 = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			// Rounds to two decimals through a string round trip: 1572864 bytes is 1.5 MB,
			// formatted "1.50", parsed back to 1.5 and shown as "1.5M".
			double loadedMb = Double.parseDouble(decimalFormat1.format(loaded));// format
																						// 返回的是字符串

			double total = mTotalByteLength / 1024f / 1024f;
			DecimalFormat decimalFormat2 = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			double totalMb = Double.parseDouble(decimalFormat2.format(total));// format
																				// 返回的是字符串

			processTxt.setText(loadedMb + "M" + "/" + totalMb + "M" + "(" + appVersionName + ")");

			// bitmap
			Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), getContext().getResources().getIdentifier("thumb", "drawable", getContext().getPackageName()));
			// width becomes half the thumb bitmap's pixel width and acts as the margin near both
			// ends of the bar.
			int width = thumb.getWidth();
			width = width / 2;

			if (progress == 100) {
				if (!"立即安装".equals(updateBtn.getText().toString())) {// 排队的进度消息都读到 100%，只在第一条时启动安装
					Intent intentIntall = new Intent(Intent.ACTION_VIEW);
					intentIntall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentIntall.setDataAndType(Uri.fromFile(new File(mFilePath)), "application/vnd.android.package-archive");
					mContext.startActivity(intentIntall);
				}
				updateBtn.setText("立即安装");
			} else {
				// Keeps the thumb inside the track near the ends. With a 40 px thumb, width is 20:
				// progress 5 gives offset 10, 15 gives 15, 85 gives 100-85-2 = 13, and 50 gives
				// 20.
				if (progress >= 0 && progress <= width) {
					if (progress < width / 2) {
						downloadProcess.setThumbOffset(progress * 2);
						downloadProcess.invalidate();
					} else {
						downloadProcess.setThumbOffset(progress);
						downloadProcess.invalidate();
					}
				} else if (progress >= 100 - width) {
					downloadProcess.setThumbOffset(100 - progress - 2);
					downloadProcess.invalidate();
				} else {
					downloadProcess.setThumbOffset(width);
					downloadProcess.invalidate();
				}
			}
			// Runs for every message, including at 100%, so the bar ends full.
			downloadProcess.setProgress(progress);
		}
	};

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				mConnection = (HttpURLConnection) url.openConnection();
				mConnection.setUseCaches(false);
				if (mLoadedByteLength > 0)// 若此时下载大小大于0
				{
					// Requests only the bytes after those already on disk; the temp file is opened
					// in append mode below, so they continue it.
					mConnection.setRequestProperty("Range", "bytes=" + mLoadedByteLength + "-");// 为此连接设置一个字段
				} else// 此时下载大小等于0
				{
					// Fresh start only: switches the file name, deletes earlier files by name
					// through Context.deleteFile and creates the folder if it is missing.
					mFileName = downfile;
					String folderPath = getFilePath().substring(0, getFilePath().lastIndexOf("/"));
					Logger.msg("appdownload folderPath " + folderPath);
					File folder = new File(folderPath);
					if (folder.exists() && folder.isDirectory()) {

						// 获取文件名 先获得文件路径 再在此处进行截取字符串得到文件名
						String path = getFilePath();
						String fileName = getFilePath().substring(path.lastIndexOf("/") + 1);
						Logger.msg("appdownload file file:" + fileName);

						mContext.deleteFile(fileName);

						String tempFileName = getTempFilePath().substring(path.lastIndexOf("/") + 1);
						Logger.msg("appdownload file1file1:" + tempFileName);
						mContext.deleteFile(tempFileName);

					} else {
						folder.mkdirs();
					}
				}
				mTargetFile = new File(getTempFilePath());

				mConnection.connect();
				BufferedInputStream tmpInputStream = new BufferedInputStream(mConnection.getInputStream(), 2048);

				// Set once, so on resume the shorter content length of a ranged response does not
				// replace the full size.
				if (mTotalByteLength == 0)// 若为首次下载
				{
					mTotalByteLength = mConnection.getContentLength();
				}
				if (!mTargetFile.exists()) {// 若文件不存在 则创建新文件
					mTargetFile.createNewFile();
				} else {
					Logger.msg("appdownload mTargetFile is exists:" + mTargetFile);
				}

				Logger.msg("appdownload mTargetFile mTargetFile:" + mTargetFile);

				// Append mode lets a resumed download continue the partial temp file instead of
				// truncating it.
				mOutputStream = new FileOutputStream(mTargetFile, true);
				mByteOutput = new ByteArrayOutputStream();
				byte[] tmpBuffer = new byte[2048];
				int i;
				// The flag is checked after each read, so a chunk read after a pause is dropped
				// without being counted, and the next Range request fetches it again.
				while ((i = tmpInputStream.read(tmpBuffer)) != -1 && mIsDownloading) {
					mByteOutput.write(tmpBuffer, 0, i);
					// Each chunk goes straight to the file, then progress is posted to the UI
					// thread and the counters are persisted, so a pause at any point can resume
					// from the saved offset.
					writeCache();
					Logger.msg("appdownload length length:" + i);
					handler.sendEmptyMessage(0);
					saveData();
				}

				mOutputStream.close();
				mByteOutput.close();
				tmpInputStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {// 出错时也关闭文件并断开连接
				try {
					if (mOutputStream != null)
						mOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mConnection != null)
					mConnection.disconnect();
			}

		}
	};

	public AppUpdateDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		int layout_id = context.getResources().getIdentifier("dialog_game_update", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initWidget();

		// 获取应用名称
		PackageManager pm = context.getPackageManager();

		appName = context.getApplicationInfo().loadLabel(pm).toString();// 应用名称

		gameNameTxt.setText(appName);
		// For an app labelled "Game", downfile becomes "demoboxGame.apk".
		downfile += appName + ".apk";
	}

	private void initWidget() {
		updateBtn = (Button) findViewById(getContext().getResources().getIdentifier("updateBtn", "id", getContext().getPackageName()));
		appIcon = findViewById(getContext().getResources().getIdentifier("appIcon", "id", getContext().getPackageName()));
		currentProcessLayout = findViewById(getContext().getResources().getIdentifier("currentProcessLayout", "id", getContext().getPackageName()));
		versionNameTxt = (TextView) findViewById(getContext().getResources().getIdentifier("versionNameTxt", "id", getContext().getPackageName()));
		gameNameTxt = (TextView) findViewById(getContext().getResources().getIdentifier("gameNameTxt", "id", getContext().getPackageName()));
		processTxt = (TextView) findViewById(getContext().getResources().getIdentifier("processTxt", "id", getContext().getPackageName()));
		downloadProcess = (SeekBar) findViewById(getContext().getResources().getIdentifier("downloadProcess", "id", getContext().getPackageName()));
		updateListView = (ListView) findViewById(getContext().getResources().getIdentifier("update_listview_msg", "id", getContext().getPackageName()));

		updateBtn.setOnClickListener(this);
		// 获取应用名称
		PackageManager pm = mContext.getPackageManager();

		String appName = mContext.getApplicationInfo().loadLabel(pm).toString();
		gameNameTxt.setText(appName);

		// 获取本程序的icon
		Drawable d = mContext.getApplicationInfo().loadIcon(mContext.getPackageManager());
		appIcon.setBackgroundDrawable(d);
	}

	@Override
	public void onClick(View view) {
		String btnTxt = updateBtn.getText().toString();
		if (view.getId() == updateBtn.getId()) {
			// Each branch compares the exact label strings that this class sets, so changing a
			// label means changing every place that sets and tests it.
			if (btnTxt.equals("立即更新")) {
				currentProcessLayout.setVisibility(View.VISIBLE);
				updateBtn.setText("暂停");

				mIsDownloading = true;
				new Thread(downloadRunnable).start();
			} else if (btnTxt.equals("暂停")) {
				mIsDownloading = false;
				updateBtn.setText("继续下载");
			} else if (btnTxt.equals("继续下载")) {
				updateBtn.setText("暂停");
				mIsDownloading = true;
				// Reloads the URL, byte counts and paths saved by the previous run before the new
				// thread sends its Range request.
				getData();
				new Thread(downloadRunnable).start();
			} else if (btnTxt.equals("立即安装")) {
				Intent intentIntall = new Intent(Intent.ACTION_VIEW);
				intentIntall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentIntall.setDataAndType(Uri.fromFile(new File(mFilePath)), "application/vnd.android.package-archive");
				mContext.startActivity(intentIntall);
			}
		}
	}

	public void setAppUpdateData(String dld, String size, String versionname, String description[]) {
		downloadUrl = dld;
		appVersionName = versionname;
		versionNameTxt.setText("V" + appVersionName);
		// Joining and then dropping the brackets catches an empty array: {"a","b"} gives "a, b",
		// while an empty array gives "" and hides the list.
		String joined = Arrays.toString(description);
		String items = joined.substring(1, joined.length() - 1);
		if (description != null && !"".equals(items)) {
			descriptions = description;
			updateListView.setAdapter(new UpdateMsgAdapter());
		} else {
			updateListView.setVisibility(View.GONE);
		}
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The size argument only feeds this first label; the real total comes from the response's
		// content length.
		processTxt.setText("0.0K" + "/" + size + "M" + "(" + appVersionName + ")");

		// Resets progress and overwrites the saved state, then removes any leftover temp file, so
		// a new update starts from byte zero.
		mLoadedByteLength = 0;
		mTotalByteLength = 0;

		saveData();

		File file = new File(getTempFilePath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Restores the fields written by getJsonObject under the same keys. If nothing was saved or
	 * the JSON fails to parse, the fields keep their current values.
	 */
	private void getData() {
		SharedPreferences settings = mContext.getSharedPreferences("downloadTool", Context.MODE_PRIVATE);
		String json = settings.getString("downloadTool", null);
		if (json != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);

				downloadUrl = jsonObject.optString("targetURL");
				mLoadedByteLength = jsonObject.optLong("loadedByteLength");
				mTotalByteLength = jsonObject.optLong("totalByteLength");
				mMemoryCacheSize = jsonObject.optInt("memoryCacheSize");
				mFilePath = jsonObject.optString("filePath");
				mFileName = jsonObject.optString("fileName");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getMemoryCacheSize() {
		return mMemoryCacheSize == 0 ? DEFAULT_MEMORY_CACHE_SIZE : mMemoryCacheSize;
	}

	/**
	 * Built on first call under the files directory and kept afterwards, so later changes to
	 * mFileName do not change it.
	 */
	public String getFilePath() {
		if (mFilePath == null)
			setFilePath(makePath(mContext, FOLDER_PATH, getFileName()));
		return mFilePath;
	}

	/**
	 * A snapshot of the download state, stored by saveData and read back by getData.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("targetURL", downloadUrl);
			jsonObj.put("loadedByteLength", mLoadedByteLength);
			jsonObj.put("totalByteLength", mTotalByteLength);
			jsonObj.put("memoryCacheSize", getMemoryCacheSize());
			jsonObj.put("filePath", getFilePath());
			jsonObj.put("fileName", getFileName());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}

	/**
	 * When unset, defaults to the app label plus ".apk".
	 */
	public String getFileName() {
		if (mFileName == null) {
			// 获取应用名称
			PackageManager pm = mContext.getPackageManager();

			mFileName = mContext.getApplicationInfo().loadLabel(pm).toString();// 应用名称
			mFileName += ".apk";
		}
		return mFileName;
	}

	/**
	 * Creates the folder if needed and joins it with the file name, adding a separator only when
	 * the absolute path lacks one.
	 */
	public static String makePath(Context context, String folderPath, String fileName) {
		File dirFile = new File(context.getApplicationContext().getFilesDir(), folderPath);// 放在应用私有目录，别的应用无法在安装前替换
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			dirFile.mkdirs();
		}

		StringBuilder sb = new StringBuilder(dirFile.getAbsolutePath());
		if (!sb.toString().endsWith("/"))
			sb.append("/");
		return sb.append(fileName).toString();
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	/**
	 * Synchronized flush of the buffered bytes into the temp file; the loaded count grows only by
	 * bytes actually written. Once it reaches the total, the temp file is renamed to the final
	 * path that the installer intent opens.
	 */
	private synchronized void writeCache() {
		if (mByteOutput != null && mByteOutput.size() > 0 && mOutputStream != null) {
			try {
				mByteOutput.writeTo(mOutputStream);
				mLoadedByteLength += mByteOutput.size();
				mByteOutput.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mLoadedByteLength >= mTotalByteLength) {// 若下载大小不小于总大小 则下载完成
			mTargetFile.renameTo(new File(getFilePath()));
		}
	}

	/**
	 * The final path plus ".dl", e.g. "Game.apk.dl", which is renamed to the final path when the
	 * download completes.
	 */
	public String getTempFilePath() {
		if (mTempFilePath == null)
			setTempFilePath(getFilePath() + ".dl");
		return mTempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {

		mTempFilePath = tempFilePath;
	}

	/**
	 * commit writes synchronously, and this runs after every chunk on the download thread as well
	 * as from setAppUpdateData.
	 */
	private void saveData() {// 存入SharedPreferences
		JSONObject jsonObject = getJsonObject();
		SharedPreferences settings = mContext.getSharedPreferences("downloadTool", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("downloadTool", jsonObject.toString());
		editor.commit();
	}

	/**
	 * One row per description string, reusing inflated rows through the ViewHolder kept in each
	 * row's tag.
	 */
	class UpdateMsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return descriptions.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("item_update_list_msg", "layout", mContext.getPackageName()), null);
				holder = new ViewHolder();
				holder.description = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_item_update_msg", "id", mContext.getPackageName()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.description.setText(descriptions[position]);

			return convertView;
		}
	}

	class ViewHolder {
		TextView description;
	}
}
