package com.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.game.sdk.floatwindow.FloatLeftView;
import com.game.sdk.floatwindow.FloatRightView;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/**
 * Shared set-up of the tests: the stand-in server on 127.0.0.1 with the SDK pointed at it,
 * TTWAppService registered for binding, and the SDK's singletons back to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public abstract class SdkTestBase {
	protected GameServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		// Every SDK address points at the local server, and its public key is swapped in so the
		// server's answers can be read.
		Constants.BASE_URL = server.baseUrl();
		Constants.MY_PROTOCOL = "http://";
		Constants.MY_DOMAIN = server.webBase();
		TCallback.publicKey = server.publicKey();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Under Robolectric, binding to TTWAppService only works once a binder is registered for
		// that component.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTWAppService.class),
				Robolectric.setupService(TTWAppService.class).onBind(null));
		// The SDK singletons are cleared by reflection so each test starts from a fresh SDK.
		reset(TTWSDKManager.class, "instance");
		reset(UserManager.class, "mInstance");
		reset(FloatRightView.class, "instance");
		reset(FloatLeftView.class, "instance");
		// These showing flags are static and would otherwise carry over from the previous test.
		FloatRightView.isShowing = false;
		FloatLeftView.isShowing = false;
		ShadowView.setUseRealViewAnimations(true);// Robolectric's own animation runner fails on a window's root view
		TTWAppService.isLoginSuccess = false;
		TTWAppService.userinfo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper, letting the server's answers arrive, until the condition holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// This is a wall-clock limit, because answers come on real network threads that idling the
		// looper alone does not wait for.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				// A real sleep gives the network threads time to deliver before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs whatever the final answer posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets every answer that is on its way arrive. */
	protected void settle() {
		int before;
		// This repeats 300 ms rounds until a round adds no new request, so chains of requests
		// settle too.
		do {
			before = server.requests().size();
			long end = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		} while (server.requests().size() != before);
	}

	/** The example game, started as a phone starts it. */
	protected MainActivity startGame() {
		// setup runs create, start and resume, so the launch login call goes out here.
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return game;
	}

	/** The example game with the player logged in through its login screen and the float ball shown. */
	protected MainActivity gameLoggedIn(String name, String password) {
		MainActivity game = startGame();
		// The game's login call only records the start of the SDK login screen; that screen is
		// built from the intent by hand.
		SDKLoginActivity login = launchNext(game, SDKLoginActivity.class);
		settle();
		((EditText) view(login, "usernamEt")).setText(name);
		((EditText) view(login, "passwordEt")).setText(password);
		view(login, "loginBtn").performClick();
		// The ball window appears only after the server accepts the login.
		waitFor("the float ball", () -> window("iv_float") != null);
		return game;
	}

	/** The stand-in server's live record of that player, or null. */
	protected JsonObject player(String name) {
		for (JsonElement e : server.data().getAsJsonArray("players")) {
			if (name.equals(e.getAsJsonObject().get("username").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The WindowManager window that holds a view of the given id name, or null. */
	protected View window(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		// Views added through the WindowManager, such as the float ball and its menus, are in no
		// activity's view tree.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	/** Launches the next activity that {@code from} started, as Android would; it must be of the given class. */
	protected static <T extends Activity> T launchNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Intents for other classes are skipped and used up.
		while (next != null && (next.getComponent() == null
				|| !type.getName().equals(next.getComponent().getClassName()))) {
			next = shadowOf(from).getNextStartedActivity();
		}
		assertTrue("no " + type.getSimpleName() + " was started", next != null);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The view of the given id name below root. */
	@SuppressWarnings("unchecked")
	protected <V extends View> V view(View root, String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		V v = (V) root.findViewById(id);
		assertTrue("no view " + name, v != null);
		return v;
	}

	protected <V extends View> V view(Activity activity, String name) {
		return view(activity.getWindow().getDecorView(), name);
	}
}
