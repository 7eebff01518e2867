/*
 * Shows a menu panel in its own window just right of the floating button, placed from FloatView's
 * static wmParams and floatLayoutWidth. getInstance inflates the layout once and binds six menu
 * items to a single listener. showView re-adds the window so that it overlaps the button by 10 dp
 * and slides it in from left to right; hideView removes it. A click opens the chosen page, hides
 * the panel, logs an analytics event and calls free() on the FloatView set through setFloatView.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameLibao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FloatRightView {

	/**
	 * These are static and shared by every instance. getInstance builds only one, which keeps the
	 * context of its first call.
	 */
	private static LinearLayout mFloatLayout;
	private static WindowManager.LayoutParams wmParams;
	private Context mContext;
	private FloatView mFloatview;
	private static WindowManager mWindowManager;
	private static FloatRightView instance = null;

	/**
	 * True between showView and hideView; public and static, so no instance is needed to read it.
	 */
	public static boolean isShowing = false;

	private LinearLayout float_item_user_lay;
	private LinearLayout float_item_chongzhi_lay;
	private LinearLayout float_item_server_lay;
	private LinearLayout float_item_libao_lay;
	private LinearLayout float_item_kaifu_lay;
	private LinearLayout float_item_voucher_lay;


	public FloatRightView(Context context) {
		init(context);
	}

	private void init(Context context) {
		
		this.mContext=context;
		createSdkFloatView();
	}

	/**
	 * Later contexts are ignored once built. FloatView.wmParams must be non-null before the first
	 * call, since construction reads it.
	 */
	public static synchronized FloatRightView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatRightView(context);
		}
		return instance;
	}


	/**
	 * Must be called before any item is clicked, because the listener calls free() on this
	 * reference for every click.
	 */
	public void setFloatView(FloatView floatview) {
		this.mFloatview = floatview;
	}


	private void createSdkFloatView(){
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	
		/** 设置Window flag */
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Not focusable, so input focus stays with the window underneath.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置侧边栏悬浮抽屉的初始位置
		wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth;
		// Both coordinates are only starting values; showView recomputes them from the button
		// before each add.
		wmParams.y =  FloatView.wmParams.y;
		// 设置侧边栏悬浮抽屉长宽数据

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "float_right"), null);
		// The view is not attached yet, so the exception from removing it is swallowed.
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		initWidget();
	}

	/**
	 * Removes before adding, so calling it twice never adds the same view twice, which
	 * WindowManager rejects.
	 */
	public void showView() {
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);// 先移除
		} catch (Exception e) {
		}

		// Example: button at x 0, floatLayoutWidth 120 and dip2px(10) returning 30 give x = 90, so
		// the panel begins 30 pixels inside the button's right edge. Unlike the left panel, no
		// measured width is needed here.
		wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth - DensityUtil.dip2px(mContext,10);// 调整悬浮窗显示的停靠位置
		wmParams.y =  FloatView.wmParams.y;
		mWindowManager.addView(mFloatLayout, wmParams);// 添加

		mFloatLayout.setVisibility(View.VISIBLE);
		mFloatLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
				mContext.getResources().getIdentifier("float_appear_left_to_right", "anim", mContext.getPackageName())));
		isShowing=true;
	}

	/**
	 * Safe to call when already hidden: the failed removal is swallowed and the state reset.
	 */
	public void hideView() {
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);// 先移除
		} catch (Exception e) {
		}
		mFloatLayout.setVisibility(View.GONE);
		mFloatLayout.clearAnimation();
		isShowing=false;
	}

	/**
	 * One shared listener tells the six items apart by id. A missing id makes findViewById return
	 * null and the listener call throw.
	 */
	private void initWidget() {
		float_item_user_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_user_lay"));
		float_item_chongzhi_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_chongzhi_lay"));
		float_item_server_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_server_lay"));
		float_item_libao_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_libao_lay"));
		float_item_kaifu_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_kaifu_lay"));
		float_item_voucher_lay= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_voucher_lay"));

		float_item_chongzhi_lay.setOnClickListener(onclick);
		float_item_server_lay.setOnClickListener(onclick);
		float_item_user_lay.setOnClickListener(onclick);
		float_item_libao_lay.setOnClickListener(onclick);
		float_item_kaifu_lay.setOnClickListener(onclick);
		float_item_voucher_lay.setOnClickListener(onclick);
	}


	/**
	 * Separate ifs rather than else-if; free() runs after every click, matched or not.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()== float_item_user_lay.getId()){
				//用户中心
				String title = "用户中心";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Float_USER));
				hideView();
				onUmengEvent("toUser");
			}
			if(v.getId()== float_item_chongzhi_lay.getId()){
				//充值
				String title = "奇币充值";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Chong_Zhi));
				hideView();
				onUmengEvent("toCharge");
			}
			if(v.getId()== float_item_libao_lay.getId()){
				//礼包
				Map<String, Object> params = new HashMap<String, Object>();
				// A logged-in user is required, since uid is read from the returned info.
				UserInfo userInfo= UserManager.getInstance(mContext).getUserInfo();
				params.put("gameid", TTWAppService.gameid);
				params.put("uid", userInfo.uid);
				params.put("page", 1);
				params.put("page_size", "10");
				// Asynchronous request. The panel hides immediately, and the callback later opens
				// gift mode, or shows a toast on failure or an empty list.
				OkhttpRequestUtil.get(mContext, ServiceInterface.getGameLibaoList, params, new TCallback<ArrayList<GameLibao>>(mContext,new TypeToken<ArrayList<GameLibao>>(){}.getType()) {
					@Override
					public void onFaild(int code, String errorMsg) {
						Toast.makeText(mContext, "暂无礼包信息！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ArrayList<GameLibao> response, int id) {
						if(response.size()!=0){
							Intent intent = new Intent(mContext, SDKLoginActivity.class);
							intent.putExtra("isLibao",true);
							// Needed to start an activity from a context that is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}else{
							Toast.makeText(mContext, "暂无礼包信息！",
									Toast.LENGTH_LONG).show();
						}

					}
				});
				hideView();
				onUmengEvent("toLibao");
			}
			if(v.getId()== float_item_voucher_lay.getId()){
				//代金券
				String title = "领券中心";
				Util.toGetVoucherWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_GAME_VOUCHER));
				hideView();
				onUmengEvent("toVoucher");
			}
			if(v.getId()== float_item_kaifu_lay.getId()){
				//开服
				Intent intent = new Intent(mContext, SDKLoginActivity.class);
				intent.putExtra("isKaifu",true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				hideView();
				onUmengEvent("toKaifu");
			}
			if(v.getId()== float_item_server_lay.getId()){
				//客服
				String title = "客服中心";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Float_Kefu));
				hideView();
				onUmengEvent("toKefu");
			}

			mFloatview.free();
		}
	};

	/**
	 * 自定义计数事件
	 */
	private void onUmengEvent(String event_id) {
		//umeng 统计点击事件次数
		HashMap<String, String> map = new HashMap<String, String>();
		// The event carries game id, user name and app name; the user info must be non-null.
		map.put("gameId", TTWAppService.gameid);
		map.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
		map.put("gameName", Util.getCurrentApplicationName(mContext));
		MobclickAgent.onEvent(mContext, event_id,map);
	}


}
