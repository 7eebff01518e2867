package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.ui.SDKLoginActivity;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Test;

public class LoginJobTest extends SdkTestBase {

	@Test
	public void loginWithPasswordTellsTheGame() {
		MainActivity game = startGame();
		SDKLoginActivity login = launchNext(game, SDKLoginActivity.class);
		settle();
		((EditText) view(login, "usernamEt")).setText("bztest01");
		((EditText) view(login, "passwordEt")).setText("123456");
		view(login, "loginBtn").performClick();
		TextView status = view(game, "main_status");
		waitFor("login", () -> status.getText().toString().startsWith("登录"));
		assertEquals("登录成功: bztest01", status.getText().toString());
	}
}
