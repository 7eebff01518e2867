/*
 * Host activity that looks up its layout and view ids by name at runtime and wires three buttons
 * to login, pay and logout. It obtains the SDK manager, initialises the acceleration tool, then
 * starts a login at once. Each SDK callback writes its outcome into the status text, so the text
 * shows the latest reply. onDestroy shuts the acceleration tool down before the activity's own
 * teardown.
 */
package com.solsania.bzgame.bazhang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.LogoutDialog;
import com.melrevan.AcceleSDK;

/**
 * 示例游戏：只做宿主该做的事——启动 SDK 和加速工具，登录、支付、注销，并显示 SDK 最近的回报。
 */
public class MainActivity extends Activity {
	private TextView statusTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids come from getId rather than R constants, so a mistyped name surfaces only when the
		// id is used.
		setContentView(getId("activity_main", "layout"));
		statusTxt = findViewById(getId("main_status", "id"));
		findViewById(getId("main_login", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(getId("main_pay", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		findViewById(getId("main_logout", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		// Order matters here: the SDK manager is obtained first, then the tool is initialised,
		// then the automatic login runs.
		TTWSDKManager.getInstance(this);
		AcceleSDK.getInstance().init(this);
		login();
	}

	private int getId(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in this package.
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private void login() {
		TTWSDKManager.getInstance(this).login(new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack logincallBack) {
				statusTxt.setText("登录成功: " + logincallBack.username);
			}

			@Override
			public void loginError(LoginErrorMsg errorMsg) {
				statusTxt.setText("登录失败: " + errorMsg.msg);
			}
		});
	}

	private void pay() {
		// Every argument is fixed sample data, so each tap sends the same order.
		TTWSDKManager.getInstance(this).pay("1001", "勇者", "1", "一区", "60元宝", "6元购买60元宝", 6, "order-1001",
				new OnPaymentListener() {
					@Override
					public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
						statusTxt.setText("支付成功: " + callbackInfo.money + "元");
					}

					@Override
					public void paymentError(PaymentErrorMsg errorMsg) {
						statusTxt.setText("支付失败: " + errorMsg.msg);
					}
				});
	}

	private void logout() {
		// The dialog uses a transparent theme found by name; only a successful logout is reported
		// back to the status text.
		new LogoutDialog(this, getId("app_dialog_theme_transparent", "style"), new OnLogoutListener() {
			@Override
			public void logoutSuccess() {
				statusTxt.setText("已注销");
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		// The tool is destroyed before super.onDestroy so its float layer goes away while the
		// activity is still alive.
		AcceleSDK.getInstance().onDestroy();
		super.onDestroy();
	}
}
