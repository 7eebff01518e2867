/*
 * Drives the login screen, inherited from AccountSteps, through phone, name and one-tap
 * registration and through the privacy dialog's continue and exit buttons. It checks toasts, the
 * game's status line and the player records kept by the fake server. Each test starts with
 * openLogin and then acts by view id with click, type and press. Answers from the server arrive
 * asynchronously, so waitFor polls for them, while settle lets pending work run before a negative
 * check. The registration paths press userContinueBtn on the privacy dialog before the status
 * shows a login.
 */
package com.game.sdk.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.ui.UserPrivacyDialog;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.security.Permission;
import java.time.Duration;

/** Phone registration, name and one-tap registration, the privacy agreement. */
public class RegisterFragmentTest extends AccountSteps {
	/**
	 * Eleven digits; the refusal test types ten digits to hit the length check.
	 */
	private static final String PHONE = "13700137000";

	@Test
	public void phoneRegistrationWithSmsCodeLogsThePlayerIn() {
		openLogin();
		click("registerBtn");
		type("register_phonenumber_et", PHONE);
		click("getIdentificationTxt");
		// After the click the button stops being clickable and shows a seconds countdown until the
		// countdown runs out.
		TextView get = v("getIdentificationTxt");
		assertFalse(get.isClickable());
		waitFor("code sent", () -> "验证码已发送".equals(toast()));
		waitFor("countdown", () -> get.getText().toString().equals("119秒"));
		// Robolectric's main looper only advances when told to; 120 seconds covers a countdown
		// that reads 119 one second after it starts, so the original label and clickability must
		// be back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals("获取验证码", get.getText().toString());
		assertTrue(get.isClickable());
		// The code is read from the fake server by phone number, so the SMS step is checked end to
		// end without a device.
		type("register_identification_et", server.lastCode(PHONE));
		type("phoneRegister_pwd_et", "pass1234");
		click("registerBtn");
		press(privacyDialog(), "userContinueBtn");
		// Waiting only for the prefix and then comparing the whole string separates a late answer
		// from a wrong one.
		waitFor("the game's answer", () -> status().startsWith("登录"));
		assertEquals("登录成功: " + PHONE, status());
		JsonObject p = player(PHONE);
		assertEquals(PHONE, p.get("mobile").getAsString());
		assertEquals("pass1234", p.get("password").getAsString());
		// The agreement reaches the player record asynchronously after the dialog closes, so it is
		// polled rather than asserted.
		waitFor("agreed", () -> p.get("agreed").getAsBoolean());
		// The saved account list must hold exactly one entry: the phone as the name, the password,
		// the phone again and APP, joined by commas.
		assertEquals(asList(PHONE + ",pass1234," + PHONE + "," + APP), saved());
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneFormRefusesWrongLengthsEmptyFieldsAndAWrongCode() {
		openLogin();
		click("registerBtn");
		type("register_phonenumber_et", "1370013700");
		click("getIdentificationTxt");
		assertEquals("输入的手机号位数不对", toast());
		assertTrue(((TextView) v("getIdentificationTxt")).isClickable());
		// Each row is phone, password, code and the expected toast, with one field wrong per row
		// so each row hits one guard; the last code is a single space.
		String[][] cases = {{"", "pass1234", "123456", "请输入注册手机号"}, {PHONE, "", "123456", "请输入注册密码"},
				{PHONE, "pass1234", " ", "请输入验证码"}};
		for (String[] c : cases) {
			type("register_phonenumber_et", c[0]);
			type("phoneRegister_pwd_et", c[1]);
			type("register_identification_et", c[2]);
			click("registerBtn");
			assertEquals(c[3], toast());
		}
		// Once pending work has run, neither the SMS request nor the register request may have
		// reached the server, so every refusal above came from the form itself.
		settle();
		assertFalse(server.requests().contains("member/mc"));
		assertFalse(server.requests().contains("member/register"));
		// Phone and password still hold the last row's values, and no code was ever sent for this
		// phone, so only the server can refuse this code.
		type("register_identification_et", "123456");
		click("registerBtn");
		waitFor("refusal", () -> "验证码错误".equals(toast()));
		assertNull(player(PHONE));
	}

	@Test
	public void oneTapRegistrationTakesAServerNameAndLogsIn() {
		openLogin();
		click("registerBtn");
		click("tv_usernameRegister");
		click("tv_username_quick_register");
		assertEquals("一键注册", text("tv_register_title"));
		// In one-tap mode the name field is filled from the server and cannot take focus, so the
		// player cannot edit it.
		EditText name = v("registerUsernameEt");
		assertFalse(name.isFocusable());
		waitFor("server name", () -> name.length() > 0);
		String made = name.getText().toString();
		// The name must be bz followed by six digits; passing it as the message shows the actual
		// name on failure.
		assertTrue(made, made.matches("bz\\d{6}"));
		// No player exists under the generated name until registerBtn is pressed.
		assertNull(player(made));
		type("usernameRegister_pwd", "pass1234");
		click("registerBtn");
		press(privacyDialog(), "userContinueBtn");
		waitFor("the game's answer", () -> status().startsWith("登录"));
		assertEquals("登录成功: " + made, status());
		// The game is told of the login, but the player is not reported as authenticated.
		assertFalse(told.isAuthenticated);
		assertEquals("pass1234", player(made).get("password").getAsString());
		assertTrue(v("liJiBangDingBtn").isShown());// no phone: binding is offered
	}

	@Test
	public void nameFormRefusesEmptyOrTakenNamesAndBackLeavesOneTapFirst() {
		openLogin();
		click("registerBtn");
		click("tv_usernameRegister");
		// Each row is name, password and the expected toast; one field is empty per row.
		String[][] cases = {{"", "pass1234", "请输入注册用户名"}, {"bzfresh01", "", "请输入注册密码"}};
		for (String[] c : cases) {
			type("registerUsernameEt", c[0]);
			type("usernameRegister_pwd", c[1]);
			click("registerBtn");
			assertEquals(c[2], toast());
		}
		// bztest01 already exists on the fake server, so the server refuses the name.
		type("registerUsernameEt", "bztest01");
		type("usernameRegister_pwd", "pass1234");
		click("registerBtn");
		waitFor("refusal", () -> "用户名已存在".equals(toast()));
		click("tv_username_quick_register");
		EditText name = v("registerUsernameEt");
		waitFor("server name", () -> name.length() > 0);
		// The first back leaves one-tap mode and makes the name field empty and editable again;
		// the second back leaves name registration for the phone form.
		click("backBtn");
		assertEquals("用户名注册", text("tv_register_title"));
		assertEquals(View.VISIBLE, v("tv_username_quick_register").getVisibility());
		assertEquals("", name.getText().toString());
		assertTrue(name.isFocusable());
		click("backBtn");
		assertTrue(v("register_phonenumber_et").isShown());
	}

	@Test
	public void privacyContinueAgreesAndFinishesTheLogin() {
		openLogin();
		type("usernamEt", "bztest02");
		type("passwordEt", "654321");
		click("loginBtn");
		UserPrivacyDialog dialog = privacyDialog();
		assertEquals("用户协议及隐私政策", ((TextView) dialog.findViewById(id("dialog_user_privacy_title"))).getText().toString());
		assertEquals("http://" + server.webBase() + "sdk/xieyi.php",
				shadowOf((android.webkit.WebView) dialog.findViewById(id("dialog_user_privacy_webview"))).getLastLoadedUrl());
		// Even after pending work has run, the game has not been told of the login while the
		// dialog is still open.
		settle();
		assertNull(told);
		press(dialog, "userContinueBtn");
		assertFalse(dialog.isShowing());
		assertEquals("登录成功: bztest02", status());
		waitFor("agreed", () -> player("bztest02").get("agreed").getAsBoolean());
		// The float ball appears only after the login has completed.
		waitFor("float ball", this::floatShown);
	}

	@Test
	public void privacyExitEndsTheAppThroughTheSdk() {
		openLogin();
		type("usernamEt", "bztest02");
		type("passwordEt", "654321");
		click("loginBtn");
		UserPrivacyDialog dialog = privacyDialog();
		// The replacement manager allows every permission but turns System.exit into a
		// SecurityException that carries the status, so the test JVM keeps running; finally
		// restores the previous manager even when an assertion fails.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(dialog, "userExitBtn");
			// Reached only if pressing exit returned normally.
			throw new AssertionError("exit did not end the app");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the SDK stops its TTWAppService.
		assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(told);
		// Exiting leaves the player's agreement unset on the server and the game untold.
		assertFalse(player("bztest02").get("agreed").getAsBoolean());
	}

	@Test
	public void leavingWhileTheNameRegistrationIsPendingEndsQuietly() {
		openLogin();
		click("registerBtn");
		click("tv_usernameRegister");
		type("registerUsernameEt", "bzfresh01");
		type("usernameRegister_pwd", "pass1234");
		synchronized (server) {// the server answers only after the player has left the screen
			// The click and the whole teardown happen inside one block, so the request cannot be
			// answered before the screen is destroyed.
			v("registerBtn").performClick();
			screen.pause().stop().destroy();
		}
		settle();// the answers reach a registration screen that is gone
		// The registration still reaches the server; the test passes as long as the late answer
		// raises nothing on the destroyed screen.
		assertNotNull(player("bzfresh01"));
	}
}
