/*
 * Pays through each channel of ChargeActivity, picked by list position (0 Alipay, 1 qibi, 2
 * WeChat, 3 web page, 4 now-pay), and checks the string the game's listener leaves in told, the
 * single order on the fake server and its pay_type. PayTestBase supplies login, pay to open the
 * pay screen and payWith to pick a channel and press pay. The Alipay and now-pay tests set a
 * static result field to force a success, then reset it in finally so later tests see the default
 * answer again.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.ChargeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayChannelsTest extends PayTestBase {

	@Test
	public void qibiPayChecksThePasswordOnTheServer() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QibiPayDialog);
		EditText psd = view(dialog.getWindow().getDecorView(), "qibi_password");
		// The password is checked as soon as it is typed; no button is pressed, only pending work
		// is run.
		psd.setText("111111");
		settle();
		assertEquals("支付密码有误", ShadowToast.getTextOfLatestToast());
		// A wrong password creates no order.
		assertFalse(server.requests().contains("pay/order"));
		psd.setText("123456");
		waitFor("qibi pay", () -> told != null);
		assertEquals("success:6:奇币充值成功", told);
		// The starting balance is 5000 and 6 yuan costs 60 qibi at 10 per yuan, leaving 5000 - 60
		// = 4940.
		assertEquals(4940, player("bztest01").get("balance").getAsInt());
		assertEquals("ttb", order().getValue().getAsJsonObject().get("pay_type").getAsString());
	}

	@Test
	public void qibiWithoutPasswordRefusesTooSmallBalance() {
		player("bztest02").addProperty("birthday", "1990-01-01");
		login("bztest02", "654321");
		// bztest02 has no pay password and too little qibi for 60, so the client refuses and no
		// order is made.
		payWith(pay(6).get(), 1);
		assertEquals("貌似奇币不够！快去充值吧，骚年!", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests().contains("pay/order"));

		payWith(pay(5).get(), 1);
		assertEquals("success:5:奇币充值成功", told);
		// Paying 5 yuan (50 qibi) empties the balance, so this player starts with exactly 50.
		assertEquals(0, player("bztest02").get("balance").getAsInt());
	}

	@Test
	public void aliPayAnswerReachesTheGame() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 0);
		waitFor("alipay", () -> told != null);
		// By default PayTask answers code 6001 (cancelled); the pay screen still closes and the
		// order stays unpaid.
		assertEquals("error:6001:6:用户取消（支付宝替代品，未进行支付）", told);
		assertTrue(charge.isFinishing());
		JsonObject order = order().getValue().getAsJsonObject();
		assertEquals("alipay", order.get("pay_type").getAsString());
		assertFalse(order.get("paid").getAsBoolean());

		// told is cleared so waitFor can only see the second answer.
		told = null;
		// Status 9000 makes PayTask report a successful payment.
		PayTask.testResultStatus = "9000";
		try {
			payWith(pay(6).get(), 0);
			waitFor("alipay paid", () -> told != null);
		} finally {
			PayTask.testResultStatus = null;
		}
		assertEquals("success:6:充值成功", told);
	}

	@Test
	public void h5PayOpensThePayPage() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 3);
		// The web channel opens FloatWebActivity on the server's pay page for this order id and
		// amount and closes the pay screen.
		Intent page = shadowOf(charge).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("充值中心", page.getStringExtra("title"));
		assertEquals("http://" + server.webBase() + "pay/h5.php?orderid=" + order().getKey() + "&amount=6",
				page.getStringExtra("url"));
		assertTrue(charge.isFinishing());
	}

	@Test
	public void weChatPayNeedsTheWeChatApp() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 2);
		// Without the com.tencent.mm package installed, WeChat is refused on the client and no
		// order is made.
		assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests().contains("pay/order"));

		installWeChat();
		// WeChat is still the selected channel, so pressing pay again is enough.
		view(charge, "payBtn").performClick();
		settle();
		Map.Entry<String, JsonElement> order = order();
		assertEquals("wxpay_h5", order.getValue().getAsJsonObject().get("pay_type").getAsString());
		H5PayDialog dialog = null;
		// All shown dialogs are scanned; the last H5PayDialog found is the one checked.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof H5PayDialog) {
				dialog = (H5PayDialog) d;
			}
		}
		assertTrue(dialog != null && dialog.isShowing());
		WebView web = view(dialog.getWindow().getDecorView(), "h5pay_webview");
		assertEquals("http://" + server.webBase() + "pay/h5.php?orderid=" + order.getKey() + "&amount=6",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void nowPayPluginAnswerReachesTheGame() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 4);
		// The plugin's default answer is cancel code 2 and it is already present after payWith's
		// settle, so no waiting is needed.
		assertEquals("error:2:6:支付取消", told);
		assertTrue(charge.isFinishing());
		assertEquals("nowpay_alipay", order().getValue().getAsJsonObject().get("pay_type").getAsString());

		told = null;
		// Response code 00 makes the plugin report success.
		IpaynowPlugin.testRespCode = "00";
		try {
			payWith(pay(6).get(), 4);
		} finally {
			IpaynowPlugin.testRespCode = null;
		}
		assertEquals("success:6:支付成功", told);
	}

	@Test
	public void returningToThePayScreenConfirmsPaidOrNot() {
		login("bztest01", "123456");
		installWeChat();
		view(game, "main_pay").performClick();
		ActivityController<ChargeActivity> c = openCharge();
		payWith(c.get(), 2);
		// Pausing and resuming stands for coming back from WeChat; on resume the screen asks the
		// server through pay/callback and reports the order as unpaid.
		c.pause().resume();
		waitFor("callback", () -> text(game, "main_status").startsWith("支付"));
		assertEquals("支付失败: 未支付", text(game, "main_status"));
		assertTrue(server.requests().contains("pay/callback"));
		assertTrue(c.get().isFinishing());

		// Old orders are dropped so order() finds only the one about to be made.
		server.data().remove("orders");
		view(game, "main_pay").performClick();
		c = openCharge();
		payWith(c.get(), 2);
		// The order is marked paid on the server before the screen resumes, so the check reports
		// success with the amount.
		order().getValue().getAsJsonObject().addProperty("paid", true);
		c.pause().resume();
		waitFor("callback", () -> text(game, "main_status").startsWith("支付成功"));
		assertEquals("支付成功: 6元", text(game, "main_status"));
	}

	/**
	 * Registers a package under the WeChat name so the installed-app check passes.
	 */
	private void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
