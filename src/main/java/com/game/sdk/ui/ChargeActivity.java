/*
 * Hosts the payment dialog and turns each payment outcome into one call on the static
 * paymentListener, then closes itself. onCreate clears the shared order and voucher fields in
 * TTWAppService, copies the charge details from the launching intent into a Bundle for
 * PayDialogView, and starts an async fetch of platform-currency text. Results arrive by three
 * paths, and each path calls the listener and then finish(). The first is onResume, which posts
 * the order id to a callback URL once both fields are set. The second is the payment plugin's
 * onIpaynowTransResult, and the third is onActivityResult. paymentListener must be assigned before
 * the activity starts, since it is handed to PayDialogView in onCreate and called without a null
 * check.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayDialogView;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class ChargeActivity extends Activity
        implements
        ReceivePayResult {
	private Bundle bundle;
	private PayDialogView payView;

	// 当前充值方式标记
	public static String isnowpay = "0";
	public static String nowpayCode;

	/**
	 * Shared across the SDK: onCreate copies it into PayDialogView, and every success or error
	 * branch below calls it directly.
	 */
	public static OnPaymentListener paymentListener;
	
	/**
	 * GameVoucherActivity overwrites this from each voucher query, and its list adapter reads it
	 * to place the unusable-voucher header.
	 */
	public static int usable_num;//不可用的代金券起始位置

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the dialog-styled activity open when the user taps outside it, so a payment in
		// progress is not abandoned by accident.
		setFinishOnTouchOutside(false);
		// Asynchronous; the results land in TTWAppService statics some time after onCreate
		// returns.
		getQibiPayText();
		
		//初始化参数
		TTWAppService.callbackUrl="";
		TTWAppService.orderid="";
		TTWAppService.voucherMoney=0;
		TTWAppService.voucherCode="";
		//接收参数
		Intent intent = getIntent();
		// Missing int extras default to 0, so money is 0 when the caller omits it. fcallbackurl is
		// always empty here.
		bundle = new Bundle();
		bundle.putString("roleid", intent.getStringExtra("roleid"));
		bundle.putString("roleName", intent.getStringExtra("roleName"));
		bundle.putInt("money", intent.getIntExtra("money", 0));
		bundle.putString("serverid", intent.getStringExtra("serverid"));
		bundle.putString("serverName", intent.getStringExtra("serverName"));
		bundle.putString("productname", intent.getStringExtra("productname"));
		bundle.putString("productdesc", intent.getStringExtra("productdesc"));
		bundle.putString("fcallbackurl", "");
		bundle.putString("attach", intent.getStringExtra("attach"));
		// Kept both statically, for the voucher screen's adapter, and in the bundle, for the pay
		// view.
		usable_num=intent.getIntExtra("usable_num", 0);
		bundle.putInt("usable_num", usable_num);
		payView = new PayDialogView(this);
		payView.setBundle(bundle);

		PayDialogView.paymentListener = paymentListener;
		
		setContentView(payView);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		payView.setVisibility(View.VISIBLE);

		// 有回调地址和订单号时，向回调地址确认支付结果
		if (!TextUtils.isEmpty(TTWAppService.callbackUrl) && !TextUtils.isEmpty(TTWAppService.orderid)) {
			postCallback();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, later getIntent() calls would keep reading the money extra of the intent
		// that first created the activity.
		this.setIntent(intent);
	}

	public PayDialogView getPayView() {
		return payView;
	}

	public void setPayView(PayDialogView payView) {
		this.payView = payView;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		return false;
	}
	
	/**
	 * 获取平台币相关文案与客户端版本
	 */
	private void getQibiPayText(){
		Map<String,Object> params=new HashMap<String,Object>();
		OkhttpRequestUtil.get(this, ServiceInterface.getGameTTBText, params, new TCallback<GamePayResult>(this, GamePayResult.class) {

			@Override
			public void onSuccess(GamePayResult response, int id) {
				TTWAppService.ttbRecord=response.getTtb_record();
				TTWAppService.ttbPwd=response.getTtb_pwd();
				TTWAppService.clientVersion=response.getVersion();
			}

			@Override
			public void onFaild(int code, String errorMsg) {
				// On failure, empty or zero values replace whatever an earlier request stored.
				TTWAppService.ttbRecord="";
				TTWAppService.ttbPwd="";
				TTWAppService.clientVersion=0;
			}
		});
	}
	
	
	/**
	 * 向回调地址提交订单号，根据返回结果通知支付监听并关闭页面
	 */
	private void postCallback(){
		if (!TextUtils.isEmpty(TTWAppService.callbackUrl)) {
			// The Orderid object serialises through Gson to a JSON body with a single orderid key.
			OkHttpUtils.postString().url(TTWAppService.callbackUrl).mediaType(MediaType.parse("application/json; charset=utf-8")).content(new Gson().toJson(new Orderid(TTWAppService.orderid))).build().execute(new StringCallback() {
	
				@Override
				public void onResponse(String response, int id) {
					// Success is a substring match on the raw response body, not a parsed status
					// field.
					if (!TextUtils.isEmpty(response)&&response.contains("success")) {
						PaymentCallbackInfo pci = new PaymentCallbackInfo();
						pci.money = getIntent().getIntExtra("money", 0);
						pci.msg = "支付成功";
						paymentListener.paymentSuccess(pci);
					} else {
						PaymentErrorMsg msg_e= new PaymentErrorMsg();
						msg_e.code=3;
						msg_e.msg="未支付";
						msg_e.money= getIntent().getIntExtra("money", 0);
						paymentListener.paymentError(msg_e);
					}
					// Runs after either branch, so a callback response of any kind ends the
					// activity.
					finish();
				}
				@Override
				public void onError(Call call, Exception e, int id) {
					PaymentErrorMsg msg_e = new PaymentErrorMsg();
					msg_e.code = 3;
					msg_e.msg = "未支付";
					msg_e.money = getIntent().getIntExtra("money", 0);
					paymentListener.paymentError(msg_e);
					finish();
				}
			});
		}
	}
	
	/**
	 * JSON payload for postCallback. Gson takes the field name as the key, and the no-arg
	 * constructor lets Gson build it when reading.
	 */
	class Orderid {
		public String orderid;

		public Orderid() {

		}

		public Orderid(String orderid) {
			this.orderid = orderid;
		}
	}

	// 支付插件的交易结果回调
	@Override
	public void onIpaynowTransResult(ResponseParams resParams) {
		// 交易结果说明
		StringBuilder temp = new StringBuilder();
		String respCode = resParams.respCode;
		String errorCode = resParams.errorCode;
		String errorMsg = resParams.respMsg;
		// Code 00 reports success, 02 reports a cancel with error code 2, and 03 reports an
		// unknown state with error code 3. Code 01 and any other value only build the description
		// text.
		if ("00".equals(respCode)) {
			// 支付成功
			temp.append("交易状态:成功");
			PaymentCallbackInfo pci = new PaymentCallbackInfo();
			pci.money = getIntent().getIntExtra("money", 0);
			pci.msg = "支付成功";
			paymentListener.paymentSuccess(pci);
		} else if ("02".equals(respCode)) {
			// 取消
			temp.append("交易状态:取消");
			PaymentErrorMsg msg_e= new PaymentErrorMsg();
			msg_e.code=2;
			msg_e.msg="支付取消";
			msg_e.money=getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);
		} else if ("01".equals(respCode)) {
			// 交易失败
			temp.append("交易状态:失败").append("\n").append("错误码:")
					.append(errorCode).append("原因:" + errorMsg);
			
		} else if ("03".equals(respCode)) {
			// 交易状态未知
			temp.append("交易状态:未知").append("\n").append("原因:" + errorMsg);
			PaymentErrorMsg msg_e= new PaymentErrorMsg();
			msg_e.code=3;
			msg_e.msg="无法判别充值是否成功！具体请查看后台数据";
			msg_e.money=getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);
		} else {
			// 其他情况
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		// Reached for every respCode, so the activity closes whatever the plugin reports.
		finish();
	}

	// 根据返回的 resultCode 判断支付是否成功
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no result intent comes back, no listener is called and the activity stays open.
		if (data != null) {
			Bundle extras = data.getExtras();
			String respCode = extras.getString("resultCode");
			// The match ignores case, so "SUCCESS" counts the same as "success".
			if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
				PaymentCallbackInfo pci = new PaymentCallbackInfo();
				pci.money = getIntent().getIntExtra("money", 0);
				pci.msg = "支付成功";
				paymentListener.paymentSuccess(pci);
			} else {
				PaymentErrorMsg msg_e= new PaymentErrorMsg();
				msg_e.code=3;
				msg_e.msg="支付失败";
				msg_e.money= getIntent().getIntExtra("money", 0);
				paymentListener.paymentError(msg_e);
			}
			finish();
		}
	}

}
