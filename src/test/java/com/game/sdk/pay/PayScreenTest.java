/*
 * Checks ChargeActivity on a 360x640 dp xhdpi screen: the channel list and its width, the user,
 * balance, product and voucher lines, the total, and the cancel sent to the game when the player
 * backs out. Other tests cover preselecting the last channel used, picking and dropping vouchers,
 * a total clamped at zero, and the real-name dialog for a player who is not verified. Each test
 * logs in through PayTestBase and opens the screen with pay(amount), so the game's answer lands in
 * told.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.util.DensityUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PayScreenTest extends PayTestBase {

	@Test
	public void payScreenShowsTheOrderAndBackCancels() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		String[] names = {"支付宝", "奇币支付", "微信支付", "网页支付", "现在支付"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(channel(charge, i), "payItemTxt"));
		}
		// Five channels give a width of four 85 dp cells and three channels give three, so the
		// width is 85 dp times the channel count capped at four; at xhdpi, 4 * 85 dp is 680 px.
		assertEquals(DensityUtil.dip2px(charge, 4 * 85), view(charge, "recyclerView").getWidth());
		assertEquals("bztest01", text(charge, "userNameTxt"));
		assertEquals(1, ((TextView) view(charge, "userNameTxt")).getLineCount());
		assertEquals("5000奇币", text(charge, "remainderTxt"));
		assertEquals("60元宝", text(charge, "commodityTxt"));
		assertEquals("1张可用", text(charge, "gameVoucherTxt"));
		assertEquals("合计金额：￥6元", text(charge, "sumMoneyTxt"));
		View payBtn = view(charge, "payBtn");
		Rect shown = new Rect();
		// The pay button must be fully on screen: its visible rectangle is as tall as the button
		// itself.
		assertTrue(payBtn.getGlobalVisibleRect(shown));
		assertEquals(payBtn.getHeight(), shown.height());
		view(charge, "payBackBtn").performClick();
		// Backing out reports cancel code 2 with the amount 6 to the game and closes the screen.
		assertEquals("error:2:6:支付取消", told);
		assertTrue(charge.isFinishing());

		JsonArray channels = server.data().getAsJsonArray("channels");
		// Index 4 is removed before index 3 so the second removal still hits the intended channel.
		channels.remove(4);
		channels.remove(3);
		assertEquals(DensityUtil.dip2px(charge, 3 * 85), view(pay(6).get(), "recyclerView").getWidth());
	}

	@Test
	public void backCancelsWithoutNetwork() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		// With no active network, backing out still reports the cancel.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(charge, "payBackBtn").performClick();
		assertEquals("error:2:6:支付取消", told);
		assertTrue(charge.isFinishing());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void lastUsedChannelIsPreselected() {
		login("bztest01", "123456");
		ChargeActivity charge = pay(6).get();
		// On the first payment no channel is preselected: the qibi sum is hidden and pressing pay
		// only shows a toast.
		assertEquals(View.GONE, view(charge, "sumMoneyQibi").getVisibility());
		view(charge, "payBtn").performClick();
		assertEquals("请选择要支付的方式！", ShadowToast.getTextOfLatestToast());
		payWith(charge, 1);
		assertEquals(View.VISIBLE, view(charge, "sumMoneyQibi").getVisibility());
		assertTrue(ShadowDialog.getLatestDialog() instanceof QibiPayDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// The next order preselects qibi, the channel used last; 7 yuan shows as 70 qibi at 10 per
		// yuan.
		charge = pay(7).get();
		assertEquals(View.VISIBLE, view(channel(charge, 1), "payItemCB").getVisibility());
		assertEquals(View.GONE, view(channel(charge, 0), "payItemCB").getVisibility());
		assertEquals(View.VISIBLE, view(charge, "sumMoneyQibi").getVisibility());
		assertEquals(" (70奇币)", text(charge, "sumMoneyQibi"));
		view(charge, "payBtn").performClick();
		settle();
		Dialog qibi = ShadowDialog.getLatestDialog();
		assertTrue(qibi instanceof QibiPayDialog);
		assertEquals("70", text(qibi.getWindow().getDecorView(), "tv_qibi_num"));
		qibi.dismiss();

		// Paying with channel 4 makes it the preselected channel for the following order.
		payWith(charge, 4);
		assertEquals("nowpay_alipay", order().getValue().getAsJsonObject().get("pay_type").getAsString());
		charge = pay(8).get();
		assertEquals(View.VISIBLE, view(channel(charge, 4), "payItemCB").getVisibility());
	}

	@Test
	public void voucherIsPickedAndDropped() {
		login("bztest01", "123456");
		ActivityController<ChargeActivity> c = pay(6);
		// Row 1 needs a 100 yuan order, so picking it for 6 yuan and confirming leaves the voucher
		// line unchanged.
		ListView list = vouchers(c, "btn_game_voucher_confirm", 1);
		View usable = list.getAdapter().getView(0, null, list);
		View unusable = list.getAdapter().getView(1, null, list);
		assertEquals("可用代金券", text(usable, "tv_game_voucher_type"));
		assertEquals("10元代金券", text(usable, "tv_game_voucher_title"));
		assertEquals("无门槛 , 有期限至2030-12-31", text(usable, "tv_game_voucher_deadline"));
		assertEquals("不可用代金券", text(unusable, "tv_game_voucher_type"));
		assertEquals("满100元可用 , 有期限至2030-12-31", text(unusable, "tv_game_voucher_deadline"));
		assertEquals("1张可用", text(c.get(), "gameVoucherTxt"));

		// Picking row 0 and then going back drops the choice: the count and the total stay as
		// before.
		vouchers(c, "tv_game_voucher_back", 0);
		assertEquals("1张可用", text(c.get(), "gameVoucherTxt"));
		assertEquals("合计金额：￥6元", text(c.get(), "sumMoneyTxt"));

		vouchers(c, "btn_game_voucher_confirm", 0);
		assertEquals("-10 元", text(c.get(), "gameVoucherTxt"));
	}

	@Test
	public void totalTakesTheVoucherOffNeverBelowZero() {
		login("bztest01", "123456");
		// At 100 yuan row 1 becomes usable: 50 off gives a total of 50, which is 500 qibi.
		ActivityController<ChargeActivity> c = pay(100);
		vouchers(c, "btn_game_voucher_confirm", 1);
		assertEquals("-50 元", text(c.get(), "gameVoucherTxt"));
		assertEquals("合计金额：￥50元", text(c.get(), "sumMoneyTxt"));
		assertEquals(" (500奇币)", text(c.get(), "sumMoneyQibi"));

		c = pay(6);
		// A 10 yuan voucher on 6 yuan gives a total of 0, not -4.
		vouchers(c, "btn_game_voucher_confirm", 0);
		assertEquals("合计金额：￥0元", text(c.get(), "sumMoneyTxt"));
		assertEquals(" (0奇币)", text(c.get(), "sumMoneyQibi"));
		// With a zero total the web channel pays at once: success for 0, the order paid, the
		// voucher used and no pay page opened.
		payWith(c.get(), 3);
		assertEquals("success:0:充值成功", told);
		assertTrue(c.get().isFinishing());
		assertTrue(order().getValue().getAsJsonObject().get("paid").getAsBoolean());
		assertTrue(server.data().getAsJsonArray("vouchers").get(0).getAsJsonObject().get("used").getAsBoolean());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void payWithoutRealNameOpensTheRealNamePage() {
		// bztest02 is not verified, so paying opens the real-name dialog before any order is made.
		login("bztest02", "654321");
		ChargeActivity charge = pay(6).get();
		payWith(charge, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RealNameDialog);
		assertFalse(server.requests().contains("pay/order"));
		view(dialog.getWindow().getDecorView(), "btn_confirm").performClick();
		assertFalse(dialog.isShowing());
		// The static flag is cleared on confirm; resetPay sets it back before each test.
		assertFalse(TTWSDKManager.isRealNameDialog);
		Intent page = shadowOf(charge).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("实名认证", page.getStringExtra("title"));
		String url = page.getStringExtra("url");
		// The page URL carries the user name, sdk_uid 10002 and the player's token from the
		// server.
		assertTrue(url, url.startsWith("http://" + server.webBase()
				+ "cysdkfloat/realname.php?username=bztest02&sdk_uid=10002&sdk_token="
				+ player("bztest02").get("token").getAsString()));
	}
}
