/*
 * Robolectric tests of SDK start-up, exit, and paying before login, built on the shared test base.
 * forgetLastStart clears the static ids, device fields and contacts before each test. This stops
 * one test's start from leaking values into the next. The first test then checks that starting the
 * game fills them in and starts the service.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.widget.TextView;

import com.game.sdk.util.okhttputils.CommentParamsUtil;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class SdkStartTest extends SdkTestBase {

	@Before
	public void forgetLastStart() {
		TTWAppService.gameid = TTWAppService.appid = TTWAppService.agentid = null;
		TTWAppService.service_qq = TTWAppService.service_tel = null;
		TTWAppService.dm = null;
		CommentParamsUtil.PHONE_MODEL = CommentParamsUtil.PHONE_IMEI = CommentParamsUtil.APP_CODENAME = null;
	}

	@Test
	public void startReadsIdsDeviceAndContactsAndStartsTheService() {
		// The permission is granted before startGame because start-up reads the device fields.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		startGame();
		assertEquals("1001", TTWAppService.gameid);
		assertEquals("2001", TTWAppService.appid);
		assertEquals("0", TTWAppService.agentid);
		assertNotNull(TTWAppService.dm);
		assertEquals(Build.MODEL, CommentParamsUtil.PHONE_MODEL);
		assertEquals("GT-9500", CommentParamsUtil.PHONE_IMEI);
		assertEquals("1.0", CommentParamsUtil.APP_CODENAME);
		assertEquals("web", CommentParamsUtil.APP_CHANNEL);
		// Contacts reach the SDK only after a server reply, so the test waits for the phone field
		// before checking both values.
		waitFor("contacts", () -> TTWAppService.service_tel != null);
		assertEquals("800012345", TTWAppService.service_qq);
		assertEquals("400-800-1234", TTWAppService.service_tel);
		// The shadow application records service starts, and the next one recorded must be
		// TTWAppService.
		assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void exitAppRemovesTheFloatBallAndStopsTheService() {
		MainActivity game = gameLoggedIn("bztest01", "123456");

		// Exiting has two visible effects: the float ball's window is gone, and the service is
		// stopped.
		TTWSDKManager.getInstance(game).exitApp();
		assertNull(window("iv_float"));
		assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void payBeforeLoginIsRefused() {
		MainActivity game = startGame();
		view(game, "main_pay").performClick();
		settle();
		assertEquals("支付失败: 请先登录", ((TextView) view(game, "main_status")).getText().toString());
		// The refusal happens before any network call, since the server log holds no pay/config
		// request.
		assertFalse(server.requests().contains("pay/config"));
	}
}
