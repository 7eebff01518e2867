/*
 * Tests the game's logout dialog. continueBtn closes it and keeps the session, the float ball and
 * the status, and sends no logout. exitBtn clears the stored user, sends member/logout, removes
 * the ball and sets the status to "已注销". The next login then opens the form instead of the
 * auto-login panel.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The game's logout dialog and TTWSDKManager.recycle. */
public class LogoutTest extends AccountSteps {

	private Dialog logoutDialog() {
		view(game, "main_logout").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LogoutDialog);
		return dialog;
	}

	@Test
	public void exitLogsOutRemovesTheBallAndTellsTheGame() {
		openLogin();
		logIn("bztest01", "123456");
		waitFor("float ball", this::floatShown);
		Dialog dialog = logoutDialog();
		press(dialog, "continueBtn");
		assertFalse(dialog.isShowing());
		settle();
		// Continuing must not send member/logout, even after settle.
		assertFalse(server.requests().contains("member/logout"));
		assertEquals("登录成功: bztest01", status());
		assertTrue(floatShown());

		dialog = logoutDialog();
		press(dialog, "exitBtn");
		assertFalse(dialog.isShowing());
		assertEquals("已注销", status());
		// The user info is cleared at once, while the logout request may still be pending.
		assertNull(UserManager.getInstance(app).getUserInfo());
		waitFor("logout sent", () -> server.requests().contains("member/logout"));
		waitFor("float ball gone", () -> !floatShown());

		view(game, "main_login").performClick();// the next login opens the form, not auto-login
		// launchNext builds the login screen from the intent this click started.
		login = launchNext(game, SDKLoginActivity.class);
		settle();
		assertTrue(v("loginBtn").isShown());
	}
}
