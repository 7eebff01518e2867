/*
 * Abstract base for the account tests. openLogin starts the game, wraps the static login listener
 * so a success is kept in told and still passed on, and builds the login activity from the intent
 * the game started. The view helpers find a view by its resource-id name, take the first shown
 * match under the screen's decor view, and type into it or click it, then run the main looper.
 * save and saved write and read upsdk.db in the app's files folder as a JSON array. openLogin has
 * to run before any view helper, because login is null until then.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.UserPrivacyDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsania.bzgame.bazhang.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Steps the account tests share: the game opens the login screen, the player types and clicks. */
abstract class AccountSteps extends SdkTestBase {
	static final String APP = "示例游戏";
	MainActivity game;
	SDKLoginActivity login;
	ActivityController<SDKLoginActivity> screen;// the login screen's lifecycle, to leave it
	LogincallBack told;// what the game was told on success

	void openLogin() {
		game = startGame();
		// The earlier listener is kept so that both outcomes still reach it after the wrapper
		// below replaces the static field.
		final OnLoginListener to = SDKLoginActivity.onLoginListener;
		SDKLoginActivity.onLoginListener = new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack cb) {
				told = cb;
				to.loginSuccess(cb);
			}

			@Override
			public void loginError(LoginErrorMsg e) {
				to.loginError(e);
			}
		};
		// getNextStartedActivity takes the intent the game just fired, so the login screen is
		// built from the game's own request; setup moves it through create, start and resume.
		screen = Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		login = screen.get();
		settle();
	}

	void logIn(String name, String password) {
		type("usernamEt", name);
		type("passwordEt", password);
		click("loginBtn");
		// Both the success text "登录成功" and the failure text "登录失败" begin with "登录", so this wait
		// ends on either outcome.
		waitFor("the game's answer", () -> status().startsWith("登录"));
	}

	String status() {
		return ((TextView) view(game, "main_status")).getText().toString();
	}

	/** The shown view of that id on the login screen (hidden fragments hold the same ids). */
	@SuppressWarnings("unchecked")
	<V extends View> V v(String name) {
		// A name whose view is hidden or absent gives null here, and the assertion below then
		// fails with that name.
		V found = (V) shown(login.getWindow().getDecorView(), id(name));
		assertNotNull("no shown view " + name, found);
		return found;
	}

	/**
	 * Depth-first search that returns only a view with a matching id whose isShown is true, which
	 * needs the view and all its ancestors to be visible. Children of a hidden group are still
	 * visited, but none of them can pass, so a hidden fragment's copy of an id is skipped and null
	 * comes back when nothing matches.
	 */
	static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	void type(String name, String text) {
		((EditText) v(name)).setText(text);
	}

	String text(String name) {
		return ((TextView) v(name)).getText().toString();
	}

	void click(String name) {
		v(name).performClick();
		// Idling the main looper runs the work the click posted, so the next assertion sees its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	UserPrivacyDialog privacyDialog() {
		// The dialog may appear only after queued work has run, so the wait comes before the cast.
		waitFor("privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof UserPrivacyDialog);
		return (UserPrivacyDialog) ShadowDialog.getLatestDialog();
	}

	void press(Dialog dialog, String name) {
		dialog.findViewById(id(name)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean floatShown() {
		return window("iv_float") != null;
	}

	private static File db() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "upsdk.db");
	}

	/** Writes the app's own upsdk.db; each row is "name,password,phone,app". */
	static void save(String... rows) throws Exception {
		JsonArray list = new JsonArray();
		for (String row : rows) {
			// The limit of -1 keeps empty trailing fields. For example "bztest02,654321,,app"
			// still gives four fields with an empty phone, and "a,b,," does not shrink to two
			// fields and make f[2] throw.
			String[] f = row.split(",", -1);
			JsonObject o = new JsonObject();
			o.addProperty("a", f[0]);
			o.addProperty("b", f[1]);
			o.addProperty("p", f[2]);
			o.addProperty("c", f[3]);
			list.add(o);
		}
		// The whole file is replaced with these rows in the given order.
		Files.write(db().toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The rows of upsdk.db, newest first, as "name,password,phone,app". */
	static List<String> saved() {
		List<String> rows = new ArrayList<>();
		// A missing or half-written file returns the rows read so far, which may be none, so
		// callers can poll it until it has the size they expect.
		try {
			for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(db().toPath()),
					StandardCharsets.UTF_8)).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				rows.add(o.get("a").getAsString() + "," + o.get("b").getAsString() + "," + o.get("p").getAsString()
						+ "," + o.get("c").getAsString());
			}
		} catch (Exception e) {
			// no file yet, or mid-write
		}
		return rows;
	}
}
