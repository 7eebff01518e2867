/*
 * A non-cancellable dialog that asks the user for a six-digit payment password before a qibi
 * charge. On construction it reads the money from the bundle and inflates and wires its views.
 * Each password check posts the username and password to the server. If the server answers isright
 * "1", the same bundle is handed to a new QibiPay, which places the actual order. A wrong password
 * or a failed request re-enables the pay button so the user can retry.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.game.sdk.view.PayPsdInputView;

import java.util.HashMap;
import java.util.Map;

public class QibiPayDialog extends Dialog {
	private ImageView ivClose;
	private TextView tvQibiNum;
	private TextView tvToQibiPay;

	private TextView tvQibiText;
	private PayPsdInputView psdInputView;
	private Button btnPay;

	private int money;

	private Context mContext;

	private ProgressDialog progressDialog;

	private Bundle bundle = null;

	/**
	 * initData must run before init, because init writes the money value into the view.
	 */
	public QibiPayDialog(Context context, int theme,Bundle bd) {
		super(context, theme);
		mContext = context;
		bundle = bd;

		initData(bundle);

		init(context);
	}

	private void initData(Bundle bd) {
		money = bd.getInt("money", 0);
	}

	private void init(Context context) {
		// Layout and view ids are looked up by name at runtime instead of through R, so the names
		// must match the host app's resources.
		int layout_id = context.getResources().getIdentifier("dialog_qibi_pay_layout", "layout", context.getPackageName());
		this.setContentView(layout_id);

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_close_qibipay_dialog", "id", getContext().getPackageName()));
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvQibiNum = (TextView) findViewById(getContext().getResources().getIdentifier("tv_qibi_num", "id", getContext().getPackageName()));
		tvQibiText = (TextView) findViewById(getContext().getResources().getIdentifier("tv_qibi_pay_text", "id", getContext().getPackageName()));
		tvToQibiPay = (TextView) findViewById(getContext().getResources().getIdentifier("tv_qibi_pay_text_charge", "id", getContext().getPackageName()));

		psdInputView = (PayPsdInputView) findViewById(getContext().getResources().getIdentifier("qibi_password", "id", getContext().getPackageName()));
		btnPay = (Button) findViewById(getContext().getResources().getIdentifier("btn_qibi_pay", "id", getContext().getPackageName()));

		// The pay button starts grey and disabled until the password text changes.
		btnPay.setBackgroundColor(Color.GRAY);
		btnPay.setEnabled(false);

		// The displayed qibi amount is the money times ten, so a bundle money of 6 shows "60".
		tvQibiNum.setText(money * 10 + "");
		tvQibiText.setText(TTWAppService.ttbPwd + "");

		tvToQibiPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.toFloatWebActivity(mContext, "奇币充值", Util.spliceUrl(mContext, Constants.URL_Chong_Zhi));
			}
		});

		psdInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whenever the input drops below six characters, the button returns to grey and
				// disabled.
				if (s.toString().length() < 6) {
					btnPay.setBackgroundColor(Color.GRAY);
					btnPay.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reaching exactly six characters submits straight away. The button turns green
				// but stays disabled while the request is in flight.
				if (s.toString().length() == 6) {
					btnPay.setBackgroundColor(Color.parseColor("#0ed41a"));
					btnPay.setEnabled(false);
					toQibiPay(s.toString());
				}
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual path checks the length again and toasts instead of submitting when it
				// is not exactly six.
				if ("".equals(psdInputView.getPasswordString()) || psdInputView.getPasswordString().length() != 6) {
					Toast.makeText(mContext, "请输入6位密码", Toast.LENGTH_SHORT).show();
				} else {
					btnPay.setEnabled(false);
					toQibiPay(psdInputView.getPasswordString());
				}
			}
		});
	}

	/**
	 * The bundle passed to the constructor is kept only so it can be forwarded to QibiPay once the
	 * password is confirmed.
	 */
	private void toQibiPay(String psd) {
		progressDialog = ProgressDialog.show(mContext, "", "充值中...");
		progressDialog.setCanceledOnTouchOutside(true);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
		params.put("password", psd);

		OkhttpRequestUtil.post(mContext, ServiceInterface.postIsQibiPsd, params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {

			@Override
			public void onSuccess(GamePayResult response, int id) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// On a correct password, QibiPay takes over with the same bundle. This dialog is
				// not dismissed here.
				if ("1".equals(response.getIsright())) {

					new QibiPay(mContext, bundle);

				} else {
					// Re-enabling lets the user press pay again after fixing the password.
					btnPay.setEnabled(true);
					Toast.makeText(mContext, "支付密码有误", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFaild(int code, String errorMsg) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				btnPay.setEnabled(true);
				Toast.makeText(mContext, "" + errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

}
