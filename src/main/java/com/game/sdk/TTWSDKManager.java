/*
 * Singleton entry point the game holds. The constructor gathers device and app parameters, reads
 * the ids from the manifest, fetches the support contacts and starts TTWAppService, so getInstance
 * must come before any other call. login hands its listeners to SDKLoginActivity through static
 * fields. A successful login comes back through floatShowListener, which flags the session, stores
 * the account in upsdk.db and binds the service to show the float view. pay checks the session,
 * then chains two requests (pay channels, then usable vouchers) before opening ChargeActivity,
 * while recycle clears the session and float view and exitApp tears down the float and the
 * service.
 */
package com.game.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.GameVouvher;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.CommentParamsUtil;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏调用 SDK 的入口：初始化、登录、支付、注销与退出。
 */
public class TTWSDKManager {
	/**
	 * Built from the Context of the first getInstance call; later calls return it and ignore their
	 * argument.
	 */
	private static TTWSDKManager instance;

	/** 支付前是否需要弹实名认证框；RealNameDialog 点击认证后置为 false */
	public static boolean isRealNameDialog = true;

	/**
	 * Every request, activity start and service bind in this class goes through this context.
	 */
	private Context mContext;// 游戏的 Activity
	/**
	 * Set only by recycle and never reset here, so after one logout every later login opens the
	 * manual page.
	 */
	private boolean isExit = false;// 注销后再登录时直接进入手动登录页

	/**
	 * Non-null only between onServiceConnected and either removeFloat or a disconnect; showFloat
	 * reuses it when present.
	 */
	private TTWAppService floatService;
	/**
	 * Result of bindService: true while a bind is pending or live, which keeps showFloat from
	 * binding twice and tells removeFloat whether to unbind.
	 */
	private boolean isBound = false;

	/**
	 * 登录成功后显示浮标的接口
	 */
	public interface OnLoginFloatShowListener {
		void loginSuccessFloatEvent(boolean isShow);
	}

	/**
	 * Order matters: getGameAndAppId fills TTWAppService.gameid before getKefu sends it, and the
	 * service is started last, after the shared parameters are in place.
	 */
	private TTWSDKManager(Context context) {
		mContext = context;
		TTWAppService.dm = new DeviceMsg();
		CommentParamsUtil.initPhoneParams(context);
		CommentParamsUtil.initAppParams(context);
		Util.getGameAndAppId(context);
		getKefu();
		TTWAppService.startService(context);
	}

	/**
	 * Synchronized so two first calls on different threads still build one instance.
	 */
	public static synchronized TTWSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new TTWSDKManager(context);
		}
		return instance;
	}

	/**
	 * 客服 QQ 与电话，服务端返回 {"qq":..., "tel":...}
	 */
	private void getKefu() {
		Map<String, Object> params = new HashMap<>();
		// The contacts reply is a flat string map; a key missing from it leaves service_qq or
		// service_tel null, and a failed request leaves both as they were.
		params.put("gameid", TTWAppService.gameid);
		OkhttpRequestUtil.get(mContext, ServiceInterface.getGameKefu, params,
				new TCallback<Map<String, String>>(mContext, new TypeToken<Map<String, String>>() {
				}.getType()) {
					@Override
					public void onSuccess(Map<String, String> response, int id) {
						TTWAppService.service_qq = response.get("qq");
						TTWAppService.service_tel = response.get("tel");
					}

					@Override
					public void onFaild(int code, String errorMsg) {
					}
				});
	}

	/**
	 * 打开登录页
	 */
	public void login(OnLoginListener loginListener) {
		// These are static fields, so each call replaces the listeners of the previous one;
		// floatShowListener is what turns a success into a saved account and a float view.
		SDKLoginActivity.onLoginListener = loginListener;
		SDKLoginActivity.onLoginFloatShowListener = floatShowListener;
		Intent intent = new Intent(mContext, SDKLoginActivity.class);
		intent.putExtra("isExit", isExit);
		mContext.startActivity(intent);
	}

	/**
	 * 登录成功：保存账号到 upsdk.db 并显示浮标
	 */
	private final OnLoginFloatShowListener floatShowListener = new OnLoginFloatShowListener() {
		@Override
		public void loginSuccessFloatEvent(boolean isShow) {
			// A false event changes nothing; only true marks isLoginSuccess, which pay requires,
			// then saves the account and shows the float.
			if (!isShow) {
				return;
			}
			TTWAppService.isLoginSuccess = true;
			saveUser();
			showFloat();
		}
	};

	/**
	 * 当前账号放在列表最前，同名旧记录删掉
	 */
	private void saveUser() {
		// Example: a stored list [x, me, y] for user me becomes [x, y] after removal and [me, x,
		// y] after insertion, then is written back as JSON. A missing, empty or unparsable file
		// starts from an empty list, so the rewrite drops whatever could not be parsed.
		UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
		if (userInfo == null || userInfo.username == null) {
			return;
		}
		Gson gson = new Gson();
		ArrayList<UserData> userList = null;
		String userSdk = Util.loadDataFromFile(mContext, "upsdk.db");
		if (!"".equals(userSdk)) {
			try {
				userList = gson.fromJson(userSdk, new TypeToken<ArrayList<UserData>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (userList == null) {
			userList = new ArrayList<>();
		}
		// Walks backwards so removing index i does not shift entries not yet checked; every record
		// with the same name is removed.
		for (int i = userList.size() - 1; i >= 0; i--) {
			if (userInfo.username.equals(userList.get(i).getA())) {
				userList.remove(i);
			}
		}
		UserData userData = new UserData();
		userData.setA(userInfo.username);
		userData.setB(userInfo.password);
		userData.setC(Util.getCurrentApplicationName(mContext));
		userData.setP(userInfo.phone == null ? "" : userInfo.phone);
		userList.add(0, userData);
		Util.saveDataToFile(mContext, gson.toJson(userList), "upsdk.db");
	}

	/**
	 * Showing happens here as well as in showFloat because the first bind returns before the
	 * service is connected.
	 */
	private final ServiceConnection floatConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			floatService = ((TTWAppService.FloatViewBinder) service).getService();
			floatService.createFloatView(mContext);
			floatService.showFloatView();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			floatService = null;
		}
	};

	/**
	 * Three cases: a connected service is reused at once; with no service and no bind, a bind
	 * starts and showing happens in onServiceConnected; with a bind already pending, nothing
	 * happens. If bindService returns false, isBound stays false and the next call tries again.
	 */
	private void showFloat() {
		if (floatService != null) {
			floatService.createFloatView(mContext);
			floatService.showFloatView();
		} else if (!isBound) {
			isBound = mContext.bindService(new Intent(mContext, TTWAppService.class),
					floatConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 移除浮标及菜单并解绑服务
	 */
	private void removeFloat() {
		// Clearing floatService means the next showFloat binds again rather than reusing a removed
		// view; errors from unbinding are ignored.
		if (floatService != null) {
			floatService.removeView();
			floatService = null;
		}
		if (isBound) {
			isBound = false;
			try {
				mContext.unbindService(floatConnection);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 支付：未登录时直接回调失败；拉取支付渠道后打开支付页
	 *
	 * @param money 金额（元）
	 */
	public void pay(String roleid, String roleName, String serverid, String serverName,
			String productname, String productdesc, final int money, String attach,
			final OnPaymentListener paymentListener) {
		// Both checks must pass; otherwise the listener gets code 1 synchronously and no request
		// is made.
		final UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
		if (!UserManager.getInstance(mContext).checkLogin() || !TTWAppService.isLoginSuccess) {
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 1;
			msg_e.msg = "请先登录";
			msg_e.money = money;
			paymentListener.paymentError(msg_e);
			return;
		}
		// Extras are filled now, and the same Intent travels through both request callbacks, which
		// add usable_num and start it.
		final Intent intent = new Intent(mContext, ChargeActivity.class);
		intent.putExtra("roleid", roleid);
		intent.putExtra("roleName", roleName);
		intent.putExtra("serverid", serverid);
		intent.putExtra("serverName", serverName);
		intent.putExtra("productname", productname);
		intent.putExtra("productdesc", productdesc);
		intent.putExtra("money", money);
		intent.putExtra("attach", attach);

		Map<String, Object> params = new HashMap<>();
		params.put("gameid", TTWAppService.gameid);
		params.put("username", userInfo.username);
		OkhttpRequestUtil.get(mContext, ServiceInterface.getGamePayConfig, params,
				new TCallback<ArrayList<GamePayResult.PayConfig>>(mContext,
						new TypeToken<ArrayList<GamePayResult.PayConfig>>() {
						}.getType()) {
					@Override
					public void onSuccess(ArrayList<GamePayResult.PayConfig> response, int id) {
						// Channels and the listener reach ChargeActivity through static fields,
						// set only after the channel list arrives.
						TTWAppService.channels = response;
						ChargeActivity.paymentListener = paymentListener;
						TTWAppService.isContinuePay = "1";
						openCharge(intent, userInfo, money);
					}

					@Override
					public void onFaild(int code, String errorMsg) {
						// Passes the request's own code and message through to the game rather
						// than one of the fixed codes.
						PaymentErrorMsg msg_e = new PaymentErrorMsg();
						msg_e.code = code;
						msg_e.msg = errorMsg;
						msg_e.money = money;
						paymentListener.paymentError(msg_e);
					}
				});
	}

	/**
	 * 查可用代金券数（与 GameVoucherActivity 同一接口和参数），放进 usable_num 后打开支付页；查询失败按 0 张
	 */
	private void openCharge(final Intent intent, UserInfo userInfo, int money) {
		// This endpoint takes game_id, not gameid, plus uid and the amount; for example,
		// usable_num 2 is put as extra 2. A failed lookup starts the page without the extra.
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", TTWAppService.gameid);
		params.put("uid", userInfo.uid);
		params.put("money", money);
		OkhttpRequestUtil.get(mContext, ServiceInterface.getGameVoucher, params,
				new TCallback<GameVouvher>(mContext, GameVouvher.class) {
					@Override
					public void onSuccess(GameVouvher response, int id) {
						intent.putExtra("usable_num", response.getUsable_num());
						mContext.startActivity(intent);
					}

					@Override
					public void onFaild(int code, String errorMsg) {
						mContext.startActivity(intent);
					}
				});
	}

	/**
	 * 注销：通知服务端，清除登录信息，移除浮标，下次登录进入手动登录页
	 */
	public void recycle(OnLogoutListener logoutListener) {
		// The logout request is fire-and-forget: local state is cleared and logoutSuccess runs at
		// once, before any reply, and a failed request changes nothing.
		UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
		if (userInfo != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("username", userInfo.username);
			params.put("device", userInfo.device);
			params.put("imeil", userInfo.imeil);
			params.put("gameid", TTWAppService.gameid);
			params.put("agent", TTWAppService.agentid);
			OkhttpRequestUtil.get(mContext, ServiceInterface.getGameUserLogout, params,
					new TCallback<GameUserResult>(mContext, GameUserResult.class) {
						@Override
						public void onSuccess(GameUserResult response, int id) {
						}

						@Override
						public void onFaild(int code, String errorMsg) {
						}
					});
		}
		// Clearing the user and isLoginSuccess makes pay fail with code 1 until the next
		// successful login.
		UserManager.getInstance(mContext).setUserInfo(null);
		TTWAppService.isLoginSuccess = false;
		removeFloat();
		isExit = true;
		if (logoutListener != null) {
			logoutListener.logoutSuccess();
		}
	}

	/**
	 * 退出游戏：移除浮标，解绑并停止服务。结束进程由调用方完成。
	 */
	public void exitApp() {
		// removeFloat runs first so the bind is released before the service is stopped; the
		// singleton, isExit and the saved account file are left as they were.
		removeFloat();
		TTWAppService.stopService(mContext);
	}
}
