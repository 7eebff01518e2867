/*
 * Bridge whose @JavascriptInterface methods a WebView page can call. The host must set context
 * before any call, because it is dereferenced without a check. The page can close the activity,
 * exit the process after a toast, read version info as JSON, or open a companion app's recharge or
 * game-detail screen as chosen by flag. When that app is missing or too old, it opens
 * DownloadActivity instead. web and checkPackage carry no annotation, so on current platforms the
 * page cannot call them.
 */
package com.game.sdk.domain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.ui.DownloadActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {
	public Activity context;
	public WebView wv;
	/**
	 * Chooses the to7723Client branch: "0" opens recharge, "1" opens game detail, and any other
	 * value starts nothing.
	 */
	public String flag;
	
	/**
	 * 关闭
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")	
	public void closeActivity(){
		context.finish() ;
	}
	
	
	/**
	 * 提示登录失败并退出游戏
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")	
	public void restartGame(){
		Toast.makeText(context, "登录验证失败,请重新登录~", Toast.LENGTH_LONG).show();
		try {
			// Bridge calls run off the UI thread, so this 1500 ms pause lets the toast show before
			// System.exit ends the process.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * 获取版本信息
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")	
	public String getInfo() throws JSONException{
		JSONObject json = new JSONObject() ;
		json.put("sdkVersion", TTWAppService.sdkVersion) ;
		if(checkPackage("com.upgadata.up7723")){
			// The presence flag is sent as the string "1" or "0", not as a JSON boolean.
			json.put("isHas7723", "1") ;
		} else {
			json.put("isHas7723", "0") ;
		}
		json.put("androidVersion", Build.VERSION.RELEASE) ;
		return json.toString();
	}
	
	/**
	 * 盒子没有安装下载盒子
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")	
	public void toDownload7723(){
		web("盒子下载", "") ;
	}
	
	/**
	 * 存在盒子直接打开
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")	
	public void to7723Client(String gameid){
		// Uses Util.checkPackage rather than this class's own checkPackage.
		if(Util.checkPackage(context, "com.upgadata.up7723")){
			int version = Util.getAppVersion(context, "com.upgadata.up7723") ;
			// For example, clientVersion 400 with installed version 405 passes here.
			if(version>= TTWAppService.clientVersion){
				Intent intent = new Intent() ;
				if("0".equals(flag)){
					//充值
					ComponentName comp = new ComponentName("com.upgadata.up7723",
							  "com.upgadata.up7723.user.MineRechargeActivity");
					intent.setComponent(comp);
					intent.setAction("bz.7723client.recharge");
					intent.addCategory("qibi_recharge");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("from", "SDK");
					intent.putExtra("qibi", TTWAppService.ttb+"");
					intent.putExtra("username", UserManager.getInstance(context).getUserInfo().username);
					intent.putExtra("password", UserManager.getInstance(context).getUserInfo().password);
					intent.putExtra("phone", UserManager.getInstance(context).getUserInfo().phone);
					intent.putExtra("pgk", context.getPackageName());
					intent.putExtra("activity", "com.game.sdk.floatwindow.FloatWebActivity");
					context.startActivity(intent);
					// The bridge's activity is closed once the recharge screen has been started.
					context.finish() ;
				} else if("1".equals(flag)){
					//打开游戏详情
					if(version>=410){//客户端要4.1.0版以上
						ComponentName comp = new ComponentName("com.upgadata.up7723",
								  "com.upgadata.up7723.game.detail.DetailGameActivity");
						intent.setComponent(comp);
						intent.setAction("bz.7723client.game.detail");
						intent.addCategory("detail");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("from", "SDK");
						intent.putExtra("id", gameid);
						context.startActivity(intent);
						context.finish() ;
					} else {
						intent = context.getPackageManager().getLaunchIntentForPackage("com.upgadata.up7723");  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			} else {
				Toast.makeText(context, "请下载安装最新版的盒子~", Toast.LENGTH_LONG).show();
				// Both failure paths, too old and not installed, show the same toast and open the
				// download screen.
				web("盒子下载", "") ;
			}
		} else {
			Toast.makeText(context, "请下载安装最新版的盒子~", Toast.LENGTH_LONG).show();
			web("盒子下载", "") ;
		}
	}
	
	/*
	 * 下载资源
	 */
	public void web(String name, String url) {
		Intent intent = new Intent(context, DownloadActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", name);
		// setFlags replaces any existing flags; NEW_TASK is needed because context may be any
		// Activity starting outside its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public boolean checkPackage(String packageName){  
	    // Null or empty names return false without asking PackageManager.
	    if( packageName== null|| "".equals(packageName) )  
	        return false;  
	    try{  
	    	// GET_UNINSTALLED_PACKAGES also finds apps removed with their data kept, so such an
	    	// app still counts as present.
	    	context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
	        return true;  
	    } catch( PackageManager.NameNotFoundException e ){  
	      return false;  
	    }  
	}
}
