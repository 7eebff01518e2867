/*
 * Holds process-wide SDK state in public static fields and runs a sticky background service that
 * owns the floating window. The state covers game and agent ids, login and device info,
 * platform-coin balance and rate, pay channels and version numbers. Callers start the service with
 * startService, which first scans the running services so that a second start is skipped. They
 * stop it with stopService, which works only with the intent remembered from an earlier start in
 * this process. A bound client gets a FloatViewBinder, calls createFloatView, and then calls
 * showFloatView, hideFloatView or removeView, each of which does nothing while no view exists.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.ActivityRunningStatusCallback;
import com.game.sdk.floatwindow.FloatView;

import java.util.ArrayList;
import java.util.List;

public class TTWAppService extends Service {

	public static String gameid;
	public static String agentid;
	public static String orderid;
	public static String callbackUrl;// 游戏回调地址
	public static String voucherCode;
	public static String isContinuePay;
	public static DeviceMsg dm;// 设备信息
	public static UserInfo userinfo;// 用户登陆信息
	public static String notice;// 公告
	public static String service_qq;
	public static String service_tel;
	public static String register;// 注册协议
	public static int ttb = 0;// 用户平台币金额
	public static String ttbPwd;// 用户平台币安全密码
	public static String ttbRecord;// 平台币帐单记录
	/**
	 * Two forms of the same version: the integer is what JSInterface.getInfo reports, and the
	 * dotted string must be changed along with it.
	 */
	public static int sdkVersion = 441;
	public static String sdkVersion2 = "4.4.1";

	/**
	 * Compared in JSInterface.to7723Client against the installed client's version code; while it
	 * stays 0, any installed version passes.
	 */
	public static int clientVersion;// 要求的盒子最低版本
	public static int ttbrate = 10;// 平台币换算比例
	public static int voucherMoney = 0;// 代金券金额

	public static boolean isLoginSuccess = false;
	public static boolean isDownload = false;

	public static boolean isClientPay = false;

	public static ArrayList<GamePayResult.PayConfig> channels; // 支付渠道 list

	public static String isHasPsd;// 是否设银行密码

	public static String appid;

	/**
	 * 悬浮窗view
	 */
	private FloatView floatView;

	/**
	 * Static so the static stopService can reach the intent built by startService; it stays null
	 * when startService found the service already running.
	 */
	private static Intent intent_service;

	/**
	 * Kept so onDestroy can unregister the very object that onCreate registered.
	 */
	private ActivityRunningStatusCallback statusCallback;// 服务销毁时注销

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every one hands back this same service instance.
		return new FloatViewBinder();
	}

	public static void startService(Context mContext) {
		// 判断后台服务是否运行，如果不存在服务，则开始服务
		if (!isServiceRunning(mContext)) {
			intent_service = new Intent(mContext, TTWAppService.class);
			intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startService(intent_service);
		}
	}

	// 停止服务
	public static void stopService(Context mContext) {
		if (intent_service != null) {
			mContext.stopService(intent_service);
			// Cleared so a second stopService call does nothing.
			intent_service = null;
		}
	}

	/**
	 * 创建悬浮窗
	 */
	public void createFloatView(Context mContext) {
		// A second call keeps the first view and ignores the new context.
		if (floatView == null)
			floatView = new FloatView(mContext);
	}

	/**
	 * 移除悬浮窗
	 */
	public void removeView() {
		// If removeSdkFloatView throws, the exception is swallowed and floatView keeps its old
		// reference, because the null assignment comes after the call.
		try {
			if (floatView != null) {
				floatView.removeSdkFloatView();
				floatView = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示视图
	 */
	public void showFloatView() {
		if (floatView != null)
			floatView.showView();
	}

	/**
	 * 隐藏视图
	 */
	public void hideFloatView() {
		if (floatView != null)
			floatView.hideView();
	}

	/**
	 * 监听activity切出后台执行逻辑
	 */
	private void setActivityStatusListener() {
		((Application) getApplicationContext())
				.registerActivityLifecycleCallbacks(statusCallback = new ActivityRunningStatusCallback() {
					// Fires for every activity of the application, not only those belonging to the
					// SDK.
					@Override
					public void onActivityStarted(Activity activity) {
						isAppOnForeground();
					}

					@Override
					public void onActivityStopped(Activity activity) {
						isAppOnForeground();
					}
				});
	}

	/**
	 * 获取app状态，在前台 true，否则 false
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Matches only the process named exactly as the package, so a secondary process such
			// as "pkg:remote" is never counted; importance must be exactly foreground.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		// Registered once per service instance; onDestroy removes it.
		setActivityStatusListener();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		((Application) getApplicationContext()).unregisterActivityLifecycleCallbacks(statusCallback);
		// Drops the reference without calling removeSdkFloatView, so taking the view off screen is
		// left to removeView.
		floatView = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// After a sticky restart the system may deliver a null intent, and the catch absorbs
			// the resulting exception.
			intent.getStringExtra("login_success");
		} catch (Exception e) {

		}

		// START_STICKY asks the system to recreate the service if its process is killed.
		return Service.START_STICKY;
	}

	/**
	 * 检测Service是否在运行
	 */
	public static boolean isServiceRunning(Context mContext) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares fully qualified class names, so a service of another app with this same
			// class name would also match.
			if (serviceList.get(i).service.getClassName().equals(
					TTWAppService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public class FloatViewBinder extends Binder {

		public TTWAppService getService() {

			return TTWAppService.this;
		}
	}
}
