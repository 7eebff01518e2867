/*
 * Shared steps for the pay tests: log the sample game in with the privacy agreement already set,
 * have the game call TTWSDKManager.pay, then find the ChargeActivity the game started and build it
 * with Robolectric. The listener turns each answer into a string in told, so tests compare one
 * string per payment. Static SDK flags and told are reset before each test because static fields
 * keep their values between tests in one JVM. Helpers pick a channel by list position, choose
 * vouchers on GameVoucherActivity, read text by view id and fetch the single order from the fake
 * server.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.GameVoucherActivity;
import com.game.sdk.view.PullRecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** 支付测试共用：示例游戏登录、游戏下单打开 ChargeActivity、选渠道、选代金券 */
abstract class PayTestBase extends SdkTestBase {
	/**
	 * Set by login; pay and openCharge use it, so login must run first.
	 */
	protected MainActivity game;
	/** 游戏收到的支付结果："success:金额:消息" 或 "error:代码:金额:消息" */
	protected String told;

	@Before
	public void resetPay() {
		// Static fields outlive a single test, so they are reset here before each one.
		TTWAppService.isHasPsd = null;
		TTWSDKManager.isRealNameDialog = true;
		told = null;
	}

	/** 示例游戏启动并用密码登录（隐私协议预先同意） */
	protected void login(String name, String password) {
		// The agreement is set on the server's player record so no privacy dialog stops the login.
		player(name).addProperty("agreed", true);
		game = gameLoggedIn(name, password);
	}

	/** 游戏以给定金额调 pay，打开记录下的支付页 */
	protected ActivityController<ChargeActivity> pay(int money) {
		// Every call uses the same game order id and product; only the amount changes.
		TTWSDKManager.getInstance(game).pay("1001", "勇者", "1", "一区", "60元宝", "desc", money, "order-1001",
				new OnPaymentListener() {
					@Override
					public void paymentSuccess(PaymentCallbackInfo info) {
						told = "success:" + info.money + ":" + info.msg;
					}

					@Override
					public void paymentError(PaymentErrorMsg msg) {
						told = "error:" + msg.code + ":" + msg.money + ":" + msg.msg;
					}
				});
		return openCharge();
	}

	/** 启动游戏最近记录下的 ChargeActivity */
	protected ActivityController<ChargeActivity> openCharge() {
		// Pending work is run first so the pay screen's start has been recorded on the game.
		settle();
		Intent next;
		// Other started activities are skipped until the ChargeActivity intent; if the queue runs
		// empty, next is null and the assertion fails.
		do {
			next = shadowOf(game).getNextStartedActivity();
		} while (next != null && !ChargeActivity.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull("no ChargeActivity", next);
		// setup takes the activity through create, start and resume, so it is on screen before its
		// pending loads run.
		ActivityController<ChargeActivity> c = Robolectric.buildActivity(ChargeActivity.class, next).setup();
		settle();
		return c;
	}

	/** 支付方式列表第 position 项（先滚到它） */
	protected View channel(Activity charge, int position) {
		PullRecyclerView list = view(charge, "recyclerView");
		// The RecyclerView only binds items near the visible area, so it is scrolled first and
		// then polled until the item is laid out.
		list.scrollToPosition(position);
		waitFor("channel " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
		return list.getLayoutManager().findViewByPosition(position);
	}

	/** 选渠道后点支付，等回答 */
	protected void payWith(Activity charge, int position) {
		channel(charge, position).performClick();
		view(charge, "payBtn").performClick();
		settle();
	}

	/** 从支付页打开代金券页，依次点 rows 各张，再点 button（确认或返回），回到支付页 */
	protected ListView vouchers(ActivityController<ChargeActivity> c, String button, int... rows) {
		view(c.get(), "gameVoucherTxt").performClick();
		// The pay screen is paused while the voucher screen is up, as on a device, and resumed
		// once that screen has finished.
		c.pause();
		GameVoucherActivity v = launchNext(c.get(), GameVoucherActivity.class);
		settle();
		ListView list = view(v, "lv_game_voucher");
		for (int row : rows) {
			// The row's position is passed as both its position and its id.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		view(v, button).performClick();
		// Both the confirm and the back button must close the voucher screen.
		assertTrue(v.isFinishing());
		c.resume();
		settle();
		return list;
	}

	protected String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	protected String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** 服务器上唯一的订单 */
	protected Map.Entry<String, JsonElement> order() {
		JsonObject orders = server.data().getAsJsonObject("orders");
		// Exactly one order must exist; the message shows all of them on failure.
		assertTrue("orders: " + orders, orders.size() == 1);
		return orders.entrySet().iterator().next();
	}
}
