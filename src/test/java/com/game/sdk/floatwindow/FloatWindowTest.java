/*
 * Robolectric tests that drive the float ball with touches on its image view and read its window
 * position from FloatView.wmParams. Menus are checked as separate WindowManager windows, pages
 * through the intents they start, and the JS bridge through its interface registered as android.
 * Each test logs bztest01 in first. started() drains the recorded activity starts, so each check
 * sees only the launches since the last drain. The idle helpers advance the main looper's clock,
 * so tucks, springs and fades finish without real waiting.
 */
package com.game.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.JSInterface;
import com.game.sdk.ui.DownloadActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The float ball, the float menus, and the web pages with their JS bridge. */
public class FloatWindowTest extends SdkTestBase {
	/**
	 * Package name the bridge checks for and launches into; installBox registers it.
	 */
	private static final String BOX = "com.upgadata.up7723";
	private MainActivity game;
	private ImageView ball;
	private int screenWidth;
	/**
	 * Set by login(): the ball's window width, from which the tucked x (-size/2) and right-edge x
	 * (screenWidth - size) are derived.
	 */
	private int size;

	@Before
	public void resetBoxVersion() {
		// clientVersion is static and login sets it from the server, so it is cleared to keep one
		// test's value out of the next.
		TTWAppService.clientVersion = 0;
	}

	/** Logs bztest01 in through the game and waits for the float ball. */
	private void login() {
		game = gameLoggedIn("bztest01", "123456");
		ball = view(window("iv_float"), "iv_float");
		screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
		size = FloatView.floatLayoutWidth;
	}

	/** Runs the main looper's clock on (for animations and delays, no network) until the condition holds. */
	private static void idleUntil(String what, BooleanSupplier condition) {
		// Fails after 200 rounds of 50 ms, which is 10 s of looper time.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out waiting for " + what, i < 200);
			idle(50);
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		ball.dispatchTouchEvent(e);
		// The event goes back to the pool once the ball has handled it.
		e.recycle();
	}

	private void drag(float x, float y) {
		// Presses at the ball's centre computed from its window position; for x 0 and size 60 that
		// is 30. It then moves and lifts at the target.
		touch(MotionEvent.ACTION_DOWN, FloatView.wmParams.x + size / 2f, FloatView.wmParams.y + size / 2f);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tap() {
		// Down and up at one spot with no move count as a tap. The 100 ms idle lets the menu
		// window appear or go.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_UP, 5, 5);
		idle(100);
	}

	/** Opens the menu by tapping the ball and clicks the item of that id in it. */
	private void clickMenuItem(String idName) {
		tap();
		View menu = window(idName);
		assertNotNull("menu with " + idName, menu);
		view(menu, idName).performClick();
		assertNull("the menu closes", window(idName));
	}

	/** The last activity started since the previous call. */
	private Intent started() {
		Intent last = null;
		// Each call pops one recorded start, so the loop empties the queue and keeps the newest,
		// or returns null if none was recorded.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			last = i;
		}
		return last;
	}

	private void installBox(int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = BOX;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = BOX;
		// Registers the box package at that versionCode, so the bridge's installed and version
		// checks see it.
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	@Test
	public void ballDragsSpringsToTheNearerEdgeTucksAndOpensTheMenus() {
		login();
		// Right after login the ball sits at the left edge. It then tucks half its width off
		// screen and fades to alpha 100.
		assertEquals(0, FloatView.wmParams.x);
		idleUntil("tuck", () -> FloatView.wmParams.x == -size / 2);
		idleUntil("fade", () -> ball.getImageAlpha() == 100);

		touch(MotionEvent.ACTION_DOWN, 10, 150);
		assertEquals("a touch pulls the tucked ball back", 0, FloatView.wmParams.x);
		// The ball follows the finger centred on it. With size 60, a move to x 100 puts the window
		// at x 70.
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals(100 - size / 2, FloatView.wmParams.x);
		assertEquals(300 - 24 - size / 2, FloatView.wmParams.y);// 24: the status bar
		assertEquals(255, ball.getImageAlpha());
		touch(MotionEvent.ACTION_UP, 100, 300);
		// The release point x 100 is nearer the left edge, so the ball springs back to x 0.
		idleUntil("spring to the left", () -> FloatView.wmParams.x == 0);

		tap();
		View right = window("float_item_user_lay");
		assertNotNull("right menu", right);
		// The right-hand menu opens beside the ball, overlapping it by 10 px, so its window x is
		// size - 10.
		assertEquals(size - 10, ((WindowManager.LayoutParams) right.getLayoutParams()).x);

		// A drag near the right edge closes the open menu and springs the ball to screenWidth -
		// size. From there the menu opens on the left side, with the _left ids.
		drag(screenWidth - 100, 300);
		assertNull("a drag closes the menu", window("float_item_user_lay"));
		idleUntil("spring to the right", () -> FloatView.wmParams.x == screenWidth - size);
		tap();
		assertNotNull("left menu", window("float_item_user_lay_left"));
		assertNull(window("float_item_user_lay"));
	}

	@Test
	public void tappingAgainClosesTheMenuAndTheBallTucksFiveSecondsLater() {
		login();
		idleUntil("tuck", () -> FloatView.wmParams.x == -size / 2);
		tap();
		assertNotNull(window("float_item_user_lay"));
		tap();
		assertNull(window("float_item_user_lay"));
		// At 4.5 s after closing, the ball is still fully out; it tucks only later.
		idle(4500);
		assertEquals(0, FloatView.wmParams.x);
		idleUntil("tuck after closing", () -> FloatView.wmParams.x == -size / 2);
	}

	@Test
	public void menuItemsOpenTheirPagesWithThePlayersIdentity() {
		login();
		// The first player's server token and the SDK's stored sign both appear in every page
		// address.
		JsonObject player = server.data().getAsJsonArray("players").get(0).getAsJsonObject();
		String identity = "?gameid=1001&appid=2001&agent=0&username=bztest01&sign="
				+ UserManager.getInstance(game).getUserInfo().sign + "&token=" + player.get("token").getAsString();
		String[][] items = {{"float_item_user_lay", "用户中心", "cysdkfloat/ps-user.php"},
				{"float_item_chongzhi_lay", "奇币充值", "cysdkfloat/pay.php"},
				{"float_item_voucher_lay", "领券中心", "cysdkfloat/ps-coupon.php"},
				{"float_item_server_lay", "客服中心", "cysdkfloat/kefu.php"}};
		// The first pass uses the right-hand menu ids. After the ball is moved right, the second
		// pass uses the same ids with _left.
		for (String side : new String[]{"", "_left"}) {
			if (!side.isEmpty()) {
				drag(screenWidth - 10, 300);
				idleUntil("spring to the right", () -> FloatView.wmParams.x == screenWidth - size);
			}
			for (String[] item : items) {
				// Draining first means the started() after the click returns only this item's
				// page.
				started();
				clickMenuItem(item[0] + side);
				Intent page = started();
				assertEquals(item[0] + side, FloatWebActivity.class.getName(), page.getComponent().getClassName());
				assertEquals(item[1], page.getStringExtra("title"));
				assertEquals("http://" + server.webBase() + item[2] + identity, page.getStringExtra("url"));
			}
		}
	}

	@Test
	public void giftsOpenTheGiftListOnlyWhenTheServerHasGiftsAndServersTheServerList() {
		login();
		started();
		clickMenuItem("float_item_libao_lay");
		// The gift list opens only after the server answers, so the test waits for a recorded
		// start instead of reading it at once.
		waitFor("gift list", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent gifts = started();
		assertEquals(SDKLoginActivity.class.getName(), gifts.getComponent().getClassName());
		assertTrue(gifts.getBooleanExtra("isLibao", false));

		// An empty gifts array makes the SDK show a toast and start nothing.
		server.data().add("gifts", new JsonArray());
		clickMenuItem("float_item_libao_lay");
		settle();
		assertEquals("暂无礼包信息！", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// The server list starts right after the click, with no server round trip awaited.
		clickMenuItem("float_item_kaifu_lay");
		Intent servers = started();
		assertEquals(SDKLoginActivity.class.getName(), servers.getComponent().getClassName());
		assertTrue(servers.getBooleanExtra("isKaifu", false));
	}

	/** Opens a menu's web page as the player does and returns it. */
	private FloatWebActivity openPage(String item) {
		started();
		clickMenuItem(item);
		// The page is built from the intent the click just recorded.
		return Robolectric.buildActivity(FloatWebActivity.class, started()).setup().get();
	}

	private static JSInterface bridge(FloatWebActivity page) {
		ShadowWebView wv = Shadow.extract(page.findViewById(page.getResources().getIdentifier("web_webview", "id", page.getPackageName())));
		// The bridge is taken from the shadow WebView under the name android, the name page
		// scripts use.
		return (JSInterface) wv.getJavascriptInterface("android");
	}

	@Test
	public void webPageLoadsTheAddressWithTitleAndBackAndItsBridgeAnswers() throws Exception {
		login();
		started();
		clickMenuItem("float_item_user_lay");
		Intent intent = started();
		FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
		assertEquals("用户中心", ((TextView) view(page, "web_title")).getText().toString());
		WebView wv = view(page, "web_webview");
		assertEquals(intent.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());

		JSInterface js = bridge(page);
		// With no box installed and the version reset, getInfo reports isHas7723 "0" and the
		// device's Android release.
		assertEquals("{\"sdkVersion\":441,\"isHas7723\":\"0\",\"androidVersion\":\"" + Build.VERSION.RELEASE + "\"}", js.getInfo());
		js.toDownload7723();
		Intent download = started();
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("盒子下载", download.getStringExtra("title"));
		assertEquals("", download.getStringExtra("url"));

		// Back steps through web history while there is some, and finishes the page only when
		// there is none.
		shadowOf(wv).setCanGoBack(true);
		view(page, "web_back").performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());

		// A fresh page from the same intent checks that the bridge's closeActivity finishes it.
		FloatWebActivity again = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
		bridge(again).closeActivity();
		assertTrue(again.isFinishing());
	}

	@Test
	public void bridgeOpensTheBoxAppOrItsDownloadPage() throws Exception {
		login();
		// Login fetched this minimum box version from the server.
		assertEquals("the server's lowest box version", 3, TTWAppService.clientVersion);
		FloatWebActivity page = openPage("float_item_user_lay");
		JSInterface js = bridge(page);
		for (int version : new int[]{0, 2}) {// not installed, too old
			ShadowToast.reset();
			// Version 0 leaves the box uninstalled, and 2 is below the minimum of 3. Both cases
			// toast and open the download screen.
			if (version > 0) {
				installBox(version);
			}
			js.to7723Client("1001");
			assertEquals("请下载安装最新版的盒子~", ShadowToast.getTextOfLatestToast());
			assertEquals(DownloadActivity.class.getName(), started().getComponent().getClassName());
		}
		// isHas7723 becomes "1" once the package exists, even at a version too old to open.
		assertTrue(js.getInfo().contains("\"isHas7723\":\"1\""));

		// At version 300 the bridge opens the box's launcher activity, and the page stays open.
		installBox(300);
		ComponentName main = new ComponentName(BOX, BOX + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		js.to7723Client("1001");
		assertEquals(main, started().getComponent());
		assertFalse(page.isFinishing());

		// At version 500 the bridge opens the game's detail screen with id 1001 and closes the
		// page.
		installBox(500);
		js.to7723Client("1001");
		Intent detail = started();
		assertEquals(BOX + ".game.detail.DetailGameActivity", detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertTrue(page.isFinishing());

		// On the recharge page the same call opens the box's recharge screen with the player's
		// name, phone and this app's package, then closes the page.
		FloatWebActivity charge = openPage("float_item_chongzhi_lay");
		bridge(charge).to7723Client("1001");
		Intent recharge = started();
		assertEquals(BOX + ".user.MineRechargeActivity", recharge.getComponent().getClassName());
		assertEquals("bztest01", recharge.getStringExtra("username"));
		assertEquals("13800138000", recharge.getStringExtra("phone"));
		assertEquals(app.getPackageName(), recharge.getStringExtra("pgk"));
		assertTrue(charge.isFinishing());
	}

	private long balls() {
		int id = app.getResources().getIdentifier("iv_float", "id", app.getPackageName());
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Counts the WindowManager windows that hold a view with id iv_float.
		return wm.getViews().stream().filter(v -> v.findViewById(id) != null).count();
	}

	@Test
	public void secondBallTakesThePlaceOfTheFirstAndAHiddenBallIsRemovedQuietly() {
		login();
		// Building a second FloatView while one is shown still leaves a single ball window.
		FloatView second = new FloatView(game);
		assertEquals(1, balls());
		second.hideView();
		idle(100);
		// Hiding and then removing twice must not throw and must leave no ball window.
		second.removeSdkFloatView();
		idle(100);
		second.removeSdkFloatView();
		assertEquals(0, balls());
	}
}
