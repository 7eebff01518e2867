/*
 * Static helpers shared across the SDK: storage permission requests, manifest ids copied into
 * TTWAppService, device id and user agent, package checks, clipboard and network state, whole-file
 * reads and writes in the app's private directory (used for upsdk.db), and building and opening
 * SDK web pages. spliceUrl reads the TTWAppService ids and the current UserManager user, so its
 * result depends on getGameAndAppId having run and on the login state.
 */
package com.game.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.UUID;

public class Util {

	/** 与 SDKLoginActivity.onRequestPermissionsResult 处理的请求码一致 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both permissions are requested together even when only one is missing.
	 */
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * 没有存储权限时申请
	 */
	public static void checkPermission(Activity activity) {
		// Stops after one request at the first missing permission; when both are granted nothing
		// happens.
		for (String permission : PERMISSIONS_STORAGE) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
				return;
			}
		}
	}

	/**
	 * 从清单 application 的 meta-data 读取 TTW_GAMEID、TTW_APPID、TTW_AGENTID（值可以是数字或文字）
	 */
	@SuppressWarnings("deprecation")
	public static void getGameAndAppId(Context context) {
		try {
			// GET_META_DATA is needed, otherwise metaData comes back null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle == null) {
				return;
			}
			// get returns the raw object, so a numeric value such as 123 arrives as a number and
			// String.valueOf makes it "123".
			Object gameid = bundle.get("TTW_GAMEID");
			Object appid = bundle.get("TTW_APPID");
			Object agentid = bundle.get("TTW_AGENTID");
			// A missing key leaves the current TTWAppService value in place.
			if (gameid != null) {
				TTWAppService.gameid = String.valueOf(gameid);
			}
			if (appid != null) {
				TTWAppService.appid = String.valueOf(appid);
			}
			if (agentid != null) {
				TTWAppService.agentid = String.valueOf(agentid);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时用首次生成并保存的随机id
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
		id = sp.getString(Constants.DEVICE_ID, "");
		if (TextUtils.isEmpty(id)) {
			// A random 128-bit id written as 32 hex characters; commit writes synchronously, so
			// later calls read back the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(Constants.DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * 系统的 UA
	 */
	public static String getUserUa(Context context) {
		// Falls back to a UA built from the release, model and build id when the property is
		// empty.
		String ua = System.getProperty("http.agent");
		if (TextUtils.isEmpty(ua)) {
			ua = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
		}
		return ua;
	}

	/**
	 * 当前应用名
	 */
	public static String getCurrentApplicationName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Exception e) {
			// Any failure gives an empty name, which saveUser then stores as is.
			return "";
		}
	}

	/**
	 * 是否安装了该包名的应用
	 */
	public static boolean checkPackage(Context context, String packageName) {
		// A null or empty name returns false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 该包名应用的 versionCode，未安装为0
	 */
	@SuppressWarnings("deprecation")
	public static int getAppVersion(Context context, String packageName) {
		try {
			// versionCode is an int field; a missing package gives 0.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 复制到剪贴板
	 */
	public static void CopyToClipboar(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * 网络是否连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetWorkConneted(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both count as disconnected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取应用私有目录下的文件，文件不存在或读取失败时返回 ""
	 */
	public static String loadDataFromFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		// A missing file and a directory both give the empty string, the same as a failed read.
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks and decodes once at the end, so a multi-byte UTF-8 character
			// split across chunks is not broken.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 写入应用私有目录下的文件（覆盖）
	 */
	public static void saveDataToFile(Context context, String data, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		OutputStream out = null;
		try {
			// FileOutputStream truncates first, so this replaces the whole file; errors are only
			// printed and the caller is not told.
			out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 拼接网页地址：MY_PROTOCOL + MY_DOMAIN + path，带上游戏和当前用户的身份参数，
	 * 调用方可以继续用 "&..." 追加参数
	 */
	public static String spliceUrl(Context context, String path) {
		// Example: path /a gives protocol + domain + /a?gameid=..&appid=..&agent=.., plus
		// username, sign and token when a user is set. The query always starts with ?, so callers
		// add more with &.
		StringBuilder sb = new StringBuilder(Constants.MY_PROTOCOL).append(Constants.MY_DOMAIN).append(path);
		sb.append("?gameid=").append(encode(TTWAppService.gameid));
		sb.append("&appid=").append(encode(TTWAppService.appid));
		sb.append("&agent=").append(encode(TTWAppService.agentid));
		UserInfo info = UserManager.getInstance(context).getUserInfo();
		if (info != null) {
			sb.append("&username=").append(encode(info.username));
			sb.append("&sign=").append(encode(info.sign));
			sb.append("&token=").append(encode(info.loginToken));
		}
		return sb.toString();
	}

	/**
	 * null becomes empty, so a missing id still yields gameid= with no value; for example, a b
	 * encodes to a+b.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 打开SDK网页
	 */
	public static void toFloatWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, FloatWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		// NEW_TASK lets a non-Activity context start the page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开领券中心网页
	 */
	public static void toGetVoucherWebActivity(Context context, String title, String url) {
		// Opens the same page as toFloatWebActivity; only the entry point differs.
		toFloatWebActivity(context, title, url);
	}
}
