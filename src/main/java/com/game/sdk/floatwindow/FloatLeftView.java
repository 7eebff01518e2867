/*
 * Shows a menu panel in its own window just left of the floating button, placed from FloatView's
 * static wmParams and floatLayoutWidth. getInstance builds the single instance, which inflates the
 * layout, measures it and binds six menu items to one click listener. showView re-adds the window
 * at a freshly computed position and slides it in; hideView removes it. Each item click opens its
 * page, hides the panel, logs an analytics event and calls free() on the FloatView passed to
 * setFloatView, so that must be set before any click.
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

public class FloatLeftView {
	/**
	 * Layout, params and window manager are static, so every instance shares them; through
	 * getInstance only one instance is built, and it keeps the context from the first call.
	 */
	private static LinearLayout mFloatLayout;
	private static WindowManager.LayoutParams wmParams;
	private Context mContext;
	private static WindowManager mWindowManager;
	private FloatView mFloatview;
	private static FloatLeftView instance = null;

	/**
	 * Set true by showView and false by hideView; being public and static, it can be read without
	 * an instance.
	 */
	public static boolean isShowing = false;

	private LinearLayout float_item_user_lay_left;
	private LinearLayout float_item_chongzhi_lay_left;
	private LinearLayout float_item_server_lay_left;
	private LinearLayout float_item_libao_lay_left;
	private LinearLayout float_item_kaifu_lay_left;
	private LinearLayout float_item_voucher_lay_left;



	/**
	 * 设置悬浮窗 float  添加 view
	 */
	public void setFloatView(FloatView floatview) {
		// Needed before the first menu click: the click listener calls free() on this reference
		// for every click, so leaving it null makes that call throw.
		this.mFloatview = floatview;
	}

	public FloatLeftView(Context context) {
		init(context);
	}

	private void init(Context context) {

		this.mContext=context;
		createSdkFloatView();

	}

	/**
	 * Once the instance exists, the context passed on later calls is ignored. FloatView.wmParams
	 * must already be non-null here, since construction reads its x and y.
	 */
	public static synchronized FloatLeftView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatLeftView(context);
		}
		return instance;
	}

	private void createSdkFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	
		/** 设置Window flag */
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the window underneath the panel.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth;
		wmParams.y =  FloatView.wmParams.y;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "float_left"), null);

		// Measuring with UNSPECIFIED lets the layout report its natural width. showView subtracts
		// that width from the button's x to place the panel on the button's left.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = View.MeasureSpec
				.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec
				.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
		mFloatLayout.measure(width, height);

		// Replaces the x set a few lines above: the panel starts its measured width to the left of
		// the button.
		wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth();// 调整悬浮窗显示的停靠位置
		wmParams.y =  FloatView.wmParams.y;

		// 移除 mFloatLayout
		try {
			// The freshly inflated layout has not been added to any window yet, so any exception
			// from this removal is swallowed.
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}

		
		initWidget();

	}

	/**
	 * Removes before adding so that repeated calls don't add the same view twice, which
	 * WindowManager rejects. The position is recomputed from the button's current params on every
	 * call, so the panel follows the button after it moves.
	 */
	public void showView() {
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);// 先移除
		} catch (Exception e) {
		}

		// A button x equal to the display width means the button sits at the right edge, so its
		// width is subtracted as well. Example with display width 1080, measured width 600,
		// floatLayoutWidth 120 and dip2px(10) returning 30: x = 1080 - 600 - 120 + 30 = 390.
		if (mWindowManager.getDefaultDisplay().getWidth() == FloatView.wmParams.x) {

			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() - FloatView.floatLayoutWidth + DensityUtil.dip2px(mContext, 10);// 调整悬浮窗显示的停靠位置

		} else {
			// With the button at x 800 and the same numbers: x = 800 - 600 + 30 = 230. The panel's
			// right edge then lands at 830, overlapping the button by 30 pixels.
			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() + DensityUtil.dip2px(mContext, 10);// 调整悬浮窗显示的停靠位置

		}

		wmParams.y =  FloatView.wmParams.y;// 调整悬浮窗显示的停靠位置
		mWindowManager.addView(mFloatLayout, wmParams);// 添加

		mFloatLayout.setVisibility(View.VISIBLE);
		// The animation resource is looked up by name in the app's own package.
		mFloatLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
				mContext.getResources().getIdentifier("float_appear_right_to_left", "anim", mContext.getPackageName())));
		isShowing=true;
	}

	/**
	 * Removal comes first, so hiding a panel that is already hidden only swallows the exception
	 * and resets the state.
	 */
	public void hideView() {
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);// 先移除
		} catch (Exception e) {
		}
		// Clears any running slide-in animation before the view is set to GONE.
		mFloatLayout.clearAnimation();
		mFloatLayout.setVisibility(View.GONE);
		isShowing=false;
	}

	
	/**
	 * All six items share one listener, which tells them apart by view id. If the layout lacks one
	 * of these ids, findViewById returns null and the matching setOnClickListener call throws.
	 */
	private void initWidget() {

		float_item_user_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_user_lay_left"));
		float_item_chongzhi_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_chongzhi_lay_left"));
		float_item_server_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_server_lay_left"));
		float_item_libao_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_libao_lay_left"));
		float_item_kaifu_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_kaifu_lay_left"));
		float_item_voucher_lay_left= (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_voucher_lay_left"));

		float_item_chongzhi_lay_left.setOnClickListener(onclick);
		float_item_server_lay_left.setOnClickListener(onclick);
		float_item_user_lay_left.setOnClickListener(onclick);
		float_item_libao_lay_left.setOnClickListener(onclick);
		float_item_kaifu_lay_left.setOnClickListener(onclick);
		float_item_voucher_lay_left.setOnClickListener(onclick);
	}
	
	
	/**
	 * The branches are separate ifs rather than else-if. free() runs after them on every click,
	 * even one that matches no item.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==float_item_user_lay_left.getId()){
				//用户中心
				String title = "用户中心";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Float_USER));
				hideView();
				onUmengEvent("toUser");
			}
			if(v.getId()== float_item_chongzhi_lay_left.getId()){
				//充值
				String title = "奇币充值";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Chong_Zhi));
				hideView();
				onUmengEvent("toCharge");
			}
			if(v.getId()== float_item_libao_lay_left.getId()){
				//礼包
				Map<String, Object> params = new HashMap<String, Object>();
				// Requests the first page of up to 10 gifts for this game and user. getUserInfo()
				// must return a user here, or reading uid throws.
				UserInfo userInfo= UserManager.getInstance(mContext).getUserInfo();
				params.put("gameid", TTWAppService.gameid);
				params.put("uid", userInfo.uid);
				params.put("page", 1);
				params.put("page_size", "10");

				// The request is asynchronous: the panel is hidden and the event logged straight
				// away. The callback later opens the login activity in gift mode, or shows a toast
				// on failure or an empty list.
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
							// NEW_TASK lets the activity start from a context that is not itself
							// an Activity.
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
			if(v.getId()== float_item_voucher_lay_left.getId()){
				//代金券
				String title = "领券中心";
				Util.toGetVoucherWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_GAME_VOUCHER));
				hideView();
				onUmengEvent("toVoucher");
			}
			if(v.getId()== float_item_kaifu_lay_left.getId()){
				//开服
				Intent intent = new Intent(mContext, SDKLoginActivity.class);
				intent.putExtra("isKaifu",true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				hideView();
				onUmengEvent("toKaifu");
			}
			if(v.getId()== float_item_server_lay_left.getId()){
				//客服
				String title = "客服中心";
				Util.toFloatWebActivity(mContext, title, Util.spliceUrl(mContext, Constants.URL_Float_Kefu));
				hideView();
				onUmengEvent("toKefu");
			}

			// Releases the floating button after the panel action, whichever item was tapped.
			mFloatview.free();
		}
	};

	/**
	 * 自定义计数事件
	 */
	private void onUmengEvent(String event_id) {
		//umeng 统计点击事件次数
		HashMap<String, String> map = new HashMap<String, String>();
		// Attaches game id, user name and app name to the counted event. Like the gift branch,
		// this needs a non-null user info, because username is read from it directly.
		map.put("gameId", TTWAppService.gameid);
		map.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
		map.put("gameName", Util.getCurrentApplicationName(mContext));
		MobclickAgent.onEvent(mContext, event_id,map);
	}
}
