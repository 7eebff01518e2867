/*
 * Tests phone binding for bztest02, an account with no phone. openBinding logs the player in,
 * checks that the callback was not authenticated, and opens the bind form. requestCode fills in
 * the phone, asks for a code, and reads back the code the test server issued. The tests cover a
 * successful bind, the form's local checks followed by a refused code, and leaving the screen
 * while the bind request is still pending.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.TimerTask;

/** Phone binding after a login without a phone. */
public class BangdingTest extends AccountSteps {
	private static final String PHONE = "13600136000";

	/** bztest02 (no phone) logs in and takes "bind now". */
	private void openBinding() {
		// The player's record is marked agreed before the login starts.
		player("bztest02").addProperty("agreed", true);
		openLogin();
		logIn("bztest02", "654321");
		assertFalse(told.isAuthenticated);
		click("liJiBangDingBtn");
	}

	private String requestCode() {
		type("bindPhonenumberET", PHONE);
		click("bindPhoneBdentificationTxt");
		waitFor("code sent", () -> "验证码已发送".equals(toast()));
		return server.lastCode(PHONE);
	}

	@Test
	public void sixCharacterCodeBindsThePhone() {
		openBinding();
		type("bindIdentificationET", requestCode());
		click("bindPhoneBtn");
		TextView state = view(login, "bindStateTxt");
		waitFor("bound", () -> state.getText().toString().equals("手机绑定成功！"));
		assertEquals(View.GONE, login.findViewById(id("bindPhone")).getVisibility());
		assertEquals(PHONE, player("bztest02").get("mobile").getAsString());
	}

	@Test
	public void formChecksAndAWrongCodeShowTheFailurePanel() {
		openBinding();
		// Ten digits, one short of PHONE's eleven, so the form refuses it before any code request.
		type("bindPhonenumberET", "1360013600");
		click("bindPhoneBdentificationTxt");
		assertEquals("输入的手机号位数不对", toast());
		// The wrong code always differs from the real one: if the server issued "000000", then
		// "111111" is used instead.
		String wrong = "000000".equals(requestCode()) ? "111111" : "000000";
		// Each row is phone, code and expected toast. The code stays six characters in the first
		// row, so only the empty phone is at fault there; the last row fails only on its
		// five-character code.
		String[][] cases = {{"", wrong, "请输入注册手机号"}, {PHONE, "", "请输入验证码"},
				{PHONE, "12345", "验证码位数有误,请重新输入!"}};
		for (String[] c : cases) {
			type("bindPhonenumberET", c[0]);
			type("bindIdentificationET", c[1]);
			click("bindPhoneBtn");
			assertEquals(c[2], toast());
		}
		type("bindIdentificationET", wrong);
		click("bindPhoneBtn");
		waitFor("refusal", () -> "验证码错误".equals(toast()));
		assertEquals("手机绑定失败！", text("bindStateTxt"));
		assertEquals(View.GONE, login.findViewById(id("bindPhone")).getVisibility());
		assertEquals("", player("bztest02").get("mobile").getAsString());
		// Exactly one member/mb request may appear across the whole test.
		assertEquals(1, server.requests().stream().filter("member/mb"::equals).count());
	}

	@Test
	public void leavingWhileTheBindIsPendingEndsTheCountdownAndQuietly() {
		openBinding();
		type("bindIdentificationET", requestCode());// the countdown runs
		// The fragment is fetched now, while the screen still exists, so its timer can be checked
		// after the destroy.
		BangdingPhoneFragment page = (BangdingPhoneFragment) login.getSupportFragmentManager().findFragmentByTag("bangding_phone");
		synchronized (server) {// the server answers only after the player has left the screen
			// performClick is called directly rather than through click, so the looper is not
			// idled and the bind stays in flight.
			v("bindPhoneBtn").performClick();
			click("bindBackBtn");
			assertTrue(login.isFinishing());
			screen.pause().stop().destroy();
		}
		settle();// the answer reaches a binding screen that is gone
		assertEquals(PHONE, player("bztest02").get("mobile").getAsString());
		// java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
		// so this shows the countdown's timer was stopped.
		assertThrows("the countdown's timer is cancelled", IllegalStateException.class,
				() -> page.timer.schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 1000));
	}
}
