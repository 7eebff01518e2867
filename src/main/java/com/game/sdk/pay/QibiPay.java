/*
 * Places a paid order with the game server and reports the outcome to the payment listener held by
 * ChargeActivity. Creating an instance starts the whole flow. The constructor keeps the context
 * and bundle, initData copies the bundle into fields and shows a progress dialog, and pay() posts
 * the order. The request callback then hides the progress dialog and notifies
 * ChargeActivity.paymentListener, if one is set. It also either finishes the host activity at once
 * or shows a blocking message dialog whose confirm button finishes it.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QibiPay {
	private Context mContext = null;
	private Bundle bundle = null;

	private String productname;
	private String productdesc;
	private String serverid;
	private String serverName;
	private String roleid;
	private String roleName;
	private String attach;
	private String callbackurl;
	private String fcallbackurl;
	private int charge_money;
	private Dialog dialog;
	private String orderID;
	/**
	 * 充值对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 充值渠道
	 */
	private String key;

	/**
	 * There is no separate start call, because the constructor itself sends the order. The context
	 * must be an Activity, since both result paths cast it to finish the screen.
	 */
	public QibiPay(Context context, Bundle bd) {
		mContext = context;
		bundle = bd;

		initData(bundle);
	}

	/**
	 * Absent string keys read as null, and an absent "money" reads as 0. The progress dialog is
	 * shown before the request so it covers the whole round trip. Touching outside it only hides
	 * the spinner: the request keeps running, and the callbacks check isShowing before dismissing.
	 */
	private void initData(Bundle bd) {
		progressDialog = ProgressDialog.show(mContext, "", "充值中，请稍候");
		progressDialog.setCanceledOnTouchOutside(true);

		roleid = bd.getString("roleid");
		roleName = bd.getString("roleName");
		serverid = bd.getString("serverid");
		serverName = bd.getString("serverName");
		charge_money = bd.getInt("money", 0);
		productname = bd.getString("productname");
		productdesc = bd.getString("productdesc");
		fcallbackurl = bd.getString("fcallbackurl");
		attach = bd.getString("attach");

		key = bd.getString("key");

		callbackurl = bd.getString("callbackurl");

		pay();
	}

	private void pay() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_type", "1");
		params.put("pay_type", key);
		params.put("gameid", TTWAppService.gameid);
		params.put("appid", TTWAppService.appid);
		params.put("username", UserManager.getInstance(mContext).getUserInfo().username);

		// nextInt(9999) gives 0–9998, "% 9000" folds that to 0–8999, and "+ 1000" shifts it to
		// 1000–9999, so the suffix is always four digits. For example, 9500 % 9000 = 500, and 500
		// + 1000 = 1500.
		int s = new Random().nextInt(9999) % (9000) + 1000;
		// The order id is the current epoch milliseconds with the four-digit suffix appended as
		// text, so two orders in the same millisecond differ only if their suffixes differ.
		orderID = "" + System.currentTimeMillis() + s;

		params.put("orderid", orderID);
		params.put("amount", this.charge_money);
		params.put("productname", this.productname);
		params.put("product_desc", this.productdesc);
		params.put("roleid", this.roleid);
		params.put("serverid", this.serverid);
		params.put("attach", this.attach);
		params.put("rolename", this.roleName);
		params.put("servername", this.serverName);
		params.put("imeil", TTWAppService.dm.imeil);
		params.put("agent", TTWAppService.agentid);
		params.put("md5signstr", "");
		// The voucher code is sent only when one is set. An empty or null code leaves the "code"
		// key out of the request entirely.
		if(!TextUtils.isEmpty(TTWAppService.voucherCode)) {
			params.put("code", TTWAppService.voucherCode);
		}

		OkhttpRequestUtil.post(mContext, ServiceInterface.getGamePayOrder, params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {

			@Override
			public void onSuccess(GamePayResult response, int id) {
				// The spinner may already be gone if the user tapped outside it, hence the check
				// before dismissing.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				//支付成功，关闭充值界面
				if("voucherpay".equals(response.getData())) {
					PaymentCallbackInfo pci = new PaymentCallbackInfo();
					pci.money = 0;
					pci.msg = "充值成功";

					if (ChargeActivity.paymentListener != null) {
						ChargeActivity.paymentListener.paymentSuccess(pci);
					}
					((Activity)mContext).finish();
				} else {

					// On any other success, the listener gets the full charge_money. The activity
					// stays open until the user taps confirm in the dialog that showDialog puts
					// up.
					showDialog("使用奇币充值成功！谢谢您的支持！");
					PaymentCallbackInfo pci = new PaymentCallbackInfo();
					pci.money = charge_money;
					pci.msg = "奇币充值成功";

					if (ChargeActivity.paymentListener != null) {
						ChargeActivity.paymentListener.paymentSuccess(pci);
					}
				}
			}

			@Override
			public void onFaild(int code, String errorMsg) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// The error code is always reported as 0, whatever the callback's code was.
				// Prefixing with "" turns a null errorMsg into the text "null" rather than
				// failing.
				PaymentErrorMsg pem = new PaymentErrorMsg();
				pem.code = 0;
				pem.money = charge_money;
				pem.msg = "" + errorMsg;
				if (ChargeActivity.paymentListener != null) {
					ChargeActivity.paymentListener.paymentError(pem);
				}
				showDialog("充值可能失败！请联系客服\n QQ:" + TTWAppService.service_qq + " \n Tel:" + TTWAppService.service_tel);
				Toast.makeText(mContext, "" + errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Reuses the qibi_tell_service layout as a plain message box: the tip, tel and order-id views
	 * are hidden, and msg goes into the tv_qq text view. The dialog cannot be cancelled, so its
	 * confirm button is the only way out, and that button also finishes the host activity.
	 */
	private void showDialog(String msg){
		dialog=new Dialog(mContext, MResource.getIdByName(mContext, "style", "customDialog"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view=LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "qibi_tell_service"), null);
		view.findViewById(MResource.getIdByName(mContext, "id", "tv_tip")).setVisibility(View.GONE);
		((TextView)view.findViewById(MResource.getIdByName(mContext, "id", "tv_qq"))).setText(msg);
		view.findViewById(MResource.getIdByName(mContext, "id", "tv_tel")).setVisibility(View.GONE);
		view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title")).setVisibility(View.GONE);
		view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title1")).setVisibility(View.GONE);
		view.findViewById(MResource.getIdByName(mContext, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing())
					dialog.dismiss();
				dialog=null;
				((Activity)mContext).finish();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
