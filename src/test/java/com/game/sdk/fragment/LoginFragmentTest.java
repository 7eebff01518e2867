/*
 * Tests auto-login from saved accounts and the login form. savedBefore writes upsdk.db and also
 * stores the NEWVERSION_ISFIRST_INSTALL flag as false. The tests that call savedBefore see the "账号
 * …" auto-login panel; the test that calls save alone sees its accounts in the form instead. Each
 * test checks three things: the game's status text, the callback kept in told, and the saved rows
 * in upsdk.db.
 */
package com.game.sdk.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.okhttputils.ParamUtil;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

/** Auto-login and the login form. */
public class LoginFragmentTest extends AccountSteps {
	/**
	 * A saved row for bztest01 with a phone, belonging to this game.
	 */
	private static final String ONE = "bztest01,123456,13800138000," + APP;

	private void savedBefore(String... rows) throws Exception {
		save(rows);
		// commit writes synchronously, so the flag is stored before openLogin starts the screen.
		app.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false).commit();
	}

	@Test
	public void loginTellsTheGameSavesTheAccountAndShowsTheBall() {
		openLogin();
		logIn("bztest01", "123456");
		assertEquals("登录成功: bztest01", status());
		assertEquals("bztest01", told.username);
		assertTrue(told.isAuthenticated);
		// logintime is in seconds and must be within 60 of the current time.
		assertTrue(Math.abs(Long.parseLong(told.logintime) - System.currentTimeMillis() / 1000) < 60);
		// The sign is ParamUtil.getSign applied to the username followed by logintime.
		assertEquals(ParamUtil.getSign("bztest01" + told.logintime), told.sign);
		assertEquals(asList(ONE), saved());
		waitFor("float ball", this::floatShown);
		assertTrue(login.isFinishing());
	}

	@Test
	public void formRefusesEmptyAndChineseFieldsAndReportsAWrongPassword() {
		openLogin();
		// The last two columns show what each refusal clears. A Chinese name clears the name
		// field, a Chinese password clears the password field, and a blank password " " is kept.
		String[][] cases = {// name, password, toast, name and password left in the form
				{"", "123456", "用户名/手机号/邮箱", "", "123456"},
				{"玩家bz01", "123456", "账号只能由8至12位英文或数字组成", "", "123456"},
				{"bztest01", " ", "请输入游戏密码", "bztest01", " "},
				{"bztest01", "密码123456", "密码只能由6至16位英文或数字组成", "bztest01", ""}};
		for (String[] c : cases) {
			type("usernamEt", c[0]);
			type("passwordEt", c[1]);
			click("loginBtn");
			assertEquals(c[2], toast());
			assertEquals(c[3], text("usernamEt"));
			assertEquals(c[4], text("passwordEt"));
		}
		settle();
		// None of the four refusals may send member/login.
		assertFalse(server.requests().contains("member/login"));
		logIn("bztest01", "000000");
		assertEquals("登录失败: 密码错误", status());
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());
		assertEquals(asList(), saved());
		assertFalse(floatShown());
	}

	@Test
	public void savedAccountsFillTheFormAndCanBeDeleted() throws Exception {
		// bztest02 has no phone and is first, so it is the account the form is filled with.
		save("bztest02,654321,," + APP, "bzplayer3,abc12345,13900139000," + APP, ONE);
		openLogin();
		assertEquals("bztest02", text("usernamEt"));
		assertEquals("654321", text("passwordEt"));
		click("dropownBtn");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = view(popup.getContentView(), "lv_pw");
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		View row = rows.getView(1, null, list);
		// Row 1 shows its phone rather than its name.
		assertEquals("13900139000", ((TextView) view(row, "tv_username")).getText().toString());
		assertEquals("最近登录: " + APP, ((TextView) view(row, "tv_login_info")).getText().toString());
		// Deleting the account that is in the form also empties the form.
		view(rows.getView(0, null, list), "ib_delete").performClick();// the account in the form
		assertEquals("", text("usernamEt"));
		assertEquals("", text("passwordEt"));
		waitFor("deleted", () -> saved().size() == 2);
		assertEquals(asList("bzplayer3,abc12345,13900139000," + APP, ONE), saved());
		// After the delete, row 1 is bztest01, and picking it fills the name field with its phone.
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("13800138000", text("usernamEt"));
		assertEquals("123456", text("passwordEt"));
		click("loginBtn");
		waitFor("login", () -> status().equals("登录成功: bztest01"));
		// A successful login moves the account to the front of the saved list.
		assertEquals(asList(ONE, "bzplayer3,abc12345,13900139000," + APP), saved());
	}

	@Test
	public void eyeBoxLogoAndForgottenPassword() {
		openLogin();
		EditText password = v("passwordEt");
		click("posswordVisible");
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click("posswordVisible");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click("loginLogo");
		assertEquals("SDK版本为V4.4.1", toast());
		click("forgetBtn");
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://" + server.webBase() + "cysdkfloat/ps-forgetpwd.php", web.getStringExtra("url"));
		assertEquals("忘记密码", web.getStringExtra("title"));
	}

	@Test
	public void autoLoginTakesTheNewestAccountOfThisGameAfterTwoSeconds() throws Exception {
		// The first row belongs to another game, so the newest row for this game is ONE, shown by
		// its phone. After the login ONE moves to the front and the other two keep their order.
		savedBefore("bztest02,654321,,其他游戏", ONE, "bzplayer3,abc12345,13900139000," + APP);
		openLogin();
		assertEquals("账号 13800138000", text("logining_uname"));
		assertFalse(server.requests().contains("member/login"));
		waitFor("auto-login", () -> status().startsWith("登录"));
		assertEquals("登录成功: bztest01", status());
		assertEquals(asList(ONE, "bztest02,654321,,其他游戏", "bzplayer3,abc12345,13900139000," + APP), saved());
		waitFor("float ball", this::floatShown);
		assertTrue(login.isFinishing());
	}

	@Test
	public void switchAccountLogsOutAndOpensTheForm() throws Exception {
		savedBefore(ONE);
		openLogin();
		click("switch_account");
		waitFor("the form after the logout", () -> server.requests().contains("member/logout")
				&& shown(login.getWindow().getDecorView(), id("usernamEt")) != null);
		assertEquals("13800138000", text("usernamEt"));
		// Three seconds of looper time are enough for the auto-login to fire, so the checks below
		// show that switching accounts cancelled it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertFalse(server.requests().contains("member/login"));
		assertFalse(status().startsWith("登录"));
	}

	@Test
	public void failedAutoLoginOpensTheForm() throws Exception {
		// The saved password no longer matches, so the auto-login fails.
		savedBefore("bztest01,changed,13800138000," + APP);
		openLogin();
		waitFor("auto-login", () -> status().startsWith("登录"));
		assertEquals("登录失败: 密码错误", status());
		assertEquals("密码错误", toast());
		assertEquals("13800138000", text("usernamEt"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedAccountsAreReadAndRewrittenInTheAppsOwnFolderOnly() throws Exception {
		savedBefore(ONE, "bztest02,654321,," + APP);
		openLogin();
		assertEquals("账号 13800138000", text("logining_uname"));
		click("switch_account");
		waitFor("the form", () -> shown(login.getWindow().getDecorView(), id("usernamEt")) != null);
		click("dropownBtn");
		ListView list = view(shadowOf(app).getLatestPopupWindow().getContentView(), "lv_pw");
		view(list.getAdapter().getView(1, null, list), "ib_delete").performClick();
		waitFor("rewritten", () -> saved().size() == 1);
		assertEquals(asList(ONE), saved());
		// No copy of upsdk.db may appear in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "upsdk.db").exists());
	}

	@Test
	public void leavingTheScreenBeforeTheAutoLoginSendsNoLogin() throws Exception {
		savedBefore(ONE);
		openLogin();
		// The screen is destroyed before the auto-login fires, and then the same three seconds are
		// run.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertFalse(server.requests().contains("member/login"));
	}

	@Test
	public void failedPrivacyCheckAfterTheLoginTellsTheGame() throws Exception {
		openLogin();
		type("usernamEt", "bztest01");
		type("passwordEt", "123456");
		// performClick is called without idling the looper, so the base URL below changes before
		// queued main-thread work runs.
		v("loginBtn").performClick();// the login is on its way; the privacy check after it finds no server
		try (ServerSocket closed = new ServerSocket(0)) {
			Constants.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/v4/";
		}
		waitFor("the game's answer", () -> status().startsWith("登录"));
		assertEquals("登录失败: 网络异常", status());
		assertFalse(floatShown());
	}
}
